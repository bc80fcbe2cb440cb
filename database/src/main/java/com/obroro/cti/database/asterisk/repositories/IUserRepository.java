/*
 * Spring Data repository over JUserDevice, keyed by String, with a paged lookup and a native join
 * of users with their devices.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JExtension;
import com.obroro.cti.database.asterisk.entities.JUserDevice;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IUserRepository extends JpaRepository<JUserDevice, String> {

    /**
     * Derived query returning one page of records whose extension differs from the argument.
     */
    @Transactional(readOnly = true)
    Page<JExtension> findAllByExtensionNot(
            Pageable page, String extension);

    /**
     * The left join keeps every user. tech is null when no device id equals the user's extension.
     * Only extension and tech are selected, and rows come back sorted by extension.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT extension, tech FROM users LEFT JOIN devices ON users.extension = devices.id ORDER BY users.extension", nativeQuery = true)
    List<JUserDevice> findUserDevice();

}
