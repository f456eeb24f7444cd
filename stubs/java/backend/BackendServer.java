/*
 * Working replacement of the app's backend (stubs/): the REST API under /v1/rest/ and /v2/rest/
 * that the app calls (see endpoints.md), served by the JDK's HTTP server on 127.0.0.1, with its
 * state in memory (BackendState) seeded from /backend/seed.json (BackendSeed). It also serves the
 * placeholder images: posters, news thumbnails, avatars and the Facebook stand-in's picture.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import backend.BackendState.Account;
import backend.BackendState.Failure;
import backend.BackendState.News;
import backend.BackendState.Post;

public final class BackendServer {

	private static final Pattern API = Pattern.compile("/v[12]/rest/(.+)");
	private static final Pattern AVATAR = Pattern.compile("/v1/rest/([^/]+)/avatar");
	private static final Pattern POSTER = Pattern.compile("/images/poster/(\\d+)(_p)?\\.png");
	private static final Pattern THUMB = Pattern.compile("/images/news/([^/]+)\\.png");
	private static final String JSON = "application/json; charset=utf-8";
	/** Guards the state: the server thread and the tests' accessors. */
	private static final Object LOCK = new Object();
	private static final Map<String, byte[]> IMAGES = new HashMap<String, byte[]>();

	private static HttpServer server;
	private static BackendState state;
	/** "METHOD path after /vN/rest/" of every API call since the start or the last reset. */
	private static final List<String> CALLS = new ArrayList<String>();

	private BackendServer() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0 = any free port), seeding the state the first time.
	 *
	 * @return the port
	 */
	public static synchronized int start(int port) {
		System.setProperty("java.awt.headless", "true");
		synchronized (LOCK) {
			if (state == null) {
				state = BackendSeed.load();
			}
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("port " + port, e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				BackendServer.handle(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Back to the seed state (sessions included). */
	public static void reset() {
		synchronized (LOCK) {
			state = BackendSeed.load();
			CALLS.clear();
		}
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend listening on http://127.0.0.1:" + port);
	}

	// What the tests may inspect =================================================================

	/** The parameters of the last reportProblem, plus "reporter"; null when none. */
	public static Map<String, String> lastProblemReport() {
		synchronized (LOCK) {
			return state.reports.isEmpty() ? null : new LinkedHashMap<String, String>(state.reports.get(state.reports.size() - 1));
		}
	}

	/** The e-mail of the last forgotPassword of a known account; null when none. */
	public static String lastPasswordReset() {
		synchronized (LOCK) {
			return state.passwordResets.isEmpty() ? null : state.passwordResets.get(state.passwordResets.size() - 1);
		}
	}

	/** The registration ids of a user's devices. */
	public static List<String> registeredDevices(String userID) {
		synchronized (LOCK) {
			List<String> ids = new ArrayList<String>();
			for (String[] device : state.devices) {
				if (device[0].equals(userID)) {
					ids.add(device[2]);
				}
			}
			return ids;
		}
	}

	/** The ids of the users who like a post. */
	public static List<String> postLikes(String postID) {
		synchronized (LOCK) {
			Post post = state.posts.get(postID);
			return post == null ? new ArrayList<String>() : new ArrayList<String>(post.likes);
		}
	}

	public static int postClicks(String postID) {
		synchronized (LOCK) {
			return state.post(postID).clicks;
		}
	}

	public static int postImpressions(String postID) {
		synchronized (LOCK) {
			return state.post(postID).impressions;
		}
	}

	/** How many times the API was called with this method and path, e.g. calls("POST", "p1/delete"). */
	public static int calls(String method, String path) {
		synchronized (LOCK) {
			return Collections.frequency(CALLS, method + " " + path);
		}
	}

	/** Whether the user holds a valid token (logged in and not logged off). */
	public static boolean hasSession(String userID) {
		synchronized (LOCK) {
			return state.tokens.containsValue(userID);
		}
	}

	/** Publishes a news item now, as a feed would; returns its id. */
	public static String publishNews(String title, String content) {
		synchronized (LOCK) {
			News news = new News();
			news.id = "n" + (state.news.size() + 1);
			news.title = title;
			news.summary = title;
			news.content = content;
			news.feedName = "Cinema Hoje";
			news.url = "http://news.example/" + news.id;
			news.color = "#2E7D32";
			news.date = state.stamp();
			state.news.put(news.id, news);
			return news.id;
		}
	}

	// HTTP ========================================================================================

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			Matcher m;
			byte[] image = null;
			synchronized (LOCK) {
				state.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
				if ((m = POSTER.matcher(path)).matches() && state.movies.containsKey(Integer.valueOf(m.group(1)))) {
					boolean small = m.group(2) != null;
					image = png(small ? 100 : 300, small ? 150 : 450, state.movies.get(Integer.valueOf(m.group(1))).color, false);
				} else if ((m = THUMB.matcher(path)).matches() && state.news.containsKey(m.group(1))) {
					image = png(160, 120, state.news.get(m.group(1)).color, false);
				} else if ((m = AVATAR.matcher(path)).matches()) {
					Account a = state.accounts.get(m.group(1));
					image = a != null && a.avatar != null ? a.avatar : png(100, 100, "#9E9E9E", true);
				} else if (path.equals("/facebook/picture")) {
					image = png(100, 100, "#3B5998", false);
				}
			}
			if (image != null) {
				boolean jpeg = image.length > 1 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
				send(exchange, 200, jpeg ? "image/jpeg" : "image/png", image);
				return;
			}
			if (!(m = API.matcher(path)).matches()) {
				throw new Failure(404, "NotFound");
			}
			String method = exchange.getRequestMethod();
			synchronized (LOCK) {
				CALLS.add(method + " " + m.group(1));
			}
			String form;
			if (method.equals("POST")) {
				try (InputStream in = exchange.getRequestBody()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					form = new String(body.toByteArray(), StandardCharsets.UTF_8);
				}
			} else {
				form = exchange.getRequestURI().getRawQuery();
			}
			Object answer;
			synchronized (LOCK) {
				answer = route(method, m.group(1).split("/"), params(form), exchange.getRequestHeaders().getFirst("App-Token"));
			}
			send(exchange, 200, JSON, BackendState.MAPPER.writeValueAsBytes(answer));
		} catch (Failure f) {
			Map<String, Object> error = BackendState.map("location", path, "name", f.getMessage());
			if (f.status == 401) {
				error.put("description", "Sua sessão expirou. Entre novamente.");
			}
			send(exchange, f.status, JSON, BackendState.MAPPER.writeValueAsBytes(error));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, JSON, BackendState.MAPPER.writeValueAsBytes(BackendState.map("location", path, "name", e.toString())));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** a=b&c=d, form-encoded (GET query string or POST body). */
	private static Map<String, String> params(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static byte[] png(int width, int height, String color, boolean circle) throws IOException {
		String key = width + "x" + height + color + circle;
		if (!IMAGES.containsKey(key)) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.decode(color));
			if (circle) {
				g.fillOval(0, 0, width, height);
			} else {
				g.fillRect(0, 0, width, height);
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			IMAGES.put(key, out.toByteArray());
		}
		return IMAGES.get(key);
	}

	/**
	 * One REST call: the path after /vN/rest/ split at "/", and its parameters. Every call but
	 * auth, forgotPassword, available and userNew needs a known App-Token (else 401 with a
	 * description, which the app turns into a logout); unregisterDevice also takes one that logoff
	 * ended.
	 */
	private static Object route(String method, String[] seg, Map<String, String> p, String token) {
		BackendState s = state;
		boolean news = seg[0].equals("news");
		if (seg.length > 3 || (seg.length == 3 && !news)) {
			throw new Failure(404, "NotFound");
		}
		String call = method + " " + (seg.length == 1 ? seg[0] : news ? (seg.length == 2 ? "news/" + seg[1] : "news/*/" + seg[2]) : "*/" + seg[1]);
		String id = news && seg.length == 3 ? seg[1] : seg[0];

		switch (call) {
			case "GET auth":
				return s.auth(p);
			case "POST forgotPassword":
				return s.forgotPassword(p);
			case "GET available":
				return s.available(p);
			case "POST userNew":
				return s.userNew(p);
			default:
				break;
		}

		Account me = s.byToken(token);
		if (me == null && call.equals("POST */unregisterDevice") && s.endedTokens.containsKey(token)) {
			me = s.accounts.get(s.endedTokens.get(token));
		}
		if (me == null) {
			throw new Failure(401, "InvalidToken");
		}
		switch (call) {
			// session and account
			case "GET */initAccess":
				return s.initAccess(me, id, p);
			case "POST */logoff":
				return s.logoff(token);
			case "POST */registerDevice":
				return s.registerDevice(me, p, true);
			case "POST */unregisterDevice":
				return s.registerDevice(me, p, false);
			case "POST reportProblem":
				return s.reportProblem(me, p);
			case "GET */checkEmail":
				return s.checkEmail(me, p);
			case "POST */userUpdate":
				return s.userUpdate(me, p);
			case "POST */changePassword":
				return s.changePassword(me, p);
			case "POST */deleteAccount":
			case "POST */restoreAccount":
				me.deleted = call.endsWith("deleteAccount");
				return BackendState.map("success", true);
			// profile and network
			case "GET */profile":
				return s.profile(s.account(id), me);
			case "GET */profileMovielist":
				return s.postsJson(BackendState.page(s.postsOf(s.account(id)), BackendState.num(p.get("page"), 0),
						BackendState.num(p.get("limit"), BackendState.PAGE)), me);
			case "GET */profileFollowerlist":
			case "GET */profileFollowinglist":
				return s.profileUsers(s.account(id), me, call.endsWith("Followerlist"), p);
			case "GET */mentionlist":
				return s.usersJson(s.friends(me), me);
			case "POST */toggleFriendship":
				return s.toggleFriendship(me, p);
			case "GET user":
				return s.userSearch(me, p);
			// posts, comments, likes
			case "GET */timeline":
				return s.timeline(me, p, false);
			case "GET timelineEditors":
				return s.timeline(me, p, true);
			case "GET */info":
				return s.posts.containsKey(id) ? s.postJson(s.post(id), me) : BackendState.map();
			case "POST post":
				return s.savePost(me, p);
			case "POST */delete":
				return s.deletePost(me, s.post(id));
			case "POST */fb":
				s.post(id).facebookPostID = BackendState.str(p.get("facebookPostID"));
				return BackendState.map("success", true);
			case "POST */impression":
				s.post(id).impressions++;
				return BackendState.map("success", true);
			case "POST */click":
				s.post(id).clicks++;
				return BackendState.map("success", true);
			case "POST */like":
				return s.like(me, s.post(id), BackendState.bool(p.get("like")));
			case "GET */likes":
				return s.likes(s.post(id));
			case "GET */comments":
				return s.comments(s.post(id), p);
			case "POST */commentAdd":
				String content = BackendState.str(p.get("content"));
				return BackendState.map("commentID", s.addComment(me, s.post(id), content == null ? "" : content,
						BackendState.mentions(p.get("mentions")), s.stamp()).id);
			case "POST */commentDelete":
				return s.deleteComment(me, s.post(id), p.get("commentID"));
			// movies, wishlist, rankings
			case "GET movie":
				return s.movieSearch(p);
			case "POST */movieWishlist":
				return s.movieWishlist(me, p, s.stamp());
			case "GET */wishlist":
				return s.wishlist(s.account(id), p);
			case "GET movieRanking":
				return s.globalRanking();
			case "GET */movieRankingRatings":
				return s.personalRanking(me);
			case "GET */movieRankingDetails":
				return s.personalRankingDetails(me, p);
			// notifications and news
			case "GET */notificationlist":
				return s.notifications(me, p);
			case "GET */notificationClear":
				return s.clearNotifications(me);
			case "GET */unreadNotifications":
				return BackendState.map("count", s.unread(me));
			case "GET news":
				return s.newsList(me, p);
			case "GET news/unread":
				return s.newsUnread(p);
			case "POST news/*/like":
				return s.likeNews(me, s.newsItem(id), BackendState.bool(p.get("like")));
			case "GET news/*/fullData":
			case "GET news/*/content":
				News item = s.newsItem(id);
				item.readers.add(me.id);
				return call.endsWith("content") ? item.content : s.newsJson(item, me, true);
			default:
				throw new Failure(404, "NotFound");
		}
	}
}
