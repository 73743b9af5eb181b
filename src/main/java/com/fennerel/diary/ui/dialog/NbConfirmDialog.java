/*
 * Shows a modal confirmation box with a message and two buttons over a dimmed full-screen
 * backdrop, fading the box in on show and out on dismiss. One static instance is shared: the
 * static showSlef overloads rebuild it only when the caller passes a different activity, then set
 * the listener, button labels and message before showing it. Both buttons report their choice to
 * the one stored DialogInterface.OnClickListener and then start the animated dismiss. Taps on the
 * transparent areas around the box dismiss it while canceledOnTouchOutside is true.
 */
package com.fennerel.diary.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.LEFT_OF;
import static android.widget.RelativeLayout.RIGHT_OF;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

import java.util.ArrayList;

/**
 * 提示對話框
 */
public class NbConfirmDialog extends Dialog {
    /**
     * Shared by the static helpers and replaced whenever a call passes a different activity, so
     * the helpers show it only from the activity it was built with.
     */
    private static NbConfirmDialog dialog;
    private Activity activity;
    private FreeLayout dialogLayout;
    private FreeTextView alertText;
    private FreeTextButton confirmButton;
    private FreeTextButton cancelButton;

    private DialogInterface.OnClickListener mOnClickListener;
    private ArrayList<View> dismissViews = new ArrayList<>();
    private Animation showAnimation, dismissAnimation;
    /**
     * Read by the four surrounding touch views; starts as true and is changed through
     * setCanceledOnTouchOutside.
     */
    boolean canceledOnTouchOutside = true;

    public NbConfirmDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The context must be an Activity because it is cast here; any other Context throws
        // ClassCastException. The stored activity is compared by the static helpers and checked by
        // dismiss.
        this.activity = (Activity) context;
        init();
    }

    private void init() {
        FreeLayout background = new FreeLayout(getContext());
        background.setFreeLayoutFF();
        background.setBackgroundColor(0x99000000);

        dialogLayout = background.addFreeView(new FreeLayout(getContext()), 550, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        dialogLayout.setBackgroundResource(R.drawable.dialog_bg);
        background.setPadding(dialogLayout, 35, 15, 35, 15);

        alertText = dialogLayout.addFreeView(new FreeTextView(getContext()), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});
        alertText.setGravity(Gravity.CENTER);
        alertText.setTextColor(0xFF666666);
        alertText.setTextSizeFitResolution(36);

        // The box is 550 wide and each button 275, so the two buttons take half each, with confirm
        // pinned to the right and cancel placed to its left.
        confirmButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), 275, WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT}, alertText, new int[]{BELOW});
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(0xFFF37A69);
        confirmButton.setTextSizeFitResolution(34);
        confirmButton.setText("確定");
        dialogLayout.setPadding(confirmButton, 10, 5, 20, 5);
        dialogLayout.setMargin(confirmButton, 0, 10, 0, 0);

        cancelButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), 275, WRAP_CONTENT, alertText, new int[]{BELOW}, confirmButton, new int[]{LEFT_OF});
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(0xFF333333);
        cancelButton.setTextSizeFitResolution(34);
        cancelButton.setText("取消");
        dialogLayout.setPadding(cancelButton, 20, 5, 10, 5);
        dialogLayout.setMargin(cancelButton, 0, 10, 0, 0);

        // Four transparent views fill the space above, below, right and left of the box. Because
        // the backdrop fills the whole window, taps outside the box land on these views.
        View topTouchView = background.addFreeView(new View(getContext()), MATCH_PARENT, MATCH_PARENT, dialogLayout, new int[]{ABOVE});
        topTouchView.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(topTouchView);
        View bottomTouchView = background.addFreeView(new View(getContext()), MATCH_PARENT, MATCH_PARENT, dialogLayout, new int[]{BELOW});
        bottomTouchView.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(bottomTouchView);
        View rightTouchView = background.addFreeView(new View(getContext()), MATCH_PARENT, MATCH_PARENT, dialogLayout, new int[]{RIGHT_OF});
        rightTouchView.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(rightTouchView);
        View leftTouchView = background.addFreeView(new View(getContext()), MATCH_PARENT, MATCH_PARENT, dialogLayout, new int[]{LEFT_OF});
        leftTouchView.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(leftTouchView);
        for (View v : dismissViews)
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Outside taps are ignored once setCanceledOnTouchOutside(false) has been
                    // called.
                    if (!canceledOnTouchOutside)
                        return;
                    dismiss();
                }
            });

        // The dimmed backdrop, not the box, becomes the window content, so the box is centred
        // inside a full-screen view.
        setContentView(background);

        setListener();
    }

    /**
     * Each button first reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, if one is set,
     * and only then starts the animated dismiss, so the dialog is still showing during the
     * callback. With no listener, a button just closes the dialog.
     */
    private void setListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(NbConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(NbConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        });
    }

    /**
     * Returns this for chaining. Only one listener is kept, so each call replaces the previous
     * one; null leaves the buttons closing the dialog with no callback.
     */
    public NbConfirmDialog setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    /**
     * Reuses the one shared dialog unless it was built for another activity. Resets both
     * labels because the instance may still hold custom labels from the five-argument overload.
     */
    public static void showSlef(Activity activity, String msg, DialogInterface.OnClickListener onClickListener) {
        if (dialog == null || dialog.activity != activity)
            dialog = new NbConfirmDialog(activity);
        dialog.setOnClickListener(onClickListener);
        dialog.confirmButton.setText("確定");
        dialog.cancelButton.setText("取消");
        // If the activity is finishing, the instance is still created and configured but not
        // shown.
        if (!activity.isFinishing()) {
            // An empty or null message hides the text view. Clearing the text keeps an earlier
            // message from staying in the reused instance.
            if (TextUtils.isEmpty(msg)) {
                dialog.alertText.setVisibility(View.GONE);
                dialog.alertText.setText(null);
            } else {
                dialog.alertText.setVisibility(View.VISIBLE);
                dialog.alertText.setText(msg);
            }
            dialog.show();
        }
    }

    /**
     * Same flow as the three-argument overload but with caller-chosen button labels, which are
     * applied even when the activity is finishing.
     */
    public static void showSlef(Activity activity, String btnConfirmText, String btnCancelText, String msg, DialogInterface.OnClickListener onClickListener) {
        if (dialog == null || dialog.activity != activity)
            dialog = new NbConfirmDialog(activity);
        dialog.setOnClickListener(onClickListener);
        dialog.confirmButton.setText(btnConfirmText);
        dialog.cancelButton.setText(btnCancelText);
        if (!activity.isFinishing()) {
            if (TextUtils.isEmpty(msg)) {
                dialog.alertText.setVisibility(View.GONE);
                dialog.alertText.setText(null);
            } else {
                dialog.alertText.setVisibility(View.VISIBLE);
                dialog.alertText.setText(msg);
            }
            dialog.show();
        }
    }

    /**
     * Does nothing if no dialog has been created; otherwise runs the animated dismiss below.
     */
    public static void dismissSelf() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void show() {
        // The window is shown first so the 500 ms fade-in runs on an attached view. The fade
        // applies only to the box, not the dimmed backdrop.
        super.show();
        dialogLayout.startAnimation(getShowAnimation());
    }

    @Override
    public void dismiss() {
        // Returns without animating when the activity is already destroyed.
        if (activity.isDestroyed())
            return;
        dialogLayout.startAnimation(getDismissAnimation());
        // The real dismiss waits 250 ms, matching the fade-out duration in getDismissAnimation, so
        // the box fades fully before the window goes. Changing one value without the other either
        // cuts the fade short or leaves an invisible box on screen for a moment.
        dialogLayout.postDelayed(new Runnable() {
            public void run() {
                // The activity may be destroyed during the 250 ms delay, so this is checked
                // again before the real dismiss.
                if (activity.isDestroyed())
                    return;
                NbConfirmDialog.super.dismiss();
            }
        }, 250L);
    }

    /**
     * Built once and cached; the same animation object is restarted on every show.
     */
    private Animation getShowAnimation() {
        if (showAnimation == null) {
            AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
            animation.setDuration(500L);
            showAnimation = animation;
        }
        return showAnimation;
    }

    /**
     * The 250 ms duration must stay equal to the delay used in dismiss.
     */
    private Animation getDismissAnimation() {
        if (dismissAnimation == null) {
            AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
            animation.setDuration(250L);
            dismissAnimation = animation;
        }
        return dismissAnimation;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

}
