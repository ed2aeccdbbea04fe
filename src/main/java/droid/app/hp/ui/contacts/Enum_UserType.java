package droid.app.hp.ui.contacts;

/**
 * 
 * 用户类型  枚举
 */
public enum Enum_UserType {
	/**
	 * name() of commonUser and applicationUser is sent as the search "type" parameter, so these
	 * constants must keep their spelling.
	 */
	commonUser , applicationUser
	,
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
	;
}
