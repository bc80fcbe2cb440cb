/*
 * Reads and sets a developer status through the developer service. POST takes the status out of
 * the posted DTO and hands it to the service, and GET wraps whatever the service returns in a new
 * DTO inside the API response. The service holds the state; this controller keeps none.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JDeveloperStatusDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.IDeveloperService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/developer")
@CrossOrigin(origins = "*")
public class JDeveloperController {

    @Autowired
    private IDeveloperService developerService;

    private static final Logger log = LoggerFactory.getLogger(JDeveloperController.class);

    /**
     * Only getStatus() of the posted DTO is passed on.
     */
    @PostMapping("/status")
    @ResponseStatus(HttpStatus.OK)
    public void setDeveloperStatus(@RequestBody JDeveloperStatusDto developerStatusDto){
        //sends a request
        developerService.setStatus(developerStatusDto.getStatus());
    }

    /**
     * Always answers 200, with the service's current status in the data field.
     */
    @GetMapping("/status")
    public ResponseEntity<JResponse<JDeveloperStatusDto>> getDeveloperStatus(){

        JResponse<JDeveloperStatusDto> response = new JResponse<>();

        //reads developer status
        response.setData(new JDeveloperStatusDto(developerService.getStatus()));

        return ResponseEntity.ok(response);
    }
}
