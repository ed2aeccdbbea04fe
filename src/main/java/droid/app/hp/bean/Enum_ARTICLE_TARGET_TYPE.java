package droid.app.hp.bean;

/**
 * 信息门户 Article（文章）的各种类型
 */
public enum Enum_ARTICLE_TARGET_TYPE {
	/**
	 * Each constant name is matched by its exact spelling.
	 */
	view, //文章只是查看
	show, //需要显示 channel 中的某个页面，跳转方向为 channel
	invoke, //需要由原生窗口或应用去处理，跳转方向为 Application
	none//不进行任何操作
}
