/*
 * Builds one row of a baby list. The row has a 95 by 95 avatar, a name with a relationship line
 * under it, an arrow on the right, and a 670-wide divider centred at the bottom. setBaby keeps the
 * given Baby, loads its avatar as a circle, and fills the two texts. The relationship line gets a
 * leading phrase only when the isSelf flag is true.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Baby;

public class BabyItem extends FreeLayout {

	/**
	 * This holds the last Baby passed to setBaby.
	 */
	private Baby baby;
	public ImageView babyImage;
	public FreeTextView babyNameText;
	public FreeTextView babyRelText;

	public BabyItem(Context context) {
		super(context);
		
		FreeLayout baseLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 110);
		baseLayout.setBackgroundColor(0xffFFFFFF);
		{
			babyImage = baseLayout.addFreeView(new ImageView(context), 95, 95, new int[] { CENTER_VERTICAL });
			babyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMargin(babyImage, 30, 0, 0, 0);

			// The name block is RIGHT_OF the avatar with a 30 left margin and is vertically
			// centred as one unit, so the name and relation stay together.
			FreeLayout nameLayout = baseLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL }, babyImage, new int[] { RIGHT_OF });
			setMargin(nameLayout, 30, 0, 0, 0);
			{
				babyNameText = nameLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
				babyNameText.setTextColor(0xff363636);
				babyNameText.setTextSizeFitResolution(37);

				babyRelText = nameLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, babyNameText, new int[] { BELOW });
				babyRelText.setTextColor(0xff919191);
				babyRelText.setTextSizeFitResolution(32);
				// The relation line is indented 25 from the name's left edge and sits 8 below it.
				setMargin(babyRelText, 25, 8, 0, 0);
			}

			ImageView imageView = baseLayout.addFreeView(new ImageView(context), 32, 32, new int[] { ALIGN_PARENT_RIGHT, CENTER_VERTICAL });
			imageView.setImageResource(R.drawable.btn_next);
			setMargin(imageView, 0, 0, 30, 0);
			
			{
				View view = baseLayout.addFreeView(new View(context), 670, 1, new int[] { ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL });
				view.setBackgroundColor(0xffb3b3b3);
			}
		}
	}
	
	public void setBaby(Baby baby, boolean isSelf) {
		this.baby = baby;

		// baby.avatar_b is loaded into babyImage with ImageLoader.SHAPE_CIRCLE, so the square 95
		// by 95 view shows a round avatar.
		ImageLoader.getInstance(getContext(), R.drawable.placeholder).displayImage(baby.avatar_b, babyImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
		babyNameText.setText(baby.bbname); 
		// When isSelf is true, the relation name is prefixed with "你是他的 ". Otherwise the bare
		// relation name from getRelName is shown.
		if (isSelf) {
			babyRelText.setText("你是他的 " + baby.getRelName());	
		}
		else {
			babyRelText.setText(baby.getRelName());
		}
	}
}
