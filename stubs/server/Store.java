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
}
