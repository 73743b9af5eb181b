// The start command's launcher: starts the app the way Android does, under Robolectric (its host here).
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennerel.diary.NbSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points diary.server at a started server, sets up the splash activity, prints its shown texts
 * before and after twenty 100 ms main-looper idles, then names any activity it started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.setProperty("diary.server", diaryserver.DiaryServer.start(0).baseUrl());
		Activity splash = Robolectric.buildActivity(NbSplashActivity.class).setup().get();
		print(splash);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		print(splash);
		android.content.Intent next = shadowOf(splash).getNextStartedActivity();
		if (next != null) System.out.println("started: " + next.getComponent().getClassName());
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("activity: " + activity.getClass().getName() + "\nshows:" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
