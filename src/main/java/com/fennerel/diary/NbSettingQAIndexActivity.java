/*
 * Lists question threads page by page and opens one in NbSettingQAContentActivity on a row tap,
 * while both ask buttons open that page's new-question form with sid "0". getQaList is the single
 * loader: setView asks for page 1, reaching the bottom of the list asks for the next page, and
 * currentPage, isUpdating and isEnd track and guard these requests. Page 1 replaces the adapter
 * while later pages are appended to it. If the list is still empty after a reply, the ask form
 * opens once by itself; onUpdateBroadcastReceive turns that off and reloads from page 1.
 */
package com.fennerel.diary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.QaListObj;
import com.fennerel.diary.model.api.entity.sub.QaList;
import com.fennerel.diary.ui.adapter.QaListAdapter;
import com.fennerel.diary.ui.layout.NbSettingQAIndexLayout;

public class NbSettingQAIndexActivity extends NbBaseActivity implements View.OnClickListener {

	private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
	private static final String BUNDLE_URL = "BUNDLE_URL";

	// layout
	private NbSettingQAIndexLayout settingQALayout;

	// view
	private ImageView navBackButton;
	private FreeTextButton navAskButton;
	private FreeTextButton askButton;
	private ListView qaIndexList;

	// data
	private int currentPage = 1;
	private QaListAdapter qaListAdapter;
	/**
	 * True while a request is pending; getQaList refuses new requests until its reply arrives.
	 */
	private boolean isUpdating = false;
	/**
	 * Set once a later page comes back empty; after that no page is fetched until the broadcast
	 * clears it.
	 */
	private boolean isEnd = false;
	/**
	 * Lets an empty list open the ask form only once.
	 */
	private boolean autoAsk = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout();
		findView();
		setView();
		setListener();
	}

	private void setLayout() {
		setTitle("問盒子小幫手");
		getMainTabView().setVisibility(View.GONE);

		// 返回按鈕
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL });
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

		// 詢問按鈕
		navAskButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT });
		navAskButton.setBackgroundColor(Color.TRANSPARENT);
		navAskButton.setTextColor(0xff4A4A4A);
		navAskButton.setTextSizeFitResolution(40);
		navAskButton.setText("詢問");
		getTopLayout().setMargin(navAskButton, 0, 0, 30, 0);

		settingQALayout = new NbSettingQAIndexLayout(this);
		setContentView(settingQALayout);
	}

	private void findView() {
		askButton = settingQALayout.askButton;
		qaIndexList = settingQALayout.qaIndexList;
	}

	private void setView() {
		getQaList(1);
	}

	private void setListener() {
		navBackButton.setOnClickListener(this);
		navAskButton.setOnClickListener(this);
		askButton.setOnClickListener(this);

		qaIndexList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback while the last row is visible, including an empty
				// list where 0 + 0 >= 0; getQaList's guards drop the repeats.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					getQaList(currentPage + 1);
				}
			}
		});

		qaIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Null rows are skipped; any other row opens its thread by sid.
				QaList qaList = (QaList) qaIndexList.getItemAtPosition(position);
				if (qaList == null) {
					return;
				}

				Intent intent = NbSettingQAContentActivity.createIntent(NbSettingQAIndexActivity.this, qaList.sid);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});
	}

	@Override
	public void onClick(View view) {

		if (view.equals(navBackButton)) {
			finish();
		} else if (view.equals(navAskButton) || view.equals(askButton)) {
			startActivity(NbSettingQAContentActivity.createIntent(this, "0"));
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
		}
	}

	// -----------------------------------------------------
	// API
	// -----------------------------------------------------
	private void getQaList(final int page) {
		// Requests never overlap: while one is pending, or after the last page, calls return at
		// once.
		if (isUpdating || isEnd) {
			return;
		}

		// currentPage is set when the request starts and stepped back if it fails, so the next
		// scroll asks for the failed page again.
		currentPage = page;
		isUpdating = true;
		NbApiUtils.getInstance(this).getQaLists(page, new OnEasyApiCallbackListener() {

			@Override
			public void onDone(EasyResponseObject response) {
				// A reply for a page asked before a reload from page 1 is dropped.
				if (page != currentPage) return;

				isUpdating = false;

				try {
					QaListObj qaListObj = new QaListObj();
					EasyResponseObjectParser.startParsing(response, qaListObj);

					if ("200".equalsIgnoreCase(qaListObj.errno)) {
						if (page == 1) {
							// Page 1 builds a new adapter, dropping rows from earlier loads.
							qaListAdapter = new QaListAdapter(NbSettingQAIndexActivity.this, qaListObj.qalist);
							qaIndexList.setAdapter(qaListAdapter);
						} else {

							// An empty later page marks the end and is still handed to the
							// adapter.
							if (qaListObj.qalist.size() == 0) {
								isEnd = true;
							}
							qaListAdapter.addQaListObj(qaListObj);
						}
					} else {
						currentPage = page - 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					currentPage = page - 1;
				}

				// For example, a user with no threads gets an empty first page, and the ask form
				// opens through a click on navAskButton.
				if (qaIndexList.getCount() == 0 && autoAsk) {
					autoAsk = false;
					navAskButton.performClick();
				}
			}
		});
	}

	// -----------------------------------------------------
	// Broadcast
	// -----------------------------------------------------
	@Override
	protected void onUpdateBroadcastReceive() {
		super.onUpdateBroadcastReceive();

		// Clearing the flags lets getQaList(1) run even if a request was pending or the end was
		// reached, and autoAsk is turned off so an empty list does not reopen the form after
		// returning from it.
		autoAsk = false;
		isUpdating = false;
		isEnd = false;
		setView();
		setListener();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}

}
