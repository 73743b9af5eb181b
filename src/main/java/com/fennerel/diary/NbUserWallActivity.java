/*
 * Shows one user's wall: a header with cover image, avatar, name and follow button, over a paged
 * list of diary entries loaded from the server. The poster comes in through the intent built by
 * createIntent and may be replaced by a fuller record from the first page's poster list. Pages
 * load one at a time through getDiaryLists, guarded by isUpdating and isEnd. Scrolling to the
 * bottom asks for the next page. A pull-down at the top, a posted comment or an update broadcast
 * reloads from page 1. Row taps are routed by diary type to the view, curve, teeth, web, baby or
 * other-wall screens.
 */
package com.fennerel.diary;

import android.content.Context;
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
import android.widget.RelativeLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.ResponseSubscribeObj;
import com.fennerel.diary.model.api.entity.UserWallListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.UserWallAdapter;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbCommentDialog;
import com.fennerel.diary.ui.layout.NbUserWallLayout;
import com.fennerel.diary.ui.view.CustomProgressBar;
import com.fennerel.diary.utils.ShareUtils;

import java.util.ArrayList;

public class NbUserWallActivity extends NbBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which createIntent stores the poster and getPoster reads it back.
     */
    private static final String BUNDLE_POSTER = "BUNDLE_POSTER";

    private ImageView navBackButton;

    private NbUserWallLayout wallLayout;
    private ListView diaryList;
    private FreeTextView titleText;
    private FreeLayout topLayout;

    private UserWallAdapter wallAdapter;
    public FreeTextView subscribeText;
    /**
     * One-based number of the page last requested; getDiaryLists sets it and steps it back on
     * failure.
     */
    private int currentPage = 1;
    /**
     * True while a page request is out; it blocks any further request until the reply for the
     * current page arrives or a refresh clears it.
     */
    private boolean isUpdating = false;
    public ImageView headerImage;
    private Poster poster;
    public ImageView avatarImage;
    public FreeTextView nameText;
    /**
     * Set once a later page comes back empty; after that, only a refresh asks the server again.
     */
    private boolean isEnd = false;
    public CustomProgressBar progressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        setTitle("");
        getTopLayout().setVisibility(View.GONE);
        getMainTabView().setVisibility(View.GONE);

        wallLayout = new NbUserWallLayout(this);
        setContentView(wallLayout);
    }

    private void findView() {
        topLayout = wallLayout.topLayout;
        titleText = wallLayout.titleText;
        diaryList = wallLayout.diaryList;
        headerImage = wallLayout.headerImage;
        avatarImage = wallLayout.avatarImage;
        nameText = wallLayout.nameText;
        subscribeText = wallLayout.subscribeText;
        progressBar = wallLayout.progressBar;

        // The back button is added to the top layout at 66 by 66 and centred vertically.
        navBackButton = topLayout.addFreeView(new ImageView(this), 66, 66, new int[]{
            RelativeLayout.CENTER_VERTICAL
        });
        navBackButton.setImageResource(R.drawable.btn_back);
        topLayout.setMargin(navBackButton, 10, 0, 0, 0);
    }

    private void setView() {
        poster = getPoster();
        // Draws the header from the intent's poster at once, before any page arrives.
        invalidatePoster();

        // Stays hidden until the page 1 reply shows whether this is another user and whether they
        // are followed.
        subscribeText.setVisibility(View.INVISIBLE);

        getDiaryLists(1);
    }

    private void setListener() {
        navBackButton.setOnClickListener(this);
        subscribeText.setOnClickListener(this);

        // Pulling down at the top of the list stretches the header and reloads on release
        diaryList.setOnTouchListener(new View.OnTouchListener() {
            // Drag state shared across events of one gesture; ori_y is where the stretch is
            // measured from.
            private boolean isReloading = false;
            private float ori_y;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Resting header height; the header snaps back to it on release.
                int origin_height = MonitorUtils.resizeByMonitor(mContext, 320, 750);

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records the touch start, so a move measures its distance from here.
                    ori_y = motionEvent.getRawY();

                    progressBar.setVisibility(View.GONE);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float distance_y = motionEvent.getRawY() - ori_y;

                    Rect rec = new Rect();
                    headerImage.getLocalVisibleRect(rec);

                    // A stretch starts only when the list is at its first row, the header's
                    // visible part starts at its top and the finger moves down. ori_y is then
                    // reset, so the stretch counts from that point and not from the touch start.
                    if (!isReloading && diaryList.getFirstVisiblePosition() == 0 && rec.top == 0 && distance_y > 0) {
                        isReloading = true;
                        ori_y = motionEvent.getRawY();
                    }

                    if (isReloading) {
                        // The header grows by two thirds of the drag. For example, a 90 px drag
                        // adds 60 px. Dragging back above the start keeps the resting height.
                        headerImage.getLayoutParams().height = origin_height + (int) (Math.max(distance_y, 0) * 2.0f / 3.0f);
                        headerImage.requestLayout();

                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (motionEvent.getAction() ==  MotionEvent.ACTION_UP) {
                    // Releasing after a stretch reloads the wall; a plain scroll only resets the
                    // header.
                    if(isReloading) {
                        onUpdateBroadcastReceive();
                    }

                    headerImage.getLayoutParams().height = origin_height;
                    headerImage.requestLayout();

                    isReloading = false;

                    progressBar.setVisibility(View.GONE);
                }

                // Returning false lets the ListView still scroll on the same events.
                return false;
            }
        });

        diaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last loaded row is visible; for example first 8, visible 5 and
                // total 13 asks for currentPage + 1. getDiaryLists ignores the call while a
                // request is out or after the end.
                if(firstVisibleItem + visibleItemCount >= totalItemCount){
                    getDiaryLists(currentPage + 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(navBackButton)) {
            finish();
        } else if (v.equals(subscribeText)) {
            // Sends a follow request for this poster and relabels the button from the reply.
            NbApiUtils.getInstance(this).postSubscribeS(poster.uid, new OnEasyApiCallbackListener() {
                @Override
                public void onDone(EasyResponseObject easyResponse) {
                    try {
                        ResponseSubscribeObj obj = new ResponseSubscribeObj();
                        EasyResponseObjectParser.startParsing(easyResponse, obj);
                        // A non-numeric errno throws here and is caught below, so the label stays
                        // unchanged.
                        int errno = Integer.parseInt(obj.errno);
                        // Codes above 200 show the server's message; 200 and below take
                        // issubscribed from the reply.
                        if(errno > 200) {
                            NbAlertDialog.showSlef(activity, obj.errmsg);
                        } else {
                            subscribeText.setText(obj.issubscribed == 1 ? "追蹤中" : "追蹤");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Draws the title, cover, avatar and name from the current poster; it runs again when page 1
     * brings a fuller poster.
     */
    private void invalidatePoster() {
        if(!TextUtils.isEmpty(poster.nickname)) {
            titleText.setText(poster.nickname + "的家");
        }

        String header_url = poster.header_url;
        // header_url "0" to "5" picks a built-in cover; for example "3" loads the drawable
        // header_bg3. Any other value is loaded as an image URL.
        if("0".equalsIgnoreCase(header_url)
                ||"1".equalsIgnoreCase(header_url)
                ||"2".equalsIgnoreCase(header_url)
                ||"3".equalsIgnoreCase(header_url)
                ||"4".equalsIgnoreCase(header_url)
                ||"5".equalsIgnoreCase(header_url)) {
            headerImage.setImageResource(getResources().getIdentifier("header_bg" + header_url, "drawable", mContext.getPackageName()));
        } else {
            ImageLoader.getInstance(this, R.drawable.placeholder).displayImage(header_url, headerImage);
        }

        // The avatar is drawn as a circle, with placeholder_circle as its placeholder image.
        imageLoader.displayImage(poster.avatar_b, avatarImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
        if(!TextUtils.isEmpty(poster.nickname)) {
            nameText.setText(poster.nickname);
        }
    }


    private void getDiaryLists(final int _page) {
        if(isUpdating || isEnd) {
            return;
        }

        // currentPage moves forward when the request is sent, and back again when the
        // response fails.
        currentPage = _page;
        isUpdating = true;
        // Asks the server for this poster's diary entries on the given page.
        new NbApiUtils(this).postUserwallLists(poster.uid, _page, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponse) {
                // A reply for a page that is no longer the current request (a refresh asked page 1
                // since) is dropped.
                if (_page != currentPage) {
                    return;
                }
                // Cleared only for the current page's reply; a dropped reply leaves the flag to
                // the request that replaced it.
                isUpdating = false;
                try {
                    UserWallListObj obj = new UserWallListObj();
                    EasyResponseObjectParser.startParsing(easyResponse, obj);

                    // The follow button shows only on other users' walls.
                    if (obj != null && !NbModel.isMyself(poster.uid)) {
                        subscribeText.setVisibility(View.VISIBLE);
                        subscribeText.setText("1".equalsIgnoreCase(obj.issubscribed) ? "追蹤中" : "追蹤");
                    } else {
                        subscribeText.setVisibility(View.INVISIBLE);
                    }

                    if (obj != null && obj.diarylist != null) {
                        // Page 1 builds a new adapter and wires its listeners again; later pages
                        // append to the adapter, which must already exist from page 1.
                        if (_page == 1) {
                            wallAdapter = new UserWallAdapter(NbUserWallActivity.this, obj);
                            diaryList.setAdapter(wallAdapter);
                            setAdapterListener();

                            // A poster without an account is replaced by the matching entry in the
                            // reply's poster list, by uid. If several match, the last one wins; if
                            // none match, the poster stays as it was.
                            if(TextUtils.isEmpty(poster.account) && obj.posterlist.size() > 0) {
                                for (int i = 0; i < obj.posterlist.size(); i ++) {
                                    if(poster.uid.equalsIgnoreCase(obj.posterlist.get(i).uid)) {
                                        poster = obj.posterlist.get(i);
                                    }
                                }

                                invalidatePoster();
                            }
                        } else {
                            // An empty later page marks the end, but is still passed to the
                            // adapter.
                            if(obj.diarylist.size() == 0) {
                                isEnd = true;
                            }
                            wallAdapter.addWallListObj(obj);
                        }
                    } else {
                        // A reply without a diary list steps currentPage back, the same as a
                        // failure.
                        currentPage = _page - 1;
                    }
                } catch (Exception e) {
                    // A failed page steps currentPage back, so the next scroll asks for it again.
                    currentPage = _page - 1;
                    e.printStackTrace();
                }
            }
        });
    }

    private void setAdapterListener() {
        wallAdapter.setOnDiaryActionClickListener(new OnDiaryActionClickListener() {
            @Override
            public void onViewClick(Diary diary, ArrayList<Baby> babylist, Poster poster) {
                // Routes by diary type: "10" opens the entry, "11" the baby curve, "12" teeth
                // editing, "0" a blog article page, and "90" or "91" a web page with an empty
                // title. Other types do nothing.
                if ("10".equalsIgnoreCase(diary.diarytype)) {
                    startActivity(NbDiaryViewActivity.createIntent(NbUserWallActivity.this, diary.id, diary.code, babylist, poster));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else if ("11".equalsIgnoreCase(diary.diarytype)) {
                    Baby _baby = null;
                    // Finds the entry's first baby in the row's baby list by bbid; the screen
                    // opens only when a match is found.
                    for (int i = 0; i < babylist.size(); i++) {
                        if (TextUtils.equals(diary.babylist.get(0).bbid, babylist.get(i).bbid)) {
                            _baby = babylist.get(i);
                        }
                    }
                    if (_baby != null) {
                        startActivity(NbBabyCurveActivity.createIntent(NbUserWallActivity.this, _baby));
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                } else if ("12".equalsIgnoreCase(diary.diarytype)) {
                    Baby _baby = null;
                    for (int i = 0; i < babylist.size(); i++) {
                        if (TextUtils.equals(diary.babylist.get(0).bbid, babylist.get(i).bbid)) {
                            _baby = babylist.get(i);
                        }
                    }
                    if (_baby != null) {
                        startActivity(NbEditTeethActivity.createIntent(NbUserWallActivity.this, _baby));
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                } else if ("0".equalsIgnoreCase(diary.diarytype)) { //部落格文章
                    startActivity(NbWebViewActivity.createIntent(activity, "部落格文章", diary.url));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                } else if ("90".equalsIgnoreCase(diary.diarytype) || "91".equalsIgnoreCase(diary.diarytype)) {
                    startActivity(NbWebViewActivity.createIntent(activity, "", diary.url));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
            }
            @Override
            public void onEditClick(Diary diary, ArrayList<Baby> babylist, Poster poster) {
            }

            @Override
            public void onCommentClick(Diary diary, ArrayList<Baby> babylist) {
                NbCommentDialog.showSelf(activity, diary, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the dialog's positive button reloads the wall from page 1.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onUpdateBroadcastReceive();
                        }

                    }
                });
            }

            @Override
            public void onShareClick(Diary diary, ArrayList<Baby> babylist) {
                // Notes longer than 60 characters are cut to their first 59. A 100-character note
                // shares characters 0 to 58, then a newline and the URL. A note of exactly 60
                // characters is shared whole.
                if (diary.note.length() > 60) {
                    ShareUtils.share(mContext, diary.note.substring(0, 59) + "\n" + diary.url);
                } else {
                    ShareUtils.share(mContext, diary.note + "\n" + diary.url);
                }
            }
            @Override
            public void onBabyClick(Baby baby) {
                Baby _baby = null;
                // Looks the baby up in the signed-in member's own babies, not the row's list, so a
                // baby not found there opens nothing.
                ArrayList<Baby> babylist = NbModel.getMemberMeObj(mContext).babylist;
                for(int i = 0; i < babylist.size(); i ++) {
                    if(TextUtils.equals(baby.bbid, babylist.get(i).bbid)) {
                        _baby = babylist.get(i);
                    }
                }

                if(_baby != null) {
                    startActivity(NbSettingBabyDetailActivity.createIntent(NbUserWallActivity.this, _baby));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
            }

            @Override
            public void onPosterClick(Poster poster) {
                // Opens the other wall and finishes this one, so wall screens do not stack up.
                startActivity(createIntent(NbUserWallActivity.this, poster));
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });
    }

    private Poster getPoster() {
        // Expects an intent built by createIntent; an intent with no extras makes getExtras()
        // return null.
        return getIntent().getExtras().getParcelable(BUNDLE_POSTER);
    }

    public static Intent createIntent(Context context, Poster poster) {
        Intent intent = new Intent(context, NbUserWallActivity.class);
        intent.putExtra(BUNDLE_POSTER, poster);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen slides back with the left-in, right-out animation.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    @Override
    protected void onUpdateBroadcastReceive() {
        super.onUpdateBroadcastReceive();
        // Clearing both flags lets page 1 pass the guard in getDiaryLists, even while an older
        // page is still out; that page's reply is then dropped because it no longer matches
        // currentPage.
        isUpdating = false;
        isEnd = false;
        getDiaryLists(1);
    }
}
