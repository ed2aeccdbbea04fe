/*
 * Contract for messages: each one reports a type string and a direction, given as one of the three
 * DIRECTION_ codes.
 */
package droid.app.hp.bean;

public interface IMsg {
	String type();
	public static final int DIRECTION_UNKNOWN = 0;
	
	public static final int DIRECTION_REQ = 1;
	
	public static final int DIRECTION_RESP = 2;

	 
	int direction();
}
