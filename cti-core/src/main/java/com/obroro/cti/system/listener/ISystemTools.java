/*
 * Declares host, channel-text and database helpers that the CTI core receives by injection without
 * depending on an implementation. In the shown code JSystemControl calls only isSip, passing an
 * answer request's channel. A true result sends a SIP notify to "SIP/" plus the extension, and
 * false sends a PJSIP notify. The extract methods each take one text line or channel name and
 * return a String piece of it. The memory, storage and load getters return raw numbers whose units
 * the types do not state.
 */
package com.obroro.cti.system.listener;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.asteriskjava.manager.event.NewExtenEvent;

public interface ISystemTools {

  //### VoiceMail Controller
  boolean cleanVoicemail(String extension);

  //### Process Controller
  Map<String, Integer> getSystemUpTime();

  long getSystemLastReboot();

  long getTotalRamMemory();

  long getUsedRamMemory();

  /**
   * Storage sizes come back as float while the RAM getters above return long, so mixing the two
   * needs a conversion.
   */
  float getTotalStorageMemory();

  float getFreeStorageMemory();

  Map<String, Float> getLoadAverage();

  Map<String, Float> getLoadCoreProcess();

  //### Extension Tools
  Integer getStatusQueueMemberFromLine(String line);

  String getMemberFromInterface(String line);

  // true: PJSIP/10001-QctO96suÃŸ
  // false: LocalChannel/92-setar.zRp71IsN;1
  boolean isValidChannel(String channel);

  // SIP/102-200000aa
  boolean isSip(String channel);

  String extractExtensionFromChannel(String channel);

  // CONNECT
  // Peer: PJSIP/102-00001565
  // Peer: SIP/102-0000075b
  String extractExtensionFromPeer(String line);

  // Channel: SIP/db5b-00000f81
  // DestChannel: SIP/db4f-00000f82
  String extractExtensionFromDeviceDialChannel(String line);

  // AGENTCALLBACKLOGIN | AGENTCALLBACKLOFF | QUEUEMEMBERADDED | QUEUEMEMBERREMOVED | QUEUEMEMBERPAUSED | QUEUEMEMBERSTATUS | ONHOLD
  String extractExtensionFromDialChannel(String line);

  // SipNotify
  String extractExtensionFromInterface(String line);

  // Standard
  String extractDisplayNameFromLine(String line);

  String extractBridgeChannelFromLine(String line);

  // CallerID Destino
  String extractConnectedLineIdFromLine(String line);

  // CallerID IVR
  String extractCnumFromLine(String line);

  String extractLinkedIdFromLine(String line);

  String extractApplicationTypeFromLine(String line);

  // CallerID Origem
  String extractUserFieldFromLine(String line);

  // CallerID DestChannel
  String extractDestinationChannelFromLine(String line);

  String extractBlkvmChannelFromLine(String line);

  String extractFromQueueFromLine(String line);

  String extractNoDestFromLine(String line);

  String extractDisplayNumber(String line);

  /**
   * Both checks decide from a single asterisk-java NewExtenEvent, a dialplan step, whether a
   * status message should be produced.
   */
  boolean canGenerateExtensionStatusInfo(NewExtenEvent event);

  boolean canGenerateExtensionStatusConf(NewExtenEvent event);

  //### Database Controller
  List<String> getLoggedQueueByExtensionMember(String extension);

  /**
   * Returning a LinkedHashSet tells callers the members keep insertion order and each member
   * string appears at most once.
   */
  LinkedHashSet<String> getAllLoggedMembers();

  List<String> getExtensionCampOnList();
}
