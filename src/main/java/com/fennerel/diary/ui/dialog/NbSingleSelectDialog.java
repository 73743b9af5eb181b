/*
 * Offers a one-choice list in a dialog built in code: a centred card with an optional title over a
 * scrolling column of option rows, on a dimmed background that cancels on tap. showSlef reuses one
 * static instance per activity, sets the title, rebuilds the rows from the list and stores the
 * listener before showing. A row's click closes the dialog and then passes the row's position on.
 * Cancelling reports nothing.
 */
package com.fennerel.diary.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

import java.util.ArrayList;

/**
 * A list of options; a tap closes the dialog and reports the option's index in the items.
 */
public class NbSingleSelectDialog extends Dialog {
    /**
     * Shared by showSlef and replaced when a different activity calls it.
     */
    private static NbSingleSelectDialog dialog;
    private Activity activity;
    /**
     * Kept as a field because setItems sizes each row and separator through its addFreeLinearView.
     */
    private FreeLayout dialogLayout;
    private FreeTextView titleText;
    private LinearLayout itemLayout;
    private OnSingleSelectClickListener mOnSingleSelectClickListener;

    public NbSingleSelectDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        init();
    }

    private void init() {
        FreeLayout background = new FreeLayout(getContext());
        background.setFreeLayoutFF();
        background.setBackgroundColor(0x99000000);

        dialogLayout = background.addFreeView(new FreeLayout(getContext()), 550, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        dialogLayout.setBackgroundResource(R.drawable.dialog_bg);
        // Absorbs taps on the card, including gaps between rows, so they don't reach the
        // background's cancel handler.
        dialogLayout.setClickable(true);
        background.setPadding(dialogLayout, 35, 20, 35, 20);

        titleText = dialogLayout.addFreeView(new FreeTextView(getContext()), MATCH_PARENT, WRAP_CONTENT);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(0xFF4A4A4A);
        titleText.setTextSizeFitResolution(36);
        dialogLayout.setPadding(titleText, 0, 10, 0, 20);

        // Long lists (e.g. 19 relations) scroll inside the card.
        ScrollView scrollView = dialogLayout.addFreeView(new ScrollView(getContext()), MATCH_PARENT, WRAP_CONTENT, titleText, new int[]{BELOW});
        itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemLayout);

        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(background);
    }

    private void setItems(ArrayList<String> items) {
        // Clears the rows from the previous call, since the same instance is reused.
        itemLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0)
                dialogLayout.addFreeLinearView(itemLayout, new View(getContext()), MATCH_PARENT, 1).setBackgroundColor(0xFFDDDDDD);
            FreeTextView itemText = dialogLayout.addFreeLinearView(itemLayout, new FreeTextView(getContext()), MATCH_PARENT, 90);
            itemText.setGravity(Gravity.CENTER);
            itemText.setTextColor(0xFF2343CA);
            itemText.setTextSizeFitResolution(34);
            itemText.setText(items.get(i));
            // Copied to a final local so each click handler keeps its own index; the third row
            // reports 2.
            final int which = i;
            itemText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes first, then reports, whether or not a listener is set.
                    dismiss();
                    if (mOnSingleSelectClickListener != null)
                        mOnSingleSelectClickListener.onSingleSelectClick(which);
                }
            });
        }
    }

    /**
     * An empty title hides the title row.
     */
    public static void showSlef(Activity activity, String title, ArrayList<String> items, OnSingleSelectClickListener listener) {
        if (dialog == null || dialog.activity != activity)
            dialog = new NbSingleSelectDialog(activity);
        dialog.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        dialog.titleText.setText(title);
        // items must not be null; an empty list leaves only the title.
        dialog.setItems(items);
        // The handlers read this field at click time, so the listener from the latest call
        // receives the choice.
        dialog.mOnSingleSelectClickListener = listener;
        if (!activity.isFinishing())
            dialog.show();
    }

    @Override
    public void dismiss() {
        // Ignored while the activity is finishing.
        if (activity.isFinishing())
            return;
        super.dismiss();
    }

    public interface OnSingleSelectClickListener {
        void onSingleSelectClick(int which);
    }
}
