package droid.app.hp.quickapp;

import java.io.Serializable;

/**
 * A button of a form; its value names what a press does.
 */
public class FormBtn implements Serializable {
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
