/*
 * Builds a modal message box in code: a dimmed full-screen background holding a centred card with
 * the message and one confirm button. showSlef fills in the text and listener and shows it,
 * reusing one static instance while the same activity asks again. Confirm closes the dialog and
 * then reports BUTTON_POSITIVE. A tap on the dim area cancels unless
 * setCanceledOnTouchOutside(false) was called.
 */
package com.fennerel.diary.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

/**
 * 訊息對話框: a message and one 確定 button.
 */
public class NbAlertDialog extends Dialog {
    /**
     * Shared across showSlef calls and replaced when the call comes from a different activity.
     */
    private static NbAlertDialog dialog;
    private Activity activity;
    private FreeTextView alertText;
    private FreeTextButton confirmButton;
    private DialogInterface.OnClickListener mOnClickListener;
    /**
     * The background view fills the window and handles taps itself, so this flag decides whether
     * such a tap cancels.
     */
    private boolean canceledOnTouchOutside = true;

    public NbAlertDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        init();
    }

    private void init() {
        FreeLayout background = new FreeLayout(getContext());
        background.setFreeLayoutFF();
        background.setBackgroundColor(0x99000000);

        FreeLayout dialogLayout = background.addFreeView(new FreeLayout(getContext()), 550, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        dialogLayout.setBackgroundResource(R.drawable.dialog_bg);
        // Taps on the card must not reach the background, which closes the dialog.
        dialogLayout.setClickable(true);
        background.setPadding(dialogLayout, 35, 30, 35, 15);

        alertText = dialogLayout.addFreeView(new FreeTextView(getContext()), MATCH_PARENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});
        alertText.setGravity(Gravity.CENTER);
        alertText.setTextColor(0xFF666666);
        alertText.setTextSizeFitResolution(36);

        confirmButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), MATCH_PARENT, WRAP_CONTENT, alertText, new int[]{BELOW});
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(0xFFF37A69);
        confirmButton.setTextSizeFitResolution(34);
        confirmButton.setText("確定");
        dialogLayout.setPadding(confirmButton, 10, 5, 10, 5);
        dialogLayout.setMargin(confirmButton, 0, 20, 0, 0);

        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (canceledOnTouchOutside) cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closed first, so a listener that finishes the activity leaves no window behind.
                dismiss();
                if (mOnClickListener != null)
                    mOnClickListener.onClick(NbAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        setContentView(background);
    }

    public static void showSlef(Activity activity, String msg) {
        showSlef(activity, msg, null);
    }

    /**
     * Returns the shared dialog so a caller can change it further, e.g. make it not cancelable.
     */
    public static Dialog showSlef(Activity activity, String msg, DialogInterface.OnClickListener onClickListener) {
        // For example, two calls from one activity reuse a single dialog and change only its text
        // and listener, while a call from another activity builds a new one.
        if (dialog == null || dialog.activity != activity)
            dialog = new NbAlertDialog(activity);
        // Set on every call, so passing null clears the previous caller's listener instead of
        // keeping it.
        dialog.mOnClickListener = onClickListener;
        dialog.alertText.setText(msg);
        // Showing is skipped while the activity is finishing, but the dialog is still returned.
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        // Does nothing while the activity is finishing; the confirm handler still calls the
        // listener after this.
        if (activity.isFinishing())
            return;
        super.dismiss();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOnTouchOutside = cancel;
    }
}
