/*
 * Shows setting rows, each identified by an Integer type, and forwards taps to an
 * OnSettingClickListener. The avatar image and the change-header button raise their own events,
 * and a tap elsewhere on the row reports that row's type.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.view.View;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.ui.adapter.item.SettingItem;

import java.util.ArrayList;

public class SettingAdapter extends FreeAdapter<Integer, SettingItem> {

    private OnSettingClickListener mOnSettingClickListener;

    public SettingAdapter(Context context, ArrayList<Integer> types) {
        super(context, types);
    }

    @Override
    public SettingItem initView(int position) {
        return new SettingItem(getContext());
    }

    @Override
    public void setView(final int position, SettingItem settingItem) {
        settingItem.setSettingType(getItem(position));
        // The avatar and header handlers are attached on every row, whatever its type.
        settingItem.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSettingClickListener != null)
                    mOnSettingClickListener.onAvatarClick();
            }
        });
        settingItem.changeHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSettingClickListener != null)
                    mOnSettingClickListener.onHeaderClick();
            }
        });
        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Integer at position is unboxed to int here, so a null entry in types throws
                // NullPointerException on tap.
                if (mOnSettingClickListener != null)
                    mOnSettingClickListener.onSettingClick(getItem(position));
            }
        });
    }

    /**
     * No refresh is needed, because the handlers read this field at click time; while it is null,
     * taps do nothing.
     */
    public void setOnSettingClickListener(OnSettingClickListener onSettingClickListener) {
        this.mOnSettingClickListener = onSettingClickListener;
    }

    public interface OnSettingClickListener{

        public void onAvatarClick();

        public void onHeaderClick();

        public void onSettingClick(int type);

    }
}
