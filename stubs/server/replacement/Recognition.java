package replacement;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recognition server, replaced: it takes the audio the native client streams (the framing is
 * described in stubs/native/musichunterclient.c) and names the catalogue songs heard in it. Each
 * song is known by its main pitch: a song matches when that pitch holds at least a fifth of the
 * recording's energy. Silence or no such pitch gives no result; two songs heard at once give both,
 * the stronger first.
 */
class Recognition implements Runnable {
	static final double SILENCE_RMS = 300;
	static final double MATCH_SHARE = 0.2;
	private final ServerSocket server;
	private final ReplacementServer owner;

	Recognition(ServerSocket server, ReplacementServer owner) {
		this.server = server;
		this.owner = owner;
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread(() -> serve(socket), "recognition").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			ByteArrayOutputStream audio = new ByteArrayOutputStream();
			while (true) {
				int type = in.read();
				if (type < 0 || type == 'C') {
					return;
				}
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				if (type == 'A') {
					audio.write(payload);
				} else if (type == 'E') {
					byte[] result = match(audio.toByteArray()).toString().getBytes("UTF-8");
					owner.recognitions.add(audio.size());
					out.write(result.length > 2 ? 0 : 1);
					out.writeInt(result.length > 2 ? result.length : 0);
					out.write(result.length > 2 ? result : new byte[0]);
					out.flush();
					return;
				}
			}
		} catch (IOException | JSONException e) {
		}
	}

	/**
	 * The matching songs as the app reads them (image, name, artist_name, album, url, id, rating,
	 * play_offset); rating is the song's share of the energy in percent, play_offset the
	 * recording's length in ms.
	 */
	JSONArray match(byte[] pcm) throws JSONException {
		int n = pcm.length / 2;
		JSONArray result = new JSONArray();
		if (n == 0) {
			return result;
		}
		double[] x = new double[n];
		double energy = 0;
		for (int i = 0; i < n; i++) {
			x[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			energy += x[i] * x[i];
		}
		double meanSquare = energy / n;
		if (Math.sqrt(meanSquare) < SILENCE_RMS) {
			return result;
		}
		List<Object[]> hits = new ArrayList<Object[]>();
		JSONArray songs = owner.catalogue.getJSONArray("songs");
		for (int k = 0; k < songs.length(); k++) {
			JSONObject song = songs.getJSONObject(k);
			double share = goertzel(x, song.getDouble("pitch")) / meanSquare;
			if (share >= MATCH_SHARE) {
				hits.add(new Object[] { share, song });
			}
		}
		Collections.sort(hits, (a, b) -> Double.compare((Double) b[0], (Double) a[0]));
		for (Object[] hit : hits) {
			JSONObject song = (JSONObject) hit[1];
			JSONObject o = owner.content.track(song);
			o.put("rating", Math.round((Double) hit[0] * 100));
			o.put("play_offset", n * 1000L / 8000);
			result.put(o);
		}
		return result;
	}

	/**
	 * The mean power of the signal at freq (8 kHz samples): A * A / 2 for a sine of amplitude A.
	 */
	static double goertzel(double[] x, double freq) {
		double w = 2 * Math.PI * freq / 8000;
		double coeff = 2 * Math.cos(w);
		double s1 = 0, s2 = 0;
		for (double v : x) {
			double s0 = v + coeff * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
		return 2 * power / ((double) x.length * x.length);
	}
}
