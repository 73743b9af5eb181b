/*
 * Shows a modal busy indicator built in code: a lightly dimmed background with a centred card
 * holding an indeterminate spinner and an optional message below it. showSelf reuses one static
 * instance per activity, updates the message, shows the dialog and returns it. dismissSelf closes
 * the instance that showSelf last used. The background has no click handler.
 */
package com.fennerel.diary.ui.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

/**
 * 處理中: a spinner with an optional message. Showing it again while it is up only changes the
 * message.
 */
public class NbProgressDialog extends Dialog {
    /**
     * Shared by showSelf and dismissSelf. After another activity calls showSelf, this points to
     * that activity's dialog, so dismissSelf affects only the new one.
     */
    private static NbProgressDialog dialog;
    private Activity activity;
    private FreeTextView messageText;

    public NbProgressDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        init();
    }

    private void init() {
        FreeLayout background = new FreeLayout(getContext());
        background.setFreeLayoutFF();
        background.setBackgroundColor(0x66000000);

        FreeLayout dialogLayout = background.addFreeView(new FreeLayout(getContext()), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        dialogLayout.setBackgroundResource(R.drawable.dialog_bg);
        background.setPadding(dialogLayout, 40, 30, 40, 30);

        ProgressBar progressBar = dialogLayout.addFreeView(new ProgressBar(getContext()), 80, 80, new int[]{CENTER_HORIZONTAL});
        progressBar.setIndeterminate(true);

        messageText = dialogLayout.addFreeView(new FreeTextView(getContext()), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, progressBar, new int[]{BELOW});
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(0xFF666666);
        messageText.setTextSizeFitResolution(34);
        dialogLayout.setMargin(messageText, 0, 20, 0, 0);

        setContentView(background);
    }

    public static NbProgressDialog showSelf(Activity activity, String msg) {
        if (dialog == null || dialog.activity != activity)
            dialog = new NbProgressDialog(activity);
        // An empty or null msg hides the text, leaving only the spinner.
        dialog.messageText.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        dialog.messageText.setText(msg);
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    public static void dismissSelf() {
        // Does nothing when showSelf was never called; dismissing a dialog that is not showing has
        // no effect.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void dismiss() {
        // Ignored while the activity is finishing.
        if (activity.isFinishing())
            return;
        super.dismiss();
    }
}
