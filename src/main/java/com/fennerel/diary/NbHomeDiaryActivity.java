/*
 * Shows the signed-in member's home feed: a header with a background, avatar and nickname above a
 * paged list of diary entries fetched from the API. onCreate builds the layout, caches its views,
 * fills the header and asks for page 1, then attaches the touch, scroll and click listeners.
 * getDiaryLists uses the isUpdating and isEnd flags to allow one request at a time and records
 * currentPage. Each reply is parsed on a worker thread and then either replaces the adapter (page
 * 1) or is appended to it. Pull-to-refresh, a confirmed comment dialog and update broadcasts all
 * go through onUpdateBroadcastReceive, which clears the flags and reloads page 1.
 */
package com.fennerel.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.DiaryListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.HomeDiaryAdapter;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.dialog.NbCommentDialog;
import com.fennerel.diary.ui.layout.NbHomeDiaryLayout;
import com.fennerel.diary.ui.view.CustomProgressBar;
import com.fennerel.diary.utils.ShareUtils;

import java.util.ArrayList;

public class NbHomeDiaryActivity extends NbBaseActivity implements View.OnClickListener {
	private NbHomeDiaryLayout homeDiaryLayout;
	private HomeDiaryAdapter homeDiaryAdapter;
	
	private ListView diaryList;
	private ImageView headerImage;
	private ImageView avatarImage;
	private FreeTextView nameText;
	private CustomProgressBar progressBar;
	
	/**
	 * Page number of the latest request. Replies are matched against it, and it is stepped back by
	 * one after a failed reply so that the same page is asked for again.
	 */
	private int currentPage = 1;
	/**
	 * True from the moment a request is sent until its matching reply reaches the UI thread. While
	 * it is set, every other getDiaryLists call returns at once.
	 */
	private boolean isUpdating = false;
	/**
	 * Set once a later page comes back empty. It stops scroll-driven loading until
	 * onUpdateBroadcastReceive clears it.
	 */
	private boolean isEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout() {
		setTitle("我家");
		// Hides the inherited top bar, because this screen draws its own header.
		getTopLayout().setVisibility(View.GONE);
		homeDiaryLayout = new NbHomeDiaryLayout(this);
		setContentView(homeDiaryLayout);
	}
	
	private void findView() {
		diaryList = homeDiaryLayout.diaryList;
		headerImage = homeDiaryLayout.headerImage;
		avatarImage = homeDiaryLayout.avatarImage;
		nameText = homeDiaryLayout.nameText;
		progressBar = homeDiaryLayout.progressBar;
	}
	
	private void setView() {
		if(NbModel.getMemberMeObj(this)!=null) {
			String header_url = NbModel.getMemberMeObj(this).header_url;
			// "0".."5" select a built-in header background; anything else is a remote image URL
			if("0".equalsIgnoreCase(header_url) || "1".equalsIgnoreCase(header_url) || "2".equalsIgnoreCase(header_url) 
					|| "3".equalsIgnoreCase(header_url) || "4".equalsIgnoreCase(header_url) || "5".equalsIgnoreCase(header_url)) {
				// For example, "3" resolves the drawable named header_bg3 in this app's package.
				int resId = getResources().getIdentifier("header_bg"+header_url, "drawable", mContext.getPackageName());
				headerImage.setImageResource(resId);
			} else {
				// A separate loader with a rectangular placeholder is used here. The avatar below
				// uses the inherited imageLoader with the circle shape and placeholder.
				ImageLoader.getInstance(this, R.drawable.placeholder).displayImage(header_url, headerImage);
			}
			imageLoader.displayImage(NbModel.getMemberMeObj(this).avatar_l, avatarImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
			nameText.setText(NbModel.getMemberMeObj(this).nickname);
		} else {
			headerImage.setImageResource(R.drawable.placeholder);
			avatarImage.setImageResource(R.drawable.placeholder);
			nameText.setText("--");
		}
		// Page 1 is requested even when no member object is stored.
		getDiaryLists(1);
	}
	
	private void setListener() {
		headerImage.setOnClickListener(this);
		// Pull-down on the list top stretches the header and triggers a reload on release
		diaryList.setOnTouchListener(new View.OnTouchListener() {
			
			private float ori_y;
			private boolean isReloading = false;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Resting height of the header, from MonitorUtils.resizeByMonitor with 320 and
				// 750. It is recomputed on every event and restored on release.
				int defaultHeight = MonitorUtils.resizeByMonitor(mContext, 320, 750);
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// The raw screen Y is used, so the drag is measured independently of the
					// list's own scrolling.
					ori_y = event.getRawY();
					progressBar.setVisibility(View.GONE);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					float movY = event.getRawY() - ori_y;
					Rect rect = new Rect();
					headerImage.getLocalVisibleRect(rect);
					// A pull starts only when the first row is showing, the header's visible rect
					// begins at 0 (the header is not scrolled off) and the finger has moved down.
					// ori_y is reset so the stretch is counted from this point.
					if(!isReloading && diaryList.getFirstVisiblePosition() == 0 && rect.top == 0 && movY>0) {
						isReloading = true;
						ori_y = event.getRawY();
					}
					if(isReloading) {
						// The header grows by two thirds of the drag. For example, a 90px pull
						// adds 60px to the default height. Dragging back above the start keeps it
						// at the default height.
						headerImage.getLayoutParams().height = defaultHeight + (int)(Math.max(movY, 0) * 2/3);
						headerImage.requestLayout();
						progressBar.setVisibility(View.VISIBLE);
					}
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					if(isReloading) {
						// Releasing after a pull reloads from page 1, and the header snaps back
						// below whether or not a pull happened.
						onUpdateBroadcastReceive();
					}
					headerImage.getLayoutParams().height = defaultHeight;
					headerImage.requestLayout();
					isReloading = false;
					progressBar.setVisibility(View.GONE);
				}
				// Returning false lets the ListView still handle the touch for normal scrolling.
				return false;
			}
		});
		diaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires whenever the last visible row reaches the end of the list, including an
				// empty list (0 + 0 >= 0). Repeated calls are harmless because getDiaryLists
				// ignores them while a request is in flight or after the end.
				if(firstVisibleItem + visibleItemCount >= totalItemCount) {
					getDiaryLists(currentPage + 1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps on the header are forwarded as a click on the parent view of the main tab view's
		// settingButton.
		if(v.equals(headerImage)) {
			((View)getMainTabView().settingButton.getParent()).performClick();
		}
	}
	
	private void getDiaryLists(final int page) {
		// Records the page before sending, so that the reply handler can tell whether its page is
		// still the current one.
		if(isUpdating || isEnd) {
			return;
		} else {
			currentPage = page;
			isUpdating = true;
		}
		NbApiUtils api = new NbApiUtils(this);
		api.postDiaryLists(page, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(final EasyResponseObject response) {
				// Parsing runs on a worker thread, and the paging flags and the adapter work are
				// posted back through runOnUiThread because views may only be changed on the UI
				// thread. A failed parse is posted as null.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DiaryListObj diaryListObj = new DiaryListObj();
							EasyResponseObjectParser.startParsing(response, diaryListObj);
							setHomeDiaryAdapter(diaryListObj);
						} catch (Exception e) {
							e.printStackTrace();
							setHomeDiaryAdapter(null);
						}
					}
				}).start();
			}
			private void setHomeDiaryAdapter(final DiaryListObj diaryListObj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A reply for a page that is no longer the current request (a refresh asked
						// page 1 since) is dropped.
						if(page != currentPage) {return;}
						isUpdating = false;
						// A failed parse or a response without a diary list leaves the current
						// adapter and isEnd unchanged, and steps currentPage back so that the next
						// scroll asks for this page again.
						if(diaryListObj==null || diaryListObj.diarylist==null) {currentPage = page - 1; return;}
						// Later pages are appended; an empty page sets isEnd but is still passed
						// to addDiaryListObj. Page 1, or any page before an adapter exists, builds
						// a fresh adapter. The action listener is then reattached because it
						// belongs to the adapter instance.
						if(page!=1 && homeDiaryAdapter!=null) {
							if(0 == diaryListObj.diarylist.size()) {
								isEnd = true;
							}
							homeDiaryAdapter.addDiaryListObj(diaryListObj);
						} else {
							homeDiaryAdapter = new HomeDiaryAdapter(NbHomeDiaryActivity.this, getMemberMe(), diaryListObj);
							diaryList.setAdapter(homeDiaryAdapter);
							setAdapterListener();
						}
					}
				});
			}
		});
	}
	
	private void setAdapterListener() {
		homeDiaryAdapter.setOnDiaryActionClickListener(new OnDiaryActionClickListener() {
			@Override
			public void onViewClick(Diary diary, ArrayList<Baby> babyLists, Poster diaryMember) {
				// diarytype selects the target: "10" opens the diary view, "11" the curve screen,
				// "12" the teeth screen, and "0", "90" and "91" a web view of diary.url. Any other
				// type does nothing.
				if("10".equalsIgnoreCase(diary.diarytype)) {
					startActivity(NbDiaryViewActivity.createIntent(
							NbHomeDiaryActivity.this, diary.id, diary.code, babyLists, diaryMember));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if("11".equalsIgnoreCase(diary.diarytype)) {
					Baby baby = null;
					for(int j=0; j<babyLists.size(); j++) {
						// Picks the baby whose bbid equals that of the diary's first babylist
						// entry. If several match, the last one wins; if none match, nothing is
						// opened.
						if(TextUtils.equals(diary.babylist.get(0).bbid, babyLists.get(j).bbid)) {
							baby = babyLists.get(j);
						}
					}
					if(baby != null) {
						startActivity(NbBabyCurveActivity.createIntent(NbHomeDiaryActivity.this, baby));
						overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
					}
				} else if("12".equalsIgnoreCase(diary.diarytype)) {
					Baby baby = null;
					for(int j=0; j<babyLists.size(); j++) {
						if(TextUtils.equals(diary.babylist.get(0).bbid, babyLists.get(j).bbid)) {
							baby = babyLists.get(j);
						}
					}
					if(baby != null) {
						startActivity(NbEditTeethActivity.createIntent(NbHomeDiaryActivity.this, baby));
						overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
					}
				} else if("0".equalsIgnoreCase(diary.diarytype)) {
					
					//部落格文章
					
					startActivity(NbWebViewActivity.createIntent(NbHomeDiaryActivity.this.activity, "部落格文章", diary.url));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if("90".equalsIgnoreCase(diary.diarytype) || "91".equalsIgnoreCase(diary.diarytype)) {
					startActivity(NbWebViewActivity.createIntent(NbHomeDiaryActivity.this.activity, "", diary.url));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				}
			}
			
			@Override
			public void onEditClick(Diary diary, ArrayList<Baby> babyLists, Poster diaryMember) {
				if("10".equalsIgnoreCase(diary.diarytype)) {
					startActivity(NbDiaryViewActivity.createIntent(
							NbHomeDiaryActivity.this, diary.id, diary.code, babyLists, diaryMember, true));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if("11".equalsIgnoreCase(diary.diarytype)) {
					Baby baby = null;
					for(int j=0; j<babyLists.size(); j++) {
						if(TextUtils.equals(diary.babylist.get(0).bbid, babyLists.get(j).bbid)) {
							baby = babyLists.get(j);
						}
					}
					// Unlike onViewClick, the activity is started even when no baby matched, and
					// baby is then null.
					startActivity(NbEditHeightWeightActivity.createIntent(NbHomeDiaryActivity.this, baby, diary));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				} else if("12".equalsIgnoreCase(diary.diarytype)) {
					Baby baby = null;
					for(int j=0; j<babyLists.size(); j++) {
						if(TextUtils.equals(diary.babylist.get(0).bbid, babyLists.get(j).bbid)) {
							baby = babyLists.get(j);
						}
					}
					startActivity(NbEditTeethActivity.createIntent(NbHomeDiaryActivity.this, baby));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				}
			}
			
			@Override
			public void onCommentClick(final Diary diary, final ArrayList<Baby> babyLists) {
				NbCommentDialog.showSelf(activity, diary, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a positive result reloads the list; any other button leaves it as
						// it is.
						if(which == DialogInterface.BUTTON_POSITIVE) {
							onUpdateBroadcastReceive();
						}
					}
				});
			}
			
			@Override
			public void onShareClick(Diary diary, ArrayList<Baby> babyLists) {
				String note = diary.note;
				// A note longer than 60 characters is cut to its first 59. For example, a
				// 75-character note shares 59 characters, while a note of exactly 60 is kept
				// whole.
				if(note.length()>60) {note = note.substring(0,59);}
				String shareText = note + "\n" + diary.url;
				ShareUtils.share(mContext, shareText);
			}
			
			@Override
			public void onBabyClick(Baby baby) {
				startActivity(NbSettingBabyDetailActivity.createIntent(NbHomeDiaryActivity.this, baby));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}

			@Override
			public void onPosterClick(Poster poster) {
				startActivity(NbUserWallActivity.createIntent(NbHomeDiaryActivity.this, poster));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});
	}
	
	@Override
	protected void onUpdateBroadcastReceive() {
		super.onUpdateBroadcastReceive();
		// Sets NbApiUtils.apiDiaryTime to 0 and clears both flags, so the page-1 request below
		// cannot be blocked by an in-flight request or an earlier end.
		NbApiUtils.apiDiaryTime = 0L;
		isUpdating = false;
		isEnd = false;
		getDiaryLists(1);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Redraws the existing rows without fetching again.
		if(homeDiaryAdapter != null) {
			homeDiaryAdapter.notifyDataSetChanged();
		}
	}
}
