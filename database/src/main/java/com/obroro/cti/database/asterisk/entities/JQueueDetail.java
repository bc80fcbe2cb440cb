/*
 * Maps queues_details, where one queue id has a row for each keyword, so the key is id, keyword
 * and data together. The nested id class repeats the three key fields with the same names and
 * types, as @IdClass requires, and compares them by value.
 */
package com.obroro.cti.database.asterisk.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * One keyword of a queue. A queue has many rows, so the row is known by all three columns, as the
 * table's key is.
 */
@Entity
@Table(name = "queues_details")
@IdClass(JQueueDetail.JQueueDetailId.class)
public class JQueueDetail implements Serializable {

    private static final long serialVersionUID = 0L;

    @Id
    @Column(name = "id")
    private String id;

    @Id
    @Column(name = "keyword")
    private String keyword;

    @Id
    @Column(name = "data")
    private String data;

    public String getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getData() {
        return data;
    }

    /**
     * Must stay Serializable with equals and hashCode over all three fields so that JPA can
     * compare and cache keys; two rows that differ only in data are separate entities.
     */
    public static class JQueueDetailId implements Serializable {

        private static final long serialVersionUID = 0L;

        private String id;
        private String keyword;
        private String data;

        @Override
        public boolean equals(Object other) {
            // instanceof also turns away null, which therefore returns false.
            if (!(other instanceof JQueueDetailId)) {
                return false;
            }
            JQueueDetailId otherId = (JQueueDetailId) other;
            return Objects.equals(id, otherId.id) && Objects.equals(keyword, otherId.keyword)
                    && Objects.equals(data, otherId.data);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, keyword, data);
        }
    }
}
