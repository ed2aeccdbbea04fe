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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		hotMsgs = seed.getJSONArray("hotMsgs");
		a = seed.getJSONArray("talkGroups");
		for (int i = 0; i < a.length(); i++)
			talkGroups.add(a.getJSONObject(i));
		signInSeed(seed);
		seedApps(seed);
		homeSeed(seed);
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
		return friends(user, type);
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

	// contacts
	private final Map<String, byte[]> files = new HashMap<>(); // uploaded avatars by path under /mp/
	private int nextUpload;

	/** An account as the app's parsers read it: TYPE, an absolute ICON, whether viewer follows it, an application account's services. */
	private JSONObject view(JSONObject stored, String viewer) throws JSONException {
		JSONObject a = new JSONObject(stored.toString());
		String type = a.getString("ACCOUNT_TYPE");
		a.remove("PASSWORD");
		a.put("TYPE", type).put("ICON", absolute(a.getString("ICON")));
		a.put("friend", following(viewer, type).contains(a.getString("ACCOUNT")));
		if ("applicationUser".equals(type)) {
			JSONArray services = new JSONArray();
			for (String key : SERVICES)
				services.put(new JSONObject().put("SERVICEFOR", key).put("SERVICETYPE", "http")
						.put("URL", base + "android/service/" + a.getString("ACCOUNT") + "/" + key));
			a.put("services", services);
			JSONArray menus = a.optJSONArray("customMenus");
			for (int i = 0; menus != null && i < menus.length(); i++)
				absoluteUrls(menus.getJSONObject(i).getJSONArray("Menus"));
		}
		return a;
	}

	private void absoluteUrls(JSONArray menus) throws JSONException {
		for (int i = 0; i < menus.length(); i++) {
			JSONObject m = menus.getJSONObject(i);
			if (m.has("URL"))
				m.put("URL", absolute(m.getString("URL")));
			if (m.has("subMenus"))
				absoluteUrls(m.getJSONArray("subMenus"));
		}
	}

	/** android/friends/list: the accounts of the given type that user follows. */
	synchronized JSONArray friends(String user, String type) throws JSONException {
		account(user);
		JSONArray out = new JSONArray();
		for (String friend : following(user, type))
			out.put(view(account(friend), user));
		return out;
	}

	/** android/friends/add. */
	synchronized void follow(String user, String friend, String type) {
		account(user);
		if (!account(friend).optString("ACCOUNT_TYPE").equals(type))
			throw new IllegalArgumentException("账号类型不符：" + friend);
		if (user.equals(friend) || following(user, type).contains(friend))
			throw new IllegalArgumentException("已关注该账号");
		follows.add(new String[] { user, friend, type });
	}

	/** android/accounts/listBasic (pageNo 0: all) and android/accounts/list: accounts of a type whose name or account holds the key words. */
	synchronized JSONArray accounts(String user, String keyWords, String type, int pageNo) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : accounts.values())
			if (a.getString("ACCOUNT_TYPE").equals(type) && !a.getString("ACCOUNT").equals(user)
					&& (a.getString("NAME").contains(keyWords) || a.getString("ACCOUNT").contains(keyWords)))
				list.add(view(a, user));
		int from = pageNo == 0 ? 0 : (pageNo - 1) * PAGE_SIZE, to = pageNo == 0 ? list.size() : pageNo * PAGE_SIZE;
		return new JSONArray(list.subList(Math.min(from, list.size()), Math.min(to, list.size())));
	}

	/** android/accounts/getAppAccountListInArea: the application accounts of an area. */
	synchronized JSONArray inArea(String user, String area) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : accounts.values())
			if ("applicationUser".equals(a.getString("ACCOUNT_TYPE")) && area.equals(a.optString("AREA")))
				out.put(view(a, user));
		return out;
	}

	/** android/accounts/peraccountmag and, with the PASSWORD of a quick-login account, android/accounts/paccountCapacity. */
	synchronized JSONObject profile(String account, String viewer, boolean own) throws JSONException {
		JSONObject a = account(account);
		JSONObject out = view(a, viewer);
		if (own && a.has("PASSWORD"))
			out.put("PASSWORD", a.getString("PASSWORD"));
		return out;
	}

	/** android/accounts/editMsg: new nickname and intro, and the uploaded avatar if one came. */
	synchronized void edit(String account, String name, String info, byte[] avatar) throws JSONException {
		JSONObject a = account(account);
		a.put("NAME", name).put("INFORMATION", info);
		if (avatar != null) {
			String path = "upload/" + account + "_" + ++nextUpload + ".jpg";
			files.put(path, avatar);
			a.put("ICON", path);
		}
	}

	/** An uploaded file under /mp/, or null. */
	synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** android/accounts/userActivate: a quick-login account ("((q))" after its password) becomes a plain one. */
	synchronized void activate(String account, String password) throws JSONException {
		JSONObject a = account(account);
		if (!(password + "((q))").equals(a.optString("PASSWORD")))
			throw new IllegalArgumentException("账号无需激活或密码不符");
		a.put("PASSWORD", password);
	}

	// talk groups: a group's topics, their replies and counts, hot topics
	private final List<JSONObject> topics = new ArrayList<>(); // each names its group in TG_ID
	private final List<JSONObject> topicReplies = new ArrayList<>(); // each names its topic in TOPIC_ID
	private int nextTopicId, nextReplyId;

	synchronized void seedTalk(JSONObject seed) throws JSONException {
		JSONArray a = seed.getJSONArray("topics");
		for (int i = 0; i < a.length(); i++) {
			topics.add(a.getJSONObject(i));
			nextTopicId = Math.max(nextTopicId, a.getJSONObject(i).getInt("ID"));
		}
		a = seed.getJSONArray("topicReplies");
		for (int i = 0; i < a.length(); i++) {
			topicReplies.add(a.getJSONObject(i));
			nextReplyId = Math.max(nextReplyId, a.getJSONObject(i).getInt("ID"));
		}
	}

	private JSONObject topic(int id) {
		for (JSONObject t : topics)
			if (t.optInt("ID") == id)
				return t;
		throw new IllegalArgumentException("话题不存在：" + id);
	}

	/** One page of items, newest first, each with the given keys. */
	private static JSONObject newestPage(List<JSONObject> items, int pageNo, String... keys) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < items.size() && i < pageNo * PAGE_SIZE; i++) {
			JSONObject item = new JSONObject();
			for (String k : keys)
				item.put(k, items.get(items.size() - 1 - i).get(k));
			list.put(item);
		}
		int pageCount = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		return new JSONObject().put("pageCount", pageCount).put("pageIndex", pageNo).put("list", list);
	}

	/** rest/client/talkgroup/topic/list. */
	synchronized JSONObject topics(String tgId, int pageNo) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : topics)
			if (t.getString("TG_ID").equals(tgId))
				list.add(t);
		return newestPage(list, pageNo, "ID", "TOPIC_NAME", "TOPIC_CONTENT", "AUTHOR", "PUB_TIME", "MEMBER_COUNT", "RECOM");
	}

	/** rest/client/talkgroup/topic/add: a new topic in the group, which counts it. */
	synchronized int addTopic(String tgId, String user, String name, String content) throws JSONException {
		JSONObject group = null;
		for (JSONObject g : talkGroups)
			if (g.getString("ID").equals(tgId))
				group = g;
		if (group == null)
			throw new IllegalArgumentException("讨论组不存在：" + tgId);
		group.put("TOPICCOUNT", group.optInt("TOPICCOUNT") + 1);
		topics.add(new JSONObject().put("ID", ++nextTopicId).put("TG_ID", tgId).put("TOPIC_NAME", name).put("TOPIC_CONTENT", content)
				.put("AUTHOR", account(user).getString("NAME")).put("PUB_TIME", System.currentTimeMillis()).put("MEMBER_COUNT", 1).put("RECOM", 0));
		return nextTopicId;
	}

	/** rest/client/talkgroup/topic/recom: the topic's new recommend count. */
	synchronized int recommend(int topicId) throws JSONException {
		JSONObject t = topic(topicId);
		t.put("RECOM", t.getInt("RECOM") + 1);
		return t.getInt("RECOM");
	}

	/** rest/client/talkgroup/topic/reply/list. */
	synchronized JSONObject replies(int topicId, int pageNo) throws JSONException {
		topic(topicId);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : topicReplies)
			if (r.getInt("TOPIC_ID") == topicId)
				list.add(r);
		return newestPage(list, pageNo, "ID", "CONTENT", "AUTHOR", "PUB_TIME");
	}

	/** rest/client/talkgroup/topic/reply: a new reply; a first-time poster joins the topic's members. */
	synchronized int addReply(int topicId, String user, String content) throws JSONException {
		JSONObject t = topic(topicId);
		String name = account(user).getString("NAME");
		boolean member = t.getString("AUTHOR").equals(name);
		for (JSONObject r : topicReplies)
			member |= r.getInt("TOPIC_ID") == topicId && r.getString("AUTHOR").equals(name);
		if (!member)
			t.put("MEMBER_COUNT", t.getInt("MEMBER_COUNT") + 1);
		topicReplies.add(new JSONObject().put("ID", ++nextReplyId).put("TOPIC_ID", topicId).put("CONTENT", content).put("AUTHOR", name)
				.put("PUB_TIME", System.currentTimeMillis()));
		return nextReplyId;
	}

	/** android/forum/hotTopics: the most recommended topics; here PUB_TIME is text and the count is AMOUNT_RECOM. */
	synchronized JSONArray hotTopics() throws JSONException {
		List<JSONObject> list = new ArrayList<>(topics);
		list.sort((x, y) -> Integer.compare(y.optInt("RECOM"), x.optInt("RECOM")));
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size() && i < PAGE_SIZE; i++) {
			JSONObject t = list.get(i);
			out.put(new JSONObject().put("ID", t.get("ID")).put("TOPIC_NAME", t.get("TOPIC_NAME")).put("TOPIC_CONTENT", t.get("TOPIC_CONTENT"))
					.put("AUTHOR", t.get("AUTHOR")).put("PUB_TIME", format.format(new java.util.Date(t.getLong("PUB_TIME"))))
					.put("MEMBER_COUNT", t.get("MEMBER_COUNT")).put("AMOUNT_RECOM", t.get("RECOM")));
		}
		return out;
	}

	// shares: comments, agree; ShareService: app use, client logs, web services
	private final List<JSONObject> comments = new ArrayList<>();
	private final List<JSONObject> appUses = new ArrayList<>();
	private final List<JSONObject> logs = new ArrayList<>();
	private final Map<String, JSONObject> webServices = new LinkedHashMap<>();

	/** Reads the seed's comments and web services. */
	synchronized void seedShareParts(JSONObject seed) throws JSONException {
		JSONArray a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++)
			comments.add(a.getJSONObject(i));
		a = seed.getJSONArray("webServices");
		for (int i = 0; i < a.length(); i++)
			webServices.put(a.getJSONObject(i).getString("NAME"), a.getJSONObject(i));
	}

	/** android/share/update_agree_count: the share's agree count becomes count. */
	synchronized void agree(int shareId, int count) throws JSONException {
		share(shareId).put("AGREECOUNT", count);
	}

	/** android/share/share_comment/get: a share's comments, newest first, PAGE_SIZE a page. */
	synchronized JSONArray comments(int shareId, int pageNo) throws JSONException {
		share(shareId);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : comments)
			if (c.getInt("SHAREID") == shareId)
				list.add(0, c);
		JSONArray out = new JSONArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < pageNo * PAGE_SIZE; i++) {
			JSONObject c = new JSONObject(list.get(i).toString());
			JSONObject acc = account(c.getString("SHAREACCOUNT"));
			out.put(c.put("NAME", acc.getString("NAME")).put("ICON", absolute(acc.getString("ICON"))));
		}
		return out;
	}

	/** android/share/share_comment/add: stores a comment and counts it on the share. */
	synchronized void addComment(int shareId, String user, String content) throws JSONException {
		if (content.trim().isEmpty())
			throw new IllegalArgumentException("评论内容为空");
		account(user);
		JSONObject s = share(shareId);
		comments.add(new JSONObject().put("ID", comments.size() + 1).put("SHAREID", shareId).put("SHAREACCOUNT", user)
				.put("CONTENT", content).put("TIME", System.currentTimeMillis()));
		s.put("COMMENTCOUNT", s.getInt("COMMENTCOUNT") + 1);
	}

	/** rest/client/app/use: records that a client used an app. */
	synchronized void appUse(Map<String, String> p) throws JSONException {
		appUses.add(new JSONObject(p).put("TIME", System.currentTimeMillis()));
	}

	synchronized List<JSONObject> appUses() {
		return new ArrayList<>(appUses);
	}

	/** A client app's log upload (android/accounts/editMsg with pltVersion): the fields and the file's text. */
	synchronized void addLog(Map<String, String> p) throws JSONException {
		logs.add(new JSONObject(p));
	}

	synchronized List<JSONObject> logs() {
		return new ArrayList<>(logs);
	}

	/**
	 * rest/rout/invokeWebServiceWithXml: a seeded web service answers the openid and openkey it was
	 * granted to with its reply XML around the request's param; any other call gets "-1". The
	 * payload goes out in the 14-character wrapper {"result_xml": and a closing brace.
	 */
	synchronized String invokeWebService(String serviceName, String openid, String openkey, String area, String param) {
		JSONObject ws = webServices.get(serviceName);
		String payload = "-1";
		if (ws != null && ws.optString("OPENID").equals(openid) && ws.optString("OPENKEY").equals(openkey))
			payload = "<result><service>" + serviceName + "</service><area>" + area + "</area><data>" + param + "</data></result>";
		return "{\"result_xml\":" + payload + "}";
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

	// app repository: the apps, the users' apps and the sign-in tokens
	private final List<JSONObject> apps = new ArrayList<>();
	private final List<String[]> userApps = new ArrayList<>(); // {user, appId, category, versionCode}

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

	// quick apps: menus per app, their forms, points and the points' dialog data
	private final Map<String, JSONArray> quickMenus = new HashMap<>();
	private final Map<String, JSONObject> quickForms = new HashMap<>();
	private final List<JSONObject> quickPoints = new ArrayList<>();

	synchronized void seedQuickApps(JSONObject seed) throws JSONException {
		JSONObject q = seed.getJSONObject("quickApps");
		for (Iterator<String> it = q.getJSONObject("menus").keys(); it.hasNext();) {
			String app = it.next();
			quickMenus.put(app, q.getJSONObject("menus").getJSONArray(app));
		}
		for (Iterator<String> it = q.getJSONObject("forms").keys(); it.hasNext();) {
			String form = it.next();
			quickForms.put(form, q.getJSONObject("forms").getJSONObject(form));
		}
		JSONArray a = q.getJSONArray("points");
		for (int i = 0; i < a.length(); i++)
			quickPoints.add(a.getJSONObject(i));
	}

	/** rest/client/quickApp/load: an app's menus; an attribute value may start with {base}, this server's address, and ATTRI goes out as a string. */
	synchronized JSONObject quickApp(String appId) throws JSONException {
		JSONArray menus = quickMenus.get(appId);
		if (menus == null)
			throw new IllegalArgumentException("应用不存在：" + appId);
		JSONArray out = new JSONArray();
		for (int i = 0; i < menus.length(); i++) {
			JSONObject m = new JSONObject(menus.getJSONObject(i).toString());
			String attri = m.getJSONArray("ATTRI").toString().replace("{base}", base);
			out.put(m.put("ATTRI", attri));
		}
		return new JSONObject().put("quickMenuList", out);
	}

	synchronized JSONObject quickForm(String name) {
		JSONObject f = quickForms.get(name);
		if (f == null)
			throw new IllegalArgumentException("表单不存在：" + name);
		return f;
	}

	/**
	 * The points of an app as rows of NAME/VALUE elements; a parameter named like a point's field
	 * (a form condition) keeps the points whose field holds it, and "&"-joined choices keep any.
	 */
	synchronized JSONObject quickPoints(String app, Map<String, String> p) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject point : quickPoints) {
			if (!point.getString("app").equals(app) || !matches(point, p))
				continue;
			JSONArray row = new JSONArray();
			for (String k : new String[] { "id", "latitude", "longitude", "title", "describe" })
				row.put(new JSONObject().put("NAME", k).put("VALUE", point.get(k).toString()));
			data.put(row);
		}
		return new JSONObject().put("index", 1).put("page", 1).put("data", data);
	}

	private static boolean matches(JSONObject point, Map<String, String> p) {
		JSONObject fields = point.optJSONObject("fields");
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (fields == null || !fields.has(e.getKey()) || e.getValue().isEmpty())
				continue;
			boolean any = false;
			for (String choice : e.getValue().split("&"))
				any |= fields.optString(e.getKey()).contains(choice);
			if (!any)
				return false;
		}
		return true;
	}

	/** A point's dialog data: its fields and the app it opens ("intent:<appId>|<action>|station=<id>"). */
	synchronized JSONObject quickDataSource(int id) throws JSONException {
		for (JSONObject point : quickPoints)
			if (point.getInt("id") == id) {
				JSONObject record = new JSONObject(point.optJSONObject("fields") == null ? "{}" : point.getJSONObject("fields").toString());
				record.put("intent", "intent:" + point.getString("invoke") + "|droid.app.hp.STATION|station=" + id);
				return new JSONObject().put("data", new JSONArray().put(record));
			}
		throw new IllegalArgumentException("站点不存在：" + id);
	}

	// messages
	private final JSONArray hotMsgs;
	private final Map<String, List<String>> inbox = new HashMap<>(); // pending message XML by receiver

	/** The text of one element of a message XML, CDATA or not; "" when absent. */
	static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** android/message/send: keeps the message for its receiver; a picture sent as Base64 is stored and handed on as its URL. */
	synchronized void deliver(String xml) {
		String to = element(xml, "To");
		account(to);
		String msg = xml.substring(xml.indexOf("<xml>"));
		String pic = element(msg, "Pic");
		if (!pic.isEmpty() && !pic.startsWith("http")) {
			String path = "upload/msg_" + ++nextUpload + ".jpg";
			files.put(path, Base64.getDecoder().decode(pic));
			msg = msg.replace(pic, absolute(path));
		}
		inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(msg);
	}

	/** android/message/getMessage: the user's pending messages, handed out once. */
	synchronized String takeMessages(String user) {
		List<String> pending = inbox.remove(user);
		return "<msgs>" + (pending == null ? "" : String.join("", pending)) + "</msgs>";
	}

	/** The application accounts, whose service URLs the server answers. */
	synchronized List<String> serviceAccounts() throws JSONException {
		List<String> out = new ArrayList<>();
		for (JSONObject a : accounts.values())
			if ("applicationUser".equals(a.getString("ACCOUNT_TYPE")))
				out.add(a.getString("ACCOUNT"));
		return out;
	}

	/**
	 * An application account's services and menus: text gets an echo, a picture a receipt, a menu click a reply naming
	 * its key, attention the account's articles, and location or search the articles as rows.
	 */
	synchronized String serviceReply(String account, String xml) throws JSONException {
		JSONObject a = account(account);
		String type = element(xml, "MsgType"), body;
		if ("text".equals(type))
			body = text("已收到：" + element(xml, "Content"));
		else if ("image".equals(type))
			body = text("已收到图片");
		else if ("event".equals(type) && !"search".equals(element(xml, "Event")))
			body = text("菜单" + element(xml, "EventKey") + "：请稍候，结果将推送给您");
		else {
			StringBuilder items = new StringBuilder();
			JSONArray articles = a.optJSONArray("articles");
			for (int i = 0; articles != null && i < articles.length(); i++) {
				JSONObject t = articles.getJSONObject(i);
				items.append("<item><Title><![CDATA[").append(t.getString("Title")).append("]]></Title><Description><![CDATA[")
						.append(t.getString("Description")).append("]]></Description><PicUrl><![CDATA[").append(absolute(t.getString("PicUrl")))
						.append("]]></PicUrl><Url><![CDATA[").append(absolute(t.getString("Url"))).append("]]></Url></item>");
			}
			if (items.length() == 0)
				return "<msgs></msgs>";
			body = "<MsgType><![CDATA[" + ("attention".equals(type) ? "attention" : "news") + "]]></MsgType><Articles>" + items + "</Articles>";
		}
		return "<msgs><xml><To><![CDATA[" + element(xml, "From") + "]]></To><From><![CDATA[" + account + "]]></From><CreateTime>"
				+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + "</CreateTime>" + body + "</xml></msgs>";
	}

	private static String text(String content) {
		return "<MsgType><![CDATA[text]]></MsgType><Content><![CDATA[" + content + "]]></Content>";
	}

	/** The web service's getShowHotMsg: the hot messages as HotMsg records in a SOAP reply. */
	synchronized String hotMsgs() throws JSONException {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getShowHotMsgResponse>");
		for (int i = 0; i < hotMsgs.length(); i++) {
			JSONObject h = hotMsgs.getJSONObject(i);
			out.append("<HotMsg>");
			for (String k : new String[] { "Id", "From", "Title", "Content", "ReadCount", "Url", "Time" })
				out.append('<').append(k).append("><![CDATA[").append("Url".equals(k) ? absolute(h.getString(k)) : h.get(k)).append("]]></").append(k).append('>');
			out.append("</HotMsg>");
		}
		return out.append("</getShowHotMsgResponse></soap:Body></soap:Envelope>").toString();
	}

	/** rest/client/serviceapp/get: the area's public service account, its menus flat (MENULEVEL 1, or 2 with PARENT). */
	synchronized JSONObject serviceApp(String area) throws JSONException {
		for (JSONObject a : accounts.values())
			if ("service".equals(a.optString("BUSINESS_TYPE")) && area.equals(a.optString("AREA"))) {
				JSONObject v = view(a, "");
				JSONArray flat = new JSONArray(), groups = v.getJSONArray("customMenus");
				int id = 0;
				for (int g = 0; g < groups.length(); g++) {
					JSONArray menus = groups.getJSONObject(g).getJSONArray("Menus");
					for (int i = 0; i < menus.length(); i++) {
						JSONObject m = menus.getJSONObject(i);
						int parent = ++id;
						flat.put(new JSONObject(m.toString()).put("CAPACITY", groups.getJSONObject(g).getString("capacity")).put("ID", parent)
								.put("MENULEVEL", 1).put("MENU_KEY", m.optString("MENU_KEY")).put("URL", m.optString("URL")));
						JSONArray subs = m.optJSONArray("subMenus");
						for (int k = 0; subs != null && k < subs.length(); k++)
							flat.put(new JSONObject(subs.getJSONObject(k).toString()).put("CAPACITY", groups.getJSONObject(g).getString("capacity"))
									.put("ID", ++id).put("MENULEVEL", 2).put("PARENT", parent));
					}
				}
				return v.put("customMenus", flat);
			}
		throw new IllegalArgumentException("该区域没有公众服务：" + area);
	}

	// scanner and nearby apps: the accounts' scan and map capacities with their menus
	synchronized void seedCapacities(JSONObject seed) throws JSONException {
		JSONObject caps = seed.getJSONObject("capacities");
		for (Iterator<String> it = caps.keys(); it.hasNext();) {
			String account = it.next();
			JSONObject a = account(account), add = caps.getJSONObject(account);
			for (String key : new String[] { "capacitys", "customMenus" }) {
				JSONArray to = a.optJSONArray(key), from = add.optJSONArray(key);
				if (to == null)
					a.put(key, to = new JSONArray());
				for (int i = 0; from != null && i < from.length(); i++)
					to.put(from.get(i));
			}
		}
	}

	/** android/friends/frilistCapacity: the application accounts user follows that have the capacity (scan, map). */
	synchronized JSONArray followedWithCapacity(String user, String capacity) throws JSONException {
		JSONArray out = new JSONArray();
		for (String friend : following(user, "applicationUser")) {
			JSONArray caps = account(friend).optJSONArray("capacitys");
			for (int i = 0; caps != null && i < caps.length(); i++)
				if (capacity.equals(caps.getJSONObject(i).optString("CAPACITY"))) {
					out.put(view(account(friend), user));
					break;
				}
		}
		return out;
	}

	// home screen: ads, announcements, recommended apps
	private JSONArray homeAds, announcements, recommendApps;

	private void homeSeed(JSONObject seed) throws JSONException {
		homeAds = seed.getJSONArray("homeAds");
		announcements = seed.getJSONArray("announcements");
		recommendApps = seed.getJSONArray("recommendApps");
	}

	/** rest/client/home/adimg/list: the home screen's ad images. */
	synchronized JSONArray homeAds() {
		return homeAds;
	}

	/** rest/client/announcement/list: a page of the announcements holding the key words, newest first. */
	synchronized JSONObject announcements(String keywords, int index, int pageSize) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < announcements.length(); i++) {
			JSONObject a = announcements.getJSONObject(i);
			if (a.getString("TITLE").contains(keywords) || a.getString("DESCRIPTION").contains(keywords))
				found.add(a);
		}
		found.sort((x, y) -> Long.compare(y.optLong("TIME"), x.optLong("TIME")));
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * pageSize; i < found.size() && i < index * pageSize; i++)
			list.put(found.get(i));
		return new JSONObject().put("pageCount", Math.max(1, (found.size() + pageSize - 1) / pageSize)).put("pageIndex", index).put("list", list);
	}

	/** rest/client/app/recommend/list: a page of the recommended apps, with the user's added state. */
	synchronized JSONObject recommendApps(String user, int index, int pageSize) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * pageSize; i < recommendApps.length() && i < index * pageSize; i++)
			list.put(appRow(app(recommendApps.getString(i)), user));
		return new JSONObject().put("pageCount", Math.max(1, (recommendApps.length() + pageSize - 1) / pageSize)).put("pageIndex", index).put("list", list);
	}

	// home: scenes, leaders' tasks, A/B-face products, promotions
	private JSONArray scenes, tasks, products, promotions;

	synchronized void seedHome(JSONObject seed) throws JSONException {
		scenes = seed.getJSONArray("scenes");
		tasks = seed.getJSONArray("tasks");
		products = seed.getJSONArray("products");
		promotions = seed.getJSONArray("promotions");
	}

	/** rest/client/app/scene/list: one APP row per app of each scene, carrying the scene's id and icon. */
	synchronized JSONObject scenes(String user) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < scenes.length(); i++) {
			JSONObject scene = scenes.getJSONObject(i);
			JSONArray ids = scene.getJSONArray("apps");
			for (int j = 0; j < ids.length(); j++)
				list.put(appRow(app(ids.getString(j)), user).put("SCENEID", scene.getString("SCENEID")).put("SCENEICON", scene.getString("SCENEICON")));
		}
		return new JSONObject().put("error", false).put("list", list);
	}

	/** rest/client/task/leader/list: the tasks of the account in the posted user information (the sign-in's userinfo). */
	synchronized JSONObject leaderTasks(String userInfo) throws JSONException {
		String user;
		try {
			user = account(new JSONObject(userInfo).getString("ACCOUNT")).getString("ACCOUNT");
		} catch (Exception e) {
			return new JSONObject().put("RESULT", false).put("MSG", "用户信息无效，请重新登录");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < tasks.length(); i++)
			if (tasks.getJSONObject(i).getString("user").equals(user))
				list.put(tasks.getJSONObject(i));
		return new JSONObject().put("RESULT", true).put("LIST", list);
	}

	/** rest/client/abface/product/list: a page of the category's products (all of them for an empty category). */
	synchronized JSONObject products(String catg, int index, int pageSize) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < products.length(); i++)
			if (catg.isEmpty() || catg.equals(products.getJSONObject(i).getString("CATG")))
				list.add(products.getJSONObject(i));
		JSONArray out = new JSONArray();
		for (int i = (index - 1) * pageSize; i < list.size() && i < index * pageSize; i++)
			out.put(list.get(i));
		return new JSONObject().put("pageIndex", index).put("pageCount", Math.max(1, (list.size() + pageSize - 1) / pageSize)).put("list", out);
	}

	/** rest/client/abface/show/list: the products shown on the A face. */
	synchronized JSONArray aFace() throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < products.length(); i++)
			if (products.getJSONObject(i).optBoolean("AFACE"))
				out.put(products.getJSONObject(i));
		return out;
	}

	/** android/mall/indexPromotions and promotionsInArea(BySeller): the promotions running now, of the area and seller where given. */
	synchronized JSONArray promotions(String area, String seller) throws JSONException {
		JSONArray out = new JSONArray();
		long now = System.currentTimeMillis();
		for (int i = 0; i < promotions.length(); i++) {
			JSONObject p = promotions.getJSONObject(i);
			if ((area == null || area.equals(p.getString("AREA"))) && (seller == null || seller.equals(p.getString("SELLER")))
					&& p.getLong("START_TIME") <= now && now <= p.getLong("END_TIME"))
				out.put(new JSONObject(p.toString()).put("IMG", absolute(p.getString("IMG"))));
		}
		return out;
	}
}
