/*
 * Serves call-detail-record data over REST. A GET folds the service's per-type statistic rows into
 * one DTO with output, input and internal call counts, and a POST passes a status-call request
 * body straight to the service. Both answer with status 200, and the POST sends no body back.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JCdrStatisticsDto;
import com.obroro.cti.api.dtos.JCdrStatusCallDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.ICdrService;
import com.obroro.cti.database.collector.entities.JCdrStatistics;

import java.util.List;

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
@RequestMapping(value = "api/v1/cdr")
@CrossOrigin(origins = "*")
public class JCdrController {

    @Autowired
    private ICdrService cdrService;

    private static final Logger log = LoggerFactory.getLogger(JCdrController.class);

    @GetMapping("/statistics")
    public ResponseEntity<JResponse> readCdrStatistics(){
        JResponse<JCdrStatisticsDto> response = new JResponse<>();

        //reads cdr statistics
        List<JCdrStatistics> cdrStatistics = this.cdrService.readCdrStatisticCalls();

        //converts to data transfer objecto
        JCdrStatisticsDto cdrStatisticsDto = new JCdrStatisticsDto();
        // Each row's type picks which counter gets its quantity; for example rows (output, 5) and
        // (input, 3) give outputCalls 5 and inputCalls 3. Types other than the three named are
        // skipped, a repeated type keeps the last quantity, and counters with no row stay as the
        // new DTO left them.
        for(JCdrStatistics cdrStatistic  : cdrStatistics) {
            switch (cdrStatistic.getType()) {
                case "output":  cdrStatisticsDto.setOutputCalls(cdrStatistic.getQuantity()); break;
                case "input":   cdrStatisticsDto.setInputCalls(cdrStatistic.getQuantity()); break;
                case "internal": cdrStatisticsDto.setInternalCalls(cdrStatistic.getQuantity()); break;
            }
        }

        response.setData(cdrStatisticsDto);

        return ResponseEntity.ok(response);
    }

    @PostMapping("/status")
    @ResponseStatus(HttpStatus.OK)
    public void requestCdrStatusCallEvent(@RequestBody JCdrStatusCallDto cdrStatusCallDto){
        //sends a request
        cdrService.requestCdrStatusCall(cdrStatusCallDto);
    }

}
