package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A queue with its members as one comma-separated string. The description belongs to the queue
 * and is only read here, so saving the members never overwrites it.
 */
@Entity
@Table(name = "queues_config")
public class JQueueMember implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "extension")
    private String extension;

    @Column(name = "descr", insertable = false, updatable = false)
    private String descr;

    @Column(name = "members")
    private String members;

    public JQueueMember() {
    }

    public JQueueMember(String extension, String members) {
        this.extension = extension;
        this.members = members;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDescr() {
        return descr;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }
}
