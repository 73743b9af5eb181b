/*
 * Gives the Robolectric screen tests one DiaryServer, started at the first @Before and kept for
 * later tests, and before each test points the app at it and wipes the stored login, the HTTP
 * cache and the three list refresh times. Tests open screens with start or login and follow the
 * intents those screens fire with next. They find views with collect, through text, shows, views,
 * all and dialogViews. They run API calls directly through answer and call. All waiting goes
 * through waitFor, which idles the main looper and sleeps, so both posted UI work and background
 * request threads move on.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavan.easyinternet.EasyHttpRequest;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import diaryserver.DiaryServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the replacement server, a clean login state, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	/**
	 * Static, so accounts and diaries from earlier tests stay on it; every test therefore needs
	 * fresh addresses from newEmail.
	 */
	protected static DiaryServer server;
	/**
	 * Together with nanoTime this makes each address unique, even across runs against the same
	 * server.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	@Before
	public void startServerAndForgetLogin() throws Exception {
		if (server == null) server = DiaryServer.start(0);
		// Drops any request hook a previous test left, such as the one refreshWhilePage2Loads
		// installs.
		server.intercept = null;
		// Tests that change this property for a while must put it back, as the failed-first-load
		// test does in a finally block.
		System.setProperty("diary.server", server.baseUrl());
		NbModel.clearData(RuntimeEnvironment.getApplication());
		// each test starts as a new process would: no cached answers, no list refresh times
		new EasyHttpRequest(RuntimeEnvironment.getApplication(), server.baseUrl()).clearCache();
		NbApiUtils.apiDiaryTime = NbApiUtils.apiWallTime = NbApiUtils.apiMsgTime = 0;
	}

	/** A fresh e-mail address, so each test makes its own account on the shared server. */
	protected static String newEmail() {
		return "user" + counter.incrementAndGet() + "_" + System.nanoTime() + "@test.example";
	}

	/** Runs the main looper, with the background requests, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) {
		// Polls about every 10 ms. An exception thrown by the condition becomes an AssertionError
		// at once, and a timeout fails the test.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Idling runs whatever the request callbacks have posted. The sleep that follows
				// gives background threads real time.
				shadowOf(getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Lets the main looper's clock run on by the given time, with the requests it waits for. */
	protected static void pass(long millis) {
		// Advances in whole 100 ms steps, so pass(250) runs t = 0, 100 and 200 and moves the clock
		// 300 ms. The 5 ms sleeps let network threads post their answers between steps.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(5); } catch (InterruptedException ignored) { }
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and shown.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the activity starts another one, checks its class and starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
		// intent it returns, so a second call yields the next one.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The activity is started again from the very intent that was fired, so its extras reach
		// the new screen.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return start(expected, started[0]);
	}

	/** Logs in through NbLoginActivity's own fields and button, and gives the screen it opens. */
	protected static Activity login(String email, String password, Class<? extends Activity> expected) {
		NbLoginActivity loginActivity = start(NbLoginActivity.class);
		// Relies on the first two shown EditTexts being the e-mail and the password, in that
		// order.
		List<EditText> edits = views(loginActivity, EditText.class);
		edits.get(0).setText(email);
		edits.get(1).setText(password);
		click(text(loginActivity, "登入"));
		return next(loginActivity, expected);
	}

	/** The shown view whose text is exactly the given one (in the activity or a dialog on top). */
	protected static TextView text(Activity activity, String text) {
		// Dialog views come first in shownTexts, so a showing dialog wins over an activity view
		// with the same text. The match must be exact, unlike shows.
		for (TextView view : shownTexts(activity)) if (text.contentEquals(view.getText())) return view;
		fail("no view shows \"" + text + "\"; shown: " + textsOf(activity));
		// fail always throws, so this line only satisfies the compiler.
		return null;
	}

	/** Whether any shown view, in the activity or a dialog, has this text. */
	protected static boolean shows(Activity activity, String text) {
		// Substring match, so "追蹤" is also found inside "追蹤中".
		for (TextView view : shownTexts(activity)) if (view.getText().toString().contains(text)) return true;
		return false;
	}

	protected static List<String> textsOf(Activity activity) {
		List<String> texts = new ArrayList<>();
		for (TextView view : shownTexts(activity)) texts.add(view.getText().toString());
		return texts;
	}

	private static List<TextView> shownTexts(Activity activity) {
		List<TextView> found = new ArrayList<>();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and only while it is still showing. A dismissed one
		// is skipped, so its leftover views do not match.
		if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), TextView.class, true, found);
		collect(activity.getWindow().getDecorView(), TextView.class, true, found);
		return found;
	}

	/** The shown views of the type in the activity. */
	protected static <V extends View> List<V> views(Activity activity, Class<V> type) {
		List<V> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), type, true, found);
		return found;
	}

	/** Every view of the type under root, shown or not (a row's, a dialog's). */
	protected static <V extends View> List<V> all(View root, Class<V> type) {
		List<V> found = new ArrayList<>();
		collect(root, type, false, found);
		return found;
	}

	/** Every view of the type in the latest dialog. */
	protected static <V extends View> List<V> dialogViews(Class<V> type) {
		// Assumes a dialog has been opened; with none, getLatestDialog gives null and this throws.
		return all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
	}

	private static <V extends View> void collect(View view, Class<V> type, boolean shownOnly, List<V> found) {
		// A hidden view hides its whole subtree, so the walk stops there when only shown views are
		// wanted.
		if (shownOnly && !view.isShown()) return;
		// Parent before children and children in index order, so get(0) on the result is the first
		// match in layout order.
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, shownOnly, found);
	}

	/** Runs one of the app's API calls (as a test's setup or check) and gives its answer. */
	protected static EasyResponseObject answer(Consumer<OnEasyApiCallbackListener> request) {
		EasyResponseObject[] got = new EasyResponseObject[1];
		// The request must call the listener; if it never does, waitFor fails after 10 s.
		request.accept(response -> got[0] = response);
		waitFor(() -> got[0] != null);
		return got[0];
	}

	protected static JSONObject call(Consumer<OnEasyApiCallbackListener> request) {
		try {
			// A body that is not a JSON object fails the test through the AssertionError.
			return new JSONObject(answer(request).getBody());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Adds a baby with this relation to the logged-in member, as the app's own calls do, and gives its bbid. */
	protected static String addBaby(Activity activity, String mf, String name, String rel) {
		// The relation call uses the logged-in member's uid from the stored login, so a login must
		// already have taken place on this device.
		String bbid = call(l -> new NbApiUtils(activity).postBabyUpdate("0", null, mf, name, "2024/1/2", "", l)).optString("bbid");
		call(l -> new NbApiUtils(activity).postBabyUpdaterel(NbModel.getLoginAuthObj(activity).user.uid, bbid, rel, l));
		return bbid;
	}

	/**
	 * With page 1 of the list shown, scrolls to its end and refreshes it (pull) while the server
	 * holds the answer for page 2 (asked at path); then lets that answer come: the fresh page 1
	 * stays alone, and the next scroll adds page 2 once.
	 */
	protected static void refreshWhilePage2Loads(String path, ListView list, Runnable pull, int page2Rows) {
		// asked tells that the page-2 request has reached the server; release lets that request go
		// on.
		CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		server.intercept = (at, p) -> {
			// Only the first page-2 request at path is held. Later ones, such as the one after the
			// refresh, pass through at once.
			if (at.endsWith(path) && "2".equals(p.get("page")) && asked.getCount() > 0) {
				asked.countDown();
				// This blocks the server's handling of that request, not the test thread, for at
				// most 10 s.
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
				answered.set(true);
			}
			return null;
		};
		int page1 = list.getCount();
		// Showing the last row makes the list ask for page 2, which the hook then holds.
		list.setSelection(page1 - 1);
		waitFor(() -> asked.getCount() == 0);
		// Back at the top, so the pull starts at the list's head.
		list.setSelection(0);
		pass(100);
		Object before = list.getAdapter();
		pull.run();
		// A refresh installs a new adapter. A different adapter with exactly the page-1 rows means
		// the refresh finished while page 2 was still pending.
		waitFor(() -> list.getAdapter() != before && list.getCount() == page1);
		release.countDown();
		waitFor(answered::get);
		long t = System.currentTimeMillis();
		// Gives the late page-2 answer 1.5 s of looper turns in which it could wrongly be
		// appended.
		waitFor(() -> System.currentTimeMillis() - t > 1500);
		assertEquals(page1, list.getCount());
		list.setSelection(page1 - 1);
		// A new page-2 request, not held, now adds its rows. For example, 12 diaries give 10 + 2 =
		// 12.
		waitFor(() -> list.getCount() == page1 + page2Rows);
		pass(500);
		// Still the same count after 500 ms more, so page 2 was added only once.
		assertEquals(page1 + page2Rows, list.getCount());
	}

	protected static void click(View view) {
		// A missing view fails the test here, not with a NullPointerException inside performClick.
		assertNotNull(view);
		view.performClick();
		// Runs the work the click posted before the test looks at the screen.
		shadowOf(getMainLooper()).idle();
	}
}
