/*
 * Queue-member operations: list the members of one queue, list logged-in members per queue, and
 * add or remove one member of a queue.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.api.dtos.JQueueMemberInDto;
import com.obroro.cti.api.dtos.JQueueMemberLoggedDto;
import com.obroro.cti.database.asterisk.entities.JQueueMember;

import java.util.List;

public interface IQueueMembersService {
    List<JQueueMember> read(String queue);
    List<JQueueMemberLoggedDto> readLogged();

    void save(JQueueMemberInDto entity);
    void remove(String queue, String member);
}
