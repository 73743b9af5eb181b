/*
 * Builds the message screen: a full-size list without row dividers, plus a small progress
 * indicator centered at the top that stays hidden until other code shows it. The bar is added
 * after the list, so when visible it is drawn above the rows.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.fennerel.diary.ui.view.CustomProgressBar;

public class NbMessageLayout extends FreeLayout
{
    public ListView messageList;
    public CustomProgressBar progressBar;

    public NbMessageLayout(Context context)
    {
        super(context);
        setBackgroundColor(0xFFEAEAEA);

        messageList = addFreeView(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing both the divider and its height lets rows sit flush; any spacing between rows
        // has to come from the row views themselves.
        messageList.setDivider(null);
        messageList.setDividerHeight(0);

        progressBar = addFreeView(new CustomProgressBar(context), 65, 65, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        // INVISIBLE keeps the bar laid out in its spot while hidden.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
