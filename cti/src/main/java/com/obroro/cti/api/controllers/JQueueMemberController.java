/*
 * Exposes queue membership over REST: listing queues with their members, listing logged members,
 * adding a member and removing one. Every handler delegates to JQueueServiceImpl and wraps the
 * outcome in a JResponse, with data on success and an error list otherwise. The listing converts
 * each JQueueMember entity to a JQueueMemberDto by splitting its stored comma-separated member
 * string and making two more service lookups per queue. Save and remove first read the queue by id
 * and answer 412 Precondition Failed when that read returns null or empty, so no write reaches the
 * service for a queue it cannot find.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JMemberDto;
import com.obroro.cti.api.dtos.JQueueMemberDto;
import com.obroro.cti.api.dtos.JQueueMemberInDto;
import com.obroro.cti.api.dtos.JQueueMemberLoggedDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.impl.JQueueServiceImpl;
import com.obroro.cti.database.asterisk.entities.JQueueMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/queues/members")
@CrossOrigin(origins = "*")
public class JQueueMemberController {
	
	@Autowired
	private JQueueServiceImpl queueMemberService;
	
	private static final Logger log = LoggerFactory.getLogger(JQueueMemberController.class);
	
	@GetMapping
	public ResponseEntity<JResponse<List<JQueueMemberDto>>> read() {
		
		log.info("Searching queues with members");
		
		List<JQueueMember> queues = queueMemberService.read("");
		
		List<JQueueMemberDto> queuesDto = queues.stream().map(q -> queueMemberToQueueMemberDto(q)).collect(Collectors.toList());
		
		JResponse<List<JQueueMemberDto>> response = new JResponse<>();
		
		response.setData(queuesDto);
		
		return ResponseEntity.ok(response);
		
	}

	@GetMapping("/logged")
	public ResponseEntity<JResponse<List<JQueueMemberLoggedDto>>> readLogged() {
		
		log.info("Searching queues with members");
		
		List<JQueueMemberLoggedDto> queues = queueMemberService.readLogged();
		
		JResponse<List<JQueueMemberLoggedDto>> response = new JResponse<>();
		
		response.setData(queues);
		
		return ResponseEntity.ok(response);
		
	}
	
	@PostMapping
	public ResponseEntity<JResponse<String>> save(@Validated @RequestBody JQueueMemberInDto dto) {
		
		log.info("Saved queues with members");
		
		List<JQueueMember> list = queueMemberService.read(dto.getQueue());
		
		JResponse<String> response = new JResponse<>();
		
		if(list == null || list.isEmpty()) {
			
			response.setErrors(Arrays.asList("QUEUE NOT FOUNDED"));
			
			return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
			
		} else if(dto.getMember() == null || dto.getMember().isEmpty() || dto.getMember().contains(",")) {
			
			response.setErrors(Arrays.asList("MEMBER INVALID"));
			
			return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
			
		} else {
			
			queueMemberService.save(dto);
			
			response.setData("MEMBERS SAVED WITH SUCCESS");
			
			return ResponseEntity.ok(response);
			
		}
		
	}
	
	@DeleteMapping
	public ResponseEntity<JResponse<String>> remove(@RequestParam(value = "queue", required = true) String queue, @RequestParam(value = "member", required = true) String member) {
		
		log.info("Saved queues with members");
		
		List<JQueueMember> list = queueMemberService.read(queue);
		
		JResponse<String> response = new JResponse<>();
		
		if(list == null || list.isEmpty()) {
			
			response.setErrors(Arrays.asList("QUEUE NOT FOUNDED"));
			
			return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
			
		} else {
			
			queueMemberService.remove(queue, member);
			
			response.setData("MEMBERS REMOVED WITH SUCCESS");
			
			return ResponseEntity.ok(response);
			
		}
		
	}
	
	/**
	 * The entity's extension becomes the queue id, and wrapuptime and weight are read through the
	 * service by that extension rather than from the entity.
	 */
	private JQueueMemberDto queueMemberToQueueMemberDto(JQueueMember queue) {
		
		JQueueMemberDto entityDto = new JQueueMemberDto();
		
		entityDto.setQueue(queue.getExtension());
		entityDto.setDescr(queue.getDescr());
		entityDto.setMembers(getMembers(queue.getMembers()));
		entityDto.setWrapuptime(queueMemberService.readKeywordByQueue(queue.getExtension(), "wrapuptime"));
		entityDto.setWeight(queueMemberService.readKeywordByQueue(queue.getExtension(), "weight"));
		
		return entityDto;
		
	}
	
	/**
	 * Splits on commas into one JMemberDto per piece, so "101,102" gives two members, while null
	 * or "" gives an empty list rather than null. String.split drops trailing empty pieces, so
	 * "101," yields one member, but "101,,102" yields an empty-named member in the middle.
	 */
	private static List<JMemberDto> getMembers(String members) {
		
		List<JMemberDto> list = new ArrayList<>();
		
		if(members != null && !members.isEmpty()) {
			
			String[] values = members.split(",");
			
			for(String val : values) {
				list.add(new JMemberDto(val));
			}
			
		}
		
		return list;
		
	}

	@SuppressWarnings("unused")
	private JQueueMember queueMemberDtoToQueueMember(JQueueMemberDto queue) {
		
		JQueueMember entityDto = new JQueueMember();
		
		entityDto.setExtension(queue.getQueue());
		
		return entityDto;
		
	}

	@SuppressWarnings("unused")
	private JQueueMember queueMemberDtoToQueueMember(JQueueMemberInDto queue) {
		
		JQueueMember entityDto = new JQueueMember();
		
		entityDto.setExtension(queue.getQueue());
		entityDto.setMembers(queue.getMember());
		
		return entityDto;
		
	}
	
}
