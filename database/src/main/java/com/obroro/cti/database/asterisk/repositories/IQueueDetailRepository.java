/*
 * Spring Data repository over JQueueDetail, keyed by String, with three read-only derived queries.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JQueueDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IQueueDetailRepository extends JpaRepository<JQueueDetail, String> {

    /**
     * Both id and keyword must match exactly.
     */
    @Transactional(readOnly = true)
    List<JQueueDetail> findAllByIdAndKeyword(
            String id, String keyword);

    /**
     * Spring Data passes the argument to LIKE as given, so callers must add their own % or _
     * wildcards.
     */
    @Transactional(readOnly = true)
    List<JQueueDetail> findByKeywordLike(
            String keyword);

    @Transactional(readOnly = true)
    List<JQueueDetail> findAllByKeyword(
            String keyword);

}
