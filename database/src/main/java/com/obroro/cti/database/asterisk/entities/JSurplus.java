/*
 * JPA entity for the surplus table, holding one row per keyword with an exceeded count and a peak
 * value. The keyword is the primary key and the caller assigns it, so it is not generated. JPA
 * uses the no-argument constructor; the three-argument constructor fills every column at once.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "surplus")
public class JSurplus implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * Primary key of at most 50 characters and never null. A row is found by this text alone.
     */
    @Id
    @Column(name = "keyword", nullable = false, length = 50)
    private String keyword;

    /**
     * Both counters are boxed Integer, so a field that was never set holds null, not zero.
     */
    @Column(name = "exceeded")
    private Integer exceeded;

    @Column(name = "peak")
    private Integer peak;

    public JSurplus() {
    }

    public JSurplus(String keyword, Integer exceeded, Integer peak) {
        this.keyword = keyword;
        this.exceeded = exceeded;
        this.peak = peak;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getExceeded() {
        return exceeded;
    }

    public void setExceeded(Integer exceeded) {
        this.exceeded = exceeded;
    }

    public Integer getPeak() {
        return peak;
    }

    public void setPeak(Integer peak) {
        this.peak = peak;
    }

    @Override
    public String toString() {
        return "JSurplus{" + "keyword=" + keyword + ", exceeded=" + exceeded + ", peak=" + peak + '}';
    }

}
