package jp.valdefen.vr.colopad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The shared rig: starts the activity as Android does and reads what was sent to Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class Rig {

	/** What the stand-in server answers; each request's path and body are kept in received. */
	protected static volatile int answerStatus;
	/**
	 * Volatile because the server's handler thread reads status and body while the test thread
	 * sets them between requests.
	 */
	protected static volatile String answerBody;
	/**
	 * A copy-on-write list, as the server thread adds to it while the test reads it.
	 */
	protected static final List<String> received = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	protected ActivityController<UnityPlayerNativeActivity> controller;
	protected UnityPlayerNativeActivity activity;

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected UnityPlayerNativeActivity start() {
		return start(null);
	}

	protected UnityPlayerNativeActivity start(Intent intent) {
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
		return activity = controller.get();
	}

	/** Messages logged under a tag, oldest first; "Unity" holds what was sent to Unity. */
	protected static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Points the project's hosts at a stand-in server on 127.0.0.1 that answers status and body. */
	protected static void serve(int status, String body) throws IOException {
		answerStatus = status;
		answerBody = body;
		// One server serves the whole test; later calls only change the answer, until stopServer
		// clears it after each test.
		if (server == null) {
			// Port 0 lets the system pick a free port, read back below for the client shadow.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] bytes = answerBody.getBytes("UTF-8");
				// -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
				// length.
				exchange.sendResponseHeaders(answerStatus, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
			ShadowHttpClient.port = server.getAddress().getPort();
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		// With port 0 the client shadow sends requests to their own hosts again.
		ShadowHttpClient.port = 0;
		received.clear();
	}

	/** Runs the GCM intent that was started at GCMIntentService, as Android would. */
	protected static void runGcmIntent() {
		// Takes the oldest service start not yet taken.
		Intent intent = shadowOf(app()).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	protected static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Idles the looper every 20 ms so posted callbacks run before each check.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
