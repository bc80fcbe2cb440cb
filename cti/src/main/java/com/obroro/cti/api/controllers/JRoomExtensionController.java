/*
 * Tracks room occupancy for extensions: a PUT records an extension's status and description and
 * adjusts its voicemail settings to match, and a DELETE drops the record and restores defaults.
 * Both handlers return 400 with the BindingResult's validation messages before touching any
 * service. Room records and the extension's display name and language go through
 * IRoomExtensionService, while voicemail cleanup goes through IExtensionService. Check-out and
 * delete apply the same reset in the same order: display name set to the extension number itself,
 * language set to pt_BR, then voicemail cleared.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JRoomExtensionDto;
import com.obroro.cti.api.enums.EExtensionLanguage;
import com.obroro.cti.api.enums.EExtensionStatus;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.IExtensionService;
import com.obroro.cti.api.services.IRoomExtensionService;
import com.obroro.cti.database.asterisk.entities.JRoomExtension;

import java.util.Optional;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/room-extension")
@CrossOrigin(origins = "*")
public class JRoomExtensionController {
	
	@Autowired
	private IRoomExtensionService roomExtensionService;
	
	@Autowired
	private IExtensionService extensionService;
	
	private static final Logger log = LoggerFactory.getLogger(JRoomExtensionController.class);
	
	/**
	 * It adds the room information in room_extension table and, if necessary, update voicemail language or displayname
	 * 
	 * @param roomExtensionDto The room extension and voicemail information
	 * @param result Binding result error
	 * @return {@link JResponse} The JResponse
	 */
	@PutMapping
	public ResponseEntity<JResponse<JRoomExtensionDto>> updateStatus(@Valid @RequestBody JRoomExtensionDto roomExtensionDto, BindingResult result) {
		
		log.info("Updating room status {}", roomExtensionDto.toString());
		
		JResponse<JRoomExtensionDto> response = new JResponse<>();
		
		if(result.hasErrors()) {
			
			log.info("Validation errors: {}", result.getAllErrors());
			
			// Each failed constraint contributes its default message, so the client gets one error
			// entry per violation.
			result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
			
			return ResponseEntity.badRequest().body(response);
			
		}
		
		log.info("Updating room");
		
		// The record is stored before any status-specific step, with the status enum saved by its
		// name; statuses other than CHECK_IN and CHECK_OUT only update this record and leave
		// voicemail settings alone.
		JRoomExtension roomExtension = new JRoomExtension();
		roomExtension.setExtension(roomExtensionDto.getExtension());
		roomExtension.setStatus(roomExtensionDto.getStatus().name());
		roomExtension.setDescription(roomExtensionDto.getDescription());
		
		roomExtensionService.createOrUpdate(roomExtension);
		
		// If user is checking-in, set voicemail language to accomodation language. If checking-out, set default configuration
		
		if(roomExtensionDto.getStatus().equals(EExtensionStatus.CHECK_IN)) {
			
			log.info("Setting language and displayname");
			
			// The guest name becomes the display name and the requested language is passed as its
			// enum constant's name.
			roomExtensionService.updateExtensionAttributes(roomExtensionDto.getExtension(), roomExtensionDto.getName(), roomExtensionDto.getLanguage().name());
			
		} else if(roomExtensionDto.getStatus().equals(EExtensionStatus.CHECK_OUT)) {
			
			log.info("Setting language and displayname to default");
			
			// Passing the extension as the display name is what resets it: for extension 1001 the
			// display name becomes "1001".
			roomExtensionService.updateExtensionAttributes(roomExtensionDto.getExtension(), roomExtensionDto.getExtension(), EExtensionLanguage.pt_BR.name());
			
			log.info("Cleaning voicemail");
			
			// A false return is only logged, so a room with no voicemail still checks out with
			// 200.
			if(!extensionService.cleanVoicemail(roomExtensionDto.getExtension())) {
				log.info("There is no voicemail for this extension");
			}
			
		}
		
		response.setData(roomExtensionDto);
		
		return ResponseEntity.ok(response);
		
	}
	
	/**
	 * It removes the room information from room_extension table and set extension information as default
	 * 
	 * @param roomExtensionDto The room extension and voicemail information
	 * @param result Binding result error
	 * @return {@link JResponse} The JResponse
	 */
	@DeleteMapping
	public ResponseEntity<JResponse<JRoomExtensionDto>> delete(@Valid @RequestBody JRoomExtensionDto roomExtensionDto, BindingResult result) {
		
		log.info("Removing room: {}", roomExtensionDto.toString());
		
		JResponse<JRoomExtensionDto> response = new JResponse<>();
		
		if(result.hasErrors()) {
			
			log.info("Validation errors: {}", result.getAllErrors());
			
			result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));
			
			return ResponseEntity.badRequest().body(response);
			
		}
		
		// The existence check runs before the delete, so an unknown extension gets 400 and its
		// attributes and voicemail stay untouched.
		Optional<JRoomExtension> roomExtension = roomExtensionService.readByExtension(roomExtensionDto.getExtension());
		
		if(!roomExtension.isPresent()) {
			
			log.info("Invalid room extension");
			
			response.getErrors().add("Invalid room extension");
			
			return ResponseEntity.badRequest().body(response);
			
		}
		
		log.info("Removing room");
		
		roomExtensionService.delete(roomExtensionDto.getExtension());
		
		log.info("Setting language and displayname to default");
		
		roomExtensionService.updateExtensionAttributes(roomExtensionDto.getExtension(), roomExtensionDto.getExtension(), EExtensionLanguage.pt_BR.name());
		
		log.info("Cleaning voicemail");
		
		if(!extensionService.cleanVoicemail(roomExtensionDto.getExtension())) {
			log.info("There is no voicemail for this extension");
		}
		
		// The response echoes the request body, not the stored record that was removed.
		response.setData(roomExtensionDto);
		
		return ResponseEntity.ok(response);
		
	}

}
