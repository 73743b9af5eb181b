/*
 * Builds the account settings screen as one full-size list on a light gray background, with the
 * row dividers removed.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;

public class NbSettingAccountLayout extends FreeLayout
{
    public ListView accountDetailList;

    public NbSettingAccountLayout(Context context)
    {
        super(context);
        setBackgroundColor(0xFFEAEAEA);

        accountDetailList = addFreeView(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The divider and its height are both cleared so rows butt directly against each other.
        accountDetailList.setDivider(null);
        accountDetailList.setDividerHeight(0);
    }
}
