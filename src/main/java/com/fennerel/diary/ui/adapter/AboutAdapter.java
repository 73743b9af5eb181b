/*
 * Lists About rows: each Integer in the list is a type code, and every row is a new AboutItem
 * whose type is set from the code at its position.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.ui.adapter.item.AboutItem;

import java.util.ArrayList;

public class AboutAdapter extends FreeAdapter<Integer, AboutItem> {

    public AboutAdapter(Context context, ArrayList<Integer> items) {
        super(context, items);
    }

    @Override
    public AboutItem initView(int index) {
        return new AboutItem(getContext());
    }

    @Override
    public void setView(int index, AboutItem item) {
        item.setAboutType(getItem(index));
    }

}
