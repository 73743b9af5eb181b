/*
 * Shows one AccountDetailItem per Integer in the list; initView builds a fresh item, and setView
 * passes the Integer at that position to the item as its detail type.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.ui.adapter.item.AccountDetailItem;

import java.util.ArrayList;

public class AccountDetailAdapter extends FreeAdapter<Integer, AccountDetailItem> {

    public AccountDetailAdapter(Context context, ArrayList<Integer> items) {
        super(context, items);
    }

    @Override
    public AccountDetailItem initView(int index) {
        return new AccountDetailItem(getContext());
    }

    @Override
    public void setView(int index, AccountDetailItem item) {
        item.setAccountDetailType(getItem(index));
    }

}
