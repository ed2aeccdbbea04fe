package droid.app.hp.quickapp;

import java.io.Serializable;

/**
 * One condition of a form: a label, its options and the widget TYPE that shows them.
 */
public class FormCondition implements Serializable {
	private String name;
	private String value;
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
