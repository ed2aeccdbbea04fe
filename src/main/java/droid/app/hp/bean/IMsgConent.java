/*
 * Abstract base for message content; beyond Base it adds only a fixed serialization version.
 */
package droid.app.hp.bean;

public abstract class IMsgConent extends Base {

	private static final long serialVersionUID = 1L;
}
