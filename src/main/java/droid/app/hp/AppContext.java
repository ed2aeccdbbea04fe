/*
 * Application subclass that keeps one process-wide instance and the services built in onCreate: a
 * database helper, an HTTP image manager and the universal image loader. Settings such as the user
 * account, area, token and server address come from the preference model. Lists and single
 * accounts fetched from the server are cached in private files by Java serialization, keyed by
 * type and user, and read back unless refresh is requested. It also holds in-memory state that
 * screens share: the login flag, regions, and the apps being downloaded, installed or removed.
 */
package droid.app.hp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import droid.app.hp.bean.Account;
import droid.app.hp.api.Info;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.bean.MallPromotion;
import droid.app.hp.bean.Region;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.cache.img.BitmapMemoryCache;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.ui.login.AuthApp;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.ui.AdvitisePicShowFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 全局应用程序类：服务器地址、当前用户、对象缓存和数据库
 */
public class AppContext extends Application {

	/**
	 * Set only in onCreate; the static helpers below (pm, getDeviceId_2) read it, so they depend
	 * on onCreate having run first.
	 */
	private static AppContext instance;
	/**
	 * Eight drawable ids, indexed 0 to 7.
	 */
	public static int[] faceIds = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007 };

	private DatabaseHelper dataBaseHelper;
	private HttpImageManager httpImageManager;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance and the static preference helpers work from here on.
		instance = this;
		dataBaseHelper = new DatabaseHelper(this);
		httpImageManager = new HttpImageManager(new BitmapMemoryCache());
		// The image loader is a library singleton, initialised once with the default configuration
		// built from this context.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Every static getter and setter goes through this, so preferences are always read through the
	 * shared instance rather than a passed context.
	 */
	private static PerferenceModel pm() {
		return PerferenceModel.getPM(instance);
	}

	/** 当前登录账号 */
	public static String getUserAccount() {
		// An empty string means no account is stored; the list cache keys below append it, so with
		// no account they reduce to prefix plus type.
		return pm().getValue("useraccount", "");
	}

	public static String getArea() {
		// Falls back to UrlConfig.AREA until setArea stores a value.
		return pm().getValue("area", UrlConfig.AREA);
	}

	public static void setArea(String area) {
		pm().insertPreference("area", area);
	}

	public static String getToken() {
		return pm().getValue("token", "");
	}

	/** 服务器地址，"inorout"为"in"时默认内网地址 */
	public String getServiceIp() {
		// "inorout" defaults to "out" and only picks the fallback, so a stored serviceIp wins
		// either way; e.g. "in" with no stored ip gives UrlConfig.BASE_IN_IP.
		boolean in = "in".equals(pm().getValue("inorout", "out"));
		return pm().getValue("serviceIp", in ? UrlConfig.BASE_IN_IP : UrlConfig.BASE_IP);
	}

	public String getServicePort() {
		boolean in = "in".equals(pm().getValue("inorout", "out"));
		return pm().getValue("servicePort", in ? UrlConfig.BASE_IN_PORT : UrlConfig.BASE_PORT);
	}

	public String getServiceBaseAddress() {
		// Rebuilt on each call, so a changed ip, port or inorout takes effect on the next address
		// requested.
		return "http://" + getServiceIp() + getServicePort() + "/" + UrlConfig.WORKPLACE;
	}

	public DatabaseHelper getDataBaseHelper() {
		return dataBaseHelper;
	}

	public HttpImageManager getHttpImageManager() {
		return httpImageManager;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; no active network gives false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** 保存对象到缓存文件 */
	public boolean saveObject(Serializable ser, String file) {
		// Try-with-resources closes the stream; MODE_PRIVATE replaces any earlier file of the same
		// name.
		try (ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
			oos.writeObject(ser);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a non-serializable object in the graph, is only logged and
			// reported as false.
			return false;
		}
	}

	/** 读取缓存对象，没有缓存时返回null */
	public Serializable readObject(String file) {
		// A missing file returns null without opening a stream, which the callers treat as "not
		// cached".
		if (!getFileStreamPath(file).exists())
			return null;
		try (ObjectInputStream ois = new ObjectInputStream(openFileInput(file))) {
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// A corrupt or class-incompatible file also yields null, so callers fetch again and
			// overwrite it.
			return null;
		}
	}

	/** 关注的某类账号，refresh为false时先读缓存 */
	@SuppressWarnings("unchecked")
	public ArrayList<AppAccount> getAppAccountList(String userType, boolean refresh) throws Exception {
		// The key joins prefix, type and current account, e.g. type "2" and account "u1" give
		// "app_account_list_2u1", keeping each user's cache apart.
		String key = "app_account_list_" + userType + getUserAccount();
		// With refresh true the file is skipped entirely; the cast is unchecked, so the file must
		// hold an ArrayList of AppAccount.
		ArrayList<AppAccount> list = refresh ? null : (ArrayList<AppAccount>) readObject(key);
		if (list == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userMyself", getUserAccount());
			params.put("type", userType);
			// The parsed result is copied into an ArrayList so it can be serialized by saveObject;
			// network and parse errors propagate to the caller.
			list = new ArrayList<AppAccount>(AppAccount.parse(NetTool.doPost(UrlConfig.GET_ACCOUNT_FRIEDNS_BY_TYPE, params)));
			// A failed save is only logged; the fetched list is still returned.
			saveObject(list, key);
		}
		return list;
	}

	// contacts
	/** 图片等文件的存放目录 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** 关注的某类用户(好友)，refresh为false时先读缓存 */
	@SuppressWarnings("unchecked")
	public List<Account> getUserList(String userType, boolean refresh) throws Exception {
		// Same cache scheme as getAppAccountList, under the "user_list_" prefix and a different
		// server call.
		String key = "user_list_" + userType + getUserAccount();
		ArrayList<Account> list = refresh ? null : (ArrayList<Account>) readObject(key);
		if (list == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userMyself", getUserAccount());
			params.put("type", userType);
			list = new ArrayList<Account>(Account.parseAccount(NetTool.doPost(UrlConfig.PORTAL_GET_ACCOUNT_FRIEDNS, params)));
			saveObject(list, key);
		}
		return list;
	}

	/** 某区域的应用账号，refresh为false时先读缓存 */
	@SuppressWarnings("unchecked")
	public ArrayList<AppAccount> getAppAccountListWithArea(String area, boolean refresh) throws Exception {
		// Keyed by area instead of type, and the request names the user "account" rather than
		// "userMyself".
		String key = "app_account_area_" + area + getUserAccount();
		ArrayList<AppAccount> list = refresh ? null : (ArrayList<AppAccount>) readObject(key);
		if (list == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", getUserAccount());
			params.put("area", area);
			list = new ArrayList<AppAccount>(AppAccount.parse(NetTool.doPost(UrlConfig.GET_APP_ACCOUNT_BY_AREA, params)));
			saveObject(list, key);
		}
		return list;
	}

	/**
	 * Held only in memory, so it is false again whenever the process starts.
	 */
	private boolean login;

	/** 是否已登录 */
	public boolean isLogined() {
		return login;
	}

	public void setLogined(boolean login) {
		this.login = login;
	}


	// sign in, area
	private Info info;
	private List<Region> regionList;

	public void setInfo(Info info) {
		this.info = info;
	}

	public List<Region> getRegionList() {
		return regionList;
	}

	public void setRegionList(List<Region> regionList) {
		this.regionList = regionList;
	}


	// app repository: downloads, installs and removals in progress
	/** 应用安装包下载目录 */
	public static final String APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/hp/apk/";
	/** Held by app (appId and type), whatever the subclass that was put in. */
	private final Set<BaseApp> downloadingApps = Collections.synchronizedSet(new TreeSet<BaseApp>(new Comparator<BaseApp>() {
		@Override
		public int compare(BaseApp a, BaseApp b) {
			// Two apps are the same entry when the key matches, e.g. id "12" and type "3" give
			// "12|3"; adding a duplicate returns false and keeps the first. Ordering is by string,
			// so "10|1" sorts before "9|1".
			return (a.getAppId() + "|" + a.getAppType()).compareTo(b.getAppId() + "|" + b.getAppType());
		}
	}));
	/**
	 * Synchronized wrappers make single calls atomic, but iterating these maps still needs a lock
	 * on the map itself.
	 */
	private final Map<String, BaseApp> forInstallApps = Collections.synchronizedMap(new HashMap<String, BaseApp>());
	private final Map<String, AppOfRepository> removeApps = Collections.synchronizedMap(new HashMap<String, AppOfRepository>());
	private final List<AuthApp> authedApp = new ArrayList<AuthApp>();
	private boolean refreshMyApp;

	/** 设备标识（无需电话权限） */
	public static String getDeviceId_2() {
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the live set, not a copy; callers add and remove through it.
	 */
	public Set<BaseApp> getDownloadingApps() {
		return downloadingApps;
	}

	/** 等待安装的应用，以包名为键 */
	public Map<String, BaseApp> getForInstallApps() {
		return forInstallApps;
	}

	/** 等待卸载的应用，以包名为键 */
	public Map<String, AppOfRepository> getRemoveApps() {
		return removeApps;
	}

	/** 登录时返回的已授权应用 */
	public List<AuthApp> getAuthedApp() {
		return authedApp;
	}

	public boolean isRefreshMyApp() {
		return refreshMyApp;
	}

	public void setRefreshMyApp(boolean refreshMyApp) {
		this.refreshMyApp = refreshMyApp;
	}

	// messages
	/** 单个账号，refresh为false时先读缓存 */
	public Account getAccount(String account, String userType, boolean refresh) throws Exception {
		// Unlike the list caches, this key does not include the current user, so a cached account
		// is shared across logins on the device.
		String key = "account_" + userType + "_" + account;
		Account user = refresh ? null : (Account) readObject(key);
		if (user == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", account);
			params.put("type", userType);
			// The reply is wrapped in brackets so the list parser reads a single object, and
			// element 0 is taken; an empty parse result throws from get(0).
			user = Account.parseAccount("[" + NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_GET_BY_TYPE, params) + "]").get(0);
			saveObject(user, key);
		}
		return user;
	}

	/** 带服务、菜单和条件的完整应用账号，refresh为false时先读缓存 */
	public AppAccount getAppAccount(String account, String userType, boolean refresh) throws Exception {
		String key = "app_account_" + userType + "_" + account;
		AppAccount user = refresh ? null : (AppAccount) readObject(key);
		if (user == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", account);
			params.put("type", userType);
			// Same bracket wrapping as getAccount, cached under the "app_account_" prefix.
			user = AppAccount.parse("[" + NetTool.doPost(UrlConfig.GET_ACCOUNT_WITH_CAPACITY, params) + "]").get(0);
			saveObject(user, key);
		}
		return user;
	}

	/** 1为Wi-Fi，其他连接为2，无网络为0 */
	public int getNetworkType() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Wi-Fi gives 1, any other active type such as mobile gives 2, and no active network gives
		// 0.
		return ni == null ? 0 : ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	// home
	/** 促销广告：主页的(LOAD_HOME_AD)、本区域商城的、本区域某商家的 */
	public static List<MallPromotion> loadMallPromaotion(int where, String account, String seller) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("area", getArea());
		// A null seller is sent as an empty string so the parameter is always present.
		params.put("seller", seller == null ? "" : seller);
		// LOAD_MALL_AD selects the area URL, LOAD_SHOP_AD the per-seller URL, and every other
		// value the home page URL.
		String url = where == AdvitisePicShowFragment.LOAD_MALL_AD ? UrlConfig.GET_PROMOTION_IN_AREA
				: where == AdvitisePicShowFragment.LOAD_SHOP_AD ? UrlConfig.GET_PROMOTION_IN_AREA_BY_SELLER : UrlConfig.GET_INDEX_PROMOTION;
		String result = NetTool.doPost(url, params);
		// An error reply becomes an Exception carrying the server's message instead of being
		// parsed as a list.
		if (Entity.isErrorResp(result))
			throw new Exception(ErrorResp.parse(result).getErrorMsg());
		return MallPromotion.parseList(result);
	}
}
