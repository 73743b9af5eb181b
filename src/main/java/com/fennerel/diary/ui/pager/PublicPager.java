/*
 * Shows diary entries fetched through NbApiUtils.postWList in a full-size ListView, one page per
 * request, with pull-down refresh and load-more on scroll. The constructor asks for page 1. The
 * touch listener drags a progress bar down while the top row is on screen and, if the bar is
 * showing on release, reloads page 1. The scroll listener asks for the page after currentPage once
 * the last row is visible. isUpdating lets one request run at a time, isEnd stops paging, and
 * replies are parsed on a worker thread and applied on the UI thread.
 */
package com.fennerel.diary.ui.pager;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeLayout;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.WallListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.WallAdapter;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.view.CustomProgressBar;

import java.util.ArrayList;

public class PublicPager extends FreeLayout {

    private static final String TAG = "PublicPager";

    public ListView diaryList;
    public CustomProgressBar progressBar;
    private WallAdapter wallAdapter;

    /**
     * Last page requested, or one less than that page after its reply failed; 0 before anything
     * loads, so the next request is page 1.
     */
    private int currentPage = 0;
    /**
     * Set from sending a request until its reply is applied; while set, getDiaryLists ignores
     * calls, so the frequent onScroll calls send no duplicate requests.
     */
    private boolean isUpdating = false;
    private boolean isEnd = false;

    private OnDiaryActionClickListener mOnDiaryActionClickListener;

    /**
     * The context must be an Activity, since replies are posted with runOnUiThread on getContext()
     * cast to Activity.
     */
    public PublicPager(Context context) {
        super(context);

        diaryList = addFreeView(new ListView(context), MATCH_PARENT, MATCH_PARENT);
        // 取消分隔线
        diaryList.setDivider(null);
        diaryList.setDividerHeight(0);

        progressBar = addFreeView(new CustomProgressBar(context), 65, 65,
                new int[] { RelativeLayout.CENTER_HORIZONTAL });
        progressBar.setVisibility(INVISIBLE);

        getDiaryLists(1);
        setListener();
    }

    /**
     * Rebinds the rows through the adapter; before the first page is applied there is no adapter
     * and the call does nothing.
     */
    @Override
    public void invalidate() {
        if (wallAdapter != null) {
            wallAdapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        diaryList.setOnTouchListener(new OnTouchListener() {
            // Raw screen y where the current drag started, or -1 when none is recorded.
            private float originalY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pulling only counts while the first row is on screen; otherwise the bar is reset
                // and the list scrolls as usual.
                if (diaryList.getFirstVisiblePosition() != 0) {
                    setMargin(progressBar, 0, 0, 0, 0);
                    requestLayout();
                    progressBar.setVisibility(INVISIBLE);
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    originalY = event.getRawY();
                    setMargin(progressBar, 0, 0, 0, 0);
                    requestLayout();
                    progressBar.setVisibility(INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    float rawY = event.getRawY();
                    // A move with no recorded start, as when the list reaches its top mid-gesture,
                    // takes this point as the start.
                    if (originalY == -1) {
                        originalY = rawY;
                        setMargin(progressBar, 0, 0, 0, 0);
                        requestLayout();
                        progressBar.setVisibility(INVISIBLE);
                    }

                    // The drag is divided by 5 and scaled to 750 units across the view width: 400
                    // px on a 1080 px wide view gives 80, then 750 * 80 / 1080 = 55, so the bar
                    // shows 55 units down; at that width a drag under 190 px stays at 25 or less
                    // and keeps it hidden, as does any upward drag.
                    int topPadding = (int) ((rawY - originalY) / 5);
                    topPadding = 750 * topPadding / getWidth();
                    // The bar only shows, and follows the finger downward, past 25 design units.
                    if (topPadding > 25) {
                        setMargin(progressBar, 0, topPadding, 0, 0);
                        requestLayout();
                        progressBar.setVisibility(VISIBLE);
                    } else {
                        setMargin(progressBar, 0, 0, 0, 0);
                        requestLayout();
                        progressBar.setVisibility(INVISIBLE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    originalY = -1;
                    // Releasing with the bar visible starts a refresh; a shorter drag only resets
                    // the bar.
                    if (progressBar.isShown()) {
                        onUpdateBroadcastReceive();
                    }
                    setMargin(progressBar, 0, 0, 0, 0);
                    requestLayout();
                    progressBar.setVisibility(INVISIBLE);
                }
                // Returning false leaves each event to the ListView, so it keeps scrolling under
                // the drag.
                return false;
            }
        });
        diaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Also true for an empty list, where all three values are 0; repeats are absorbed
                // by the guard in getDiaryLists.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getDiaryLists(currentPage + 1);
                }
            }
        });
    }

    private void getDiaryLists(final int page) {

        if (isUpdating || isEnd) {
            return;
        } else {
            currentPage = page;
            isUpdating = true;
        }

        NbApiUtils nbApiUtil = new NbApiUtils(getContext());
        nbApiUtil.postWList(page, new OnEasyApiCallbackListener() {

            @Override
            public void onDone(final EasyResponseObject response) {
                // Parsing runs on a new thread; setWallAdapter posts the result through
                // runOnUiThread, so the flags and adapter change on the same thread as the touch
                // and scroll listeners.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WallListObj wallListObj = new WallListObj();
                            EasyResponseObjectParser.startParsing(response, wallListObj);
                            setWallAdapter(wallListObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Posted as null, so the paging flags are still reset on the UI thread.
                            setWallAdapter(null);
                        }
                    }
                }).start();
            }

            private void setWallAdapter(final WallListObj wallListObj) {
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A reply for a page that is no longer the current request (a refresh asked
                        // page 1 since) is dropped.
                        if (page != currentPage) {
                            return;
                        }
                        // Reached only for the current request; a stale reply returns above
                        // without touching isUpdating, which the newer request owns.
                        isUpdating = false;
                        if (wallListObj != null && wallListObj.diarylist != null) {
                            // Page 1 replaces the adapter and drops all earlier pages, while later
                            // pages append. A failed parse or a response without diarylist changes
                            // no rows and steps currentPage back, so the next scroll asks again.
                            if (page == 1) {
                                wallAdapter = new WallAdapter(getContext(), wallListObj);
                                diaryList.setAdapter(wallAdapter);
                                // The forwarding listener is set per adapter object, so each new
                                // page-1 adapter has it attached again.
                                setAdapterListener();
                            } else {
                                if (wallListObj.diarylist.size() == 0) {
                                    isEnd = true;
                                }
                                // Page 1 must have built wallAdapter first: a failed page 1 leaves
                                // currentPage at 0, so the retry is page 1 again, never page 2.
                                wallAdapter.addWallListObj(wallListObj);
                            }
                        } else {
                            currentPage = page - 1;
                        }
                    }
                });
            }
        });
    }

    /**
     * Forwards the six adapter actions to mOnDiaryActionClickListener, read at click time, so the
     * owner may set it before or after loading; with none set, clicks are ignored.
     */
    private void setAdapterListener() {
        wallAdapter.setOnDiaryActionClickListener(new OnDiaryActionClickListener() {
            public void onViewClick(Diary diary, ArrayList<Baby> baby, Poster poster) {
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onViewClick(diary, baby, poster);
                }
            }

            public void onEditClick(Diary diary, ArrayList<Baby> baby, Poster poster) {
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onEditClick(diary, baby, poster);
                }
            }

            public void onCommentClick(Diary diary, ArrayList<Baby> baby) {
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onCommentClick(diary, baby);
                }
            }

            public void onShareClick(Diary diary, ArrayList<Baby> baby) {
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onShareClick(diary, baby);
                }
            }

            public void onBabyClick(Baby baby) {
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onBabyClick(baby);
                }
            }

            public void onPosterClick(Poster poster) {
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onPosterClick(poster);
                }
            }
        });
    }

    /**
     * Clearing isUpdating lets page 1 go out even while another request is in flight, whose reply
     * the page check then drops unless it was page 1 too; clearing isEnd reopens paging.
     */
    public void onUpdateBroadcastReceive() {
        isUpdating = false;
        isEnd = false;
        getDiaryLists(1);
    }

    public void setOnDiaryActionClickListener(OnDiaryActionClickListener l) {
        this.mOnDiaryActionClickListener = l;
    }
}
