/*
 * Wraps one divider-less list that fills the whole screen on a light grey background, with rows
 * supplied through settingList's adapter.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;

public class NbSettingLayout extends FreeLayout {

    public ListView settingList;

    public NbSettingLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFFEAEAEA);

        settingList = this.addFreeView(new ListView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        settingList.setDivider(null);
        settingList.setDividerHeight(0);
    }
}
