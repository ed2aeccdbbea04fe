// Stand-in for the portal server's database, which is not part of this project: an in-memory store
// seeded from stubs/server/seed.json. Every reply is built here from what the store holds, and what
// a client posts is stored, so it shows in later replies.
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
}
