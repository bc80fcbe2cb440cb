/*
 * Serves queue data and do-not-disturb settings over REST, and every handler delegates its work to
 * the queue service. The list endpoint maps each queue to a DTO holding its extension and
 * description. The DND endpoints store and read a DND DTO and force DND off or on for one
 * extension, and the wrap-up endpoint returns the service's queue detail entities as they are.
 * Every handler answers 200 unless an exception escapes.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JDndDto;
import com.obroro.cti.api.dtos.JQueueDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.IQueueService;
import com.obroro.cti.database.asterisk.entities.JQueue;
import com.obroro.cti.database.asterisk.entities.JQueueDetail;

import java.util.List;
import java.util.stream.Collectors;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/queues")
@CrossOrigin(origins = "*")
public class JQueueController {

    @Autowired
    private IQueueService queueService;

    private static final Logger log = LoggerFactory.getLogger(JQueueController.class);

    @GetMapping
    public ResponseEntity<JResponse<List<JQueueDto>>> readAll(){

        log.info("Searching extensions:\npage: {}\norder by: {}\ndirection: {}");

        //find queues
        List<JQueue> queues = queueService.readAll();

        //converts to data transfer object
        List<JQueueDto> queuesDto = queues.stream().map(q -> queueToQueueDto(q)).collect(Collectors.toList());

        //gets the api response object
        JResponse<List<JQueueDto>> response = new JResponse<>();

        response.setData(queuesDto);

        //return the response converted to json with status 200
        return ResponseEntity.ok(response);

    }

    /**
     * Copies only extension and descr from the queue entity; other queue fields are left out of
     * the list response.
     */
    private JQueueDto queueToQueueDto(JQueue queue){

        JQueueDto extensionDto = new JQueueDto();

        extensionDto.setExtension(queue.getExtension());
        extensionDto.setDescr(queue.getDescr());

        return extensionDto;
    }

    /**
     * The posted DTO goes to the service whole, and the GET below returns what the service gives
     * back, wrapped in the API response.
     */
    @PostMapping("/dnd")
    @ResponseStatus(HttpStatus.OK)
    public void setTimeOutDnd(@RequestBody JDndDto dndDto){
        queueService.setDnd(dndDto);
    }

    @GetMapping("/dnd")
    public ResponseEntity<JResponse<JDndDto>> getTimeOutDnd(){

        JResponse<JDndDto> response = new JResponse<>();

        //reads dnd settings
        response.setData(queueService.getDnd());

        return ResponseEntity.ok(response);
    }

    @GetMapping("/wrapuptimes")
    public ResponseEntity<JResponse<List<JQueueDetail>>> getWrapUpTimes(){
        JResponse<List<JQueueDetail>> response = new JResponse<>();
        // Unlike the other reads, the entities go out unconverted, so every serialized field of
        // JQueueDetail appears in the JSON.
        response.setData(queueService.readWrapUp());
        return ResponseEntity.ok(response);
    }

    /**
     * extension is a required query parameter; a request without it is rejected with 400 before
     * the service is called.
     */
    @PostMapping("/dnd/disable")
    @ResponseStatus(HttpStatus.OK)
    public void forceDisableDnd(@RequestParam String extension){
        queueService.forceDisableDnd(extension);
    }

    @PostMapping("/dnd/enable")
    @ResponseStatus(HttpStatus.OK)
    public void forceEnableDnd(@RequestParam String extension){
        queueService.forceEnableDnd(extension);
    }

}
