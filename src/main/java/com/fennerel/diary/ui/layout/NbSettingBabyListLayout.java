/*
 * Builds the baby list settings screen: a 70-tall gray title line at the top, and a list without
 * dividers anchored BELOW it that fills the remaining height.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;

public class NbSettingBabyListLayout extends FreeLayout
{
    public ListView babyList;

    public NbSettingBabyListLayout(Context context)
    {
        super(context);
        setBackgroundColor(0xFFEAEAEA);

        FreeTextView babyTitle = addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, 70);
        babyTitle.setTextColor(0xFF9A9A9A);
        babyTitle.setTextSizeFitResolution(35);
        babyTitle.setGravity(Gravity.CENTER_VERTICAL);
        babyTitle.setText("我寶寶們..");
        // Left padding indents the title text 35 inside the view's own bounds rather than moving
        // the view.
        setPadding(babyTitle, 35, 0, 0, 0);

        // MATCH_PARENT height combined with BELOW the title leaves the list the full height minus
        // the title's 70.
        babyList = addFreeView(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, babyTitle, new int[]{RelativeLayout.BELOW});
        babyList.setDivider(null);
        babyList.setDividerHeight(0);
    }
}
