/*
 * Robolectric tests drive the settings screens end to end: the self tab's avatar and cover
 * pickers, the account rows and their input checks, the push switch, Facebook linking, the
 * statistics, backup, about and support web pages, and the helper question threads. Each test logs
 * in a fresh account through the base class and walks the real activities. Results are read back
 * from NbModel's stored member and login. The private helpers at the bottom find rows, images and
 * dialog fields by visible text or drawable resource, so the tests depend on labels and resources
 * rather than view ids. Server answers are changed per test through server.intercept.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennerel.diary.model.JsObject;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.item.SettingItem;
import com.fennerel.diary.ui.dialog.NbHeaderSelectDialog;
import com.fennerel.diary.ui.layout.NbSettingQAContentLayout;
import com.fennerel.diary.utils.ImageHelper;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every settings row is laid out. */
@Config(qualifiers = "h1600dp")
public class SettingsTest extends TestSupport {

	@Test
	public void selfTabChangesAvatarAndCoverAndOpensTheStore() throws Exception {
		// selfTab logs in a brand-new account, so the stored member and the nickname on screen
		// belong to that account.
		NbSettingActivity self = selfTab(newEmail());
		assertTrue(textsOf(self).contains(member().nickname));

		// The avatar opens a menu; 相簿 starts the photo picker, and pickPhoto answers it with a
		// 40-pixel-wide JPEG that then has to come back as an http avatar URL.
		click(header(self).photoImage);
		click(text(self, "相簿"));
		pickPhoto(self);
		waitFor(() -> member().avatar_b.startsWith("http"));
		click(header(self).photoImage);
		click(text(self, "移除頭像"));
		// Removing the avatar leaves avatar_b as an empty string, which is what the wait checks.
		waitFor(() -> member().avatar_b.isEmpty());

		// a quick double tap opens the picker once: one choice closes it
		click(header(self).changeHeaderButton);
		click(header(self).changeHeaderButton);
		// Both taps land before the dialog is checked; the latest dialog is the picker, and
		// choosing the header_bg2 image should close it.
		click(image(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.drawable.header_bg2));
		// The pause lets queued clicks run, so that a second picker opened by the double tap would
		// still be showing and fail the check.
		pass(300);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof NbHeaderSelectDialog && d.isShowing()));
		// A built-in cover is stored on the member as header_url "2" and is drawn from the
		// header_bg2 resource, not downloaded.
		waitFor(() -> "2".equals(member().header_url));
		assertEquals(R.drawable.header_bg2, resOf(header(self).headerImage));
		click(header(self).changeHeaderButton);
		click(text(self, "拍照"));
		pickPhoto(self);
		// A camera photo replaces the built-in cover, so header_url turns into an uploaded http
		// URL.
		waitFor(() -> member().header_url.startsWith("http"));

		click(row(self, "給APP評分"));
		Intent store = shadowOf(self).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The rating row opens the store listing by package name through an ACTION_VIEW market
		// URI.
		assertEquals("market://details?id=com.fennerel.diary", store.getDataString());
	}

	@Test
	public void accountRowsCheckTheirInputsAndSaveThroughTheServer() {
		// This account's email is reused below to provoke the duplicate-email error.
		String taken = newEmail();
		login(taken, "secret1", NbInitBabyActivity.class);
		// The second account stays logged in for the rest of the test; every change below applies
		// to it.
		NbSettingActivity self = selfTab(newEmail());
		click(row(self, "帳號"));
		NbSettingAccountActivity account = next(self, NbSettingAccountActivity.class);
		// The account screen's single list is driven by position: 0 nickname, 1 email, 2 password,
		// 3 home address, 5 push, with 4 (Facebook) covered in its own test.
		ListView list = views(account, ListView.class).get(0);

		tap(list, 0);
		answer(account, "");
		// Empty input is rejected at once with no wait, so this check never reaches the server.
		assertTrue(shows(account, "新暱稱不可為空"));
		// "9lives" starts with a digit and "ab" is shorter than three characters; both get the
		// same format message.
		for (String bad : new String[] { "9lives", "ab" }) {
			tap(list, 0);
			answer(account, bad);
			assertTrue(shows(account, "限 [英文] 開頭，字母或數字組合，3~20 碼"));
		}
		tap(list, 0);
		answer(account, "Momo7");
		// A valid nickname has to appear both on the row and in the stored member once the server
		// has answered.
		waitFor(() -> shows(account, "Momo7") && "Momo7".equals(member().nickname));

		tap(list, 1);
		answer(account, "");
		assertTrue(shows(account, "新EMail不可為空"));
		tap(list, 1);
		answer(account, taken);
		// The first account's email passes the local checks, so the duplicate message only arrives
		// after the server round trip.
		waitFor(() -> shows(account, "EMail已經重複"));
		String email = newEmail();
		tap(list, 1);
		answer(account, email);
		waitFor(() -> shows(account, email));

		// Each row holds the old password, the new one, the confirmation and the expected message.
		// Only the last row passes every local check; it fails at the server on the wrong old
		// password.
		String[][] badPasswords = { { "", "abcdef", "abcdef", "密碼不可為空" }, { "secret1", "abc", "abc", "新密碼需(5~20字)" },
				{ "secret1", "abcdef", "abcdeg", "密碼兩次輸入不相同" }, { "wrong1", "abcdef", "abcdef", "密碼設定失敗，請確認舊密碼輸入正確" } };
		for (String[] bad : badPasswords) {
			tap(list, 2);
			answer(account, bad[0], bad[1], bad[2]);
			// Copied into a local so the lambda can capture it.
			String message = bad[3];
			waitFor(() -> shows(account, message));
		}
		tap(list, 2);
		// The new password is proved at the end of the test by logging in with it.
		answer(account, "secret1", "newpass", "newpass");

		tap(list, 3);
		answer(account, "");
		assertTrue(shows(account, "網址不可為空"));
		// "1mama" starts with a digit and "abc" is below four characters.
		for (String bad : new String[] { "1mama", "abc" }) {
			tap(list, 3);
			answer(account, bad);
			assertTrue(shows(account, "限 [英文] 開頭，字母或數字組合，4~30 碼"));
		}
		tap(list, 3);
		// A space and "!" are not caught by the format message here; the text is rejected with the
		// duplicate-or-invalid message after the server answers.
		answer(account, "mama home!");
		waitFor(() -> shows(account, "重複網址或不合法的名稱"));
		// The nanoTime suffix keeps the address unique, so it cannot collide with one set by an
		// earlier run.
		String url = "mama" + System.nanoTime();
		tap(list, 3);
		answer(account, url);
		waitFor(() -> shows(account, "你的網址 https://home.kidsdiary.example/" + url));
		tap(list, 3);
		// Once an address is set, the row refuses another change straight away.
		assertTrue(shows(account, "已設定過網址"));

		// A new account starts with push preference 1.
		assertEquals(1, NbModel.getPushPreference(account));
		// The tap turns push off. The test then writes 1 back locally and opens a new account
		// screen; the screen's settings read brings the server's 0 back, which proves the tap
		// reached the server.
		tap(list, 5);
		NbModel.savePushPreference(account, 1);
		NbSettingAccountActivity again = start(NbSettingAccountActivity.class);
		waitFor(() -> NbModel.getPushPreference(again) == 0);

		// The new email and password must both work; with no baby added, the login still lands on
		// the baby set-up screen.
		login(email, "newpass", NbInitBabyActivity.class);
	}

	@Test
	public void thePushSwitchKeepsItsNewValueWhileTheServerCatchesUp() {
		login(newEmail(), "secret1", NbInitBabyActivity.class);
		// Paths are recorded from network threads while the test thread reads them, hence a
		// copy-on-write list.
		List<String> seen = new CopyOnWriteArrayList<>();
		CountDownLatch release = new CountDownLatch(1);
		// The intercept returns null for every path, so it only records requests and holds each
		// /setting/update call on the latch for up to ten seconds.
		server.intercept = (path, params) -> {
			seen.add(path);
			if (path.endsWith("/setting/update")) try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
			return null;
		};
		try {
			// the screen's own settings read (push 1 on the server) is in before the tap
			NbModel.savePushPreference(RuntimeEnvironment.getApplication(), 0);
			NbSettingAccountActivity account = start(NbSettingAccountActivity.class);
			waitFor(() -> NbModel.getPushPreference(account) == 1);
			// Cleared so that only requests sent after the tap count.
			seen.clear();
			tap(views(account, ListView.class).get(0), 5);
			// The switch changes the local preference at once, before the held update answers.
			assertEquals(0, NbModel.getPushPreference(account));
			waitFor(() -> seen.stream().anyMatch(p -> p.endsWith("/setting/update")));
			// a settings read sent with the tap gets the server's value from before the update
			waitFor(() -> seen.stream().noneMatch(p -> p.endsWith("/setting/data")) || NbModel.getPushPreference(account) == 1);
			// Letting the update finish should be followed by a /member/me request, after which
			// the preference must still be the 0 that was tapped.
			release.countDown();
			waitFor(() -> seen.stream().anyMatch(p -> p.endsWith("/member/me")));
			assertEquals(0, NbModel.getPushPreference(account));
		} finally {
			// Released again in finally, so a failed assertion never leaves a network thread
			// blocked on the latch.
			release.countDown();
		}
	}

	@Test
	public void facebookIsLinkedOnceAndRefusedForASecondAccount() {
		// A fresh id per run, so the first link is never refused because of an earlier run.
		String fbId = "fb" + System.nanoTime();
		login(newEmail(), "secret1", NbInitBabyActivity.class);
		NbSettingAccountActivity first = start(NbSettingAccountActivity.class);
		assertTrue(shows(first, "連結到FB"));
		LoginManager.setAccount(fbId, "Ann Lee", "ann@fb.example");
		// Position 4 is the Facebook row; linking stores the id on the member as fb_uid and
		// relabels the row.
		tap(views(first, ListView.class).get(0), 4);
		waitFor(() -> fbId.equals(member().fb_uid));
		waitFor(() -> shows(first, "已經連結FB"));

		// Clearing the local data drops the first login, so the second account starts clean while
		// the server keeps the link.
		NbModel.clearData(first);
		login(newEmail(), "secret1", NbInitBabyActivity.class);
		NbSettingAccountActivity second = start(NbSettingAccountActivity.class);
		LoginManager.setAccount(fbId, "Ann Lee", "ann@fb.example");
		tap(views(second, ListView.class).get(0), 4);
		waitFor(() -> "此 Facebook 帳號已綁定其他帳號".equals(ShadowToast.getTextOfLatestToast()));
		// The refused link shows only a toast, and the row keeps its unlinked label.
		assertTrue(shows(second, "連結到FB"));
	}

	@Test
	public void statisticsPageCarriesTheTokenAndBackStepsBackThenCloses() {
		NbSettingActivity self = selfTab(newEmail());
		click(row(self, "統計"));
		NbSettingStatActivity stat = next(self, NbSettingStatActivity.class);
		WebView web = views(stat, WebView.class).get(0);
		ShadowWebView page = shadowOf(web);
		assertEquals("https://home.mydiary.example/app/my/stat", page.getLastLoadedUrl());
		// The session token is put into the cookie store for the page's URL, so the page can
		// identify the account.
		assertTrue(CookieManager.getInstance().getCookie("https://home.mydiary.example/app/my/stat").contains("token=" + token()));

		// With history, the back image steps back once inside the WebView and the activity stays;
		// without history, the same image finishes it.
		page.setCanGoBack(true);
		click(image(stat.getWindow().getDecorView(), R.drawable.btn_back));
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(stat.isFinishing());
		page.setCanGoBack(false);
		click(image(stat.getWindow().getDecorView(), R.drawable.btn_back));
		assertTrue(stat.isFinishing());
	}

	@Test
	public void backupPageOpensUserWallsAndDiariesThroughItsBridge() throws Exception {
		NbSettingActivity self = selfTab(newEmail());
		String[] diary = new String[2];
		// A diary is created through the API first. Its reply supplies diary_id and code, which
		// the bridge needs later; a reply that cannot be parsed becomes an AssertionError.
		new NbApiUtils(self).postDiaryUpdate("0", null, "備份頁的日記", "", 0, "", null, null, response -> {
			try {
				JSONObject body = new JSONObject(response.getBody());
				diary[1] = body.getString("code");
				diary[0] = body.getString("diary_id");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> diary[0] != null);
		click(row(self, "備份"));
		NbSettingBackupActivity backup = next(self, NbSettingBackupActivity.class);
		ShadowWebView page = shadowOf(views(backup, WebView.class).get(0));
		assertEquals("https://www.diaryapp.example/app/backupcd", page.getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie("https://www.diaryapp.example/app/backupcd").contains("token=" + token()));

		// The page exposes a JsObject under the name javaScriptCallToSwift. Calling js_button
		// directly acts like the page's buttons: "userhome" with a uid opens that user's wall, and
		// "diary" with an id and code opens the diary.
		JsObject bridge = (JsObject) page.getJavascriptInterface("javaScriptCallToSwift");
		bridge.js_button("userhome", NbModel.getLoginAuthObj(backup).user.uid, null);
		Activity wall = next(backup, NbUserWallActivity.class);
		waitFor(() -> shows(wall, member().nickname + "的家"));
		bridge.js_button("diary", diary[0], diary[1]);
		Activity view = next(backup, NbDiaryViewActivity.class);
		waitFor(() -> shows(view, "備份頁的日記"));

		click(image(backup.getWindow().getDecorView(), R.drawable.btn_close_black));
		assertTrue(backup.isFinishing());
	}

	@Test
	public void aboutRowsOpenTheirPagesWithoutTheToken() {
		NbSettingActivity self = selfTab(newEmail());
		click(row(self, "關於親子盒子"));
		NbSettingAboutActivity about = next(self, NbSettingAboutActivity.class);
		// Position 0 of the about list is the version row, so the three pages below sit at
		// positions 1 to 3.
		assertTrue(shows(about, "APP版本: "));
		String[] titles = { "關於 親子盒子", "服務條款", "隱私權條款" };
		String[] urls = { "https://home.diaryapp.example/about?contentonly=1", "https://home.diaryapp.example/about/tos?contentonly=1",
				"https://home.diaryapp.example/about/privacy?contentonly=1" };
		for (int i = 0; i < 3; i++) {
			// Cookies are cleared before each tap, so a null cookie afterwards proves the page was
			// opened without setting the token.
			CookieManager.getInstance().removeAllCookies(null);
			tap(views(about, ListView.class).get(0), i + 1);
			NbWebViewActivity web = next(about, NbWebViewActivity.class);
			assertTrue(shows(web, titles[i]));
			assertEquals(urls[i], shadowOf(views(web, WebView.class).get(0)).getLastLoadedUrl());
			assertNull(CookieManager.getInstance().getCookie(urls[i]));
		}
	}

	/** A short screen, where the about list scrolls and a row scrolled off is used again below. */
	@Test
	@Config(qualifiers = "h200dp")
	public void aboutRowsKeepTheirTitlesWhenTheListScrolls() {
		// Opened directly, without a login, since the about screen does not need one.
		NbSettingAboutActivity about = start(NbSettingAboutActivity.class);
		ListView list = views(about, ListView.class).get(0);
		// a slow scroll, ten pixels at a time, a little past the logo row
		for (int i = 0; i < 6; i++) list.scrollListBy(10);
		pass(100);
		// After the scroll, the recycled version row must still show its own label and not a page
		// title.
		assertTrue(shows(about, "APP版本: "));
	}

	@Test
	public void supportMenuOpensTheFaqAndForumWithTheTokenAndTheHelper() {
		NbSettingActivity self = selfTab(newEmail());
		click(row(self, "APP使用支援"));
		NbSettingQASupportActivity support = next(self, NbSettingQASupportActivity.class);

		click(row(support, "盒子常見問答"));
		NbWebViewActivity faq = next(support, NbWebViewActivity.class);
		assertTrue(shows(faq, "盒子常見問答"));
		ShadowWebView page = shadowOf(views(faq, WebView.class).get(0));
		assertEquals("https://www.mydiary.example/rd/redir/4905", page.getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(page.getLastLoadedUrl()).contains("token=" + token()));
		assertNotNull(page.getJavascriptInterface("javaScriptCallToSwift"));
		WebView faqView = views(faq, WebView.class).get(0);
		// The client is called directly. A link on the same site loads inside the WebView; a link
		// to another host leaves the page where it was and is handed to an ACTION_VIEW intent
		// instead.
		page.getWebViewClient().shouldOverrideUrlLoading(faqView, "https://www.mydiary.example/faq/2");
		assertEquals("https://www.mydiary.example/faq/2", page.getLastLoadedUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(faqView, "https://blog.outside.example/post");
		assertEquals("https://www.mydiary.example/faq/2", page.getLastLoadedUrl());
		Intent outside = shadowOf(faq).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://blog.outside.example/post", outside.getDataString());
		click(image(faq.getWindow().getDecorView(), R.drawable.btn_back));
		assertTrue(faq.isFinishing());

		click(row(support, "盒子討論區"));
		NbWebViewActivity forum = next(support, NbWebViewActivity.class);
		assertEquals("https://www.mydiary.example/rd/redir/4904", shadowOf(views(forum, WebView.class).get(0)).getLastLoadedUrl());
		click(row(support, "問 盒子小幫手"));
		// The helper row opens the question index rather than a web page.
		next(support, NbSettingQAIndexActivity.class);
	}

	@Test
	public void helperThreadsAreAskedWithAScreenshotAndReplied() throws Exception {
		login(newEmail(), "secret1", NbInitBabyActivity.class);
		NbSettingQAIndexActivity index = start(NbSettingQAIndexActivity.class);
		// A new account has no threads yet, so opening the index goes straight on to the ask
		// screen.
		NbSettingQAContentActivity ask = next(index, NbSettingQAContentActivity.class);
		assertTrue(shows(ask, "可以留下你的建議或鼓勵"));
		click(image(ask.getWindow().getDecorView(), R.drawable.placeholder_photo));
		click(text(ask, "相簿"));
		// Widths 60 and 40 tell the two picked photos apart: the second pick must replace the
		// first in the same box.
		pickPhoto(ask, 60);
		ImageView box = views(ask, NbSettingQAContentLayout.class).get(0).photoImage;
		waitFor(() -> box.getDrawable().getIntrinsicWidth() == 60);
		click(box);
		click(text(ask, "相簿"));
		pickPhoto(ask, 40);
		waitFor(() -> box.getDrawable().getIntrinsicWidth() == 40);
		views(ask, EditText.class).get(0).setText("怎麼備份照片?");
		click(text(ask, "發問"));
		waitFor(ask::isFinishing);
		// The pause gives the index time to reload after the ask screen finishes.
		pass(600);
		waitFor(() -> shows(index, "怎麼備份照片?"));

		click(text(index, "詢問"));
		NbSettingQAContentActivity second = next(index, NbSettingQAContentActivity.class);
		views(second, EditText.class).get(0).setText("第二個問題");
		click(text(second, "發問"));
		waitFor(second::isFinishing);
		pass(600);
		waitFor(() -> shows(index, "第二個問題"));

		// Newest threads come first: position 1 is the first question, the only one sent with a
		// photo, so its thread shows the picture link.
		tap(views(index, ListView.class).get(0), 1);
		NbSettingQAContentActivity thread = next(index, NbSettingQAContentActivity.class);
		waitFor(() -> shows(thread, "相關圖片 http"));
		views(thread, EditText.class).get(0).setText("補充一下");
		click(text(thread, "發問"));
		waitFor(() -> shows(thread, "補充一下"));
		// Position 1 in the thread is the message carrying the picture; tapping it opens a web
		// page titled 圖片 on the picture URL.
		tap(views(thread, ListView.class).get(0), 1);
		NbWebViewActivity picture = next(thread, NbWebViewActivity.class);
		assertTrue(shows(picture, "圖片"));
		assertTrue(shadowOf(views(picture, WebView.class).get(0)).getLastLoadedUrl().startsWith("http"));
	}

	@Test
	public void helperThreadsAskAFailedPageAgain() {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		// Twenty-one questions, one more than the twenty rows of the first page.
		for (int i = 1; i <= 21; i++) {
			String note = "問題" + i;
			call(l -> new NbApiUtils(init).postQaSend("0", note, null, l));
		}
		AtomicInteger failures = new AtomicInteger();
		// Only the first request for page 2 gets an errno 500 body; later requests pass through
		// unchanged, and failures counts the calls.
		server.intercept = (path, p) -> path.endsWith("/qa/lists") && "2".equals(p.get("page")) && failures.getAndIncrement() == 0
				? "{\"errno\":\"500\",\"errmsg\":\"壞了\"}" : null;
		NbSettingQAIndexActivity index = start(NbSettingQAIndexActivity.class);
		ListView list = all(index.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> list.getCount() == 20);
		// each pass scrolls to the last row again, as a user would after the failed page
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getCount() == 21;
		});
		// Proves the failing page really was requested before the retry succeeded.
		assertTrue(failures.get() > 0);
	}

	@Test
	public void aReplyCarriesOnlyThePhotoPickedForIt() throws Exception {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		// A question sent with sid "0" opens a new thread; the reply's sid addresses it from then
		// on.
		String sid = call(l -> new NbApiUtils(init).postQaSend("0", "問題", null, l)).getString("sid");
		NbSettingQAContentActivity thread = start(NbSettingQAContentActivity.class, NbSettingQAContentActivity.createIntent(init, sid));
		waitFor(() -> shows(thread, "問題"));
		click(image(thread.getWindow().getDecorView(), R.drawable.placeholder_photo));
		click(text(thread, "相簿"));
		pickPhoto(thread, 60);
		views(thread, EditText.class).get(0).setText("有圖");
		click(text(thread, "發問"));
		waitFor(() -> shows(thread, "有圖"));
		views(thread, EditText.class).get(0).setText("沒圖");
		click(text(thread, "發問"));
		waitFor(() -> shows(thread, "沒圖"));
		// Message 0 is the question, 1 the reply with the photo and 2 the one without, so the
		// photo is not carried over to the next reply.
		JSONArray messages = call(l -> new NbApiUtils(init).getQaData(sid, l)).getJSONArray("qalist");
		assertTrue(messages.getJSONObject(1).getString("pic").startsWith("http"));
		assertEquals("", messages.getJSONObject(2).getString("pic"));
	}

	@Test
	public void aQuestionTheServerRefusesKeepsItsTextAndPage() {
		login(newEmail(), "secret1", NbInitBabyActivity.class);
		NbSettingQAContentActivity ask = start(NbSettingQAContentActivity.class, NbSettingQAContentActivity.createIntent(RuntimeEnvironment.getApplication(), "0"));
		// Installed after the screen has started, so only the send fails and not the screen's own
		// loading.
		server.intercept = (path, params) -> path.endsWith("/qa/send") ? "{\"errno\":\"500\",\"errmsg\":\"壞了\"}" : null;
		views(ask, EditText.class).get(0).setText("怎麼備份照片?");
		click(text(ask, "發問"));
		waitFor(() -> shows(ask, "壞了"));
		assertFalse(ask.isFinishing());
		// After the refusal the screen stays open with the typed text kept, so the user can send
		// it again.
		assertEquals("怎麼備份照片?", views(ask, EditText.class).get(0).getText().toString());
	}

	@Test
	public void aThreadTakesNoMoreThanThirtyMessages() {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		String[] sid = new String[1];
		int[] sent = new int[1];
		// Sending with sid "0" starts the thread; its sid comes back in the reply body.
		new NbApiUtils(init).postQaSend("0", "第1則", null, response -> {
			try {
				sid[0] = new JSONObject(response.getBody()).getString("sid");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> sid[0] != null);
		// 29 more messages make 30 in all. The counter is only bumped in the callbacks, so the
		// wait ends once every send has answered.
		for (int i = 2; i <= 30; i++) new NbApiUtils(init).postQaSend(sid[0], "第" + i + "則", null, response -> sent[0]++);
		waitFor(() -> sent[0] == 29);

		NbSettingQAContentActivity thread = start(NbSettingQAContentActivity.class, NbSettingQAContentActivity.createIntent(init, sid[0]));
		waitFor(() -> shows(thread, "第1則"));
		ListView list = views(thread, ListView.class).get(0);
		// Scrolling to the last row before pressing 發問 shows the whole thread.
		list.setSelection(list.getCount() - 1);
		pass(200);
		click(text(thread, "發問"));
		// At thirty messages the limit message is shown at once, without waiting on the server.
		assertTrue(shows(thread, "抱歉，交談數量上限為30則"));
	}

	/** A new account past the baby set-up, on its 自己 tab. */
	private static NbSettingActivity selfTab(String email) {
		// Logs in, skips adding a baby, and switches to the 自己 tab; the tab is the label's parent,
		// which is why the parent is clicked.
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		click(text(init, "略過，下次再新增"));
		Activity home = next(init, NbHomeDiaryActivity.class);
		click((View) text(home, "自己").getParent());
		return next(home, NbSettingActivity.class);
	}

	private static void pickPhoto(Activity activity) throws Exception {
		pickPhoto(activity, 40);
	}

	/** Answers the photo picker the activity started as NbPhotoActivity would, with a real JPEG at its one path. */
	private static void pickPhoto(Activity activity, int width) throws Exception {
		// The started activity must be NbPhotoActivity; its intent is the one the result is
		// delivered against.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NbPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
		File file = new File(ImageHelper.getPhotoFilePath(activity));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Width is set by the caller and height is fixed at 30, so tests can tell photos apart
			// by the drawable's intrinsic width.
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<PhotoData> photos = new ArrayList<>();
		photos.add(new PhotoData("2024-01-02", file.getPath()));
		// The picker result carries a PhotoData list under "data_path_arraylist" that points at
		// the written file.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data_path_arraylist", photos));
	}

	/** Types into the shown fields of the latest dialog and presses 確定. */
	private static void answer(Activity activity, String... values) {
		// Only fields that are shown count, so values fill the visible fields in order; more
		// values than visible fields throws IndexOutOfBoundsException.
		List<EditText> edits = new ArrayList<>();
		for (EditText edit : all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class))
			if (edit.isShown()) edits.add(edit);
		for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
		click(text(activity, "確定"));
	}

	private static void tap(ListView list, int position) {
		// The position doubles as the child index, which only lines up while the list's first row
		// is at the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// Idling the main looper runs the work the click posted before the caller goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static SettingItem header(Activity activity) {
		// The first SettingItem on the screen is the header with the avatar and cover.
		return views(activity, SettingItem.class).get(0);
	}

	/** The row (the nearest parent with a click listener) that shows this text. */
	private static View row(Activity activity, String label) {
		View view = text(activity, label);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		return view;
	}

	private static ImageView image(View root, int drawable) {
		for (ImageView image : all(root, ImageView.class))
			if (image.isShown() && image.getDrawable() != null && resOf(image) == drawable) return image;
		throw new AssertionError("no image " + drawable);
	}

	private static int resOf(ImageView image) {
		// Robolectric's shadow records which resource id the drawable was built from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static MemberMeObj member() {
		return NbModel.getMemberMeObj(RuntimeEnvironment.getApplication());
	}

	private static String token() {
		return NbModel.getLoginAuthObj(RuntimeEnvironment.getApplication()).user.token;
	}
}
