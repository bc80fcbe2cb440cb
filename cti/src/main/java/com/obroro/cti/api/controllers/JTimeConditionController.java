/*
 * Serves a read-only REST endpoint that lists time conditions with a computed on/off status.
 * readAll fetches the conditions from the service, maps each through timeConditionToDto, and
 * returns the list inside a JResponse with HTTP 200.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JTimeConditionDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.ITimeConditionService;
import com.obroro.cti.api.utils.JTimeConditionUtils;
import com.obroro.cti.database.asterisk.entities.JTimeCondition;
import com.obroro.cti.database.asterisk.entities.JTimeDetail;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/time-conditions")
@CrossOrigin(origins = "*")
public class JTimeConditionController {
	
	@Autowired
	private ITimeConditionService timeConditionService;
	
	private static final Logger log = LoggerFactory.getLogger(JTimeConditionController.class);
	
	@GetMapping
	public ResponseEntity<JResponse<List<JTimeConditionDto>>> readAll() {
		
		log.info("Reading time conditions");
		
		List<JTimeConditionDto> timeConditionsDto = new ArrayList<>();
		
		// Each condition is converted in the order the service returns it, so the response keeps
		// that order.
		timeConditionService.readAll().forEach(timeCondition -> timeConditionsDto.add(timeConditionToDto(timeCondition)));
		
		JResponse<List<JTimeConditionDto>> response = new JResponse<>();
		
		response.setData(timeConditionsDto);
		
		return ResponseEntity.ok(response);
		
	}
	
	private JTimeConditionDto timeConditionToDto(JTimeCondition timeCondition) {
		
		JTimeConditionDto timeConditionDto = new JTimeConditionDto();
		timeConditionDto.setName(timeCondition.getName());
		
		// Starts false, so a time group with no details reports the condition as off.
		boolean status = false;
		
		try {
		
			for(JTimeDetail timeDetail : timeCondition.getTimeGroup().getTimeDetails()) {
				// The condition is on if any detail matches. Once status is true, || skips
				// timeConditionStatus for the remaining details, so they are neither evaluated nor
				// able to throw.
				status = status || JTimeConditionUtils.timeConditionStatus(timeDetail.getTime());
			}
			
		} catch(Exception e) {
			// Any exception, including a null time group, is caught here: the loop stops, status
			// keeps the value reached so far, and the request still succeeds instead of failing
			// for every condition.
			log.error("wrong time condition rule", e);
		}
		
		timeConditionDto.setStatus(status);
		
		return timeConditionDto;
		
	}

}
