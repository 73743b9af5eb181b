/*
 * Builds a compact row with a 70x70 photo on the left and, vertically centered beside it, a name
 * line above an age line, and holds a Baby object alongside the views.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.entity.sub.Baby;

public class BabyTagView extends FreeLayout {

	public ImageView photoImage;
	public FreeLayout infoLayout;
	public FreeTextView nameText;
	public FreeTextView ageText;

	public BabyTagView(Context context) {
		super(context);

		setPadding(this, 5,5,5,5);
		photoImage = addFreeView(new ImageView(context), 70, 70, new int[]{CENTER_VERTICAL});
		// The info column is anchored RIGHT_OF the photo, and the 5-unit left padding set next is
		// the gap between them.
		infoLayout = addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, photoImage, new int[]{RIGHT_OF});
		setPadding(infoLayout, 5,0,0,0);

		nameText = infoLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameText.setTextColor(0xff737373);
		nameText.setTextSizeFitResolution(25);
		
		ageText = infoLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, nameText, new int[]{BELOW});
		ageText.setTextColor(0xff737373);
		ageText.setTextSizeFitResolution(25);
		setMargin(ageText, 0,5,0,0);
	}

	private Baby baby;

	/**
	 * Only stores the reference and redraws nothing, so the name and age text change only through
	 * the public fields.
	 */
	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	public Baby getBaby() {
		return baby;
	}
}
