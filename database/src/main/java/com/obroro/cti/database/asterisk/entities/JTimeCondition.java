/*
 * JPA entity for rows of the timeconditions table. Each row has a generated numeric id, a display
 * name of up to 50 characters and a link to one JTimeGroup through the time column. The group is
 * loaded lazily, so it is fetched from the database only when it is first read.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "timeconditions")
public class JTimeCondition implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * GenerationType.AUTO lets the JPA provider choose how ids are produced. New instances should
     * leave id null before they are saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "timeconditions_id")
    private Long id;

    @Column(name = "displayname", length = 50)
    private String name;

    /**
     * Many conditions may share one group. Because of LAZY fetch, reading the group after its
     * persistence context has closed may fail to initialise it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "time")
    private JTimeGroup timeGroup;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JTimeGroup getTimeGroup() {
        return timeGroup;
    }

    public void setTimeGroup(JTimeGroup timeGroup) {
        this.timeGroup = timeGroup;
    }

    @Override
    public String toString() {
        // Concatenating timeGroup calls its toString, which reads the lazily loaded group.
        return "JTimeCondition {id=" + id + ", name=" + name + ", timeGroup=" + timeGroup + '}';
    }

}
