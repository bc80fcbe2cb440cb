/*
 * Serves extension data. The paged listing and the password lookup come from IExtensionRepository,
 * and voicemail cleanup goes to ISystemTools. Live status is read by running the Asterisk CLI
 * command core show hint and parsing its output.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.IExtensionService;
import com.obroro.cti.commons.pojo.JCommand;
import com.obroro.cti.database.asterisk.entities.JExtension;
import com.obroro.cti.database.asterisk.repositories.IExtensionRepository;
import com.obroro.cti.system.listener.ISystemTools;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class JExtensionServiceImpl implements IExtensionService {
    @Autowired
    private IExtensionRepository extensionRepository;

    @Autowired
    private ISystemTools systemTools;

    @Override
    public Page<JExtension> readAll(PageRequest pageRequest){
        // Leaves out the one extension with this fixed value; JQueueServiceImpl.readAll excludes
        // the same value.
        return extensionRepository.findAllByExtensionNot(pageRequest, "35789145337");
    }

    @Override
    public boolean cleanVoicemail(String extensionPath) {
        return systemTools.cleanVoicemail(extensionPath);
    }

    @Override
    public JExtension readStatus(String ext){
        JExtension jExtension = null;

        // the extension is placed inside a double-quoted shell argument; refuse characters that could leave it
        if (ext != null && ext.matches("(?s).*[\"\\\\$`].*")) {
            return null;
        }

        String status = "";
        List<String> resultList = JCommand.execute("asterisk -rx \"core show hint "+ext+"\"");
        for( String line : resultList) {
            // The prefix match is case-sensitive and stops at the first matching line. Lowercasing
            // happens after it, so the state: and presence: markers are found in any case.
            if( line.startsWith(ext+"@ext-local")){
                line = line.toLowerCase();
                // The line must contain state: before presence:, or substring throws. For example,
                // a line ending in "State:Idle  Presence:not_set" yields "idle" after the replace
                // and trim.
                status = line.substring(line.indexOf("state:"),line.indexOf("presence:"));
                status = status.replace("state:","");
                break;

            }
        }
        // When no line matches, status stays empty and null is returned.
        if( !status.isEmpty() ) {
            status = status.trim();

            jExtension = new JExtension();
            jExtension.setExtension(ext);
            jExtension.setStatus(status);
        }
        return jExtension;
    }

    @Override
    public String readPass(String extension) {
        return extensionRepository.findPassByExtension(extension);
    }
}
