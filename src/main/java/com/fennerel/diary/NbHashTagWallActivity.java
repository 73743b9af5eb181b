/*
 * Shows the diaries that carry one hashtag, loaded page by page through postHashtagwallLists,
 * above a row of related tag chips. setView reads the Tag from the intent and asks for page 1.
 * Scrolling to the bottom asks for currentPage + 1. A pull-down at the top of the list that is
 * released while the indicator shows calls onUpdateBroadcastReceive, which clears the flags and
 * reloads page 1. The scroll listener, the refresh and the server callback all share isUpdating,
 * isEnd and currentPage. A page 1 reply rebuilds the adapter, starts a delayed chip chain and
 * wires the diary actions, which route to other screens by diarytype.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.HashTagWallListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.model.api.entity.sub.Tag;
import com.fennerel.diary.ui.adapter.HashTagWallAdapter;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.dialog.NbCommentDialog;
import com.fennerel.diary.ui.layout.NbHashTagWallLayout;
import com.fennerel.diary.ui.view.CustomProgressBar;
import com.fennerel.diary.utils.ShareUtils;

import java.util.ArrayList;

public class NbHashTagWallActivity extends NbBaseActivity implements View.OnClickListener {

    /**
     * Key of the Tag extra, written by createIntent and read by getTag.
     */
    private static final String BUNDLE_TAG = "BUNDLE_TAG";

    /**
     * Layouts
     */
    private NbHashTagWallLayout wallLayout;

    /**
     * Views
     */
    private FreeTextView tagText;
    private LinearLayout tagLayout;
    private ListView diaryList;
    private ImageView navBackButton;
    private CustomProgressBar progressBar;


    /**
     * Vars
     */
    private Tag tag;

    /**
     * Page of the most recent request. It only changes when a request is actually sent, and steps
     * back when that page fails.
     */
    private int currentPage = 1;

    /**
     * Set when a request goes out and cleared by the reply for the current page. While it is set,
     * further page requests return at once.
     */
    private boolean isUpdating = false;
    /**
     * Set once a later page comes back empty, and it stops further page requests. Only
     * onUpdateBroadcastReceive clears it again.
     */
    private boolean isEnd = false;

    /**
     * Tag list of the chip chain being added. An older delayed chain stops once a new one starts.
     */
    private ArrayList<Tag> shownTaglist;

    /**
     * Adapter
     */
    private HashTagWallAdapter wallAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        setTitle("標籤");
        getMainTabView().setVisibility(View.GONE);

        wallLayout = new NbHashTagWallLayout(this);
        setContentView(wallLayout);
    }

    private void findView() {
        tagText = wallLayout.tagText;
        tagLayout = wallLayout.tagLayout;
        diaryList = wallLayout.diaryList;
        progressBar = wallLayout.progressBar;

        // Adds a back button to the top bar, 66 by 66 and vertically centred, with a left margin
        // of 10.
        navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);
    }


    private void setView() {
        tag = getTag();
        tagText.setText(tag.tag);

        // The first load always asks for page 1, so its reply builds the adapter that later pages
        // append to.
        getHashtagwallListsFromServer(tag, 1);
    }


    private void setListener() {
        navBackButton.setOnClickListener(this);
        diaryList.setOnTouchListener(new View.OnTouchListener() {
            // -1 means no start point has been recorded yet. A MOVE that arrives without a DOWN
            // takes its own Y as the start.
            private float originalY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the list is not at its first row, the pull indicator is hidden and reset,
                // and the event goes on to the list.
                if (diaryList.getFirstVisiblePosition() != 0) {
                    wallLayout.setMargin(progressBar, 0, 0, 0, 0);
                    wallLayout.requestLayout();
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    originalY = event.getRawY();
                    wallLayout.setMargin(progressBar, 0, 0, 0, 0);
                    wallLayout.requestLayout();
                    progressBar.setVisibility(View.INVISIBLE);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float eventY = event.getRawY();
                    int marginTop;
                    if (originalY == -1) {
                        originalY = eventY;
                        wallLayout.setMargin(progressBar, 0, 0, 0, 0);
                        wallLayout.requestLayout();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    // Drag distance is damped by 5 and then scaled to a 750-wide design. For
                    // example, a 500 px drag on a 1080 px wide layout gives 100, then 100 * 750 /
                    // 1080 = 69 after integer division. The indicator shows past 25 design units.
                    marginTop = (int) ((eventY - originalY) / 5);
                    marginTop = marginTop * 750 / wallLayout.getWidth();
                    if (marginTop > 25) {
                        wallLayout.setMargin(progressBar, 0, marginTop, 0, 0);
                        wallLayout.requestLayout();
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        wallLayout.setMargin(progressBar, 0, 0, 0, 0);
                        wallLayout.requestLayout();
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    originalY = -1;
                    // isShown is true only if the last MOVE pulled past the threshold, so only a
                    // release at that point starts a refresh.
                    if (progressBar.isShown()) {
                        onUpdateBroadcastReceive();
                    }
                    wallLayout.setMargin(progressBar, 0, 0, 0, 0);
                    wallLayout.requestLayout();
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Returning false lets the ListView keep its own scrolling for every event.
                return false;
            }
        });

        diaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires whenever the last row is visible. For example, first 5 with 3 visible out
                // of 8 asks for the next page. It fires again on every scroll callback at the
                // bottom, and also while the list is still empty (0 + 0 >= 0), so the guards in
                // getHashtagwallListsFromServer drop these repeats.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getHashtagwallListsFromServer(tag, currentPage + 1);
                }
            }
        });
    }

    /**
     * Listener
     */
    @Override
    public void onClick(View v) {
        if (v.equals(navBackButton)) {
            finish();
        }
    }


    /**
     * API
     */
    private void getHashtagwallListsFromServer(Tag tag, final int page) {
        // An in-flight request is checked first, then the end flag. currentPage moves to the new
        // page only when a request will really be sent.
        if (isUpdating) {
            return;
        } else if (isEnd) {
            return;
        } else {
            currentPage = page;
        }


        isUpdating = true;

        NbApiUtils api = new NbApiUtils(this);
        // The reply comes back through onDone. page is final so the callback can compare it with
        // currentPage at that time.
        api.postHashtagwallLists(tag.tag, page, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject o) {
                // A reply for a page that is no longer the current request (a refresh asked page 1
                // since) is dropped.
                if (page != currentPage) {
                    return;
                }
                isUpdating = false;
                try {
                    HashTagWallListObj obj = new HashTagWallListObj();
                    EasyResponseObjectParser.startParsing(o, obj);
                    if (obj != null && obj.diarylist != null) {
                        // Page 1 replaces the adapter and rebuilds the tag row and listeners,
                        // while later pages are appended. An empty later page is still appended,
                        // and it marks the end. A response without diarylist steps currentPage
                        // back.
                        if (page == 1) {
                            wallAdapter = new HashTagWallAdapter(NbHashTagWallActivity.this, obj);
                            diaryList.setAdapter(wallAdapter);
                            // Index 0 starts a new chip chain for this reply's mytaglist.
                            setTaglist(obj.mytaglist, 0);
                            setAdapterListener();
                        } else {
                            if (obj.diarylist.size() == 0) {
                                isEnd = true;
                            }
                            // Later pages are merged into the existing adapter, which page 1 must
                            // have created first.
                            wallAdapter.addWallListObj(obj);
                        }

                    } else {
                        currentPage = page - 1;
                    }
                } catch (Exception e) {
                    // A failed page steps currentPage back, so the next scroll asks for it again.
                    currentPage = page - 1;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tag views, added one at a time with a short delay
     */
    private void setTaglist(final ArrayList<Tag> taglist, final int index) {
        // The recursion stops once every tag has been added, or once a newer chain has started. An
        // empty list adds nothing and leaves the old row in place.
        if (index >= taglist.size() || index != 0 && taglist != shownTaglist) {
            return;
        }

        // Claiming shownTaglist here makes any older chain's next delayed step fail the identity
        // check and stop. The row is cleared so that old chips don't mix with new ones.
        if (index == 0) {
            shownTaglist = taglist;
            tagLayout.removeAllViews();
        }

        FreeTextView tagTextView = wallLayout.addFreeLinearView(tagLayout, new FreeTextView(this), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagTextView.setTextColor(0xFF3578F6);
        // The chip for the tag this wall shows gets the darker background, and every other chip
        // gets the lighter one.
        tagTextView.setBackgroundResource(
                TextUtils.equals(taglist.get(index).tag, tag.tag) ? (R.drawable.round_border_darker_gray_background) : (R.drawable.round_border_gray_background)
        );
        tagTextView.setTextSizeFitResolution(35);
        tagTextView.setText(taglist.get(index).tag);
        // Only chips after the first get a gap: 15 units on a 750-wide design, scaled by
        // resizeByMonitor.
        if (index != 0) {
            LinearLayout.LayoutParams tvLp = (LinearLayout.LayoutParams) tagTextView.getLayoutParams();
            tvLp.leftMargin = MonitorUtils.resizeByMonitor(this, 15, 750);
        }

        wallLayout.setPadding(tagTextView, 15, 10, 15, 10);

        tagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip's shown text is read back, and "#" is removed and trimmed to build the
                // Tag for a new wall.
                String tagString = ((TextView) v).getText().toString();
                Intent intent = NbHashTagWallActivity.createIntent(activity, new Tag(tagString.replace("#", "").trim()));
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this
                // screen in the task before the new wall starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Each chip is added 200 ms after the one before it. For example, five tags finish about
        // 800 ms after the first chip.
        wallLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTaglist(taglist, index + 1);
            }
        }, 200);
    }


    private void setAdapterListener() {
        wallAdapter.setOnDiaryActionClickListener(new OnDiaryActionClickListener() {
            @Override
            public void onViewClick(Diary diary, ArrayList<Baby> babyArray, Poster poster) {
                Baby targetBaby = null;

                // Routing by diarytype: "10" opens the diary view, "11" the baby curve, "12" the
                // teeth editor, "0" a titled web view, and "90" or "91" an untitled web view. Any
                // other type does nothing.
                if ("10".equalsIgnoreCase(diary.diarytype)) {
                    startActivity(NbDiaryViewActivity.createIntent(NbHashTagWallActivity.this, diary.id, diary.code, babyArray, poster));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else if ("11".equalsIgnoreCase(diary.diarytype)) {
                    // The diary's first baby is matched by bbid against babyArray. If several
                    // match, the last one wins. With no match nothing opens.
                    for (int i = 0; i < babyArray.size(); i++) {
                        if (TextUtils.equals(diary.babylist.get(0).bbid, babyArray.get(i).bbid)) {
                            targetBaby = babyArray.get(i);
                        }
                    }
                    if (targetBaby != null) {
                        startActivity(NbBabyCurveActivity.createIntent(NbHashTagWallActivity.this, targetBaby));
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                } else if ("12".equalsIgnoreCase(diary.diarytype)) {
                    for (int i = 0; i < babyArray.size(); i++) {
                        if (TextUtils.equals(diary.babylist.get(0).bbid, babyArray.get(i).bbid)) {
                            targetBaby = babyArray.get(i);
                        }
                    }
                    if (targetBaby != null) {
                        startActivity(NbEditTeethActivity.createIntent(NbHashTagWallActivity.this, targetBaby));
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                } else if ("0".equalsIgnoreCase(diary.diarytype)) {
                    startActivity(NbWebViewActivity.createIntent(activity, "部落格文章", diary.url));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else if ("90".equalsIgnoreCase(diary.diarytype) ||
                        "91".equalsIgnoreCase(diary.diarytype)) {
                    startActivity(NbWebViewActivity.createIntent(activity, "", diary.url));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
            }

            @Override
            public void onCommentClick(Diary diary, ArrayList<Baby> babyArray) {
                NbCommentDialog.showSelf(activity, diary, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button reloads the wall from page 1, so a new comment
                        // shows.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onUpdateBroadcastReceive();
                        }
                    }
                });
            }

            @Override
            public void onShareClick(Diary diary, ArrayList<Baby> babyArray) {
                // Notes longer than 60 characters are cut to their first 59 before the diary URL
                // is appended on a new line.
                String memo = diary.note.length() > 60 ? diary.note.substring(0, 59) : diary.note;
                ShareUtils.share(mContext, memo + "\n" + diary.url);
            }

            @Override
            public void onBabyClick(Baby baby) {
                // The tapped baby is looked up by bbid in the signed-in member's own baby list.
                // Babies not in that list open nothing.
                ArrayList<Baby> babyArray = NbModel.getMemberMeObj(mContext).babylist;
                Baby targetBaby = null;
                for (int i = 0; i < babyArray.size(); i++) {
                    if (TextUtils.equals(baby.bbid, babyArray.get(i).bbid)) {
                        targetBaby = babyArray.get(i);
                    }
                }
                if (targetBaby != null) {
                    startActivity(NbSettingBabyDetailActivity.createIntent(NbHashTagWallActivity.this, targetBaby));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
            }

            @Override
            public void onPosterClick(Poster poster) {
                startActivity(NbUserWallActivity.createIntent(NbHashTagWallActivity.this, poster));
                // This wall finishes after the user wall starts, so back does not return here.
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }

            @Override
            public void onEditClick(Diary diary, ArrayList<Baby> babyArray, Poster poster) {

            }
        });
    }


    /**
     * Utils
     */
    private Tag getTag() {
        return getIntent().getExtras().getParcelable(BUNDLE_TAG);
    }

    /**
     * BroadCast callback
     */
    @Override
    protected void onUpdateBroadcastReceive() {
        super.onUpdateBroadcastReceive();
        // Both flags are cleared so that neither an in-flight request nor an ended list blocks the
        // reload. Because currentPage becomes 1, a late reply for any other page is dropped in
        // onDone.
        isUpdating = false;
        isEnd = false;
        getHashtagwallListsFromServer(tag, 1);
    }


    /**
     * Static
     */
    public static Intent createIntent(Context context, Tag tag) {
        Intent intent = new Intent(context, NbHashTagWallActivity.class);
        intent.putExtra(BUNDLE_TAG, tag);
        return intent;
    }


    /**
     * Overrides
     */

    @Override
    public void finish() {
        super.finish();
        // Slides out in the opposite direction to the slide used when other screens are opened
        // from here.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
