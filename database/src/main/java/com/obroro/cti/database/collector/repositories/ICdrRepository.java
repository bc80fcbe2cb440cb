/*
 * Spring Data repository over JCdrStatistics, with one native query that counts today's calls in
 * the cdr table by type.
 */
package com.obroro.cti.database.collector.repositories;

import com.obroro.cti.database.collector.entities.JCdrStatistics;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ICdrRepository extends JpaRepository<JCdrStatistics, String> {

    /**
     * Counts only the input, internal and output types and returns one row per type that occurs; a
     * type with no calls gives no row. NOW() - CURTIME() takes the time of day off the current
     * timestamp, so the window runs from the start of today to now. At 14:30:05, for example, it
     * covers 00:00:00 through 14:30:05.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT _type AS type, COUNT(*) AS quantity FROM cdr WHERE (_type = 'input' OR _type = 'internal' OR _type = 'output') AND _date BETWEEN DATE_FORMAT((NOW() - CURTIME()), '%Y-%m-%d %H:%i:%s') AND DATE_FORMAT((NOW()), '%Y-%m-%d %H:%i:%s') GROUP BY _type", nativeQuery = true)
    List<JCdrStatistics> findStatisticCalls();

}
