/*
 * Spring Data repository over JTimeCondition, keyed by Long.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JTimeCondition;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ITimeConditionRepository extends JpaRepository<JTimeCondition, Long> {

    /**
     * Redeclares the inherited findAll so that it runs in a read-only transaction.
     */
    @Override
    @Transactional(readOnly = true)
    List<JTimeCondition> findAll();

}
