/*
 * Robolectric end-to-end tests of the diary feed, diary page, comment dialog and editor, run
 * against the test server. Each test makes a fresh account with home() and seeds diaries, photos
 * and comments through NbApiUtils or raw HTTP posts. It then logs in again so page 1 of the feed
 * is fetched anew, drives the views, and checks both what they show and what the server stored.
 * Rows are bound straight from the list's adapter, and picker and caption results are handed back
 * by hand with receiveResult. The static NbApiUtils.apiDiaryTime is reset before every login
 * because all accounts share it.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennerel.diary.model.JsObject;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.item.AddPhotoItem;
import com.fennerel.diary.ui.adapter.item.HomeDiaryItem;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.ui.view.BabyView;
import com.fennerel.diary.ui.view.CommentView;
import com.fennerel.diary.ui.view.PhotoVideoView;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryTest extends TestSupport {

	/** A new account's home screen; with a baby of its own (rel 2), then a fresh login. */
	private static Activity home(String email, boolean withBaby) {
		NbModel.clearData(RuntimeEnvironment.getApplication());
		// page 1 of the feed comes from the request cache within the hour, shared here by every account
		NbApiUtils.apiDiaryTime = 0L;
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		// Without a baby, the init screen's skip text leads straight to the home screen.
		if (!withBaby) {
			click(text(init, "略過，下次再新增"));
			return next(init, NbHomeDiaryActivity.class);
		}
		addBaby(init, "1", "小寶", "2");
		// A second login after clearing local data reaches the home screen the usual way, with the
		// new baby in the member data that firstBaby reads.
		NbModel.clearData(RuntimeEnvironment.getApplication());
		return login(email, "secret1", NbHomeDiaryActivity.class);
	}

	/** A diary row the app itself never writes (blog, ad, tooth), posted as the server takes it. */
	private static void rawDiary(String type, String ymd, String note, String bbid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/diary/update").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "token=" + NbModel.getLoginAuthObj(RuntimeEnvironment.getApplication()).user.token);
		try (OutputStream out = c.getOutputStream()) {
			// Only the note is URL-encoded; ymd goes with its slashes as they are, and an empty
			// bbid sends bbid_list with no value.
			out.write(("diary_id=0&diarytype=" + type + "&privacy=1&ymd=" + ymd + "&bbid_list=" + bbid + "&note=" + URLEncoder.encode(note, "UTF-8")).getBytes());
		}
		// Only the HTTP status is checked, not the server's JSON answer.
		assertEquals(200, c.getResponseCode());
	}

	private static String firstBaby() {
		// Throws when the account was made with home(..., false), which has no baby.
		return NbModel.getMemberMeObj(RuntimeEnvironment.getApplication()).babylist.get(0).bbid;
	}

	private static JSONObject newDiary(Activity a, String note, String ymd, int privacy, String bbids) {
		// Diary id "0" makes a new diary; callers read the new id from the answer's diary_id.
		return call(l -> new NbApiUtils(a).postDiaryUpdate("0", null, note, ymd, privacy, bbids, null, null, l));
	}

	private static void touch(View v, int action, float y) {
		// Feeds a synthetic event at x 10 straight to the view's OnTouchListener. The pulls below
		// go down at y 100, move to 110 and then 200, and lift at 200: a 100 px drag downward.
		shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** Row view of the activity's first list, bound by its own adapter (headers not counted). */
	private static View row(Activity a, int position) {
		ListView list = views(a, ListView.class).get(0);
		// A null convertView binds a fresh row on every call, so the view is a snapshot; the
		// waitFor lambdas call row() again to see later changes.
		return adapter(list).getView(position, null, list);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping drops header rows from the positions, so position 0 is the first item rather
		// than a header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static Intent tapRow(Activity a, int position) {
		row(a, position).performClick();
		// Consumes the intent the click started; null when the row started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The view of this exact text or hint under root, shown or not (a dialog's or a row's). */
	private static TextView in(View root, String text) {
		// Matches whole text exactly; the hint counts only while the field is empty.
		for (TextView v : all(root, TextView.class))
			if (text.contentEquals(v.getText()) || v.getText().length() == 0 && v.getHint() != null && text.contentEquals(v.getHint())) return v;
		throw new AssertionError("no \"" + text + "\" under " + root);
	}

	/** Whether a view under root, visible within it, shows this text. */
	private static boolean has(View root, String part) {
		// A view that is GONE or INVISIBLE hides itself and its whole subtree; text is matched as
		// a substring.
		if (root.getVisibility() != View.VISIBLE) return false;
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (has(((ViewGroup) root).getChildAt(i), part)) return true;
		return false;
	}

	private static View dialogView() {
		// Always the newest dialog, so once a menu or confirm dialog opens on top this points to
		// it; tests keep the comment dialog's own root in a separate variable.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static PhotoData picture(String name, long date) throws Exception {
		// nanoTime gives a new file on every call; the image is an 8x6 solid red PNG.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".png");
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffff0000);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A date of 0 is passed as an empty string, otherwise as its milliseconds.
		return new PhotoData(date == 0 ? "" : String.valueOf(date), f.getPath());
	}

	/** A picked video: its thumbnail image and the video file. */
	private static PhotoData video() throws Exception {
		// The file holds only the twelve bytes written below; the thumbnail is a fresh picture
		// with no date.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + System.nanoTime() + ".mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		}
		return new PhotoData("", picture("thumb", 0).path, f.getPath());
	}

	private static void upload(Activity a, String diaryId, String bbid, int rank, String note) throws Exception {
		PhotoData p = picture("up", 0);
		// rank orders the photos: after ranks 1 and 2, the editor lists them in that order.
		call(l -> new NbApiUtils(a).postUploadDoupload(p.path, diaryId, bbid, rank, 10, note, l));
	}

	private static JSONObject diaryData(Activity a, String id) throws Exception {
		// The first entry of the answer's diary array.
		return call(l -> new NbApiUtils(a).postDiaryData(id, "", l)).getJSONArray("diary").getJSONObject(0);
	}

	/** Answers the activity's pending pick of photos as NbPhotoActivity answers it. */
	private static void pickPhotos(Activity editor, int expectedMax, PhotoData... photos) {
		Intent pick = shadowOf(editor).getNextStartedActivity();
		// Checks that the pick went to NbPhotoActivity with the expected limit before answering
		// it.
		assertEquals(NbPhotoActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(expectedMax, pick.getIntExtra("maxPhotoCount", -1));
		ArrayList<PhotoData> list = new ArrayList<>(java.util.Arrays.asList(photos));
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data_path_arraylist", list));
		// Idling the main looper lets the editor finish handling the result before the caller
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static AddPhotoItem photoRow(Activity editor, int index) {
		// Position 0 is the add-photo row; photos start at 1.
		return (AddPhotoItem) row(editor, index);
	}

	private static Activity editorFromPlus(Activity home) {
		// After the plus tab, the parent of the 日記 label is tapped as the clickable item, and 600
		// ms are let pass before the editor is used.
		click(((NbBaseActivity) home).getMainTabView().addButton);
		click((View) text(home, "日記").getParent());
		Activity editor = next(home, NbEditDiaryActivity.class);
		pass(600);
		return editor;
	}

	/** Logs in again with a fresh page 1 of the feed, as after a new start of the app. */
	private static Activity relogin(String email) {
		NbModel.clearData(RuntimeEnvironment.getApplication());
		NbApiUtils.apiDiaryTime = 0L;
		Activity feed = login(email, "secret1", NbHomeDiaryActivity.class);
		// Waits for at least one row, so the account needs a diary.
		waitFor(() -> rows(feed) > 0);
		return feed;
	}

	private static String repeat(int n) {
		// A zero-filled char array turned into n copies of 字; repeat(3) is "字字字". The tests use it
		// to pass each length limit by one.
		return new String(new char[n]).replace('\0', '字');
	}

	private static int rows(Activity a) {
		ListView list = views(a, ListView.class).get(0);
		// 0 before any adapter is set; header rows are not counted.
		return list.getAdapter() == null ? 0 : adapter(list).getCount();
	}

	@Test
	public void homeFeedLoadsPageByPageOpensRowsByTypeAndReloadsOnPull() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		String bbid = firstBaby();
		// Twelve ordinary diaries plus the four later-dated rows make 16. Newest first, the later
		// rows take positions 0 to 3: blog, ad, tooth, then the diary with three numeric values.
		// "日記12" lands at position 4.
		for (int i = 1; i <= 12; i++) newDiary(home, "日記" + i, "2020/1/" + i, 1, bbid);
		rawDiary("0", "2030/1/4", "部落格", "");
		rawDiary("90", "2030/1/3", server.root() + "/files/none.png", "");
		rawDiary("12", "2030/1/2", "長牙了", bbid);
		call(l -> new NbApiUtils(home).postDiaryUpdate("0", "0", null, "2030/1/1", 1, bbid, 70f, 8f, 40f, l));

		Activity feed = relogin(email);
		waitFor(() -> rows(feed) >= 10);
		// The account's name is shown as the part of the email before '@'.
		assertTrue(shows(feed, email.replaceAll("@.*", "")));
		ImageView cover = views(feed, ImageView.class).get(0);
		// A new account's cover is header_bg0.
		assertEquals(R.drawable.header_bg0, shadowOf(cover.getDrawable()).getCreatedFromResId());
		ListView list = views(feed, ListView.class).get(0);
		// Page 1 holds 10 rows; selecting row 10 fetches the last 6 to reach 16, and scrolling to
		// the end again must fetch nothing more.
		list.setSelection(10);
		waitFor(() -> rows(feed) == 16);
		list.setSelection(16);
		pass(500);
		assertEquals(16, rows(feed));

		// Each later-dated row opens its own screen by type, while an ordinary diary opens
		// NbDiaryViewActivity.
		assertEquals("部落格文章", tapRow(feed, 0).getStringExtra("BUNDLE_TITLE"));
		// The ad row's note is a server file URL, and tapping the row opens NbWebViewActivity with
		// an empty title.
		Intent ad = tapRow(feed, 1);
		assertEquals(NbWebViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("", ad.getStringExtra("BUNDLE_TITLE"));
		assertEquals(NbEditTeethActivity.class.getName(), tapRow(feed, 2).getComponent().getClassName());
		assertEquals(NbBabyCurveActivity.class.getName(), tapRow(feed, 3).getComponent().getClassName());
		Intent view = tapRow(feed, 4);
		assertEquals(NbDiaryViewActivity.class.getName(), view.getComponent().getClassName());
		Activity diary = start(NbDiaryViewActivity.class, view);
		waitFor(() -> shows(diary, "日記12"));

		// Dated after all the others; only the pull gesture below, with no new login, can bring it
		// to the top.
		newDiary(feed, "剛寫的", "2031/1/1", 1, bbid);
		list.setSelection(0);
		pass(100);
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 110);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_UP, 200);
		waitFor(() -> shows(feed, "剛寫的"));
	}

	@Test
	public void homeFeedRefreshedWhileItsSecondPageLoadsDropsThatPage() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		for (int i = 1; i <= 15; i++) newDiary(home, "日記" + i, "2020/2/" + i, 1, firstBaby());
		Activity feed = relogin(email);
		// With 15 diaries and 10 on page 1, a second page holds 5; the lambda is the same 100 px
		// pull the previous test uses.
		waitFor(() -> rows(feed) == 10);
		ListView list = views(feed, ListView.class).get(0);
		refreshWhilePage2Loads("/diary/lists", list, () -> {
			touch(list, MotionEvent.ACTION_DOWN, 100);
			touch(list, MotionEvent.ACTION_MOVE, 110);
			touch(list, MotionEvent.ACTION_MOVE, 200);
			touch(list, MotionEvent.ACTION_UP, 200);
		}, 5);
	}

	@Test
	public void diaryViewShowsPhotosLinksAllCommentsAndTakesAComment() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		String id = newDiary(home, "去 #散步 http://example.org/walk", "2022/2/2", 0, firstBaby()).getString("diary_id");
		upload(home, id, firstBaby(), 1, "第一張 #公園");
		for (int i = 1; i <= 21; i++) { String n = "留言" + i; call(l -> new NbApiUtils(home).postCommentSave(id, n, null, l)); }

		Activity feed = relogin(email);
		Activity view = start(NbDiaryViewActivity.class, tapRow(feed, 0));
		// Row 4 must hold all 21 CommentViews at once, and the owner sees 編輯.
		waitFor(() -> rows(view) == 5 && all(row(view, 4), CommentView.class).size() == 21);
		assertTrue(shows(view, "編輯"));
		View photos = row(view, 3);
		assertEquals(1, all(photos, PhotoVideoView.class).size());
		assertTrue(has(photos, "第一張 #公園"));
		// The first AutoLinkTextView in row 3 holds the diary's note, so its hashtag and URL give
		// exactly two links.
		AutoLinkTextView note = all(photos, AutoLinkTextView.class).get(0);
		ClickableSpan[] links = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (ClickableSpan link : links) link.onClick(note);
		// The test does not rely on the order of the spans, so the pair is swapped when the first
		// is not the hashtag wall.
		Intent tag = shadowOf(view).getNextStartedActivity(), web = shadowOf(view).getNextStartedActivity();
		if (!tag.getComponent().getClassName().equals(NbHashTagWallActivity.class.getName())) { Intent t = tag; tag = web; web = t; }
		// The wall gets the tag without its '#'.
		assertEquals("散步", ((com.fennerel.diary.model.api.entity.sub.Tag) tag.getParcelableExtra("BUNDLE_TAG")).tag);
		assertEquals("http://example.org/walk", web.getStringExtra("BUNDLE_URL"));

		EditText box = views(view, EditText.class).get(0);
		// One character over the 250 limit gives a toast and cuts the box back to 250.
		box.setText(repeat(251));
		assertEquals("字數太多了 (限250字以內)", ShadowToast.getTextOfLatestToast());
		assertEquals(250, box.length());
		box.setText("好可愛");
		click(in(view.getWindow().getDecorView(), "送出"));
		// 21 seeded plus 1 sent make 22.
		waitFor(() -> all(row(view, 4), CommentView.class).size() == 22 && has(row(view, 4), "好可愛"));
		click(in(view.getWindow().getDecorView(), "送出"));
		pass(500);
		// A second tap on send must add nothing: page 2 holding 2 entries matches a total still at
		// 22, at 20 per page.
		assertEquals(2, call(l -> new NbApiUtils(view).postCommentLists(id, "", 2, l)).getJSONArray("commentlist").length());

		// another family opens it from a web page's button, with the diary's code
		String code = diaryData(home, id).getString("code");
		Activity other = home(newEmail(), false);
		// The page button carries the diary id and its code, and the code is passed on as
		// BUNDLE_DIARY_CODE.
		new JsObject(other).js_button("diary", id, code);
		Intent fromPage = shadowOf(other).getNextStartedActivity();
		assertEquals(code, fromPage.getStringExtra("BUNDLE_DIARY_CODE"));
		Activity seen = start(NbDiaryViewActivity.class, fromPage);
		waitFor(() -> rows(seen) == 5 && has(row(seen, 4), "好可愛"));
		// A viewer from another account sees the comments but no 編輯.
		assertFalse(shows(seen, "編輯"));
	}

	@Test
	public void diaryViewOfAnUnsetDateShowsTheBabysAgeAsTheFeedDoes() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		// A ymd of zeros gives a diary with an unset date.
		newDiary(home, "沒有日期", "0000/00/00", 0, firstBaby());

		Activity feed = relogin(email);
		String age = all(row(feed, 0), BabyTagView.class).get(0).ageText.getText().toString();
		Activity view = start(NbDiaryViewActivity.class, tapRow(feed, 0));
		waitFor(() -> rows(view) == 5);
		// Row 1 of the diary page must show the same age text as the feed row's BabyTagView.
		assertEquals(age, all(row(view, 1), BabyTagView.class).get(0).ageText.getText().toString());
	}

	@Test
	public void commentDialogFromAFeedRowWritesRepliesEditsAndDeletes() throws Exception {
		String owner = newEmail();
		Activity home = home(owner, true);
		String id = newDiary(home, "大家來留言", "2022/3/3", 0, firstBaby()).getString("diary_id");
		NbModel.clearData(RuntimeEnvironment.getApplication());
		// A second account writes the guest comment; home() clears local data before each login.
		Activity guest = home(newEmail(), false);
		call(l -> new NbApiUtils(guest).postCommentSave(id, "客人的留言", null, l));

		Activity feed = relogin(owner);
		// The row's comment icon opens the comment dialog, whose root stays in box while later
		// menus become the latest dialog.
		click(((HomeDiaryItem) row(feed, 0)).commentImage);
		Dialog comments = ShadowDialog.getLatestDialog();
		View box = comments.getWindow().getDecorView();
		waitFor(() -> has(box, "客人的留言"));
		assertTrue(has(box, "(點任一留言文字即可回覆)"));

		EditText edit = all(box, EditText.class).get(0);
		// The first FreeTextButton is tapped before typing; the 250 limit holds here too.
		click(all(box, com.evlavan.views.FreeTextButton.class).get(0));
		edit.setText(repeat(251));
		assertEquals("字數太多了 (限250字以內)", ShadowToast.getTextOfLatestToast());
		assertEquals(250, edit.length());
		edit.setText("主人的留言");
		click(in(box, "送出"));
		waitFor(() -> has(box, "主人的留言"));

		// Each tap on a comment opens a newer dialog, and dialogView() follows it through the menu
		// and then the input.
		click(commentView(box, "客人的留言"));
		click(in(dialogView(), "回覆"));
		all(dialogView(), EditText.class).get(0).setText("謝謝你");
		click(in(dialogView(), "確定"));
		waitFor(() -> has(box, "謝謝你"));

		click(commentView(box, "主人的留言"));
		click(in(dialogView(), "修改"));
		// 修改 prefills the comment's current text.
		assertEquals("主人的留言", all(dialogView(), EditText.class).get(0).getText().toString());
		all(dialogView(), EditText.class).get(0).setText("主人改過的留言");
		click(in(dialogView(), "確定"));
		waitFor(() -> has(box, "主人改過的留言"));

		click(commentView(box, "主人改過的留言"));
		click(in(dialogView(), "刪除"));
		// Deleting asks for confirmation first.
		assertTrue(has(dialogView(), "確定要刪除留言?"));
		click(in(dialogView(), "確定"));
		waitFor(() -> !has(box, "主人改過的留言"));
		assertTrue(has(box, "客人的留言"));

		// a comment gone from the server meanwhile: the dialog shows the server's message
		JSONObject gone = call(l -> new NbApiUtils(feed).postCommentLists(id, "", 1, l)).getJSONArray("commentlist").getJSONObject(0);
		call(l -> new NbApiUtils(feed).postCommentDelete(id, gone.optString("cid"), gone.optString("ccode"), l));
		click(commentView(box, "客人的留言"));
		click(in(dialogView(), "刪除"));
		click(in(dialogView(), "確定"));
		// isShowing keeps the check from matching a dialog that is already closed.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && has(dialogView(), "找不到留言"));
	}

	private static CommentView commentView(View root, String note) {
		// The first CommentView whose visible text contains note as a substring.
		for (CommentView v : all(root, CommentView.class)) if (has(v, note)) return v;
		throw new AssertionError("no comment " + note);
	}

	@Test
	public void writingADiaryOffersMyTagsUploadsItsPhotosWithNotesAndShowsItInTheFeed() throws Exception {
		Activity home = home(newEmail(), true);
		// A prior diary puts #第一次翻身 among the account's tags, which the suggestion list offers.
		newDiary(home, "會 #第一次翻身", "2020/1/1", 1, firstBaby());
		Activity editor = editorFromPlus(home);
		EditText note = views(editor, EditText.class).get(0);
		note.append("今天");
		note.append("#");
		note.append("第");
		waitFor(() -> shows(editor, "#第一次翻身"));
		click(text(editor, "#第一次翻身"));
		// Picking the suggestion replaces the typed "#第" with the full tag and a trailing space.
		assertEquals("今天#第一次翻身 ", note.getText().toString());

		click(views(editor, BabyView.class).get(0));
		click(text(editor, "公開"));
		// Privacy is switched from 公開 to 父母, which is saved as "2".
		click(text(editor, "父母"));
		Calendar day = Calendar.getInstance();
		// Calendar months start at 0, so month 4 shows as 5 in the photo-date offer.
		day.set(2023, 4, 6);
		click(photoRow(editor, 0).addLayout);
		// One photo and one video, plus the add row, give 3 rows.
		pickPhotos(editor, 30, picture("a", day.getTimeInMillis()), video());
		assertEquals(3, rows(editor));
		Calendar now = Calendar.getInstance();
		// The date chip shows today as year/month/day without zero padding.
		click(text(editor, now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH)));
		click(text(editor, "改為相片日期 2023/5/6"));
		assertTrue(shows(editor, "2023/5/6"));

		// the first photo's caption, through NbEditDiaryPhotoNoteActivity
		photoRow(editor, 1).performClick();
		Intent captionIntent = shadowOf(editor).getNextStartedActivity();
		Activity caption = start(NbEditDiaryPhotoNoteActivity.class, captionIntent);
		EditText captionEdit = views(caption, EditText.class).get(0);
		// 3001 characters give a toast and a cut to the 3000 limit.
		captionEdit.setText(repeat(3001));
		assertEquals("字數太多了 (限3000字以內)", ShadowToast.getTextOfLatestToast());
		assertEquals(3000, captionEdit.length());
		captionEdit.setText("紅色的那張");
		click(text(caption, "更新"));
		assertTrue(caption.isFinishing());
		// The caption screen's result is handed to the editor by hand with receiveResult.
		shadowOf(editor).receiveResult(captionIntent, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
		assertTrue(has(photoRow(editor, 1), "紅色的那張"));

		click(text(editor, "儲存"));
		waitFor(editor::isFinishing);
		pass(600);
		waitFor(() -> shows(home, "今天#第一次翻身"));
		HomeDiaryItem item = (HomeDiaryItem) row(home, 0);
		// Both the photo and the video appear in the feed row.
		assertEquals(2, all(item.photoLayout, PhotoVideoView.class).size());
		JSONObject saved = diaryData(home, ((Diary) adapter(views(home, ListView.class).get(0)).getItem(0)).id);
		assertEquals("2023/5/6", saved.getString("ymd"));
		assertEquals("2", saved.getString("privacy"));
		assertEquals(firstBaby(), saved.getJSONArray("babyinfolist").getJSONObject(0).getString("bbid"));
		assertEquals("紅色的那張", saved.getJSONArray("photolist").getJSONObject(0).getString("note"));
		// Saved order follows the pick: the captioned photo first, the video second.
		assertEquals("1", saved.getJSONArray("photolist").getJSONObject(1).getString("isvideo"));
	}

	@Test
	public void editorAsksBeforeDroppingChangesCapsTheNoteAndRefusesAThirtyFirstPhoto() throws Exception {
		Activity home = home(newEmail(), false);
		Activity editor = editorFromPlus(home);
		EditText note = views(editor, EditText.class).get(0);
		// 5001 characters give a toast and a cut to the 5000 limit.
		note.setText(repeat(5001));
		assertEquals("字數太多了 (限5000字以內)", ShadowToast.getTextOfLatestToast());
		assertEquals(5000, note.length());

		// a quick double tap asks once: one answer closes the question
		click(text(editor, "取消"));
		// Two taps on 取消 must raise one question; after 繼續編輯 no NbConfirmDialog is left showing,
		// so no second copy lies beneath.
		click(text(editor, "取消"));
		assertTrue(shows(editor, "你的日記已經修改過了\n要放棄嗎?"));
		click(text(editor, "繼續編輯"));
		pass(300);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof NbConfirmDialog && d.isShowing()));
		assertFalse(editor.isFinishing());

		click(photoRow(editor, 0).addLayout);
		PhotoData[] thirty = new PhotoData[30];
		for (int i = 0; i < 30; i++) thirty[i] = picture("p" + i, 0);
		// Thirty photos reach the limit; a further tap on add shows the limit message and starts
		// no picker.
		pickPhotos(editor, 30, thirty);
		click(photoRow(editor, 0).addLayout);
		assertTrue(shows(editor, "照片最多只可上傳30張"));
		assertNull(shadowOf(editor).getNextStartedActivity());

		// 確定 closes the message; 取消 then asks again because the note and photos changed, and 放棄
		// finishes the editor.
		click(text(editor, "確定"));
		click(text(editor, "取消"));
		click(text(editor, "放棄(不儲存)"));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void editingADiaryKeepsItsFieldsSavesPhotoOrderAndNotesThenDeletesPhotoAndDiary() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		// Privacy 2 shows as 父母 in the editor.
		String id = newDiary(home, "要改的日記", "2021/3/4", 2, firstBaby()).getString("diary_id");
		upload(home, id, firstBaby(), 1, "一");
		upload(home, id, firstBaby(), 2, "二");

		Activity feed = relogin(email);
		// The row's more menu leads through NbDiaryViewActivity, which opens the editor.
		click(((HomeDiaryItem) row(feed, 0)).moreImage);
		click(text(feed, "編輯"));
		Activity view = next(feed, NbDiaryViewActivity.class);
		Activity editor = next(view, NbEditDiaryActivity.class);
		pass(600);
		assertEquals("要改的日記", views(editor, EditText.class).get(0).getText().toString());
		assertTrue(shows(editor, "2021/3/4"));
		assertTrue(shows(editor, "父母"));
		assertTrue(views(editor, BabyView.class).get(0).getBaby().local_checked);
		// The add row and two photos.
		assertEquals(3, rows(editor));

		Activity noPhoto = start(NbEditDiaryPhotoNoteActivity.class);
		// Started with no intent extras, the caption screen finishes at once.
		assertTrue(noPhoto.isFinishing());
		photoRow(editor, 1).performClick();
		Activity cancelled = start(NbEditDiaryPhotoNoteActivity.class, shadowOf(editor).getNextStartedActivity());
		click(text(cancelled, "取消"));
		// 取消 leaves no result intent.
		assertNull(shadowOf(cancelled).getResultIntent());

		click(text(editor, "相片排序"));
		// In sort mode, moving row 2 up puts "二" first.
		click(photoRow(editor, 2).sortUpImage);
		assertTrue(has(photoRow(editor, 1), "二"));
		photoRow(editor, 1).performClick();
		Intent captionIntent = shadowOf(editor).getNextStartedActivity();
		Activity caption = start(NbEditDiaryPhotoNoteActivity.class, captionIntent);
		assertEquals("二", views(caption, EditText.class).get(0).getText().toString());
		views(caption, EditText.class).get(0).setText("二改過");
		click(text(caption, "更新"));
		shadowOf(editor).receiveResult(captionIntent, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
		click(text(editor, "儲存"));
		waitFor(editor::isFinishing);
		JSONArray photos = diaryData(home, id).getJSONArray("photolist");
		// Both the new order and the edited caption are saved.
		assertEquals("二改過", photos.getJSONObject(0).getString("note"));
		assertEquals("一", photos.getJSONObject(1).getString("note"));

		pass(600);
		click(text(view, "編輯"));
		Activity editor2 = next(view, NbEditDiaryActivity.class);
		// A photo deletion reaches the server at once, before any save: after the confirm, one
		// photo is left.
		click(photoRow(editor2, 1).deleteImage);
		assertTrue(shows(editor2, "確定要刪除圖片？"));
		click(text(editor2, "確定"));
		waitFor(() -> rows(editor2) == 2);
		assertEquals("一", diaryData(home, id).getJSONArray("photolist").getJSONObject(0).getString("note"));
		assertEquals(1, diaryData(home, id).getJSONArray("photolist").length());

		click(text(editor2, "刪除日記"));
		assertTrue(shows(editor2, "你確定要刪除這篇日記?"));
		click(text(editor2, "確定"));
		waitFor(editor2::isFinishing);
		pass(600);
		// Deleting the diary empties the feed and closes the diary page too.
		waitFor(() -> rows(feed) == 0 && view.isFinishing());
	}

	@Test
	public void editShareAndSendWaitForTheDiaryToLoad() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		newDiary(home, "還在載入", "2022/4/4", 0, firstBaby());
		Activity feed = relogin(email);
		CountDownLatch held = new CountDownLatch(1);
		// Holds each /diary/data answer for up to 10 s until the latch opens; other paths are not
		// delayed. The latch is opened in finally, so a failed assert does not leave the server
		// waiting.
		server.intercept = (path, p) -> {
			if (path.endsWith("/diary/data")) try { held.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
			return null;
		};
		Activity view;
		try {
			view = start(NbDiaryViewActivity.class, tapRow(feed, 0));
			click(text(view, "編輯"));
			click(shareIcon(view));
			views(view, EditText.class).get(0).setText("先打好的");
			click(in(view.getWindow().getDecorView(), "送出"));
			// While the diary loads, 編輯, share and send start nothing and keep the typed comment.
			assertNull(shadowOf(view).getNextStartedActivity());
			assertEquals("先打好的", views(view, EditText.class).get(0).getText().toString());
		} finally {
			held.countDown();
		}
		waitFor(() -> shows(view, "還在載入"));
		click(text(view, "編輯"));
		// Once loaded, 編輯 opens the editor.
		next(view, NbEditDiaryActivity.class);
	}

	@Test
	public void sharingADiaryGivesTheShareSheetTheNoteCutAfter60AndTheUrl() throws Exception {
		String email = newEmail();
		Activity home = home(email, true);
		String sixty = repeat(60), longer = repeat(61);
		String idShort = newDiary(home, sixty, "2022/1/3", 0, firstBaby()).getString("diary_id");
		// The dates put rows newest first: 60 characters, then 61, then the private diary.
		String idLong = newDiary(home, longer, "2022/1/2", 0, firstBaby()).getString("diary_id");
		newDiary(home, "自己看的", "2022/1/1", 1, firstBaby());

		Activity feed = relogin(email);
		waitFor(() -> rows(feed) == 3);
		assertEquals(sixty + "\n" + diaryData(home, idShort).getString("url"), shared(feed, ((HomeDiaryItem) row(feed, 0)).shareImage));
		// 60 characters are sent whole; 61 are cut to the first 59, followed by a newline and the
		// feed's url field.
		assertEquals(repeat(59) + "\n" + diaryData(home, idLong).getString("url"), shared(feed, ((HomeDiaryItem) row(feed, 1)).shareImage));
		// The share icon of the privacy 1 diary starts nothing.
		click(((HomeDiaryItem) row(feed, 2)).shareImage);
		assertNull(shadowOf(feed).getNextStartedActivity());

		Activity view = start(NbDiaryViewActivity.class, tapRow(feed, 1));
		waitFor(() -> shows(view, longer));
		// The diary page uses the diary_url field instead of url.
		assertEquals(repeat(59) + "\n" + diaryData(home, idLong).getString("diary_url"), shared(view, shareIcon(view)));
	}

	/** The diary page's share icon, found by its image. */
	private static ImageView shareIcon(Activity view) {
		ImageView share = null;
		// The last ImageView drawn from icon_share; null when there is none.
		for (ImageView v : views(view, ImageView.class)) if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.icon_share) share = v;
		return share;
	}

	private static String shared(Activity a, View shareIcon) {
		click(shareIcon);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// Expects the shape ShareUtils builds: a chooser wrapping ACTION_SEND, with the text in
		// EXTRA_TEXT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
