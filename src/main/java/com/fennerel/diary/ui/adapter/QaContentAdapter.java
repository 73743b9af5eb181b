/*
 * Binds each QaData in the given list to a QaContentItem row through setQaData. It offers no
 * method to add entries after construction.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.sub.QaData;
import com.fennerel.diary.ui.adapter.item.QaContentItem;

import java.util.ArrayList;

public class QaContentAdapter extends FreeAdapter<QaData, QaContentItem> {

    public QaContentAdapter(Context context, ArrayList<QaData> qalist) {
        super(context, qalist);
    }

    @Override
    public QaContentItem initView(int position) {
        return new QaContentItem(getContext());
    }

    @Override
    public void setView(final int position, QaContentItem qaContentItem) {
        qaContentItem.setQaData(getItem(position));
    }
}
