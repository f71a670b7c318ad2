package com.cyvidex.android.servicehall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the screen tests share: the service's stand-in from stubs/ (started once, stopped by the
 * tests of a service that is down), the app started afresh from HomeActivity, the requests that
 * the app sends through Ion, and waiting on the main looper for the replies.
 */
public abstract class AppTest {
	private static Process service;
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static boolean logging;

	ActivityController<HomeActivity> controller;
	HomeActivity activity;

	@Before
	public void startApp() throws Exception {
		startService();
		HelperActions.threadID = null;
		HelperActions.chatHistory = null;
		HelperActions.languageId = 0;
		HelperActions.setMessageID("1");
		FragmentChatOnline.instance = null;
		FragmentInfo.isLoading = false;
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		if (!logging) {
			Ion.getDefault(activity).getHttpClient().insertMiddleware(new SimpleMiddleware() {
				@Override
				public void onRequest(AsyncHttpClientMiddleware.OnRequestData data) {
					requests.add(data.request.getUri().getQuery());
				}
			});
			logging = true;
		}
		requests.clear();
	}

	// A poll's reply that lands after the test is ignored by the app once no conversation is set.
	@After
	public void endConversation() {
		HelperActions.threadID = null;
	}

	static void startService() throws Exception {
		if (service != null) return;
		service = new ProcessBuilder("java", "stubs/ServiceStub.java").inheritIO().start();
		Process started = service;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the service's stand-in did not start");
	}

	static void stopService() throws Exception {
		service.destroy();
		service.waitFor();
		service = null;
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) shown().getView().findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	// Runs the main looper 100 ms on its clock and gives the replies a moment to come.
	static void step() throws InterruptedException {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			step();
		}
	}

	static String row(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}
}
