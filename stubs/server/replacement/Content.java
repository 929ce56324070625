package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP side of the replacement server, answered by path whatever host the app names:
 * rankings, the daily pick, track and artist pages, lyrics, covers (one solid colour a song),
 * mp3 links and audio (a tone at the song's pitch, with Content-Length and Range), banners,
 * favourites and user data, feedback, the version, the social sign-in and posts, and the ring-back
 * service (see Ringback).
 */
public class Content implements HttpHandler {
	static final String SITE = "http://music.example/";
	static final int PAGE = 4;
	private final JSONObject catalogue;

	/** Signed-in accounts by token: service and uid. */
	final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	/** Favourites by "from:ouid". */
	final Map<String, Set<String>> favourites = new ConcurrentHashMap<String, Set<String>>();
	/** Every request's path and query, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** What was kept: feedback and action queries, and social posts (service, uid, text, picture bytes). */
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> actions = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
	/** While set, every request fails with 503, as a server that is down; failing paths alone fail so. */
	public volatile boolean down;
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	public final Ringback ringback = new Ringback(this);
	/** A release published on the server: its version name and its APK. */
	private volatile String releaseName;
	private volatile byte[] releaseApk;

	Content(ReplacementServer server) {
		this.catalogue = server.catalogue;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		Map<String, String> q = query(uri.getRawQuery());
		requests.add(uri.toString());
		try {
			if (down || failing.contains(path)) {
				send(ex, 503, "text/plain", bytes("down"));
			} else {
				route(ex, path, q);
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", bytes(e.toString()));
		}
		ex.close();
	}

	private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException, JSONException {
		String md5 = q.get("md5");
		if (path.endsWith("/ranking/get")) {
			JSONArray lists = catalogue.getJSONArray("lists");
			JSONArray out = new JSONArray();
			for (int i = 0; i < lists.length(); i++) {
				JSONObject l = lists.getJSONObject(i);
				out.put(new JSONObject().put("name", l.getString("name")).put("pic_name", l.getString("pic_name"))
						.put("pic_url", SITE + "pic/" + l.getString("pic_name") + ".png")
						.put("url", SITE + "app/ranking/list/" + i));
			}
			json(ex, out);
		} else if (path.contains("/ranking/list/")) {
			JSONArray ids = catalogue.getJSONArray("lists").getJSONObject(Integer.parseInt(path.replaceAll(".*/", "")))
					.getJSONArray("songs");
			int from = 0;
			for (int i = 0; q.containsKey("start") && i < ids.length(); i++) {
				if (String.valueOf(ids.getInt(i)).equals(q.get("start"))) {
					from = i + 1;
				}
			}
			JSONArray out = new JSONArray();
			for (int i = from; i < Math.min(ids.length(), from + PAGE); i++) {
				out.put(track(songById(ids.getInt(i))));
			}
			json(ex, out);
		} else if (path.endsWith("/ranking/recommand")) {
			json(ex, new JSONArray().put(track(dailyPick())));
		} else if (path.contains("getimg") || path.contains("mutiPicsToOne") || path.startsWith("/pic/")
				|| path.startsWith("/avatar/")) {
			image(ex, imageColour(path, q));
		} else if (path.endsWith("getmp3Link.php")) {
			JSONObject song = song(md5);
			text(ex, song == null ? 404 : 200, song == null ? "" : SITE + "audio/" + md5 + ".wav");
		} else if (path.startsWith("/audio/")) {
			JSONObject song = song(path.substring(7).replace(".wav", ""));
			if (song == null) {
				text(ex, 404, "");
			} else {
				ranged(ex, "audio/wav", wav(song));
			}
		} else if (path.endsWith("getlyrics.php")) {
			JSONObject song = song(md5);
			text(ex, song == null ? 404 : 200, song == null ? "" : song.getString("lyrics"));
		} else if (path.endsWith("/app/music/artist")) {
			JSONObject artist = artist(q.containsKey("artist") ? q.get("artist") : song(md5).getString("artist"));
			text(ex, 200, artist == null ? "" : artist.getString("info"));
		} else if (path.endsWith("recArtist.php")) {
			String songMd5 = q.get("rec_input").replaceAll(".*:", "");
			JSONObject song = songByPrefix(songMd5);
			JSONArray artists = catalogue.getJSONArray("artists");
			JSONArray out = new JSONArray();
			for (int i = 0; i < artists.length(); i++) {
				JSONObject a = artists.getJSONObject(i);
				if (song == null || !a.getString("name").equals(song.getString("artist"))) {
					out.put(new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name")));
				}
			}
			json(ex, out);
		} else if (path.endsWith("/app/music/artist_music")) {
			JSONArray out = new JSONArray();
			for (JSONObject song : songs()) {
				if (song.getString("artist").equals(q.get("artist"))) {
					out.put(track(song));
				}
			}
			text(ex, out.length() == 0 ? 404 : 200, out.length() == 0 ? "" : out.toString());
		} else if (path.endsWith("/view/pic_info")) {
			String type = q.get("type");
			json(ex, new JSONObject().put("pic_name", "banner_" + type).put("pic_url", SITE + "pic/banner_" + type + ".png"));
		} else if (path.endsWith("/user/basic")) {
			json(ex, new JSONObject().put("favor_num", favouritesOf(q.get("from"), q.get("ouid")).size()));
		} else if (path.endsWith("/user/action.php")) {
			json(ex, action(q));
		} else if (path.endsWith("get_user_favor.php")) {
			Set<String> md5s = favouritesOf(q.get("from"), q.get("ouid"));
			JSONArray out = new JSONArray();
			for (String m : md5s) {
				out.put(track(song(m)));
			}
			text(ex, 200, md5s.isEmpty() ? "this user favor nothing" : out.toString());
		} else if (path.endsWith("feedback.php") || path.endsWith("/statistic/action.php")) {
			(path.endsWith("feedback.php") ? feedback : actions).add(q);
			text(ex, 200, "ok");
		} else if (path.endsWith("getVersion.php")) {
			String name = releaseName != null ? releaseName : catalogue.getJSONObject("version").getString("versionName");
			json(ex, new JSONObject().put("versionName", name).put("versionInfo", "Doreso " + name)
					.put("url", SITE + "apk/doreso-" + name + ".apk"));
		} else if (path.startsWith("/apk/")) {
			byte[] apk = releaseApk;
			if (apk == null || !path.equals("/apk/doreso-" + releaseName + ".apk")) {
				text(ex, 404, "");
			} else {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			}
		} else if (path.contains("/app/cmcc/")) {
			send(ex, 200, "text/xml; charset=utf-8", bytes(ringback.handle(path, q)));
		} else if (path.endsWith("/oauth")) {
			json(ex, signIn(path.split("/")[1], q.get("device")));
		} else if (path.endsWith("/post") || path.endsWith("/t/add_pic")) {
			json(ex, post(path.split("/")[1], ex));
		} else {
			text(ex, 404, "");
		}
	}

	/**
	 * Publishes a release: getVersion.php names it and its APK can be downloaded.
	 */
	public void publish(String versionName, byte[] apk) {
		releaseApk = apk;
		releaseName = versionName;
	}

	/**
	 * The song as the app's track builders read it.
	 */
	JSONObject track(JSONObject song) throws JSONException {
		return new JSONObject().put("id", song.getInt("id")).put("name", song.getString("title"))
				.put("artist_name", song.getString("artist")).put("album", song.getString("album"))
				.put("image", song.getString("md5")).put("url", SITE + "audio/" + song.getString("md5") + ".wav")
				.put("rating", 5);
	}

	/**
	 * Today's pick: the catalogue's songs in turn, one a day.
	 */
	public JSONObject dailyPick() throws JSONException {
		List<JSONObject> songs = songs();
		return songs.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % songs.size());
	}

	public List<JSONObject> songs() throws JSONException {
		JSONArray a = catalogue.getJSONArray("songs");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	public JSONObject song(String md5) throws JSONException {
		for (JSONObject s : songs()) {
			if (s.getString("md5").equals(md5)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject songByPrefix(String key) throws JSONException {
		for (JSONObject s : songs()) {
			if (!key.isEmpty() && s.getString("md5").startsWith(key)) {
				return s;
			}
		}
		return null;
	}

	JSONObject songById(int id) throws JSONException {
		for (JSONObject s : songs()) {
			if (s.getInt("id") == id) {
				return s;
			}
		}
		return null;
	}

	private JSONObject artist(String name) throws JSONException {
		JSONArray artists = catalogue.getJSONArray("artists");
		for (int i = 0; i < artists.length(); i++) {
			if (artists.getJSONObject(i).getString("name").equals(name)) {
				return artists.getJSONObject(i);
			}
		}
		return null;
	}

	public Set<String> favouritesOf(String from, String ouid) {
		return favourites.computeIfAbsent(from + ":" + ouid, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	/**
	 * A favourite or download reported by a signed-in user. Errors as the app reads them: 1001
	 * the token is not this user's, 1002 nothing to cancel, 1003 already a favourite.
	 */
	private JSONObject action(Map<String, String> q) throws JSONException {
		actions.add(q);
		String[] account = tokens.get(String.valueOf(q.get("access_token")));
		if (account == null || !account[0].equals(q.get("from")) || !account[1].equals(q.get("ouid"))) {
			return new JSONObject().put("error", "1001 invalid token");
		}
		Set<String> favs = favouritesOf(q.get("from"), q.get("ouid"));
		String type = q.get("type");
		if ("favor".equals(type) && !favs.add(q.get("md5"))) {
			return new JSONObject().put("error", "1003 already a favourite");
		}
		if ("cancel".equals(type) && !favs.remove(q.get("md5"))) {
			return new JSONObject().put("error", "1002 not a favourite");
		}
		return new JSONObject().put("result", "ok").put("favor_num", favs.size());
	}

	private JSONObject signIn(String service, String device) throws JSONException {
		String uid = Integer.toString(Math.abs((service + device).hashCode()));
		String token = "token-" + service + "-" + uid;
		tokens.put(token, new String[] { service, uid });
		return new JSONObject().put("uid", uid).put("access_token", token).put("name", service + " user " + uid)
				.put("avatar", SITE + "avatar/" + uid + ".png");
	}

	/**
	 * A post is kept when its token is a signed-in user's (WeChat posts carry none).
	 */
	private JSONObject post(String service, HttpExchange ex) throws IOException, JSONException {
		Map<String, byte[]> parts = multipart(ex);
		String token = parts.containsKey("access_token") ? new String(parts.get("access_token"), StandardCharsets.UTF_8) : "";
		String[] account = tokens.get(token);
		if (account == null && !service.equals("wechat")) {
			return new JSONObject().put("ret", 3).put("msg", "not signed in");
		}
		Map<String, String> post = new HashMap<String, String>();
		post.put("service", service);
		post.put("uid", account == null ? "" : account[1]);
		post.put("content", new String(parts.get("content"), StandardCharsets.UTF_8));
		post.put("picture", parts.containsKey("pic") ? Base64.getEncoder().encodeToString(parts.get("pic")) : "");
		posts.add(post);
		return new JSONObject().put("ret", 0).put("msg", "ok");
	}

	private Color imageColour(String path, Map<String, String> q) throws JSONException {
		JSONObject song = q.containsKey("md5") ? songByPrefix(q.get("md5")) : null;
		if (song == null && q.containsKey("md5_1")) {
			song = songByPrefix(q.get("md5_1"));
		}
		if (song != null) {
			return Color.decode("#" + song.getString("colour"));
		}
		String name = path.replaceAll(".*/", "").replace(".png", "");
		JSONArray lists = catalogue.getJSONArray("lists");
		for (int i = 0; i < lists.length(); i++) {
			if (lists.getJSONObject(i).getString("pic_name").equals(name)) {
				return Color.decode("#" + lists.getJSONObject(i).getString("colour"));
			}
		}
		JSONObject banners = catalogue.getJSONObject("banners");
		if (banners.has(name.replace("banner_", ""))) {
			return Color.decode("#" + banners.getString(name.replace("banner_", "")));
		}
		String key = q.containsKey("artistname") ? q.get("artistname") : name;
		return new Color(Math.abs(key.hashCode()) & 0xffffff);
	}

	private void image(HttpExchange ex, Color colour) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	/**
	 * The song's audio: its pitch as a tone for its length, 16-bit PCM at 8 kHz in a WAV file.
	 */
	public byte[] wav(JSONObject song) throws JSONException {
		int n = song.getInt("seconds") * 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.put(bytes("RIFF")).putInt(36 + 2 * n).put(bytes("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put(bytes("data")).putInt(2 * n);
		double w = 2 * Math.PI * song.getDouble("pitch") / 8000;
		for (int i = 0; i < n; i++) {
			b.putShort((short) (8000 * Math.sin(w * i)));
		}
		return b.array();
	}

	private void ranged(HttpExchange ex, String type, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, body);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		int from = Math.min(Integer.parseInt(r[0]), body.length);
		int to = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
		byte[] part = java.util.Arrays.copyOfRange(body, from, Math.max(from, to + 1));
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		send(ex, 206, type, part);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return q;
	}

	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		byte[] boundary = bytes("--" + type.substring(type.indexOf("boundary=") + 9));
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int headEnd = indexOf(body, bytes("\r\n\r\n"), at);
			int next = indexOf(body, boundary, at + boundary.length);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			parts.put(name, java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void json(HttpExchange ex, Object o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", bytes(o.toString()));
	}

	private static void text(HttpExchange ex, int status, String s) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", bytes(s));
	}

	/**
	 * Large bodies go out at about 100 kB a second, as over a phone's network.
	 */
	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			for (int at = 0; at < body.length; at += 8192) {
				out.write(body, at, Math.min(8192, body.length - at));
				out.flush();
				if (body.length > 65536) {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			out.close();
		}
	}
}
