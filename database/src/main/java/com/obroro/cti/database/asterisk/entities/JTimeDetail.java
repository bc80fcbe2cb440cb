/*
 * Maps timegroups_details rows, each holding one time rule string and pointing through timegroupid
 * to its JTimeGroup; only the rule text is exposed.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One rule of a time group, such as "08:00-18:00|mon-fri|*|*".
 */
@Entity
@Table(name = "timegroups_details")
public class JTimeDetail implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "id")
    private Long id;

    /**
     * The owning side of the link: JTimeGroup.timeDetails is its inverse and is filled from this
     * column.
     */
    @ManyToOne
    @JoinColumn(name = "timegroupid")
    private JTimeGroup timeGroup;

    @Column(name = "time")
    private String time;

    public String getTime() {
        return time;
    }
}
