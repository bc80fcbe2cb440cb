/*
 * Maps freepbx_settings as keyword and value pairs, keyed by keyword; the class shows no accessors
 * for either field.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "freepbx_settings")
public class JAdvancedSettings implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "keyword")
    private String keyword;

    @Column(name = "value")
    private String value;
}
