// Stand-in for the portal server, which is not part of this project: a small working replacement on
// com.sun.net.httpserver, bound to 127.0.0.1 on a free port. The app's calls are form POSTs under
// http://127.0.0.1:<port>/mp/; each endpoint answers JSON built from the in-memory Store (seeded from
// stubs/server/seed.json; sign-in answers XML, the update download a package), and any *.png path
// under /mp/ gets a generated image.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PortalServer {
	static final String SEED = "stubs/server/seed.json";

	private static PortalServer instance;

	private interface Endpoint {
		Object reply(Map<String, String> p) throws Exception;
	}

	private final HttpServer http;
	private final Store store;
	private final Map<String, Endpoint> endpoints = new HashMap<>();

	/** The running server, started on the first call. */
	public static synchronized PortalServer start() {
		if (instance == null) {
			try {
				instance = new PortalServer();
			} catch (Exception e) {
				throw new IllegalStateException("portal stand-in failed to start", e);
			}
		}
		return instance;
	}

	private PortalServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		store = new Store(seed, "http://127.0.0.1:" + getPort() + "/mp/");

		endpoints.put("android/share/get", p -> store.shares(need(p, "account"), page(p), false));
		endpoints.put("android/share/getMy", p -> store.shares(need(p, "account"), page(p), true));
		Endpoint add = p -> {
			String type = p.getOrDefault("type", "share");
			int id = store.addShare(need(p, "account"), need(p, "content"), type,
					"forward".equals(type) ? need(p, "referShare") : null);
			return new JSONObject().put("result", true).put("ID", id);
		};
		endpoints.put("android/share/add", add);
		endpoints.put("android/share/add2", add);
		endpoints.put("android/friends/frilist", p -> store.followed(user(p), type(p)));
		endpoints.put("android/friends/delete", p -> {
			if (!store.unfollow(user(p), need(p, "userFriend"), type(p)))
				throw new IllegalArgumentException("未关注该账号");
			return new JSONObject().put("result", true);
		});
		endpoints.put("android/accounts/search", p -> store.search(need(p, "account"), p.getOrDefault("keyWords", ""), page(p)));
		endpoints.put("rest/client/talkgroup/list", p -> store.talkGroups(page(p)));
		// contacts
		endpoints.put("android/friends/list", p -> store.friends(user(p), type(p)));
		endpoints.put("android/friends/add", p -> {
			store.follow(user(p), need(p, "userFriend"), type(p));
			return new JSONObject().put("result", true);
		});
		endpoints.put("android/accounts/listBasic", p -> store.accounts(need(p, "account"), p.getOrDefault("keyWords", ""), type(p), 0));
		endpoints.put("android/accounts/list", p -> store.accounts(need(p, "account"), p.getOrDefault("keyWords", ""), type(p), page(p)));
		endpoints.put("android/accounts/getAppAccountListInArea", p -> store.inArea(need(p, "account"), need(p, "area")));
		endpoints.put("android/accounts/peraccountmag", p -> store.profile(need(p, "account"), need(p, "myaccount"), false));
		endpoints.put("android/accounts/paccountCapacity", p -> store.profile(need(p, "account"), need(p, "account"), true));
		endpoints.put("android/accounts/editMsg", p -> {
			String avatar = p.get(FILE);
			store.edit(need(p, "account"), need(p, "nick_name"), need(p, "reg_info"), avatar == null ? null : avatar.getBytes(StandardCharsets.ISO_8859_1));
			return new JSONObject().put("result", true);
		});
		endpoints.put("android/accounts/userActivate", p -> {
			store.activate(need(p, "account"), need(p, "password"));
			return new JSONObject().put("result", true);
		});

		// talk groups: topics, recommending, replies, hot topics
		store.seedTalk(new JSONObject(seed));
		endpoints.put("rest/client/talkgroup/topic/list", p -> store.topics(need(p, "tgId"), page(p)));
		endpoints.put("rest/client/talkgroup/topic/add", p -> new JSONObject().put("result", true)
				.put("ID", store.addTopic(need(p, "tgId"), need(p, "account"), need(p, "name"), need(p, "content"))));
		endpoints.put("rest/client/talkgroup/topic/recom", p -> new JSONObject().put("result", true)
				.put("RECOM", store.recommend(Integer.parseInt(need(p, "topicId")))));
		endpoints.put("rest/client/talkgroup/topic/reply/list", p -> store.replies(Integer.parseInt(need(p, "topicId")), page(p)));
		endpoints.put("rest/client/talkgroup/topic/reply", p -> new JSONObject().put("result", true)
				.put("ID", store.addReply(Integer.parseInt(need(p, "topicId")), need(p, "account"), need(p, "content"))));
		endpoints.put("android/forum/hotTopics", p -> store.hotTopics());

		// shares: agree and comments; ShareService for other apps: app use, log upload, web services
		store.seedShareParts(new JSONObject(seed));
		endpoints.put("android/share/update_agree_count", p -> {
			store.agree(Integer.parseInt(need(p, "shareId")), Integer.parseInt(need(p, "count")));
			return new JSONObject().put("result", true);
		});
		endpoints.put("android/share/share_comment/get", p -> store.comments(Integer.parseInt(need(p, "longId")), page(p)));
		endpoints.put("android/share/share_comment/add", p -> {
			store.addComment(Integer.parseInt(need(p, "shareId")), need(p, "shareAccount"), need(p, "content"));
			return new JSONObject().put("result", true);
		});
		// ShareService uploads a client's log to the profile endpoint; an empty reply means stored.
		Endpoint profile = endpoints.get("android/accounts/editMsg");
		endpoints.put("android/accounts/editMsg", p -> {
			if (!p.containsKey("pltVersion"))
				return profile.reply(p);
			store.addLog(p);
			return "";
		});
		endpoints.put("rest/rout/invokeWebServiceWithXml", p -> store.invokeWebService(need(p, "serviceName"),
				p.getOrDefault("openid", ""), p.getOrDefault("openkey", ""), p.getOrDefault("area", ""), p.getOrDefault("param", "")));

		// sign in, area, update check, app messages
		endpoints.put("rest/client/login", p -> store.login(p.get(BODY)));
		endpoints.put("rest/client/login/area/list", p -> new JSONObject().put("list", store.areas()));
		endpoints.put("rest/client/logoff", p -> new JSONObject().put("result", store.logoff(p.getOrDefault("token", ""))));
		endpoints.put("rest/client/versioncheck", p -> store.version());
		endpoints.put("rest/client/down", p -> store.apk());
		endpoints.put("rest/client/app/msg/polling", p -> store.msgCounts(need(p, "token")));
		endpoints.put("rest/client/app/msg/list", p -> store.appMsgs(need(p, "token"), Math.max(1, Integer.parseInt(p.getOrDefault("index", "1"))),
				Integer.parseInt(p.getOrDefault("pageSize", "20"))));
		endpoints.put("rest/client/app/msg/readed", p -> new JSONObject().put("result", store.readAppMsg(need(p, "token"), need(p, "msgId"))));

		// app repository
		endpoints.put("rest/client/app/list", p -> store.appList(store.user(p.get("token")), p.getOrDefault("keywords", ""), p.getOrDefault("added", "ALL"),
				p.getOrDefault("orderby", ""), number(p, "index"), number(p, "pageSize")));
		endpoints.put("rest/client/userApp/add", p -> {
			store.addUserApp(store.user(p.get("token")), need(p, "app"), need(p, "type"), p.get("category"), need(p, "version"));
			return new JSONObject().put("result", true);
		});
		endpoints.put("rest/client/userApp/remove", p -> {
			store.removeUserApp(store.user(p.get("token")), need(p, "app"));
			return new JSONObject().put("result", true);
		});
		endpoints.put("rest/client/app/use", p -> {
			store.appUse(p);
			return new JSONObject().put("access_key", store.accessKey(store.user(p.get("token")), need(p, "appId"), p.get("terminalId")));
		});

		// quick apps: menus, forms, points and the points' dialog data
		store.seedQuickApps(new JSONObject(seed));
		endpoints.put("rest/client/quickApp/load", p -> store.quickApp(need(p, "appId")));
		endpoints.put("rest/client/quickApp/form", p -> store.quickForm(need(p, "form")));
		endpoints.put("rest/client/quickApp/points", p -> store.quickPoints(need(p, "app"), p));
		endpoints.put("rest/client/quickApp/dataSource", p -> store.quickDataSource(Integer.parseInt(need(p, "id"))));

		// messages
		endpoints.put("android/accounts/gettype", p -> store.profile(need(p, "account"), "", false));
		endpoints.put("android/accounts/listCapacity", p -> store.profile(need(p, "account"), "", false));
		endpoints.put("android/message/getMessage", p -> store.takeMessages(need(p, "toUser")));
		for (String account : store.serviceAccounts())
			for (String key : new String[] { "ServiceForAttentionMsg", "ServiceForPicMsg", "ServiceForLocMsg", "menu" })
				endpoints.put("android/service/" + account + "/" + key, p -> store.serviceReply(account, need(p, BODY)));
		endpoints.put("android/public_res/list", p -> store.serviceReply(Store.element(need(p, BODY), "To"), need(p, BODY)));
		endpoints.put("rest/client/serviceapp/get", p -> store.serviceApp(need(p, "area")));
		endpoints.put("services", p -> {
			if (!need(p, BODY).contains("<getShowHotMsg"))
				throw new IllegalArgumentException("no such web service method");
			return store.hotMsgs();
		});
		endpoints.put("android/message/send", p -> {
			store.deliver(need(p, BODY));
			return new JSONObject().put("result", true);
		});

		endpoints.put("rest/client/app/usebyid", p -> store.appUse(store.user(p.get("token")), need(p, "appId"), null, p.get("terminalId")));
		endpoints.put("rest/client/app/usebyEnName", p -> store.appUse(store.user(p.get("token")), null, need(p, "appEnName"), p.get("terminalId")));
		endpoints.put("rest/client/userApp/list", p -> store.userAppList(store.user(p.get("token"))));
		endpoints.put("rest/client/userApp/category/modify", p -> {
			store.renameCategory(store.user(p.get("token")), need(p, "oldCategory"), need(p, "newCategory"));
			return new JSONObject().put("result", true);
		});
		endpoints.put("android/accounts/webpage", p -> store.webpages(p.getOrDefault("keywords", ""), page(p), number(p, "pageCount")));

		// scanner and nearby apps
		store.seedCapacities(new JSONObject(seed));
		endpoints.put("android/friends/frilistCapacity", p -> store.followedWithCapacity(need(p, "account"), need(p, "type")));

		// home screen: ads, announcements, recommended apps
		endpoints.put("rest/client/home/adimg/list", p -> store.homeAds());
		endpoints.put("rest/client/announcement/list", p -> store.announcements(p.getOrDefault("keywords", ""), number(p, "index"), number(p, "pageSize")));
		endpoints.put("rest/client/app/recommend/list", p -> store.recommendApps(store.user(p.get("token")), number(p, "index"), number(p, "pageSize")));
		// home: scenes, leaders' tasks, A/B-face products and their pictures, promotions
		store.seedHome(new JSONObject(seed));
		endpoints.put("rest/client/app/scene/list", p -> store.scenes(store.user(p.get("token"))));
		endpoints.put("rest/client/task/leader/list", p -> store.leaderTasks(p.get(BODY)));
		endpoints.put("rest/client/abface/product/list", p -> store.products(p.getOrDefault("catg", ""), number(p, "index"), number(p, "pageSize")));
		endpoints.put("rest/client/abface/show/list", p -> store.aFace());
		endpoints.put("rest/download/down", p -> Png.square(need(p, "file")));
		endpoints.put("android/mall/indexPromotions", p -> store.promotions(null, null));
		endpoints.put("android/mall/promotionsInArea", p -> store.promotions(need(p, "area"), null));
		endpoints.put("android/mall/promotionsInAreaBySeller", p -> store.promotions(need(p, "area"), need(p, "seller")));

		http.createContext("/mp/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal-stand-in");
			t.setDaemon(true);
			return t;
		}));
		// HttpServer's own dispatcher thread is not a daemon; start it from a daemon thread so it
		// inherits daemon status and never holds the JVM open.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	/** Signs the account in, as the login does, and gives its token. */
	public String signIn(String account) {
		return store.signIn(account);
	}

	private static int number(Map<String, String> p, String name) {
		return Math.max(1, Integer.parseInt(need(p, name).trim()));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** What clients recorded through rest/client/app/use, oldest first. */
	public List<JSONObject> appUses() {
		return store.appUses();
	}

	/** The client logs uploaded through ShareService, oldest first. */
	public List<JSONObject> logs() {
		return store.logs();
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null)
			throw new IllegalArgumentException("缺少参数：" + name);
		return v;
	}

	private static String user(Map<String, String> p) {
		return p.containsKey("userMyself") ? p.get("userMyself") : need(p, "account");
	}

	/** The follow type; AttentionFragment asks for "attention", meaning followed application accounts. */
	private static String type(Map<String, String> p) {
		String t = need(p, "type");
		return "attention".equals(t) ? "applicationUser" : t;
	}

	private static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1").trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/mp/".length());
			if (path.endsWith(".png")) {
				send(ex, 200, "image/png", Png.square(path));
				return;
			}
			byte[] file = store.file(path);
			if (file != null) {
				send(ex, 200, "image/jpeg", file);
				return;
			}
			if (path.endsWith(".apk")) {
				byte[] apk = store.apk(path);
				send(ex, apk == null ? 404 : 200, "application/vnd.android.package-archive", apk == null ? new byte[0] : apk);
				return;
			}
			Endpoint e = endpoints.get(path);
			if (e == null) {
				send(ex, 404, "application/json;charset=utf-8", error("no such endpoint: " + path));
				return;
			}
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("text/xml"))
				p.put(BODY, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			else if (type != null && type.startsWith("multipart/form-data"))
				multipart(readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), p);
			else {
				String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				form(raw, p);
				p.put(BODY, raw);
			}
			byte[] body;
			try {
				Object reply = e.reply(p);
				body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception bad) {
				body = error(String.valueOf(bad.getMessage()));
			}
			send(ex, 200, "application/json;charset=utf-8", body);
		} finally {
			ex.close();
		}
	}

	private static byte[] error(String msg) {
		try {
			return new JSONObject().put("errorMsg", msg).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty())
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The key under which a multipart request's file part is handed to its endpoint, as ISO-8859-1 text (its field name holds it as UTF-8 text). */
	private static final String FILE = "\0file";
	/** The key under which a request's raw body (XML, or the sign-in's encrypted text) is handed to its endpoint. */
	private static final String BODY = "\0body";

	private static void multipart(byte[] body, String boundary, Map<String, String> into) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head)
				continue;
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.length() - 2);
			if (part.substring(0, head).contains("filename="))
				into.put(FILE, value);
			into.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
