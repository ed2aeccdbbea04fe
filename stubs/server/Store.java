// Stand-in for the portal server's database, which is not part of this project: an in-memory store
// seeded from stubs/server/seed.json. Every reply is built here from what the store holds, and what
// a client posts is stored, so it shows in later replies.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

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
		signInSeed(seed);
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

	// sign in, area, update check, app messages
	private static final byte[] LOGIN_KEY = "REPLACE_WITH_24_BYTE_KEY".getBytes(), LOGIN_IV = "25439768".getBytes();
	private JSONArray logins, areas, appMsgs;
	private JSONObject version;
	private final Map<String, String> tokens = new HashMap<>(); // token -> account

	private void signInSeed(JSONObject seed) throws JSONException {
		logins = seed.getJSONArray("logins");
		areas = seed.getJSONArray("areas");
		version = seed.getJSONObject("version");
		appMsgs = seed.getJSONArray("appMsgs");
	}

	/**
	 * rest/client/login: the body is the app's JSON, 3DES-encrypted with the app's key and IV and
	 * Base64-encoded; the reply is the XML that the app's LoginResponse reads.
	 */
	synchronized String login(String body) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(LOGIN_KEY)),
				new IvParameterSpec(LOGIN_IV));
		JSONObject req = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(body.trim())), StandardCharsets.UTF_8));
		JSONObject login = null;
		for (int i = 0; i < logins.length(); i++)
			if (logins.getJSONObject(i).getString("account").equals(req.optString("account")))
				login = logins.getJSONObject(i);
		boolean areaKnown = false;
		for (int i = 0; i < areas.length(); i++)
			areaKnown |= areas.getJSONObject(i).getString("REGI").equals(req.optString("area"));
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n";
		if (login == null || !login.getString("pwd").equals(req.optString("pwd")) || !areaKnown)
			return head + "<result>false</result>\n<message>" + (areaKnown ? "账号或密码错误" : "请选择区域") + "</message>\n</response>";
		String token = UUID.randomUUID().toString();
		String account = login.getString("account");
		tokens.put(token, account);
		JSONObject userInfo = new JSONObject().put("user", account(account)).put("appList", login.getJSONArray("apps"));
		return head + "<result>true</result>\n<identifycode>" + login.getString("identifycode") + "</identifycode>\n<userid>"
				+ login.getString("userid") + "</userid>\n<token>" + token + "</token>\n<area>" + req.getString("area") + "</area>\n<username>"
				+ account(account).getString("NAME") + "</username>\n<password>" + login.getString("pwd") + "</password>\n<companyname>"
				+ login.getString("companyname") + "</companyname>\n<userinfo><![CDATA[" + userInfo + "]]></userinfo>\n</response>";
	}

	synchronized JSONArray areas() {
		return areas;
	}

	/** rest/client/logoff: ends the token's session; false if it had none. */
	synchronized boolean logoff(String token) {
		return tokens.remove(token) != null;
	}

	synchronized JSONObject version() {
		return version;
	}

	/** rest/client/down: the newest version's package, a zip that names its version. */
	synchronized byte[] apk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(version.getString("versionName").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	private String signedIn(String token) {
		String account = tokens.get(token);
		if (account == null)
			throw new IllegalArgumentException("未登录或登录已过期");
		return account;
	}

	/** rest/client/app/msg/polling: the signed-in user's unread messages counted per app. */
	synchronized JSONObject msgCounts(String token) throws JSONException {
		String user = signedIn(token);
		Map<String, JSONObject> counts = new LinkedHashMap<>();
		for (int i = 0; i < appMsgs.length(); i++) {
			JSONObject m = appMsgs.getJSONObject(i);
			if (m.getString("user").equals(user) && !m.optBoolean("READED")) {
				JSONObject c = counts.computeIfAbsent(m.getString("APP_ID"), id -> new JSONObject());
				c.put("APP_ID", m.getInt("APP_ID")).put("NAME", m.getString("APPNAME_CH")).put("COUNT", c.optInt("COUNT") + 1);
			}
		}
		return new JSONObject().put("list", new JSONArray(counts.values()));
	}

	/** rest/client/app/msg/list: the signed-in user's messages, newest first, one page. */
	synchronized JSONObject appMsgs(String token, int index, int pageSize) throws JSONException {
		String user = signedIn(token);
		List<JSONObject> mine = new ArrayList<>();
		for (int i = 0; i < appMsgs.length(); i++)
			if (appMsgs.getJSONObject(i).getString("user").equals(user))
				mine.add(appMsgs.getJSONObject(i));
		mine.sort((x, y) -> Long.compare(y.optLong("ADDTIME"), x.optLong("ADDTIME")));
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * pageSize; i < mine.size() && i < index * pageSize; i++) {
			JSONObject m = new JSONObject(mine.get(i).toString());
			m.remove("user");
			m.remove("READED");
			list.put(m);
		}
		return new JSONObject().put("pageCount", Math.max(1, (mine.size() + pageSize - 1) / pageSize)).put("pageIndex", index)
				.put("count", mine.size()).put("list", list);
	}

	/** rest/client/app/msg/readed: marks one of the signed-in user's messages read. */
	synchronized boolean readAppMsg(String token, String msgId) throws JSONException {
		String user = signedIn(token);
		for (int i = 0; i < appMsgs.length(); i++) {
			JSONObject m = appMsgs.getJSONObject(i);
			if (m.getString("user").equals(user) && m.getString("ID").equals(msgId)) {
				m.put("READED", true);
				return true;
			}
		}
		throw new IllegalArgumentException("消息不存在：" + msgId);
	}
}
