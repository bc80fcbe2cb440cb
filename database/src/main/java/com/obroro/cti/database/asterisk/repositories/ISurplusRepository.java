/*
 * Spring Data repository for the surplus rows that JMigrate seeds. It reads the two seeded
 * keywords and updates a row's counters, either to a higher peak or back to zero.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JSurplus;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ISurplusRepository extends JpaRepository<JSurplus, String> {

    /**
     * The two keywords here are the codes that JMigrate inserts, so normally exactly two rows come
     * back.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT * FROM surplus WHERE keyword = '00017' OR keyword = '00018'", nativeQuery = true)
    List<JSurplus> findSurplus();

    /**
     * Writes only when the new peak is strictly higher than the stored one. With a stored peak of
     * 5, passing 7 sets exceeded and peak, while passing 5 changes nothing. The method returns
     * void, so the caller cannot tell whether a row changed.
     */
    @Transactional(readOnly = false)
    @Modifying
    @Query(value = "UPDATE surplus SET exceeded = ?2, peak = ?3 WHERE keyword = ?1 AND peak < ?3", nativeQuery = true)
    void updateSurplusByKeyword(String keyword, int exceeded, int peak);

    /**
     * Resets both counters to zero only when the stored peak is at most the argument. With a
     * stored peak of 5, passing 5 clears the row and passing 4 leaves it alone.
     */
    @Transactional(readOnly = false)
    @Modifying
    @Query(value = "UPDATE surplus SET exceeded = 0, peak = 0 WHERE keyword = ?1 AND peak <= ?2", nativeQuery = true)
    void updateSurplusByKeywordToClean(String keyword, int peak);

}
