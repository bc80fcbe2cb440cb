/*
 * Keeps room-extension rows in IRoomExtensionRepository, keyed by extension as findById and
 * deleteById show. It also writes an extension's caller-ID name and language into the Asterisk
 * database family AMPUSER over AMI.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.api.services.IRoomExtensionService;
import com.obroro.cti.database.asterisk.entities.JRoomExtension;
import com.obroro.cti.database.asterisk.repositories.IRoomExtensionRepository;

import java.util.Optional;

import org.asteriskjava.manager.action.DbPutAction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JRoomExtensionServiceImpl implements IRoomExtensionService {
    @Autowired
    private IRoomExtensionRepository roomExtensionRepository;

    @Autowired
    private JAsteriskAmi asteriskAmi;

    @Override
    public JRoomExtension createOrUpdate(JRoomExtension roomExtension) {
        // Repository save both inserts and replaces, hence createOrUpdate.
        return roomExtensionRepository.save(roomExtension);
    }

    @Override
    public Optional<JRoomExtension> readByExtension(String extension) {
        return roomExtensionRepository.findById(extension);
    }

    @Override
    public void delete(String extension) {
        roomExtensionRepository.deleteById(extension);
    }


    @Override
    public void updateExtensionAttributes(String extension, String name, String language) {
        // Two separate puts under keys such as 101/cidname and 101/language; the repository row is
        // not touched.
        asteriskAmi.sendAction(new DbPutAction("AMPUSER", extension + "/cidname", name));
        asteriskAmi.sendAction(new DbPutAction("AMPUSER", extension + "/language", language));
    }
}
