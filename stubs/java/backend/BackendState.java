/*
 * Working replacement of the app's backend (stubs/): the in-memory state behind BackendServer.
 * Each method does the work of one REST call and answers with the JSON (maps and lists) that the
 * app's models in model/json read. Dates are epoch milliseconds; ratings lie on the 0.5 grid.
 */
package backend;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

final class BackendState {

	/** Page size where the app sends no limit. */
	static final int PAGE = 12;
	/** The comments screen shows "more" when a page holds 5. */
	static final int COMMENTS_PAGE = 5;
	/** Comments carried by each post of a list. */
	static final int LAST_REPLIES = 3;

	static final ObjectMapper MAPPER = new ObjectMapper();

	/** A call that can't be done: the status and a name, never a description (that would log out). */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String name) {
			super(name);
			this.status = status;
		}
	}

	static final class Account {
		String id, firstName, lastName, email, password, externalID, gender = "M", bio = "";
		Long birthday;
		int loginType = 1;
		List<Integer> genres = new ArrayList<Integer>();
		boolean editor, sponsor, waitingPermission, deleted;
		byte[] avatar;
		final Set<String> following = new LinkedHashSet<String>();
		final List<Wish> wishlist = new ArrayList<Wish>();

		String fullName() {
			return (firstName + " " + (lastName == null ? "" : lastName)).trim();
		}

		Wish wish(int movieID) {
			for (Wish w : wishlist) {
				if (w.movieID == movieID) {
					return w;
				}
			}
			return null;
		}
	}

	static final class Wish {
		int movieID;
		long date;
		String postID;
	}

	static final class Movie {
		int id;
		String title, titlePTBR, director, trailerID, color;
		long date;
	}

	static final class Post {
		String id, userID, content, facebookPostID;
		int movieID, type = 1, campaignType, clicks, impressions;
		float rating;
		long date, lastUpdate;
		List<Integer> stamps = new ArrayList<Integer>();
		List<String[]> mentions = new ArrayList<String[]>();
		final Set<String> likes = new LinkedHashSet<String>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		String id, postID, userID, content;
		long date;
		List<String[]> mentions = new ArrayList<String[]>();
	}

	static final class Notice {
		String userID, fromID, postID;
		int type, movieID;
		long date;
		boolean read;
	}

	static final class News {
		String id, title, summary, content, feedName, url, color;
		long date;
		final Set<String> likes = new LinkedHashSet<String>();
		final Set<String> readers = new LinkedHashSet<String>();
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<Integer, Movie> movies = new LinkedHashMap<Integer, Movie>();
	final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	final Map<String, News> news = new LinkedHashMap<String, News>();
	final List<Notice> notices = new ArrayList<Notice>();
	/** token -> user id */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** Tokens that logoff ended, with their user's id. */
	final Map<String, String> endedTokens = new HashMap<String, String>();
	/** {userID, plataformID, registrationID} */
	final List<String[]> devices = new ArrayList<String[]>();
	final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	final List<String> passwordResets = new ArrayList<String>();
	/** scheme and host of the current request, for the image URLs */
	String base = "http://127.0.0.1";
	private long lastStamp;
	private int nextId = 1000;

	// Helpers =====================================================================================

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** The app sends a null value as the text "null". */
	static String str(String value) {
		return (value == null || value.equals("null")) ? null : value;
	}

	static long num(String value, long otherwise) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static boolean bool(String value) {
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/** Rounds to the 0.5 grid of RatingStars, within 0..5. */
	static float half(double rating) {
		return Math.max(0, Math.min(5, Math.round(rating * 2) / 2f));
	}

	static Long parseDate(String value, String pattern) {
		if (str(value) == null || value.isEmpty()) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(value).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	/** The paging cursors: "yyyy-MM-dd'T'HH:mm:ssZ", "" for the first page. */
	static Long cursor(String page) {
		return parseDate(page, "yyyy-MM-dd'T'HH:mm:ssZ");
	}

	/** "28,35" (movie_genres) or "[2, 5]" (stamps). */
	static List<Integer> ints(String value) {
		List<Integer> list = new ArrayList<Integer>();
		if (str(value) != null) {
			for (String s : value.replace("[", "").replace("]", "").split(",")) {
				if (!s.trim().isEmpty()) {
					list.add(Integer.valueOf(s.trim()));
				}
			}
		}
		return list;
	}

	static String plain(String text) {
		return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	static <T> List<T> page(List<T> list, long page, long size) {
		long from = Math.max(0, page) * size;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
	}

	/** A whole second, later than every stamp given before, so the second-truncated cursors page exactly. */
	long stamp() {
		long now = System.currentTimeMillis() / 1000 * 1000;
		lastStamp = Math.max(now, lastStamp + 1000);
		return lastStamp;
	}

	String newId(String prefix) {
		return prefix + (nextId++);
	}

	Account account(String id) {
		Account a = accounts.get(id);
		if (a == null) {
			throw new Failure(404, "UserNotFound");
		}
		return a;
	}

	Post post(String id) {
		Post p = posts.get(id);
		if (p == null) {
			throw new Failure(404, "PostNotFound");
		}
		return p;
	}

	News newsItem(String id) {
		News n = news.get(id);
		if (n == null) {
			throw new Failure(404, "NewsNotFound");
		}
		return n;
	}

	Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (email != null && a.email != null && a.email.equalsIgnoreCase(email.trim())) {
				return a;
			}
		}
		return null;
	}

	/** The account of an App-Token, null when unknown. */
	Account byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	String newToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.id);
		return token;
	}

	/** The composer sends [{"user_id","user_name"}]; the app reads userID/userFullName back. */
	static List<String[]> mentions(String json) {
		List<String[]> list = new ArrayList<String[]>();
		if (str(json) != null && !json.trim().isEmpty()) {
			try {
				for (JsonNode m : MAPPER.readTree(json)) {
					list.add(new String[] { m.path("user_id").asText(), m.path("user_name").asText() });
				}
			} catch (java.io.IOException e) {
				throw new Failure(400, "InvalidMentions");
			}
		}
		return list;
	}

	void notify(String to, int type, String fromID, Post post, long when) {
		if (to.equals(fromID) || !accounts.containsKey(to)) {
			return;
		}
		Notice n = new Notice();
		n.userID = to;
		n.type = type;
		n.fromID = fromID;
		n.date = when;
		if (post != null) {
			n.postID = post.id;
			n.movieID = post.movieID;
		}
		notices.add(n);
	}

	int unread(Account a) {
		int count = 0;
		for (Notice n : notices) {
			if (n.userID.equals(a.id) && !n.read) {
				count++;
			}
		}
		return count;
	}

	String posterUrl(Movie m, boolean small) {
		return base + "/images/poster/" + m.id + (small ? "_p" : "") + ".png";
	}

	// JSON of the models ==========================================================================

	List<Map<String, Object>> mentionsJson(List<String[]> mentions) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String[] m : mentions) {
			Account a = accounts.get(m[0]);
			list.add(map("userID", m[0], "userFullName", a != null ? a.fullName() : m[1]));
		}
		return list;
	}

	Map<String, Object> commentJson(Comment c) {
		return map("commentID", c.id, "postID", c.postID, "userID", c.userID, "userFullName", accounts.get(c.userID).fullName(),
				"content", c.content, "date", c.date, "mentions", mentionsJson(c.mentions), "hashTags", new ArrayList<Object>());
	}

	Map<String, Object> postJson(Post p, Account viewer) {
		Movie m = movies.get(p.movieID);
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - LAST_REPLIES), p.comments.size())) {
			replies.add(commentJson(c));
		}
		return map("postID", p.id, "facebookPostID", p.facebookPostID, "userID", p.userID, "userFullName", accounts.get(p.userID).fullName(),
				"movieID", m.id, "title", m.titlePTBR, "titleOriginal", m.title, "poster", posterUrl(m, false), "posterP", posterUrl(m, true),
				"rating", p.rating, "trailerID", m.trailerID, "movieDate", m.date, "date", p.date, "lastUpdate", p.lastUpdate,
				"type", p.type, "campaignType", p.campaignType, "content", p.content, "liked", p.likes.contains(viewer.id),
				"wishTagged", viewer.wish(m.id) != null, "likes", p.likes.size(), "stamps", p.stamps, "repliesCount", p.comments.size(),
				"lastReplies", replies, "mentions", mentionsJson(p.mentions), "hashTags", new ArrayList<Object>());
	}

	List<Map<String, Object>> postsJson(List<Post> list, Account viewer) {
		List<Map<String, Object>> json = new ArrayList<Map<String, Object>>();
		for (Post p : list) {
			json.add(postJson(p, viewer));
		}
		return json;
	}

	Map<String, Object> userJson(Account a, Account viewer) {
		return map("userID", a.id, "userFullName", a.fullName(), "following", viewer.following.contains(a.id));
	}

	List<Map<String, Object>> usersJson(List<Account> list, Account viewer) {
		List<Map<String, Object>> json = new ArrayList<Map<String, Object>>();
		for (Account a : list) {
			json.add(userJson(a, viewer));
		}
		return json;
	}

	Map<String, Object> movieJson(Movie m) {
		return map("movieID", m.id, "movieTitlePTBR", m.titlePTBR, "movieTitle", m.title, "movieDirector", m.director,
				"movieDate", m.date, "moviePosterP", posterUrl(m, true), "moviePosterG", posterUrl(m, false), "movieTrailerID", m.trailerID);
	}

	Map<String, Object> newsJson(News n, Account viewer, boolean withContent) {
		Map<String, Object> m = map("newsID", n.id, "title", n.title, "summary", n.summary, "date", n.date, "feedName", n.feedName,
				"thumb", base + "/images/news/" + n.id + ".png", "url", n.url, "readed", n.readers.contains(viewer.id),
				"likes", n.likes.size(), "liked", n.likes.contains(viewer.id));
		if (withContent) {
			m.put("content", n.content);
		}
		return m;
	}

	// Accounts and session ========================================================================

	/** GET auth: email+password (loginType 1) or the Facebook external_id (loginType 2). */
	Map<String, Object> auth(Map<String, String> p) {
		Account a = null;
		if ("2".equals(p.get("loginType"))) {
			for (Account each : accounts.values()) {
				if (each.externalID != null && each.externalID.equals(str(p.get("external_id")))) {
					a = each;
				}
			}
		} else {
			a = byEmail(p.get("email"));
			if (a != null && (a.password == null || a.password.isEmpty() || !a.password.equals(p.get("password")))) {
				a = null;
			}
		}
		if (a == null) {
			return map("success", false);
		}
		return map("success", true, "userID", a.id, "token", newToken(a), "fullName", a.fullName());
	}

	Map<String, Object> forgotPassword(Map<String, String> p) {
		Account a = byEmail(p.get("email"));
		if (a != null) {
			passwordResets.add(a.email);
		}
		return map("success", a != null);
	}

	Map<String, Object> available(Map<String, String> p) {
		boolean free = byEmail(p.get("email")) == null;
		return map("success", free, "customMessage", free ? null : "Este e-mail já está cadastrado.");
	}

	/** The profile fields shared by userNew and userUpdate. */
	void fill(Account a, Map<String, String> p) {
		a.firstName = p.get("first_name").trim();
		a.lastName = p.get("last_name").trim();
		a.email = p.get("email").trim();
		a.gender = p.get("gender");
		a.bio = str(p.get("bio")) == null ? "" : p.get("bio");
		a.birthday = parseDate(p.get("birthday"), "yyyy-MM-dd'T'HH:mmZ");
		a.genres = ints(p.get("movie_genres"));
		a.externalID = str(p.get("external_id"));
		String image = str(p.get("encodedImage"));
		if (image != null && !image.isEmpty()) {
			a.avatar = Base64.getMimeDecoder().decode(image);
		}
	}

	Map<String, Object> userNew(Map<String, String> p) {
		if (str(p.get("email")) == null || p.get("email").trim().isEmpty() || byEmail(p.get("email")) != null) {
			return map("success", false);
		}
		Account a = new Account();
		a.id = newId("u");
		fill(a, p);
		a.password = p.get("password");
		a.loginType = (int) num(p.get("login_type"), 1);
		accounts.put(a.id, a);
		return map("success", true, "userID", a.id, "token", newToken(a));
	}

	/** validVersion from the backend.minAppVersion setting, validUser from the token's account. */
	Map<String, Object> initAccess(Account me, String pathID, Map<String, String> p) {
		boolean validVersion = num(p.get("appVersion"), 0) >= Integer.getInteger("backend.minAppVersion", 1);
		boolean validUser = me.id.equals(pathID);
		return map("success", validVersion && validUser, "validUser", validUser, "validVersion", validVersion,
				"waitingPermission", me.waitingPermission, "unreadNotifications", unread(me));
	}

	/**
	 * Ends the session of this token. Its device leaves through unregisterDevice, which the app
	 * sends after the logoff, so the ended token is kept for that call.
	 */
	Map<String, Object> logoff(String token) {
		endedTokens.put(token, tokens.remove(token));
		return map("success", true);
	}

	Map<String, Object> checkEmail(Account me, Map<String, String> p) {
		Account owner = byEmail(p.get("email"));
		return map("success", owner == null || owner == me);
	}

	Map<String, Object> userUpdate(Account me, Map<String, String> p) {
		fill(me, p);
		me.loginType = (int) num(p.get("loginType"), me.loginType);
		return map("success", true);
	}

	Map<String, Object> changePassword(Account me, Map<String, String> p) {
		boolean right = me.password != null && me.password.equals(p.get("current_password"));
		if (right) {
			me.password = p.get("new_password");
		}
		return map("success", right);
	}

	Map<String, Object> registerDevice(Account me, Map<String, String> p, boolean register) {
		String id = p.get("registrationID");
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (devices.get(i)[2].equals(id)) {
				devices.remove(i);
			}
		}
		if (register) {
			devices.add(new String[] { me.id, p.get("plataformID"), id });
		}
		return map("success", true);
	}

	Map<String, Object> reportProblem(Account me, Map<String, String> p) {
		Map<String, String> report = new LinkedHashMap<String, String>(p);
		report.put("reporter", me.id);
		reports.add(report);
		return map("success", true);
	}

	// Profile and network =========================================================================

	List<Account> followers(Account a) {
		List<Account> list = new ArrayList<Account>();
		for (Account each : accounts.values()) {
			if (each.following.contains(a.id)) {
				list.add(each);
			}
		}
		return list;
	}

	List<Account> friends(Account a) {
		List<Account> list = new ArrayList<Account>();
		for (Account each : followers(a)) {
			if (a.following.contains(each.id) && !each.deleted) {
				list.add(each);
			}
		}
		return list;
	}

	List<Post> postsOf(Account a) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.userID.equals(a.id) && p.type == 1) {
				list.add(p);
			}
		}
		sortByUpdate(list);
		return list;
	}

	Map<String, Object> profile(Account u, Account viewer) {
		return map("firstName", u.firstName, "lastName", u.lastName, "fullName", u.fullName(), "birthday", u.birthday,
				"gender", u.gender, "bio", u.bio, "followingCount", u.following.size(), "followersCount", followers(u).size(),
				"wishlistCount", u.wishlist.size(), "moviesCount", postsOf(u).size(), "loginType", u.loginType,
				"email", u == viewer ? u.email : "", "externalID", u.externalID, "networkSize", friends(u).size(),
				"sponsor", u.sponsor, "genrePreferences", u.genres, "following", viewer.following.contains(u.id), "deleted", u.deleted);
	}

	List<Map<String, Object>> profileUsers(Account u, Account viewer, boolean followersList, Map<String, String> p) {
		List<Account> list = new ArrayList<Account>();
		if (followersList) {
			list = followers(u);
		} else {
			for (String id : u.following) {
				list.add(accounts.get(id));
			}
		}
		return usersJson(page(list, num(p.get("page"), 0), num(p.get("limit"), PAGE)), viewer);
	}

	/** POST toggleFriendship: isFollowing is the wished state. */
	Map<String, Object> toggleFriendship(Account me, Map<String, String> p) {
		Account friend = accounts.get(p.get("friendID"));
		if (friend == null || friend == me) {
			return map("success", false, "bidirectionalFollowing", false);
		}
		boolean follow = bool(p.get("isFollowing"));
		follow(me, friend, follow, stamp());
		return map("success", true, "bidirectionalFollowing", follow && friend.following.contains(me.id));
	}

	void follow(Account a, Account b, boolean on, long when) {
		if (!on) {
			a.following.remove(b.id);
		} else if (a.following.add(b.id)) {
			notify(b.id, 7, a.id, null, when);
		}
	}

	List<Map<String, Object>> userSearch(Account me, Map<String, String> p) {
		boolean showAll = bool(p.get("showAll"));
		// The beta-users list (showAll=1) is every other user, whatever name is sent with it
		String name = showAll ? null : str(p.get("name"));
		List<Account> list = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (a != me && !a.deleted && (name == null || plain(a.fullName()).contains(plain(name.trim())))) {
				list.add(a);
			}
		}
		return usersJson(page(list, num(p.get("page"), 0), showAll ? Integer.MAX_VALUE : PAGE), me);
	}

	// Posts, comments, likes ======================================================================

	static void sortByUpdate(List<Post> list) {
		Collections.sort(list, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				return Long.compare(b.lastUpdate, a.lastUpdate);
			}
		});
	}

	/** Posts of me and the people I follow (or of the editors), newest lastUpdate first, 12 older than the cursor. */
	List<Map<String, Object>> timeline(Account me, Map<String, String> p, boolean editors) {
		Long cursor = cursor(p.get("page"));
		List<Post> list = new ArrayList<Post>();
		List<Post> sponsored = new ArrayList<Post>();
		for (Post post : posts.values()) {
			Account a = accounts.get(post.userID);
			if (post.type == 2) {
				sponsored.add(post);
			} else if ((editors ? a.editor : (a == me || me.following.contains(a.id))) && (a == me || !a.deleted)
					&& (cursor == null || post.lastUpdate < cursor)) {
				list.add(post);
			}
		}
		sortByUpdate(list);
		list = page(list, 0, PAGE);
		// Sponsored posts go in the first page only: they don't move the app's cursor.
		if (!editors && cursor == null) {
			list.addAll(Math.min(2, list.size()), sponsored);
		}
		return postsJson(list, me);
	}

	/** POST post: creates, or edits when postID is sent (only the author's post). */
	Map<String, Object> savePost(Account me, Map<String, String> p) {
		Movie m = movies.get((int) num(p.get("movieID"), 0));
		if (m == null) {
			throw new Failure(404, "MovieNotFound");
		}
		Post post;
		List<String> mentioned = new ArrayList<String>();
		if (str(p.get("postID")) != null) {
			post = post(p.get("postID"));
			if (!post.userID.equals(me.id)) {
				throw new Failure(403, "NotTheAuthor");
			}
			for (String[] mention : post.mentions) {
				mentioned.add(mention[0]);
			}
			post.lastUpdate = stamp();
		} else {
			post = new Post();
			post.id = newId("p");
			post.userID = me.id;
			post.date = post.lastUpdate = stamp();
			posts.put(post.id, post);
		}
		post.movieID = m.id;
		post.rating = half(Double.parseDouble(p.get("rating")));
		post.content = str(p.get("content")) == null ? "" : p.get("content");
		post.stamps = ints(p.get("stamps"));
		post.mentions = mentions(p.get("mentions"));
		for (String[] mention : post.mentions) {
			if (!mentioned.contains(mention[0])) {
				notify(mention[0], 2, me.id, post, post.lastUpdate);
			}
		}
		return map("postID", post.id);
	}

	Map<String, Object> deletePost(Account me, Post post) {
		if (!post.userID.equals(me.id)) {
			throw new Failure(403, "NotTheAuthor");
		}
		posts.remove(post.id);
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (post.id.equals(notices.get(i).postID)) {
				notices.remove(i);
			}
		}
		return map("success", true);
	}

	Map<String, Object> like(Account me, Post post, boolean like) {
		if (like) {
			post.likes.add(me.id);
		} else {
			post.likes.remove(me.id);
		}
		return map("success", true);
	}

	List<Map<String, Object>> likes(Post post) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : post.likes) {
			list.add(map("userID", id, "userFullName", accounts.get(id).fullName()));
		}
		return list;
	}

	/**
	 * The newest 5 comments older than the cursor, newest first: the app reverses the batch in
	 * place, shows it above the loaded ones and takes its element 0 as the next cursor.
	 */
	List<Map<String, Object>> comments(Post post, Map<String, String> p) {
		Long cursor = cursor(p.get("page"));
		List<Comment> older = new ArrayList<Comment>();
		for (Comment c : post.comments) {
			if (cursor == null || c.date < cursor) {
				older.add(c);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Comment c : older.subList(Math.max(0, older.size() - COMMENTS_PAGE), older.size())) {
			list.add(0, commentJson(c));
		}
		return list;
	}

	Comment addComment(Account me, Post post, String content, List<String[]> mentions, long when) {
		Comment c = new Comment();
		c.id = newId("c");
		c.postID = post.id;
		c.userID = me.id;
		c.content = content;
		c.mentions = mentions;
		c.date = when;
		post.comments.add(c);
		notify(post.userID, 6, me.id, post, when);
		for (String[] mention : mentions) {
			notify(mention[0], 1, me.id, post, when);
		}
		return c;
	}

	/** The comment's author or the post's author may delete it. */
	Map<String, Object> deleteComment(Account me, Post post, String commentID) {
		for (Comment c : post.comments) {
			if (c.id.equals(commentID) && (c.userID.equals(me.id) || post.userID.equals(me.id))) {
				post.comments.remove(c);
				return map("success", true);
			}
		}
		throw new Failure(404, "CommentNotFound");
	}

	// Movies, wishlist, rankings ==================================================================

	List<Map<String, Object>> wishlist(Account u, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Wish> newestFirst = new ArrayList<Wish>(u.wishlist);
		Collections.sort(newestFirst, new Comparator<Wish>() {
			@Override
			public int compare(Wish a, Wish b) {
				return Long.compare(b.date, a.date);
			}
		});
		for (Wish w : page(newestFirst, num(p.get("page"), 0), num(p.get("limit"), PAGE))) {
			Movie m = movies.get(w.movieID);
			Post post = w.postID == null ? null : posts.get(w.postID);
			list.add(map("movieID", m.id, "moviePosterG", posterUrl(m, false), "moviePosterP", posterUrl(m, true),
					"movieTitle", m.title, "movieTitlePTBR", m.titlePTBR, "movieTrailerID", m.trailerID, "movieDirector", m.director,
					"movieDate", m.date, "date", w.date, "postDate", post == null ? null : post.date,
					"postUserID", post == null ? null : post.userID,
					"postUserFullName", post == null ? null : accounts.get(post.userID).fullName(),
					"postID", post == null ? null : post.id));
		}
		return list;
	}

	/** POST movieWishlist: tagged true adds (from a post when postID is sent), false removes. */
	Map<String, Object> movieWishlist(Account me, Map<String, String> p, long when) {
		int movieID = (int) num(p.get("movieID"), 0);
		if (!movies.containsKey(movieID)) {
			throw new Failure(404, "MovieNotFound");
		}
		Wish w = me.wish(movieID);
		if (w != null) {
			me.wishlist.remove(w);
		}
		if (bool(p.get("tagged"))) {
			w = new Wish();
			w.movieID = movieID;
			w.date = when;
			w.postID = str(p.get("postID"));
			me.wishlist.add(w);
		}
		return map("success", true);
	}

	Map<String, Object> movieSearch(Map<String, String> p) {
		List<Movie> found = new ArrayList<Movie>();
		String[] words = plain(p.get("query")).trim().split("\\s+");
		for (Movie m : movies.values()) {
			String text = plain(m.title + " " + m.titlePTBR + " " + m.director);
			boolean all = true;
			for (String word : words) {
				all &= text.contains(word);
			}
			if (all) {
				found.add(m);
			}
		}
		long page = num(p.get("page"), 0);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Movie m : page(found, page, PAGE)) {
			list.add(movieJson(m));
		}
		return map("lastPage", (page + 1) * PAGE >= found.size(), "movies", list);
	}

	/** movieID -> ratings of the posts (of one user, or of all when null). */
	Map<Integer, List<Float>> ratings(Account only) {
		Map<Integer, List<Float>> byMovie = new LinkedHashMap<Integer, List<Float>>();
		for (Post p : posts.values()) {
			if (p.type == 1 && (only == null || p.userID.equals(only.id))) {
				if (!byMovie.containsKey(p.movieID)) {
					byMovie.put(p.movieID, new ArrayList<Float>());
				}
				byMovie.get(p.movieID).add(p.rating);
			}
		}
		return byMovie;
	}

	static float average(List<Float> values) {
		double sum = 0;
		for (float v : values) {
			sum += v;
		}
		return half(sum / values.size());
	}

	List<Map<String, Object>> globalRanking() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Integer, List<Float>> e : ratings(null).entrySet()) {
			Movie m = movies.get(e.getKey());
			list.add(map("movie_id", m.id, "title", m.titlePTBR, "titleOriginal", m.title, "posterP", posterUrl(m, true),
					"posterG", posterUrl(m, false), "trailerID", m.trailerID, "rating", average(e.getValue()),
					"votes", e.getValue().size(), "date", m.date));
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int byRating = Float.compare((Float) b.get("rating"), (Float) a.get("rating"));
				return byRating != 0 ? byRating : Integer.compare((Integer) b.get("votes"), (Integer) a.get("votes"));
			}
		});
		return list;
	}

	/** My rated movies by my average rating of each: average -> movieIDs, highest first. */
	Map<Float, List<Integer>> personalBuckets(Account me) {
		Map<Float, List<Integer>> buckets = new TreeMap<Float, List<Integer>>(Collections.<Float>reverseOrder());
		for (Map.Entry<Integer, List<Float>> e : ratings(me).entrySet()) {
			float average = average(e.getValue());
			if (!buckets.containsKey(average)) {
				buckets.put(average, new ArrayList<Integer>());
			}
			buckets.get(average).add(e.getKey());
		}
		return buckets;
	}

	List<Map<String, Object>> personalRanking(Account me) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Float, List<Integer>> e : personalBuckets(me).entrySet()) {
			list.add(map("movies_counter", e.getValue().size(), "average_rating", e.getKey()));
		}
		return list;
	}

	List<Map<String, Object>> personalRankingDetails(Account me, Map<String, String> p) {
		List<Integer> ids = personalBuckets(me).get(half(Double.parseDouble(p.get("averageRating"))));
		Map<Integer, List<Float>> mine = ratings(me);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Integer id : page(ids == null ? new ArrayList<Integer>() : ids, num(p.get("page"), 0), PAGE)) {
			Movie m = movies.get(id);
			list.add(map("movie_id", m.id, "title", m.titlePTBR, "titleOriginal", m.title, "poster", posterUrl(m, false),
					"reviews_counter", mine.get(id).size()));
		}
		return list;
	}

	// Notifications and news ======================================================================

	/** Newest first, 12 a page; seeing the list reads them all. */
	List<Map<String, Object>> notifications(Account me, Map<String, String> p) {
		List<Notice> mine = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.userID.equals(me.id)) {
				mine.add(0, n);
				n.read = true;
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Notice n : page(mine, num(p.get("page"), 0), PAGE)) {
			Movie m = movies.get(n.movieID);
			list.add(map("movieID", n.movieID, "poster", m == null ? null : posterUrl(m, true), "type", n.type,
					"userID", n.fromID, "userFullName", accounts.get(n.fromID).fullName(), "date", n.date, "postID", n.postID));
		}
		return list;
	}

	Map<String, Object> clearNotifications(Account me) {
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (notices.get(i).userID.equals(me.id)) {
				notices.remove(i);
			}
		}
		return map("success", true);
	}

	List<News> newsNewestFirst() {
		List<News> list = new ArrayList<News>(news.values());
		Collections.sort(list, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				return Long.compare(b.date, a.date);
			}
		});
		return list;
	}

	List<Map<String, Object>> newsList(Account me, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (News n : page(newsNewestFirst(), num(p.get("page"), 0), PAGE)) {
			list.add(newsJson(n, me, false));
		}
		return list;
	}

	Map<String, Object> newsUnread(Map<String, String> p) {
		long since = num(p.get("date"), 0);
		int count = 0;
		for (News n : news.values()) {
			if (n.date > since) {
				count++;
			}
		}
		return map("count", count);
	}

	Map<String, Object> likeNews(Account me, News n, boolean like) {
		if (like) {
			n.likes.add(me.id);
		} else {
			n.likes.remove(me.id);
		}
		return map("success", true);
	}
}
