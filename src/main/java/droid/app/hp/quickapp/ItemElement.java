/*
 * A serializable name and value pair of strings, one named value of a data row, with only getters
 * and setters.
 */
package droid.app.hp.quickapp;

import java.io.Serializable;

/**
 * One named value of a data row.
 */
public class ItemElement implements Serializable {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
