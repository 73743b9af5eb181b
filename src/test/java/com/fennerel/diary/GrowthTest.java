/*
 * Exercises a baby's profile, its growth records and its teeth chart by driving the real screens
 * against the test server. Tests build accounts with homeWithBaby, then either walk the UI from
 * Home or start a screen directly from its createIntent. Results are checked on the server through
 * myBabies and tooth, which query it directly and so see changes the local model may not hold yet.
 * Small helpers stand in for the outside world: returnPhoto answers the photo picker, pickDate
 * sets date dialogs, and the tap and points helpers touch and measure the drawn charts.
 * TestSupport.server.intercept is set in some tests to capture or fake answers and must be reset
 * to null afterwards.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.item.HomeDiaryItem;
import com.fennerel.diary.ui.adapter.item.ToothItem;
import com.fennerel.diary.ui.layout.NbBabyCurveLayout;
import com.fennerel.diary.ui.layout.NbEditHeightWeightLayout;
import com.fennerel.diary.ui.layout.NbEditTeethInformationLayout;
import com.fennerel.diary.ui.layout.NbEditTeethLayout;
import com.fennerel.diary.ui.layout.NbSettingBabyDetailLayout;
import com.fennerel.diary.ui.view.BabyView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GrowthTest extends TestSupport {
	/**
	 * The refusal shown when a user who is neither a parent nor the baby's creator tries any
	 * change.
	 */
	private static final String NOT_ALLOWED = "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼";

	@Test
	public void babyIsAddedEditedAndDeletedFromTheSettings() throws Exception {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		// A new account opens on the add-baby screen; skipping it reaches Home with no babies.
		click(text(init, "略過，下次再新增"));
		Activity home = next(init, NbHomeDiaryActivity.class);
		// The 自己 tab's label has no listener of its own, so its parent is clicked.
		click((View) text(home, "自己").getParent());
		Activity setting = next(home, NbSettingActivity.class);
		clickRow(text(setting, "寶寶"));
		NbSettingBabyListActivity list = next(setting, NbSettingBabyListActivity.class);
		// On the baby list the last top-bar button is "+", which opens an empty detail form for a
		// new baby.
		click(lastTopButton(list));

		NbSettingBabyDetailActivity add = next(list, NbSettingBabyDetailActivity.class);
		NbSettingBabyDetailLayout form = views(add, NbSettingBabyDetailLayout.class).get(0);
		// The name is typed into a dialog, so the EditText is found among the dialog's views, not
		// the screen's.
		click(form.babyNameText);
		dialogViews(EditText.class).get(0).setText("小安");
		click(text(add, "確定"));
		click(form.babyGenderText);
		click(text(add, "女生"));
		click(form.babyBirthText);
		pickDate(2025, 3, 5);
		click(form.predictedBirthText);
		pickDate(2025, 3, 1);
		click(form.babyRelText);
		click(text(add, "媽媽"));
		click(form.babyPhotoImage);
		// Choosing the album starts NbPhotoActivity, which returnPhoto then answers with a
		// picture.
		click(text(add, "相簿"));
		returnPhoto(add, "baby");
		click(text(add, "儲存"));
		waitFor(add::isFinishing);
		pass(600);
		waitFor(() -> shows(list, "小安"));
		Baby saved = myBabies(list).get(0);
		// The server stores 女生 as mf "0" and 媽媽 as rel "2", as this one-line comparison expects.
		assertEquals("小安 0 2025/3/5 2025/3/1 2", saved.bbname + " " + saved.mf + " " + saved.birthday + " " + saved.pbirthday + " " + saved.rel);
		// The avatar reaches the server after the save, so its URL is polled until set.
		waitFor(() -> !myBabies(list).get(0).avatar_b.isEmpty());

		clickRow(text(list, "小安"));
		NbSettingBabyDetailActivity edit = next(list, NbSettingBabyDetailActivity.class);
		NbSettingBabyDetailLayout editForm = views(edit, NbSettingBabyDetailLayout.class).get(0);
		click(editForm.babyNameText);
		dialogViews(EditText.class).get(0).setText("安安");
		click(text(edit, "確定"));
		click(editForm.babyBirthText);
		pickDate(2024, 12, 24);
		// On an existing baby, name and birthday are saved as soon as each dialog closes, with no
		// save button, hence the server poll.
		waitFor(() -> "安安 2024/12/24".equals(myBabies(edit).get(0).bbname + " " + myBabies(edit).get(0).birthday));
		click(editForm.babyRelText);
		click(text(edit, "爺爺"));
		// Leaving the parent role asks for confirmation first; confirming stores rel "3".
		assertTrue(shows(edit, "你要將「爸/媽」改為其它身份？"));
		click(text(edit, "確定"));
		waitFor(() -> "3".equals(myBabies(edit).get(0).rel));
		click(editForm.babyRelText);
		click(text(edit, "爸爸"));
		// Returning to 爸爸 asks a different question; confirming stores rel "1".
		assertTrue(shows(edit, "要設定的關係設為「爸爸/媽媽」？"));
		click(text(edit, "確定"));
		waitFor(() -> "1".equals(myBabies(edit).get(0).rel));
		// A parent sees the growth and teeth shortcuts; each must open its screen.
		click(editForm.heightWeightImage);
		next(edit, NbBabyCurveActivity.class);
		click(editForm.teethImage);
		next(edit, NbEditTeethActivity.class);

		// On the detail form the last top-bar button is the "…" menu holding 刪除.
		click(lastTopButton(edit));
		click(text(edit, "刪除"));
		waitFor(edit::isFinishing);
		// The screen closing and the server's list being empty together show the delete went
		// through.
		assertTrue(myBabies(edit).isEmpty());
		pass(600);
		waitFor(() -> !shows(list, "安安"));
	}

	@Test
	public void onlyAParentOrTheCreatorMayChangeABaby() {
		String grandpa = newEmail();
		// The grandfather account is made first, with no baby; its uid is kept so a parent can
		// link it to the baby later.
		Activity init = login(grandpa, "secret1", NbInitBabyActivity.class);
		String grandpaUid = NbModel.getLoginAuthObj(init).user.uid;
		NbModel.clearData(init);
		// clearData drops the grandfather's local login so homeWithBaby can sign in a new parent
		// account.
		NbHomeDiaryActivity home = homeWithBaby("1");
		String bbid = myBabies(home).get(0).bbid;
		// The parent gives the grandfather rel "3" directly through the API, skipping the
		// invitation steps.
		call(l -> NbApiUtils.getInstance(home).postBabyUpdaterel(grandpaUid, bbid, "3", l));
		NbModel.clearData(home);
		// Now holding a baby, the grandfather's login lands on Home rather than the add-baby
		// screen.
		Activity grandpaHome = login(grandpa, "secret1", NbHomeDiaryActivity.class);
		NbSettingBabyDetailActivity detail = start(NbSettingBabyDetailActivity.class,
				NbSettingBabyDetailActivity.createIntent(grandpaHome, myBabies(grandpaHome).get(0)));
		NbSettingBabyDetailLayout form = views(detail, NbSettingBabyDetailLayout.class).get(0);
		// Non-parents do not see the growth and teeth shortcuts at all.
		assertFalse(form.heightWeightImage.isShown() || form.teethImage.isShown());
		for (View field : new View[] {form.babyNameText, form.babyRelText, form.babyPhotoImage}) {
			click(field);
			assertTrue(shows(detail, NOT_ALLOWED));
			// Each refusal is dismissed before the next field is tried, so every assertion sees a
			// fresh message.
			click(text(detail, "確定"));
		}
		click(lastTopButton(detail));
		click(text(detail, "刪除"));
		assertTrue(shows(detail, NOT_ALLOWED));
		// After every refused attempt the server still holds rel "3", so nothing was changed.
		assertEquals("3", myBabies(detail).get(0).rel);
	}

	@Test
	public void curveDrawsTheRecordsOverTheGirlChartsAndARowOpensItsRecord() {
		// mf "0" gives a girl, so the curve screen must load the girl charts.
		NbHomeDiaryActivity home = homeWithBaby("0");
		String bbid = myBabies(home).get(0).bbid;
		// Two records with height, weight and head size, giving each chart two points; the first
		// is posted with 3 as its privacy value.
		call(l -> NbApiUtils.getInstance(home).postDiaryUpdate("0", "0", "", "2024/3/2", 3, bbid, 60, 6, 40, l));
		call(l -> NbApiUtils.getInstance(home).postDiaryUpdate("0", "0", "", "2024/7/2", 2, bbid, 68, 8, 43, l));
		home.sendUpdateBroadcast();
		pass(600);
		waitFor(() -> shows(home, "身高 68"));
		// Tapping the newest feed entry's note opens that baby's curve.
		clickRow(views(home, HomeDiaryItem.class).get(0).noteText);

		NbBabyCurveActivity curve = next(home, NbBabyCurveActivity.class);
		NbBabyCurveLayout chart = views(curve, NbBabyCurveLayout.class).get(0);
		// The data list's adapter is set once records load, which marks the screen ready.
		waitFor(() -> chart.curveDataList.getAdapter() != null);
		assertEquals(R.drawable.girl_height, shadowOf(chart.heightCurveImage.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.girl_head, shadowOf(chart.headCurveImage.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_head_normal, shadowOf(text(curve, "頭圍").getBackground()).getCreatedFromResId());
		pass(1000);
		// Each chart draws one circle per record, so two records give "2 2 2".
		assertEquals("2 2 2", points(chart.heightCurveView) + " " + points(chart.weightCurveView) + " " + points(chart.headCurveView));
		// The chart view is shown first; the 資料 button swaps it for the data list.
		assertTrue(chart.heightCurveView.isShown() && !chart.curveDataList.isShown());
		click(text(curve, "資料"));
		assertTrue(chart.curveDataList.isShown() && !chart.heightCurveView.isShown());
		// Values are listed with one decimal place, so 60 shows as "60.0".
		assertTrue(textsOf(curve).containsAll(List.of("2024/3/2", "60.0", "6.0", "40.0", "2024/7/2", "68.0", "8.0", "43.0")));

		clickRow(text(curve, "2024/3/2"));
		NbEditHeightWeightActivity edit = next(curve, NbEditHeightWeightActivity.class);
		NbEditHeightWeightLayout form = views(edit, NbEditHeightWeightLayout.class).get(0);
		waitFor(() -> "60.0".equals(form.heightEdit.getText().toString()));
		// The first record was posted with privacy 3, and its edit form shows 家人.
		assertEquals("家人", form.privacyText.getText().toString());
	}

	@Test
	public void curveOfABabyGoneMeanwhileShowsTheRefusal() {
		NbHomeDiaryActivity home = homeWithBaby("0");
		Baby baby = myBabies(home).get(0);
		// The baby is deleted before its curve opens, so loading the records must fail.
		call(l -> NbApiUtils.getInstance(home).postBabyDelete(baby.bbid, baby.bcode, l));
		NbBabyCurveActivity curve = start(NbBabyCurveActivity.class, NbBabyCurveActivity.createIntent(home, baby));
		// The server's refusal is shown to the user instead of an empty chart.
		waitFor(() -> shows(curve, "沒有權限"));
		pass(1000);
	}

	@Test
	public void heightAndWeightAreAddedFromThePlusMenuThenEditedAndDeletedFromTheFeed() {
		NbHomeDiaryActivity home = homeWithBaby("1");
		// The plus menu's 身高體重 entry asks which baby first; the first BabyView is that choice.
		click(home.getMainTabView().addButton);
		click((View) text(home, "身高體重").getParent());
		pass(600);
		click(views(home, BabyView.class).get(0));
		NbEditHeightWeightActivity add = next(home, NbEditHeightWeightActivity.class);
		NbEditHeightWeightLayout form = views(add, NbEditHeightWeightLayout.class).get(0);
		form.heightEdit.setText("80.5");
		form.weightEdit.setText("10.2");
		click(form.dateText);
		pickDate(2025, 1, 2);
		click(form.privacyText);
		click(text(add, "家人"));
		click(text(add, "儲存"));
		waitFor(add::isFinishing);
		pass(600);
		// The feed shows the record with "cm" and "kg" units appended.
		waitFor(() -> shows(home, "身高 80.5cm 體重 10.2kg"));

		click(views(home, HomeDiaryItem.class).get(0).moreImage);
		click(text(home, "編輯"));
		NbEditHeightWeightActivity edit = next(home, NbEditHeightWeightActivity.class);
		NbEditHeightWeightLayout editForm = views(edit, NbEditHeightWeightLayout.class).get(0);
		// The edit form fills from the server, so it is polled until the saved weight appears.
		waitFor(() -> "10.2".equals(editForm.weightEdit.getText().toString()));
		assertEquals("2025/1/2 家人", editForm.dateText.getText() + " " + editForm.privacyText.getText());
		editForm.weightEdit.setText("11");
		click(text(edit, "儲存"));
		waitFor(edit::isFinishing);
		pass(600);
		// The weight typed as "11" comes back as "11.0", showing values are stored and shown as
		// decimals.
		waitFor(() -> shows(home, "身高 80.5cm 體重 11.0kg"));

		click(views(home, HomeDiaryItem.class).get(0).moreImage);
		click(text(home, "編輯"));
		NbEditHeightWeightActivity delete = next(home, NbEditHeightWeightActivity.class);
		NbEditHeightWeightLayout deleteForm = views(delete, NbEditHeightWeightLayout.class).get(0);
		waitFor(() -> deleteForm.weightEdit.getText().length() > 0);
		// Deleting from the edit form closes it and removes the entry from the feed.
		click(deleteForm.deleteText);
		waitFor(delete::isFinishing);
		pass(600);
		waitFor(() -> !shows(home, "身高 80.5"));
	}

	@Test
	public void heightAndWeightMustBeFilledWithNumbers() {
		NbHomeDiaryActivity home = homeWithBaby("1");
		NbEditHeightWeightActivity add = start(NbEditHeightWeightActivity.class,
				NbEditHeightWeightActivity.createIntent(home, myBabies(home).get(0), null));
		NbEditHeightWeightLayout form = views(add, NbEditHeightWeightLayout.class).get(0);
		form.heightEdit.setText("75");
		click(text(add, "儲存"));
		// A missing weight stops the save with a dialog before anything is sent.
		assertTrue(shows(add, "尚未輸入身高/體重"));
		click(text(add, "確定"));
		form.weightEdit.setText("9,5");
		click(text(add, "儲存"));
		// A comma is not taken as a decimal separator; the number check fails and only a toast
		// appears.
		assertEquals("請確認數字輸入格式是否正確", ShadowToast.getTextOfLatestToast());
		form.weightEdit.setText("9.5");
		// The intercept copies the parameters of the /diary/update request and returns null so the
		// normal answer still goes back.
		Map<String, String> sent = new ConcurrentHashMap<>();
		server.intercept = (path, params) -> { if (path.endsWith("/diary/update")) sent.putAll(params); return null; };
		Locale locale = Locale.getDefault();
		// Under the German locale the default decimal separator is a comma; the sent values must
		// still use a dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			click(text(add, "儲存"));
			waitFor(add::isFinishing);
		} finally {
			// The default locale is restored in finally so a failed save cannot leak it into other
			// tests.
			Locale.setDefault(locale);
		}
		// "75" is sent as "75.0", so height is sent as a decimal number.
		assertEquals("75.0 9.5", sent.get("height") + " " + sent.get("weight"));
	}

	@Test
	public void anUnbornBabyShowsItsPregnancyWeeks() {
		NbHomeDiaryActivity home = homeWithBaby("1");
		Calendar due = Calendar.getInstance();
		// A due date 70 days away is exactly ten weeks before birth.
		due.add(Calendar.DAY_OF_MONTH, 70);
		String pbirthday = due.get(Calendar.YEAR) + "/" + (due.get(Calendar.MONTH) + 1) + "/" + due.get(Calendar.DAY_OF_MONTH);
		// The birthday is sent empty and only the due date is set, which makes the baby unborn.
		call(l -> NbApiUtils.getInstance(home).postBabyUpdate(myBabies(home).get(0).bbid, null, "1", "小寶", "", pbirthday, l));
		NbEditHeightWeightActivity add = start(NbEditHeightWeightActivity.class,
				NbEditHeightWeightActivity.createIntent(home, myBabies(home).get(0), null));
		// With ten weeks left the form expects the pregnancy at week 30.
		assertEquals("懷孕30週", views(add, NbEditHeightWeightLayout.class).get(0).babyBirthText.getText().toString());
	}

	@Test
	public void teethChartShowsTheRecordsAndTheDiagramSelectsARow() {
		NbHomeDiaryActivity home = homeWithBaby("1");
		String bbid = myBabies(home).get(0).bbid;
		// Tooth "2" gets a record on the server first, so the chart must show its date once
		// loaded.
		call(l -> NbApiUtils.getInstance(home).postToothUpdate(bbid, "2", "", "2024/8/1", "", "上門牙", "", l));
		click(home.getMainTabView().addButton);
		click((View) text(home, "乳牙").getParent());
		pass(600);
		click(views(home, BabyView.class).get(0));
		NbEditTeethActivity teeth = next(home, NbEditTeethActivity.class);
		NbEditTeethLayout chart = views(teeth, NbEditTeethLayout.class).get(0);
		waitFor(() -> shows(teeth, "2024/8/1"));
		// The list always holds 20 rows, one per baby tooth, whether or not each has a record.
		assertEquals(20, chart.teethList.getAdapter().getCount());
		// Diagram points are given in its 690-unit grid and scaled by tap to the view's real
		// width.
		tap(chart.teethHeaderLayout, 640, 350);
		pass(300);
		assertEquals("17 第二臼齒", highlighted(teeth));
		pass(1000);
		tap(chart.teethHeaderLayout, 330, 580);
		pass(300);
		assertEquals("2 門牙", highlighted(teeth));

		// The highlighted row can also be opened, giving the stored record of tooth "2".
		clickRow(text(teeth, "2 門牙"));
		NbEditTeethInformationActivity info = next(teeth, NbEditTeethInformationActivity.class);
		assertTrue(textsOf(info).containsAll(List.of("右下，門牙", "2024/8/1", "上門牙", "刪除")));
	}

	@Test
	public void toothGetsDatesNotesAndPhotosThenIsDeleted() throws Exception {
		NbHomeDiaryActivity home = homeWithBaby("1");
		Baby baby = myBabies(home).get(0);
		NbEditTeethActivity teeth = start(NbEditTeethActivity.class, NbEditTeethActivity.createIntent(home, baby));
		// Tooth "3" has no record yet, so its form opens empty.
		clickRow(text(teeth, "3 門牙"));
		NbEditTeethInformationActivity info = next(teeth, NbEditTeethInformationActivity.class);
		NbEditTeethInformationLayout form = views(info, NbEditTeethInformationLayout.class).get(0);
		click(form.bornToothDateText);
		pickDate(2024, 9, 10);
		form.bornToothNoteEdit.setText("第一顆");
		click(form.bornToothImage1);
		click(text(info, "從相簿選取照片"));
		// The growing-tooth photo comes from the album and is answered like any NbPhotoActivity
		// request.
		returnPhoto(info, "grow");
		click(form.droppedToothImage2);
		click(text(info, "使用相機拍照"));
		// The camera choice starts the same photo screen, so it is answered the same way.
		returnPhoto(info, "drop");
		click(text(info, "儲存"));
		waitFor(info::isFinishing);
		pass(600);
		waitFor(() -> shows(teeth, "2024/9/10"));
		// Photos are uploaded after the save, so their URLs are polled until both are set on the
		// server.
		waitFor(() -> !tooth(teeth, baby.bbid, "3").optString("picurl11").isEmpty() && !tooth(teeth, baby.bbid, "3").optString("picurl22").isEmpty());
		assertEquals("第一顆", tooth(teeth, baby.bbid, "3").optString("note1"));

		clickRow(text(teeth, "3 門牙"));
		NbEditTeethInformationActivity again = next(teeth, NbEditTeethInformationActivity.class);
		assertTrue(textsOf(again).containsAll(List.of("2024/9/10", "第一顆")));
		NbEditTeethInformationLayout reopened = views(again, NbEditTeethInformationLayout.class).get(0);
		// With no dropped date the field keeps its placeholder text and the age next to it stays
		// empty.
		assertEquals("掉牙日期", reopened.droppedToothDateText.getText().toString());
		assertEquals("", reopened.droppedToothAgeText.getText().toString());
		click(text(again, "刪除"));
		waitFor(again::isFinishing);
		pass(600);
		waitFor(() -> !shows(teeth, "2024/9/10"));
		// tooth returns an empty object when the server has no record, so length 0 shows the tooth
		// was deleted.
		assertEquals(0, tooth(teeth, baby.bbid, "3").length());
	}

	@Test
	public void toothNeedsADateCapsNotesAndCanBeSavedAgainAfterAFailedSave() {
		NbHomeDiaryActivity home = homeWithBaby("1");
		NbEditTeethInformationActivity info = start(NbEditTeethInformationActivity.class,
				NbEditTeethInformationActivity.createIntent(home, myBabies(home).get(0), null, "4"));
		NbEditTeethInformationLayout form = views(info, NbEditTeethInformationLayout.class).get(0);
		click(text(info, "儲存"));
		// A tooth needs a growing or dropped date before it can be saved.
		assertTrue(shows(info, "尚未輸入長牙/掉牙的日期"));
		click(text(info, "確定"));
		// 300 characters are typed; the field keeps the first 255 and raises a toast.
		form.droppedToothNoteEdit.setText(new String(new char[300]).replace('\0', '牙'));
		assertEquals(255, form.droppedToothNoteEdit.getText().length());
		assertEquals("字數太多了 (限255字以內)", ShadowToast.getTextOfLatestToast());

		click(form.droppedToothDateText);
		pickDate(2030, 1, 2);
		// This local named server hides TestSupport.server, so the intercept below is reached
		// through the class name.
		String server = System.getProperty("diary.server");
		// With the server property pointed at a local port where the request fails, the save shows
		// a toast and the screen stays open.
		System.setProperty("diary.server", "http://127.0.0.1:9/v13");
		click(text(info, "儲存"));
		// The progress dialog is closed after the failure, so the next save can start.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(info.isFinishing());
		assertEquals("傳送失敗，請重試", ShadowToast.getTextOfLatestToast());
		System.setProperty("diary.server", server);
		// This answer makes the server return an error for the tooth save, whose errmsg must then
		// be shown.
		TestSupport.server.intercept = (path, params) -> path.endsWith("/tooth/update") ? "{\"errno\":\"500\",\"errmsg\":\"資料錯誤\"}" : null;
		click(text(info, "儲存"));
		waitFor(() -> shows(info, "資料錯誤"));
		click(text(info, "確定"));
		assertFalse(info.isFinishing());
		TestSupport.server.intercept = null;
		// With the intercept removed the same form saves and closes, so neither failure left the
		// screen stuck.
		click(text(info, "儲存"));
		waitFor(info::isFinishing);
	}

	/** A new account that is the father of one baby, logged in again on Home. */
	private static NbHomeDiaryActivity homeWithBaby(String mf) {
		String email = newEmail();
		Activity init = login(email, "secret1", NbInitBabyActivity.class);
		// "1" is the last argument, the same one parent passes, making this account the baby's
		// father.
		addBaby(init, mf, "小寶", "1");
		// Only local data is cleared, without a server logout, before logging in again.
		NbModel.clearData(init);
		// With a baby on the account, login now lands on Home.
		return (NbHomeDiaryActivity) login(email, "secret1", NbHomeDiaryActivity.class);
	}

	/** The babies member/me lists for the logged-in user. */
	private static List<Baby> myBabies(Activity activity) {
		MemberMeObj me = new MemberMeObj();
		try {
			// member/me is asked directly and parsed into a fresh MemberMeObj, so the result
			// reflects the server even when the cached model is stale.
			EasyResponseObjectParser.startParsing(answer(l -> NbApiUtils.getInstance(activity).postMemberMe(l)), me);
		} catch (Exception e) {
			// Parse failures become an AssertionError, so callers such as waitFor conditions need
			// not declare exceptions.
			throw new AssertionError(e);
		}
		return me.babylist;
	}

	/**
	 * Searches the baby's tooth list by tooth_id and returns an empty object when none matches, so
	 * a missing tooth reads as length 0 rather than null.
	 */
	private static JSONObject tooth(Activity activity, String bbid, String id) throws Exception {
		JSONArray all = call(l -> NbApiUtils.getInstance(activity).getToothLists(bbid, l)).getJSONArray("tooth");
		for (int i = 0; i < all.length(); i++) if (id.equals(all.getJSONObject(i).getString("tooth_id"))) return all.getJSONObject(i);
		return new JSONObject();
	}

	/** Answers the NbPhotoActivity the screen just started with a real picture, as the album would. */
	private static void returnPhoto(Activity activity, String name) throws Exception {
		Intent request = shadowOf(activity).getNextStartedActivity();
		// Fails at once if the screen started anything other than the photo picker.
		assertEquals(NbPhotoActivity.class.getName(), request.getComponent().getClassName());
		File file = new File(activity.getCacheDir(), name + ".jpg");
		// A 40 by 30 black JPEG written to the cache gives the screen a real file to load and
		// upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ArrayList<PhotoData> photos = new ArrayList<>();
		photos.add(new PhotoData("2025/3/5", file.getPath()));
		// The result carries the list under "data_path_arraylist", with the photo's date and file
		// path.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data_path_arraylist", photos));
	}

	/** How many points the curve view draws. */
	private static int points(View curveView) {
		int[] count = new int[1];
		// The Canvas subclass counts drawCircle calls instead of drawing; the view must already be
		// laid out, since a zero width or height makes createBitmap throw.
		curveView.draw(new Canvas(Bitmap.createBitmap(curveView.getWidth(), curveView.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				count[0]++;
			}
		});
		return count[0];
	}

	/** A finger tap on the tooth diagram at a point of its 690-unit grid. */
	private static void tap(View diagram, float x, float y) {
		// For a diagram 1380 pixels wide the scale is 2, so grid point (640, 350) becomes the
		// pixel (1280, 700).
		float scale = diagram.getWidth() / 690f;
		diagram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
		diagram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
		// Down and up are dispatched at the same point and time, then the looper runs so the
		// selection shows.
		shadowOf(getMainLooper()).idle();
	}

	private static String highlighted(Activity teeth) {
		// Returns the first row whose selection mark is shown, or null when none is selected.
		for (ToothItem item : views(teeth, ToothItem.class)) if (item.selectView.isShown()) return item.nameText.getText().toString();
		return null;
	}

	/** The right-hand button of the top bar ("+" or "…"). */
	private static View lastTopButton(NbBaseActivity activity) {
		// The last child of the top layout is the right-hand button.
		return activity.getTopLayout().getChildAt(activity.getTopLayout().getChildCount() - 1);
	}

	/** Taps the list row that holds this view. */
	private static void clickRow(View view) {
		View row = view;
		while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		// The loop climbs to the view whose parent is an AdapterView, so that view is the row
		// itself.
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// A row with its own listener is clicked; otherwise the list's item click fires with id 0,
		// and unlike FamilyTest's tap the looper is not run afterwards.
		if (row.hasOnClickListeners()) click(row);
		else list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Turns the shown date picker to the day and confirms it. */
	private static void pickDate(int year, int month, int day) {
		// DatePicker months start at 0, so the 1-based month is reduced by one.
		dialogViews(DatePicker.class).get(0).updateDate(year, month - 1, day);
		// Every dialog TextView reading 確定 is clicked, which confirms the date dialog.
		for (TextView button : dialogViews(TextView.class)) if ("確定".contentEquals(button.getText())) click(button);
	}

}
