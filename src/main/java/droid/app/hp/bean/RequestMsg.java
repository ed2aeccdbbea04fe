/*
 * A message subclass whose direction() returns DIRECTION_REQ, the value 1.
 */
package droid.app.hp.bean;

public class RequestMsg extends AbstractMsg {
	@Override
	public int direction() {
		return IMsg.DIRECTION_REQ;
	}
}
