package replacement;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers, which can't be had: one program on this machine serving the
 * small catalogue in stubs/catalogue.json. HTTP comes in as a proxy (the app is pointed at it with
 * http.proxyHost and http.proxyPort) and is answered by host and path (see Content); the
 * recognition server listens on its own port (see Recognition). Replies are computed from the
 * catalogue, what was stored and the request.
 *
 * Run alone with: java -cp ... replacement.ReplacementServer
 */
public class ReplacementServer {
	public static final int HTTP_PORT = Integer.getInteger("replacement.http.port", 18080);
	public static final int RECOGNITION_PORT = 8085;
	private static ReplacementServer running;

	final JSONObject catalogue;
	final Content content;
	/** The length in bytes of each recording recognised, in order. */
	public final List<Integer> recognitions = new CopyOnWriteArrayList<Integer>();
	private final HttpServer http;
	private final ServerSocket recognition;

	private ReplacementServer() throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(
				Paths.get(System.getProperty("catalogue", "stubs/catalogue.json"))), StandardCharsets.UTF_8));
		content = new Content(this);
		InetAddress local = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
		http.createContext("/", content);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		recognition = new ServerSocket(RECOGNITION_PORT, 10, local);
		Thread t = new Thread(new Recognition(recognition, this), "recognition-server");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The running server, started on first use.
	 */
	public static synchronized ReplacementServer start() {
		if (running == null) {
			try {
				running = new ReplacementServer();
			} catch (IOException | JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	public Content content() {
		return content;
	}

	public static void main(String[] args) {
		start();
		System.out.println("HTTP proxy on 127.0.0.1:" + HTTP_PORT + ", recognition on 127.0.0.1:" + RECOGNITION_PORT);
	}
}
