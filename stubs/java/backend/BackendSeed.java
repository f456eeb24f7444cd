/*
 * Working replacement of the app's backend (stubs/): builds a fresh BackendState from the data
 * file /backend/seed.json (on the class path), through the same operations the calls use, so the
 * seeded mentions, comments and follows leave their notifications too.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

final class BackendSeed {

	private BackendSeed() {
		throw new UnsupportedOperationException();
	}

	static BackendState load() {
		JsonNode seed;
		try (InputStream in = BackendSeed.class.getResourceAsStream("/backend/seed.json")) {
			seed = BackendState.MAPPER.readTree(in);
		} catch (IOException e) {
			throw new IllegalStateException("backend/seed.json", e);
		}
		long now = System.currentTimeMillis() / 1000 * 1000;
		BackendState s = new BackendState();

		for (JsonNode m : seed.path("movies")) {
			BackendState.Movie movie = new BackendState.Movie();
			movie.id = m.path("id").asInt();
			movie.title = m.path("title").asText();
			movie.titlePTBR = m.path("titlePTBR").asText();
			movie.director = m.path("director").asText();
			movie.date = BackendState.parseDate(m.path("date").asText(), "yyyy-MM-dd");
			movie.trailerID = m.path("trailerID").asText();
			movie.color = m.path("color").asText();
			s.movies.put(movie.id, movie);
		}
		for (JsonNode u : seed.path("users")) {
			BackendState.Account a = new BackendState.Account();
			a.id = u.path("id").asText();
			a.firstName = u.path("firstName").asText();
			a.lastName = u.path("lastName").asText();
			a.email = u.path("email").asText();
			a.password = u.path("password").asText(null);
			a.externalID = u.path("externalID").asText(null);
			a.loginType = u.path("loginType").asInt(1);
			a.gender = u.path("gender").asText();
			a.birthday = BackendState.parseDate(u.path("birthday").asText(null), "yyyy-MM-dd");
			a.bio = u.path("bio").asText();
			a.genres = ints(u.path("genres"));
			a.editor = u.path("editor").asBoolean();
			a.sponsor = u.path("sponsor").asBoolean();
			a.waitingPermission = u.path("waitingPermission").asBoolean();
			s.accounts.put(a.id, a);
		}
		long followed = now - 10000 * 60000L;
		for (JsonNode f : seed.path("follows")) {
			s.follow(s.accounts.get(f.get(0).asText()), s.accounts.get(f.get(1).asText()), true, followed);
		}
		for (JsonNode p : seed.path("posts")) {
			BackendState.Post post = new BackendState.Post();
			post.id = p.path("id").asText();
			post.userID = p.path("userID").asText();
			post.movieID = p.path("movieID").asInt();
			post.type = p.path("type").asInt(1);
			post.campaignType = p.path("campaignType").asInt();
			post.rating = BackendState.half(p.path("rating").asDouble());
			post.content = p.path("content").asText();
			post.stamps = ints(p.path("stamps"));
			post.mentions = mentions(s, p.path("mentions"));
			post.date = post.lastUpdate = now - p.path("minutesAgo").asLong() * 60000;
			s.posts.put(post.id, post);
			for (String[] mention : post.mentions) {
				s.notify(mention[0], 2, post.userID, post, post.date);
			}
			for (JsonNode like : p.path("likes")) {
				post.likes.add(like.asText());
			}
			for (JsonNode c : p.path("comments")) {
				s.addComment(s.accounts.get(c.path("userID").asText()), post, c.path("content").asText(),
						mentions(s, c.path("mentions")), now - c.path("minutesAgo").asLong() * 60000);
			}
		}
		for (JsonNode w : seed.path("wishlist")) {
			BackendState.Wish wish = new BackendState.Wish();
			wish.movieID = w.path("movieID").asInt();
			wish.postID = w.path("postID").asText(null);
			wish.date = now - w.path("minutesAgo").asLong() * 60000;
			s.accounts.get(w.path("userID").asText()).wishlist.add(wish);
		}
		for (JsonNode n : seed.path("news")) {
			BackendState.News news = new BackendState.News();
			news.id = n.path("id").asText();
			news.title = n.path("title").asText();
			news.summary = n.path("summary").asText();
			news.content = n.path("content").asText();
			news.feedName = n.path("feedName").asText();
			news.url = n.path("url").asText();
			news.color = n.path("color").asText();
			news.date = now - n.path("minutesAgo").asLong() * 60000;
			s.news.put(news.id, news);
		}
		return s;
	}

	private static List<Integer> ints(JsonNode array) {
		List<Integer> list = new ArrayList<Integer>();
		for (JsonNode i : array) {
			list.add(i.asInt());
		}
		return list;
	}

	/** Seeded mentions are user ids; the name is the account's. */
	private static List<String[]> mentions(BackendState s, JsonNode ids) {
		List<String[]> list = new ArrayList<String[]>();
		for (JsonNode id : ids) {
			list.add(new String[] { id.asText(), s.accounts.get(id.asText()).fullName() });
		}
		return list;
	}
}
