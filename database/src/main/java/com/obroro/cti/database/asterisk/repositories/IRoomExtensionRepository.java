/*
 * Spring Data repository over JRoomExtension, keyed by String, with only the inherited CRUD
 * methods.
 */
package com.obroro.cti.database.asterisk.repositories;

import com.obroro.cti.database.asterisk.entities.JRoomExtension;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IRoomExtensionRepository extends JpaRepository<JRoomExtension, String> {

}
