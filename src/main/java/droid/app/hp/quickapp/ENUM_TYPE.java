package droid.app.hp.quickapp;

/***
 * 加载数据的类型 枚举
 */
public enum ENUM_TYPE {
	/**
	 * Kind of content to load, either data or image.
	 */
	DATA, IMG;
}
