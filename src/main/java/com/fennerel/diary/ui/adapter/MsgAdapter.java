/*
 * Lists Msg entries as MsgItem rows, each bound through setMsg, and appends further pages of
 * messages.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.MsgListObj;
import com.fennerel.diary.model.api.entity.sub.Msg;
import com.fennerel.diary.ui.adapter.item.MsgItem;

import java.util.ArrayList;

public class MsgAdapter extends FreeAdapter<Msg, MsgItem> {

    public MsgAdapter(Context context, ArrayList<Msg> msglist) {
        super(context, msglist);
    }

    @Override
    public MsgItem initView(int position) {
        return new MsgItem(getContext());
    }

    @Override
    public void setView(final int position, MsgItem msgItem) {
        msgItem.setMsg(getItem(position));
    }

    public void addMsgListObj(MsgListObj msgListObj) {
        // A null page is ignored, leaving the list and display unchanged.
        if (msgListObj == null)
            return;

        // The page's msglist goes after the current items, then the view is refreshed.
        addItems(msgListObj.msglist);
        notifyDataSetChanged();
    }

}
