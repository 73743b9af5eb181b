/*
 * Builds a fixed-layout row for one family member and fills it from a Family object. The
 * constructor creates a gray title bar and a white item row: avatar on the left, name beside it,
 * arrow on the right, divider at the bottom. setFamily then switches these views on or off and
 * loads the data; call it after construction, and again whenever the row should show a different
 * family member.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Family;

public class FamilyItem extends FreeLayout {
    private Family family;

    public FreeTextView titleText;
    public FreeLayout itemLayout;
    public ImageView familyImage;
    public FreeTextView familyNameText;

    public FamilyItem(Context context) {
        super(context);

        // The title bar spans the full width and uses a light gray background with 30 units of
        // side padding, which sets it apart from the white item row below it.
        titleText = addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, 75);
        titleText.setBackgroundColor(0xFFF7F7F7);
        titleText.setTextSizeFitResolution(33);
        titleText.setTextColor(0xFF4A4A4A);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setText("他的家人");
        setPadding(titleText, 30, 0, 30, 0);

        // The item row is a separate full-width container, so setFamily can hide the avatar, name,
        // arrow and divider together by changing one visibility.
        itemLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 110);
        itemLayout.setBackgroundColor(0xFFFFFFFF);
        familyImage = itemLayout.addFreeView(new ImageView(context), 95, 95, new int[]{RelativeLayout.CENTER_VERTICAL});
        setMargin(familyImage, 30, 0, 0, 0);

        // The text container is placed right of the avatar and stretches to the parent's width, so
        // a long name runs toward the arrow instead of wrapping under the avatar.
        FreeLayout textLayout = itemLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, familyImage, new int[]{RelativeLayout.RIGHT_OF});
        setMargin(textLayout, 30, 0, 0, 0);

        familyNameText = textLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        familyNameText.setTextColor(0xFF363636);
        familyNameText.setTextSizeFitResolution(37);

        ImageView nextImage = itemLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        nextImage.setImageResource(R.drawable.btn_next);
        setMargin(nextImage, 0, 0, 30, 0);

        // The 1-unit-high, 670-wide strip is pinned to the bottom centre of the row and draws a
        // gray separator between stacked rows.
        View divider = itemLayout.addFreeView(new View(context), 670, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
        divider.setBackgroundColor(0xFFB3B3B3);
    }

    public void setFamily(Family family) {
        this.family = family;

        // A null family hides both parts, which leaves the row with no visible content.
        if (family == null) {
            titleText.setVisibility(View.GONE);
            itemLayout.setVisibility(View.GONE);
        } else {
            // The title bar is also hidden in this branch, so only the item row's visibility
            // depends on whether a family is given.
            titleText.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);

            // The small avatar is used when it is non-empty; otherwise avatar_b is loaded. The
            // image is cropped to a circle, with the circular placeholder shown until it loads.
            ImageLoader.getInstance(getContext(), R.drawable.placeholder).displayImage(
                    !TextUtils.isEmpty(family.avatar) ? family.avatar : family.avatar_b,
                    familyImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);

            familyNameText.setText(family.nickname);
        }

    }

}
