/*
 * Provides the shared frame for the diary screens: a title bar, a tab bar, a content area, and an
 * overlay "add" menu. Subclasses place their own view into the content area through the overridden
 * setContentView. onCreate builds the frame, binds its child views, loads the member profile from
 * the local cache or the API, and refreshes the tab bar's notification dot. The add menu works in
 * stages: the tab's add button reveals the action buttons, and choosing height/weight or teeth
 * records addType, animates a placeholder button, then shows a baby picker whose taps open the
 * matching editor. Runtime permission requests keep their callbacks keyed by request code, and a
 * diary-update broadcast receiver is registered in onResume and unregistered in onPause.
 */
package com.fennerel.diary;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.InfoStatusObject;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.layout.NbBaseLayout;
import com.fennerel.diary.ui.view.BabyView;
import com.fennerel.diary.ui.view.IconTextButton;
import com.fennerel.diary.ui.view.MainTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onResumeCall, overridden further down, is inherited from EasyBaseFragmentActivity, so it runs on
 * that class's schedule rather than as an Android lifecycle callback.
 */
public class NbBaseActivity extends EasyBaseFragmentActivity {
	/**
	 * These aliases of the platform permission names are meant to be passed to checkPermission and
	 * checkAndRequestPermission.
	 */
	public static final String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
	public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
	public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

	/**
	 * Stays null until _setView assigns it, so any code that passes it to NbModel must run after
	 * onCreate's _setView step.
	 */
	public Activity activity;

	/**
	 * Owns every frame view; the fields below are references copied from it in _findView.
	 */
	private NbBaseLayout baseLayout;

	private FreeLayout topLayout;
	private FreeTextView titleText;
	private MainTabView mainTabView;
	private FreeLayout contentLayout;
	private LinearLayout babyLinearLayout;
	private IconTextButton heightWeightButton;
	private IconTextButton diaryButton;
	private IconTextButton teethButton;
	private IconTextButton tmpButton;
	private FreeLayout babyLayout;
	private FreeLayout addButtonLayout;
	private FreeTextButton invitationCodeButton;

	/**
	 * Filled from NbModel's cache in updateMemberMe, or replaced by the parsed API response after
	 * a fetch. The parsed object is kept even when its errno is not "200", although only a "200"
	 * response is written back to the cache.
	 */
	private MemberMeObj memberMeObj;

	/**
	 * Maps a request code to the callback waiting for it. Reusing a request code before its result
	 * arrives overwrites the earlier callback.
	 */
	private HashMap<Integer, Runnable> permissionRequestCallbacks = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: _findView reads fields from the layout built here, and _setListener
		// attaches to views that _findView has bound.
		_setLayout();
		_findView();
		_setView();
		_setListener();
	}

	private void _setLayout() {
		baseLayout = new NbBaseLayout(this);
		// Calls the superclass version because this class overrides setContentView(View) to fill
		// contentLayout, which is still null at this point.
		super.setContentView(baseLayout);
	}

	private void _findView() {
		topLayout = baseLayout.topLayout;
		titleText = baseLayout.titleText;
		mainTabView = baseLayout.mainTabView;
		contentLayout = baseLayout.contentLayout;
		addButtonLayout = baseLayout.addButtonLayout;
		heightWeightButton = baseLayout.heightWeightButton;
		diaryButton = baseLayout.diaryButton;
		teethButton = baseLayout.teethButton;
		tmpButton = baseLayout.tmpButton;
		babyLayout = baseLayout.babyLayout;
		babyLinearLayout = baseLayout.babyLinearLayout;
		invitationCodeButton = baseLayout.invitationCodeButton;
	}

	private void _setView() {
		// Assigned before updateMemberMe, which passes activity to NbModel.getLoginAuthObj.
		activity = this;

		updateMemberMe();
		updateNotificationDot();
	}

	private void _setListener() {
		// Opens the add menu. It resets any earlier baby-picking state by hiding tmpButton and
		// babyLayout and showing the action buttons again.
		mainTabView.addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diaryButton.setVisibility(View.VISIBLE);
				heightWeightButton.setVisibility(View.VISIBLE);
				teethButton.setVisibility(View.VISIBLE);
				tmpButton.setVisibility(View.INVISIBLE);
				babyLayout.setVisibility(View.INVISIBLE);
				invitationCodeButton.setVisibility(View.VISIBLE);

				addButtonLayout.setVisibility(View.VISIBLE);

				// Slide each button in from the right edge of the screen
				diaryButton.startAnimation(getButtonRightInAnimation(((float) (baseLayout.getWidth() - diaryButton.getRight()) / (float) (diaryButton.getWidth()) + 1f)));
				// Each start offset is measured in the button's own width, so the button starts
				// just past the screen's right edge. For example, with a 1080 px wide layout, a
				// button right edge at 900 and a width of 180, the offset is (1080-900)/180+1 = 2,
				// which moves its left edge from 720 to 1080.
				heightWeightButton.startAnimation(getButtonRightInAnimation(((float) (baseLayout.getWidth() - heightWeightButton.getRight()) / (float) (heightWeightButton.getWidth()) + 1f)));
				teethButton.startAnimation(getButtonRightInAnimation(((float) (baseLayout.getWidth() - teethButton.getRight()) / (float) (teethButton.getWidth()) + 1f)));
				invitationCodeButton.startAnimation(getButtonRightInAnimation(((float) (baseLayout.getWidth() - invitationCodeButton.getRight()) / (float) (invitationCodeButton.getWidth()) + 1f)));
			}
		});

		// Tapping the overlay backdrop closes the menu and restores the buttons' visibility for
		// the next opening. onResume triggers this listener with performClick.
		addButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diaryButton.setVisibility(View.VISIBLE);
				heightWeightButton.setVisibility(View.VISIBLE);
				teethButton.setVisibility(View.VISIBLE);
				tmpButton.setVisibility(View.INVISIBLE);
				babyLayout.setVisibility(View.INVISIBLE);
				invitationCodeButton.setVisibility(View.VISIBLE);

				addButtonLayout.setVisibility(View.INVISIBLE);
			}
		});

		heightWeightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkNoBabylist has already shown the "add a baby?" dialog when it returns true,
				// so the menu stays as it was.
				if (checkNoBabylist()) {
					return;
				}

				// Fills the baby picker the first time it is needed.
				setupBabylist();

				// The baby views' click listener reads addType later to decide which editor to
				// open.
				addType = ADD_TYPE_HEIGHT_WEIGHT;

				diaryButton.setVisibility(View.INVISIBLE);
				heightWeightButton.setVisibility(View.INVISIBLE);
				teethButton.setVisibility(View.INVISIBLE);
				tmpButton.setVisibility(View.VISIBLE);
				tmpButton.iconImage.setImageResource(R.drawable.add2);
				tmpButton.textView.setText("身高體重");
				tmpButton.setTag(v);

				// The start offsets are in tmpButton's width and height units, so the animation
				// starts over the tapped button and ends at tmpButton's own spot. For example, a
				// left of 200 against tmpButton's left of 0 with a width of 200 gives x = 1.
				float x = (float) (heightWeightButton.getLeft() - tmpButton.getLeft()) / (float) (tmpButton.getWidth());
				float y = (float) (heightWeightButton.getTop() - tmpButton.getTop()) / (float) (tmpButton.getHeight());
				tmpButton.startAnimation(getTranslateAnimation(x, y));
				// The 500 ms delay equals getTranslateAnimation's duration, so the picker appears
				// once the placeholder has settled.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						babyLayout.setVisibility(View.VISIBLE);
					}
				}, 500);
			}
		});

		diaryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A diary entry needs no baby, so the editor is opened with null and there is no
				// babylist check.
				startActivity(NbEditDiaryActivity.createIntent(NbBaseActivity.this, null));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});

		teethButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkNoBabylist()) {
					return;
				}

				setupBabylist();

				addType = ADD_TYPE_TEETH;

				diaryButton.setVisibility(View.INVISIBLE);
				heightWeightButton.setVisibility(View.INVISIBLE);
				teethButton.setVisibility(View.INVISIBLE);
				tmpButton.setVisibility(View.VISIBLE);
				tmpButton.iconImage.setImageResource(R.drawable.add3);
				tmpButton.textView.setText("乳牙");
				tmpButton.setTag(v);

				float x = (float) (teethButton.getLeft() - tmpButton.getLeft()) / (float) (tmpButton.getWidth());
				float y = (float) (teethButton.getTop() - tmpButton.getTop()) / (float) (tmpButton.getHeight());
				tmpButton.startAnimation(getTranslateAnimation(x, y));
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						babyLayout.setVisibility(View.VISIBLE);
					}
				}, 500);
			}
		});

		invitationCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NbBaseActivity.this, NbInviteInputActivity.class));
			}
		});
	}

	/**
	 * Only the content area is replaced; the title and tab bars stay. Each call discards the view
	 * set by the previous one.
	 */
	public void setContentView(View view) {
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	public FreeLayout getTopLayout() {
		return topLayout;
	}

	public MainTabView getMainTabView() {
		return mainTabView;
	}

	public void setTitle(CharSequence title) {
		this.titleText.setText(title);
	}

	public void setTitleColor(int color) { this.titleText.setTextColor(color); }

	public void setTitle(int resId) {
		this.titleText.setText(resId);
	}

	public void setTopLayoutVisibility(int visibility) {
		this.topLayout.setVisibility(visibility);
	}

	public void setMainTabViewVisibility(int visibility) {
		this.mainTabView.setVisibility(visibility);
	}

	protected void updateMemberMe() {
		updateMemberMe(null);
	}

	protected void updateMemberMe(Runnable callback) {
		updateMemberMe(false, callback);
	}

	protected void updateMemberMe(boolean isForceUpdate, final Runnable callback) {
		// With no stored login this returns without running the callback, so callers must not
		// depend on it firing.
		if (NbModel.getLoginAuthObj(activity) == null) return;

		memberMeObj = NbModel.getMemberMeObj(this);

		// If no member is cached, reading email throws and the exception is caught. The user
		// identifier set on the line before still takes effect.
		try {
			Crashlytics.setUserIdentifier(NbModel.getLoginAuthObj(activity).user.uid);
			Crashlytics.setUserEmail(NbModel.getMemberMeObj(activity).email);
			Crashlytics.setUserName(NbModel.getMemberMeObj(activity).nickname);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Use the cached member unless a refresh is forced
		if (!isForceUpdate && memberMeObj != null) {
			if (callback != null) {
				callback.run();
			}
			return;
		}

		// onDone runs the callback even when parsing throws, so a callback given here always fires
		// once the request completes.
		NbApiUtils.getInstance(this).postMemberMe(new OnEasyApiCallbackListener() {

			@Override
			public void onDone(EasyResponseObject responseObject) {
				try {
					memberMeObj = new MemberMeObj();

					EasyResponseObjectParser.startParsing(responseObject, memberMeObj);

					if ("200".equalsIgnoreCase(memberMeObj.errno)) {
						NbModel.saveMemberMeObj(NbBaseActivity.this, responseObject.getBody());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (callback != null) {
					callback.run();
				}
			}
		});
	}

	protected void updateNotificationDot() {
		// The dot starts hidden and is shown only if the response reports a positive tmsg count.
		mainTabView.dotImage.setVisibility(View.GONE);
		NbApiUtils.getInstance(this).getInfoStatus(new OnEasyApiCallbackListener() {

			@Override
			public void onDone(EasyResponseObject responseObject) {

				try {
					InfoStatusObject infoStatusObject = new InfoStatusObject();

					EasyResponseObjectParser.startParsing(responseObject, infoStatusObject);

					if ("200".equalsIgnoreCase(infoStatusObject.errno)) {
						int tmsg = 0;
						try {
							// A non-numeric tmsg throws NumberFormatException, which is caught,
							// and the dot stays hidden.
							tmsg = Integer.parseInt(infoStatusObject.tmsg);
							
							if (tmsg > 0) {
								mainTabView.dotImage.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Returns true when the menu action must stop: either there is no cached member or it has no
	 * babies. Before returning true it shows the add-baby dialog.
	 */
	private boolean checkNoBabylist() {
		if (NbModel.getMemberMeObj(this) == null || NbModel.getMemberMeObj(this).babylist == null || NbModel.getMemberMeObj(this).babylist.size() == 0) {
			NbConfirmDialog.showSlef(activity, "需要寶寶資料才能繼續\n要新增寶寶資料嗎?", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						// Passing null opens the baby detail screen to create a new baby.
						startActivity(NbSettingBabyDetailActivity.createIntent(activity, null));
						overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
					}
				}
			});
			return true;
		}
		return false;
	}

	private void setupBabylist() {
		// The picker is built only once for each activity instance. Babies added later appear only
		// in a new instance.
		if (babyLinearLayout.getChildCount() > 0) {
			return;
		}

		babyLinearLayout.removeAllViews();
		if (NbModel.getMemberMeObj(this) != null && NbModel.getMemberMeObj(this).babylist != null) {
			for (int i = 0; i < NbModel.getMemberMeObj(this).babylist.size(); i++) {
				Baby baby = NbModel.getMemberMeObj(this).babylist.get(i);

				// Only babies whose rel is "1" or "2" get a view; all others are skipped.
				if ("1".equalsIgnoreCase(baby.rel) || "2".equalsIgnoreCase(baby.rel)) {
					BabyView babyView = baseLayout.addFreeLinearView(babyLinearLayout, new BabyView(this), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					babyView.setBaby(baby);
					babyView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads addType at tap time, so the same views serve both the teeth
							// and the height/weight flows.
							if (addType == ADD_TYPE_TEETH) {
								startActivity(NbEditTeethActivity.createIntent(NbBaseActivity.this, ((BabyView) v).getBaby()));
								overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
							} else if (addType == ADD_TYPE_HEIGHT_WEIGHT) {
								startActivity(NbEditHeightWeightActivity.createIntent(NbBaseActivity.this, ((BabyView) v).getBaby(), null));
								overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Defaults to teeth until one of the menu buttons sets it.
	 */
	private int addType = ADD_TYPE_TEETH;

	private static final int ADD_TYPE_TEETH = 0x3001;

	private static final int ADD_TYPE_HEIGHT_WEIGHT = 0x3002;

	/**
	 * If the field is empty, updateMemberMe either fills it from the cache right away or starts an
	 * API fetch. In the fetch case this still returns null, because the response arrives later.
	 */
	public MemberMeObj getMemberMe() {
		if (this.memberMeObj != null) {
			return memberMeObj;
		}

		updateMemberMe();

		return this.memberMeObj;
	}

	/**
	 * Returns true only when every permission given is granted; an empty argument list also gives
	 * true.
	 */
	public boolean checkPermission(String... permissions) {
		boolean result = false;

		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}

		if (permissionList.size() == 0) {
			result = true;
		}

		return result;
	}

	public void checkAndRequestPermission(String permission, int requestCode, Runnable callback) {
		checkAndRequestPermission(new String[]{ permission }, requestCode, callback);
	}

	/**
	 * Requests only the permissions not yet granted. An explanatory dialog comes first when fine
	 * location, phone state, or both are missing.
	 */
	public void checkAndRequestPermission(final String[] permissions, final int requestCode, final Runnable callback) {
		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}

		String message = "";
		if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) && permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
            message = "請同意 FenneRel 取用您的位置資訊以及電話";
		} else if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
			message = "我們需要您開啟位置資訊的取用授權，在未開啟的狀態下，FenneRel 將無法搜尋到他附近的產品。請重新進入本頁面並同意授權，或是進入設定...隱私與安全...位置...同意 FenneRel 取用位置資訊。";
		} else if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
			message = "請同意 FenneRel 取用您的電話，以開啟推播功能。";
		}

		// When everything is already granted, the list is empty and the message stays empty.
		// requestPermission then runs the callback at once with no system prompt.
		final String[] notGrantedPermissions = permissionList.toArray(new String[0]);
		// Explain the request first when a message applies
		if (TextUtils.isEmpty(message)) {
			requestPermission(notGrantedPermissions, requestCode, callback);
		} else {
			// Every dialog button leads on to the system request; the dialog only explains it.
			NbAlertDialog.showSlef(this, message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermission(notGrantedPermissions, requestCode, callback);
				}
			});
		}
	}

	public void requestPermission(String[] permissions, int requestCode, Runnable callback) {
		if (permissions.length == 0) {
			if (callback != null) callback.run();
		} else {
			// The callback is stored before the system prompt so onRequestPermissionsResult can
			// find it by code.
			permissionRequestCallbacks.put(requestCode, callback);

			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A result with an empty grantResults array leaves the callback stored, so a later result
		// with the same code can still run it.
		Runnable callback = permissionRequestCallbacks.get(requestCode);

		// The callback runs on any answer and checks the permissions it needs itself.
		if (callback != null && grantResults.length > 0) {
			callback.run();
			permissionRequestCallbacks.remove(requestCode);
		}
	}

	private Animation getButtonRightInAnimation(float x) {
		// Slides horizontally from x widths to its laid-out position, with no vertical movement,
		// over 200 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(200);
		return animation;
	}

	/**
	 * Moves in both axes from (x, y) in the view's own size units back to zero over 500 ms, the
	 * same delay the menu handlers wait before showing the picker.
	 */
	private Animation getTranslateAnimation(float x, float y) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(500);
		return animation;
	}

	/**
	 * The same action string is used to send and to register, so every resumed screen based on
	 * this class receives updates from any of them.
	 */
	protected static final String ACTION_UPDATE_DIARY = "ACTION_UPDATE_DIARY";
	protected BroadcastReceiver updateReceiver;

	/**
	 * The wrapper is created once and then reused. It keeps delegating to the receiver from the
	 * first call, and receivers passed in later are ignored.
	 */
	private void registerUpdateReceiver(final BroadcastReceiver broadcastReceiver) {
		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					broadcastReceiver.onReceive(context, intent);
				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_DIARY);
		registerReceiver(updateReceiver, intentFilter);
	}

	private void unregisterUpdateReceiver() {
		// Must be paired with a registerUpdateReceiver call. onPause calls it after onResume has
		// registered.
		unregisterReceiver(updateReceiver);
	}

	/**
	 * The broadcast goes out 500 ms later, and its receivers then call onUpdateBroadcastReceive.
	 */
	public void sendUpdateBroadcast() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				sendBroadcast(new Intent(ACTION_UPDATE_DIARY));
			}
		}, 500);
	}

	/**
	 * The default only refreshes the notification dot; subclasses can override it to reload their
	 * own content.
	 */
	protected void onUpdateBroadcastReceive() {
		updateNotificationDot();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered on every resume and removed on every pause. Resuming also collapses any open
		// add menu by clicking the backdrop.
		registerUpdateReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onUpdateBroadcastReceive();
			}
		});
		
		// Collapse the add menu
		addButtonLayout.performClick();
	}

	@Override
	protected void onResumeCall() {
		super.onResumeCall();
		
		// The dot is hidden first so an old count does not stay visible while the new status
		// loads.
		getMainTabView().dotImage.setVisibility(View.GONE);
		updateNotificationDot();
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterUpdateReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Turns off the transition when an existing instance is brought forward, for example by
		// the REORDER_TO_FRONT intent in onBackPressed.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open add menu first. Only the backdrop is hidden; the next opening resets
		// the buttons.
		if (addButtonLayout.isShown()) {
			addButtonLayout.setVisibility(View.INVISIBLE);
			return;
		}

		// On these root screens, confirming closes every activity in the task and then ends the
		// process.
		if (this instanceof NbSplashActivity || this instanceof NbHomeDiaryActivity) {
			NbConfirmDialog.showSlef(this, "確定離開" + getString(R.string.app_name) + "?", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						finishAffinity();
						System.exit(0);
					}
				}
			});
		} else if (this instanceof NbWallActivity || this instanceof NbMessageActivity || this instanceof NbSettingActivity) {
			// These tab screens go back to the home diary screen. REORDER_TO_FRONT brings an
			// existing instance forward instead of stacking a new one.
			Intent intent = new Intent(this, NbHomeDiaryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
			super.onBackPressed();
		}

	}
}
