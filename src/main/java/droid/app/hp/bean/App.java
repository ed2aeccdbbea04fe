/*
 * Serializable description of an installable app, covering identity, publisher, version, package
 * and entry activity, install paths, usage counts and screenshot paths, plus display state such as
 * the icon and the download flag. The no-argument constructor is paired with setters. The second
 * constructor fills only the fields a listing shows. Equality is keyed on app_id, while the hash
 * comes from packageName.
 */
package droid.app.hp.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * APP对象，APP实体，
 * 
 */
public class App implements Serializable {
	private static final long serialVersionUID = 8398584943151844166L;
	private String app_native_path; // APP的本地存放路径
	private String app_msgsstate;

	private String app_company;// 开发商

	private String app_company_id;

	private String business_id;

	/**
	 * Package-private and separate from the string app_id; equals does not use it.
	 */
	int id;

	private String app_id;// APP的ID
	private String app_name;// APP名称
	private String version;// 版本号
	private String ico_path;// 图标路径
	private String app_path;// 安装包路径
	private String size;// 大小
	private String app_content;// 描述信息
	private int app_level;
	private String packageName;// 包名
	private String activityName;// 主类名
	private String version_remark;// 版本说明
	private int amount;
	private int usecount;
	private int publicstatus;
	private String date;
	private String state;// 状态
	private String time;

	public int getApp_level() {
		return app_level;
	}

	public void setApp_level(int app_level) {
		this.app_level = app_level;
	}

	/**
	 * Starts as an empty list in both constructors, so getImgList is non-null until setImgs
	 * replaces it.
	 */
	private List<String> imgList = new ArrayList<String>();// 图片路径集合

	public App() {

	}

	/**
	 * Defaults to true in both constructors, because field initializers run before either
	 * constructor body.
	 */
	private boolean canDownload = true;

	public String getApp_native_path() {
		return app_native_path;
	}

	public void setApp_native_path(String app_native_path) {
		this.app_native_path = app_native_path;
	}

	public String getApp_msgsstate() {
		return app_msgsstate;
	}

	public void setApp_msgsstate(String app_msgsstate) {
		this.app_msgsstate = app_msgsstate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIco_path() {
		return ico_path;
	}

	public void setIco_path(String ico_path) {
		this.ico_path = ico_path;
	}

	public String getApp_path() {
		return app_path;
	}

	public void setApp_path(String app_path) {
		this.app_path = app_path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getApp_content() {
		return app_content;
	}

	public void setApp_content(String app_content) {
		this.app_content = app_content;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getUsecount() {
		return usecount;
	}

	public void setUsecount(int usecount) {
		this.usecount = usecount;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getApp_company() {
		return app_company;
	}

	public void setApp_company(String app_company) {
		this.app_company = app_company;
	}

	public String getApp_company_id() {
		return app_company_id;
	}

	public void setApp_company_id(String app_company_id) {
		this.app_company_id = app_company_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public int getPublicstatus() {
		return publicstatus;
	}

	public void setPublicstatus(int publicstatus) {
		this.publicstatus = publicstatus;
	}

	public List<String> getImgList() {
		return imgList;
	}

	/**
	 * Stores the given list itself, so later changes by the caller show up here, and passing null
	 * makes getImgList return null.
	 */
	public void setImgs(List<String> imgList) {
		this.imgList = imgList;
	}

	public String getVersion_remark() {
		return version_remark;
	}

	public void setVersion_remark(String version_remark) {
		this.version_remark = version_remark;
	}

	/**
	 * Sets only name, company, version, date, level and icon; app_id stays null, so by equals this
	 * instance is equal only to itself.
	 */
	public App(String AppName, String company, String version, String date, int level, Drawable icon) {
		app_name = AppName;
		app_company = company;
		this.version = version;
		this.date = date;
		app_level = level;
		this.icon = icon;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		// Leaves out icon, imgList, canDownload, app_native_path, app_msgsstate and publicstatus.
		return "App [id=" + id + ", app_id=" + app_id + ", app_name=" + app_name + ", version=" + version + ", ico_path=" + ico_path + ", app_path=" + app_path + ", size="
				+ size + ", app_content=" + app_content + ", amount=" + amount + ", usecount=" + usecount + ", packageName=" + packageName + ", activityName=" + activityName
				+ ", app_company=" + app_company + ", app_company_id=" + app_company_id + ", business_id=" + business_id + ", version_remark=" + version_remark + ", app_level="
				+ app_level + ", date=" + date + ", state=" + state + ", time=" + time + "]";
	}

	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	/**
	 * A public field that getIcon and setIcon also expose.
	 */
	public Drawable icon;

	@Override
	public int hashCode() {
		// Depends on packageName only; a null packageName gives 31, and otherwise 31 is added to
		// the string's hash.
		return 31 + (packageName == null ? 0 : packageName.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Subclasses never equal a plain App, because the classes must match exactly.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		App other = (App) obj;
		// Working through the cases, two distinct instances are equal only when this app_id is
		// non-empty and equals the other's. For example, "a" and "a" are equal, while null and
		// null, "" and "", or null and "a" are not.
		if ((null != app_id && !"".equals(app_id)) || (null == other.app_id && !"".equals(other.app_id))) {
			return app_id != null && app_id.equals(other.app_id);
		}
		return false;
	}
}
