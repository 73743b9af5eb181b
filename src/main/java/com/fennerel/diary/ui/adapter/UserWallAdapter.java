/*
 * Binds a user's wall of diary entries from a UserWallListObj: its diarylist is the adapter data,
 * and its posterlist and babylist feed the click callbacks. setView hands each diary to
 * UserWallItem.setDiary, then wires row, comment, share and author clicks to the
 * OnDiaryActionClickListener. For row and author clicks it looks up the poster whose uid equals
 * the diary's uid. addWallListObj appends another page's diaries and posters to the same lists and
 * then rebinds.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.UserWallListObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.item.UserWallItem;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;

public class UserWallAdapter extends FreeAdapter<Diary, UserWallItem> {

    /**
     * addWallListObj grows the diarylist that was given to the superclass instead of handing over
     * a new list.
     */
    private UserWallListObj wallListObj;
    private ImageLoader imageLoader;
    private OnDiaryActionClickListener mOnDiaryActionClickListener;

    public UserWallAdapter(Context context, UserWallListObj wallListObj) {
        super(context, wallListObj.diarylist);
        this.wallListObj = wallListObj;
        // A single loader with the placeholder drawable is created per adapter and shared by every
        // row through setDiary.
        this.imageLoader = new ImageLoader(context, R.drawable.placeholder);
    }

    @Override
    public UserWallItem initView(int position) {
        return new UserWallItem(getContext());
    }

    @Override
    public void setView(final int position, UserWallItem userWallItem) {
        userWallItem.setDiary(wallListObj, getItem(position), imageLoader, mOnDiaryActionClickListener);
        userWallItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan has no break, so when several posters share the uid the last one wins.
                // When none matches, diaryPoster stays null and null is passed to onViewClick.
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
        // Comment listeners are attached only when commentImage is clickable at bind time.
        // Otherwise both views are cleared, so a view bound earlier keeps no stale listener.
        if (userWallItem.commentImage.isClickable()) {
            View.OnClickListener onCommentsClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clickability is checked again at click time because commentsLayout shares
                    // this listener, so v may be either view.
                    if (!v.isClickable())
                        return;

                    Diary diary = getItem(position);

                    if (mOnDiaryActionClickListener != null)
                        mOnDiaryActionClickListener.onCommentClick(diary, wallListObj.babylist);
                }
            };

            userWallItem.commentImage.setOnClickListener(onCommentsClickListener);
            userWallItem.commentsLayout.setOnClickListener(onCommentsClickListener);
        } else {
            userWallItem.commentImage.setOnClickListener(null);
            userWallItem.commentsLayout.setOnClickListener(null);
        }

        if (userWallItem.shareImage.isClickable()) {
            userWallItem.shareImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Diary diary = getItem(position);

                    if (mOnDiaryActionClickListener != null)
                        mOnDiaryActionClickListener.onShareClick(diary, wallListObj.babylist);
                }
            });
        } else {
            userWallItem.shareImage.setOnClickListener(null);
        }

        // The poster lookup is the same as for the row click but runs only when a listener is
        // registered. One instance serves the author image, the author name and the time text.
        View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        userWallItem.authorImage.setOnClickListener(onAuthorClickListener);
        userWallItem.authorText.setOnClickListener(onAuthorClickListener);
        userWallItem.timeText.setOnClickListener(onAuthorClickListener);
    }

    public void addWallListObj(UserWallListObj newWallListObj) {
        // New entries are appended in place without any duplicate check, so positions already
        // bound stay valid.
        wallListObj.diarylist.addAll(newWallListObj.diarylist);
        wallListObj.posterlist.addAll(newWallListObj.posterlist);
        notifyDataSetChanged();
    }

    public void setOnDiaryActionClickListener(OnDiaryActionClickListener onDiaryActionClickListener) {
        this.mOnDiaryActionClickListener = onDiaryActionClickListener;
        // Rebinds so that each row's setDiary call receives the new listener.
        notifyDataSetChanged();
    }

}
