/*
 * Shows one FamilyItem per Family in the list, binding each row by handing it the Family at its
 * position.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.sub.Family;
import com.fennerel.diary.ui.adapter.item.FamilyItem;

import java.util.ArrayList;

public class FamilyAdapter extends FreeAdapter<Family, FamilyItem> {

    public FamilyAdapter(Context context, ArrayList<Family> items) {
        super(context, items);
    }

    @Override
    public FamilyItem initView(int index) {
        return new FamilyItem(getContext());
    }

    @Override
    public void setView(int index, FamilyItem item) {
        item.setFamily(getItem(index));
    }

}
