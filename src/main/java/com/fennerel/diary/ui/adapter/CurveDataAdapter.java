/*
 * Shows one CurveDataItem per Curve and binds each row with its Curve and one Baby shared by all
 * rows.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Curve;
import com.fennerel.diary.ui.adapter.item.CurveDataItem;

import java.util.ArrayList;

public class CurveDataAdapter extends FreeAdapter<Curve, CurveDataItem> {

    /**
     * Fixed at construction; every row is bound against this same Baby, and no setter changes it.
     */
    private Baby baby;

    public CurveDataAdapter(Context context, ArrayList<Curve> curves, Baby baby) {
        super(context, curves);
        this.baby = baby;
    }

    @Override
    public CurveDataItem initView(int index) {
        return new CurveDataItem(getContext());
    }

    @Override
    public void setView(int index, CurveDataItem item) {
        item.setCurve(getItem(index), baby);
    }

}
