/*
 * Shows one FamilyBabyItem per Baby; unlike BabyAdapter, it passes no parent flag, so each row is
 * bound from the Baby alone.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.ui.adapter.item.FamilyBabyItem;

import java.util.ArrayList;

public class FamilyBabyAdapter extends FreeAdapter<Baby, FamilyBabyItem> {

    public FamilyBabyAdapter(Context context, ArrayList<Baby> items) {
        super(context, items);
    }

    @Override
    public FamilyBabyItem initView(int index) {
        return new FamilyBabyItem(getContext());
    }

    @Override
    public void setView(int index, FamilyBabyItem item) {
        item.setBaby(getItem(index));
    }

}
