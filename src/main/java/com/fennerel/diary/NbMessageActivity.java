/*
 * Lists the user's messages page by page, with pull-down refresh and loading of the next page when
 * the list is scrolled to its end. currentPage, isUpdating and isEnd are shared by the scroll
 * listener, the refresh path and getMsgList's callback, so only one page request is pending at a
 * time and paging stops after an empty page. The touch listener moves the progress bar down as the
 * list is pulled from its top and, on release past a threshold, calls onUpdateBroadcastReceive,
 * which reloads page 1. Tapping a message marks it read on the server and in the list and opens
 * its link or target screen.
 */
package com.fennerel.diary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeLayout;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.MsgListObj;
import com.fennerel.diary.model.api.entity.sub.Msg;
import com.fennerel.diary.ui.adapter.MsgAdapter;
import com.fennerel.diary.ui.layout.NbMessageLayout;
import com.fennerel.diary.ui.view.CustomProgressBar;

public class NbMessageActivity extends NbBaseActivity {

    private ListView messageList;
    private CustomProgressBar progressBar;
    private NbMessageLayout messageLayout;
    private MsgAdapter msgAdapter;

    /**
     * Page last requested, starting at 1; it can be ahead of the last page actually loaded while a
     * request is pending.
     */
    private int currentPage = 1;
    /**
     * True while a page request is pending; getMsgList refuses new requests until the reply
     * arrives or a refresh clears it.
     */
    private boolean isUpdating = false;
    /**
     * Set once a page after the first comes back empty; blocks further paging until a refresh
     * clears it.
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
        setTitle("訊息");
        messageLayout = new NbMessageLayout(this);
        setContentView(messageLayout);
    }

    private void findView() {
        messageList = messageLayout.messageList;
        progressBar = messageLayout.progressBar;
    }

    private void setView() {
        // The first page is requested before the listeners are set, so any scroll callback
        // arriving before the reply finds isUpdating set and is dropped.
        getMsgList(1);
    }

    private void setListener() {
        messageList.setOnTouchListener(new View.OnTouchListener() {

            // Raw Y where the current pull started, or -1 when no start has been recorded for this
            // gesture.
            private float originalY = -1;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pull tracking runs only while the first row is showing; otherwise the bar is
                // reset and hidden and the event is left to the list.
                if (messageList.getFirstVisiblePosition() == 0) {
                } else {

                    messageLayout.setMargin(progressBar, 0, 0, 0, 0);
                    messageLayout.requestLayout();
                    progressBar.setVisibility(FreeLayout.INVISIBLE);
                    return false;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    originalY = motionEvent.getRawY();

                    messageLayout.setMargin(progressBar, 0, 0, 0, 0);
                    messageLayout.requestLayout();
                    progressBar.setVisibility(FreeLayout.INVISIBLE);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentY = motionEvent.getRawY();

                    // A move with no recorded start, such as a drag that began while the list was
                    // scrolled down, takes its first point at the top as the start.
                    if (originalY == -1) {
                        originalY = currentY;

                        messageLayout.setMargin(progressBar, 0, 0, 0, 0);
                        messageLayout.requestLayout();
                        progressBar.setVisibility(FreeLayout.INVISIBLE);
                    }

                    // Pull distance, scaled to a 750-unit layout width
                    int marginTop = (int) ((currentY - originalY) / 5);
                    // For a 500-pixel drag on a 1080-pixel-wide layout, 500 / 5 gives 100, and 100
                    // * 750 / 1080 gives 69 in integer arithmetic.
                    marginTop = marginTop * 750 / messageLayout.getWidth();

                    // The bar appears and follows the pull only once the scaled distance passes
                    // the threshold from MonitorUtils.resizeByMonitor; shorter pulls keep it
                    // hidden at the top.
                    if (marginTop > MonitorUtils.resizeByMonitor(mContext, 25)) {
                        messageLayout.setMargin(progressBar, 0, marginTop, 0, 0);
                        messageLayout.requestLayout();
                        progressBar.setVisibility(FreeLayout.VISIBLE);
                    } else {
                        messageLayout.setMargin(progressBar, 0, 0, 0, 0);
                        messageLayout.requestLayout();
                        progressBar.setVisibility(FreeLayout.INVISIBLE);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    originalY = -1;

                    // The bar is showing only if the last move passed the threshold, so a long
                    // enough pull refreshes on release and a short one does nothing.
                    if (progressBar.isShown()) {
                        onUpdateBroadcastReceive();
                    }

                    messageLayout.setMargin(progressBar, 0, 0, 0, 0);
                    messageLayout.requestLayout();
                    progressBar.setVisibility(FreeLayout.INVISIBLE);
                }

                // Returning false leaves every event to the list, so it still scrolls normally
                // while the bar moves.
                return false;
            }
        });

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is visible; getMsgList's
                // guards drop the repeats while a page is pending or after the end was reached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                    getMsgList(currentPage + 1);
                }
            }
        });

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Msg msg = (Msg) messageList.getItemAtPosition(pos);
                if (msg == null) return;

                // The read flag is sent with no callback, so its outcome is not checked.
                NbApiUtils.getInstance(NbMessageActivity.this).postMsgSetreaded(msg.msgid, msg.mcode, null);
                // A non-empty url takes precedence over msgtype and is opened by whatever app
                // handles a view intent; types 100 to 103 open in-app screens using linkid, and
                // other types open nothing.
                if (!TextUtils.isEmpty(msg.url)) {

                    Uri uri = Uri.parse(msg.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if ("100".equalsIgnoreCase(msg.msgtype)) {

                    startActivity(NbSettingQAContentActivity.createIntent(mContext, msg.linkid));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else if ("101".equalsIgnoreCase(msg.msgtype)) {

                    startActivity(NbInviteCheckActivity.createIntent(mContext, msg.linkid));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else if ("102".equalsIgnoreCase(msg.msgtype) || "103".equalsIgnoreCase(msg.msgtype)) {

                    startActivity(NbDiaryViewActivity.createIntent(mContext, msg.linkid, msg.linkid_code, NbModel.getMemberMeObj(mContext).babylist, null));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }

                // The row is marked read locally for every tapped message, whatever its type, so
                // the list redraws without a reload.
                msg.readed = "1";
                msgAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getMsgList(final int page) {
        if (isUpdating || isEnd) return;

        // currentPage records the page requested, so the next scroll asks for the one after it;
        // a failed page steps it back so that the page is asked again.
        currentPage = page;
        isUpdating = true;
        NbApiUtils.getInstance(this).getMsgLists(page, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObject) {
                // A reply for a page asked before a refresh from page 1 is dropped.
                if (page != currentPage) return;
                isUpdating = false;
                try {
                    MsgListObj msgListObj = new MsgListObj();
                    EasyResponseObjectParser.startParsing(responseObject, msgListObj);

                    if ("200".equalsIgnoreCase(msgListObj.errno)) {

                        // Page 1 replaces the adapter, which is how a refresh discards the older
                        // pages; later pages are appended to the existing adapter.
                        if (page == 1) {
                            msgAdapter = new MsgAdapter(NbMessageActivity.this, msgListObj.msglist);
                            messageList.setAdapter(msgAdapter);
                        } else {

                            // An empty later page marks the end but is still passed to the
                            // adapter.
                            if (msgListObj.msglist.size() == 0) {
                                isEnd = true;
                            }

                            msgAdapter.addMsgListObj(msgListObj);
                        }

                        // Any successful page hides the unread dot on the main tab.
                        getMainTabView().dotImage.setVisibility(FreeLayout.GONE);
                    } else {
                        currentPage = page - 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    currentPage = page - 1;
                }
            }
        });
    }

    @Override
    protected void onUpdateBroadcastReceive() {
        super.onUpdateBroadcastReceive();

        // Sets the shared static apiMsgTime on NbApiUtils to 0; this runs both for the update
        // broadcast and when a pull-to-refresh is released.
        NbApiUtils.apiMsgTime = 0;
        // Clearing both flags lets a refresh restart from page 1 even after the end was reached or
        // while a load is pending; the pending load's reply is then dropped.
        isUpdating = false;
        isEnd = false;

        getMsgList(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent only redraws the rows already loaded and does not refetch; before the first
        // page arrives there is no adapter, so nothing happens.
        if (msgAdapter != null) {
            msgAdapter.notifyDataSetChanged();
        }
    }
}
