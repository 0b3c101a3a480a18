package com.veldatix.emblood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric as Android would: starts the server replacement and points the
 * app's HTTP at it, runs the main looper while the app's background work goes on, and opens each
 * activity the app starts.
 */
public class AppDriver {

	/** Starts stubs/server once for this JVM and makes it the HTTP and HTTPS proxy, trusting its certificate. */
	public static synchronized void startServer() throws Exception {
		// The port property marks the server as started for the whole JVM, across test classes.
		// Later calls only set the trust and proxy properties again, which undoes stopServer.
		if (System.getProperty("emblood.server.port") == null) {
			int port;
			// Port 0 asks the OS for a free port. The socket is closed before the server process
			// is told to bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			final Process server = new ProcessBuilder(java, "stubs/server/EmBloodServer.java", Integer.toString(port))
					.inheritIO().start();
			// Ends the server process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Polls every 100 ms for up to 60 s until the port accepts a connection. Gives up
			// early once the server process has exited.
			for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (System.currentTimeMillis() > end || !server.isAlive()) {
						throw new IllegalStateException("stubs/server did not start", e);
					}
				}
			}
			// Set only after the server answers, so a failed start makes the next call try again.
			System.setProperty("emblood.server.port", Integer.toString(port));
		}
		System.setProperty("javax.net.ssl.trustStore", "target/tls/trust.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "emblood");
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", System.getProperty("emblood.server.port"));
		}
	}

	/** Points the app's HTTP at a port where nothing answers, as when the server is down; startServer points it back. */
	public static void stopServer() throws java.io.IOException {
		// Nothing listens on the borrowed port once this socket closes, so the app's requests fail
		// to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(socket.getLocalPort()));
			System.setProperty("https.proxyPort", Integer.toString(socket.getLocalPort()));
		}
	}

	/** Posts to the server replacement, as the app does, a JSON body of these key/value pairs. */
	public static String post(String path, String... pairs) throws org.json.JSONException {
		org.json.JSONObject body = new org.json.JSONObject();
		// Pairs alternate key then value. An odd count runs past the array end on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			body.put(pairs[i], pairs[i + 1]);
		}
		// Goes through the proxy set by startServer, like the app's own requests.
		return new com.veldatix.emblood.util.JSONParser().makeHttpRequest(
				"https://donorserver.example/bloodapp/" + path, "POST", body.toString());
	}

	/** Runs the main looper until the condition holds; false when it did not within ten seconds. */
	public static boolean waitUntil(BooleanSupplier condition) {
		// Idling the main looper on each 20 ms pass lets work posted from background threads run.
		// The condition is checked only after each idle.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return false;
	}

	/** The next intent the app starts an activity with, or null when it starts none in time. */
	public static Intent nextStarted() {
		// The lambda stores the intent as it tests it, so the one taken off the started-activity
		// queue is not lost.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the activity of the next intent the app starts, which must be of this class. */
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = nextStarted();
		if (intent == null || intent.getComponent() == null
				|| !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return open(expected, intent);
	}

	/**
	 * setup runs create, start and resume. The idle then runs anything those steps posted to the
	 * main looper.
	 */
	public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen as a person sees it: the text of each visible control. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Images count through their content description.
		CharSequence text = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof ImageView ? view.getContentDescription() : null;
		// Controls with empty text are left out.
		if (text != null && text.length() > 0) {
			out.append("\n  [").append(view.getClass().getSimpleName()).append("] ").append(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
