/*
 * Builds one row of a question list and fills it from a QaList. The row shows the subject with a
 * date beneath it. A gray label next to the date appears only when replyed is "1", and a small red
 * dot near the top-left appears only when readed is "0". Any other value, null included, hides the
 * label or the dot.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.QaList;

public class QaListItem extends FreeLayout {

    public FreeTextView subjectText;
    public FreeTextView replyDateText;
    public FreeTextView hasRepliedText;
    public ImageView redDotImage;

    public QaListItem(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);

        FreeLayout itemLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
        setPadding(itemLayout, 45, 25, 30, 25);

        subjectText = itemLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
        subjectText.setTextColor(0xFF363636);
        subjectText.setTextSizeFitResolution(37);

        replyDateText = itemLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, subjectText, new int[] { BELOW });
        replyDateText.setTextColor(0xFF9A9A9A);
        replyDateText.setTextSizeFitResolution(30);
        setMargin(replyDateText, 0, 20, 0, 0);

        // The label is placed below the subject and right of the date, with the same 20 top margin
        // as the date, so the two line up on one line.
        hasRepliedText = itemLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, subjectText, new int[] { BELOW }, replyDateText, new int[] { RIGHT_OF });
        hasRepliedText.setBackgroundColor(0xFFDDDDDD);
        hasRepliedText.setTextColor(0xFF4A4A4A);
        hasRepliedText.setTextSizeFitResolution(30);
        hasRepliedText.setText("已回覆");
        setPadding(hasRepliedText, 5, 0, 5, 0);
        setMargin(hasRepliedText, 15, 20, 0, 0);

        // The dot is added to the outer layout with no placement rules, so its 20 and 25 margins
        // put it inside itemLayout's 45 left padding, beside the subject.
        redDotImage = addFreeView(new ImageView(context), 17, 17);
        redDotImage.setImageResource(R.drawable.circle_red);
        setMargin(redDotImage, 20, 25, 0, 0);

        View lineView = addFreeView(new View(context), 670, 1, new int[] { CENTER_HORIZONTAL }, itemLayout, new int[] { BELOW });
        lineView.setBackgroundColor(0xFFB3B3B3);
    }

    public void setQaList(QaList qaList) {

        // qaList must not be null, since its fields are read directly; both visibility tests are
        // recomputed on every call, so a reused row never keeps an old label or dot.
        subjectText.setText(qaList.subject);
        replyDateText.setText(qaList.initdate);
        hasRepliedText.setVisibility("1".equalsIgnoreCase(qaList.replyed) ? View.VISIBLE : View.GONE );
        redDotImage.setVisibility("0".equalsIgnoreCase(qaList.readed) ? View.VISIBLE : View.GONE);
    }

}
