package social;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in and posting SDKs of Sina Weibo, QQ, RenRen, Tencent Weibo and WeChat,
 * which no registry serves and which talk to services that can't be had. Their one server here
 * is open.social.example (the replacement server in stubs/): a sign-in asks it for this device's
 * account on a service, a post hands it the text and picture, which it keeps.
 */
public class SocialSdk {
	private static final String SERVER = "http://open.social.example/";
	private static final String BOUNDARY = "----social-boundary";

	/**
	 * The device's account on service: {"uid", "access_token", "name", "avatar"}; null when the
	 * sign-in failed.
	 */
	public static JSONObject signIn(Context context, String service) {
		try {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + service + "/oauth?device=" + device)
					.openConnection();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return new JSONObject(read(conn.getInputStream()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posts text and an optional picture as the signed-in user; the service's JSON reply, whose
	 * "ret" is 0 when the post was kept.
	 */
	public static String post(String service, String token, String text, byte[] picture) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + service + "/post").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		part(out, "access_token", "", token.getBytes("UTF-8"));
		part(out, "content", "", text.getBytes("UTF-8"));
		if (picture != null) {
			part(out, "pic", "; filename=\"pic\"", picture);
		}
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.close();
		return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
	}

	private static void part(DataOutputStream out, String name, String extra, byte[] value) throws Exception {
		out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"" + extra
				+ "\r\n\r\n");
		out.write(value);
		out.writeBytes("\r\n");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
