/*
 * Lays out a fixed section title above a list that fills the rest of the screen. The title is a
 * separate view rather than a list header, so it stays in place while familyRelList scrolls
 * beneath it.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;

public class NbSettingFamilyListLayout extends FreeLayout {

    public ListView       familyRelList;

    public NbSettingFamilyListLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFFEAEAEA);

        FreeTextView familyTitle = this.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, 70);
        {
            familyTitle.setTextColor(0xFF9A9A9A);
            familyTitle.setTextSizeFitResolution(35f);
            familyTitle.setGravity(Gravity.CENTER_VERTICAL);
            familyTitle.setText("我家人們..");
            setPadding(familyTitle, 35,0,0,0);
        }

        // Placed BELOW the 70-unit title, so the list takes the remaining height.
        familyRelList = this.addFreeView(new ListView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, familyTitle, new int[]{BELOW});
        familyRelList.setDivider(null);
        familyRelList.setDividerHeight(0);
    }
}
