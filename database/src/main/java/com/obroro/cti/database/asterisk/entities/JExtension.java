/*
 * Maps a row of the users table, keyed by extension, together with its name. status is transient,
 * so JPA neither loads nor saves it, and it stays null until setStatus fills it.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A PBX user. The status is read from the hint, not from a column.
 */
@Entity
@Table(name = "users")
public class JExtension implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "extension")
    private String extension;

    /**
     * Has no setter, so a name comes only from a loaded row.
     */
    @Column(name = "name")
    private String name;

    @Transient
    private String status;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
