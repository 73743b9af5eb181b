/*
 * Drives the wall screens against the shared server: the public and followed pages of
 * NbWallActivity, member walls, hashtag walls and baby tags. Each test makes new accounts and
 * saves diaries straight through NbApiUtils (post). It then opens the screens with the home and
 * wall helpers and checks which rows show. Some tests watch or hold list requests through
 * server.intercept to check what happens to a page 2 that answers late. Notes carry the poster's
 * address or an address-based hash, so rows from other tests on the same server never match.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.ui.adapter.item.HashTagWallItem;
import com.fennerel.diary.ui.adapter.item.HomeDiaryItem;
import com.fennerel.diary.ui.adapter.item.WallItem;
import com.fennerel.diary.ui.pager.PublicPager;
import com.fennerel.diary.ui.pager.SubscribePager;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallTest extends TestSupport {

	@Test
	public void publicWallRowsOpenCommentShareAndShowThePostersWall() {
		String author = newEmail(), note = "公開日記 " + author;
		// A new account has no baby, so the login lands on NbInitBabyActivity.
		post(login(author, "secret1", NbInitBabyActivity.class), note, 0);
		// The nickname is the part of the address before "@", such as "user3_<nanos>" for
		// "user3_<nanos>@test.example"; comment lines show as "nickname: text".
		String viewer = newEmail(), viewerNick = viewer.replaceAll("@.*", "");
		NbWallActivity wall = wall(viewer);
		waitFor(() -> shows(wall, note));
		WallItem row = row(wall, note);

		click(row);
		// This takes the diary-view intent, so the next started activity read below is the share.
		next(wall, NbDiaryViewActivity.class);

		click(row.shareImage);
		// The started activity is a chooser, and the real share intent sits in its EXTRA_INTENT.
		Intent share = shadowOf(wall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(note + "\nhttp"));

		// a comment sent from the row's dialog reloads the wall, so the row lists it
		click(row.commentImage);
		waitFor(() -> shows(wall, "日記留言"));
		click(dialogViews(FreeTextButton.class).get(0));
		dialogViews(EditText.class).get(0).setText("好可愛");
		// The send control is found by its hint. Adding "" turns a null hint into "null", so views
		// with no hint simply do not match.
		click(dialogViews(TextView.class).stream().filter(v -> "送出".contentEquals(v.getHint() + "")).findFirst().get());
		// Dismissed, so shows looks at the wall again and not at the dialog that shownTexts puts
		// first.
		ShadowDialog.getLatestDialog().dismiss();
		waitFor(() -> shows(wall, viewerNick + ": 好可愛"));

		// Looked up again, since the reload may have replaced the row view held in row.
		click(row(wall, note).authorText);
		NbUserWallActivity userWall = next(wall, NbUserWallActivity.class);
		waitFor(() -> shows(userWall, note));
		assertTrue(shows(userWall, author.replaceAll("@.*", "") + "的家"));

		click(text(wall, "追蹤的日記"));
		click(text(wall, "已追蹤(0)"));
		// With nobody followed, the "已追蹤(0)" count opens a web page screen.
		assertEquals(NbWebViewActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wallPagesWhoseFirstLoadFailsAskPageOneAgainOnTheNextScroll() {
		String author = newEmail(), note = "重試日記 " + author;
		post(login(author, "secret1", NbInitBabyActivity.class), note, 0);
		NbHomeDiaryActivity home = home(newEmail());
		// The click listener is on the label's parent, so that parent is clicked.
		click((View) text(home, "公開日記").getParent());
		String url = System.getProperty("diary.server");
		// Only while the wall starts, its first list loads go to an address where no diary server
		// answers. The finally block restores the URL even if next fails.
		System.setProperty("diary.server", "http://127.0.0.1:9/v13");
		NbWallActivity wall;
		try {
			wall = next(home, NbWallActivity.class);
		} finally {
			System.setProperty("diary.server", url);
		}
		// each empty list's scroll callback asks for page 1 again (not page 2 onto no list at all)
		ListView publicList = views(wall, PublicPager.class).get(0).diaryList, followedList = views(wall, SubscribePager.class).get(0).diaryList;
		waitFor(() -> {
			// Each relayout runs the lists' scroll callbacks again, and now that the URL is good
			// they load page 1.
			publicList.requestLayout();
			followedList.requestLayout();
			return shows(wall, note) && followedList.getAdapter() != null;
		});
	}

	@Test
	public void followingAUserFillsTheFollowedPageAndUnfollowingEmptiesIt() {
		String author = newEmail(), note = "小明日記 " + author;
		post(login(author, "secret1", NbInitBabyActivity.class), note, 0);
		NbWallActivity wall = wall(newEmail());
		waitFor(() -> shows(wall, note));
		AtomicBoolean page2 = new AtomicBoolean();
		// Only records that page 2 of the member's wall was asked; it does not hold it.
		server.intercept = (path, p) -> { if (path.endsWith("/userwall/lists") && "2".equals(p.get("page"))) page2.set(true); return null; };
		click(row(wall, note).authorText);
		NbUserWallActivity userWall = next(wall, NbUserWallActivity.class);
		waitFor(() -> shows(userWall, "追蹤"));
		// its page 2, asked before the tap, is let in first: it tells the follow state of its own time
		waitFor(page2::get);
		long t = System.currentTimeMillis();
		// 300 ms of looper turns let that page's answer be applied before the follow tap.
		waitFor(() -> System.currentTimeMillis() - t > 300);

		click(text(userWall, "追蹤"));
		waitFor(() -> shows(userWall, "追蹤中"));
		click(text(wall, "追蹤的日記"));
		// A pull refreshes the followed page so it picks up the new follow.
		pull(views(wall, SubscribePager.class).get(0).diaryList);
		waitFor(() -> shows(wall, "已追蹤(1)"));
		// The note now shows in two rows: the public page's and the followed page's.
		assertEquals(2, rows(wall, note).size());

		click(text(userWall, "追蹤中"));
		// "追蹤" is a substring of "追蹤中", so the second check is needed to see the button change
		// back.
		waitFor(() -> shows(userWall, "追蹤") && !shows(userWall, "追蹤中"));
		pull(views(wall, SubscribePager.class).get(0).diaryList);
		waitFor(() -> shows(wall, "已追蹤(0)"));
		// Only the public page's row is left.
		assertEquals(1, rows(wall, note).size());
	}

	@Test
	public void followedPageRefreshedWhileItsSecondPageLoadsDropsThatPage() {
		String author = newEmail();
		Activity init = login(author, "secret1", NbInitBabyActivity.class);
		String uid = NbModel.getLoginAuthObj(init).user.uid;
		// Twelve diaries: page 1 holds ten, and page 2 has the other two.
		for (int i = 1; i <= 12; i++) post(init, "追蹤第" + i + "篇 " + author, 0);
		NbWallActivity wall = wall(newEmail());
		// Follows the author directly through the API, so the followed page has something to load.
		call(l -> new NbApiUtils(wall).postSubscribeS(uid, l));
		click(text(wall, "追蹤的日記"));
		ListView list = views(wall, SubscribePager.class).get(0).diaryList;
		// The followed page is refreshed once so it loads the follow made above.
		pull(list);
		waitFor(() -> list.getCount() == 10);
		refreshWhilePage2Loads("/subscribe/lists", list, () -> pull(list), 2);
	}

	@Test
	public void ownWallHasNoFollowButtonAndPagesOnScroll() {
		String email = newEmail(), note = "我的日記 " + email;
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		// Eleven posts: one full page of ten plus one more.
		for (int i = 0; i < 11; i++) post(init, note, 1);
		NbHomeDiaryActivity home = home(email);
		waitFor(() -> shows(home, note));
		click(views(home, HomeDiaryItem.class).get(0).authorText);
		NbUserWallActivity own = next(home, NbUserWallActivity.class);
		waitFor(() -> shows(own, note));
		// Substring check, so neither "追蹤" nor "追蹤中" may appear on the member's own wall.
		assertFalse(shows(own, "追蹤"));

		// the header plus the first page of ten, then the rest once the last row shows
		ListView list = views(own, ListView.class).get(0);
		assertEquals(11, list.getCount());
		// Row 10 is the last one loaded (header plus ten diaries); showing it asks page 2, which
		// adds the eleventh diary.
		list.setSelection(10);
		waitFor(() -> list.getCount() == 12);
	}

	@Test
	public void hashtagInADiaryOpensItsWallAndTagChipsSwitchIt() {
		// The address hash keeps the tags unique on the shared server. abs keeps a minus sign out
		// of the tag.
		String email = newEmail(), tag1 = "翻身" + Math.abs(email.hashCode()), tag2 = "爬行" + Math.abs(email.hashCode());
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		post(init, "第一次 #" + tag1 + " 好棒", 0);
		post(init, "#" + tag2 + " 練習", 0);
		NbHomeDiaryActivity home = home(email);
		waitFor(() -> shows(home, "第一次 #" + tag1));
		// Opens the diary whose note holds tag1, so the tag link can be tapped in it.
		for (HomeDiaryItem row : views(home, HomeDiaryItem.class)) if (row.noteText.getText().toString().contains(tag1)) click(row);
		NbDiaryViewActivity view = next(home, NbDiaryViewActivity.class);
		NbHashTagWallActivity tagWall = tapTag(view, tag1);
		// Only the first diary carries tag1, so its wall has exactly one row.
		waitFor(() -> views(tagWall, HashTagWallItem.class).size() == 1);
		assertTrue(shows(tagWall, "第一次 #" + tag1));
		pass(600);
		// The tag2 chip shows on tag1's wall, because the same member used both tags.
		click(text(tagWall, tag2));
		NbHashTagWallActivity tag2Wall = next(tagWall, NbHashTagWallActivity.class);
		waitFor(() -> shows(tag2Wall, "#" + tag2 + " 練習"));
		assertFalse(shows(tag2Wall, "第一次"));
		click(views(tag2Wall, HashTagWallItem.class).get(0).authorText);
		next(tag2Wall, NbUserWallActivity.class);
		// Opening a member's wall from a tag wall finishes the tag wall.
		assertTrue(tag2Wall.isFinishing());
	}

	@Test
	public void tagWallRefreshedWhileItsSecondPageLoadsDropsThatPage() {
		String email = newEmail(), tag = "散步" + Math.abs(email.hashCode());
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		for (int i = 1; i <= 12; i++) post(init, "#" + tag + " 第" + i + "天", 0);
		NbHomeDiaryActivity home = home(email);
		waitFor(() -> shows(home, "#" + tag));
		// Every diary here carries the tag, so the first row is enough.
		click(views(home, HomeDiaryItem.class).get(0));
		NbDiaryViewActivity view = next(home, NbDiaryViewActivity.class);
		NbHashTagWallActivity tagWall = tapTag(view, tag);
		waitFor(() -> views(tagWall, HashTagWallItem.class).size() > 0);
		ListView list = views(tagWall, ListView.class).get(0);
		refreshWhilePage2Loads("/hashtagwall/lists", list, () -> pull(list), 2);
	}

	@Test
	public void aBabyTagOnTheWallOpensOnlyTheMembersOwnBaby() {
		String other = newEmail(), email = newEmail(), theirs = "別人的寶寶 " + other, mine = "我的寶寶 " + email;
		Activity otherInit = login(other, "secret1", NbInitBabyActivity.class);
		// The other member's diary is tagged with that member's own baby.
		post(otherInit, theirs, 0, addBaby(otherInit, "1", "阿弟", "1"));
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		post(init, mine, 0, addBaby(init, "1", "小寶", "1"));
		// Forgets the first login and the cached wall lists. Now that it has a baby, the account
		// logs in straight to Home.
		NbModel.clearData(init);
		NbApiUtils.apiDiaryTime = NbApiUtils.apiWallTime = 0;
		Activity home = login(email, "secret1", NbHomeDiaryActivity.class);
		click((View) text(home, "公開日記").getParent());
		NbWallActivity wall = next(home, NbWallActivity.class);
		waitFor(() -> shows(wall, theirs) && shows(wall, mine));

		click(all(row(wall, theirs), BabyTagView.class).get(0));
		// A baby that is not the member's own opens nothing.
		assertNull(shadowOf(wall).getNextStartedActivity());
		click(all(row(wall, mine), BabyTagView.class).get(0));
		NbSettingBabyDetailActivity detail = next(wall, NbSettingBabyDetailActivity.class);
		waitFor(() -> shows(detail, "小寶"));
	}

	/** Taps the tag's link in the loaded diary's note and gives the tag wall it opens. */
	private static NbHashTagWallActivity tapTag(NbDiaryViewActivity view, String tag) {
		// Waits until the diary is loaded and its note shows the tag.
		waitFor(() -> !views(view, AutoLinkTextView.class).isEmpty() && shows(view, tag));
		AutoLinkTextView noteText = views(view, AutoLinkTextView.class).stream().filter(t -> t.getText().toString().contains(tag)).findFirst().get();
		Spanned spanned = (Spanned) noteText.getText();
		// Calls the first clickable span's onClick instead of sending a touch, so the tag's link
		// must be the note's first link.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(noteText);
		return next(view, NbHashTagWallActivity.class);
	}

	/** Makes a diary as NbEditDiaryActivity saves one, dated far ahead so it heads the walls. */
	private static void post(Activity activity, String note, int privacy) {
		post(activity, note, privacy, "");
	}

	/** The same with these babies (a comma-separated bbid list) tagged. */
	private static void post(Activity activity, String note, int privacy, String bbids) {
		call(l -> new NbApiUtils(activity).postDiaryUpdate("0", null, note, "2999/12/31", privacy, bbids, null, null, l));
	}

	/** Logs in (an account with no baby lands on the baby screen, skipped) and opens Home. */
	private static NbHomeDiaryActivity home(String email) {
		// page-1 lists are cached per process, not per user; a real change of user logs out, which empties it
		NbApiUtils.apiDiaryTime = NbApiUtils.apiWallTime = 0;
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		// Skips the baby screen a new account lands on; home assumes the account has no baby.
		click(text(init, "略過，下次再新增"));
		return next(init, NbHomeDiaryActivity.class);
	}

	private static NbWallActivity wall(String email) {
		NbHomeDiaryActivity home = home(email);
		// As elsewhere, the label's parent carries the click listener.
		click((View) text(home, "公開日記").getParent());
		return next(home, NbWallActivity.class);
	}

	private static WallItem row(Activity activity, String note) {
		return rows(activity, note).get(0);
	}

	private static List<WallItem> rows(Activity activity, String note) {
		List<WallItem> rows = new ArrayList<>();
		// Exact note match among shown rows only.
		for (WallItem row : views(activity, WallItem.class)) if (note.contentEquals(row.noteText.getText())) rows.add(row);
		return rows;
	}

	/** A downward drag from the top of the list, released past the refresh threshold. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Every event uses the same time t. The drag goes from y 10 to 2010 in twenty 100 px
		// moves, then is released there.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 110; y <= 2010; y += 100) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2010, 0));
	}

}
