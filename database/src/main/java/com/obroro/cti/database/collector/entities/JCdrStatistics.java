package com.obroro.cti.database.collector.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * One row of ICdrRepository's statistics query: a call type and how many calls it had today.
 */
@Entity
public class JCdrStatistics implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "type")
    private String type;

    @Column(name = "quantity")
    private int quantity;

    public String getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }
}
