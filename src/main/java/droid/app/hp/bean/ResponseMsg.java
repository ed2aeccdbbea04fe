/*
 * A message subclass whose direction() returns DIRECTION_RESP, the value 2.
 */
package droid.app.hp.bean;

public class ResponseMsg extends AbstractMsg {
	@Override
	public int direction() {
		return IMsg.DIRECTION_RESP;
	}


}
