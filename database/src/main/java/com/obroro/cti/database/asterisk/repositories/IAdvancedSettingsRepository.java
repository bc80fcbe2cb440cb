/*
 * Spring Data repository over JAdvancedSettings, keyed by String, with one read-only native query
 * added.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JAdvancedSettings;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IAdvancedSettingsRepository extends JpaRepository<JAdvancedSettings, String> {

    /**
     * Returns only the value column of the freepbx_settings row whose keyword matches. It returns
     * null when no row matches, and the call fails if more than one row matches.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT value FROM freepbx_settings WHERE keyword = ?1", nativeQuery = true)
    String findByKeyword(String keyword);

}
