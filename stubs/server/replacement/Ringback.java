package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for China Mobile's ring-back tone service, a billing service that can't be had. Users
 * are known by the IMSI the app sends. Everyone is unpaid: the service is not open, opening and
 * ordering are refused with a message, the tone box is empty. Only a test's own markPaid lets a
 * user open the service, order tones and choose the default. Replies are XML read by tag.
 */
public class Ringback {
	private final Content content;
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	static class Account {
		boolean paid, open;
		final List<String> tones = new ArrayList<String>();
		String defaultTone;
	}

	Ringback(Content content) {
		this.content = content;
	}

	/**
	 * For tests only: the user with this IMSI has paid.
	 */
	public void markPaid(String imsi) {
		account(imsi).paid = true;
	}

	private Account account(String imsi) {
		return accounts.computeIfAbsent(String.valueOf(imsi), k -> new Account());
	}

	String handle(String path, Map<String, String> q) throws JSONException {
		String imsi = String.valueOf(q.get("imsi"));
		Account a = account(imsi);
		String mobile = "1" + ("0000000000" + imsi).substring(imsi.length());
		String op = path.substring(path.indexOf("/cmcc/") + 6);
		if (op.equals("crbt/open_check")) {
			return reply(a.open ? "000000" : "100100", a.open ? "The ring-back service is open" : "The ring-back service is not open",
					"<price>500</price><description>Ring-back tone service, monthly</description><mobile>" + mobile + "</mobile>");
		} else if (op.equals("crbt/open")) {
			if (!a.paid) {
				return reply("200001", "Opening refused: this account has not paid", "");
			}
			a.open = true;
			return reply("000000", "The ring-back service is open", "");
		} else if (op.equals("search/listbykey")) {
			StringBuilder music = new StringBuilder();
			int n = 0;
			for (JSONObject song : content.songs()) {
				if (song.getString("title").toLowerCase().contains(String.valueOf(q.get("key")).toLowerCase())) {
					n++;
					music.append("<MusicInfo><musicId>").append(musicId(song)).append("</musicId><songName>")
							.append(song.getString("title")).append("</songName><singerName>").append(song.getString("artist"))
							.append("</singerName><singerId>").append(song.getString("artist").hashCode() & 0xffff)
							.append("</singerId><price>200</price><crbtValidity>2027-12-31</crbtValidity><count>1</count></MusicInfo>");
				}
			}
			return reply("000000", "ok", "<resCounter>" + n + "</resCounter>" + music);
		} else if (op.equals("crbt/prelisten")) {
			JSONObject song = song(q.get("musicId"));
			if (song == null) {
				return reply("300001", "No such tone", "");
			}
			return reply("000000", "ok", "<streamUrl>" + Content.SITE + "audio/" + song.getString("md5")
					+ ".wav</streamUrl><price>200</price><invalidDate>2027-12-31</invalidDate><mobile>" + mobile + "</mobile>");
		} else if (op.equals("crbt/order")) {
			if (!a.open) {
				return reply("100100", "The ring-back service is not open", "");
			}
			if (!a.paid) {
				return reply("200002", "Ordering refused: this account has not paid", "");
			}
			if (song(q.get("musicId")) == null) {
				return reply("300001", "No such tone", "");
			}
			if (!a.tones.contains(q.get("musicId"))) {
				a.tones.add(q.get("musicId"));
			}
			return reply("000000", "Ordered", "");
		} else if (op.equals("crbt/box_query") || op.equals("crbt/msisdn_query")) {
			StringBuilder tones = new StringBuilder();
			for (String id : a.tones) {
				if (op.equals("crbt/box_query") || id.equals(a.defaultTone)) {
					JSONObject song = song(id);
					tones.append("<ToneInfo><toneID>").append(id).append("</toneID><toneName>").append(song.getString("title"))
							.append("</toneName><singerName>").append(song.getString("artist"))
							.append("</singerName><price>200</price><toneValidDay>2027-12-31</toneValidDay><toneType>1</toneType></ToneInfo>");
				}
			}
			return reply("000000", "ok", tones.toString());
		} else if (op.equals("crbt/box_default")) {
			if (!a.tones.contains(q.get("crbtId"))) {
				return reply("300001", "No such tone", "");
			}
			a.defaultTone = q.get("crbtId");
			return reply("000000", "Default tone set", "");
		}
		return reply("999999", "Unknown request", "");
	}

	private static String musicId(JSONObject song) throws JSONException {
		return String.valueOf(60000 + song.getInt("id"));
	}

	private JSONObject song(String musicId) throws JSONException {
		for (JSONObject song : content.songs()) {
			if (musicId(song).equals(musicId)) {
				return song;
			}
		}
		return null;
	}

	private static String reply(String code, String message, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><resCode>" + code + "</resCode><resMsg>" + message
				+ "</resMsg>" + body + "</response>";
	}
}
