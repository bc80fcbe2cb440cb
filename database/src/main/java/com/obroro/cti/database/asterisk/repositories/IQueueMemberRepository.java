/*
 * Spring Data repository over JQueueMember, keyed by String, with one lookup by extension.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JQueueMember;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface IQueueMemberRepository extends JpaRepository<JQueueMember, String> {

    /**
     * Returns every member row whose extension equals the argument, or an empty list when none
     * does.
     */
    @Transactional(readOnly = true)
    List<JQueueMember> findAllByExtension(
            String extension);

}
