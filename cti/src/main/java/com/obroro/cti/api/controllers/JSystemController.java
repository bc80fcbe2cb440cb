/*
 * Serves status about the host and the telephony server: active calls from the Asterisk REST
 * interface, uptime, RAM, storage and processor load from JSystemTools, surplus records, the build
 * version, a keyword lookup and a liveness ping. Each handler builds a fresh JResponse, fills its
 * data and returns 200, and none keeps state between calls, so every reading is taken at request
 * time. The keyword lookup is the only handler that can fill the error list, and it still answers
 * 200 when it does.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JRamUsageDto;
import com.obroro.cti.api.dtos.JStorageUsageDto;
import com.obroro.cti.api.dtos.JSystemInfoDto;
import com.obroro.cti.api.dtos.JUpTimeDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.ISurplusService;
import com.obroro.cti.api.services.ISystemService;
import com.obroro.cti.ari.JAsteriskAri;
import com.obroro.cti.database.asterisk.entities.JSurplus;
import com.obroro.cti.system.listener.impl.JSystemTools;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/v1/system")
@CrossOrigin(origins = "*")
public class JSystemController {

	private static final Logger log = LoggerFactory.getLogger(JSystemController.class);

	@Autowired
	private JAsteriskAri asteriskAri;
	
	@Autowired
	private JSystemTools systemTools;
	
	@Autowired
	private ISurplusService surplusService;
	
	@Autowired
	private ISystemService systemService;

	@GetMapping("/calls")
	public ResponseEntity<JResponse<Integer>> readActiveCall() {

		log.info("Reading active call");

		// The count comes from JAsteriskAri at request time, so it is a snapshot that can change
		// right after.
		int activeCalls = asteriskAri.getActiveCalls();

		JResponse<Integer> response = new JResponse<>();

		response.setData(activeCalls);

		return ResponseEntity.ok(response);

	}
	
	@GetMapping("/uptime")
	public ResponseEntity<JResponse<JUpTimeDto>> readUpTime() {

		log.info("Reading up time");
		
		JUpTimeDto upTimeDto = new JUpTimeDto();
		
		upTimeDto.setLastReboot(systemTools.getSystemLastReboot());
		upTimeDto.setUpTime(systemTools.getSystemUpTime());

		JResponse<JUpTimeDto> response = new JResponse<>();

		response.setData(upTimeDto);

		return ResponseEntity.ok(response);

	}
	
	@GetMapping("/ram")
	public ResponseEntity<JResponse<JRamUsageDto>> readRamUsage() {

		log.info("Reading ram usage");
		
		JRamUsageDto ramUsageDto = new JRamUsageDto();
		ramUsageDto.setTotal(systemTools.getTotalRamMemory());
		ramUsageDto.setUsed(systemTools.getUsedRamMemory());

		JResponse<JRamUsageDto> response = new JResponse<>();

		response.setData(ramUsageDto);

		return ResponseEntity.ok(response);

	}
	
	@GetMapping("/storage")
	public ResponseEntity<JResponse<JStorageUsageDto>> readStorageUsage() {

		log.info("Reading storage usage");
		
		// Used space is derived, not read: with total 100 and free 40 the response carries used
		// 60, in whatever unit JSystemTools reports both values.
		float total = systemTools.getTotalStorageMemory();
		float free = systemTools.getFreeStorageMemory();
		float used = total - free;
		
		JStorageUsageDto storageUsageDto = new JStorageUsageDto();
		storageUsageDto.setTotal(total);
		storageUsageDto.setFree(free);
		storageUsageDto.setUsed(used);

		JResponse<JStorageUsageDto> response = new JResponse<>();

		response.setData(storageUsageDto);

		return ResponseEntity.ok(response);

	}
	
	@GetMapping("/process")
	public ResponseEntity<JResponse<Map<String, Float>>> readProcessorUsage() {

		log.info("Reading processor usage");
		
		JResponse<Map<String, Float>> response = new JResponse<>();

		// The map from JSystemTools is passed through unchanged, with its keys and values as
		// produced there.
		response.setData(systemTools.getLoadCoreProcess());

		return ResponseEntity.ok(response);

	}
	
	@PostMapping("/ping")
	public ResponseEntity<JResponse<String>> systemPing() {

		// A POST with no body and no side effect, answering "PONG" so a caller can confirm the
		// service is reachable.
		log.info("System ping");

		JResponse<String> response = new JResponse<>();

		response.setData("PONG");

		return ResponseEntity.ok(response);
	}
	
	@GetMapping("/info")
	public ResponseEntity<JResponse<JSystemInfoDto>> readSystemInfo() {

		log.info("Reading system info");
		
		JResponse<JSystemInfoDto> response = new JResponse<>();

		response.setData(systemDto());

		return ResponseEntity.ok(response);
		
	}
	
	@GetMapping("/surplus")
	public ResponseEntity<JResponse<List<JSurplus>>> readSurplus() {
		
		log.info("Reading surplus");
		
		JResponse<List<JSurplus>> response = new JResponse<>();
		
		// The surplus entities are returned as they come from the service, without mapping to
		// DTOs.
		response.setData(surplusService.readSurplus());
		
		return ResponseEntity.ok(response);
		
	}
	
	@GetMapping("/version")
	public ResponseEntity<JResponse<String>> readVersion() {
		
		log.info("Reading version");
		
		JResponse<String> response = new JResponse<>();
		
		// The value comes from the manifest of the archive holding this class;
		// Package.getImplementationVersion returns null when no Implementation-Version entry is
		// available, such as when running from unpacked classes, and data is then null.
		response.setData(getClass().getPackage().getImplementationVersion());
		
		return ResponseEntity.ok(response);
		
	}
	
	@GetMapping("/advanced")
	public ResponseEntity<JResponse<String>> readValue(@RequestParam(value = "keyword") String keyword) {
		
		JResponse<String> response = new JResponse<>();
		
		String value = systemService.readValue(keyword);
		
		// A null value becomes a "VALUE NOT FOUND" error, but the status stays 200, so clients
		// must check the error list rather than the status code.
		if(value != null) {
			response.setData(value);
		} else {
			response.setErrors(Arrays.asList("VALUE NOT FOUND"));
		}
		
		return ResponseEntity.ok(response);
		
	}
	
	/**
	 * Only the server's current time is filled, as epoch milliseconds from Date.getTime.
	 */
	private JSystemInfoDto systemDto() {
		
		JSystemInfoDto systemInfoDto = new JSystemInfoDto();
		systemInfoDto.setSystemTime(new Date().getTime());
		
		return systemInfoDto;
		
	}

}
