package com.fennerel.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.BbcodeCheckObj;
import com.fennerel.diary.model.api.entity.LoginAuthObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbDatePickDialog;
import com.fennerel.diary.ui.dialog.NbInputDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbInitBabyLayout;
import com.fennerel.diary.utils.PhotoLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * This is the first-baby screen. It offers three paths: create a baby with photo, gender, birthday
 * and relation; join through an invite code; or skip to the diary home.
 */
public class NbInitBabyActivity extends NbBaseActivity implements
		android.view.View.OnClickListener {
	
	private NbInitBabyLayout initBabyLayout;
	private ImageView babyPhotoImage;
	private FreeTextView babyNameText;
	private ImageView babyBoyImage;
	private FreeTextView babyBoyText;
	private ImageView babyBoySelectIcon;
	private ImageView babyGirlImage;
	private FreeTextView babyGirlText;
	private ImageView babyGirlSelectIcon;
	private ImageView babyUnknownImage;
	private FreeTextView babyUnknownText;
	private ImageView babyUnknownSelectIcon;
	private FreeTextView babyBirthText;
	private FreeTextView babyRelText;
	private FreeTextButton saveButton;
	private FreeEditText inviteCodeEdit;
	private FreeTextButton confirmButton;
	private FreeTextButton skipButton;
	
	private Baby baby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout();
		findView();
		setView();
		setListener();
	}
	private void setLayout() {
		setTitle("新增寶寶");
		// The shared top bar and tab bar are hidden on this screen.
		getTopLayout().setVisibility(View.GONE);
		getMainTabView().setVisibility(View.GONE);
		initBabyLayout = new NbInitBabyLayout(this);
		setContentView(initBabyLayout);
	}
	private void findView() {
		babyPhotoImage = initBabyLayout.babyPhotoImage;
		babyNameText = initBabyLayout.babyNameText;
		babyBoyImage = initBabyLayout.babyBoyImage;
		babyBoyText = initBabyLayout.babyBoyText;
		babyBoySelectIcon = initBabyLayout.babyBoySelectIcon;
		babyGirlImage = initBabyLayout.babyGirlImage;
		babyGirlText = initBabyLayout.babyGirlText;
		babyGirlSelectIcon = initBabyLayout.babyGirlSelectIcon;
		babyUnknownImage = initBabyLayout.babyUnknownImage;
		babyUnknownText = initBabyLayout.babyUnknownText;
		babyUnknownSelectIcon = initBabyLayout.babyUnknownSelectIcon;
		babyBirthText = initBabyLayout.babyBirthText;
		babyRelText = initBabyLayout.babyRelText;
		saveButton = initBabyLayout.saveButton;
		inviteCodeEdit = initBabyLayout.inviteCodeEdit;
		confirmButton = initBabyLayout.confirmButton;
		skipButton = initBabyLayout.skipButton;
	}
	private void setView() {
		// baby
		Date today = new Date();
		// Date.getYear() counts from 1900 and getMonth() from 0, so both are shifted here. The
		// stored text is year/month/day with no zero padding, e.g. a month of 3 rather than 03.
		int year = today.getYear() + 1900;
		int month = today.getMonth() + 1;
		int date = today.getDate();
		baby = new Baby();
		// "0" means unsaved. postBabyUpdate is sent with it, and the reply supplies the real id.
		baby.bbid = "0";
		baby.bbname = "";
		baby.birthday = year + "/" + month + "/" + date;
		baby.pbirthday = year + "/" + month + "/" + date;
		baby.mf = "1";
		baby.rel = "1";
		
		// baby data to view
		babyNameText.setText(baby.bbname);
		babyBirthText.setText(baby.birthday);
		babyRelText.setText(baby.getRelName());
	}
	private void setListener() {
		babyPhotoImage.setOnClickListener(this);
		babyNameText.setOnClickListener(this);
		babyBoyImage.setOnClickListener(this);
		babyBoyText.setOnClickListener(this);
		babyGirlImage.setOnClickListener(this);
		babyGirlText.setOnClickListener(this);
		babyUnknownImage.setOnClickListener(this);
		babyUnknownText.setOnClickListener(this);
		babyBirthText.setOnClickListener(this);
		babyRelText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(babyPhotoImage)) {
			ArrayList<String> labels = new ArrayList<String>();
			labels.add("相簿");
			labels.add("拍照");
			labels.add("取消");
			NbSingleSelectDialog.showSlef(NbInitBabyActivity.this,
					"寶寶相片",
					labels,
					new NbSingleSelectDialog.OnSingleSelectClickListener() {
						@Override
						public void onSingleSelectClick(int which) {
							// Index 2 ("取消") falls through and does nothing.
							if (which==0) {
								getPhotoByAlbum();
							} else if (which==1) {
								getPhotoByShot();
							}
						}
					});
		} else if (v.equals(babyNameText)) {
			final NbInputDialog inputDialog = new NbInputDialog(this);
			inputDialog.setHint("寶寶的小名", null);
			inputDialog.setText(baby.bbname, null);
			inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==DialogInterface.BUTTON_POSITIVE) {
						baby.bbname = inputDialog.getEditTextContent1();
						babyNameText.setText(baby.bbname);
					}
				}
			});
			inputDialog.show();
		} else if (v.equals(babyBoyImage) || v.equals(babyBoyText)) {
			// The mf codes used here are "1" for boy, "0" for girl and "9" for unknown.
			baby.mf = "1";
			babyBoySelectIcon.setVisibility(View.VISIBLE);
			babyGirlSelectIcon.setVisibility(View.GONE);
			babyUnknownSelectIcon.setVisibility(View.GONE);
		} else if (v.equals(babyGirlImage) || v.equals(babyGirlText)) {
			baby.mf = "0";
			babyBoySelectIcon.setVisibility(View.GONE);
			babyGirlSelectIcon.setVisibility(View.VISIBLE);
			babyUnknownSelectIcon.setVisibility(View.GONE);
		} else if (v.equals(babyUnknownImage) || v.equals(babyUnknownText)) {
			baby.mf = "9";
			babyBoySelectIcon.setVisibility(View.GONE);
			babyGirlSelectIcon.setVisibility(View.GONE);
			babyUnknownSelectIcon.setVisibility(View.VISIBLE);
		} else if (v.equals(babyBirthText)) {
			// The deprecated Date constructor takes the same 1900-based year and 0-based month
			// that the getters return, so no shift is needed here. onTimePick adds the shifts back
			// when it formats the text.
			Date inDate = new Date(
					baby.getDate().getYear(), 
					baby.getDate().getMonth(), 
					baby.getDate().getDate());
			NbDatePickDialog.showSlef(NbInitBabyActivity.this, 
					inDate,
					new NbDatePickDialog.OnDatePickListener() {
						@Override
						public void onTimePick(Date date) {
							String dateText = (date.getYear()+1900)
									+ "/" + (date.getMonth()+1)
									+ "/" + date.getDate();
							babyBirthText.setText(dateText);
							// Only birthday follows the picker; pbirthday keeps the date set in
							// setView.
							baby.birthday = dateText;
						}
					});
		} else if (v.equals(babyRelText)) {
			final ArrayList<String> labels = new ArrayList<String>();
			labels.add("爸爸");
			labels.add("媽媽");
			labels.add("爺爺");
			labels.add("奶奶");
			labels.add("外公");
			labels.add("外婆");
			labels.add("叔叔");
			labels.add("嬸嬸");
			labels.add("姑姑");
			labels.add("姑丈");
			labels.add("伯父");
			labels.add("伯母");
			labels.add("姨媽");
			labels.add("姨丈");
			labels.add("舅舅");
			labels.add("舅媽");
			labels.add("哥哥");
			labels.add("姊姊");
			labels.add("其他家人");
			NbSingleSelectDialog.showSlef(NbInitBabyActivity.this, 
					"你是他的", 
					labels, 
					new NbSingleSelectDialog.OnSingleSelectClickListener() {
						@Override
						public void onSingleSelectClick(int which) {
							baby.rel = "1";
							// Index 18 is the last label, "其他家人", which maps to "99". Every other
							// label maps to its index plus one, so "爸爸" is "1" and "姊姊" is "18".
							// Inserting a label before the end shifts every code after it.
							if (which==18) {
								baby.rel = "99";
							} else {
								baby.rel = String.valueOf(which+1);
							}
							babyRelText.setText(labels.get(which));
						}
					});
		} else if (v.equals(saveButton)) {
			saveBaby();
		} else if (v.equals(confirmButton)) {
			sendBbcode();
		} else if (v.equals(skipButton)) {
			skip();
		}
	}
	private void getPhotoByAlbum() {
		// The album and camera paths pass different actions, but both results go through
		// getPhotoResult the same way.
		NbInitBabyActivity.this.startActivityForResult(
				NbPhotoActivity.createIntent(
						NbInitBabyActivity.this, 
						NbPhotoActivity.ACTION_ALBUM,
						false,
						false), 
				new EasyBaseFragmentActivity.OnActivityResultCall() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						if (resultCode!=RESULT_OK) {
							return;
						}
						getPhotoResult(requestCode,resultCode,data);
					}
				});
		// This is called right after the start request, so the photo screen opens with a fade.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	private void getPhotoByShot() {
		NbInitBabyActivity.this.startActivityForResult(
				NbPhotoActivity.createIntent(
						NbInitBabyActivity.this, 
						NbPhotoActivity.ACTION_CAMERA,
						false), 
				new EasyBaseFragmentActivity.OnActivityResultCall() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						if (resultCode!=RESULT_OK) {
							return;
						}
						getPhotoResult(requestCode,resultCode,data);
					}
				});
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	private void getPhotoResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		ArrayList<PhotoData> photoDatas = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);
		if (photoDatas==null) return;
		photoDatas = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);
		// Only the first returned photo becomes the avatar.
		baby.local_avator = photoDatas.get(0).path;
		new PhotoLoader(this).displayImage(baby.local_avator, babyPhotoImage, true, true);
		// A bbid of "0" marks a baby the server has not created yet. In that case the photo is
		// only kept locally, and saveBaby uploads it once a real bbid comes back.
		if (!"0".equalsIgnoreCase(baby.bbid)) {
			//更新
			NbApiUtils.getInstance(this).uploadbb(baby.bbid, baby.local_avator, null);
		}
	}
	
	// save baby
	private void saveBaby(){
		
		NbProgressDialog.showSelf(this, "處理中");
		
		NbApiUtils.getInstance(mContext).postBabyUpdate(
				baby.bbid, 
				baby.bcode, 
				baby.mf, 
				baby.bbname, 
				baby.birthday, 
				baby.pbirthday,
				new OnEasyApiCallbackListener() {

					@Override
					public void onDone(EasyResponseObject response) {
						
						// dismiss progress dialog
						NbProgressDialog.dismissSelf();
						
						try {
							JSONObject resultJson = new JSONObject(response.getBody());
							String bbid = resultJson.getString("bbid");
							
							//更新 baby ID
							baby.bbid = bbid;
							
							String uid = NbModel.getLoginAuthObj(mContext).user.uid;
							
							//更新 baby 關係
							NbApiUtils.getInstance(mContext).postBabyUpdaterel(
									uid,
									baby.bbid, 
									baby.rel, 
									new OnEasyApiCallbackListener() {
										@Override
										public void onDone(EasyResponseObject response) {
											//push baby update
											sendUpdateBroadcast();
										}
									});
							
							if (!TextUtils.isEmpty(baby.local_avator)) {
								// 上傳 baby 頭貼
								NbApiUtils.getInstance(mContext).uploadbb(baby.bbid, baby.local_avator, new OnEasyApiCallbackListener() {
									@Override
									public void onDone(EasyResponseObject response) {
										//push baby update
										sendUpdateBroadcast();
									}
								});
							}
							
							//已有寶寶
							LoginAuthObj authObj = NbModel.getLoginAuthObj(mContext);
							// This marks the account as no longer new, the same as skip() does.
							// The stored auth object is rewritten before leaving this screen.
							authObj.user.is_newaccount = "0";
							NbModel.saveLoginAuthObj(mContext, authObj);
							
							//更新 member me
							updateMemberMe(true,new Runnable() {
								@Override
								public void run() {
									//結束
									NbInitBabyActivity.this.startActivity(new Intent(NbInitBabyActivity.this,NbHomeDiaryActivity.class));
									NbInitBabyActivity.this.finish();
								}
							});
							
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									NbInitBabyActivity.this,
									"傳送失敗，請重試", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		
	}
	
	// send bbcode
	private void sendBbcode() {
		String inviteCode = inviteCodeEdit.getText().toString();
		// An empty code is rejected locally without sending any request.
		if (TextUtils.isEmpty(inviteCode)) {
			Toast.makeText(this, "請輸入邀請碼", Toast.LENGTH_SHORT).show();
			return;
		}
		NbApiUtils.getInstance(this).postBbcodeCheckbbcode(inviteCode, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(EasyResponseObject response) {
				try {
					BbcodeCheckObj obj = new BbcodeCheckObj();
					EasyResponseObjectParser.startParsing(response, obj);
					// errno is compared as text, not as a number.
					if ("200".equalsIgnoreCase(obj.errno)) {
						NbAlertDialog.showSlef(
								NbInitBabyActivity.this, 
								"邀請碼設定完成！ \n邀請人核准後就可看他們的日記");
					} else {
						NbAlertDialog.showSlef(NbInitBabyActivity.this, obj.errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							NbInitBabyActivity.this,
							"傳送失敗，請重試", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	// skip 新手主頁
	public void skip(){
		
		LoginAuthObj authObj = NbModel.getLoginAuthObj(mContext);
		authObj.user.is_newaccount = "0";
		NbModel.saveLoginAuthObj(mContext, authObj);
		
		startActivity(new Intent(this,NbHomeDiaryActivity.class));
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// This overrides finish so every exit from this screen, including skip and save, closes
		// with the same fade.
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
