/*
 * Extension operations: a paged listing, voicemail cleanup that reports success as a boolean, one
 * extension's live status, and its password.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.database.asterisk.entities.JExtension;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface IExtensionService {
    Page<JExtension> readAll(PageRequest pageRequest);
    boolean cleanVoicemail(String extensionPath);
    JExtension readStatus(String ext);
    String readPass(String extension);
}
