/*
 * Builds the CTI connection settings from the JDefaultConfiguration values, overridden by any keys
 * in the file at CTI_PATH; when that file is absent, it is created holding the defaults.
 */
package com.obroro.cti.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class JConfigurationManager {

    public static Properties getConfiguration() {
        Properties props = new Properties();

        props.setProperty("HOST", JDefaultConfiguration.HOST);
        props.setProperty("AMI_PORT", JDefaultConfiguration.AMI_PORT);
        props.setProperty("ARI_PORT", JDefaultConfiguration.ARI_PORT);
        props.setProperty("PUSH_PORT", JDefaultConfiguration.PUSH_PORT);
        props.setProperty("AMI_USER", JDefaultConfiguration.AMI_USER);
        props.setProperty("AMI_PASS", JDefaultConfiguration.AMI_PASS);
        props.setProperty("ARI_USER", JDefaultConfiguration.ARI_USER);
        props.setProperty("ARI_PASS", JDefaultConfiguration.ARI_PASS);

        try {
            File file = new File(JDefaultConfiguration.CTI_PATH);

            // Carrega o arquivo existente ou grava os valores padrao num novo
            if (file.exists() && !file.isDirectory()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // Keys missing from the file keep the defaults set above, because load only
                    // adds or replaces entries.
                    props.load(fis);
                }

            } else {
                // This branch is also taken when the path is a directory, and opening a stream on
                // a directory fails into the catch below.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    props.store(fos, "Configuration file");
                }
            }
        } catch (Exception e) {

        }

        // Reached even after a read or write error, because the catch ignores it, so callers
        // always get at least the default keys.
        return props;
    }
}
