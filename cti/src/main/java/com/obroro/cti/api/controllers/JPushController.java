/*
 * Takes push-token registration and removal requests and hands them to the push service as plain
 * maps. Each request body is validated, then converted by Jackson's ObjectMapper from the DTO's
 * bean properties into a HashMap keyed by property name. A third endpoint ignores its body and
 * answers with a fixed text.
 */
package com.obroro.cti.api.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.cti.api.dtos.JPushRegisterDto;
import com.obroro.cti.api.dtos.JPushUnregisterDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.IPushService;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/push")
@CrossOrigin(origins = "*")
public class JPushController {

    private static final Logger log = LoggerFactory.getLogger(JPushController.class);

    @Autowired
    private IPushService pushService;


    @PostMapping("/token/register")
    @ResponseStatus(HttpStatus.OK)
    public void registerPush(@Validated @RequestBody JPushRegisterDto pushRegisterDto){
        ObjectMapper oMapper = new ObjectMapper();
        HashMap<String, Object> pushRegisterMap = oMapper.convertValue(pushRegisterDto, HashMap.class);

        pushService.registerToken(pushRegisterMap);
    }

    /**
     * Shares the name registerPush with the method above; Java tells them apart by parameter type,
     * and the distinct paths keep the routes apart.
     */
    @PostMapping("/token/unregister")
    @ResponseStatus(HttpStatus.OK)
    public void registerPush(@Validated @RequestBody JPushUnregisterDto pushUnregisterDto){
        ObjectMapper oMapper = new ObjectMapper();
        HashMap<String, Object> pushUnregisterMap = oMapper.convertValue(pushUnregisterDto, HashMap.class);

        pushService.unregisterToken(pushUnregisterMap);
    }

    @PostMapping("/token/test")
    public ResponseEntity<Object> testPush(@RequestBody Object obj){

        JResponse<Object> response = new JResponse<>();
        response.setData("Token test");

        //return the response converted to json with status 200
        return ResponseEntity.ok().body(response);
    }


}
