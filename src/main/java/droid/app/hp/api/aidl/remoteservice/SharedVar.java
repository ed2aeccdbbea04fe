/*
 * ORMLite row mapping one unique key to a value, with a generated integer id.
 */
package droid.app.hp.api.aidl.remoteservice;

import com.j256.ormlite.field.DatabaseField;

/**
 * 共享变量（本地表）：一个键对应一个值
 */
public class SharedVar {

	@DatabaseField(generatedId = true, unique = true)
	private int id;
	@DatabaseField(unique = true)
	private String key;
	@DatabaseField
	private String value;

}
