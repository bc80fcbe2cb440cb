/*
 * Read view of queues_config giving each queue's extension, which is its key, and its description;
 * with no setters, an instance holds only what JPA loaded.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "queues_config")
public class JQueue implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "extension")
    private String extension;

    @Column(name = "descr")
    private String descr;

    public String getExtension() {
        return extension;
    }

    public String getDescr() {
        return descr;
    }
}
