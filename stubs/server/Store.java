// Stand-in for the portal server's database, which is not part of this project: an in-memory store
// seeded from stubs/server/seed.json. Every reply is built here from what the store holds, and what
// a client posts is stored, so it shows in later replies.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
	static final int PAGE_SIZE = 10;
	/** The SERVICEFOR keys the app looks up in an application account's services. */
	private static final String[] SERVICES = { "ServiceForAttentionMsg", "ServiceForPicMsg", "ServiceForLocMsg" };

	private final String base; // "http://127.0.0.1:<port>/mp/"
	private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	private final List<String[]> follows = new ArrayList<>(); // {user, friend, type}
	private final List<JSONObject> shares = new ArrayList<>(); // each holds its "sharePics" array
	private final List<JSONObject> talkGroups = new ArrayList<>();
	private int nextShareId, nextPicId;

	Store(String seedJson, String base) throws JSONException {
		this.base = base;
		JSONObject seed = new JSONObject(seedJson);
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
			accounts.put(a.getJSONObject(i).getString("ACCOUNT"), a.getJSONObject(i));
		a = seed.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++) {
			JSONObject f = a.getJSONObject(i);
			follows.add(new String[] { f.getString("user"), f.getString("friend"), f.getString("type") });
		}
		a = seed.getJSONArray("shares");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			JSONArray pics = s.has("pics") ? (JSONArray) s.remove("pics") : new JSONArray();
			JSONArray sharePics = new JSONArray();
			for (int p = 0; p < pics.length(); p++)
				sharePics.put(new JSONObject().put("ID", ++nextPicId).put("SHAREID", s.getInt("ID")).put("ICONADDRESS", pics.getString(p)));
			s.put("sharePics", sharePics);
			shares.add(s);
			nextShareId = Math.max(nextShareId, s.getInt("ID"));
		}
		a = seed.getJSONArray("talkGroups");
		for (int i = 0; i < a.length(); i++)
			talkGroups.add(a.getJSONObject(i));
		seedApps(seed);
	}

	private String absolute(String path) {
		return path.startsWith("http://") || path.startsWith("https://") ? path : base + path;
	}

	private JSONObject account(String account) {
		JSONObject a = accounts.get(account);
		if (a == null)
			throw new IllegalArgumentException("账号不存在：" + account);
		return a;
	}

	private JSONObject share(int id) {
		for (JSONObject s : shares)
			if (s.optInt("ID") == id)
				return s;
		throw new IllegalArgumentException("分享不存在：" + id);
	}

	private List<String> following(String user, String type) {
		List<String> out = new ArrayList<>();
		for (String[] f : follows)
			if (f[0].equals(user) && f[2].equals(type))
				out.add(f[1]);
		return out;
	}

	/** android/share/get (mine == false: the user's and followed users' shares) and android/share/getMy. */
	synchronized JSONArray shares(String user, int pageNo, boolean mine) throws JSONException {
		account(user);
		List<String> who = mine ? new ArrayList<>() : following(user, "commonUser");
		who.add(user);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject s : shares)
			if (who.contains(s.getString("SHARE_ACCOUNT")))
				list.add(s);
		list.sort((x, y) -> x.optLong("TIME") != y.optLong("TIME") ? Long.compare(y.optLong("TIME"), x.optLong("TIME"))
				: Integer.compare(y.optInt("ID"), x.optInt("ID")));
		JSONArray out = new JSONArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < pageNo * PAGE_SIZE; i++)
			out.put(shareItem(list.get(i)));
		return out;
	}

	private JSONObject shareItem(JSONObject s) throws JSONException {
		JSONObject acc = account(s.getString("SHARE_ACCOUNT"));
		JSONObject account = new JSONObject();
		for (String k : new String[] { "NAME", "ACCOUNT", "INFORMATION", "ICON", "ACCOUNT_TYPE" })
			account.put(k, acc.get(k));
		JSONObject share = new JSONObject(s.toString());
		share.remove("sharePics");
		if ("forward".equals(s.getString("TYPE"))) {
			JSONObject ref = share(s.getInt("REFER_SHARE"));
			JSONObject refAcc = account(ref.getString("SHARE_ACCOUNT"));
			JSONArray refPics = ref.getJSONArray("sharePics");
			share.put("forward_name", refAcc.getString("NAME"));
			share.put("forward_content", ref.getString("CONTENT"));
			share.put("forward_saccount", ref.getString("SHARE_ACCOUNT"));
			share.put("forward_icon", absolute(refPics.length() > 0 ? refPics.getJSONObject(0).getString("ICONADDRESS") : refAcc.getString("ICON")));
		}
		JSONArray pics = new JSONArray();
		JSONArray stored = s.getJSONArray("sharePics");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject p = new JSONObject(stored.getJSONObject(i).toString());
			pics.put(p.put("ICONADDRESS", absolute(p.getString("ICONADDRESS"))));
		}
		return new JSONObject().put("account", account).put("share", share).put("sharePics", pics);
	}

	/** android/share/add and android/share/add2 (type "forward" with referShare): stores a new share. */
	synchronized int addShare(String user, String content, String type, String referShare) throws JSONException {
		account(user);
		JSONObject s = new JSONObject().put("ID", nextShareId + 1).put("SHARE_ACCOUNT", user).put("CONTENT", content)
				.put("TIME", System.currentTimeMillis()).put("TYPE", type).put("AGREECOUNT", 0).put("COMMENTCOUNT", 0)
				.put("INTRANSITCOUNT", 0).put("sharePics", new JSONArray());
		if ("forward".equals(type)) {
			JSONObject ref = share(Integer.parseInt(referShare));
			ref.put("INTRANSITCOUNT", ref.getInt("INTRANSITCOUNT") + 1);
			s.put("REFER_SHARE", ref.getInt("ID"));
		}
		shares.add(s);
		return ++nextShareId;
	}

	/** android/friends/frilist: the accounts of the given type that user follows. */
	synchronized JSONArray followed(String user, String type) throws JSONException {
		account(user);
		JSONArray out = new JSONArray();
		for (String friend : following(user, type)) {
			JSONObject a = new JSONObject(account(friend).toString()).put("friend", true);
			a.put("ICON", absolute(a.getString("ICON")));
			if ("applicationUser".equals(a.getString("ACCOUNT_TYPE"))) {
				JSONArray services = new JSONArray();
				for (String key : SERVICES)
					services.put(new JSONObject().put("SERVICEFOR", key).put("SERVICETYPE", "http")
							.put("URL", base + "android/service/" + friend + "/" + key));
				a.put("services", services);
			}
			out.put(a);
		}
		return out;
	}

	/** android/friends/delete: removes the follow; false if there was none. */
	synchronized boolean unfollow(String user, String friend, String type) {
		for (Iterator<String[]> it = follows.iterator(); it.hasNext();) {
			String[] f = it.next();
			if (f[0].equals(user) && f[1].equals(friend) && (type == null || f[2].equals(type))) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/** android/accounts/search: the other accounts whose name or account holds the key words. */
	synchronized JSONArray search(String user, String keyWords, int pageNo) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : accounts.values())
			if (!a.getString("ACCOUNT").equals(user) && (a.getString("NAME").contains(keyWords) || a.getString("ACCOUNT").contains(keyWords)))
				list.add(a);
		JSONArray out = new JSONArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < pageNo * PAGE_SIZE; i++) {
			JSONObject a = new JSONObject(list.get(i).toString());
			a.put("TYPE", a.getString("ACCOUNT_TYPE")).put("ICON", absolute(a.getString("ICON")));
			out.put(a.put("friend", following(user, a.getString("TYPE")).contains(a.getString("ACCOUNT"))));
		}
		return out;
	}

	/** rest/client/talkgroup/list. */
	synchronized JSONObject talkGroups(int pageNo) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < talkGroups.size() && i < pageNo * PAGE_SIZE; i++)
			list.put(talkGroups.get(i));
		int pageCount = Math.max(1, (talkGroups.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		return new JSONObject().put("pageCount", pageCount).put("pageIndex", pageNo).put("list", list);
	}

	// app repository: the apps, the users' apps and the sign-in tokens
	private final List<JSONObject> apps = new ArrayList<>();
	private final List<String[]> userApps = new ArrayList<>(); // {user, appId, category, versionCode}
	private final Map<String, String> tokens = new LinkedHashMap<>(); // token -> account

	private final List<JSONObject> webpages = new ArrayList<>();

	/** android/accounts/webpage: a page of the service links whose names hold the key words. */
	synchronized JSONArray webpages(String keywords, int pageNo, int pageCount) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject w : webpages)
			if (w.getString("NAME").contains(keywords))
				list.add(w);
		JSONArray out = new JSONArray();
		for (int i = (pageNo - 1) * pageCount; i >= 0 && i < list.size() && i < pageNo * pageCount; i++)
			out.put(new JSONObject().put("NAME", list.get(i).getString("NAME")).put("URL", absolute(list.get(i).getString("URL"))));
		return out;
	}

	private void seedApps(JSONObject seed) throws JSONException {
		JSONArray w = seed.getJSONArray("webpages");
		for (int i = 0; i < w.length(); i++)
			webpages.add(w.getJSONObject(i));
		JSONArray a = seed.getJSONArray("apps");
		for (int i = 0; i < a.length(); i++)
			apps.add(a.getJSONObject(i));
		a = seed.getJSONArray("userApps");
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.getJSONObject(i);
			userApps.add(new String[] { u.getString("user"), u.getString("app"), u.getString("category"), String.valueOf(app(u.getString("app")).getInt("VERSION_CODE")) });
		}
	}

	/** A new token for the account, as a sign-in hands out. */
	synchronized String signIn(String account) {
		account(account);
		String token = java.util.UUID.randomUUID().toString();
		tokens.put(token, account);
		return token;
	}

	/** The account that signed in with this token. */
	synchronized String user(String token) {
		String user = tokens.get(token);
		if (user == null)
			throw new IllegalArgumentException("登录已失效，请重新登录");
		return user;
	}

	private JSONObject app(String appId) {
		for (JSONObject a : apps)
			if (a.optString("APP_ID").equals(appId))
				return a;
		throw new IllegalArgumentException("应用不存在：" + appId);
	}

	private String[] userApp(String user, String appId) {
		for (String[] u : userApps)
			if (u[0].equals(user) && u[1].equals(appId))
				return u;
		return null;
	}

	/** An APP row as the app reads it, with the user's added state and group. */
	private JSONObject appRow(JSONObject a, String user) throws JSONException {
		JSONObject row = new JSONObject(a.toString());
		String[] mine = userApp(user, a.getString("APP_ID"));
		row.put("ADDSTATE", mine != null).put("CATEGORY", mine == null ? JSONObject.NULL : mine[2]);
		if (mine != null)
			row.put("USE_VERSION_CODE", Integer.parseInt(mine[3]));
		if (!"NATIVE".equals(a.getString("TYPE")))
			row.put("STARTINFO", absolute(a.getString("STARTINFO")));
		JSONArray imgs = new JSONArray();
		JSONArray stored = a.optJSONArray("IMGLIST");
		for (int i = 0; stored != null && i < stored.length(); i++)
			imgs.put(new JSONObject().put("IMG", stored.getString(i)));
		return row.put("IMGLIST", imgs);
	}

	/** rest/client/app/list: a page of the apps whose names or information hold the key words. */
	synchronized JSONObject appList(String user, String keywords, String added, String orderBy, int index, int pageSize) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : apps) {
			boolean mine = userApp(user, a.getString("APP_ID")) != null;
			if (("YES".equals(added) && !mine) || ("NO".equals(added) && mine))
				continue;
			if (keywords.isEmpty() || a.getString("NAME").contains(keywords) || a.getString("NAME_EL").contains(keywords) || a.optString("INFO").contains(keywords))
				list.add(a);
		}
		if ("time".equals(orderBy))
			list.sort((x, y) -> Long.compare(y.optLong("UPDATE_DATE"), x.optLong("UPDATE_DATE")));
		JSONArray out = new JSONArray();
		for (int i = (index - 1) * pageSize; i >= 0 && i < list.size() && i < index * pageSize; i++)
			out.put(appRow(list.get(i), user));
		int pageCount = Math.max(1, (list.size() + pageSize - 1) / pageSize);
		return new JSONObject().put("pageIndex", index).put("pageCount", pageCount).put("list", out);
	}

	/** rest/client/userApp/add: the app joins the user's apps (a newer version replaces the kept one). */
	synchronized void addUserApp(String user, String appId, String type, String category, String version) throws JSONException {
		if (!app(appId).getString("TYPE").equals(type))
			throw new IllegalArgumentException("应用类型不符：" + type);
		String[] mine = userApp(user, appId);
		if (mine == null)
			userApps.add(new String[] { user, appId, category == null || category.isEmpty() ? "默认" : category, version });
		else
			mine[3] = version;
	}

	/** rest/client/userApp/list: the user's apps, each with its group. */
	synchronized JSONObject userAppList(String user) throws JSONException {
		JSONArray list = new JSONArray();
		for (String[] u : userApps)
			if (u[0].equals(user))
				list.put(appRow(app(u[1]), user));
		return new JSONObject().put("list", list);
	}

	/** rest/client/userApp/category/modify: the user's apps of one group move to the renamed group. */
	synchronized void renameCategory(String user, String oldCategory, String newCategory) {
		if (newCategory.trim().isEmpty())
			throw new IllegalArgumentException("分组名称不能为空");
		for (String[] u : userApps)
			if (u[0].equals(user) && u[2].equals(oldCategory))
				u[2] = newCategory;
	}

	/** rest/client/userApp/remove. */
	synchronized void removeUserApp(String user, String appId) {
		String[] mine = userApp(user, appId);
		if (mine == null)
			throw new IllegalArgumentException("应用未添加：" + appId);
		userApps.remove(mine);
	}

	/** rest/client/app/use: the access key for this user, app and terminal. */
	synchronized String accessKey(String user, String appId, String terminalId) throws Exception {
		app(appId);
		byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest((user + "|" + appId + "|" + terminalId).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 8; i++)
			key.append(String.format("%02x", d[i]));
		return key.toString();
	}

	/** rest/client/app/usebyid and usebyEnName: the app's row with the access key for this user and terminal. */
	synchronized JSONObject appUse(String user, String appId, String appEnName, String terminalId) throws Exception {
		JSONObject app = null;
		for (JSONObject a : apps)
			if (a.getString("APP_ID").equals(appId) || a.getString("NAME_EL").equals(appEnName))
				app = a;
		if (app == null)
			throw new IllegalArgumentException("应用不存在：" + (appId != null ? appId : appEnName));
		return appRow(app, user).put("access_key", accessKey(user, app.getString("APP_ID"), terminalId));
	}

	/** The installation file at an app's DOWNLOADURL: a small zip naming its package and version; null if no app has it. */
	synchronized byte[] apk(String path) throws java.io.IOException {
		for (JSONObject a : apps)
			if (path.equals(a.optString("DOWNLOADURL"))) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
					zip.putNextEntry(new java.util.zip.ZipEntry("package.txt"));
					zip.write((a.optString("STARTINFO") + " " + a.optString("VERSION") + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
				}
				return out.toByteArray();
			}
		return null;
	}
}
