/*
 * Defines five string constants, each equal to its own name, for message send and receive events
 * and for opening and closing communication.
 */
package droid.app.hp.common;

public class CONSTANT_COMMUNICATE {

	public static final String MSG_SEND = "MSG_SEND";
	public static final String MSG_RECEIVE = "MSG_RECEIVE";
	public static final String MSG_RECEIVE_IN_CONTACTS_FACE = "MSG_RECEIVE_IN_CONTACTS_FACE";
	public static final String OPENED_COMMUNICATE = "OPENED_COMMUNICATE";
	public static final String CLOSE_COMMUNICATE = "CLOSE_COMMUNICATE";
	
}
