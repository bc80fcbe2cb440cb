/*
 * Exposes one POST endpoint that asks the camp-on service to run its update. The request takes no
 * body, and the response carries no body, only status 200 when the service call returns.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.services.ICampOnService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/campon")
@CrossOrigin(origins = "*")
public class JCampOnController {

    private static final Logger log = LoggerFactory.getLogger(JCampOnController.class);

    @Autowired
    private ICampOnService campOnService;

    @PostMapping("/update")
    @ResponseStatus(HttpStatus.OK)
    public void updateCampOn(){
        // Any exception from the service escapes this method, so Spring answers with an error
        // status instead of 200.
        campOnService.updateCampOn();
    }

}
