/*
 * Spring Data repository over JExtension, keyed by String, with a paged lookup and a native secret
 * lookup.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JExtension;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IExtensionRepository extends JpaRepository<JExtension, String> {

    /**
     * Derived query that returns one page of extensions whose extension field does not equal the
     * argument.
     */
    @Transactional(readOnly = true)
    Page<JExtension> findAllByExtensionNot(
            Pageable page, String extension);

    /**
     * Reads the data column of the sip row whose id is the given extension and whose keyword is
     * 'secret'. It returns null when no such row exists.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT data from sip where id = ?1 and keyword = 'secret'", nativeQuery = true)
    String findPassByExtension(String extension);

}
