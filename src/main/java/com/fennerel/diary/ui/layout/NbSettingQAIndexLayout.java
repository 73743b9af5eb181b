/*
 * Shows a list of earlier questions or, when that list has nothing to show, a prompt with an ask
 * button in its place. The empty view is a sibling added before the list, and setEmptyView leaves
 * the switching between the two to ListView.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;

public class NbSettingQAIndexLayout extends FreeLayout {

    public ListView       qaIndexList;
    public FreeTextButton askButton;

    public NbSettingQAIndexLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFFFFFFFF);

        FreeLayout emptyView = this.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        {
            FreeTextView emptyText = emptyView.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});
            emptyText.setTextColor(0xFF4A4A4A);
            emptyText.setTextSizeFitResolution(35f);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setText("若您使用此 App 有任何疑問，請按這裡留言給我們");
            setMargin(emptyText, 0, 80, 0, 0);

            askButton = emptyView.addFreeView(new FreeTextButton(context), 500, 60, new int[]{CENTER_HORIZONTAL}, emptyText, new int[]{BELOW});
            {
                askButton.setBackgroundColor(0xFF057DFC);
                askButton.setTextColor(0xFFFFFFFF);
                askButton.setTextSizeFitResolution(40f);
                askButton.setGravity(Gravity.CENTER);
                askButton.setText("發問");
                setMargin(askButton, 0, 20, 0, 0);
            }
        }

        qaIndexList = this.addFreeView(new ListView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        qaIndexList.setDivider(null);
        qaIndexList.setDividerHeight(0);
        // AdapterView shows emptyView and hides the list whenever the adapter is null or empty.
        // Before any adapter is set, the prompt and askButton are what appears; once rows exist,
        // the list covers the area instead.
        qaIndexList.setEmptyView(emptyView);
    }
}
