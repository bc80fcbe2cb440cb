/*
 * Manages the blacklist held in the Asterisk database family blacklist. Reads come from
 * JSystemTools.getBlackList, and writes go out as AMI DbPut and DbDel actions. Only entries whose
 * description contains the {"number": marker can expire or be deleted here; any other entry for
 * the same number blocks save and delete. A scheduled sweep passes expired marker entries to
 * delete.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.api.enums.StatusUpdate;
import com.obroro.cti.api.services.IBlackNumberService;
import com.obroro.cti.commons.pojo.JBlackNumber;
import com.obroro.cti.system.listener.impl.JSystemTools;

import java.util.List;

import org.asteriskjava.manager.action.DbDelAction;
import org.asteriskjava.manager.action.DbPutAction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JBlackNumberServiceImpl implements IBlackNumberService {
    @Autowired
    private JAsteriskAmi asteriskAmi;

    @Autowired
    private JSystemTools tools;

    /**
     * With fixedDelay, each run starts 60000 ms (1 * 60 * 1000) after the previous run ends.
     */
    @Scheduled(fixedDelay = 1 * 60 * 1000)
    private void managerBlackList(){
        Long time = System.currentTimeMillis();
        List<JBlackNumber> blackList = tools.getBlackList();
        for (JBlackNumber value: blackList){
            // Only marker entries expire, and times are compared in milliseconds: an entry created
            // at 1000 with expiration 60000 is removed by the first sweep at 61000 or later.
            if (
                    value.getDescr().contains("{\"number\":")
                    && time - value.getTimeCreate() >= value.getTimeExpiration()
            ) {
                delete(value.getNumber());
            }
        }
    }

    @Override
    public List<JBlackNumber> read(String number) {
        List<JBlackNumber> list = tools.getBlackList();
        // A null or empty number returns every entry.
        if (number != null && !number.isEmpty()) {
            list.removeIf(blackNumber -> !blackNumber.getNumber().equalsIgnoreCase(number));
        }
        return list;
    }

    @Override
    public StatusUpdate save(JBlackNumber blackNumber) {
        boolean canSave = true;
        List<JBlackNumber> list = tools.getBlackList();
        // A match with a non-marker description refuses the save with NOT_UPDATE; a marker entry
        // for the same number does not block it and is overwritten by the put.
        for (JBlackNumber number : list){
            if (
                number.getNumber().equalsIgnoreCase(blackNumber.getNumber())
                && !number.getDescr().contains("{\"number\":")
            ) {
                canSave = false;
                return StatusUpdate.NOT_UPDATE;
            }
        }

        if (canSave){
            // Stores key = number and value = description. OK is returned once the action is sent,
            // and the AMI response is not read.
            asteriskAmi.sendAction(new DbPutAction("blacklist", blackNumber.getNumber(), blackNumber.getDescr()));
            return StatusUpdate.OK;
        } else {
            return StatusUpdate.NOT_FOUND;
        }
    }

    @Override
    public StatusUpdate delete(String number) {
        StatusUpdate retorno = StatusUpdate.NOT_FOUND;
        boolean canDelete = true;
        List<JBlackNumber> list = tools.getBlackList();
        // The first case-insensitive match decides the result: a marker entry gives OK, and a
        // non-marker entry gives NOT_UPDATE and skips the delete.
        for (JBlackNumber numberAux : list) {
            if (numberAux.getNumber().equalsIgnoreCase(number)) {
                retorno = StatusUpdate.OK;
                if (!numberAux.getDescr().contains("{\"number\":")) {
                    canDelete = false;
                    retorno = StatusUpdate.NOT_UPDATE;
                }
                break;
            }
        }
        // With no match, canDelete stays true, so the DbDel action is still sent while NOT_FOUND
        // is returned.
        if (canDelete) {
            asteriskAmi.sendAction(new DbDelAction("blacklist", number));
        }
        return retorno;
    }
}
