/*
 * Central table of feature switches and server endpoints that the app's network code reads. The
 * boolean flags are compile-time constants, while the service IP and port come from AppContext
 * once, when the class is first initialized, and feed HOST, baseUrl and WS_HOST. Endpoints come in
 * two forms: bare relative paths under rest/client/, which carry no host, and absolute URLs built
 * by concatenating baseUrl with a path. Because the absolute URLs are computed during static
 * initialization, they keep the host and port read at that moment for as long as the class stays
 * loaded.
 */
package droid.app.hp;

public class UrlConfig {
	
	//强制升级 true 强制 ; false 普通
	public static final boolean FORCE_UPDATE = false;
	
	//是否需要进行root检测
	public static final boolean CHECK_ROOT = false;
	
	/**
	 * Like the other flags, a static final boolean literal is a compile-time constant, so the
	 * compiler copies its value into every class that reads it; changing it means rebuilding those
	 * callers, and reading it does not trigger this class's static initialization.
	 */
	public static final boolean HIDE_HOME_AD = false;
	
	/**
	 * Since the value is a constant false, a branch guarded only by this flag may be dropped from
	 * the compiled caller altogether.
	 */
	public static final boolean JR = false;//是否是移动金融模式

	/**
	 * Read during static initialization, the first time a non-constant field such as HOST or
	 * baseUrl is touched, so AppContext.getInstance() must already return a ready instance by
	 * then; if it returns null the initializer throws, the class fails to initialize, and later
	 * accesses fail with NoClassDefFoundError. Later changes to the stored service IP are not seen
	 * here.
	 */
	public static final String IP = AppContext.getInstance().getServiceIp();
	/**
	 * PORT is spliced directly after IP with no separator added, so it must carry its own leading
	 * colon, as BASE_PORT does, or be empty to use the scheme's default port.
	 */
	public static final String PORT = AppContext.getInstance().getServicePort();
	/**
	 * Fixed literals kept beside the runtime values; each port string includes its colon, the same
	 * shape that HOST expects from PORT.
	 */
	public static final String BASE_IP = "203.0.113.76";//测试外网
	public static final String BASE_PORT = ":8080";
	public static final String BASE_IN_IP = "10.213.14.151";//测试内网
	public static final String BASE_IN_PORT = ":8092";
	/**
	 * HOST below writes its scheme as the literal "http" rather than reading this field, so
	 * changing this value does not change HOST.
	 */
	public static final String PROTOCL = "http";
	
	
	public static final String HOST = "http" + "://" + IP + PORT + "/";
	public static final String AREA = "test";
	public static final String WORKPLACE = "mp/";
	public static final String baseUrl = HOST + WORKPLACE;	
	public static final String WS_HOST = "ws://" + IP + PORT + "/"+WORKPLACE;
	/**
	 * From here the rest/client/ entries are relative paths with no host and no leading slash; a
	 * caller must join each one to a base ending in '/' before sending it, and as string literals
	 * they are inlined into the classes that use them.
	 */
	public static final String LOGIN = "rest/client/login";
	public static final String LOGOFF = "rest/client/logoff";
	public static final String GET_REPOSITORY_APP_LIST = "rest/client/app/list";
	public static final String GET_USER_APP_LIST = "rest/client/userApp/list";
	public static final String ADD_USER_APP = "rest/client/userApp/add";
	public static final String REMOVE_USER_APP = "rest/client/userApp/remove";
	public static final String GET_HOME_AD_LIST = "rest/client/home/adimg/list";
	public static final String GET_HOME_RECOMMEND_APP_LIST = "rest/client/app/recommend/list";
	public static final String GET_HOME_RECOMMEND_SCENE_APP_LIST = "rest/client/app/scene/list";
	
	//POLLING
	public static final String POLLING_APP_MSG = "rest/client/app/msg/polling" ;
	/**
	 * The message list, home list and polling paths share the rest/client/app/msg/ prefix, which
	 * the read-state and start-info paths below also use.
	 */
	public static final String GET_APP_MSG_LIST = "rest/client/app/msg/list" ;
	public static final String GET_APP_MSG_LIST_INHOME = "rest/client/app/msg/home" ;
	
	public static final String CHECK_NEW_VERSION = "rest/client/versioncheck";
	
	public static final String APP_USE = "rest/client/app/use";
	public static final String GET_APP_IMG_LIST = "rest/client/appimg/list";
	public static final String APP_USE_BY_APPID = "rest/client/app/usebyid";
	public static final String APP_USE_BY_APPENNAME = "rest/client/app/usebyEnName";

	public static final String ABFACE_AFACE_LIST = "rest/client/abface/show/list";
	public static final String ABFACE_PRODUCT_IMGLIST = "rest/client/abface/show/imagelist";

	public static final String ABFACE_BFACE_CATG_LIST = "rest/client/abface/catg/list";
	public static final String ABFACE_BFACE_PRODUCT_LIST = "rest/client/abface/product/list";

	public static final String APP_EVAL_LIST = "rest/client/evaluation/list";
	public static final String ADD_EVAL = "rest/client/evaluation/add";

	public static final String GET_APP_STARTINFO = "rest/client/app/msg/startinfo";
	
	public static final String GET_REPOSITORY_APP_BUSINESS_TYPE_LIST = "rest/client/business/list";
	//请求版本下载地址
	public static final String GET_PLT_DOWNLOAD_URL = "rest/client/down";
	
	//读消息的状态到数据 ，刷新UI带回来的消息状态为已经读的。(状态一直是未读变为已读)
	public static final String UPDATE_APPMSG_READED = "rest/client/app/msg/readed";
	
	
	public static final String GET_TALK_GROUP_LIST = "rest/client/talkgroup/list";
	public static final String TALK_GROP_RECOMMEND = "rest/client/talkgroup/topic/recom";
	public static final String TALK_GROUP_ADD_TOPIC = "rest/client/talkgroup/topic/add";
	public static final String TALK_GROUP_TOPICS_LIST = "rest/client/talkgroup/topic/list";
	public static final String TALK_GROUP_TOPIC_REPLYS = "rest/client/talkgroup/topic/reply/list";
	public static final String TALK_GROP_REPLY = "rest/client/talkgroup/topic/reply";
	
	public static final String GET_SERVICE_APP_WITH_AREA = "rest/client/serviceapp/get"; 
	
	public static final String LOAD_APP_MSG_STATE= "rest/client/userApp/msg/states";
	/**
	 * Unlike the other paths, this one ends in a slash, so it is only a prefix that a caller
	 * completes with a further segment before use.
	 */
	public static final String CHANGE_APP_MSG_STATE= "rest/client/userApp/msg/";
	
	public static final String AREA_LIST = "rest/client/login/area/list";

	//用户收藏的应用 分类同步处理		
	public static final String SYNC_UPDATE_USERAPP = "rest/client/userApp/sync";

	//用户收藏的应用 分类修改      
	public static final String MODIFY_APP_CATEGORY=  "rest/client/userApp/category/app/modify";
	//用户收藏的应用分类  分类修改     
	public static final String MODIFY_CATEGORY=  "rest/client/userApp/category/modify";
	
	
	public static final String GET_ANNOUNCEMENT_LIST ="rest/client/announcement/list";
	
	//添加用户的评论
	public static final String ADD_ADVICE ="rest/client/advice/add";
	
	//快吧----------------------------------------
	public static final String SHORTCUT_DEFAULT_LIST ="rest/client/shortcut/default/list";
	
	//服务应用------------------------------------
	public static final String LOAD_SERVICE_APP_INFO = "rest/client/quickApp/load";
	
	
	public static final String PORTAL_ACCOUNT_SERVICE = baseUrl + "android/test/get";
	public static final String ACCOUNT_SEARCH_SERVICE = baseUrl + "android/accounts/list";
	public static final String COMMUNICATION_FRIEND_SERVICE = baseUrl + "android/friends/Tlist";
	
	public static final String PORTAL_ACCOUNT_ATTENTION_UNSUB = baseUrl + "android/friends/delete";
	public static final String PORTAL_ACCOUNT_ADD = baseUrl + "android/account/add";
	public static final String PORTAL_ACCOUNT_ATTENTION_ADD = baseUrl + "android/friends/add";
	
	public static final String GET_ACCOUNT_FRIEDNS_BY_TYPE = baseUrl + "android/friends/frilist";
	
	public static final String PORTAL_GET_ACCOUNT_FRIEDNS = baseUrl + "android/friends/list";
	public static final String PORTAL_ACCOUNT_GET_BY_TYPE = baseUrl + "android/accounts/gettype";
	public static final String PORTAL_ACCOUNT_REGISTER = baseUrl + "android/accounts/adduser";
	
	public static final String PORTAL_ACCOUNT_ATTENTION_GET = baseUrl + "android/user_add_account/getByUserId";
	
	public static final String PORTAL_ACCOUNT_SINGLE_INFO = baseUrl + "android/accounts/peraccountmag";
	
	
	public static final String PORTAL_SEND_MESSAGE = baseUrl + "android/message/send";
	
	public static final String PORTAL_GET_MESSAGE = baseUrl + "android/message/getMessage";
	
	
	/**
	 * 测试节目
	 */
	public static final String PORTAL_TEST_POINTS = baseUrl + "android/test_points/get"; 
	//获取自己分享和好友分享接口
	public static final String PORTAL_SHARE_GET_FRIENDS = baseUrl + "android/share" +"/get";
	/**
	 * Splitting a path into two literals, as in "android/share" + "/getMy", changes nothing: the
	 * compiler folds them into one string before it is appended to baseUrl.
	 */
	public static final String PORTAL_SHARE_GET_MINE = baseUrl + "android/share" +"/getMy";
	
	/**
	 * The two literals fold to "android/accounts/list", the same path used by
	 * ACCOUNT_SEARCH_SERVICE, so both fields hold one address.
	 */
	public static final String PORTAL_ACCOUNT_GET_BY_NAME = baseUrl + "android/accounts" +"/list";
	//附近公众号
	public static final String PORTAL_ACCOUNT_AROUND = baseUrl + "android/accounts/aroundmsg";
	public static final String PORTAL_ACCOUNT_SEARCH = baseUrl + "android/accounts/search";
	//分享添加接口
	public static final String PORTAL_SHARE_ADD = baseUrl + "android/share" +"/add";
	//分享转发接口
	public static final String PORTAL_SHARE_ADD_FORWARD = baseUrl + "android/share" +"/add2";
	//上传图片接口
	public static final String PORTAL_SHARE_UPLOAD_PIC = baseUrl + "android/share" +"/upload_pic";
	//点赞接口
	public static final String PORTAL_SHARE_AGREE = baseUrl + "android/share" +"/update_agree_count";
	//分享评论接口
	public static final String PORTAL_SHARE_COMMENT_GET = baseUrl + "android/share/share_comment" +"/get";
	//分享添加评论接口
	public static final String PORTAL_SHARE_COMMENT_ADD = baseUrl + "android/share/share_comment" +"/add";
	//获取好友带容量接口
	public static final String GET_FRIEND_WITH_CAPACITY = baseUrl + "android/friends" +"/frilistCapacity";
	//获取公众号带容量接口
	public static final String GET_ACCOUNT_WITH_CAPACITY = baseUrl + "android/accounts" +"/listCapacity";
	//获取公众号基础信息
	public static final String GET_ACCOUNT_BASIC = baseUrl + "android/accounts" +"/listBasic";
	//获取插件接口
	public static final String GET_PLUGIN = baseUrl + "android/plugin" +"/get";
	
	//获取地址接口
	public static final String GET_URLS = baseUrl + "android/accounts" +"/webpage";
	
	//用户信息修改接口
	public static final String MODIFY_ACCOUNT = baseUrl + "android/accounts/editMsg";
	//简化注册
	public static final String SIPLE_REGISTER = baseUrl + "android/accounts/userRegister";
	//移动钱包密码重置功能
	public static final String FIND_PASD = baseUrl + "find_pasd/find_pasd_input";
	
	//移动钱包账号激活接口
	public static final String ACCOUNT_ACTIVE= baseUrl + "android/accounts/userActivate";
	//移动钱包个人资料接口
	public static final String ACCOUNT_SINGLE_DETAIL= baseUrl + "android/accounts/paccountCapacity";

	//商城分类
	public static final String MALL_CLASSIFY= baseUrl + "android/mall/mallclassify";
	//获取商品列表
	public static final String MALL_GOODS_LIST= baseUrl + "android/mall/goodslist";
	//我的订单列表
	public static final String MALL_MY_ORDERS = baseUrl + "android/mall/mymallorder";
	//我的商品收藏
	public static final String MALL_MY_GOODS_COLLECTS = baseUrl + "android/mall/mymallcollect";
	//我的店铺收藏
	public static final String MALL_MY_SHOP_COLLECTS = baseUrl + "android/mall/mystorecollect";
	//我的商城地址
	public static final String MALL_MY_ADDRESSES = baseUrl + "android/mall/myaddress";
	//我的购物车
	public static final String MALL_MY_GOODS_CAR = baseUrl + "android/mall/shoppingcart";
	//根据商品id获取商品的详细信息
	public static final String MALL_GOODS_INFO = baseUrl + "android/mall/mallmessage";
	//添加商品到购物车
	public static final String MALL_ADD_GOODS_CAR = baseUrl + "android/mall/addshoppingcart";
	//提交订单
	public static final String MALL_SUBMIT_ORDER = baseUrl + "android/mall/refertoorder";
	//添加商品到收藏
	public static final String MALL_ADD_COLLECT = baseUrl + "android/mall/addmallcollect";
	//获取区域列表
	public static final String MALL_GET_ADDRESS_AREAS = baseUrl + "android/mall/getmallarea";
	//添加新地址
	public static final String MALL_ADD_NEW_REC_ADDRESS = baseUrl + "android/mall/addmyaddress";
	//删除地址
	public static final String MALL_DEL_REC_ADDRESS = baseUrl + "android/mall/deleteaddress";
	//修改地址
	public static final String MALL_MODIFY_REC_ADDRESS = baseUrl + "android/mall/resetmyaddress";
	//删除我的商品收藏
	public static final String MALL_DEL_MYCOLLECT_GOODS = baseUrl + "android/mall/delgoodscollect";
	//删除我的店铺收藏
	public static final String MALL_DEL_MYCOLLECT_SHOP = baseUrl + "android/mall/delstorecollect";
	//取消订单
	public static final String MALL_ORDER_CANCEL = baseUrl + "android/mall/ordercancel";
	//退货
	public static final String MALL_RETURN_GOODS = baseUrl + "android/mall/cancelorder";
	//确认收货
	public static final String MALL_GOODS_CONFIRM = baseUrl + "android/mall/takegoods";
	//订单评论 发表评论
	public static final String MALL_ORDER_COMMENT = baseUrl + "android/mall/goodsappraise";
	//批量添加商品收藏
	public static final String MALL_ADD_COLLECTS = baseUrl + "android/mall/addcollections";
	//购物车批量删除
	public static final String MALL_GOODSCARS_DEL = baseUrl + "android/mall/delshoppingcart";
	//提交多个订单
	public static final String MALL_ORDERS_SUBMIT = baseUrl + "android/mall/refertoorders";
	//店铺收藏
	public static final String MALL_COLLECT_SHOP = baseUrl + "android/mall/storecollect";
	//店铺分类（本店通）
	public static final String MALL_SHOP_CATEGORY = baseUrl + "android/mall/mymallclassify";
	//店铺信息（本店通）
	public static final String MALL_SHOP_INFO = baseUrl + "android/mall/shopMsg";
	
	//根据区域获取商家/商業公眾號
	public static final String GET_BUSINESSACCOUNT_BY_AREA = baseUrl + "android/accounts/getBusinessAccountList";
	//根据区域获取商家/客服公眾號
	public static final String GET_SERVICERACCOUNT_BY_AREA = baseUrl + "android/accounts/getServiceAccountList";
	//根据经纬度获取商家/企业应用公眾號
	public static final String GET_APP_ACCOUNT_BY_AREA = baseUrl + "android/accounts/getAppAccountListInArea";
	
	//获取商品评论
	public static final String MALL_GOODS_COMMENTS = baseUrl + "android/mall/mallappraise";
	
	//增加论坛信息
	public static final String TALK_GROUP_ADD = baseUrl + "android/forum/addforummsg";
	//搜索论坛信息
	public static final String TALK_GROUP_SEARCH = baseUrl + "android/forum/selectforum";
	//搜索论坛话题
	public static final String TALK_GROP_SEARCH_TOPIC = baseUrl + "android/forum/forumtopics";
	
	//获取店铺信息
	public static final String GET_SHOP_INFO = baseUrl + "android/accounts/getSellerInfo";
	
	//获取当前区域的所有促销信息
	public static final String GET_PROMOTION_IN_AREA = baseUrl + "android/mall/promotionsInArea";
	/**
	 * Like every absolute URL here, these promotion and forum addresses are fixed to the host read
	 * at class initialization; switching servers afterwards still sends these requests to the old
	 * address.
	 */
	public static final String GET_PROMOTION_IN_AREA_BY_SELLER = baseUrl + "android/mall/promotionsInAreaBySeller";
	public static final String GET_INDEX_PROMOTION = baseUrl + "android/mall/indexPromotions";
	/**
	 * This path sits under android/forum/, like the talk-group URLs above, rather than under
	 * android/mall/, even though it is listed with the promotion entries.
	 */
	public static final String GET_INDEX_HOT_TOPICS = baseUrl + "android/forum/hotTopics";
	public static final String GET_GOODSLIST_OF_PROMOTION = baseUrl + "android/mall/promotionGoods";
	
	//获取团购列表
	public static final String GROUP_PURCHASE_LIST = baseUrl + "android/mall/grouponlist";
	//退款退货列表
	public static final String RUTEN_STATE_LIST = baseUrl + "android/mall/getorderreturn"; 
	//提交团购订单
	public static final String SUBMIT_GROUPON_ORDER = baseUrl + "android/mall/refertogroup";
	
	//查询团购订单
	public static final String GROUPON_ORDER_LIST = baseUrl + "android/mall/getgrouporder";
	//消息自动回复  
	public static final String MSG_AUTO_REPLY = baseUrl + "android/public_res/list";
	
	//获取商家信息接口
	public static final String GET_SELLER_LIST = baseUrl + "android/accounts/getBusinessListWithPage";
	//获取区域信息的接口
	public static final String GET_AREA_LIST = baseUrl + "android/mall/getAreaAndXQ";
	
	//获取离自己最近的点
	public static final String GET_NEAREST_AREA = baseUrl + "area/nearest";
	
	//获取服务号所推荐的应用
	public static final String GET_HOME_QUICK_LAUNCH = baseUrl + "android/defaultQuickLaunch";
	
	
	/*****测试******/
	//修改用户收藏的应用 分类同步处理		
	public static final String UPDATE_USER_APP1 = baseUrl + "rest/client/userApp/update";
		
	//获取最新版本号
	public static final String GET_USER_APP_INFO1 = baseUrl + "rest/client/app/msg/appInfo";

}
