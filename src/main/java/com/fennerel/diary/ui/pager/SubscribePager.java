/*
 * Shows diary entries fetched through NbApiUtils.postSubscribeLists in a full-size ListView, a
 * page per request, and reports each parsed reply to an optional OnApiCallbackListener. The
 * constructor requests page 1. Dragging down from the top row moves a progress bar and, if it is
 * showing on release, reloads page 1, and reaching the last row requests the next page.
 * getDiaryLists gates requests with isUpdating and isEnd, parses replies on a worker thread and
 * applies them on the UI thread, where the owner's callback runs before the rows are updated. Row
 * actions are forwarded to the owner's OnDiaryActionClickListener.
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
import com.fennerel.diary.model.api.entity.SubscribeWallListObj;
import com.fennerel.diary.model.api.entity.WallListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.WallAdapter;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.view.CustomProgressBar;

import java.util.ArrayList;

public class SubscribePager extends FreeLayout {

    private static final String TAG = "SubscribePager";

    public ListView diaryList;
    public CustomProgressBar progressBar;
    /**
     * Created by the first applied page-1 reply and replaced by each later one; later pages are
     * appended to it.
     */
    private WallAdapter wallAdapter;

    /**
     * The next page asked for is currentPage + 1: it becomes the requested page on sending and
     * drops by one if that reply fails, so a failed page 3 sets it to 2 and the next scroll asks
     * for page 3 again.
     */
    private int currentPage = 0;
    private boolean isUpdating = false;
    /**
     * Set only when a page after the first returns an empty diarylist, and cleared only by
     * onUpdateBroadcastReceive; an empty page 1 does not set it.
     */
    private boolean isEnd = false;

    /**
     * Null unless the owner sets one; called on the UI thread for each applied reply that parsed.
     */
    private OnApiCallbackListener mOnApiCallbackListener;
    private OnDiaryActionClickListener mOnDiaryActionClickListener;

    /**
     * onCallback receives the parsed SubscribeWallListObj, which is a WallListObj since it is
     * passed here and to WallAdapter.
     */
    public interface OnApiCallbackListener {
        public void onCallback(WallListObj obj);
    }

    /**
     * Needs an Activity context, because replies are posted with runOnUiThread on getContext()
     * cast to Activity; the first request starts before the touch and scroll listeners are
     * attached.
     */
    public SubscribePager(Context context) {
        super(context);

        diaryList = addFreeView(new ListView(context), MATCH_PARENT, MATCH_PARENT);
        diaryList.setDivider(null);
        diaryList.setDividerHeight(0);

        progressBar = addFreeView(new CustomProgressBar(context), 65, 65,
                new int[] { RelativeLayout.CENTER_HORIZONTAL });
        progressBar.setVisibility(INVISIBLE);

        getDiaryLists(1);
        setListener();
    }

    @Override
    public void invalidate() {
        if (wallAdapter != null) {
            wallAdapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        diaryList.setOnTouchListener(new OnTouchListener() {
            private float originalY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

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
                    // A move with no recorded start takes its own point as the start, so the drag
                    // is measured from here.
                    if (originalY == -1) {
                        originalY = rawY;
                        setMargin(progressBar, 0, 0, 0, 0);
                        requestLayout();
                        progressBar.setVisibility(INVISIBLE);
                    }
                    // A 300 px drag on a 720 px wide view gives 300 / 5 = 60, then 750 * 60 / 720
                    // = 62, above 25, so the bar shows with a 62-unit top margin; a 100 px drag
                    // gives 20, then 20, and the bar stays hidden.
                    int topPadding = (int) ((rawY - originalY) / 5);
                    topPadding = 750 * topPadding / getWidth();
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
                    // The bar is visible only if the last move passed the threshold, so only such
                    // a release reloads page 1.
                    if (progressBar.isShown()) {
                        onUpdateBroadcastReceive();
                    }
                    setMargin(progressBar, 0, 0, 0, 0);
                    requestLayout();
                    progressBar.setVisibility(INVISIBLE);
                }
                return false;
            }
        });
        diaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is visible, even with no rows
                // at all; getDiaryLists drops calls while a request runs or after isEnd.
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

        NbApiUtils subscribeApiUtil = new NbApiUtils(getContext());
        subscribeApiUtil.postSubscribeLists(page, new OnEasyApiCallbackListener() {

            @Override
            public void onDone(final EasyResponseObject response) {

                // Parsing happens off the UI thread; setWallAdapter then posts to runOnUiThread so
                // currentPage, the flags and the adapter are changed on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SubscribeWallListObj wallListObj = new SubscribeWallListObj();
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

            private void setWallAdapter(final SubscribeWallListObj wallListObj) {
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A reply for a page that is no longer the current request (a refresh asked
                        // page 1 since) is dropped.
                        if (page != currentPage) {
                            return;
                        }
                        // Only the current request gets here; a stale reply returns above with
                        // isUpdating still set for the newer request.
                        isUpdating = false;

                        // The owner hears of every applied reply that parsed, for any page and
                        // even when diarylist is missing, before the rows change; a failed parse
                        // or a stale reply is not reported.
                        if (mOnApiCallbackListener != null && wallListObj != null) {
                            mOnApiCallbackListener.onCallback(wallListObj);
                        }

                        if (wallListObj != null && wallListObj.diarylist != null) {
                            // Page 1 builds a new adapter, discarding loaded pages, and later
                            // pages are appended. A failed parse or a response without diarylist
                            // changes no rows and steps currentPage back, so the next scroll asks
                            // again.
                            if (page == 1) {
                                wallAdapter = new WallAdapter(getContext(), wallListObj);
                                diaryList.setAdapter(wallAdapter);
                                // Each new adapter needs the forwarding listener attached, as it
                                // is set per adapter object.
                                setAdapterListener();
                            } else {
                                if (wallListObj.diarylist.size() == 0) {
                                    isEnd = true;
                                }
                                // wallAdapter exists here: pages above 1 are asked for only after
                                // page 1 loaded, because a failed page 1 sets currentPage to 0 and
                                // the retry is page 1.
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
     * Clearing both flags lets page 1 be requested even mid-request or after the end; the earlier
     * reply is then dropped by the page check unless it was page 1 as well.
     */
    public void onUpdateBroadcastReceive() {
        isUpdating = false;
        isEnd = false;
        getDiaryLists(1);
    }

    public void setOnDiaryActionClickListener(OnDiaryActionClickListener l) {
        mOnDiaryActionClickListener = l;
    }

    /**
     * The field is read when each reply is applied, so replies applied before it is set are not
     * reported.
     */
    public void setOnApiCallbackListener(OnApiCallbackListener l) {
        mOnApiCallbackListener = l;
    }
}
