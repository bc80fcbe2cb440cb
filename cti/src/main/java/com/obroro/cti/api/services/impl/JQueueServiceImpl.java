/*
 * Serves both the queue API and the queue-member API over the Asterisk queue tables. Each queue's
 * members are stored as one comma-separated string, so save and remove rebuild that string and
 * write a new JQueueMember for the queue. Do-not-disturb settings live in the shared JDndControl
 * and are copied in and out through JDndDto. Logged-in and paused members are read live by parsing
 * the output of the CLI command queue show.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.dtos.JDndDto;
import com.obroro.cti.api.dtos.JMemberUserExtensionDto;
import com.obroro.cti.api.dtos.JQueueMemberInDto;
import com.obroro.cti.api.dtos.JQueueMemberLoggedDto;
import com.obroro.cti.api.services.IQueueMembersService;
import com.obroro.cti.api.services.IQueueService;
import com.obroro.cti.commons.pojo.JCommand;
import com.obroro.cti.database.asterisk.entities.JQueue;
import com.obroro.cti.database.asterisk.entities.JQueueDetail;
import com.obroro.cti.database.asterisk.entities.JQueueMember;
import com.obroro.cti.database.asterisk.repositories.IQueueDetailRepository;
import com.obroro.cti.database.asterisk.repositories.IQueueMemberRepository;
import com.obroro.cti.database.asterisk.repositories.IQueueRepository;
import com.obroro.cti.dnd.JDndControl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JQueueServiceImpl implements IQueueService, IQueueMembersService {
    @Autowired
    private IQueueMemberRepository queueMemberRepository;

    @Autowired
    private IQueueDetailRepository queueDetailRepository;

    @Autowired
    private IQueueRepository queueRepository;

    @Autowired
    private JDndControl dndControl;

    @Override
    public List<JQueue> readAll() {
        // Leaves out the queue with this fixed extension value, as JExtensionServiceImpl.readAll
        // does for extensions.
        return queueRepository.findAllByExtensionNot("35789145337");
    }

    @Override
    public void setDnd(JDndDto dndDto) {
        // Both values are written into the shared JDndControl, so they apply to every later
        // caller; getDnd copies them back into a new DTO.
        dndControl.setTimeOut(dndDto.getTimeOut());
        dndControl.setExclusionGroupList(dndDto.getExclusionGroupList());
    }

    @Override
    public JDndDto getDnd() {
        JDndDto dndDto = new JDndDto();
        dndDto.setTimeOut(dndControl.getTimeOut());
        dndDto.setExclusionGroupList(dndControl.getExclusionGroupList());

        return dndDto;
    }

    @Override
    public void forceDisableDnd(String extension) {
        dndControl.forceDisableDnd(extension);
    }

    @Override
    public void forceEnableDnd(String extension) {
        dndControl.forceEnableDnd(extension);
    }

    @Override
    public List<JQueueMember> read(String queue) {
        // A null or empty queue returns every member row.
        if (queue!=null && !queue.isEmpty()) {
            return queueMemberRepository.findAllByExtension(queue);
        } else {
            return queueMemberRepository.findAll();
        }
    }

    /**
     * Returns the first row whose id equals the queue (ignoring case) and whose data is not empty,
     * parsed as a Long; e.g. data "30" gives 30. Returns 0 when no row qualifies, and non-numeric
     * data makes Long.valueOf throw NumberFormatException.
     */
    public Long readKeywordByQueue(String queue, String key) {
        Long value = 0L;
        List<JQueueDetail> list = queueDetailRepository.findAllByIdAndKeyword(queue, key);

        if (!list.isEmpty()) {
            for (JQueueDetail q : list) {
                if (q.getId().equalsIgnoreCase(queue) && !q.getData().isEmpty()) {
                    value = Long.valueOf(q.getData());
                    break;
                }
            }
        }
        return value;
    }

    @Override
    public void save(JQueueMemberInDto entity) {
        // Nothing is saved when the queue has no row yet, so a member can only be added to an
        // existing queue.
        List<JQueueMember> list = queueMemberRepository.findAllByExtension(entity.getQueue());
        if (!list.isEmpty()) {
            String members = "";
            for(int i=0;i<list.size();i++) {
                JQueueMember q = list.get(i);
                if (q.getExtension().equalsIgnoreCase(q.getExtension())) {
                    members = q.getMembers();
                    break;
                }
            }

            boolean exist=false;
            if (members !=null && !members.isEmpty()) {
                // Drops one leading comma so that split does not yield an empty first name.
                if (members.startsWith(","))
                    members = members.replaceFirst(",", "");

                String[] users = members.split(",");
                for (String user : users){
                    // Duplicates are found ignoring case. With members "101,102", adding "102"
                    // sets exist and skips the save, while adding "103" saves "101,102,103".
                    if (user.toLowerCase().equals(entity.getMember().toLowerCase())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist){
                    members = members + "," + entity.getMember();
                }
            } else {
                members = entity.getMember();
            }

            if (!exist) {
                queueMemberRepository.save(new JQueueMember(entity.getQueue(), members));
            }
        }
    }

    @Override
    public void remove(String queue, String member) {
        // Only the first row's members are edited. The row is saved even when the member was
        // absent, which rewrites the string in its collapsed form.
        List<JQueueMember> list = queueMemberRepository.findAllByExtension(queue);
        if (!list.isEmpty()) {
            String members = list.get(0).getMembers();
            String[] split = members.split(",");
            members = "";
            if (split.length > 0) {
                for(String s: split) {
                    // Unlike save, this match is exact and case-sensitive. Each kept name gets a
                    // trailing comma, so "101,102,103" without "102" builds "101,103,".
                    if (!s.equals(member)) {
                        members += s+",";
                    }
                }
            }
            // Two passes are needed because replaceAll does not overlap matches: ",,,," becomes
            // ",," and then ",". This collapses runs of up to four commas left by empty items.
            members = members.replaceAll(",,",",");
            members = members.replaceAll(",,",",");

            // At most one leading and one trailing comma are stripped, turning the example
            // "101,103," into "101,103".
            if (members.startsWith(","))
                members = members.substring(1, members.length());
            if (members.endsWith(","))
                members = members.substring(0, members.length()-1);

            queueMemberRepository.save(new JQueueMember(queue, members));
        }
    }

    /**
     * A standalone entry point that runs the remove steps on a fixed sample with four leading
     * commas and an empty member. It prints Members [user1,user1.test,user2,user3].
     */
    public static void main(String[] args) {
        String members = "user1,user1.test,user2,user3";
        String member = "";
        String[] split = members.split(",");
        members = ",,,,";
        if (split.length > 0) {
            for(String s: split) {
                if (!s.equals(member)) {
                    members += s+",";
                }
            }
        }
        members = members.replaceAll(",,",",");
        members = members.replaceAll(",,",",");
        members = members.replaceAll(",,",",");
        members = members.replaceAll(",,",",");

        if (members.startsWith(","))
            members = members.substring(1, members.length());
        if (members.endsWith(","))
            members = members.substring(0, members.length()-1);

        System.out.println("Members ["+members+"]");
    }

    @Override
    public List<JQueueMemberLoggedDto> readLogged(){
        List<JQueueMemberLoggedDto> list = new ArrayList<>();

        List<String> resultList = JCommand.execute("asterisk -rx \"queue show \"");

        try {
            JQueueMemberLoggedDto queueDto = null;
            JMemberUserExtensionDto member = null;

            for( String line : resultList) {
                // Any exception on a line is swallowed, so only that line is skipped and parsing
                // goes on.
                try {
                    // A line containing "calls (max" that does not start with default opens a new
                    // queue, named by the text before " has "; the member lines that follow are
                    // attached to it.
                    if( line.contains("calls (max") && !line.startsWith("default")){
                        String queue = line.substring(0, line.indexOf(" has "));
                        queueDto = new JQueueMemberLoggedDto(queue);
                        list.add(queueDto);
                    }

                    // The user is the text before "(Local" with all spaces removed, and the
                    // extension is the text between the last "Local/" and "@from-queue". For
                    // example, "Alice (Local/101@from-queue/n" gives Alice and 101.
                    if ( line.contains("(Local") ){
                        String user = line.substring(0,line.indexOf("(Local")).replaceAll(" ","");
                        String ext = line.substring(line.lastIndexOf("Local/")+6,line.indexOf("@from-queue"));

                        String type = "LOGIN";
                        String description = "";
                        String time = "0";
                        // The description runs from "(paused:" to the first "was", and the time
                        // from "was" to "secs"; "(paused:Lunch was 120 secs" gives "Lunch " and
                        // 120. Type is set before parsing, so it stays PAUSE if the substrings
                        // throw.
                        if ( line.contains("(paused:") ){
                            try{
                            type = "PAUSE";
                            description = line.substring(line.lastIndexOf("(paused:")+8, line.indexOf("was"));

                            time = line.substring(line.indexOf("was")+3, line.indexOf("secs"));
                            time = time.replaceAll(" ","");
                            }catch (Exception e){
                                System.out.println("Error get description");
                            }
                        }

                        // Member lines that come before any queue header are dropped.
                        if (queueDto!=null){
                            queueDto.getMembers().add(new JMemberUserExtensionDto(user, ext, type, description, time));
                        }
                    }

                }catch(Exception r){

                }
            }
        }catch(Exception e){

        }
        return list;
    }

    @Override
    public List<JQueueDetail> readWrapUp() {
        // Returns the wrapuptime detail rows of all queues.
        return queueDetailRepository.findAllByKeyword("wrapuptime");
    }
}
