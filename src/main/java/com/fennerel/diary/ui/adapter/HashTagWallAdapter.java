/*
 * Shows the diaries of a hashtag wall, taking its rows from the diary list of a HashTagWallListObj
 * that also holds the posters and babies. setView lets HashTagWallItem fill each row. It then
 * wires the row, comment, share and author clicks to an optional OnDiaryActionClickListener,
 * looking up the diary's poster by uid where a poster is needed. addWallListObj appends a further
 * page of diaries and posters to the same object and refreshes. Setting the listener also
 * refreshes, because rows receive it at bind time.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.HashTagWallListObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.item.HashTagWallItem;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;

public class HashTagWallAdapter extends FreeAdapter<Diary, HashTagWallItem> {

    /**
     * Source of the rows and of the poster and baby lists that every click handler uses.
     */
    private HashTagWallListObj wallListObj;
    private OnDiaryActionClickListener mOnDiaryActionClickListener;
    private ImageLoader imageLoader;

    public HashTagWallAdapter(Context context, HashTagWallListObj wallListObj) {
        super(context, wallListObj.diarylist);
        this.wallListObj = wallListObj;
        imageLoader = new ImageLoader(context, R.drawable.placeholder);
    }

    @Override
    public HashTagWallItem initView(int index) {
        return new HashTagWallItem(getContext());
    }

    @Override
    public void setView(final int index, HashTagWallItem item) {
        item.setDiary(wallListObj, getItem(index), imageLoader, mOnDiaryActionClickListener);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Poster poster = null;
                // Scans every poster without breaking, so the last uid match wins;
                // TextUtils.equals treats two null uids as equal, and poster stays null if nothing
                // matches.
                for (int i = 0; i < wallListObj.posterlist.size(); i++) {
                    if (TextUtils.equals(getItem(index).uid, wallListObj.posterlist.get(i).uid)) {
                        poster = wallListObj.posterlist.get(i);
                    }
                }
                if (mOnDiaryActionClickListener != null) {
                    mOnDiaryActionClickListener.onViewClick(getItem(index), wallListObj.babylist, poster);
                }
            }
        });
        // Clickability is read after setDiary, so these handlers follow whatever that call set;
        // otherwise the listeners are cleared, so a recycled row keeps none from an earlier diary.
        if (item.commentImage.isClickable()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same handler serves both the icon and the layout, and a tap is dropped
                    // if the tapped view is not clickable at that moment.
                    if (!view.isClickable()) {
                        return;
                    }
                    Diary diary = getItem(index);
                    if (mOnDiaryActionClickListener != null) {
                        mOnDiaryActionClickListener.onCommentClick(diary, wallListObj.babylist);
                    }
                }
            };
            item.commentImage.setOnClickListener(onClickListener);
            item.commentsLayout.setOnClickListener(onClickListener);
        } else {
            item.commentImage.setOnClickListener(null);
            item.commentsLayout.setOnClickListener(null);
        }
        if (item.shareImage.isClickable()) {
            item.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Diary diary = getItem(index);
                    if (mOnDiaryActionClickListener != null) {
                        mOnDiaryActionClickListener.onShareClick(diary, wallListObj.babylist);
                    }
                }
            });
        } else {
            item.shareImage.setOnClickListener(null);
        }
        // One handler serves the author image, name and time. The poster lookup runs only when a
        // listener is set, and a null poster is still passed on.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDiaryActionClickListener != null) {
                    Poster poster = null;
                    for (int i = 0; i < wallListObj.posterlist.size(); i++) {
                        if (TextUtils.equals(getItem(index).uid, wallListObj.posterlist.get(i).uid)) {
                            poster = wallListObj.posterlist.get(i);
                        }
                    }
                    mOnDiaryActionClickListener.onPosterClick(poster);
                }
            }
        };
        item.authorImage.setOnClickListener(onClickListener);
        item.authorText.setOnClickListener(onClickListener);
        item.timeText.setOnClickListener(onClickListener);
    }

    public void addWallListObj(HashTagWallListObj newWallListObj) {
        // Diaries and posters are appended, never replaced, so earlier pages stay listed.
        wallListObj.diarylist.addAll(newWallListObj.diarylist);
        wallListObj.posterlist.addAll(newWallListObj.posterlist);
        notifyDataSetChanged();
    }

    public void setOnDiaryActionClickListener(OnDiaryActionClickListener listener) {
        // Refreshes because setDiary receives the listener at bind time, so rows bound earlier
        // would keep the old listener.
        mOnDiaryActionClickListener = listener;
        notifyDataSetChanged();
    }

}
