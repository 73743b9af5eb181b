/*
 * Collects one to three lines of text in a dialog built in code. Callers create it with new and
 * set title, texts, hints, note, length limit and listener before calling show. In the listener
 * they read the fields with getEditTextContent1 to 3. init stacks the title, three edit fields,
 * the note and the two buttons; optional rows start GONE and appear when a setter gives them
 * content. No tap handler is set on the dim background.
 */
package com.fennerel.diary.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.LEFT_OF;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

/**
 * Up to three text fields with 取消 / 確定. The first field is always shown; the second and third
 * appear once a text or hint is given for them. Both buttons close the dialog and tell the listener
 * which one was pressed (BUTTON_POSITIVE or BUTTON_NEGATIVE).
 */
public class NbInputDialog extends Dialog {
    private Activity activity;
    private FreeTextView titleText;
    /**
     * Fixed at three; edits[0] is field 1 and the only one visible at first.
     */
    private FreeEditText[] edits = new FreeEditText[3];
    private FreeTextView psText;
    private DialogInterface.OnClickListener mOnClickListener;

    public NbInputDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        init();
    }

    private void init() {
        FreeLayout background = new FreeLayout(getContext());
        background.setFreeLayoutFF();
        background.setBackgroundColor(0x99000000);

        FreeLayout dialogLayout = background.addFreeView(new FreeLayout(getContext()), 600, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        dialogLayout.setBackgroundResource(R.drawable.dialog_bg);
        background.setPadding(dialogLayout, 35, 25, 35, 15);

        titleText = dialogLayout.addFreeView(new FreeTextView(getContext()), MATCH_PARENT, WRAP_CONTENT);
        titleText.setTextColor(0xFF4A4A4A);
        titleText.setTextSizeFitResolution(36);
        titleText.setVisibility(View.GONE);

        // Chains each view below the previous one: edits[0] below the title, edits[1] below
        // edits[0], edits[2] below edits[1], and psText below edits[2].
        View above = titleText;
        for (int i = 0; i < edits.length; i++) {
            edits[i] = dialogLayout.addFreeView(new FreeEditText(getContext()), MATCH_PARENT, WRAP_CONTENT, above, new int[]{BELOW});
            edits[i].setBackgroundColor(0xFFF2F2F2);
            edits[i].setTextColor(0xFF333333);
            edits[i].setTextSizeFitResolution(34);
            edits[i].setMaxLines(4);
            dialogLayout.setPadding(edits[i], 15, 15, 15, 15);
            dialogLayout.setMargin(edits[i], 0, 20, 0, 0);
            // Fields 2 and 3 start GONE. setText and setHint show them, and nothing in this class
            // hides them again.
            if (i > 0) edits[i].setVisibility(View.GONE);
            above = edits[i];
        }

        psText = dialogLayout.addFreeView(new FreeTextView(getContext()), MATCH_PARENT, WRAP_CONTENT, above, new int[]{BELOW});
        psText.setTextColor(0xFF9A9A9A);
        psText.setTextSizeFitResolution(30);
        psText.setVisibility(View.GONE);
        dialogLayout.setMargin(psText, 0, 10, 0, 0);

        FreeTextButton confirmButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), 265, WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT}, psText, new int[]{BELOW});
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(0xFFF37A69);
        confirmButton.setTextSizeFitResolution(34);
        confirmButton.setText("確定");
        dialogLayout.setPadding(confirmButton, 10, 15, 10, 5);

        FreeTextButton cancelButton = dialogLayout.addFreeView(new FreeTextButton(getContext()), 265, WRAP_CONTENT, psText, new int[]{BELOW}, confirmButton, new int[]{LEFT_OF});
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(0xFF333333);
        cancelButton.setTextSizeFitResolution(34);
        cancelButton.setText("取消");
        dialogLayout.setPadding(cancelButton, 10, 15, 10, 5);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                click(DialogInterface.BUTTON_POSITIVE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                click(DialogInterface.BUTTON_NEGATIVE);
            }
        });
        setContentView(background);
    }

    /**
     * Shared by both buttons. It closes the dialog and then reports which button was pressed. The
     * fields keep their text, so the listener can still read them after the dismiss.
     */
    private void click(int which) {
        dismiss();
        if (mOnClickListener != null)
            mOnClickListener.onClick(this, which);
    }

    /**
     * The theme hides the window title, so the dialog shows its own; empty hides it.
     */
    public void setTitle(String title) {
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * A note under the fields; empty hides it.
     */
    public void setPsWording(String wording) {
        psText.setVisibility(TextUtils.isEmpty(wording) ? View.GONE : View.VISIBLE);
        psText.setText(wording);
    }

    /**
     * A null text2 leaves field 2 as it was, hidden unless shown earlier; an empty string still
     * makes it visible.
     */
    public void setText(String text1, String text2) {
        edits[0].setText(text1);
        if (text2 != null) {
            edits[1].setVisibility(View.VISIBLE);
            edits[1].setText(text2);
        }
    }

    /**
     * Follows the same rule for hints: only a non-null hint2 makes field 2 visible.
     */
    public void setHint(String hint1, String hint2) {
        edits[0].setHint(hint1);
        if (hint2 != null) {
            edits[1].setVisibility(View.VISIBLE);
            edits[1].setHint(hint2);
        }
    }

    /**
     * The three-field form is the password change (old, new, new again), so the input is masked.
     */
    public void setHint(String hint1, String hint2, String hint3) {
        setHint(hint1, hint2);
        if (hint3 != null) {
            edits[2].setVisibility(View.VISIBLE);
            edits[2].setHint(hint3);
        }
        // All three fields are masked, including field 1 and any hidden field, whatever hint3 is.
        for (FreeEditText edit : edits)
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Applies to every field, and setFilters replaces any filters set on them before. For example,
     * 10 stops typing or pasting beyond ten characters.
     */
    public void setLimitTextLength(int length) {
        for (FreeEditText edit : edits)
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * The listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE from the buttons only, never from a
     * back-key cancel.
     */
    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public String getEditTextContent1() {
        return edits[0].getText().toString();
    }

    /**
     * Reads field 2 whether or not it is shown; a hidden field never given text yields an empty
     * string.
     */
    public String getEditTextContent2() {
        return edits[1].getText().toString();
    }

    public String getEditTextContent3() {
        return edits[2].getText().toString();
    }

    @Override
    public void show() {
        // Callers call show directly here, so the check against a finishing activity is made in
        // show itself.
        if (activity.isFinishing())
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        // Ignored while the activity is finishing; click still calls the listener after this.
        if (activity.isFinishing())
            return;
        super.dismiss();
    }
}
