/*
 * Holds the values from a login reply and parses the server's XML into them. parse walks the
 * pull-parser events and copies the text of recognised tags into both a LoginResponse and an Info.
 * It sets that Info on AppContext only when the whole document has been read. A false result makes
 * it read the following message element and throw with its text, and parser, number and IO errors
 * are rethrown as plain Exceptions with fixed messages.
 */
package droid.app.hp.ui.login;

import android.content.Context;
import android.util.Xml;

import droid.app.hp.AppContext;
import droid.app.hp.api.Info;
import droid.app.hp.common.StringUtils;
import droid.app.hp.repository.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * ClassName: LoginResponse
 * 
 * @description 登录响应
 */
public class LoginResponse implements Serializable {
	/**
	 * 程序当前所处的区域
	 */
	private String area;
	/**
	 * parse sets this to a fixed default before reading, and only an identifycode tag replaces it.
	 */
	private String code;
	/**
	 * 应用
	 */
	private List<AuthApp> appList = new ArrayList<AuthApp>();
	private String username;
	private String password;
	private String companyname;
	private String userInfo;
	private String message;
	private String token;
	/**
	 * Stays false when the reply has no result tag; a false result tag makes parse throw instead
	 * of returning.
	 */
	private boolean result;
	private String userId;
	private static final long serialVersionUID = 3175461957116157091L;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<AuthApp> getAppList() {
		return appList;
	}

	public void setAppList(List<AuthApp> appList) {
		this.appList = appList;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String tocken) {
		this.token = tocken;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public static LoginResponse parse(String xml, Context context)
			throws Exception {
		LoginResponse app = new LoginResponse();
		XmlPullParser xmlParser = Xml.newPullParser();
		int evtType;
		ByteArrayInputStream tInputStringStream = null;
		Info info = new Info();
		try {
			if (xml != null && !xml.trim().equals("")) {
				// The stream is created only for non-blank input, and the finally block closes it
				// only when it was created.
				tInputStringStream = new ByteArrayInputStream(xml.getBytes());
			}
			xmlParser.setInput(tInputStringStream, "UTF-8");
			evtType = xmlParser.getEventType();
			app.setCode("123456");
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for events that are not tags, but it is only read in the
				// START_TAG case.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						// nextText leaves the parser on the END_TAG of result; the following check
						// only moves on if it is somewhere else.
						boolean result = StringUtils.toBool(xmlParser.nextText());
						if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
							xmlParser.nextTag();
						}
						app.setResult(result);
						// After a false result, one whitespace text event is skipped. The end of
						// the document gives a generic error, and a message element throws its own
						// text. For example, <result>false</result><message>X</message> throws
						// Exception("X").
						if (!result) {
							int next = xmlParser.next();
							if (next == XmlPullParser.TEXT && xmlParser.isWhitespace()) {
								next = xmlParser.next();
							}
							if (next == XmlPullParser.END_DOCUMENT) {
								throw new Exception("数据返回异常!");
							} else {
								if (xmlParser.getName().equalsIgnoreCase(
										"message")) {
									String error = xmlParser.nextText();
									throw new Exception(error);
								} else {
									throw new Exception("数据返回异常,无法识别错误!");
								}
							}
						}
					}
					// Each recognised tag's text goes into both app and info, except userid, which
					// only goes into app.
					if (tag.equalsIgnoreCase("userid")) {
						app.setUserId(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("token")) {
						app.setToken(xmlParser.nextText());
						info.setToken(app.getToken());
					} else if (tag.equalsIgnoreCase("area")) {
						app.setArea(xmlParser.nextText());
						info.setUserArea(app.getArea());
					} else if (tag.equalsIgnoreCase("username")) {
						app.setUsername(xmlParser.nextText());
						info.setUserName(app.getUsername());
					} else if (tag.equalsIgnoreCase("identifycode")) {
						app.setCode(xmlParser.nextText());
						info.setCode(app.getCode());
					} else if (tag.equalsIgnoreCase("password")) {
						app.setPassword(xmlParser.nextText());
						info.setPsw(app.getPassword());
					} else if (tag.equalsIgnoreCase("companyname")) {
						app.setCompanyname(xmlParser.nextText());
						info.setCompanyName(app.getCompanyname());
					} else if (tag.equalsIgnoreCase("userinfo")) {
						// The field first holds the raw JSON, and a "user" member replaces it.
						// Each appList entry becomes an AuthApp. Its type must name a
						// BaseApp.APP_TYPE constant, or valueOf throws; that exception, like a
						// JSONException, is not one of the caught types and reaches the caller
						// unwrapped.
						String data = xmlParser.nextText();
						if (!"".equals(data) && data != null) {
							app.setUserInfo(data);
							JSONObject json = new JSONObject(data);
							if (!json.isNull("user")) {
								app.setUserInfo(json.getString("user"));
								info.setUserInfo(app.getUserInfo());
							}
							if (!json.isNull("appList")) {
								JSONArray array = json.getJSONArray("appList");
								for (int i = 0; i < array.length(); i++) {
									AuthApp authApp = new AuthApp();
									JSONObject obj = array.getJSONObject(i);
									authApp.setAppId(obj.getString("id"));
									authApp.setAppType(BaseApp.APP_TYPE
											.valueOf(obj.getString("type")));
									app.getAppList().add(authApp);
								}
							}
						}
					}
					break;
				}
				// The nextText calls have already consumed each element's end tag, so this
				// advances to the next sibling event.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw new Exception("不正常的返回数据,请检查请求数据!");
		} catch (NumberFormatException e) {
			throw new Exception("数据解析错误!");
		} catch (IOException e) {
			throw new Exception("数据读取错误!");
		} finally {
			if (tInputStringStream != null) {
				tInputStringStream.close();
			}
		}
		// Set only after the whole document parses, so a failed login leaves the previous Info in
		// AppContext.
		AppContext.getInstance().setInfo(info);
		return app;
	}

}
