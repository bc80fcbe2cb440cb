/*
 * Lists the message types a JCtiMsg can carry, grouped loosely by name prefix, such as connection,
 * customer, queue, agent, call handling, push and system. Every constant overrides toString to
 * return exactly its own name, which matches the default Enum behavior, so printed and logged
 * values equal name(). valueOf therefore accepts any toString result and maps it back to the same
 * constant.
 */
package com.obroro.cti.commons.enumerator;

/**
 * Because each constant has a class body, each is compiled as its own anonymous subclass, so
 * getClass() on a constant is not ECtiMsgType.class and type checks should use getDeclaringClass()
 * or instanceof.
 */
public enum ECtiMsgType {
    MSG_CONNECTION              { @Override public String toString() { return "MSG_CONNECTION"; }},
    MSG_CUSTOMER_ADD            { @Override public String toString() { return "MSG_CUSTOMER_ADD"; }},
    MSG_CUSTOMER_DELETE         { @Override public String toString() { return "MSG_CUSTOMER_DELETE"; }},
    /**
     * Several types come in pairs where one name ends in _ACTION and the other drops that suffix,
     * such as MSG_SESSION_LIST_ACTION and MSG_SESSION_LIST; they are distinct constants and
     * nothing in the enum links them.
     */
    MSG_SESSION_LIST_ACTION     { @Override public String toString() { return "MSG_SESSION_LIST_ACTION"; }},
    MSG_SESSION_LIST            { @Override public String toString() { return "MSG_SESSION_LIST"; }},
    MSG_CUSTOMER_STATUS_LIST_ACTION { @Override public String toString() { return "MSG_CUSTOMER_STATUS_LIST_ACTION"; }},
    MSG_CUSTOMER_STATUS_LIST    { @Override public String toString() { return "MSG_CUSTOMER_STATUS_LIST"; }},
    MSG_CUSTOMER_UPDATE_ACTION  { @Override public String toString() { return "MSG_CUSTOMER_UPDATE_ACTION"; }},
    MSG_CUSTOMER_UPDATE         { @Override public String toString() { return "MSG_CUSTOMER_UPDATE"; }},
    MSG_CUSTOMER_REFRESH_ACTION { @Override public String toString() { return "MSG_CUSTOMER_REFRESH_ACTION"; }},
    /**
     * Ordinals follow declaration order, so inserting a constant in the middle shifts every later
     * ordinal, and code that stores or compares ordinals instead of names would see different
     * values.
     */
    MSG_DISCONNECTION           { @Override public String toString() { return "MSG_DISCONNECTION"; }},
    MSG_UNKNOWN                 { @Override public String toString() { return "MSG_UNKNOWN"; }},
    MSG_ERROR                   { @Override public String toString() { return "MSG_ERROR"; }},
    MSG_EXTENSION_STATUS_LIST_ACTION { @Override public String toString() { return "MSG_EXTENSION_STATUS_LIST_ACTION"; }},
    MSG_EXTENSION_STATUS_LIST   { @Override public String toString() { return "MSG_EXTENSION_STATUS_LIST"; }},
    MSG_EXTENSION_STATUS        { @Override public String toString() { return "MSG_EXTENSION_STATUS"; }},
	MSG_LICENSE_UPDATE_FAILURE  { @Override public String toString() { return "MSG_LICENSE_UPDATE_FAILURE"; }},
	MSG_LICENSE_UPDATE_SUCCESS  { @Override public String toString() { return "MSG_LICENSE_UPDATE_SUCCESS"; }},
	MSG_PAYMENT_REQUIRED  		{ @Override public String toString() { return "MSG_PAYMENT_REQUIRED"; }},
	MSG_PING            		{ @Override public String toString() { return "MSG_PING"; }},
    MSG_PING_TIMEOUT            { @Override public String toString() { return "MSG_PING_TIMEOUT"; }},
    MSG_PONG                    { @Override public String toString() { return "MSG_PONG"; }},
    /**
     * Queue constants mix event-style names such as MSG_QUEUE_MEMBER_ADDED, action names
     * containing _ACTION_ and, further down, response names containing _RESPONSE_, so a switch
     * over queue types must list each form it handles.
     */
    MSG_QUEUE_CALLER_ABANDON    { @Override public String toString() { return "MSG_QUEUE_CALLER_ABANDON"; }},
    MSG_QUEUE_CALLER_JOIN       { @Override public String toString() { return "MSG_QUEUE_CALLER_JOIN"; }},
    MSG_QUEUE_CALLER_LEAVE      { @Override public String toString() { return "MSG_QUEUE_CALLER_LEAVE"; }},
    MSG_QUEUE_CALLER_LEAVE_STATUS      { @Override public String toString() { return "MSG_QUEUE_CALLER_LEAVE_STATUS"; }},
    MSG_QUEUE_MEMBER_ADDED      { @Override public String toString() { return "MSG_QUEUE_MEMBER_ADDED"; }},
    MSG_QUEUE_ACTION_MEMBER_ADD      { @Override public String toString() { return "MSG_QUEUE_ACTION_MEMBER_ADD"; }},
    MSG_QUEUE_MEMBER_REMOVED    { @Override public String toString() { return "MSG_QUEUE_MEMBER_REMOVED"; }},
    MSG_QUEUE_ACTION_MEMBER_REMOVE { @Override public String toString() { return "MSG_QUEUE_ACTION_MEMBER_REMOVE"; }},
    MSG_QUEUE_MEMBER_PAUSE      { @Override public String toString() { return "MSG_QUEUE_MEMBER_PAUSE"; }},
    MSG_QUEUE_ACTION_MEMBER_PAUSE      { @Override public String toString() { return "MSG_QUEUE_ACTION_MEMBER_PAUSE"; }},
    MSG_QUEUE_ACTION_MEMBER_UNPAUSE      { @Override public String toString() { return "MSG_QUEUE_ACTION_MEMBER_UNPAUSE"; }},
    MSG_QUEUE_ACTION_MEMBER_DND_ENABLE      { @Override public String toString() { return "MSG_QUEUE_ACTION_MEMBER_DND_ENABLE"; }},
    MSG_QUEUE_ACTION_MEMBER_DND_DISABLE      { @Override public String toString() { return "MSG_QUEUE_ACTION_MEMBER_DND_DISABLE"; }},
    MSG_QUEUE_PARAMS_ACTION     { @Override public String toString() { return "MSG_QUEUE_PARAMS_ACTION"; }},
    MSG_QUEUE_MEMBER_PENALTY    { @Override public String toString() { return "MSG_QUEUE_MEMBER_PENALTY"; }},
    MSG_QUEUE_MEMBER_STATUS     { @Override public String toString() { return "MSG_QUEUE_MEMBER_STATUS"; }},
    MSG_QUEUE_MEMBER            { @Override public String toString() { return "MSG_QUEUE_MEMBER"; }},
    MSG_QUEUE_PARAMS            { @Override public String toString() { return "MSG_QUEUE_PARAMS"; }},
    MSG_QUEUE_STATUS_COMPLETE   { @Override public String toString() { return "MSG_QUEUE_STATUS_COMPLETE"; }},
    /**
     * A switch on ECtiMsgType with no default branch ignores any constant it does not name, so
     * adding a value here needs a check of every such switch.
     */
    MSG_AGENT_COMPLETE          { @Override public String toString() { return "MSG_AGENT_COMPLETE"; }},
    MSG_AGENT_CALLED            { @Override public String toString() { return "MSG_AGENT_CALLED"; }},
    MSG_AGENT_CONNECT           { @Override public String toString() { return "MSG_AGENT_CONNECT"; }},
    MSG_AGENT_RING_NO_ANSWER    { @Override public String toString() { return "MSG_AGENT_RING_NO_ANSWER"; }},
    MSG_ACTION_ORIGINATE        { @Override public String toString() { return "MSG_ACTION_ORIGINATE"; }},
    MSG_ACTION_REDIRECT         { @Override public String toString() { return "MSG_ACTION_REDIRECT"; }},
    MSG_ANSWER_ACTION           { @Override public String toString() { return "MSG_ANSWER_ACTION"; }},
    MSG_ANSWER                  { @Override public String toString() { return "MSG_ANSWER"; }},
    MSG_ACTION_HANGUP           { @Override public String toString() { return "MSG_ACTION_HANGUP"; }},
    MSG_HANGUP                  { @Override public String toString() { return "MSG_HANGUP"; }},
    MSG_NEW_CALLER_ID           { @Override public String toString() { return "MSG_NEW_CALLER_ID"; }},
    MSG_NEW_CHANNEL             { @Override public String toString() { return "MSG_NEW_CHANNEL"; }},
    MSG_DIAL                    { @Override public String toString() { return "MSG_DIAL"; }},
    MSG_DIAL_STATUS             { @Override public String toString() { return "MSG_DIAL_STATUS"; }},
	/**
	 * MSG_TEST is an ordinary constant like the rest, and values() and valueOf return it along
	 * with all others.
	 */
	MSG_TEST             { @Override public String toString() { return "MSG_TEST"; }},
    MSG_EXTENSION_STATUS_INFO { @Override public String toString() { return "MSG_EXTENSION_STATUS_INFO"; }},
	MSG_EXTENSION_STATUS_CONF { @Override public String toString() { return "MSG_EXTENSION_STATUS_CONF"; }},
	MSG_UPDATE_ROOM_EXTENSION_ATTRIBUTES { @Override public String toString() { return "MSG_UPDATE_ROOM_EXTENSION_ATTRIBUTES"; }},
    MSG_CDR_CALL_STATUS_ACTION  { @Override public String toString() { return "MSG_CDR_CALL_STATUS_ACTION"; }},
    MSG_CDR_CALL_STATUS         { @Override public String toString() { return "MSG_CDR_CALL_STATUS"; }},
	MSG_DND_ON					{ @Override public String toString() { return "MSG_DND_ON"; }},
	MSG_DND_TIMEOUT_START		{ @Override public String toString() { return "MSG_DND_TIMEOUT_START"; }},
	MSG_DND_OFF					{ @Override public String toString() { return "MSG_DND_OFF"; }},
	/**
	 * The toString body must be kept in step with the constant name by hand; a typo in the string
	 * would make toString differ from name() and break valueOf on printed values.
	 */
	MSG_DEVELOPER_AMI_CONNECTION{ @Override public String toString() { return "MSG_DEVELOPER_AMI_CONNECTION"; }},
	MSG_DEVELOPER_CTI_BUFFER	{ @Override public String toString() { return "MSG_DEVELOPER_CTI_BUFFER"; }},
    /**
     * The _RESPONSE_ queue constants sit after the developer entries rather than beside their
     * queue counterparts, so grouping by prefix does not follow declaration order.
     */
    MSG_QUEUE_RESPONSE_MEMBER_ADD { @Override public String toString() { return "MSG_QUEUE_RESPONSE_MEMBER_ADD"; }},
    MSG_QUEUE_RESPONSE_MEMBER_REMOVE { @Override public String toString() { return "MSG_QUEUE_RESPONSE_MEMBER_REMOVE"; }},
    MSG_QUEUE_RESPONSE_MEMBER_PAUSE { @Override public String toString() { return "MSG_QUEUE_RESPONSE_MEMBER_PAUSE"; }},
    MSG_QUEUE_RESPONSE_MEMBER_UNPAUSE { @Override public String toString() { return "MSG_QUEUE_RESPONSE_MEMBER_UNPAUSE"; }},
    /**
     * Push constants again pair an _ACTION_ name with a plain one for register and unregister,
     * while MSG_PUSH_WAKEUP and MSG_PUSH_CALL stand alone.
     */
    MSG_PUSH_ACTION_REGISTER	{ @Override public String toString() { return "MSG_PUSH_ACTION_REGISTER"; }},
    MSG_PUSH_REGISTER			{ @Override public String toString() { return "MSG_PUSH_REGISTER"; }},
    MSG_PUSH_ACTION_UNREGISTER	{ @Override public String toString() { return "MSG_PUSH_ACTION_UNREGISTER"; }},
    MSG_PUSH_UNREGISTER			{ @Override public String toString() { return "MSG_PUSH_UNREGISTER"; }},
    MSG_PUSH_WAKEUP				{ @Override public String toString() { return "MSG_PUSH_WAKEUP"; }},
    MSG_PUSH_CALL				{ @Override public String toString() { return "MSG_PUSH_CALL"; }},
    /**
     * As the last declared constant, MSG_SYSTEM_RELOAD has the highest ordinal and is the last
     * element of values(); the trailing comma after it is legal Java.
     */
    MSG_SYSTEM_RELOAD           { @Override public String toString() { return "MSG_SYSTEM_RELOAD"; }},
}
