/*
 * Shows one baby as a round avatar with the name under it and a check badge over the avatar's
 * bottom-right corner, inside a fixed 120x160 cell. setBaby stores the Baby and calls refresh,
 * which loads the avatar through ImageLoader, sets the name and shows the badge only when
 * local_checked is true. With no baby, the avatar becomes the add-baby icon.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Baby;

public class BabyView extends FreeLayout {

	public ImageView avatarImage;
	public FreeTextView nameText;
	public ImageView checkImage;

	public BabyView(Context context) {
		super(context);

		setFreeLayoutWW();

		FreeLayout mainLayout = addFreeView(new FreeLayout(context), 120, 160);
		avatarImage = mainLayout.addFreeView(new ImageView(context), 105, 105, new int[]{CENTER_HORIZONTAL});

		// The badge is aligned to the avatar's bottom and right edges and stays hidden until
		// refresh sees local_checked.
		checkImage = mainLayout.addFreeView(new ImageView(context), 35, 35, avatarImage, new int[]{ALIGN_BOTTOM,ALIGN_RIGHT});
		checkImage.setImageResource(R.drawable.check_pass_icon);
		checkImage.setVisibility(View.GONE);

		nameText = mainLayout.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, avatarImage, new int[]{BELOW});
		nameText.setTextSizeFitResolution(32);
		nameText.setGravity(Gravity.CENTER);
		nameText.setTextColor(0xff4a4a4a);
		// A single line with an end ellipsis keeps long names from growing the fixed-height cell.
		nameText.setSingleLine(true);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
	}

	private Baby baby;

	public void setBaby(Baby baby) {
		this.baby = baby;

		refresh();
	}

	public Baby getBaby() {
		return baby;
	}

	/**
	 * Call this after changing the held Baby's fields in place so the views match again. With
	 * null, only the avatar is replaced, and the name text and badge keep whatever the previous
	 * baby set.
	 */
	public void refresh() {
		if (baby != null) {
			ImageLoader.getInstance(getContext(), R.drawable.placeholder).displayImage(baby.avatar_b, avatarImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
			nameText.setText(baby.bbname);
			checkImage.setVisibility(baby.local_checked ? View.VISIBLE : View.GONE);
		} else {
			avatarImage.setImageResource(R.drawable.btn_add_baby);
		}
	}
}
