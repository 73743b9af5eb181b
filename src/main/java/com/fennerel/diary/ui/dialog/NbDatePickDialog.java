/*
 * Lets the user pick a day in a dialog built in code. A centred card holds a DatePicker, an
 * optional suggested-date button under it, and 取消 / 確定 below that. showSlef reuses one static
 * instance per activity, sets the picker to the given date, shows or hides the suggestion and
 * stores the listener. The confirm and suggestion buttons both go through pick, which dismisses
 * and then hands a Date to the listener. 取消, a tap on the dim area or cancel close the dialog
 * without calling the listener.
 */
package com.fennerel.diary.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.LEFT_OF;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day. The date handed to the listener is that day at 00:00 local time.
 */
public class NbDatePickDialog extends Dialog {
    /**
     * Shared by showSlef and rebuilt when the calling activity changes.
     */
    private static NbDatePickDialog dialog;
    private Activity activity;
    private DatePicker datePicker;
    private FreeTextButton suggestButton;
    /**
     * Handed to the listener unchanged when the suggestion button is tapped, so its time of day is
     * passed on as given.
     */
    private Date suggestedDate;
    private OnDatePickListener mOnDatePickListener;

    public NbDatePickDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        init();
    }

    private void init() {
        FreeLayout background = new FreeLayout(getContext());
        background.setFreeLayoutFF();
        background.setBackgroundColor(0x99000000);

        FreeLayout dialogLayout = background.addFreeView(new FreeLayout(getContext()), 650, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        dialogLayout.setBackgroundResource(R.drawable.dialog_bg);
        // Consumes taps on the card, so only taps on the dim area reach the background's cancel
        // handler.
        dialogLayout.setClickable(true);
        background.setPadding(dialogLayout, 25, 15, 25, 15);

        datePicker = dialogLayout.addFreeView(new DatePicker(getContext()), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});

        // Shown only when a suggested date is given: one tap picks it.
        suggestButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), MATCH_PARENT, WRAP_CONTENT, datePicker, new int[]{BELOW});
        suggestButton.setBackgroundColor(Color.TRANSPARENT);
        suggestButton.setGravity(Gravity.CENTER);
        suggestButton.setTextColor(0xFF2343CA);
        suggestButton.setTextSizeFitResolution(34);
        dialogLayout.setPadding(suggestButton, 10, 10, 10, 10);

        FreeTextButton confirmButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), 300, WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT}, suggestButton, new int[]{BELOW});
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(0xFFF37A69);
        confirmButton.setTextSizeFitResolution(34);
        confirmButton.setText("確定");
        dialogLayout.setPadding(confirmButton, 10, 10, 10, 10);

        FreeTextButton cancelButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), 300, WRAP_CONTENT, suggestButton, new int[]{BELOW}, confirmButton, new int[]{LEFT_OF});
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(0xFF333333);
        cancelButton.setTextSizeFitResolution(34);
        cancelButton.setText("取消");
        dialogLayout.setPadding(cancelButton, 10, 10, 10, 10);

        background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so any OnCancelListener a caller set is also
                // fired.
                cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes every field, so the time is 00:00:00.000 in the default time zone
                // and not the current time. getMonth() is zero-based, as Calendar.MONTH expects,
                // so it passes through unchanged.
                calendar.clear();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                pick(calendar.getTime());
            }
        });
        suggestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pick(suggestedDate);
            }
        });
        setContentView(background);
    }

    /**
     * Closes first, then reports; with no listener set, it only closes.
     */
    private void pick(Date date) {
        dismiss();
        if (mOnDatePickListener != null)
            mOnDatePickListener.onTimePick(date);
    }

    /**
     * Delegates with no suggested date, so the suggestion button is hidden.
     */
    public static void showSlef(Activity activity, Date date, OnDatePickListener listener) {
        showSlef(activity, date, null, listener);
    }

    /**
     * Opens at date; suggestedDate, when not null, is offered as a one-tap choice.
     */
    public static void showSlef(Activity activity, Date date, Date suggestedDate, OnDatePickListener listener) {
        if (dialog == null || dialog.activity != activity)
            dialog = new NbDatePickDialog(activity);
        // Only the year, month and day of date reach the picker; its time of day is ignored.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dialog.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.suggestedDate = suggestedDate;
        // Set on every call, so a suggestion left from an earlier call is hidden when none is
        // given now.
        dialog.suggestButton.setVisibility(suggestedDate == null ? View.GONE : View.VISIBLE);
        if (suggestedDate != null) {
            calendar.setTime(suggestedDate);
            // Calendar.MONTH is zero-based, hence the +1 in the label: MONTH 0 shows as 1. The
            // same calendar is reused after it has been read for date.
            dialog.suggestButton.setText("改為相片日期 " + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
        }
        dialog.mOnDatePickListener = listener;
        if (!activity.isFinishing())
            dialog.show();
    }

    @Override
    public void dismiss() {
        // Ignored while the activity is finishing; pick still calls the listener after this.
        if (activity.isFinishing())
            return;
        super.dismiss();
    }

    /**
     * Called at most once per confirm or suggestion tap, after the dialog has been dismissed.
     */
    public interface OnDatePickListener {
        void onTimePick(Date date);
    }
}
