package droid.app.hp.bean;

/**
 * 信息门户 Button 的各种类型
 */
public enum Enum_ButtonType {
	/**
	 * Each constant name is matched by its exact spelling.
	 */
	click, //点击会直播,
	view, //点击后转向 view 中的 url 地址,
	service, //点击后发送 service的 service中的请求参数
	show, //点击后显示 service 中的 channel ID的页面，如果参数中有key_data则使用data的值传递给该页面
	action,//action 该doaction方法的 param
}
