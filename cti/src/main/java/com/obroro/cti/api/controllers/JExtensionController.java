/*
 * Serves extension data over REST through the extension service, except device details, which come
 * from the Asterisk ARI client. The list endpoint pages and sorts through a PageRequest built from
 * query parameters and a configured page size, and maps each entity to a small DTO. Voicemail
 * cleaning answers 400 on validation or service failure, while the info, status and pass lookups
 * always answer 200 and report failure in the response's error list.
 */
package com.obroro.cti.api.controllers;

import com.obroro.cti.api.dtos.JExtensionDto;
import com.obroro.cti.api.dtos.JExtensionStatusDto;
import com.obroro.cti.api.response.JResponse;
import com.obroro.cti.api.services.IExtensionService;
import com.obroro.cti.ari.JAsteriskAri;
import com.obroro.cti.database.asterisk.entities.JExtension;
import com.obroro.cti.database.asterisk.entities.JUserDevice;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "api/v1/extensions")
@CrossOrigin(origins = "*")
public class JExtensionController {

    @Autowired
    private IExtensionService extensionService;

    @Autowired
    private JAsteriskAri asteriskAri;

    /**
     * Page size comes from the extensions.page.size property, so clients choose only the
     * zero-based page index, never how many rows a page holds.
     */
    @Value("${extensions.page.size}")
    private int pageSize;

    private static final Logger log = LoggerFactory.getLogger(JExtensionController.class);

    @GetMapping
    public ResponseEntity<JResponse<Page<JExtensionDto>>> readAll(
            @RequestParam(value = "pag", defaultValue = "0") int pag,
            @RequestParam(value = "ord", defaultValue = "extension") String ord,
            @RequestParam(value = "dir", defaultValue = "ASC") String dir
    ){

        // dir is upper-cased before Sort.Direction.valueOf, so asc or Desc work, but any other
        // text makes valueOf throw IllegalArgumentException; ord is passed as the sort property
        // name unchecked here. With pag 2 and a page size of 20, the request covers rows 40 to 59.
        log.info("Searching extensions:\npage: {}\norder by: {}\ndirection: {}", pag, ord, dir.toUpperCase());

        //find extensions page
        Page<JExtension> extensions = extensionService.readAll(PageRequest.of(
                pag, pageSize, Sort.Direction.valueOf(dir.toUpperCase()), ord
        ));

        //converts to data transfer objecto
        Page<JExtensionDto> extensionsDto = extensions.map(extension -> extensionToExtensionDto(extension));

        //gets the api response object
        JResponse<Page<JExtensionDto>> response = new JResponse<>();

        // Page.map keeps the paging totals of the entity page, so the DTO page reports the same
        // total count and page number.
        response.setData(extensionsDto);

        //return the response converted to json with status 200
        return ResponseEntity.ok(response);
    }

    @DeleteMapping(value = "/voicemail")
    public ResponseEntity<JResponse<JExtensionDto>> cleanVoicemail(
            @Valid @RequestBody JExtensionDto extensionDto,
            BindingResult result
    ){

        log.info("Cleaning voicemail for extension: {}", extensionDto.getExtension());

        JResponse<JExtensionDto> response = new JResponse<>();

        //check if there are errors
        if(result.hasErrors()){
            log.info("Validation errors: {}", result.getAllErrors());

            //sends the validation errors in the api response object
            result.getAllErrors().forEach(error -> response.getErrors().add(error.getDefaultMessage()));

            //return the response converted to json with status 400
            return ResponseEntity.badRequest().body(response);
        }

        // A false result from the service becomes a 400 with a fixed message, while a true result
        // echoes the posted DTO back with 200.
        if(!extensionService.cleanVoicemail(extensionDto.getExtension())){
            //sends the validation errors in the api response object
            log.info("There is no voicemail for this extension");
            response.getErrors().add("There is no voicemail for this extension");
            //return the response converted to json with status 400
            return ResponseEntity.badRequest().body(response);
        }

        //return the response converted to json with status 200
        response.setData(extensionDto);
        return ResponseEntity.ok(response);
    }

    /**
     * Device info is read from the ARI client, not the service. Any exception is logged and turned
     * into an error entry, and the data field is then null, yet the status stays 200.
     */
    @GetMapping("/info")
    public ResponseEntity<JResponse> readExtensionInfo(){

        JResponse<List<JUserDevice>> response = new JResponse<>();

        List<JUserDevice> userDeviceList = null;

        //on failure the response carries the error instead of data
        try {
            userDeviceList = asteriskAri.getUserDeviceInfoList();
        }catch(Exception e){
            log.error("Reading extension info failed", e);
            response.setErrors(Arrays.asList("EXTENSION INFO NOT READ"));
        }

        response.setData(userDeviceList);

        //return the response converted to json with status 200
        return ResponseEntity.ok(response);
    }

    @GetMapping("/status")
    public ResponseEntity<JResponse> readExtensionStatus(@RequestParam("extension") String extension){
        JResponse<JExtensionStatusDto> response = new JResponse<>();

        //reads extension status
        JExtension extensionStatus = this.extensionService.readStatus(extension);

        // A null from the service means the extension was not found; the reply is still 200, with
        // the error list set and no data.
        if(extensionStatus == null) {
            response.setErrors(Arrays.asList("EXTENSION STATUS NOT FOUND"));
        }else {
            response.setData(extensionToExtensionStatusDto(extensionStatus));
        }

        return ResponseEntity.ok(response);
    }

    /**
     * Only extension number and name are copied, so no other entity field leaves the server
     * through the list endpoint.
     */
    private JExtensionDto extensionToExtensionDto(JExtension extension){

        JExtensionDto extensionDto = new JExtensionDto();

        extensionDto.setExtension(extension.getExtension());
        extensionDto.setName(extension.getName());

        return extensionDto;
    }

    private JExtensionStatusDto extensionToExtensionStatusDto(JExtension extension){

        JExtensionStatusDto extensionDto = new JExtensionStatusDto();

        extensionDto.setExtension(extension.getExtension());
        extensionDto.setStatus(extension.getStatus());

        return extensionDto;
    }

    @GetMapping("/pass")
    public ResponseEntity<JResponse> readExtensionPass(@RequestParam("extension") String extension){
        JResponse<String> response = new JResponse<>();

        //reads autenticates from extension
        String pass = this.extensionService.readPass(extension);

        // The password is Base64 encoded from its bytes in the platform default charset; a null
        // from the service yields the not-found error with status 200.
        if(pass != null) {
            response.setData(Base64.getEncoder().encodeToString(pass.getBytes()));
        }else {
            response.setErrors(Arrays.asList("EXTENSION NOT FOUND"));
        }

        return ResponseEntity.ok(response);
    }

}
