/*
 * Collects host figures (uptime, last boot, RAM, disk, load, per-core use) by passing command text
 * to JCommand.execute and parsing the returned output lines. Parses Asterisk channel names,
 * interfaces and CLI output lines with regexes. Reads and writes the Asterisk database through
 * "asterisk -rx" commands: queue penalties, blacklist, camp-on config and persistent queue
 * members. Caller values are escaped before they go into a command. Methods share no mutable
 * state; the only field is the voicemail root used when deleting a mailbox, and most parsers
 * return "" or 0 when nothing matches.
 */
package com.obroro.cti.system.listener.impl;

import com.obroro.cti.commons.pojo.JBlackNumber;
import com.obroro.cti.commons.pojo.JCommand;
import com.obroro.cti.database.asterisk.entities.JQueue;
import com.obroro.cti.system.listener.ISystemTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.asteriskjava.manager.event.NewExtenEvent;
import org.springframework.stereotype.Service;

@Service
public class JSystemTools implements ISystemTools {

    /**
     * Root of the voicemail folders; cleanVoicemail only deletes a folder whose direct parent is
     * exactly this path.
     */
    private final String voicemailPath = "/var/spool/asterisk/voicemail/default";

    @Override
    public boolean cleanVoicemail(String extensionPath) {
        try {
            // For "1001" the path normalizes to the root plus "/1001", whose parent equals the
            // root, so the folder and all its contents are deleted.
            File path = new File(voicemailPath + File.separator + extensionPath);
            // The mailbox must be a folder right inside voicemailPath: "", "." and ".." are not.
            if (!path.exists() || extensionPath.contains("/")
                    || !Paths.get(voicemailPath).equals(path.toPath().normalize().getParent())) {
                return false;
            }
            FileUtils.deleteDirectory(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Map<String, Integer> getSystemUpTime() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Only the first output line is used; for example "up 2 weeks, 3 days, 4 hours" splits on
        // commas into parts, and each part is matched by unit word.
        List<String> resultList = JCommand.execute("uptime -p");

        String result = null;
        for (String line : resultList) {
            result = line;
            break;
        }

        // A unit absent from the uptime text leaves its key out of the map rather than storing 0,
        // so callers must allow for missing keys.
        String[] strSplited = result.split(",");
        for (String part : strSplited) {
            if (part.contains("week")) {
                map.put("week", extractValueUpTime(part));
                continue;
            }
            if (part.contains("day")) {
                map.put("day", extractValueUpTime(part));
                continue;
            }
            if (part.contains("hour")) {
                map.put("hour", extractValueUpTime(part));
                continue;
            }
            if (part.contains("minute")) {
                map.put("minute", extractValueUpTime(part));
            }
        }

        return map;
    }

    @Override
    public long getSystemLastReboot() {
        List<String> resultList = JCommand.execute("uptime -s");

        String result = null;
        for (String line : resultList) {
            result = line;
            break;
        }

        long timeMillis = 10800000L;
        try {
            // The "uptime -s" text is parsed in the JVM default time zone; with no output line the
            // epoch-start text is parsed instead, and a parse failure keeps the initial value.
            timeMillis = (result != null) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result).getTime() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("1970-01-01 00:00:00").getTime();
        } catch (ParseException e) {

        }

        return timeMillis;
    }

    @Override
    public long getTotalRamMemory() {
        // The awk filters keep column 2 (total) of the "Mem:" row; free reports KiB by default, so
        // dividing by 1024 gives MiB with integer truncation, e.g. 8048576 becomes 7859.
        List<String> resultList = JCommand.execute("free | awk \"/Mem:/\" | awk '{print $2}'");

        String result = null;
        for (String line : resultList) {
            result = line;
            break;
        }

        return Long.parseLong(result) / 1024;
    }

    @Override
    public long getUsedRamMemory() {
        // Same as getTotalRamMemory but column 3, the used figure, also reported in MiB.
        List<String> resultList = JCommand.execute("free | awk \"/Mem:/\" | awk '{print $3}'");

        String result = null;
        for (String line : resultList) {
            result = line;
            break;
        }

        return Long.parseLong(result) / 1024;
    }

    /**
     * Takes the first text between two whitespace characters, so " 3 days" yields 3 and "up 2
     * weeks" yields 2; no match or a non-number gives 0.
     */
    private int extractValueUpTime(String upTime) {
        String regex = "\\s(?<group>.*?)\\s";
        String ret = "";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(upTime);
        if (matcher.find(0)) {
            ret = matcher.group("group");
        }

        int value = 0;
        try {
            value = Integer.parseInt(ret);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Takes everything before the first G or g (the pattern ignores case) and turns a decimal
     * comma into a point, so "7,5G" gives 7.5; text with no G parses as 0.
     */
    private float extractValueStorageMemory(String storageMemory) {
        String regex = "(?<group>.*?)G";
        String ret = "";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(storageMemory);
        if (matcher.find(0)) {
            ret = matcher.group("group");
        }

        float value = 0f;
        try {
            value = Float.parseFloat(ret.replace(',', '.'));
        } catch (Exception e) {

        }

        return value;
    }

    @Override
    public float getTotalStorageMemory() {
        // Index 0 is the df header row, so index 1 holds the size of the filesystem holding the
        // working directory.
        List<String> resultList = JCommand.execute("df -h . | awk '{print $2}'");
        return extractValueStorageMemory(resultList.get(1));
    }

    @Override
    public float getFreeStorageMemory() {
        // Column 4 of the same df row is the available space, parsed the same way as the total.
        List<String> resultList = JCommand.execute("df -h . | awk '{print $4}'");
        return extractValueStorageMemory(resultList.get(1));
    }

    @Override
    public Map<String, Float> getLoadAverage() {
        Map<String, Float> map = new HashMap<String, Float>();
        List<String> resultList = JCommand.execute("nproc | awk '{print $1}'");
        // The core count scales each load figure to a percentage of all cores, e.g. a load of 2.0
        // on 4 cores gives 50.
        Integer nproc = Integer.parseInt(resultList.get(0));
        // /proc/loadavg is read three times, once per column, for the 1, 5 and 15 minute averages.
        resultList = JCommand.execute("cat /proc/loadavg | awk '{print $1}'");
        Float average = Float.parseFloat(resultList.get(0)) * 100 / nproc;
        map.put("average1", average);

        resultList = JCommand.execute("cat /proc/loadavg | awk '{print $2}'");
        average = Float.parseFloat(resultList.get(0)) * 100 / nproc;
        map.put("average5", average);

        resultList = JCommand.execute("cat /proc/loadavg | awk '{print $3}'");
        average = Float.parseFloat(resultList.get(0)) * 100 / nproc;
        map.put("average15", average);
        return map;
    }

    @Override
    public Map<String, Float> getLoadCoreProcess() {
        Map<String, Float> map = new HashMap<String, Float>();

        // The awk filter keeps only the summary rows whose second column is numeric (per-core
        // rows, in either locale's label) and prints column 12.
        List<String> resultList = JCommand.execute("mpstat -P ALL 1 1 | awk '(/Average:/ || /Média:/) && $2 ~ /[0-9]/ {print $12}'");
        int count = 0;
        for (String result : resultList) {
            // Keys run core1, core2 and so on in output order; commas are replaced so values
            // printed with a decimal comma still parse.
            map.put("core" + ++count, Float.parseFloat(result.replace(",", ".")));
        }

        return map;
    }

    @Override
    public Integer getStatusQueueMemberFromLine(String line) {
        // Result codes: 1 in call, 2 in use, 0 not in use, 3 when none of the markers is present.
        Integer status = 3; // desconhecido

        // The "(in call)" check comes first, so a line showing both "(in call)" and "(In use)"
        // maps to 1, not 2.
        if (line.contains("(in call) (In use)") || line.contains("(in call)")) {
            status = 1;
        } else if (line.contains("(In use)")) {
            status = 2;
        } else if (line.contains("(Not in use)")) {
            status = 0;
        }

        return status;
    }

    @Override
    public String getMemberFromInterface(String iface) {
        String member = "";
        // Needs word characters at the start, a slash and digits, so "SIP/1001" and
        // "Local/1001@ctx" both give "1001"; otherwise "".
        Pattern pattern = Pattern.compile("(^[\\w]+)\\/([\\d]+)");
        Matcher matcher = pattern.matcher(iface);
        if (matcher.find()) {
            member = matcher.group(2);
        }
        return member;
    }

    @Override
    public boolean isValidChannel(String channel) {
        // Requires a hyphen after the name, so "SIP/1001-0000a1" is valid but a bare "SIP/1001" is
        // not.
        Pattern pattern = Pattern.compile("(^(SIP)|(PJSIP))\\/([\\w]+)-");
        Matcher matcher = pattern.matcher(channel);
        return matcher.find();
    }

    @Override
    public boolean isSip(String channel) {
        // True for "SIP/" followed by a name; "PJSIP/" channels do not match here.
        Pattern pattern = Pattern.compile("(^(SIP))\\/([\\w]+)");
        Matcher matcher = pattern.matcher(channel);
        return matcher.find();
    }

    @Override
    public String extractExtensionFromChannel(String channel) {
        String extension = "";
        // Same pattern as isValidChannel; group 4 is the name, so "SIP/1001-0000a1" gives "1001".
        Pattern pattern = Pattern.compile("(^(SIP)|(PJSIP))\\/([\\w]+)-");
        Matcher matcher = pattern.matcher(channel);
        if (matcher.find()) {
            extension = matcher.group(4);
        }
        return extension;
    }

    @Override
    public String extractExtensionFromPeer(String peer) {
        String extension = "";
        // Unlike extractExtensionFromChannel, no hyphen is needed, so a bare peer like "SIP/1001"
        // gives "1001".
        Pattern pattern = Pattern.compile("(^(SIP)|(PJSIP))\\/([\\w]+)");
        Matcher matcher = pattern.matcher(peer);
        if (matcher.find()) {
            extension = matcher.group(4);
        }
        return extension;
    }

    @Override
    public String extractExtensionFromDeviceDialChannel(String channel) {
        String extension = "";
        Pattern pattern = Pattern.compile("(^(SIP)|(PJSIP))\\/([\\w]+)");
        Matcher matcher = pattern.matcher(channel);
        if (matcher.find()) {
            extension = matcher.group(4);
        }
        return extension;
    }

    @Override
    public String extractExtensionFromDialChannel(String channel) {
        String extension = "";
        // Also accepts Local channels and an @ or comma end, so "Local/1001@from-queue/n" gives
        // "1001"; group 5 holds the name because the Local branch adds a group.
        Pattern pattern = Pattern.compile("(^(Local)|(SIP)|(PJSIP))\\/([\\w]+)[-,@]");
        Matcher matcher = pattern.matcher(channel);
        if (matcher.find()) {
            extension = matcher.group(5);
        }
        return extension;
    }

    @Override
    public String extractExtensionFromInterface(String iface) {
        String extension = "";
        // Only Local interfaces match; SIP or PJSIP interfaces give "".
        Pattern pattern = Pattern.compile("(^(Local))\\/([\\w]+)[-,@]");
        Matcher matcher = pattern.matcher(iface);
        if (matcher.find()) {
            extension = matcher.group(3);
        }
        return extension;
    }

    @Override
    public String extractDisplayNameFromLine(String line) {
        String displayName = "";
        // Exactly one whitespace after the label is consumed; the rest of the line, up to a line
        // break, is returned.
        Pattern pattern = Pattern.compile("(Connected Line ID Name:)\\s(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            displayName = matcher.group(2);
        }
        return displayName;
    }

    @Override
    public String extractUserFieldFromLine(String line) {
        String userField = "";
        // The extractors from here keep everything after the label, including any leading spaces,
        // so callers that need a bare value must trim it.
        Pattern pattern = Pattern.compile("(level 1: userfield=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            userField = matcher.group(2);
        }
        return userField;
    }

    @Override
    public String extractDestinationChannelFromLine(String line) {
        String destinationChannel = "";
        Pattern pattern = Pattern.compile("(level 1: dstchannel=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            destinationChannel = matcher.group(2);
        }
        return destinationChannel;
    }

    @Override
    public String extractBridgeChannelFromLine(String line) {
        String bridgeChannel = "";
        Pattern pattern = Pattern.compile("(BRIDGEPEER=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            bridgeChannel = matcher.group(2);
        }
        return bridgeChannel;
    }

    @Override
    public String extractLinkedIdFromLine(String line) {
        String linkedId = "";
        // Any spaces after "LinkedID:" stay in the result.
        Pattern pattern = Pattern.compile("(LinkedID:)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            linkedId = matcher.group(2);
        }
        return linkedId;
    }

    @Override
    public String extractConnectedLineIdFromLine(String line) {
        String connectedLineId = "";
        Pattern pattern = Pattern.compile("(Connected Line ID:)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            connectedLineId = matcher.group(2);
        }
        return connectedLineId;
    }

    @Override
    public String extractCnumFromLine(String line) {
        String cnum = "";
        Pattern pattern = Pattern.compile("(level 1: cnum=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            cnum = matcher.group(2);
        }
        return cnum;
    }

    @Override
    public String extractApplicationTypeFromLine(String line) {
        String applicationType = "";
        Pattern pattern = Pattern.compile("(Application:)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            applicationType = matcher.group(2);
        }
        return applicationType;
    }

    @Override
    public String extractBlkvmChannelFromLine(String line) {
        String bridgeChannel = "";
        Pattern pattern = Pattern.compile("(BLKVM_CHANNEL=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            bridgeChannel = matcher.group(2);
        }
        return bridgeChannel;
    }

    @Override
    public String extractFromQueueFromLine(String line) {
        String fromQueue = "";
        Pattern pattern = Pattern.compile("(FROMQ=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            fromQueue = matcher.group(2);
        }
        return fromQueue;
    }

    @Override
    public String extractNoDestFromLine(String line) {
        String fromQueue = "";
        Pattern pattern = Pattern.compile("(NODEST=)(.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            fromQueue = matcher.group(2);
        }
        return fromQueue;
    }

    @Override
    public boolean canGenerateExtensionStatusInfo(NewExtenEvent newExtenEvent) {
        // True only while the channel is ringing or up and the app data is exactly "(Outgoing
        // Line)".
        return (newExtenEvent.getChannelStateDesc().equals("Ringing") || newExtenEvent.getChannelStateDesc().equals("Up")) && newExtenEvent.getAppData().equals("(Outgoing Line)");
    }

    @Override
    public boolean canGenerateExtensionStatusConf(NewExtenEvent newExtenEvent) {
        // Unlike the check above, the app data only has to contain the conference text.
        return newExtenEvent.getChannelStateDesc().equals("Up") && newExtenEvent.getAppData().contains("sub-conference-options");
    }

    @Override
    public String extractDisplayNumber(String line) {
        String displayNumber = "";
        // Returns the first run of digits, e.g. "Ann <1001>" gives "1001"; "" when there are none.
        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            displayNumber = matcher.group(1);
        }
        return displayNumber;
    }

    public Map<String, List<String>> getQueueDinamic(List<JQueue> queues) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> list = null;

        for (JQueue queue : queues) {
            // One CLI call per queue; the extension is escaped because it sits inside double
            // quotes in the command.
            list = JCommand.execute("asterisk -rx \"database show QPENALTY/" + escapeForDoubleQuotes(queue.getExtension()) + "/agents\"");
            // Queues that share an extension add to one list instead of replacing it.
            if (!map.containsKey(queue.getExtension())) {
                map.put(queue.getExtension(), new ArrayList<String>());
            }

            for (String line : list) {
                // only the "/QPENALTY/<queue>/agents/<agent> : <penalty>" lines, not the count
                if (!line.startsWith("/QPENALTY/")) {
                    continue;
                }
                // "/QPENALTY/500/agents/1001 : 0" loses its prefix, then is cut at the first
                // space, leaving "1001".
                line = line.replaceAll("/QPENALTY/" + queue.getExtension() + "/agents/", "");
                line = line.substring(0, line.indexOf(" "));
                map.get(queue.getExtension()).add(line);
            }
        }

        return map;
    }

    public List<JBlackNumber> getBlackList() {
        List<JBlackNumber> list = new ArrayList<JBlackNumber>();
        List<String> lista = JCommand.execute("asterisk -rx \"database show blacklist\"");

        for (String line : lista) {
            // "/blacklist/5551234 : test" gives number "5551234" and description "test", the part
            // after ": " trimmed.
            if (line.startsWith("/blacklist")) {
                line = line.replaceAll("/blacklist/", "");
                String number = line.substring(0, line.indexOf(" "));
                String descr = line.substring(line.indexOf(": ") + 2, line.length());
                list.add(new JBlackNumber(number, descr.trim()));
            }
        }

        return list;
    }

    @Override
    public List<String> getExtensionCampOnList() {
        List<String> extensionCampOnlist = new ArrayList<String>();
        List<String> list = JCommand.execute("asterisk -rx \"database show leucocampon/config\"");
        String[] splitted = null;
        for (String line : list) {
            // Only lines with exactly one colon are kept, and the part after it is trimmed; lines
            // with no colon or several are skipped.
            splitted = line.split(":");
            if (splitted.length == 2) {
                extensionCampOnlist.add(splitted[1].trim());
            }
        }

        return extensionCampOnlist;
    }

    @Override
    public List<String> getLoggedQueueByExtensionMember(String extension) {
        List<String> loggedList = new ArrayList<String>();
        // The whole SQL text sits in single quotes for the shell, so the extension uses the
        // single-quote escape, not the double-quote one.
        List<String> lineList = JCommand.execute("asterisk -rx 'database query \"SELECT key FROM astdb WHERE key LIKE \\\"%/Queue/PersistentMembers/%\\\" AND value LIKE \\\"%Local/" + escapeForSingleQuotes(extension) + "@from-queue/n%\\\"\"'");
       
        for (String line : lineList) {
            // Lines of 32 characters or fewer are dropped, so substring(32) always has text to
            // return.
            if (!line.isEmpty() && line.length() > 32) {  
                loggedList.add(line.substring(32).trim()); // a partir do /Queue/PersistentMembers/
            }
        }

        return loggedList;
    }

    @Override
    public LinkedHashSet<String> getAllLoggedMembers() {
        LinkedHashSet<String> loggedList = new LinkedHashSet<String>();
        List<String> lineList = JCommand.execute("asterisk -rx 'database query \"SELECT value FROM astdb WHERE key LIKE \\\"%/Queue/PersistentMembers/%\\\"'");
        
        if (lineList.size() > 0) {
            for (String line : lineList) {
                if (!line.isEmpty()) {
                    // Each value can hold several members separated by pipes; the "value: " prefix
                    // is removed before splitting.
                    List<String> memberList = Arrays.asList(line.replace("value: ", "").split("\\|"));
                    for (String member : memberList) {
                        // Members are reduced to their extension with
                        // extractExtensionFromDialChannel; ones that yield "" are skipped, and the
                        // set drops repeats while keeping first-seen order.
                        member = extractExtensionFromDialChannel(member);
                        if (!member.trim().isEmpty()) {
                            loggedList.add(member);
                        }
                    }
                }
            }
        }

        return loggedList;
    }

    public void putBlackList(String ext) {
        // The number is escaped since it is placed inside the double-quoted CLI command, as in
        // delBlackList.
        JCommand.execute("asterisk -rx \"database put blacklist " + escapeForDoubleQuotes(ext) + "\"");
    }

    public void delBlackList(String ext) {
        JCommand.execute("asterisk -rx \"database del blacklist " + escapeForDoubleQuotes(ext) + "\"");
    }

    private static String escapeForDoubleQuotes(String value) {
        // Backslashes are doubled first so the backslashes added for quote, dollar and backtick
        // are not doubled again; a"b becomes a\"b, and null becomes the text "null".
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("$", "\\$")
                .replace("`", "\\`");
    }

    private static String escapeForSingleQuotes(String value) {
        // Each quote closes the quoted run, adds an escaped quote and reopens it, so o'k becomes
        // o'\''k.
        return String.valueOf(value).replace("'", "'\\''");
    }

}
