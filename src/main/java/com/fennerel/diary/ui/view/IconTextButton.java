/*
 * Stacks a 165x165 icon over a centered caption. The caption is aligned to both of the icon's side
 * edges, so it takes the icon's width and long text wraps within it.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;

public class IconTextButton extends FreeLayout {

	public ImageView iconImage;
	public FreeTextView textView;

	public IconTextButton(Context context) {
		super(context);

		iconImage = addFreeView(new ImageView(context), 165, 165, new int[]{CENTER_HORIZONTAL});
		textView = addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, iconImage, new int[]{BELOW,ALIGN_LEFT,ALIGN_RIGHT});
		textView.setTextColor(0xff414141);
		textView.setTextSizeFitResolution(38);
		textView.setGravity(Gravity.CENTER);
		setMargin(textView, 0,5,0,0);
	}
}
