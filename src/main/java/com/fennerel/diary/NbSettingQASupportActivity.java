/*
 * Shows the support menu as a three-row settings list and routes each row: FAQ and forum open web
 * pages in NbWebViewActivity, the helper opens NbSettingQAIndexActivity. setView builds a new
 * SettingAdapter, and setListener must follow it because the click listener is set on that adapter
 * rather than on the list. onResumeCall repeats both steps, so each return to the page gets a
 * fresh adapter with its listener attached.
 */
package com.fennerel.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennerel.diary.ui.adapter.SettingAdapter;
import com.fennerel.diary.ui.layout.NbSettingLayout;

import java.util.ArrayList;

public class NbSettingQASupportActivity extends NbBaseActivity implements View.OnClickListener {

	// layout
	private NbSettingLayout settingLayout;

	// view
	private ImageView navBackButton;
	private ListView settingList;

	// data
	private SettingAdapter settingAdapter;
	/**
	 * Setting ids handed to SettingAdapter; setView adds them in the order FAQ, helper, forum, and
	 * the click handler compares against the same constants.
	 */
	final public static int SETTING_FAQ = 21;
	final public static int SETTING_HELPER = 22;
	final public static int SETTING_FORUM = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout();
		findView();
		setView();
		setListener();
	}

	private void setLayout() {
		setTitle("APP使用支援");
		getMainTabView().setVisibility(View.GONE);

		// 返回按鈕
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL });
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

		settingLayout = new NbSettingLayout(this);
		setContentView(settingLayout);
	}

	private void findView() {
		settingList = settingLayout.settingList;
	}

	private void setView() {

		ArrayList<Integer> settingArray = new ArrayList<Integer>();
		settingArray.add(SETTING_FAQ);
		settingArray.add(SETTING_HELPER);
		settingArray.add(SETTING_FORUM);

		settingAdapter = new SettingAdapter(this, settingArray);
		settingList.setAdapter(settingAdapter);
	}

	private void setListener() {
		navBackButton.setOnClickListener(this);

		// Only setting clicks lead anywhere; the avatar and header callbacks are left empty.
		settingAdapter.setOnSettingClickListener(new SettingAdapter.OnSettingClickListener() {

			@Override
			public void onSettingClick(int settingId) {

				if (settingId == SETTING_FAQ) {
					// open FAQ
					startActivity(NbWebViewActivity.createIntent(NbSettingQASupportActivity.this.activity, true, "盒子常見問答", "https://www.mydiary.example/rd/redir/4905"));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

				} else if (settingId == SETTING_FORUM) {
					// open Forum
					startActivity(NbWebViewActivity.createIntent(NbSettingQASupportActivity.this.activity, true, "盒子討論區", "https://www.mydiary.example/rd/redir/4904"));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

				} else if (settingId == SETTING_HELPER) {
					// open Helper
					startActivity(new Intent(NbSettingQASupportActivity.this, NbSettingQAIndexActivity.class));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

				}
			}

			@Override
			public void onAvatarClick() {
			}

			@Override
			public void onHeaderClick() {
			}
		});
	}

	@Override
	public void onClick(View view) {

		if (view.equals(navBackButton)) {
			finish();
		}
	}

	@Override
	protected void onResumeCall() {
		super.onResumeCall();

		setView();
		setListener();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}

}
