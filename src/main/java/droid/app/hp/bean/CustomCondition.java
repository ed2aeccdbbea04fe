package droid.app.hp.bean;

/**
 * 自定义条件：条件名称和条件值
 * The value from the server describes the input: "A|B" one choice, "A&B" several, "" free text.
 */
public class CustomCondition extends Entity {

	private static final long serialVersionUID = 1L;

	private String conditionName;

	private String conditionValue;

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public String getConditionValue() {
		return conditionValue;
	}

	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}
}
