/*
 * Constants for calling the portal web service: the endpoint URL, the service namespace and the
 * operation names that RequestNetMethods passes as the method name to NetUtil.CallWebService.
 */
package droid.app.hp.net;

import droid.app.hp.UrlConfig;

/**
 * 请求时的相关参数配置
 */
public class RequestParamConfig {
	
	//jinan
	public static final String baseUrl_jinan="";//解析首页面接口
	
	/**
	 * Passed as the namespace argument of NetUtil.CallWebService, as getHotMsg does.
	 */
	public final static String SERVICE_SPACE = "http://portal/";//服务命名空间
	
	/**
	 * Built by appending services to UrlConfig.baseUrl, and read when this class is initialised.
	 */
	public final static String url = UrlConfig.baseUrl + "services";//servlet地址
	
	//用户登入模块
	public final static String USER_LOGIN = "userLogin";
	
	//关注模块
	public final static String GET_SHOW_ATTENTION_MSG = "getShowAttentionMsg";
	public final static String GET_MORE_ATTENTION_MSG = "getMoreAttentionMsg";
	
	//分享消息模块
	public final static String GET_SHOW_SHARE_MSG = "getShowShareMsg";
	public final static String GET_MORE_SHARE_MSG = "getMoreShareMsg";
	
	//热点消息模块
	public final static String GET_SHOW_HOT_MSG = "getShowHotMsg";
	public final static String GET_MORE_HOT_MSG = "getMoreHotMsg";
	
	//消息记录模块
	public final static String DELETE_ALL_MSG = "deleteAllMsg";
	public final static String DELETE_A_MSG = "deleteAMsg";
	public final static String GET_SHOW_MSG = "getShowMsg";
	public final static String GET_MORE_MSG = "getMoreMsg";
	
	//我的分享模块
	public final static String DELETE_ALL_MY_SHARE = "deleteAllMyShare";
	public final static String DELETE_A_MY_SHARE = "deleteAMyShare";
	
	//于我而言模块
	public final static String GET_SHOW_APPS = "getShowApps";
	public final static String GET_MORE_APPS = "getMoreApps";
	
	//特权中心
	public final static String GET_SPECIALLY_APPS = "getSpeciallyApps";
	
	//门户搜索模块
	public final static String GET_PORTAL_SEARCH = "getPortalSearch";
}
