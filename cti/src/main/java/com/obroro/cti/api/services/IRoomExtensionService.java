/*
 * Room-extension operations keyed by extension: create or update, read as an Optional, delete, and
 * set the extension's name and language.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.database.asterisk.entities.JRoomExtension;

import java.util.Optional;

public interface IRoomExtensionService {
    JRoomExtension createOrUpdate(JRoomExtension roomExtension);
    Optional<JRoomExtension> readByExtension(String extension);
    void delete(String extension);
    void updateExtensionAttributes(String extension, String name, String language);
}
