/*
 * Spring Data repository over JQueue, keyed by String, with one exclusion query.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JQueue;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IQueueRepository extends JpaRepository<JQueue, String> {

    /**
     * Returns every queue whose extension differs from the argument, as a list with no paging.
     */
    @Transactional(readOnly = true)
    List<JQueue> findAllByExtensionNot(
            String extension);

}
