/*
 * Shows one BabyItem per Baby and passes each item the same isParents flag given to the
 * constructor.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.ui.adapter.item.BabyItem;

import java.util.ArrayList;

public class BabyAdapter extends FreeAdapter<Baby, BabyItem> {

    /**
     * The default true is always replaced by the constructor argument, and the flag is the same
     * for every row.
     */
    private boolean isParents = true;

    public BabyAdapter(Context context, ArrayList<Baby> items, boolean isParents) {
        super(context, items);
        this.isParents = isParents;
    }

    @Override
    public BabyItem initView(int index) {
        return new BabyItem(getContext());
    }

    @Override
    public void setView(int index, BabyItem item) {
        item.setBaby(getItem(index), isParents);
    }

}
