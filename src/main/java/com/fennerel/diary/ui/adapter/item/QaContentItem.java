/*
 * Shows one message of a question-and-answer thread as a chat bubble. The constructor builds a
 * 630-wide bubble holding the note, a blue photo line, and a bottom row with a small icon next to
 * the date. setQaData then picks the side, background and date label from replyflag. A replyflag
 * of "0" gives a right-aligned ask bubble with the bare date and no icon. Any other value, null
 * included, gives a left-aligned reply bubble with a prefixed date and the icon.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.QaData;

public class QaContentItem extends FreeLayout {

    public ImageView iconImage;
    public FreeTextView dateText;
    public FreeLayout chatLayout;

    public FreeTextView noteText;
    public FreeTextView photoUrlText;

    public QaContentItem(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);

        FreeLayout itemLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
        setPadding(itemLayout, 20, 15, 20, 15);

        chatLayout = itemLayout.addFreeView(new FreeLayout(context), 630, WRAP_CONTENT, new int[] { ALIGN_PARENT_LEFT });
        setPadding(chatLayout, 20, 20, 20, 20);

        noteText = chatLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
        noteText.setTextColor(0xFF363636);
        noteText.setTextSizeFitResolution(38);

        photoUrlText = chatLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, noteText, new int[] { BELOW });
        photoUrlText.setTextColor(0xFF057DFC);
        photoUrlText.setTextSizeFitResolution(38);
        setMargin(photoUrlText, 0, 40, 0, 0);

        // The date is pinned to the bubble's right edge below the photo line, and iconImage is
        // placed left of it under the same line, so the two share one row.
        dateText = chatLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, 40, new int[] { ALIGN_PARENT_RIGHT }, photoUrlText, new int[] { BELOW });
        dateText.setTextColor(0xFF9A9A9A);
        dateText.setTextSizeFitResolution(30);
        dateText.setGravity(Gravity.CENTER_VERTICAL);
        setMargin(dateText, 0, 15, 0, 0);

        iconImage = chatLayout.addFreeView(new ImageView(context), 40, 40, dateText, new int[] { LEFT_OF }, photoUrlText, new int[] { BELOW });
        iconImage.setImageResource(R.mipmap.ic_launcher);
        setMargin(iconImage, 0, 15, 5, 0);
    }

    public void setQaData(QaData qaData) {
        // A null entry hides the whole bubble and returns early; the text views keep whatever an
        // earlier call put in them, unseen.
        if (qaData == null) {
            chatLayout.setVisibility(View.GONE);
            return;
        }

        chatLayout.setVisibility(View.VISIBLE);
        // Both branches set alignment, background, date text and icon visibility, so a later call
        // with the other flag switches the bubble's whole look.
        if ("0".equalsIgnoreCase(qaData.replyflag)) {
            setFreeView(chatLayout, 630, WRAP_CONTENT, new int[] { ALIGN_PARENT_RIGHT });
            chatLayout.setBackgroundResource(R.drawable.round_ask_background);
            dateText.setText(qaData.rdate);
            iconImage.setVisibility(View.GONE);
        } else {
            setFreeView(chatLayout, 630, WRAP_CONTENT, new int[] { ALIGN_PARENT_LEFT });
            chatLayout.setBackgroundResource(R.drawable.round_reply_background);
            dateText.setText("小幫手的回覆" + qaData.rdate);
            iconImage.setVisibility(View.VISIBLE);
        }

        noteText.setText(qaData.note);
        // INVISIBLE rather than GONE keeps the photo line's space, so the date row below sits at
        // the same height with or without a picture.
        photoUrlText.setVisibility(TextUtils.isEmpty(qaData.pic) ? View.INVISIBLE : View.VISIBLE);
        photoUrlText.setText("相關圖片 " + qaData.pic);
    }

}
