package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A PBX user with its device technology, as IUserRepository's native query returns them. The
 * status is the ARI endpoint state, not a column.
 */
@Entity
@Table(name = "users")
public class JUserDevice implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "extension")
    private String extension;

    @Column(name = "tech")
    private String tech;

    @Transient
    private String status;

    public String getExtension() {
        return extension;
    }

    public String getTech() {
        return tech;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
