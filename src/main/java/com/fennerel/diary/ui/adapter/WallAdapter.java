/*
 * Binds the main wall of diary entries from a WallListObj: its diarylist is the adapter data, and
 * its posterlist and babylist are passed along with clicks. For each row, setView calls
 * WallItem.setDiary with the shared image loader and listener, then attaches row, comment, share
 * and author click handlers. Row and author clicks look up the poster whose uid matches the
 * diary's uid. addWallListObj merges a further page into the same lists and rebinds.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.WallListObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.item.WallItem;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;

public class WallAdapter extends FreeAdapter<Diary, WallItem> {

    /**
     * Its diarylist is the list passed to the superclass, and addWallListObj appends to it in
     * place.
     */
    private WallListObj wallListObj;
    private OnDiaryActionClickListener mOnDiaryActionClickListener;
    private ImageLoader imageLoader;

    public WallAdapter(Context context, WallListObj wallListObj) {
        super(context, wallListObj.diarylist);
        this.wallListObj = wallListObj;
        // One loader is shared by all rows, with a placeholder drawable for images that have not
        // loaded yet.
        this.imageLoader = new ImageLoader(context, R.drawable.placeholder);
    }

    @Override
    public WallItem initView(int position) {
        return new WallItem(getContext());
    }

    @Override
    public void setView(final int position, WallItem wallItem) {
        wallItem.setDiary(wallListObj, getItem(position), imageLoader, mOnDiaryActionClickListener);

        wallItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The poster list is scanned to the end with no break, so a later poster with the
                // same uid overrides an earlier one. If nothing matches, null is forwarded.
                Poster diaryPoster = null;
                for (int i = 0; i < wallListObj.posterlist.size(); i++) {
                    if (TextUtils.equals(getItem(position).uid, wallListObj.posterlist.get(i).uid)) {
                        diaryPoster = wallListObj.posterlist.get(i);
                    }
                }

                if (mOnDiaryActionClickListener != null)
                    mOnDiaryActionClickListener.onViewClick(getItem(position), wallListObj.babylist, diaryPoster);
            }
        });
        // The clickable state of commentImage at bind time decides whether the comment icon and
        // comment area get a listener or have it removed. Removing it keeps a view bound earlier
        // from firing for the wrong state.
        if (wallItem.commentImage.isClickable()) {
            View.OnClickListener onCommentsClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The same listener is attached to two views, so whichever one was tapped has
                    // its own clickability checked at click time.
                    if (!v.isClickable())
                        return;

                    Diary diary = getItem(position);

                    if (mOnDiaryActionClickListener != null) {
                        mOnDiaryActionClickListener.onCommentClick(diary, wallListObj.babylist);
                    }
                }
            };

            wallItem.commentImage.setOnClickListener(onCommentsClickListener);
            wallItem.commentsLayout.setOnClickListener(onCommentsClickListener);
        } else {
            wallItem.commentImage.setOnClickListener(null);
            wallItem.commentsLayout.setOnClickListener(null);
        }

        // The share listener is attached or cleared the same way, based on shareImage's
        // clickability at bind time.
        if (wallItem.shareImage.isClickable()) {
            wallItem.shareImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Diary diary = getItem(position);

                    if (mOnDiaryActionClickListener != null)
                        mOnDiaryActionClickListener.onShareClick(diary, wallListObj.babylist);
                }
            });
        } else {
            wallItem.shareImage.setOnClickListener(null);
        }

        // The author image, author name and time text all open the same poster, found by uid at
        // click time. The lookup is skipped when no listener is registered.
        View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDiaryActionClickListener != null) {
                    Poster diaryPoster = null;
                    for (int i = 0; i < wallListObj.posterlist.size(); i++) {
                        if (TextUtils.equals(getItem(position).uid, wallListObj.posterlist.get(i).uid)) {
                            diaryPoster = wallListObj.posterlist.get(i);
                        }
                    }
                    mOnDiaryActionClickListener.onPosterClick(diaryPoster);
                }
            }
        };
        wallItem.authorImage.setOnClickListener(onAuthorClickListener);
        wallItem.authorText.setOnClickListener(onAuthorClickListener);
        wallItem.timeText.setOnClickListener(onAuthorClickListener);
    }

    public void addWallListObj(WallListObj newWallListObj) {
        // Appends to the existing lists without checking for duplicates, then rebinds all rows.
        wallListObj.diarylist.addAll(newWallListObj.diarylist);
        wallListObj.posterlist.addAll(newWallListObj.posterlist);
        notifyDataSetChanged();
    }

    public void setOnDiaryActionClickListener(OnDiaryActionClickListener onDiaryActionClickListener) {
        this.mOnDiaryActionClickListener = onDiaryActionClickListener;
        // Rebinding passes the new listener to every row's setDiary call.
        notifyDataSetChanged();
    }
}
