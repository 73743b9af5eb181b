/*
 * Binds each diary in a DiaryListObj to a HomeDiaryItem row and turns taps on that row into calls
 * on one OnDiaryActionClickListener. setView hands the row its data through setDiary, then wires
 * the row, the comment, share and more controls, and the author area to handlers that look the
 * diary up by position when tapped. A diary's poster is found by matching its uid against the
 * shared posterlist, and the member's babylist travels with most events.
 */
package com.fennerel.diary.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.DiaryListObj;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.item.HomeDiaryItem;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;

import java.util.ArrayList;

public class HomeDiaryAdapter extends FreeAdapter<Diary, HomeDiaryItem> {

    private DiaryListObj diaryListObj;
    private MemberMeObj memberMeObj;

    private ImageLoader imageLoader;

    private OnDiaryActionClickListener mOnDiaryActionClickListener;

    public HomeDiaryAdapter(Context context, MemberMeObj memberMeObj, DiaryListObj diaryListObj) {
        super(context, diaryListObj.diarylist);
        this.memberMeObj = memberMeObj;
        this.diaryListObj = diaryListObj;


        // One loader, built with the placeholder drawable, serves every row and is handed to each
        // item in setView.
        imageLoader = new ImageLoader(context, R.drawable.placeholder);
    }

    @Override
    public HomeDiaryItem initView(int position) {
        return new HomeDiaryItem(getContext());
    }

    @Override
    public void setView(final int position, final HomeDiaryItem item) {

        // The item receives the listener at bind time, which is why setOnDiaryActionClickListener
        // rebinds all rows.
        item.setDiary(memberMeObj, diaryListObj, getItem(position), imageLoader, mOnDiaryActionClickListener);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap that arrives while the row's clickable flag is off is dropped.
                if (!v.isClickable())
                    return;

                // Linear search with no break: the last poster whose uid matches wins, and poster
                // stays null when none match, so receivers must accept null. For posterlist [A uid
                // 5, B uid 5] and a diary with uid 5, B is passed.
                Poster poster = null;
                for (int i = 0; i < diaryListObj.posterlist.size(); i++) {
                    if (TextUtils.equals(getItem(position).uid, diaryListObj.posterlist.get(i).uid)) {
                        poster = diaryListObj.posterlist.get(i);
                    }
                }

                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onViewClick(getItem(position), memberMeObj.babylist, poster);
                }

            }
        });
        // The clickable state read here, after setDiary, decides whether handlers are attached.
        // Clearing them otherwise stops a row that is bound again from firing a handler left by an
        // earlier binding. The image and the comments area share one handler.
        if (item.commentImage.isClickable()) {
            View.OnClickListener commentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!v.isClickable())
                        return;
                    Diary diary = getItem(position);
                    if (mOnDiaryActionClickListener != null) {
                        mOnDiaryActionClickListener.onCommentClick(diary, memberMeObj.babylist);
                    }
                }
            };

            item.commentImage.setOnClickListener(commentClickListener);
            item.commentsLayout.setOnClickListener(commentClickListener);

        }else{
            item.commentImage.setOnClickListener(null);
            item.commentsLayout.setOnClickListener(null);
        }

        if (item.shareImage.isClickable())
            item.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isClickable())
                        return;
                    Diary diary = getItem(position);
                    if (mOnDiaryActionClickListener != null) {
                        mOnDiaryActionClickListener.onShareClick(diary, memberMeObj.babylist);
                    }
                }
            });
        else
            item.shareImage.setOnClickListener(null);

        if (item.moreImage.isClickable())
            item.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isClickable())
                        return;
                    final Diary diary = getItem(position);

                    // The labels double as the action keys checked in onSingleSelectClick, so a
                    // label changed here must be changed there too.
                    final ArrayList<String> items = new ArrayList<String>();
                    items.add("編輯");
                    // Only a diarytype of "11", compared case-insensitively, adds the middle
                    // option.
                    if ("11".equalsIgnoreCase(diary.diarytype)){
                        items.add("成長曲線");
                    }
                    items.add("取消");
                    // The cast requires the adapter's context to be an Activity; any other context
                    // throws ClassCastException when the menu opens.
                    NbSingleSelectDialog.showSlef((Activity) getContext(), "", items, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                        @Override
                        public void onSingleSelectClick(int index) {

                            Poster poster = null;
                            for (int i = 0; i < diaryListObj.posterlist.size(); i++) {
                                if (TextUtils.equals(getItem(position).uid, diaryListObj.posterlist.get(i).uid)) {
                                    poster = diaryListObj.posterlist.get(i);
                                }
                            }

                            // The index is turned back into its label, so it stays right whether
                            // or not the middle option exists. With three options, index 1 calls
                            // onViewClick. With two, index 1 is the last label, and nothing is
                            // called.
                            if (TextUtils.equals(items.get(index), "編輯")) {
                                if (mOnDiaryActionClickListener != null)
                                    mOnDiaryActionClickListener.onEditClick(diary, memberMeObj.babylist, poster);
                            }
                            else if (TextUtils.equals(items.get(index), "成長曲線")) {
                                if (mOnDiaryActionClickListener != null)
                                    mOnDiaryActionClickListener.onViewClick(diary, memberMeObj.babylist, poster);
                            }
                        }
                    });

                }

            });
        else
            item.moreImage.setOnClickListener(null);

        // One handler serves the avatar, name and time. It runs the same poster search as the row
        // handler and may pass null.
        View.OnClickListener posterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isClickable())
                    return;
                if (mOnDiaryActionClickListener != null) {

                    Poster poster = null;
                    for (int i = 0; i < diaryListObj.posterlist.size(); i++) {
                        if (TextUtils.equals(getItem(position).uid, diaryListObj.posterlist.get(i).uid)) {
                            poster = diaryListObj.posterlist.get(i);
                        }
                    }

                    mOnDiaryActionClickListener.onPosterClick(poster);
                }
            }
        };
        item.authorImage.setOnClickListener(posterClickListener);
        item.authorText.setOnClickListener(posterClickListener);
        item.timeText.setOnClickListener(posterClickListener);
    }

    /**
     * Posters are appended too, so the new diaries' uids can be matched. A repeated poster is kept
     * twice, and the search then picks the later copy.
     */
    public void addDiaryListObj(DiaryListObj diaryListObj) {
        this.diaryListObj.diarylist.addAll(diaryListObj.diarylist);
        this.diaryListObj.posterlist.addAll(diaryListObj.posterlist);
        notifyDataSetChanged();
    }

    /**
     * Rebinding is needed because each item got the old listener through setDiary; the anonymous
     * handlers read this field at click time and need no rebind.
     */
    public void setOnDiaryActionClickListener(OnDiaryActionClickListener onDiaryActionClickListener) {
        this.mOnDiaryActionClickListener = onDiaryActionClickListener;
        notifyDataSetChanged();
    }

}
