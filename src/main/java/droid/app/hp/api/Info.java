/*
 * Serializable holder for login values (token, area, user name, code, password, company name and
 * user info), each filled by its own setter; AppContext keeps one through setInfo.
 */
package droid.app.hp.api;

import java.io.Serializable;

/**
 * 登录信息：令牌、区域、用户名、识别码、密码、公司名与用户信息
 */
public class Info implements Serializable {
	/**
	 * Fixed at 1 so stored copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String token;
	private String userArea;
	private String userName;
	private String code;
	private String psw;
	private String companyName;
	private String userInfo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserArea(String userArea) {
		this.userArea = userArea;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
}
