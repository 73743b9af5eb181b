/*
 * A form for entering one height, weight and head-circumference record for a baby, used both to
 * create a new record and to edit an existing one. The launching intent carries a Baby and an
 * optional Diary; a null Diary means create mode, which changes the title, hides the delete
 * control and skips loading. onCreate builds the layout, binds the views, fills them, then
 * attaches listeners. In edit mode the matching Curve is fetched from the server to prefill the
 * fields. Saving and deleting post to the server, broadcast an update and close the screen.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.CurveListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Curve;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbDatePickDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbEditHeightWeightLayout;

import java.util.ArrayList;
import java.util.Date;

public class NbEditHeightWeightActivity extends NbBaseActivity implements View.OnClickListener {

	private static final String BUNDLE_BABY = "BUNDLE_BABY";
	private static final String BUNDLE_DIARY = "BUNDLE_DIARY";

	/**
	 * Read from the intent in setView. diary stays null in create mode, and curve stays null until
	 * a server curve with the diary's id is found.
	 */
	private Baby baby;
	private Diary diary;
	private Curve curve;
	private final ArrayList<String> privacyItems = new ArrayList<String>();
	/**
	 * A 1-based privacy level that indexes privacyItems at privacy - 1; 1 is also the default for
	 * new records.
	 */
	private int privacy = 1;

	private NbEditHeightWeightLayout editHeightWeightLayout;
	private FreeTextButton navCancelButton;
	private FreeTextButton navSaveButton;
	private ImageView babyImage;
	private FreeTextView babyNameText;
	private FreeTextView babyBirthText;
	private FreeEditText heightEdit;
	private FreeEditText weightEdit;
	private FreeEditText headEdit;
	private FreeTextView dateText;
	private FreeTextView privacyText;
	private FreeTextView deleteText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setLayout();
		this.findView();
		this.setView();
		this.setListener();
	}

	private void setLayout() {
		// The title depends only on whether a Diary extra was supplied. getDiary can run here
		// because it reads the intent, not the diary field.
		this.setTitle(this.getDiary() == null ? "新增身高體重" : "修改身高體重");
		this.getMainTabView().setVisibility(View.GONE);

		this.navCancelButton = this.getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		this.navCancelButton.setBackgroundColor(Color.TRANSPARENT);
		this.navCancelButton.setTextColor(0xFF4A4A4A);
		this.navCancelButton.setTextSizeFitResolution(40);
		this.navCancelButton.setText("取消");
		this.getTopLayout().setMargin(this.navCancelButton, 30, 0, 0, 0);

		this.navSaveButton = this.getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
		this.navSaveButton.setBackgroundColor(Color.TRANSPARENT);
		this.navSaveButton.setTextColor(0xFF4A4A4A);
		this.navSaveButton.setTextSizeFitResolution(40);
		this.navSaveButton.setText("儲存");
		// The tag is a busy flag for save: false lets a save start, and it is set to true just
		// before the request is posted.
		this.navSaveButton.setTag(false);
		this.getTopLayout().setMargin(this.navSaveButton, 0, 0, 30, 0);

		this.editHeightWeightLayout = new NbEditHeightWeightLayout(this);
		this.setContentView(this.editHeightWeightLayout);
	}

	private void findView() {
		this.babyImage = this.editHeightWeightLayout.babyImage;
		this.babyNameText = this.editHeightWeightLayout.babyNameText;
		this.babyBirthText = this.editHeightWeightLayout.babyBirthText;
		this.heightEdit = this.editHeightWeightLayout.heightEdit;
		this.weightEdit = this.editHeightWeightLayout.weightEdit;
		this.headEdit = this.editHeightWeightLayout.headEdit;
		this.dateText = this.editHeightWeightLayout.dateText;
		this.privacyText = this.editHeightWeightLayout.privacyText;
		this.deleteText = this.editHeightWeightLayout.deleteText;
	}

	private void setView() {
		this.baby = this.getBaby();
		this.diary = this.getDiary();

		if (this.diary != null) {
			// Clamps a parsed privacy value of 0 or below to 1 so the privacyItems lookup below
			// stays at index 0 or above.
			this.privacy = Integer.parseInt(this.diary.privacy);
			if (this.privacy < 1) {
				this.privacy = 1;
			}
		}

		this.privacyItems.clear();
		this.privacyItems.add("自己");
		this.privacyItems.add("父母");
		this.privacyItems.add("家人");

		// For example, a diary privacy of "2" selects privacyItems.get(1), the second entry.
		this.privacyText.setText(this.privacyItems.get(this.privacy - 1));

		this.imageLoader.displayImage(this.baby.avatar_b, this.babyImage, ImageLoader.SHAPE_CIRCLE);
		this.babyNameText.setText(this.baby.bbname);
		this.babyBirthText.setText(this.baby.getAgeString());

		final Date date = new Date();
		// Date.getYear counts from 1900 and getMonth is zero-based, hence the offsets; the text is
		// year/M/d with no zero padding, the same format the date picker callback writes.
		String ymd = date.getYear() + 1900 + "/" + (date.getMonth() + 1) + "/" + date.getDate();
		if (this.diary != null) {
			ymd = this.diary.ymd;
		}
		this.dateText.setText(ymd);

		this.deleteText.setVisibility(this.diary == null ? View.GONE : View.VISIBLE);

		// Must run after diary is assigned, because it returns at once in create mode and matches
		// curves against diary.id.
		this.getCurveDataFromServer();
	}

	private void setListener() {
		this.navCancelButton.setOnClickListener(this);
		this.navSaveButton.setOnClickListener(this);
		this.dateText.setOnClickListener(this);
		this.privacyText.setOnClickListener(this);
		this.deleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.navCancelButton)) {
			this.finish();

		} else if (v.equals(this.navSaveButton)) {
			// Ignores further taps while a save request started here is already in flight.
			if ((Boolean) this.navSaveButton.getTag()) {
				return;
			}

			final String height = this.heightEdit.getText().toString();
			final String weight = this.weightEdit.getText().toString();
			String headCircumference = this.headEdit.getText().toString();

			// An empty head circumference is sent as 0, while height and weight are both required.
			if (TextUtils.isEmpty(headCircumference)) {
				headCircumference = "0";
			}

			if (TextUtils.isEmpty(height) || TextUtils.isEmpty(weight)) {
				NbAlertDialog.showSlef(this, "尚未輸入身高/體重");
				return;
			}

			// "0" ids tell the server there is no existing curve or diary, as when creating or
			// when no matching curve was loaded.
			final String curveId = this.curve == null ? "0" : this.curve.id;
			final String diaryId = this.diary == null ? "0" : this.diary.id;
			final String diaryCode = this.diary == null ? "" : this.diary.code;
			final String ymd = this.dateText.getText().toString();
			final String bbid = this.baby.bbid;
			try {
				// Parsing happens before the busy flag and progress dialog are set, so bad input
				// only shows the toast and leaves save enabled.
				final float cmHeight = Float.parseFloat(height);
				final float kgWeight = Float.parseFloat(weight);
				final float cmHead = Float.parseFloat(headCircumference);
				this.navSaveButton.setTag(true);
				NbProgressDialog.showSelf(this, "處理中");
				NbApiUtils.getInstance(this).postDiaryUpdate(curveId, diaryId, diaryCode, ymd, this.privacy, bbid, cmHeight, kgWeight, cmHead, new OnEasyApiCallbackListener() {
					@Override
					public void onDone(EasyResponseObject easyResponseObject) {
						NbProgressDialog.dismissSelf();
						sendUpdateBroadcast();
						finish();
					}
				});
			} catch (Exception e) {
				Toast.makeText(this, "請確認數字輸入格式是否正確", Toast.LENGTH_SHORT).show();
			}

		} else if (v.equals(this.privacyText)) {
			NbSingleSelectDialog.showSlef(this, "誰可看這篇日記", this.privacyItems, new NbSingleSelectDialog.OnSingleSelectClickListener() {
				@Override
				public void onSingleSelectClick(int which) {
					// The dialog reports a 0-based row, which is converted back to the 1-based
					// privacy level.
					privacy = which + 1;
					privacyText.setText(privacyItems.get(which));
				}
			});

		} else if (v.equals(this.dateText)) {
			final Date date = new Date();
			// In edit mode the picker starts from the diary's year, month and day, rebuilt with a
			// new Date so the time of day is dropped.
			NbDatePickDialog.showSlef(this, this.diary == null ? date : new Date(this.diary.getDate().getYear(), this.diary.getDate().getMonth(), this.diary.getDate().getDate()), new NbDatePickDialog.OnDatePickListener() {
				@Override
				public void onTimePick(Date date) {
					String ymd = date.getYear() + 1900 + "/" + (date.getMonth() + 1) + "/" + date.getDate();
					dateText.setText(ymd);
				}
			});

		} else if (v.equals(this.deleteText)) {
			// Without a loaded curve there is nothing on the server to delete, so the screen only
			// broadcasts an update and closes.
			if (this.curve == null) {
				this.sendUpdateBroadcast();
				this.finish();
				return;
			}

			final String bbid = this.baby.bbid;
			final String diaryId = this.diary == null ? "0" : this.diary.id;
			final String diaryCode = this.diary == null ? "" : this.diary.code;
			final String curveId = this.curve.id;
			NbProgressDialog.showSelf(this, "處理中");
			NbApiUtils.getInstance(this).postCurveDelete(bbid, diaryId, diaryCode, curveId, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject easyResponseObject) {
					NbProgressDialog.dismissSelf();
					sendUpdateBroadcast();
					finish();
				}
			});
		}
	}

	/**
	 * Fetches every curve for the baby and keeps the one whose diary_id equals the edited diary's
	 * id; if several match, the last one wins and its values fill the fields. Parse failures are
	 * only printed, which leaves curve null.
	 */
	private void getCurveDataFromServer() {
		if (this.diary == null) {
			return;
		}

		NbApiUtils.getInstance(this).getCurveLists(this.baby.bbid, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(EasyResponseObject easyResponseObject) {
				try {
					final CurveListObj curveObj = new CurveListObj();
					EasyResponseObjectParser.startParsing(easyResponseObject, curveObj);
					for (int n = 0; n < curveObj.curve.size(); n++) {
						final Curve c = curveObj.curve.get(n);
						if (TextUtils.equals(c.diary_id, diary.id)) {
							curve = c;
							heightEdit.setText(c.height);
							weightEdit.setText(c.weight);
							headEdit.setText(c.head);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the Baby extra that createIntent stores. The rest of the screen dereferences it
	 * without a null check, so the intent must carry it.
	 */
	private Baby getBaby() {
		final Bundle bundle = this.getIntent().getExtras();
		return bundle.getParcelable(BUNDLE_BABY);
	}

	/**
	 * Returns null when createIntent was given a null diary, which is how create mode is chosen.
	 */
	private Diary getDiary() {
		final Bundle bundle = this.getIntent().getExtras();
		return bundle.getParcelable(BUNDLE_DIARY);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse slide animation on every close path, including save and delete
		// callbacks.
		this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}

	// =========================================================================
	// Start
	// =========================================================================
	public static Intent createIntent(Context context, Baby baby, Diary diary) {
		final Intent intent = new Intent(context, NbEditHeightWeightActivity.class);
		intent.putExtra(BUNDLE_BABY, baby);
		intent.putExtra(BUNDLE_DIARY, diary);
		return intent;
	}
}
