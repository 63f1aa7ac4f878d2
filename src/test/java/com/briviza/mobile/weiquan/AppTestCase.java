/*
 * Base of the app's Robolectric tests. Each test class gets one StandInServer, whose base URL goes
 * into the system property the app reads through Config, and each test resets static caches that
 * would otherwise carry over from the previous test. waitFor idles the main looper and polls a
 * condition, so answers that background threads post to the main thread get delivered. refuseAll
 * points the app at a server that refuses everything, and serveAgain points it back and also runs
 * after every test.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free loopback port for each test class and points Config at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Shared by every test in a class. A test that stops it and restarts it must assign the new
	 * instance here, or stopServer and later tests use the stopped one.
	 */
	protected static StandInServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = StandInServer.start(0);
		System.setProperty(Config.BASE_URL_PROPERTY, sServer.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** FileProvider keeps its roots in a static cache, but each test has its own data folder. */
	@Before
	public void clearFileProviderRoots() throws Exception {
		// sCache is a private static field of FileProvider. Clearing it makes the roots be built
		// again from this test's own data folder.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Picasso's singleton outlives a test, but Robolectric clears its dispatcher thread's queue
	 * between tests; a batch dropped there would hold back every later picture. Each test gets its own.
	 */
	@Before
	public void newPicasso() throws Exception {
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null); // its shutdown would unregister a receiver of the last test's context
	}

	/** Idles the main looper until the condition holds; fails after 10 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 10-second limit is wall-clock time. Each pass idles first and checks the condition
		// before the deadline test, so a condition that turns true on the last idle still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The 20 ms sleep gives network and parsing threads time to post their results to the
			// main looper.
			Thread.sleep(20);
		}
	}

	/** Logs the user in as the app does after LoginActivity's request (for tests of other jobs). */
	public static User login(String mobile, String password) throws Exception {
		// A one-slot array lets the anonymous callback hand its result out; onPostExecute fills it
		// on the main looper, which waitFor keeps idling.
		final Result[] reply = new Result[1];
		RequestManager.queue().useBackgroundQueue().addRequest(new WeiQuanRequest.LoginRequest(mobile, password),
				new RequestCallback<String, Result>() {
					@Override
					public Result doInBackground(String content) {
						return JsonUtils.parse(content, "result_login");
					}

					@Override
					public void onPostExecute(Result result) {
						reply[0] = result;
					}
				});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		// Callers pass valid credentials: the reply's data is cast to User without a check.
		User user = (User) reply[0].getData();
		AppContext.getInstance().setUser(user);
		// Both the in-memory user and the stored copy are set, so screens built later and reads
		// through SettingUtils both see a logged-in user.
		SettingUtils.storeUser(AppContext.getInstance(), user);
		return user;
	}

	/** Builds the activity and takes it to resumed, as a start with that intent does. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that the given one started last; it must be of that class. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each start is followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** The list of the screen's pull-to-refresh view. */
	public static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.weiquan_listview)).getRefreshableView();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownTexts(view).contains(text);
			}
		};
	}

	public static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Views that are hidden or wholly off screen are skipped together with their subtrees,
		// which leaves out other pager pages and rows scrolled away. TextViews with empty text are
		// dropped.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static HttpServer sRefusing;

	/** Until serveAgain, every request gets the failure answer (code "1") that the server gives when it refuses one. */
	public static void refuseAll() throws IOException {
		// A second HTTP server on a free loopback port. Every path gets the same failure body with
		// status 200, so the app reads an answer that reports failure instead of a network error.
		sRefusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sRefusing.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The body is encoded as UTF-8 and its byte length, not its character count, is
				// sent as the content length.
				byte[] body = "{\"code\":\"1\",\"msg\":\"系统繁忙\"}".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		sRefusing.start();
		System.setProperty(Config.BASE_URL_PROPERTY, "http://127.0.0.1:" + sRefusing.getAddress().getPort() + "/");
	}

	/** Points the app at the stand-in server again (after every test too). */
	@After
	public void serveAgain() {
		// Stops the refusing server if one runs, and always restores the base URL; this also
		// undoes tests that pointed the property elsewhere by hand.
		if (sRefusing != null) {
			sRefusing.stop(0);
			sRefusing = null;
		}
		System.setProperty(Config.BASE_URL_PROPERTY, sServer.getBaseUrl());
	}
}
