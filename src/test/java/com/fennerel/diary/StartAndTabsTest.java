/*
 * Robolectric tests cover starting the app and its main tabs: splash routing for a logged-in
 * account, Facebook and email sign-up, the first-baby set-up and invite code, the add menu, tab
 * back behaviour, and logout. Tests either log in a fresh account or drive the splash, then follow
 * the activities it starts. They check NbModel's stored login and member, or the member as the
 * server returns it through memberMe. Local helpers find views by label, hint or type inside the
 * latest dialog.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavan.easydatabase.EasySharedPreference;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.LoginAuthObj;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.view.BabyView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndTabsTest extends TestSupport {

	/** The member as the server now sees it. */
	private static MemberMeObj memberMe(Activity activity) {
		// A one-element array carries the parsed member out of the callback; the call returns only
		// once it is filled.
		MemberMeObj[] me = new MemberMeObj[1];
		new NbApiUtils(activity).postMemberMe(response -> {
			try {
				MemberMeObj obj = new MemberMeObj();
				EasyResponseObjectParser.startParsing(response, obj);
				me[0] = obj;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		waitFor(() -> me[0] != null);
		return me[0];
	}

	/** Taps a label as a finger would: the nearest view that takes clicks gets it. */
	private static void tap(Activity activity, String label) {
		View view = text(activity, label);
		while (!view.isClickable()) view = (View) view.getParent();
		click(view);
	}

	@Test
	public void loggedInSplashRefreshesTheMemberAndRoutesByTheStoredFlow() {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		// Without a stored member, the splash has to fetch it again, and the new account's server
		// nickname begins with "user".
		NbModel.removeMemberMeObj(init);
		next(start(NbSplashActivity.class), NbInitBabyActivity.class);
		assertTrue(NbModel.getMemberMeObj(init).nickname.startsWith("user"));

		click(text(init, "略過，下次再新增"));
		Activity home = next(init, NbHomeDiaryActivity.class);
		// Once the baby step has been skipped, the splash routes a logged-in account straight to
		// home.
		next(start(NbSplashActivity.class), NbHomeDiaryActivity.class);

		EasySharedPreference prefs = new EasySharedPreference(home);
		// A stored MESSAGE flow sends the splash to messages once and is reset to NORMAL, so the
		// next start goes home again.
		prefs.putInt(NbSplashActivity.BUNDLE_ACTIVITY_FLOW, NbSplashActivity.ACTIVITY_FLOW_MESSAGE);
		next(start(NbSplashActivity.class), NbMessageActivity.class);
		assertEquals(NbSplashActivity.ACTIVITY_FLOW_NORMAL, prefs.getInt(NbSplashActivity.BUNDLE_ACTIVITY_FLOW, 0));
		next(start(NbSplashActivity.class), NbHomeDiaryActivity.class);
	}

	@Test
	public void facebookLoginSendsTheSplitNameAndRoutesTheAccount() {
		String fbId = "fb" + System.nanoTime();
		// "Ann Lee Smith" is saved as "Ann Lee", so the last word is dropped from the name that is
		// sent.
		LoginManager.setAccount(fbId, "Ann Lee Smith", newEmail());
		NbSplashActivity splash = start(NbSplashActivity.class);
		// The pause lets the splash show its login buttons.
		pass(2000);
		click(text(splash, "Facebook 登入/註冊"));
		Activity init = next(splash, NbInitBabyActivity.class);
		assertEquals("Ann Lee", NbModel.getLoginAuthObj(init).user.nickname);
		assertEquals("Ann Lee", NbModel.getMemberMeObj(init).nickname);

		addBaby(init, "1", "小寶", "1");
		NbModel.clearData(init);
		// With a baby added, the same Facebook id logs in again even without an email and goes
		// straight to home.
		LoginManager.setAccount(fbId, "Ann Lee Smith", "");
		NbSplashActivity again = start(NbSplashActivity.class);
		pass(2000);
		click(text(again, "Facebook 登入/註冊"));
		next(again, NbHomeDiaryActivity.class);
	}

	@Test
	public void facebookLoginWithoutAccountOrRefusedDoesNothingAndAnErrorShowsItsMessage() {
		LoginManager.setAccount(null, null, null);
		NbSplashActivity splash = start(NbSplashActivity.class);
		pass(2000);
		click(text(splash, "Facebook 登入/註冊"));
		pass(500);
		// With no account, the tap starts nothing and stores no login.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("", storedLogin(splash));
		// the server refuses this id: no message, no move
		LoginManager.setAccount("0", "Ann", "");
		click(text(splash, "Facebook 登入/註冊"));
		pass(1000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(shows(splash, "Facebook 登入失敗"));
		assertEquals("", storedLogin(splash));

		// A Facebook error shows its own message text.
		LoginManager.setError(new FacebookException("連線逾時"));
		click(text(splash, "Facebook 登入/註冊"));
		assertTrue(shows(splash, "連線逾時"));
		LoginManager.setError(null);
	}

	@Test
	public void registerOpensTheSignUpPage() {
		NbLoginActivity login = start(NbLoginActivity.class);
		click(text(login, "註冊新帳號"));
		NbWebViewActivity web = next(login, NbWebViewActivity.class);
		assertTrue(shows(web, "註冊"));
		assertEquals("https://home.app.example/app/reg", shadowOf(views(web, WebView.class).get(0)).getLastLoadedUrl());
	}

	@Test
	public void firstBabyIsSavedWithItsPhotoAndOpensHome() throws Exception {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		click(hinted(init, "寶寶的小名"));
		inDialog(EditText.class).setText("小米");
		click(text(init, "確定"));
		click(text(init, "女生"));
		Calendar today = Calendar.getInstance();
		// The date field starts on today's date, written as year/month/day with no padding.
		click(text(init, today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH)));
		// DatePicker months count from 0, so month 4 is May, stored below as 2023/5/7.
		inDialog(DatePicker.class).updateDate(2023, 4, 7);
		click(text(init, "確定"));
		click(text(init, "爸爸"));
		click(text(init, "媽媽"));

		File file = new File(init.getCacheDir(), "baby.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first image that takes clicks is the photo box that opens the picker menu.
		for (ImageView image : views(init, ImageView.class))
			if (image.hasOnClickListeners()) { click(image); break; }
		click(text(init, "相簿"));
		Intent pick = shadowOf(init).getNextStartedActivity();
		assertEquals(NbPhotoActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<PhotoData> photos = new ArrayList<>();
		photos.add(new PhotoData("2023/5/7", file.getPath()));
		shadowOf(init).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data_path_arraylist", photos));

		// The first save is refused with errno 500; the toast appears and the screen stays open
		// for a retry.
		server.intercept = (path, params) -> path.endsWith("/baby/update") ? "{\"errno\":\"500\",\"errmsg\":\"資料錯誤\"}" : null;
		click(text(init, "儲存"));
		waitFor(() -> "傳送失敗，請重試".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(init.isFinishing());
		server.intercept = null;
		click(text(init, "儲存"));
		next(init, NbHomeDiaryActivity.class);
		assertEquals("0", NbModel.getLoginAuthObj(init).user.is_newaccount);
		waitFor(() -> !memberMe(init).babylist.get(0).avatar.isEmpty());
		Baby baby = memberMe(init).babylist.get(0);
		// The expected values: name, mf 0 after choosing 女生, the picked date, and rel 2 after
		// tapping 爸爸 and then 媽媽.
		assertEquals("小米 0 2023/5/7 2", baby.bbname + " " + baby.mf + " " + baby.birthday + " " + baby.rel);
	}

	@Test
	public void inviteCodeOnFirstBabyScreenIsCheckedAndSkipOpensHome() {
		Activity inviter = login(newEmail(), "secret1", NbInitBabyActivity.class);
		String[] code = new String[1];
		// The first account's code is the valid one entered on the second account's screen.
		new NbApiUtils(inviter).getBbcodeGetbbcode(response -> {
			try { code[0] = new JSONObject(response.getBody()).getString("bbcode"); } catch (Exception e) { throw new AssertionError(e); }
		});
		waitFor(() -> code[0] != null);

		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		EditText codeEdit = views(init, EditText.class).get(0);
		click(text(init, "確定"));
		// An empty code is refused with a toast before any request is made.
		assertEquals("請輸入邀請碼", ShadowToast.getTextOfLatestToast());
		codeEdit.setText("ZZZ");
		click(text(init, "確定"));
		waitFor(() -> shows(init, "邀請碼錯誤"));
		// Closes the error dialog before the right code is entered.
		click(text(init, "確定"));
		codeEdit.setText(code[0]);
		click(text(init, "確定"));
		waitFor(() -> shows(init, "邀請碼設定完成"));
		click(text(init, "確定"));

		click(text(init, "略過，下次再新增"));
		next(init, NbHomeDiaryActivity.class);
		// Skipping the set-up also clears the new-account flag.
		assertEquals("0", NbModel.getLoginAuthObj(init).user.is_newaccount);
	}

	@Test
	public void addMenuOpensDiaryAndInviteAndOffersOnlyTheParentsBabies() {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		click(text(init, "略過，下次再新增"));
		NbBaseActivity home = (NbBaseActivity) next(init, NbHomeDiaryActivity.class);
		click(home.getMainTabView().addButton);
		// Without a baby, 身高體重 asks for baby data first and then opens the baby detail screen.
		tap(home, "身高體重");
		assertTrue(shows(home, "需要寶寶資料才能繼續"));
		click(text(home, "確定"));
		next(home, NbSettingBabyDetailActivity.class);
		tap(home, "日記");
		next(home, NbEditDiaryActivity.class);
		click(text(home, "我有邀請碼"));
		next(home, NbInviteInputActivity.class);

		// Two babies with different third arguments; only the one with "1" is offered below,
		// matching the test's name.
		addBaby(home, "1", "阿大", "1");
		addBaby(home, "1", "阿二", "3");
		// Restarting through the splash reloads the member, so the new babies are known.
		NbBaseActivity home2 = (NbBaseActivity) next(start(NbSplashActivity.class), NbHomeDiaryActivity.class);
		click(home2.getMainTabView().addButton);
		tap(home2, "乳牙");
		pass(500);
		assertEquals(1, views(home2, BabyView.class).size());
		click(views(home2, BabyView.class).get(0));
		NbEditTeethActivity teeth = next(home2, NbEditTeethActivity.class);
		assertTrue(shows(teeth, "阿大"));
		home2.onBackPressed();
		click(home2.getMainTabView().addButton);
		tap(home2, "身高體重");
		pass(500);
		click(views(home2, BabyView.class).get(0));
		next(home2, NbEditHeightWeightActivity.class);
	}

	@Test
	public void tabsOpenTheirScreensAndBackReturnsHome() {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		click(text(init, "略過，下次再新增"));
		Activity home = next(init, NbHomeDiaryActivity.class);
		String[] tabs = {"公開日記", "訊息", "自己"};
		Class<?>[] screens = {NbWallActivity.class, NbMessageActivity.class, NbSettingActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			tap(home, tabs[i]);
			Activity tab = next(home, screens[i].asSubclass(Activity.class));
			tab.onBackPressed();
			// Back from a tab brings home forward with REORDER_TO_FRONT instead of starting a new
			// home.
			Intent back = shadowOf(tab).getNextStartedActivity();
			assertEquals(NbHomeDiaryActivity.class.getName(), back.getComponent().getClassName());
			assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		}
		home.onBackPressed();
		// Back on home asks for confirmation, and 取消 keeps the app open.
		assertTrue(shows(home, "確定離開"));
		click(text(home, "取消"));
		assertFalse(home.isFinishing());
	}

	/**
	 * The login the app keeps for this run. Screens left open by earlier tests can put their own
	 * login back into NbModel's in-memory copy, so the checks read the stored one.
	 */
	private static String storedLogin(Activity activity) {
		return new EasySharedPreference(activity, NbModel.SP_NAME).getString("LoginAuthObjJSON", "");
	}

	@Test
	public void logoutClearsTheLoginAndTheSplashOffersLoginAgain() {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		click(text(init, "略過，下次再新增"));
		Activity home = next(init, NbHomeDiaryActivity.class);
		LoginAuthObj auth = NbModel.getLoginAuthObj(home);
		tap(home, "自己");
		Activity setting = next(home, NbSettingActivity.class);
		ListView list = views(setting, ListView.class).get(0);
		// The logout row is the last one, so the list is scrolled there first.
		list.setSelection(list.getCount() - 1);
		pass(100);
		tap(setting, "登出");
		NbSplashActivity splash = next(setting, NbSplashActivity.class);
		assertTrue(setting.isFinishing());
		assertEquals("", storedLogin(splash));
		assertNull(NbModel.getMemberMeObj(splash));
		pass(2000);
		assertTrue(shows(splash, "EMail 登入"));

		// Putting the old login back shows that the server now answers its token with errno 401.
		NbModel.saveLoginAuthObj(splash, auth);
		assertEquals("401", memberMe(splash).errno);
	}

	private static View hinted(Activity activity, String hint) {
		for (TextView view : views(activity, TextView.class))
			if (hint.contentEquals(view.getHint() == null ? "" : view.getHint())) return view;
		throw new AssertionError("no field hinted " + hint);
	}

	private static <V extends View> V inDialog(Class<V> type) {
		ArrayList<View> todo = new ArrayList<>();
		todo.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A breadth-first walk of the latest dialog that returns the first shown view of the
		// wanted type.
		while (!todo.isEmpty()) {
			View view = todo.remove(0);
			if (type.isInstance(view) && view.isShown()) return type.cast(view);
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) todo.add(((ViewGroup) view).getChildAt(i));
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the dialog");
	}
}
