/*
 * Shows QaList entries as QaListItem rows and appends later pages from a QaListObj through
 * addQaListObj.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.QaListObj;
import com.fennerel.diary.model.api.entity.sub.QaList;
import com.fennerel.diary.ui.adapter.item.QaListItem;

import java.util.ArrayList;

public class QaListAdapter extends FreeAdapter<QaList, QaListItem> {

    public QaListAdapter(Context context, ArrayList<QaList> qalist) {
        super(context, qalist);
    }

    @Override
    public QaListItem initView(int position) {
        return new QaListItem(getContext());
    }

    @Override
    public void setView(final int position, QaListItem qaListItem) {
        qaListItem.setQaList(getItem(position));
    }

    public void addQaListObj(QaListObj qaListObj){
        // A null page is skipped. Otherwise its qalist is added after the current items, and the
        // rows are refreshed.
        if (qaListObj == null)
            return;

        addItems(qaListObj.qalist);
        notifyDataSetChanged();
    }

}
