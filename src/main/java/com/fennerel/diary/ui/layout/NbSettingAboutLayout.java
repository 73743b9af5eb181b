/*
 * Builds the about settings screen as one full-size list on a light gray background, with the row
 * dividers removed.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;

public class NbSettingAboutLayout extends FreeLayout
{
    public ListView aboutList;

    public NbSettingAboutLayout(Context context)
    {
        super(context);
        setBackgroundColor(0xFFEAEAEA);

        aboutList = addFreeView(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The divider and its height are both cleared so rows butt directly against each other.
        aboutList.setDivider(null);
        aboutList.setDividerHeight(0);
    }
}
