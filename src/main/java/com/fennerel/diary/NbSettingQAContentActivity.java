/*
 * Shows one question-and-answer thread, or an empty form for a new question when the sid extra is
 * missing, empty or "0", and posts the user's message with an optional photo. onCreate builds the
 * top bar and layout, binds the layout's views, then getQaData either sets up the new-question
 * form without a request or fetches the thread and fills the list from the parsed QaDataObj. The
 * photo button leads through a picker dialog to NbPhotoActivity, whose result stores
 * localPhotoPath for send to upload. After a successful send, a new question closes the page while
 * a reply reloads the thread, and every finish sends the update broadcast.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.PhoneUtils;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.QaDataObj;
import com.fennerel.diary.model.api.entity.ResponseObj;
import com.fennerel.diary.model.api.entity.sub.QaData;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.QaContentAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbSettingQAContentLayout;
import com.fennerel.diary.utils.PhotoLoader;

import java.util.ArrayList;

public class NbSettingQAContentActivity extends NbBaseActivity implements View.OnClickListener {

	// layout
	private NbSettingQAContentLayout settingQAContentLayout;

	// view
	private ImageView navBackButton;
	private ListView qaContentList;
	private FreeTextView subjectText;
	private View divider;
	private FreeTextView hintText;
	private FreeEditText inputEdit;
	private ImageView photoImage;
	private FreeTextButton sendButton;

	// data
	private QaDataObj qaDataObj;

	/**
	 * Intent extra key written by createIntent and read by getBundleSid; its value is the thread
	 * id, with "0" meaning a new question.
	 */
	private static final String BUNDLE_SID = "BUNDLE_SID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: findView reads fields of the layout that setLayout creates, and
		// setListener attaches to the views that findView has just bound.
		setLayout();
		findView();
		setView();
		setListener();
	}

	private void setLayout() {
		setTitle("詢問");
		getMainTabView().setVisibility(View.GONE);

		// 返回按鈕
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL });
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

		settingQAContentLayout = new NbSettingQAContentLayout(this);
		setContentView(settingQAContentLayout);
	}

	private void findView() {
		qaContentList = settingQAContentLayout.qaContentList;
		subjectText = settingQAContentLayout.subjectText;
		divider = settingQAContentLayout.divider;
		hintText = settingQAContentLayout.hintText;
		inputEdit = settingQAContentLayout.inputEdit;
		photoImage = settingQAContentLayout.photoImage;
		sendButton = settingQAContentLayout.sendButton;
	}

	private void setView() {
		getQaData(getBundleSid());
	}

	private void setListener() {
		navBackButton.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		qaContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the first and last positions are ignored; in the new-question form the
				// list holds a single null row, so position 0 is both and nothing ever opens.
				if (position == 0 || position == qaContentList.getCount() - 1) {
					return;
				}

				// Only a message with a non-empty pic opens, showing that picture in
				// NbWebViewActivity.
				QaData qadata = (QaData) qaContentList.getItemAtPosition(position);
				if (qadata != null && !TextUtils.isEmpty(qadata.pic)) {
					startActivity(NbWebViewActivity.createIntent(NbSettingQAContentActivity.this, "圖片", qadata.pic));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

		if (view.equals(navBackButton)) {
			finish();
		} else if (view.equals(photoImage)) {

			ArrayList<String> photo = new ArrayList<String>();
			photo.add("相簿");
			photo.add("拍照");
			photo.add("取消");
			// Choices are matched by index: 0 opens the album, 1 the camera, and any other index,
			// such as the cancel entry at 2, does nothing.
			NbSingleSelectDialog.showSlef(this, "選取相片", photo, new NbSingleSelectDialog.OnSingleSelectClickListener() {

				@Override
				public void onSingleSelectClick(int which) {
					if (which == 0) {
						getPhotoByAlbum();
					} else if (which == 1) {
						getPhotoByShot();
					}
				}
			});

		} else if (view.equals(sendButton)) {

			send();
		}
	}

	/**
	 * Photo path for the next message; null means send posts without a photo. Set by
	 * getPhotoResult and cleared after a successful send.
	 */
	private String localPhotoPath;

	// -----------------------------------------------------
	// API - Get
	// -----------------------------------------------------
	private void getQaData(final String sid) {

		// getBundleSid turns a missing or empty extra into "0", so a page opened without an id
		// lands in this branch and makes no request.
		if ("0".equalsIgnoreCase(sid)) {
			// 發問

			subjectText.setText("可以留下你的建議或鼓勵");
			subjectText.setBackgroundColor(0xffEAEAEA);
			subjectText.setTextSizeFitResolution(30);
			settingQAContentLayout.setPadding(subjectText, 30, 45, 30, 15);
			divider.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);

			ArrayList<QaData> qalist = new ArrayList<QaData>();
			// One null entry gives the adapter a single row to draw without any message data.
			qalist.add(null);

			qaContentList.setAdapter(new QaContentAdapter(this, qalist));

		} else {
			// 問答內容

			subjectText.setBackgroundColor(Color.TRANSPARENT);
			subjectText.setTextSizeFitResolution(45);
			settingQAContentLayout.setPadding(subjectText, 30, 15, 30, 15);
			divider.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);

			// Any other sid fetches the thread; if parsing throws, the stack trace is printed and
			// the subject and list keep their old content, while qaDataObj already points at the
			// new object that send checks for the message limit.
			NbApiUtils.getInstance(this).getQaData(sid, new OnEasyApiCallbackListener() {

				@Override
				public void onDone(EasyResponseObject response) {
					try {
						qaDataObj = new QaDataObj();
						EasyResponseObjectParser.startParsing(response, qaDataObj);
						// QA內容

						subjectText.setBackgroundColor(Color.TRANSPARENT);
						subjectText.setText(qaDataObj.subject);

						// The adapter is replaced on each load, so a reload after a reply redraws
						// the whole thread.
						qaContentList.setAdapter(new QaContentAdapter(NbSettingQAContentActivity.this, qaDataObj.qalist));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	private void getPhotoByAlbum() {
		// Both pickers hand their result to getPhotoResult only on RESULT_OK, so a cancelled pick
		// keeps the earlier photo.
		startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_ALBUM, false, false), new EasyBaseFragmentActivity.OnActivityResultCall() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == RESULT_OK) {
					getPhotoResult(requestCode, resultCode, data);
				}
			}
		});
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	private void getPhotoByShot() {
		startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_CAMERA, false), new EasyBaseFragmentActivity.OnActivityResultCall() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == RESULT_OK) {
					getPhotoResult(requestCode, resultCode, data);
				}
			}
		});
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	private void getPhotoResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		// first selected photo
		@SuppressWarnings("unchecked")
		ArrayList<PhotoData> pathArray = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);

		if (pathArray == null) {
			return;
		}

		// Only the first returned photo is used, and it replaces any earlier pick.
		localPhotoPath = pathArray.get(0).path;

		// The picked image is previewed inside the photo button itself.
		new PhotoLoader(this).displayImage(localPhotoPath, photoImage, true, false);
	}

	// -----------------------------------------------------
	// API - Send
	// -----------------------------------------------------
	private void send() {
		// With 30 or more messages already in the thread an alert is shown and nothing is sent; in
		// the new-question form qaDataObj stays null, so the limit does not apply there.
		if (qaDataObj != null && qaDataObj.qalist != null && qaDataObj.qalist.size() >= 30) {
			NbAlertDialog.showSlef(NbSettingQAContentActivity.this, "抱歉，交談數量上限為30則");
			return;
		}

		final String sid = getBundleSid();
		// Text and photo path are captured before the input is rewritten below, so the request
		// carries what the user typed rather than the device-info block.
		final String content = inputEdit.getText().toString();
		final String photoPath = localPhotoPath;
		// The input is refilled with a separator line plus device model, SDK level and app version
		// name and code, and shows that block while the request runs and after a successful send.
		inputEdit.setText("\n\n-----\n"
				+ "硬體型號: " + Build.MODEL + "\n"
				+ "作業系統: Android " + android.os.Build.VERSION.SDK_INT + "\n"
				+ "App版本: " + PhoneUtils.getCurrentVersionName(this) + "(" + PhoneUtils.getCurrentVersionCode(this) + ")"
				);

		NbProgressDialog.showSelf(this, "處理中");
		NbApiUtils.getInstance(this).postQaSend(sid, content, photoPath, new OnEasyApiCallbackListener() {

			@Override
			public void onDone(EasyResponseObject response) {

				NbProgressDialog.dismissSelf();

				// Only errno "200" counts as sent. Otherwise the typed text comes back, the photo
				// stays picked and the page stays open, so the message can be sent again.
				ResponseObj responseObj = new ResponseObj();
				try {
					EasyResponseObjectParser.startParsing(response, responseObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any errno other than "200" is a failure; errmsg is shown when present, otherwise
				// a generic retry message.
				if (!"200".equalsIgnoreCase(responseObj.errno)) {
					inputEdit.setText(content);
					NbAlertDialog.showSlef(NbSettingQAContentActivity.this, TextUtils.isEmpty(responseObj.errmsg) ? "傳送失敗，請重試" : responseObj.errmsg);
					return;
				}

				// The photo went out with this message; the next one carries only a newly picked one.
				localPhotoPath = null;
				// The photo button returns to its placeholder to match the cleared path.
				photoImage.setImageResource(R.drawable.placeholder_photo);

				// A reply reruns setView with the same sid, which fetches the thread again and
				// builds a fresh adapter.
				if ("0".equalsIgnoreCase(sid)) {
					// 發問，返回上一頁
					finish();
				} else {
					// 回問，更新本頁
					setView();
				}
			}
		});
	}

	// -----------------------------------------------------
	// Static Bundle
	// -----------------------------------------------------
	private String getBundleSid() {
		String sid = getIntent().getStringExtra(BUNDLE_SID);
		// A missing or empty sid falls back to "0", the new-question mode.
		if (TextUtils.isEmpty(sid)) {
			sid = "0";
		}
		return sid;
	}

	/**
	 * Pass "0" to open the new-question form; any other value is fetched as a thread id.
	 */
	public static Intent createIntent(Context context, String sid) {
		Intent intent = new Intent(context, NbSettingQAContentActivity.class);
		intent.putExtra(BUNDLE_SID, sid);
		return intent;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);

		// Runs on every close, whether by the back button or after a new question is sent.
		sendUpdateBroadcast();// 返回時通知更新

	}
}
