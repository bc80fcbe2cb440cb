/*
 * Maps timegroups_groups. Its details list is the inverse of JTimeDetail.timeGroup, so the list is
 * loaded from timegroupid, and adding to it saves nothing.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A time group, whose rules are its details.
 */
@Entity
@Table(name = "timegroups_groups")
public class JTimeGroup implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "id")
    private Long id;

    /**
     * One-to-many is lazy by default, so reading the list after the persistence context has closed
     * can fail.
     */
    @OneToMany(mappedBy = "timeGroup")
    private List<JTimeDetail> timeDetails;

    public List<JTimeDetail> getTimeDetails() {
        return timeDetails;
    }
}
