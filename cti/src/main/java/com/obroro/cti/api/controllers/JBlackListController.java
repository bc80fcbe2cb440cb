package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JBlackNumberDto;
import com.obroro.cti.api.enums.StatusUpdate;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.IBlackNumberService;
import com.obroro.cti.commons.pojo.JBlackNumber;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/blacklist")
@CrossOrigin(origins = "*")
public class JBlackListController {

    @Autowired
    private IBlackNumberService blackNumberService;

    private static final Logger log = LoggerFactory.getLogger(JBlackListController.class);

    @GetMapping
    public ResponseEntity<JResponse<List<JBlackNumberDto>>> read(){

        log.info("Searching blackNumber");

        //find black numbers
        List<JBlackNumber> list = blackNumberService.read("");

        //converts to data transfer object
        List<JBlackNumberDto> queuesDto = list.stream().map(q -> blackNumberToBlackNumberDto(q)).collect(Collectors.toList());

        //gets the api response object
        JResponse<List<JBlackNumberDto>> response = new JResponse<>();

        response.setData(queuesDto);

        //return the response converted to json with status 200
        return ResponseEntity.ok(response);

    }

    @PostMapping
    public ResponseEntity<JResponse<String>> save(@Validated @RequestBody JBlackNumberDto dto){

        log.info("Saved JBlackNumberDto");

        //gets the api response object
        JResponse<String> response = new JResponse<>();

        //sends the number to save
        StatusUpdate ret = blackNumberService.save(blackNumberDtoToBlackNumber(dto));

        switch (ret) {
            case NOT_FOUND:
                //sends the validation error in the api response object
                response.setErrors(Arrays.asList("NUMBER NOT FOUND"));
                return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
            case NOT_UPDATE:
                //sends the validation error in the api response object
                response.setErrors(Arrays.asList("NUMBER NOT SAVED"));
                return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
        }

        response.setData("BLACKNUMBER SAVED WITH SUCCESS");

        //return the response converted to json with status 200
        return ResponseEntity.ok(response);
    }

    @DeleteMapping(value = "/{number}")
    public ResponseEntity<JResponse<String>> delete(@PathVariable("number") String number){

        log.info("Deleted blackNumber");

        JResponse<String> response = new JResponse<>();

        StatusUpdate ret = blackNumberService.delete(number);

        switch (ret) {
            case NOT_FOUND:
                //sends the validation error in the api response object
                response.setErrors(Arrays.asList("NUMBER NOT FOUND"));
                return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
            case NOT_UPDATE:
                //sends the validation error in the api response object
                response.setErrors(Arrays.asList("NUMBER NOT DELETED"));
                return new ResponseEntity<>(response, HttpStatus.PRECONDITION_FAILED);
        }

        response.setData("BLACKNUMBER DELETED WITH SUCCESS");

        return ResponseEntity.ok(response);
    }

    //converts a database object to object response
    private JBlackNumberDto blackNumberToBlackNumberDto(JBlackNumber entity){

        JBlackNumberDto entityDto = new JBlackNumberDto();

        entityDto.setNumber(entity.getNumber());

        String descr = entity.getDescr();

        entityDto.setTimeCreated(0L);
        entityDto.setTimeExpiration(0L);

        //temporary entries keep their description inside a json text
        if (descr.contains(",\"descr\":")) {
            entityDto.setTmp(true);

            descr = descr.substring(descr.indexOf("descr\":")+8, descr.indexOf(",\"timeCreated\":")-1);
            entityDto.setTimeExpiration(entity.getTimeExpiration());
            entityDto.setTimeCreated(entity.getTimeCreate());
        }

        entityDto.setDescr(descr);

        return entityDto;
    }

    //converts an object response to a bd object
    private JBlackNumber blackNumberDtoToBlackNumber(JBlackNumberDto entityDto){

        JBlackNumber entity = new JBlackNumber();

        entity.setNumber(entityDto.getNumber());
        if(entityDto.getTimeExpiration() != null)
            entity.setTimeExpiration(entityDto.getTimeExpiration());

        entity.setDescr(entityDto.toJson());

        return entity;
    }
}
