package droid.app.hp.bean;

import java.io.Serializable;

/**
 * Serializable root type that supplies a shared UTF-8 charset name.
 */
public abstract class Base implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String UTF8 = "UTF-8";

}
