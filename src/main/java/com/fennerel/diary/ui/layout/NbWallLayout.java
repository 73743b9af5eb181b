/*
 * Builds a two-tab wall screen: a row of two text tabs above a ViewPager that takes the rest of
 * the height. The tabs' look is set only here, with the public tab starting selected, and nothing
 * in this class updates tab backgrounds or text colours when wallPager changes page.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbWallLayout extends FreeLayout {

    public FreeTextView publicButton;
    public FreeTextView subscribeButton;
    public ViewPager    wallPager;

    public NbWallLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFFEAEAEA);

        FreeLayout buttonLayout = this.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        {
            publicButton = buttonLayout.addFreeView(new FreeTextView(context), 375, LayoutParams.WRAP_CONTENT);
            publicButton.setGravity(Gravity.CENTER);
            publicButton.setTextSizeFitResolution(40f);
            publicButton.setTextColor(0xFF000000);
            publicButton.setText("公開日記");
            publicButton.setBackgroundResource(R.drawable.tab_selected);
            setPadding(publicButton, 0, 28, 0, 22);

            // Two 375-unit tabs side by side make a row 750 units wide; RIGHT_OF puts this tab
            // directly after the public tab.
            subscribeButton = buttonLayout.addFreeView(new FreeTextView(context), 375, LayoutParams.WRAP_CONTENT, publicButton, new int[]{RIGHT_OF});
            subscribeButton.setGravity(Gravity.CENTER);
            subscribeButton.setTextSizeFitResolution(40f);
            subscribeButton.setTextColor(0xFF888888);
            subscribeButton.setText("追蹤的日記");
            subscribeButton.setBackgroundResource(R.drawable.tab_unselected);
            setPadding(subscribeButton, 0, 28, 0, 22);
        }

        // Placed BELOW the tab row, whose height comes from the tabs' text plus their 28 and 22
        // padding.
        wallPager = this.addFreeView(new ViewPager(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, buttonLayout, new int[]{BELOW});
    }
}
