/*
 * Builds a settings screen with one full-screen list that carries a fixed header: a white band
 * with a circular photo and a name beside it, then a grey section title. The constructor builds
 * the header once. Its photoImage, nameText and familyTitle fields are public so other code can
 * fill them, while the list rows come from whatever adapter is later set on babyList.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbSettingFamilyBabyListLayout extends FreeLayout {

    public ListView       babyList;

    public ImageView      photoImage;
    public FreeTextView   nameText;
    public FreeTextView   familyTitle;

    public NbSettingFamilyBabyListLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFFEAEAEA);

        babyList = this.addFreeView(new ListView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        babyList.setDivider(null);
        babyList.setDividerHeight(0);
        // Adding the header makes it position 0 of the list, so row positions reported by
        // item-click callbacks are one higher than the adapter's own indexes.
        babyList.addHeaderView(createHeaderView(context));
    }

    private View createHeaderView(Context context) {
        FreeLayout layout = new FreeLayout(context);

        FreeLayout photoLayout = layout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 240);
        {
            photoLayout.setBackgroundColor(0xFFFFFFFF);

            photoImage = photoLayout.addFreeView(new ImageView(context), 125, 125, new int[]{CENTER_VERTICAL});
            photoImage.setBackgroundResource(R.drawable.circle_white);
            // Two units of padding inside the circle background leave a thin ring of it showing
            // around the photo.
            setPadding(photoImage, 2,2,2,2);
            setMargin(photoImage, 60,0,0,0);

            // Bottom-aligned with the photo, so the name sits level with the photo's lower edge
            // rather than its middle.
            nameText = photoLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, photoImage, new int[]{RIGHT_OF, ALIGN_BOTTOM});
            nameText.setTextSizeFitResolution(38f);
            nameText.setTextColor(0xFF4A4A4A);
            setMargin(nameText, 25,0,0,0);
        }

        familyTitle = layout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, 70, photoLayout, new int[]{BELOW});
        {
            // This is the same grey as the screen background, so the title reads as a band between
            // the white photo row and the list rows.
            familyTitle.setBackgroundColor(0xFFEAEAEA);
            familyTitle.setTextColor(0xFF9A9A9A);
            familyTitle.setTextSizeFitResolution(35f);
            familyTitle.setGravity(Gravity.CENTER_VERTICAL);
            familyTitle.setText("我家人們..");
            setPadding(familyTitle, 35,0,0,0);
        }

        return layout;
    }
}
