/*
 * Maps room_extension rows keyed by extension, each with a status and a description. Every field
 * has a getter and a setter, so a row can be built in code and saved.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "room_extension")
public class JRoomExtension implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "extension", length = 20)
    private String extension;

    @Column(name = "status")
    private String status;

    @Column(name = "description")
    private String description;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
