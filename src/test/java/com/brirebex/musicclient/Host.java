package com.brirebex.musicclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import replacement.ReplacementServer;

/**
 * The host's part, as Android plays it: starts the manifest's launcher activity, runs the main
 * looper, starts the activities and services that the app asks for (Robolectric only records
 * those intents), keeps the activity stack's lifecycle, and tells what each screen shows.
 */
public class Host {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** For an activity started for a result: who asked, and with what request. */
	private final Map<Activity, Object[]> resultFor = new HashMap<Activity, Object[]>();
	private boolean verbose;
	/** Intents that no activity of the app answers (web pages, the market), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** The host that runs the app now. */
	static Host running;

	/**
	 * Starts the app from its launcher activity.
	 */
	public static Host start(boolean verbose) {
		Host host = new Host();
		host.verbose = verbose;
		running = host;
		// The app's servers are the replacement server on this machine: HTTP through it as a
		// proxy, the recognition server by the "ip" setting.
		ReplacementServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ReplacementServer.HTTP_PORT));
		host.app.getSharedPreferences("ip", 0).edit().putString("IPNAME", "127.0.0.1").commit();
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.startActivity(launch);
		host.pump(200);
		return host;
	}

	/**
	 * The microphone hears these tones (Hz) at the given amplitude, in real time; no tones is
	 * silence.
	 */
	public static void microphone(final double amplitude, final double... tones) {
		// Robolectric asks the provider for a source at every read, so the position is kept here.
		final long[] position = new long[1];
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			private long sample = position[0];

			@Override
			public int readInByteArray(byte[] buffer, int offset, int len, boolean blocking) {
				for (int i = offset; i + 1 < offset + len; i += 2, sample++) {
					double v = 0;
					for (double tone : tones) {
						v += amplitude * Math.sin(2 * Math.PI * tone * sample / 8000);
					}
					buffer[i] = (byte) ((short) v);
					buffer[i + 1] = (byte) (((short) v) >> 8);
				}
				position[0] = sample;
				try {
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return len;
			}
		});
	}

	/**
	 * What the player learns from a data source's WAV header (a URL or a file): its length.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			String location = String.valueOf(field.get(source));
			byte[] head = new byte[44];
			InputStream in;
			if (location.startsWith("http")) {
				URLConnection conn = new URL(location).openConnection();
				conn.setRequestProperty("Range", "bytes=0-43");
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(location);
			}
			try {
				new DataInputStream(in).readFully(head);
			} finally {
				in.close();
			}
			ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 200);
		} catch (Exception e) {
			return null;
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (ActivityController<? extends Activity> c : stack) {
			list.add(c.get());
		}
		return list;
	}

	/**
	 * Runs the app for about ms of real time: the main looper with its clock moving 50 ms a turn,
	 * the started activities and services, and the closing of finished activities.
	 */
	public void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			while (step()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Pumps until the condition holds or ms of real time pass; whether it held.
	 */
	public boolean waitFor(long ms, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pump(50);
		}
		return true;
	}

	private boolean step() {
		Intent activity = shadowApp.getNextStartedActivity();
		if (activity != null) {
			Activity requester = top();
			ShadowActivity.IntentForResult forResult = requester == null ? null
					: shadowOf(requester).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == activity) {
				shadowOf(requester).getNextStartedActivityForResult();
			} else {
				forResult = null;
			}
			Activity started = startActivity(activity);
			if (forResult != null && started != null) {
				resultFor.put(started, new Object[] { requester, forResult.intent });
			}
			return true;
		}
		Intent service = shadowApp.getNextStartedService();
		if (service != null) {
			startService(service);
			return true;
		}
		Intent stopped = shadowApp.getNextStoppedService();
		if (stopped != null) {
			ServiceController<? extends Service> c = services.remove(className(stopped, false));
			if (c != null) {
				c.destroy();
			}
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				Object[] request = resultFor.remove(c.get());
				if (request != null) {
					shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
							shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				if (wasTop) {
					c.pause();
				}
				c.stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().start().resume().visible();
					show(top());
				}
				return true;
			}
		}
		return false;
	}

	private String className(Intent intent, boolean service) {
		ComponentName component = intent.getComponent();
		if (component != null) {
			return component.getClassName();
		}
		ResolveInfo info = service ? app.getPackageManager().resolveService(intent, 0)
				: app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			return null;
		}
		return service ? info.serviceInfo.name : info.activityInfo.name;
	}

	@SuppressWarnings("unchecked")
	public Activity startActivity(Intent intent) {
		String name = className(intent, false);
		if (name == null || !name.startsWith(app.getPackageName().replace(".fkcg", ""))
				&& !name.startsWith("com.tencent")) {
			log("(outside the app) " + intent);
			outside.add(intent);
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == cls) {
						stack.get(i).get().finish();
					}
				}
			}
			ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (previous != null && !previous.get().isFinishing()) {
				previous.pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			c.setup();
			if (previous != null && !previous.get().isFinishing()) {
				previous.stop();
			}
			show(c.get());
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = className(intent, true);
		if (name == null) {
			log("(no service answers) " + intent);
			return;
		}
		ServiceController<? extends Service> c = services.get(name);
		try {
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, c);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		c.withIntent(intent).startCommand(0, 1);
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/**
	 * Holds a finger on the view's middle past the long-press timeout, then lifts it: the touch
	 * events go to its window as the screen sends them.
	 */
	public void longPress(View view) {
		// The finger lands on what the screen has drawn: drawing settles the scrolls in progress.
		View window = view.getRootView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		pump(100);
	}

	/**
	 * Presses Back on the top activity.
	 */
	public void back() {
		top().onBackPressed();
		pump(100);
	}

	/**
	 * Presses Back until the activity is on top again.
	 */
	public void backTo(Activity activity) {
		for (int i = 0; i < 5 && top() != activity; i++) {
			back();
		}
	}

	private void log(String line) {
		if (verbose) {
			System.out.println(line);
		}
	}

	private void show(Activity activity) {
		if (verbose) {
			System.out.println(describe(activity));
		}
	}

	/**
	 * The activity's name and the texts of its shown views, one per line.
	 */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
