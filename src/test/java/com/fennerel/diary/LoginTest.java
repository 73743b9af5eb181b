/*
 * Drives the login screens through Robolectric: the splash's delayed buttons, email login that
 * makes the account on first use and checks the password afterwards, the quick-login buttons, and
 * the check on empty fields. Where a login must succeed, the test waits for the next screen. Where
 * it must fail, it asserts that no activity was started.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.widget.EditText;

import com.fennerel.diary.model.api.NbApiUtils;
import com.gogolook.developmode.DevConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends TestSupport {

	@Test
	public void splashShowsTheLoginButtonsAfterTwoSecondsAndOpensEmailLogin() {
		NbSplashActivity splash = start(NbSplashActivity.class);
		assertFalse(shows(splash, "EMail 登入"));
		// The buttons appear only after 2000 ms, and the check before pass shows they are hidden
		// until then.
		pass(2000);
		assertTrue(shows(splash, "Facebook 登入/註冊"));
		click(text(splash, "EMail 登入"));
		next(splash, NbLoginActivity.class);
	}

	@Test
	public void emailLoginMakesTheAccountThenChecksThePassword() {
		String email = newEmail();
		// A new email makes the account and lands on NbInitBabyActivity, because the account has
		// no baby yet.
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		// is_newaccount turns "0" once the account has a baby, saved as NbInitBabyActivity saves it
		call(l -> new NbApiUtils(init).postBabyUpdate("0", null, "1", "小寶", "2024-01-02", "", l));
		login(email, "secret1", NbHomeDiaryActivity.class);

		NbLoginActivity wrong = start(NbLoginActivity.class);
		views(wrong, EditText.class).get(0).setText(email);
		views(wrong, EditText.class).get(1).setText("not-the-password");
		click(text(wrong, "登入"));
		waitFor(() -> shows(wrong, "帳號或密碼錯誤"));
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	@Test
	public void quickLoginLabelsUseThePasswordTheRunGives() {
		// Logging in once makes the quick-login account, just as an email login makes an account
		// on first use.
		answer(l -> new NbApiUtils(RuntimeEnvironment.getApplication()).postLoginAuth("tester1@test.example", "secret1", l));
		// IS_RC is a static flag shared by all tests, so its value is saved here and restored in
		// the finally along with the property.
		boolean rc = DevConfig.IS_RC;
		System.setProperty("diary.testPassword", "secret1");
		try {
			DevConfig.IS_RC = false;
			NbLoginActivity login = start(NbLoginActivity.class);
			click(text(login, "爸爸"));
			next(login, NbInitBabyActivity.class);
		} finally {
			DevConfig.IS_RC = rc;
			System.clearProperty("diary.testPassword");
		}
	}

	@Test
	public void emptyFieldsShowTheCheckAndSendNothing() {
		NbLoginActivity activity = start(NbLoginActivity.class);
		views(activity, EditText.class).get(0).setText(newEmail());
		click(text(activity, "登入"));
		assertTrue(shows(activity, "帳號或密碼不可為空"));
		// pass(300) gives any request time to answer before the test checks that no screen was
		// started.
		pass(300);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
