package droid.app.hp.ui.contacts;

/**
 * 
 * 服务 枚举
 */
public enum Enum_ServiceType {
	/**
	 * 服务类型：webService，http
	 */
	webservice,
	/**
	 * The constant names are the values other code reads through name(), so renaming one changes
	 * those strings.
	 */
	http,
	;
}
