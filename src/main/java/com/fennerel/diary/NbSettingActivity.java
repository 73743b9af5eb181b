/*
 * The settings screen shows a list of integer setting ids through SettingAdapter and sends each
 * click to a sub-screen, the store listing, logout, or the avatar and cover flows. Avatar and
 * cover changes go from a select dialog to the photo picker, then to an upload call, then to
 * updateMemberMe, and finally rebuild the list. setView always creates a new adapter, so every
 * rebuild must be followed by setListener, or clicks on the new list go nowhere. The same pair
 * runs again on every resume so that changes made in sub-screens appear.
 */
package com.fennerel.diary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.system.SystemUtils;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.SettingAdapter;
import com.fennerel.diary.ui.dialog.NbHeaderSelectDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbSettingLayout;

import java.util.ArrayList;

public class NbSettingActivity extends NbBaseActivity {
	
	/**
	 * These ids are the values SettingAdapter receives in setView and hands back through
	 * onSettingClick. SETTING_OFFSET is added several times and matched by no click branch, so
	 * tapping it does nothing here.
	 */
	public static final int SETTING_HEADER = 1;
	public static final int SETTING_BABY = 2;
	public static final int SETTING_FAMILY = 3;
	public static final int SETTING_ACCOUNT = 4;
	public static final int SETTING_BACKUP = 5;
	public static final int SETTING_STAT = 6;
	public static final int SETTING_ASK_QUESTION = 7;
	public static final int SETTING_RANK = 8;
	public static final int SETTING_ABOUT = 9;
	public static final int SETTING_LOGOUT = 10;
	public static final int SETTING_OFFSET = 11;
	
	private NbSettingLayout settingLayout;
	private ListView settingList;
	private SettingAdapter settingAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: settingList comes from the layout built in setLayout, and setListener
		// attaches to the adapter that setView creates.
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout() {
		setTitle("自己");
		
		settingLayout = new NbSettingLayout(this);
		setContentView(settingLayout);
	}
	
	private void findView() {
		settingList = settingLayout.settingList;
	}
	
	private void setView() {
		// The order of this list is the order of the rows on screen. A repeated id such as
		// SETTING_OFFSET just gives another row.
		ArrayList<Integer> settingArr = new ArrayList<Integer>();
		settingArr.add(SETTING_HEADER);
		settingArr.add(SETTING_BABY);
		settingArr.add(SETTING_FAMILY);
		settingArr.add(SETTING_ACCOUNT);
		settingArr.add(SETTING_STAT);
		settingArr.add(SETTING_OFFSET);
		settingArr.add(SETTING_BACKUP);
		settingArr.add(SETTING_RANK);
		settingArr.add(SETTING_ASK_QUESTION);
		settingArr.add(SETTING_ABOUT);
		settingArr.add(SETTING_OFFSET);
		settingArr.add(SETTING_LOGOUT);
		settingArr.add(SETTING_OFFSET);
		
		// A fresh adapter replaces the old one, and with it any listener already set, which is why
		// callers always run setListener afterwards.
		settingAdapter = new SettingAdapter(this, settingArr);
		settingList.setAdapter(settingAdapter);
	}
	
	private void setListener() {
		// The listener is bound to the current settingAdapter only, so it must be set again after
		// each setView.
		settingAdapter.setOnSettingClickListener(new SettingAdapter.OnSettingClickListener() {
			
			@Override
			public void onSettingClick(int settingId) {
				if (settingId == SETTING_HEADER) {
					
				} else if (settingId == SETTING_BABY) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingBabyListActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_FAMILY) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingFamilyListActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_ACCOUNT) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingAccountActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_BACKUP) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingBackupActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_STAT) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingStatActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_ASK_QUESTION) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingQASupportActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_RANK) {
					// This opens the store listing in whatever external app handles the URI, so
					// the slide transition used for in-app screens is not applied.
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("market://details?id=com.fennerel.diary"));
					startActivity(it);
				} else if (settingId == SETTING_ABOUT) {
					startActivity(new Intent(NbSettingActivity.this, NbSettingAboutActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if (settingId == SETTING_LOGOUT) {
					// The shown onDone does not read responseObject, so local data and app data
					// are cleared whatever the server replied. The splash screen is then started
					// and this screen finished.
					NbApiUtils.getInstance(NbSettingActivity.this).getLogout(new OnEasyApiCallbackListener() {
						
						@Override
						public void onDone(EasyResponseObject responseObject) {
							NbModel.clearData(NbSettingActivity.this);
							SystemUtils.clearApplicationData(NbSettingActivity.this);
							
							Intent it = new Intent(NbSettingActivity.this, NbSplashActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // splash instance in the task, so the user cannot go back into the
                            // logged-in screens.
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                            finish();
						}
					});
				}
			}
			
			@Override
			public void onHeaderClick() {
				updateHeader();
			}
	
			@Override
			public void onAvatarClick() {
				updateAvatar();
			}
		});
	}
	
	
	private void updateAvatar() {
		// The list positions map to which in the callback: 0 is the album, 1 the camera, 2 removes
		// the avatar. Index 3 matches no branch, so picking it only closes the dialog.
		ArrayList<String> list = new ArrayList<String>();
		list.add("相簿");
		list.add("拍照");
		list.add("移除頭像");
		list.add("取消");
		
		NbSingleSelectDialog.showSlef(this, "個人相片", list, new NbSingleSelectDialog.OnSingleSelectClickListener() {
			
			@Override
			public void onSingleSelectClick(int which) {
				if (which == 0) {
					getPhotoByAlbum(true);
				}
				else if (which == 1) {
					getPhotoByShot(true);
				}
				else if (which == 2) {
					NbApiUtils.getInstance(mContext).postUploadthumbRemove("msg", 
							new OnEasyApiCallbackListener() {
						
						@Override
						public void onDone(EasyResponseObject responseObject) {
							// The Runnable handed to updateMemberMe rebuilds the list and its
							// listener once that call completes.
							updateMemberMe(true, new Runnable() {
								
								@Override
								public void run() {
									setView();
									setListener();
								}
							});
						}
					});
				}
			}
		});
	}
	
	private void updateHeader() {
		ArrayList<String> strAry = new ArrayList<String>();
		strAry.add("相簿");
		strAry.add("拍照");
		
		// Camera and album both go to the photo pickers with isAvatar false, so the upload targets
		// the cover. A default cover choice sends its id as a string instead of uploading a file.
		NbHeaderSelectDialog.showSlef(this, "選擇封面", new NbHeaderSelectDialog.OnHeaderSelectClickListener() {
			
			@Override
			public void onShotClick() {
				NbSettingActivity.this.getPhotoByShot(false);
			}
			
			@Override
			public void onDefaultHeaderSelectClick(int whichId) {
				NbApiUtils.getInstance(mContext).postUploadthumbUpdateheader(
						String.valueOf(whichId), 
						new OnEasyApiCallbackListener() {
					
					@Override
					public void onDone(EasyResponseObject responseObject) {
						updateMemberMe(true, new Runnable() {
							
							@Override
							public void run() {
								setView();
								setListener();
							}
						});
					}
				});
			}

			@Override
			public void onAlbumClick() {
				NbSettingActivity.this.getPhotoByAlbum(false);
			}
		});
	}
	
	private void getPhotoByAlbum(final boolean isAvatar) {
		// picks from the album
		startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_ALBUM, false, false), new EasyBaseFragmentActivity.OnActivityResultCall() {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if(resultCode!=RESULT_OK) return;
				getPhotoResult(isAvatar, requestCode, resultCode, data);
			}
		});
		// The fade transition is applied right after the picker is launched, replacing the default
		// one.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	private void getPhotoByShot(final boolean isAvatar) {
		// takes a photo
		startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_CAMERA, false), new EasyBaseFragmentActivity.OnActivityResultCall() {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if(resultCode!=RESULT_OK) return;
				getPhotoResult(isAvatar, requestCode, resultCode, data);
			}
		});
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
	
	/**
	 * This repeats the RESULT_OK check the pickers already make, so the method returns early if it
	 * is ever called directly with a failed result. A missing path list also ends it without
	 * uploading.
	 */
	private void getPhotoResult(final boolean isAvatar, int requestCode, int resultCode, Intent data) {
		if(resultCode!=RESULT_OK) return;
		ArrayList<PhotoData> arr = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);
		if(arr==null) return;
		// Only the first picked photo's path is uploaded. Avatar picks go to uploaduser and cover
		// picks go to uploadheader. In both cases the progress dialog is closed in onDone before
		// the member data is refreshed.
		if(isAvatar) {
			NbProgressDialog.showSelf(NbSettingActivity.this, "處理中");
			
			NbApiUtils.getInstance(this).uploaduser(arr.get(0).path, new OnEasyApiCallbackListener() {
				
				@Override
				public void onDone(EasyResponseObject responseObject) {
					NbProgressDialog.dismissSelf();
					updateMemberMe(true, new Runnable() {
						
						@Override
						public void run() {
							setView();
							setListener();
						}
					});
				}
			});
		}
		else {
			NbProgressDialog.showSelf(NbSettingActivity.this, "處理中");
			
			NbApiUtils.getInstance(this).uploadheader(arr.get(0).path, new OnEasyApiCallbackListener() {
				
				@Override
				public void onDone(EasyResponseObject responseObject) {
					NbProgressDialog.dismissSelf();
					updateMemberMe(true, new Runnable() {
						
						@Override
						public void run() {
							setView();
							setListener();
						}
					});
				}
			});
		}
	}

	@Override
	protected void onResumeCall() {
		// The list is rebuilt on every resume so that edits made on the baby, family or account
		// screens appear when the user comes back.
		super.onResumeCall();
		
		setView();
		setListener();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only the existing adapter is redrawn here, without building a new one. The null check
		// skips the call if setView has not yet run.
		if (settingAdapter != null) {
			settingAdapter.notifyDataSetChanged();
		}
	}
}
