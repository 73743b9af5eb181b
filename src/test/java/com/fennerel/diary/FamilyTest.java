/*
 * Drives the family-invitation flow end to end through real screens and the test server: a
 * parent's invitation code is shown and shared, another account enters it, and the parent approves
 * a relation per baby. Most tests create fresh accounts with the helpers at the bottom and switch
 * between them with relogin, so only one user is logged in at a time. Server state is read or
 * changed directly through NbApiUtils calls wrapped in call(...), while UI steps go through
 * tap(...). A step that depends on a server answer is polled with waitFor rather than asserted at
 * once.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Family;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FamilyTest extends TestSupport {
	/**
	 * Every account made here shares this password, so relogin and the helpers can log any test
	 * email back in.
	 */
	private static final String PW = "secret1";

	@Test
	public void inviteShowsTheCodeAndSharesItWithTheLink() {
		Activity home = parent(newEmail(), "小寶");
		NbSettingActivity me = next(tap(text(home, "自己"), home), NbSettingActivity.class);
		NbSettingFamilyListActivity family = next(tap(text(me, "家人"), me), NbSettingFamilyListActivity.class);
		NbInviteFamilyActivity invite = next(tap(text(family, "邀請"), family), NbInviteFamilyActivity.class);
		// The code field starts with a placeholder beginning with "-" until the server's code
		// arrives, so the test waits for that to change before reading it.
		waitFor(() -> !invite.invitationCodeText.getText().toString().startsWith("-"));
		String code = invite.invitationCodeText.getText().toString();

		tap(text(invite, "發給家人"), invite);
		// The share button starts a chooser; the actual send intent is wrapped in its
		// EXTRA_INTENT, which is why the text is read one level down.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.contains("邀請碼： " + code + "\n"));
		// The shared link ends with "c" followed by the sender's uid, so each inviter's link is
		// distinct.
		assertTrue(shared.endsWith("https://app.example/r/c" + uid(invite)));

		// the baby's own page invites with the same code
		NbSettingBabyListActivity babies = next(tap(text(me, "寶寶"), me), NbSettingBabyListActivity.class);
		// The baby list is filled from the server after the screen opens, so the row must appear
		// before it can be tapped.
		waitFor(() -> shows(babies, "小寶"));
		NbSettingBabyDetailActivity detail = next(tap(text(babies, "小寶"), babies), NbSettingBabyDetailActivity.class);
		waitFor(() -> shows(detail, "邀請家人"));
		NbInviteFamilyActivity again = next(tap(text(detail, "邀請家人"), detail), NbInviteFamilyActivity.class);
		// Polled rather than asserted because the second invite screen fetches its code again;
		// equality with the first code shows the code is per parent, not per screen.
		waitFor(() -> code.contentEquals(again.invitationCodeText.getText()));
	}

	@Test
	public void aMemberWithoutBabiesGetsNoCode() {
		Activity init = login(newEmail(), PW, NbInitBabyActivity.class);
		// Skipping the add-baby step leaves this account with no babies, which is the case under
		// test.
		Activity home = next(tap(text(init, "略過，下次再新增"), init), NbHomeDiaryActivity.class);
		NbSettingActivity me = next(tap(text(home, "自己"), home), NbSettingActivity.class);
		NbSettingFamilyListActivity family = next(tap(text(me, "家人"), me), NbSettingFamilyListActivity.class);
		tap(text(family, "邀請"), family);
		// The refusal appears as a message on the family screen itself instead of opening the
		// invite screen.
		assertTrue(shows(family, "只限父母可以發邀請碼！\n\n你名下無子女資料，無法發邀請碼"));
		pass(300);
		// After the short pause any delayed screen start would have been recorded, so null proves
		// the invite screen never opened.
		assertNull(shadowOf(family).getNextStartedActivity());
	}

	@Test
	public void enteringACodeChecksItWithTheServer() {
		Activity home = parent(newEmail(), "小寶");
		// The code is fetched as the parent before switching users, because getBbcodeGetbbcode
		// answers for whoever is logged in.
		String code = call(l -> api(home).getBbcodeGetbbcode(l)).optString("bbcode");
		// A fresh account lands on NbInitBabyActivity since it has no babies yet.
		Activity init = relogin(home, newEmail(), NbInitBabyActivity.class);
		NbHomeDiaryActivity mine = next(tap(text(init, "略過，下次再新增"), init), NbHomeDiaryActivity.class);
		click(mine.getMainTabView().addButton);
		NbInviteInputActivity input = next(tap(text(mine, "我有邀請碼"), mine), NbInviteInputActivity.class);
		EditText field = views(input, EditText.class).get(0);

		// With the field still empty the check is local and only raises a toast, so no waiting is
		// needed.
		tap(text(input, "確定"), input);
		assertEquals("請輸入邀請碼", ShadowToast.getTextOfLatestToast());
		field.setText("NOCODE");
		tap(text(input, "確定"), input);
		// An unknown code goes to the server, which is why this waits for the error message.
		waitFor(() -> shows(input, "邀請碼錯誤"));
		tap(text(input, "確定"), input);
		// Dismissing the error keeps the input screen open so the user can try again.
		assertFalse(input.isFinishing());

		field.setText(code);
		tap(text(input, "確定"), input);
		// The right code shows a note that the inviter must still approve; entering it alone links
		// nothing.
		waitFor(() -> shows(input, "邀請碼設定完成！ \n邀請人核准後就可看他們的日記"));
		tap(text(input, "確定"), input);
		// Only after the success message is confirmed does the screen close.
		assertTrue(input.isFinishing());
	}

	@Test
	public void approvingLinksTheChosenBabiesAndShowsTheirDiaries() throws Exception {
		String emailA = newEmail(), emailB = newEmail();
		// Two babies with one diary each let the test prove that approval links just the babies
		// given a relation.
		Activity home = parent(emailA, "小寶", "小美");
		diary(home, "小寶", "小寶翻身了");
		diary(home, "小美", "小美會坐了");
		// enterCode leaves the invitee logged in, so the parent is logged in again before reading
		// messages.
		String nickB = enterCode(home, emailB);

		Activity a = relogin(home, emailA, NbHomeDiaryActivity.class);
		NbMessageActivity msgs = next(tap(text(a, "訊息"), a), NbMessageActivity.class);
		waitFor(() -> shows(msgs, nickB + " 輸入了你的邀請碼"));
		NbInviteCheckActivity check = next(tap(text(msgs, nickB + " 輸入了你的邀請碼"), msgs), NbInviteCheckActivity.class);
		// Both the invitee's nickname and the second baby must be loaded before relations can be
		// chosen.
		waitFor(() -> shows(check, nickB) && shows(check, "小美"));

		// Picking a row then a relation sets that baby's relation; here 小寶 gets 爺爺.
		tap(text(check, "小寶"), check);
		tap(text(check, "爺爺"), check);
		assertTrue(shows(check, "爺爺"));
		// becoming 爸爸 needs a confirmation; cancelled, nothing changes
		tap(text(check, "小美"), check);
		tap(text(check, "爸爸"), check);
		assertTrue(shows(check, "要設定的關係設為「爸爸/媽媽」？"));
		tap(text(check, "取消"), check);
		assertFalse(shows(check, "爸爸"));

		// At this point only 小寶 has a relation, because the 爸爸 choice for 小美 was cancelled.
		tap(text(check, "確定"), check);
		waitFor(() -> shows(check, "已經核准成功"));
		tap(text(check, "確定"), check);
		assertTrue(check.isFinishing());

		Activity b = relogin(check, emailB, NbHomeDiaryActivity.class);
		// The approved baby's diary appears on the invitee's home feed; the other baby's diary
		// must not.
		waitFor(() -> shows(b, "小寶翻身了"));
		assertFalse(shows(b, "小美會坐了"));
		List<Baby> babies = NbModel.getMemberMeObj(b).babylist;
		assertEquals(1, babies.size());
		assertEquals("小寶", babies.get(0).bbname);
		// The relation stored for the invitee is "3", the value this flow sets when 爺爺 is chosen.
		assertEquals("3", babies.get(0).rel);
	}

	@Test
	public void anInvitationTheServerCannotFindIsNotApproved() {
		Activity home = parent(newEmail(), "小寶");
		// A link id of "0" makes the approval screen load an invitation the server has no record
		// of.
		NbInviteCheckActivity check = start(NbInviteCheckActivity.class, NbInviteCheckActivity.createIntent(home, "0"));
		waitFor(() -> shows(check, "確定"));
		tap(text(check, "確定"), check);
		// Confirming does not close the screen, so nothing was approved.
		assertFalse(check.isFinishing());
	}

	@Test
	public void parentsSetAFamilyMembersRelationOthersMayNot() throws Exception {
		String emailA = newEmail(), emailB = newEmail();
		Activity home = parent(emailA, "小寶");
		// A's nickname is read now, while A is logged in, for finding A in B's family list later.
		String nickA = NbModel.getLoginAuthObj(home).user.nickname;
		String nickB = enterCode(home, emailB);
		// approveAll gives B relation "3" for every baby, which the next screen shows as 爺爺.
		Activity a = approveAll(home, emailA, "3");
		NbSettingActivity me = next(tap(text(a, "自己"), a), NbSettingActivity.class);
		NbSettingFamilyListActivity family = next(tap(text(me, "家人"), me), NbSettingFamilyListActivity.class);
		waitFor(() -> shows(family, nickB));
		NbSettingFamilyBabyListActivity list = next(tap(text(family, nickB), family), NbSettingFamilyBabyListActivity.class);
		// The relation label confirms the baby rows for B are loaded before one is changed.
		waitFor(() -> shows(list, "爺爺"));
		tap(text(list, "小寶"), list);
		tap(text(list, "外公"), list);
		assertTrue(shows(list, "外公"));
		String uidB = ((Family) list.getIntent().getParcelableExtra(NbSettingFamilyBabyListActivity.BUNDLE_FAMILY)).uid;
		// The change to 外公 is saved without a confirm button, so the server is polled until B's
		// relation for the baby reads "5".
		waitFor(() -> "5".equals(call(l -> api(list).postBabyLists(uidB, l)).getJSONArray("babylist").getJSONObject(0).optString("rel")));
		// The intercept makes every /baby/lists answer an error, so reopening the same screen must
		// show the server's errmsg; it is cleared at once so later calls see normal answers.
		server.intercept = (path, params) -> path.endsWith("/baby/lists") ? "{\"errno\":\"500\",\"errmsg\":\"資料錯誤\"}" : null;
		NbSettingFamilyBabyListActivity failed = next(tap(text(family, nickB), family), NbSettingFamilyBabyListActivity.class);
		waitFor(() -> shows(failed, "資料錯誤"));
		server.intercept = null;

		// B holds relation "3", not a parent, so the same screen shows A as 爸爸 but refuses any
		// change.
		Activity b = relogin(list, emailB, NbHomeDiaryActivity.class);
		NbSettingActivity bMe = next(tap(text(b, "自己"), b), NbSettingActivity.class);
		NbSettingFamilyListActivity bFamily = next(tap(text(bMe, "家人"), bMe), NbSettingFamilyListActivity.class);
		waitFor(() -> shows(bFamily, nickA));
		NbSettingFamilyBabyListActivity bList = next(tap(text(bFamily, nickA), bFamily), NbSettingFamilyBabyListActivity.class);
		waitFor(() -> shows(bList, "爸爸"));
		tap(text(bList, "小寶"), bList);
		assertTrue(shows(bList, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼"));
	}

	@Test
	public void babyPageListsItsFamilyAndAFailedChangeIsRolledBack() throws Exception {
		String emailA = newEmail(), emailB = newEmail();
		Activity home = parent(emailA, "小寶");
		String nickB = enterCode(home, emailB);
		// B is approved as 爺爺 for the baby, so A's baby detail page lists B as family.
		Activity a = approveAll(home, emailA, "3");
		NbSettingActivity me = next(tap(text(a, "自己"), a), NbSettingActivity.class);
		NbSettingBabyListActivity babies = next(tap(text(me, "寶寶"), me), NbSettingBabyListActivity.class);
		waitFor(() -> shows(babies, "小寶"));
		NbSettingBabyDetailActivity detail = next(tap(text(babies, "小寶"), babies), NbSettingBabyDetailActivity.class);
		waitFor(() -> shows(detail, nickB));
		NbSettingFamilyBabyListActivity list = next(tap(text(detail, nickB), detail), NbSettingFamilyBabyListActivity.class);
		waitFor(() -> shows(list, "爺爺"));

		// the baby is deleted meanwhile: the server refuses and the row goes back
		Baby baby = NbModel.getMemberMeObj(list).babylist.get(0);
		// The baby is deleted on the server behind the open screen, so the next relation change
		// refers to a baby that no longer exists.
		call(l -> api(list).postBabyDelete(baby.bbid, baby.bcode, l));
		tap(text(list, "小寶"), list);
		tap(text(list, "叔叔"), list);
		// The server refuses with this message; the row then shows the old relation again, not the
		// chosen one.
		waitFor(() -> shows(list, "沒有權限"));
		assertTrue(shows(list, "爺爺"));
		assertFalse(shows(list, "叔叔"));
	}

	// --- helpers

	private static NbApiUtils api(Activity activity) {
		return NbApiUtils.getInstance(activity);
	}

	private static String uid(Activity activity) {
		return NbModel.getLoginAuthObj(activity).user.uid;
	}

	/** Taps the button, tab or list row that holds the view, and gives the screen. */
	private static <T extends Activity> T tap(View view, T activity) {
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
		// The loop climbs from the matched text to the nearest ancestor that is clickable or is a
		// row of an AdapterView, because labels inside rows and tab buttons rarely have their own
		// listener.
		if (view.hasOnClickListeners()) {
			click(view);
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
			// Item clicks are handled by posted work, so the main looper is run until idle before
			// the caller looks at the next screen.
			shadowOf(getMainLooper()).idle();
		}
		return activity;
	}

	/** Logs out as 登出 does and logs in as the given user. */
	private static Activity relogin(Activity from, String email, Class<? extends Activity> expected) {
		// Logging out on the server and then clearing local data matches the app's own logout, so
		// the next login starts from an empty local model.
		call(l -> api(from).getLogout(l));
		NbModel.clearData(from);
		return login(email, PW, expected);
	}

	/** A new account that is 爸爸 of these babies, logged in again so its member data holds them. */
	private static Activity parent(String email, String... names) {
		// A new account has no babies, so login lands on NbInitBabyActivity, where each baby is
		// added.
		Activity init = login(email, PW, NbInitBabyActivity.class);
		for (String name : names) addBaby(init, "1", name, "1");
		return relogin(init, email, NbHomeDiaryActivity.class);
	}

	/** A family diary about the named baby. */
	private static void diary(Activity activity, String baby, String note) {
		// The last baby with a matching name wins; if none matches, bbid stays null and the diary
		// is posted with no baby.
		String bbid = null;
		for (Baby b : NbModel.getMemberMeObj(activity).babylist) if (b.bbname.equals(baby)) bbid = b.bbid;
		// The copy exists because bbid is reassigned in the loop and a lambda may only capture an
		// effectively final local.
		String bbidList = bbid;
		call(l -> api(activity).postDiaryUpdate("0", null, note, "2024/5/6", 3, bbidList, null, new ArrayList<>(), l));
	}

	/** Logs in as the inviter and gives every baby of the latest request this relation; gives Home. */
	private static Activity approveAll(Activity from, String email, String rel) throws Exception {
		Activity a = relogin(from, email, NbHomeDiaryActivity.class);
		// The first entry of message page 1 is taken as the latest invitation; its linkid
		// identifies that request.
		String linkid = call(l -> api(a).getMsgLists(1, l)).getJSONArray("msglist").getJSONObject(0).optString("linkid");
		String rels = "";
		// Each baby becomes "bbid:rel,", so babies 11 and 12 with "3" give "11:3,12:3,", trailing
		// comma included.
		for (Baby b : NbModel.getMemberMeObj(a).babylist) rels += b.bbid + ":" + rel + ",";
		// babyRels repeats rels for lambda capture; bbcodedata turns the linkid into the invitee's
		// uid, which approve needs.
		String babyRels = rels, fuid = call(l -> api(a).postBbcodeBbcodedata(linkid, l)).optString("f_uid");
		// errno "200" is the server's success answer; anything else fails the test here rather
		// than later.
		assertEquals("200", call(l -> api(a).postBbcodeApprove(fuid, linkid, babyRels, l)).optString("errno"));
		return a;
	}

	/** A new account enters the inviter's code; gives its nickname. */
	private static String enterCode(Activity inviter, String email) {
		// The code must be read while the inviter is still logged in.
		String code = call(l -> api(inviter).getBbcodeGetbbcode(l)).optString("bbcode");
		Activity init = relogin(inviter, email, NbInitBabyActivity.class);
		assertEquals("200", call(l -> api(init).postBbcodeCheckbbcode(code, l)).optString("errno"));
		// The nickname comes from the new account's login data, so it matches what the inviter's
		// screens show.
		return NbModel.getLoginAuthObj(init).user.nickname;
	}
}
