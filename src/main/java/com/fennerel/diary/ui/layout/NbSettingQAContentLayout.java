/*
 * Builds a question-and-answer thread screen as a single list. A header holds the subject text,
 * the rows come from whatever adapter is set, and a footer holds a reply form. Because the header
 * and footer belong to the list rather than to fixed panes, the form scrolls into view only after
 * the last row. The footer stacks the hint, input box, screenshot row and send button from top to
 * bottom through BELOW rules, and its public fields let other code read the input, set the photo
 * and handle the send tap.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.utils.PhoneUtils;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbSettingQAContentLayout extends FreeLayout {

    public ListView       qaContentList;

    public FreeTextView   subjectText;

    public View           divider;
    public FreeTextView   hintText;
    public FreeEditText   inputEdit;
    public FreeTextButton sendButton;
    public ImageView      photoImage;

    public NbSettingQAContentLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFFFFFFFF);

        qaContentList = this.addFreeView(new ListView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        qaContentList.setDivider(null);
        qaContentList.setDividerHeight(0);
        // The header takes position 0, which shifts adapter rows by one in item-click positions;
        // the footer comes after the last row.
        qaContentList.addHeaderView(createHeaderView(context));
        qaContentList.addFooterView(createFooterView(context));
    }

    private View createHeaderView(Context context) {
        FreeLayout layout = new FreeLayout(context);
        layout.setBackgroundColor(0xFFFFFFFF);

        FreeLayout subjectLayout = layout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        {
            subjectText = subjectLayout.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            subjectText.setTextColor(0xFF363636);
            subjectText.setTextSizeFitResolution(45f);
            setPadding(subjectText, 30,15,30,15);
        }

        return layout;
    }

    private View createFooterView(Context context) {
        FreeLayout layout = new FreeLayout(context);
        layout.setBackgroundColor(0xFFFFFFFF);

        FreeLayout dividerLayout = layout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        {
            // The side padding insets the 1-unit divider line by 15 units from each edge.
            setPadding(dividerLayout, 15,0,15,0);
            setMargin(dividerLayout, 0,20,0,0);

            divider = dividerLayout.addFreeView(new View(context), LayoutParams.MATCH_PARENT, 1);
            divider.setBackgroundColor(0xFF9A9A9A);
        }

        FreeLayout contentLayout = layout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, dividerLayout, new int[]{BELOW});
        {
            // The bottom padding of 60 leaves space under the send button at the very end of the
            // list.
            setPadding(contentLayout, 50,30,50,60);

            hintText = contentLayout.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            {
                hintText.setTextColor(0xFF9A9A9A);
                hintText.setTextSizeFitResolution(38f);
                hintText.setText("你可再留言給盒子小幫手");
            }

            inputEdit = contentLayout.addFreeView(new FreeEditText(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, hintText, new int[]{BELOW});
            {
                inputEdit.setBackgroundResource(R.drawable.round_input_background);
                inputEdit.setTextColor(0xFF414141);
                inputEdit.setTextSizeFitResolution(38f);
                // Pre-filled with device and app info below the user's message
                inputEdit.setText("\n\n-----\n硬體型號: "+ Build.MODEL +"\n作業系統: Android "+ Build.VERSION.SDK_INT +"\nApp版本: "+ PhoneUtils.getCurrentVersionName(context) +"("+ PhoneUtils.getCurrentVersionCode(context) +")");
                setPadding(inputEdit, 15,15,15,15);
                setMargin(inputEdit, 0,25,0,0);
            }

            FreeLayout photoLayout = contentLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, inputEdit, new int[]{BELOW});
            {
                setPadding(photoLayout, 20,10,20,10);

                photoImage = photoLayout.addFreeView(new ImageView(context), 155, 120);
                // CENTER_CROP fills the 155 by 120 box and trims whatever overflows, so images of
                // any shape keep the same footprint.
                photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoImage.setImageResource(R.drawable.placeholder_photo);

                // Vertically centred in the photo row and placed right of the thumbnail, so the
                // caption lines up with the middle of the 120-unit image.
                FreeTextView photoText = photoLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, photoImage, new int[]{RIGHT_OF});
                photoText.setTextColor(0xFF4A4A4A);
                photoText.setTextSizeFitResolution(38f);
                photoText.setText("可以附一張截圖");
                setMargin(photoText, 15,0,0,0);
            }

            // Centred horizontally and placed below the photo row, which makes it the last item in
            // the footer.
            sendButton = contentLayout.addFreeView(new FreeTextButton(context), 500, 80, new int[]{CENTER_HORIZONTAL}, photoLayout, new int[]{BELOW});
            {
                sendButton.setBackgroundColor(0xFF057DFC);
                sendButton.setTextColor(0xFFFFFFFF);
                sendButton.setTextSizeFitResolution(40f);
                sendButton.setGravity(Gravity.CENTER);
                sendButton.setText("發問");
                setMargin(sendButton, 0,30,0,0);
            }
        }

        return layout;
    }
}
