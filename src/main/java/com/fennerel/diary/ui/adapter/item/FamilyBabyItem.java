/*
 * Shows one baby as a 95-high row, with the name on the left, a relation label just left of a
 * next-arrow icon, and a thin line along the bottom. setBaby fills both texts.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Baby;

public class FamilyBabyItem extends FreeLayout {
    public FreeTextView babyNameText;
    public FreeTextView babyRelText;
    private Baby baby;
    public FamilyBabyItem(Context context) {
        super(context);

        FreeLayout titleLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 95);
        titleLayout.setBackgroundColor(0xfff1f0f5);
            // The content sits in a 615-wide container centred horizontally, with an extra 30 left
            // margin. All row children are positioned inside this container.
            FreeLayout container = titleLayout.addFreeView(new FreeLayout(context), 615, LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});
            setMargin(container, 30,0,0,0);

                babyNameText = container.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL});
                babyNameText.setTextColor(0xff363636);
                babyNameText.setTextSizeFitResolution(37);

                ImageView rightImage = container.addFreeView(new ImageView(context), 32,32, new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL});
                rightImage.setImageResource(R.drawable.btn_next);

                // Placed left of the arrow with a 35 right margin, which keeps a gap between the
                // relation label and the icon.
                babyRelText = container.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, rightImage, new int[]{LEFT_OF});
                babyRelText.setTextColor(0xff919191);
                babyRelText.setTextSizeFitResolution(32);
                setMargin(babyRelText, 0,0,35,0);

                View line = container.addFreeView(new View(context), LayoutParams.MATCH_PARENT, 1,    new int[]{ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL});
                line.setBackgroundColor(0xffb3b3b3);


    }
    /**
     * Stores b and copies its name and relation text into the row. A null b throws
     * NullPointerException, and until this is called both texts stay empty.
     */
    public void setBaby(Baby b){
        baby = b;

        babyNameText.setText(baby.bbname);
        babyRelText.setText(baby.getRelName());

    }
}
