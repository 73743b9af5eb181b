/*
 * Two-tab wall of diaries: a ViewPager holds PublicPager at index 0 and SubscribePager at index 1,
 * switched by the two tab buttons or by swiping, with a top-right followed-count button shown only
 * on the subscribe page. Both pagers share one OnDiaryActionClickListener that routes taps to
 * other screens: a diary by its type, a baby to its settings detail, a poster to that user's wall.
 * onCreate's order matters: setLayout builds the views, findView copies references, setView
 * creates the pagers and setListener wires them. A saved comment or an update broadcast zeroes
 * NbApiUtils.apiWallTime and tells both pagers to update.
 */
package com.fennerel.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.SubscribeWallListObj;
import com.fennerel.diary.model.api.entity.WallListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.WallPagerAdapter;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.dialog.NbCommentDialog;
import com.fennerel.diary.ui.layout.NbWallLayout;
import com.fennerel.diary.ui.pager.PublicPager;
import com.fennerel.diary.ui.pager.SubscribePager;
import com.fennerel.diary.utils.ShareUtils;

import java.util.ArrayList;

public class NbWallActivity extends NbBaseActivity
        implements View.OnClickListener {

    //View
    private NbWallLayout wallLayout;

    private FreeTextView publicButton;
    private FreeTextView subscribeButton;
    private FreeTextButton navSubscribeButton;

    private ViewPager wallPager;

    private PublicPager publicPager;
    private SubscribePager subscribePager;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        findView();

        setView();

        setListener();
    }

    private void setLayout() {
        setTitle("公開日記");

        wallLayout = new NbWallLayout(this);
        setContentView(wallLayout);

        // Placed vertically centred at the right edge of the top bar. It starts invisible because
        // page 0 is shown first, and shows a count of 0 until SubscribePager's API callback
        // reports subs_num.
        navSubscribeButton = getTopLayout().addFreeView(new FreeTextButton(this),
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        navSubscribeButton.setBackgroundColor(Color.TRANSPARENT);
        navSubscribeButton.setTextColor(0xff4A4A4A);
        navSubscribeButton.setTextSizeFitResolution(40);
        navSubscribeButton.setText("已追蹤(0)");
        navSubscribeButton.setTag(false);
        navSubscribeButton.setVisibility(View.INVISIBLE);

        getTopLayout().setMargin(navSubscribeButton, 0, 0, 30, 0);
    }

    private void findView() {
        publicButton = wallLayout.publicButton;
        subscribeButton = wallLayout.subscribeButton;

        wallPager = wallLayout.wallPager;
    }

    private void setView() {
        publicPager = new PublicPager(this);
        subscribePager = new SubscribePager(this);

        // The list order fixes the page indices: publicPager is 0 and subscribePager is 1.
        // onPageSelected and onClick both rely on these numbers.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(publicPager);
        viewList.add(subscribePager);
        WallPagerAdapter wallPagerAdapter = new WallPagerAdapter(this, viewList);
        wallPager.setAdapter(wallPagerAdapter);
    }

    private void setListener() {
        publicButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        navSubscribeButton.setOnClickListener(this);

        wallPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // There are only two pages, so the else branch is always index 1. Each branch
                // swaps the text colour and background of both tabs and toggles the followed-count
                // button.
                if (position == 0) {
                    navSubscribeButton.setVisibility(View.INVISIBLE);

                    publicButton.setTextColor(0xff000000);
                    publicButton.setBackgroundResource(R.drawable.tab_selected);
                    subscribeButton.setTextColor(0xff888888);
                    subscribeButton.setBackgroundResource(R.drawable.tab_unselected);
                }
                else {
                    navSubscribeButton.setVisibility(View.VISIBLE);

                    publicButton.setTextColor(0xff888888);
                    publicButton.setBackgroundResource(R.drawable.tab_unselected);
                    subscribeButton.setTextColor(0xff000000);
                    subscribeButton.setBackgroundResource(R.drawable.tab_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        OnDiaryActionClickListener onDiaryActionClickListener = new OnDiaryActionClickListener() {
            @Override
            public void onViewClick(Diary diary, ArrayList<Baby> babyList, Poster poster) {
                // diarytype is a string code compared ignoring case. Type 10 opens the full diary
                // view with its id, code, baby list and poster. A type not handled by any branch
                // is ignored.
                if("10".equalsIgnoreCase(diary.diarytype)) {
                    startActivity(NbDiaryViewActivity.createIntent(NbWallActivity.this, diary.id, diary.code, babyList, poster));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
                else if("11".equalsIgnoreCase(diary.diarytype)) {
                    // For type 11, the diary's first listed baby is looked up by bbid in babyList.
                    // If several match, the last one wins; if none matches, nothing opens.
                    Baby targetBaby = null;
                    for(int i=0; i<babyList.size(); i++) {
                        if (TextUtils.equals(diary.babylist.get(0).bbid, babyList.get(i).bbid)) {
                            targetBaby = babyList.get(i);
                        }
                    }
                    if(targetBaby != null) {
                        startActivity(NbBabyCurveActivity.createIntent(NbWallActivity.this, targetBaby));
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                }
                else if("12".equalsIgnoreCase(diary.diarytype)) {
                    // Same bbid lookup as type 11, but a match opens NbEditTeethActivity instead.
                    Baby targetBaby = null;
                    for(int i=0; i<babyList.size(); i++) {
                        if (TextUtils.equals(diary.babylist.get(0).bbid, babyList.get(i).bbid)) {
                            targetBaby = babyList.get(i);
                        }
                    }
                    if(targetBaby != null) {
                        startActivity(NbEditTeethActivity.createIntent(NbWallActivity.this, targetBaby));
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                    }
                }
                else if("0".equalsIgnoreCase(diary.diarytype)) { //部落格文章
                    // Type 0 opens diary.url in the in-app browser. The one-flag createIntent
                    // decides from the URL's host whether the token cookie is set.
                    startActivity(NbWebViewActivity.createIntent(activity, "部落格文章", diary.url));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
                else if("90".equalsIgnoreCase(diary.diarytype) || "91".equalsIgnoreCase(diary.diarytype)) {
                    // Types 90 and 91 take the same route as type 0 but pass an empty title.
                    startActivity(NbWebViewActivity.createIntent(activity, "", diary.url));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
            }

            @Override
            public void onCommentClick(Diary diary, ArrayList<Baby> babyList) {
                // The positive button is treated as a submitted comment and triggers the same
                // refresh as an update broadcast, so both pagers reload.
                NbCommentDialog.showSelf(activity, diary, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onUpdateBroadcastReceive();
                        }
                    }
                });
            }

            @Override
            public void onShareClick(Diary diary, ArrayList<Baby> babyList) {
                // Notes longer than 60 characters keep only their first 59, since substring's end
                // index is exclusive. For example, a 100-character note gives 59 characters, while
                // a note of exactly 60 is kept whole. A newline and diary.url are then appended.
                String text = "";
                if (diary.note.length() > 60) {
                    text = diary.note.substring(0, 59);
                }
                else {
                    text = diary.note;
                }
                text += "\n" + diary.url;
                ShareUtils.share(mContext, text);
            }

            @Override
            public void onBabyClick(Baby baby) {
                // Only babies in the current member's own list from NbModel.getMemberMeObj can
                // open the detail screen. A tapped baby with no matching bbid there does nothing.
                ArrayList<Baby> babyList = NbModel.getMemberMeObj(mContext).babylist;

                Baby targetBaby = null;
                for(int i=0; i<babyList.size(); i++) {
                    if (TextUtils.equals(baby.bbid, babyList.get(i).bbid)) {
                        targetBaby = babyList.get(i);
                    }
                }
                if (targetBaby != null) {
                    startActivity(NbSettingBabyDetailActivity.createIntent(NbWallActivity.this, targetBaby));
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
                }
            }

            @Override
            public void onPosterClick(Poster poster) {
                startActivity(NbUserWallActivity.createIntent(NbWallActivity.this, poster));
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }

            @Override
            public void onEditClick(Diary diary, ArrayList<Baby> babyList, Poster poster) {
            }
        };

        publicPager.setOnDiaryActionClickListener(onDiaryActionClickListener);
        subscribePager.setOnDiaryActionClickListener(onDiaryActionClickListener);

        // Only SubscribePager reports API results. The cast assumes a SubscribeWallListObj and
        // throws ClassCastException for any other WallListObj. subs_num becomes the count shown in
        // the top-right button.
        subscribePager.setOnApiCallbackListener(new SubscribePager.OnApiCallbackListener() {
            @Override
            public void onCallback(WallListObj wallListObj) {
                SubscribeWallListObj subscribeWallListObj = (SubscribeWallListObj) wallListObj;
                navSubscribeButton.setText("已追蹤" + "(" + subscribeWallListObj.subs_num + ")");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Comparing with equals against the stored references tells which of the three registered
        // buttons fired.
        if(v.equals(publicButton)) {
            wallPager.setCurrentItem(0, true);
        }
        else if (v.equals(subscribeButton)) {
            wallPager.setCurrentItem(1, true);
        }
        else if(v.equals(navSubscribeButton)) {
            // Uses the explicit-flag createIntent with true, so the token cookie is always set for
            // this page.
            startActivity(NbWebViewActivity.createIntent(this, true, "追蹤中", "https://home.babyjournal.example/app/my/subscribe"));
        }
    }

    @Override
    protected void onUpdateBroadcastReceive() {
        super.onUpdateBroadcastReceive();
        // Zeroed before both pagers are told to update, so both read 0 during their update.
        NbApiUtils.apiWallTime = 0;
        publicPager.onUpdateBroadcastReceive();
        subscribePager.onUpdateBroadcastReceive();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // invalidate only asks the views to redraw; it does not reload wall data the way
        // onUpdateBroadcastReceive does.
        publicPager.invalidate();
        subscribePager.invalidate();
    }
}
