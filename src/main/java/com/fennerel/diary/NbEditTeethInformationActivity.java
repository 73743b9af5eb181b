/*
 * Edits one baby's tooth record: the tooth's position label, its born and dropped dates with ages,
 * up to four photos and two notes, which it then posts to the server. onCreate runs setLayout,
 * findView, setView and setListener in that order, because each step uses the views or data the
 * step before it set up. Click handlers and dialog callbacks share the mutable tooth object and
 * four pending-photo fields: date pickers write tooth.ymd1 and ymd2, and photo pickers fill the
 * AddPhotoNote fields. Save posts the tooth update and, only when the server answers errno "200",
 * uploads the stored photos and closes the screen.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.LogUtils;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Tooth;
import com.fennerel.diary.model.local.AddPhotoNote;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbDatePickDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbEditTeethInformationLayout;
import com.fennerel.diary.utils.PhotoLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class NbEditTeethInformationActivity extends NbBaseActivity implements View.OnClickListener {
	
	/**
	 * Extra keys that createIntent writes and that getBaby and getTooth read back; both sides must
	 * use these same constants.
	 */
	private final static String BUNDLE_BABY = "BUNDLE_BABY";
	private final static String BUNDLE_TOOTH = "BUNDLE_TOOTH";
	private final static String BUNDLE_TOOTH_ID = "BUNDLE_TOOTH_ID";
	
	private ImageView navBackButton;
	private FreeTextButton navSaveButton;
	private NbEditTeethInformationLayout editTeethInformationLayout;
	
	private ImageView babyImage;
	private FreeTextView babyNameText;
	private FreeTextView babyBirthText;
	private FreeTextView toothText;
	private FreeTextView bornToothDateText;
	private FreeTextView bornToothAgeText;
	private ImageView bornToothImage1;
	private ImageView bornToothImage2;
	private FreeEditText bornToothNoteEdit;
	private FreeTextView droppedToothDateText;
	private FreeTextView droppedToothAgeText;
	private ImageView droppedToothImage1;
	private ImageView droppedToothImage2;
	private FreeEditText droppedToothNoteEdit;
	private FreeTextView deleteText;
	
	/**
	 * Read once in setView. Edits change this tooth object in place, and save and delete send its
	 * fields.
	 */
	private Baby baby;
	private Tooth tooth;
	
	/**
	 * Pending photo choices per section (1 born, 2 dropped) and slot. Each stays null until
	 * getPhotoResult stores a picked path, and uploadPhotos sends each non-null one with the
	 * matching slot number 11, 12, 21 or 22.
	 */
	private AddPhotoNote addPhotoNote11;
	private AddPhotoNote addPhotoNote12;
	private AddPhotoNote addPhotoNote21;
	private AddPhotoNote addPhotoNote22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: findView copies references from the layout built in setLayout, setView
		// fills those references, and setListener attaches handlers to them.
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout() {
		setTitle("乳牙資料");
		getMainTabView().setVisibility(View.GONE);
		
		// The back button and save button sit in the shared top bar, not in the content layout.
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);
		
		navSaveButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
		navSaveButton.setBackgroundColor(Color.TRANSPARENT);
		navSaveButton.setTextColor(0xFF4A4A4A);
		navSaveButton.setTextSizeFitResolution(40);
		navSaveButton.setText("儲存");
		// The tag is the save button's busy flag. It is set to FALSE here so that the Boolean cast
		// and unboxing in onClick never meet a null tag.
		navSaveButton.setTag(Boolean.FALSE);
		getTopLayout().setMargin(navSaveButton, 0, 0, 30, 0);
		
		editTeethInformationLayout = new NbEditTeethInformationLayout(this);
		setContentView(editTeethInformationLayout);
	}
	
	private void findView() {
		// These fields only alias the public views of NbEditTeethInformationLayout, so this screen
		// needs no findViewById lookups.
		babyImage = editTeethInformationLayout.babyImage;
		babyNameText = editTeethInformationLayout.babyNameText;
		babyBirthText = editTeethInformationLayout.babyBirthText;
		toothText = editTeethInformationLayout.toothText;
		bornToothDateText = editTeethInformationLayout.bornToothDateText;
		bornToothAgeText = editTeethInformationLayout.bornToothAgeText;
		bornToothImage1 = editTeethInformationLayout.bornToothImage1;
		bornToothImage2 = editTeethInformationLayout.bornToothImage2;
		bornToothNoteEdit = editTeethInformationLayout.bornToothNoteEdit;
		droppedToothDateText = editTeethInformationLayout.droppedToothDateText;
		droppedToothAgeText = editTeethInformationLayout.droppedToothAgeText;
		droppedToothImage1 = editTeethInformationLayout.droppedToothImage1;
		droppedToothImage2 = editTeethInformationLayout.droppedToothImage2;
		droppedToothNoteEdit = editTeethInformationLayout.droppedToothNoteEdit;
		deleteText = editTeethInformationLayout.deleteText;
	}
	
	private void setView() {
		// getTooth never returns null; it builds an empty Tooth when none was passed, so the field
		// reads below do not need null checks on tooth.
		baby = getBaby();
		tooth = getTooth();
		
		// tooth text
		if("1".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左下，門牙");
		} else if("2".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右下，門牙");
		} else if("3".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左上，門牙");
		} else if("4".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右上，門牙");
		} else if("5".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左上，側門牙");
		} else if("6".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右上，側門牙");
		} else if("7".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左下，側門牙");
		} else if("8".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右下，側門牙");
		} else if("9".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左上，第一臼齒");
		} else if("10".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右上，第一臼齒");
		} else if("11".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左下，第一臼齒");
		} else if("12".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右下，第一臼齒");
		} else if("13".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左上，犬齒");
		} else if("14".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右上，犬齒");
		} else if("15".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左下，犬齒");
		} else if("16".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右下，犬齒");
		} else if("17".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左下，第二臼齒");
		} else if("18".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右下，第二臼齒");
		} else if("19".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("左上，第二臼齒");
		} else if("20".equalsIgnoreCase(tooth.tooth_id)) {
			toothText.setText("右上，第二臼齒");
		}
		
		// delete text
		if(TextUtils.isEmpty(tooth.tcode)) {
			deleteText.setVisibility(View.GONE);
		} else {
			deleteText.setVisibility(View.VISIBLE);
		}
		
		// baby data
		imageLoader.displayImage(baby.avatar_b, babyImage, ImageLoader.SHAPE_CIRCLE);
		babyNameText.setText(baby.bbname);
		babyBirthText.setText(baby.getAgeString());
		
		// An empty or unset ("0000/00/00") date shows the prompt text and a blank age. A set date
		// shows the date and the age computed from the baby.
		if(TextUtils.isEmpty(tooth.ymd1) || tooth.ymd1.contains("0000")) {
			// born tooth
			bornToothDateText.setText("長牙日期");
			bornToothAgeText.setText("");
		} else {
			bornToothDateText.setText(tooth.ymd1);
			bornToothAgeText.setText(tooth.getBornAgeString(baby));
		}
		if(TextUtils.isEmpty(tooth.ymd2) || tooth.ymd2.contains("0000")) {
			// dropped tooth
			droppedToothDateText.setText("掉牙日期");
			droppedToothAgeText.setText("");
		} else {
			droppedToothDateText.setText(tooth.ymd2);
			droppedToothAgeText.setText(tooth.getDroppedAgeString(baby));
		}
		
		// Each photo slot shows the placeholder when its URL is empty. Otherwise it loads the URL
		// and passes the same placeholder resource to the loader.
		if(TextUtils.isEmpty(tooth.picurl11)) {
			bornToothImage1.setImageResource(R.drawable.placeholder_photo);
		} else {
			imageLoader.displayImage(tooth.picurl11, bornToothImage1, false, 1, R.drawable.placeholder_photo);
		}
		
		if(TextUtils.isEmpty(tooth.picurl12)) {
			bornToothImage2.setImageResource(R.drawable.placeholder_photo);
		} else {
			imageLoader.displayImage(tooth.picurl12, bornToothImage2, false, 1, R.drawable.placeholder_photo);
		}
		
		if(TextUtils.isEmpty(tooth.picurl21)) {
			droppedToothImage1.setImageResource(R.drawable.placeholder_photo);
		} else {
			imageLoader.displayImage(tooth.picurl21, droppedToothImage1, false, 1, R.drawable.placeholder_photo);
		}
		
		if(TextUtils.isEmpty(tooth.picurl22)) {
			droppedToothImage2.setImageResource(R.drawable.placeholder_photo);
		} else {
			imageLoader.displayImage(tooth.picurl22, droppedToothImage2, false, 1, R.drawable.placeholder_photo);
		}
		
		// Notes are prefilled here; on save they are read back from the edits, not from
		// tooth.note1 and note2.
		bornToothNoteEdit.setText(tooth.note1);
		droppedToothNoteEdit.setText(tooth.note2);
	}
	
	private void setListener() {
		navBackButton.setOnClickListener(this);
		navSaveButton.setOnClickListener(this);
		bornToothDateText.setOnClickListener(this);
		bornToothAgeText.setOnClickListener(this);
		droppedToothDateText.setOnClickListener(this);
		droppedToothAgeText.setOnClickListener(this);
		bornToothImage1.setOnClickListener(this);
		bornToothImage2.setOnClickListener(this);
		droppedToothImage1.setOnClickListener(this);
		droppedToothImage2.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		
		// Caps the note at 255 characters. Setting the cut text fires afterTextChanged again, but
		// the text is now exactly 255 long, so the check fails and the recursion ends. Example:
		// pasting 300 characters shows the toast and keeps the first 255.
		bornToothNoteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (bornToothNoteEdit.getText().toString().length() > 255) {
					Toast.makeText(activity, "字數太多了 (限"+255+"字以內)", Toast.LENGTH_SHORT).show();
					bornToothNoteEdit.setText(bornToothNoteEdit.getText().toString().substring(0, 255));
				}
			}
		});
		
		// Same 255-character cap for the dropped-tooth note.
		droppedToothNoteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (droppedToothNoteEdit.getText().toString().length() > 255) {
					Toast.makeText(activity, "字數太多了 (限"+255+"字以內)", Toast.LENGTH_SHORT).show();
					droppedToothNoteEdit.setText(droppedToothNoteEdit.getText().toString().substring(0, 255));
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(navBackButton)) {
			finish();
		} else if(view.equals(navSaveButton)) {
			// A save already in flight ignores further taps; the flag is set to TRUE below and
			// reset to FALSE in onDone.
			if((Boolean) navSaveButton.getTag()) {
				return;
			}
			// At least one of the two date strings must be non-empty before anything is sent.
			if(TextUtils.isEmpty(tooth.ymd1) && TextUtils.isEmpty(tooth.ymd2)) {
				NbAlertDialog.showSlef(this, "尚未輸入長牙/掉牙的日期");
				return;
			}
			
			navSaveButton.setTag(Boolean.TRUE);
			NbProgressDialog.showSelf(this, "處理中...");
			
			// Values are captured when the request is built. Dates come from tooth fields that the
			// pickers updated, and notes come from the edit boxes.
			String bbid = baby.bbid;
			String toothId = tooth.tooth_id;
			String tcode = tooth.tcode;
			String ymd1 = tooth.ymd1;
			String ymd2 = tooth.ymd2;
			String note1 = bornToothNoteEdit.getText().toString();
			String note2 = droppedToothNoteEdit.getText().toString();
			NbApiUtils.getInstance(this).postToothUpdate(bbid, toothId, tcode, ymd1, ymd2, note1, note2, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject response) {
					// The busy flag is reset before the response is parsed, so a failed or
					// rejected save can be retried.
					NbProgressDialog.dismissSelf();
					navSaveButton.setTag(Boolean.FALSE);
					
					try {
						JSONObject json = new JSONObject(response.getBody());
						// Photos are uploaded only when the server answers errno "200", and they
						// are keyed by bbid and tooth_id. The activity then finishes at once,
						// while the uploads continue in the background. Any other errno shows
						// the server's errmsg and keeps the screen open.
						if("200".equalsIgnoreCase(json.getString("errno"))) {
							uploadPhotos("0", baby.bbid, 12, tooth.tooth_id);
							finish();
						} else {
							NbAlertDialog.showSlef(activity, json.getString("errmsg"));
						}
					} catch (Exception exception) {
						// A body that is not JSON, or that lacks errno, lands here: a toast is
						// shown and the screen stays open for a retry.
						Toast.makeText(activity, "傳送失敗，請重試", Toast.LENGTH_SHORT).show();
					}
					
					// Runs after every response, whether it succeeded, was rejected or failed to
					// parse.
					sendUpdateBroadcast();
				}
			});
		} else if(view.equals(bornToothDateText) || view.equals(bornToothAgeText)) {
			// Tapping the date or the age opens the picker. It starts at the stored born date, or
			// at the current time when getBornDate returns null.
			Date date = tooth.getBornDate();
			NbDatePickDialog.showSlef(this, date == null ? new Date() : date, new NbDatePickDialog.OnDatePickListener() {
				@Override
				public void onTimePick(Date date) {
					// Date.getYear counts years from 1900 and getMonth is zero-based, hence both
					// offsets. The parts are not zero-padded: a month index of 2 and day 5 end in
					// "/3/5".
					String datestr = (date.getYear()+1900)+"/"+(date.getMonth()+1)+"/"+date.getDate();
					tooth.ymd1 = datestr;
					bornToothDateText.setText(datestr);
					// The age is recomputed right away from the new ymd1, which is set on the line
					// above.
					bornToothAgeText.setText(tooth.getBornAgeString(baby));
				}
			});
		} else if(view.equals(droppedToothDateText) || view.equals(droppedToothAgeText)) {
			// Same flow for the dropped date, writing tooth.ymd2 instead of ymd1.
			Date date = tooth.getDroppedDate();
			NbDatePickDialog.showSlef(this, date == null ? new Date() : date, new NbDatePickDialog.OnDatePickListener() {
				@Override
				public void onTimePick(Date date) {
					String datestr = (date.getYear()+1900)+"/"+(date.getMonth()+1)+"/"+date.getDate();
					tooth.ymd2 = datestr;
					droppedToothDateText.setText(datestr);
					droppedToothAgeText.setText(tooth.getDroppedAgeString(baby));
				}
			});
		} else if(view.equals(bornToothImage1)) {
			selectPhotoMethod(bornToothImage1);
		} else if(view.equals(bornToothImage2)) {
			selectPhotoMethod(bornToothImage2);
		} else if(view.equals(droppedToothImage1)) {
			selectPhotoMethod(droppedToothImage1);
		} else if(view.equals(droppedToothImage2)) {
			selectPhotoMethod(droppedToothImage2);
		} else if(view.equals(deleteText)) {
			// Delete sends bbid, tooth_id and tcode. Whatever the response, the dialog closes, an
			// update broadcast goes out and the screen finishes.
			NbProgressDialog.showSelf(this, "處理中...");
			
			String bbid = baby.bbid;
			String toothId = tooth.tooth_id;
			String tcode = tooth.tcode;
			NbApiUtils.getInstance(this).postToothDelete(bbid, toothId, tcode, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject response) {
					NbProgressDialog.dismissSelf();
					
					sendUpdateBroadcast();
					finish();
				}
			});
		}
	}
	
	/**
	 * Offers album (position 0) or camera (position 1). The tapped ImageView is carried through to
	 * getPhotoResult so the result lands in that slot.
	 */
	private void selectPhotoMethod(final ImageView imageView) {
		ArrayList<String> strings = new ArrayList<String>();
		strings.add("從相簿選取照片");
		strings.add("使用相機拍照");
		NbSingleSelectDialog.showSlef(this, "選取照片", strings, new NbSingleSelectDialog.OnSingleSelectClickListener() {
			@Override
			public void onSingleSelectClick(int position) {
				if(position == 0) {
					getPhotoByAlbum(imageView);
				} else if(position == 1) {
					getPhotoByShot(imageView);
				}
			}
		});
	}

	private void getPhotoByAlbum(final ImageView imageView) {
		// album
		startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_ALBUM, false, false), new EasyBaseFragmentActivity.OnActivityResultCall() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (resultCode != RESULT_OK) {
					return;
				}
				
				getPhotoResult(requestCode, resultCode, data, imageView);
			}
		});
		// Fade transition for opening the photo screen.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	private void getPhotoByShot(final ImageView imageView) {
		// camera
		startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_CAMERA, false, false), new EasyBaseFragmentActivity.OnActivityResultCall() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == RESULT_OK) {
					getPhotoResult(requestCode, resultCode, data, imageView);
				}
			}
		});
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	private void getPhotoResult(int requestCode, int resultCode, Intent data, ImageView imageView) {
		if (resultCode != RESULT_OK) {
			return;
		}
		
		// Only the first PhotoData in the returned list is used; a null list leaves the slot
		// unchanged.
		ArrayList<PhotoData> photoDatas = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);
		if(photoDatas == null) {
			return;
		}
		
		String path = photoDatas.get(0).path;
		// Shows the local file as a preview right away. The file is uploaded only after a
		// successful save.
		new PhotoLoader(this).displayImage(path, imageView, true);
		
		// Stores the path in the pending field that matches the ImageView, so a later pick for the
		// same slot replaces the earlier one.
		if(bornToothImage1.equals(imageView)) {
			addPhotoNote11 = new AddPhotoNote(null, path, null, "");
		} else if(bornToothImage2.equals(imageView)) {
			addPhotoNote12 = new AddPhotoNote(null, path, null, "");
		} else if(droppedToothImage1.equals(imageView)) {
			addPhotoNote21 = new AddPhotoNote(null, path, null, "");
		} else if(droppedToothImage2.equals(imageView)) {
			addPhotoNote22 = new AddPhotoNote(null, path, null, "");
		}
	}
	
	// upload photo to server
	private void uploadPhotos(String diaryId, String bbidList, int diaryType, String toothId) {
		// One broadcast goes out before any upload starts and another after each upload completes,
		// so listeners refresh as each photo arrives.
		sendUpdateBroadcast();
		
		if(addPhotoNote11 != null && !TextUtils.isEmpty(addPhotoNote11.path)) {
			// The slot number 11 tells the server which of the four images this file is, matching
			// addPhotoNote11. The uploads run in parallel, and their callbacks can fire after this
			// activity has finished.
			NbApiUtils.getInstance(this).postUploadDoupload(addPhotoNote11.path, diaryId, bbidList, 11, diaryType, "", toothId, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject response) {
					LogUtils.v("ActivityBase", "response: "+response.getBody());
					sendUpdateBroadcast();
				}
			});
		}
		
		if(addPhotoNote12 != null && !TextUtils.isEmpty(addPhotoNote12.path)) {
			NbApiUtils.getInstance(this).postUploadDoupload(addPhotoNote12.path, diaryId, bbidList, 12, diaryType, "", toothId, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject response) {
					sendUpdateBroadcast();
				}
			});
		}
		
		if(addPhotoNote21 != null && !TextUtils.isEmpty(addPhotoNote21.path)) {
			NbApiUtils.getInstance(this).postUploadDoupload(addPhotoNote21.path, diaryId, bbidList, 21, diaryType, "", toothId, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject response) {
					sendUpdateBroadcast();
				}
			});
		}
		
		if(addPhotoNote22 != null && !TextUtils.isEmpty(addPhotoNote22.path)) {
			NbApiUtils.getInstance(this).postUploadDoupload(addPhotoNote22.path, diaryId, bbidList, 22, diaryType, "", toothId, new OnEasyApiCallbackListener() {
				@Override
				public void onDone(EasyResponseObject response) {
					sendUpdateBroadcast();
				}
			});
		}
	}
	
	private Baby getBaby() {
		// Returns the Baby parcel stored by createIntent under BUNDLE_BABY.
		return getIntent().getExtras().getParcelable(BUNDLE_BABY);
	}
	
	private Tooth getTooth() {
		// With no tooth parcel, an empty Tooth is used, with no dates, photos or tcode.
		Tooth tooth = getIntent().getExtras().getParcelable(BUNDLE_TOOTH);
		if(tooth == null) {
			tooth = new Tooth();
		}
		// tooth_id always comes from the separate extra and overwrites any id inside the parcel,
		// so a new tooth still knows its position.
		tooth.tooth_id = getIntent().getExtras().getString(BUNDLE_TOOTH_ID);
		return tooth;
	}
	
	/**
	 * baby, tooth and toothId are stored under the keys that getBaby and getTooth read. tooth may
	 * be null.
	 */
	public static Intent createIntent(Context context, Baby baby, Tooth tooth, String toothId) {
		Intent intent = new Intent(context, NbEditTeethInformationActivity.class);
		intent.putExtra(BUNDLE_BABY, baby);
		intent.putExtra(BUNDLE_TOOTH, tooth);
		intent.putExtra(BUNDLE_TOOTH_ID, toothId);
		return intent;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The slide-out transition applies to every finish, including those after save, delete and
		// the back button.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}
