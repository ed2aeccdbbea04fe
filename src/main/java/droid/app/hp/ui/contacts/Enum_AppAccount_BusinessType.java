package droid.app.hp.ui.contacts;

/**
 * 
 * 应用账号-业务种类 枚举
 */
public enum Enum_AppAccount_BusinessType {
	/**
	 * 应用
	 */
	app,
	
	/**
	 * 业务
	 */
	business,
	
	/**
	 * 服务
	 */
	service,

	/**
	 * 地图
	 */
	map,


	/**
	 * 条形码
	 */
	barcode 
	;
}
