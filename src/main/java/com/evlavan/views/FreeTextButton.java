package com.evlavan.views;

import android.content.Context;
import android.widget.TextView;

public class FreeTextButton extends TextView {

	private Context mContext;

	public FreeTextButton(Context context) {
		super(context);
		this.mContext = context;
	}

	/** Same as FreeEditText: textSize is for a 640-wide screen. */
	public void setTextSizeFitResolution(float textSize) {
		float widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
		super.setTextSize(textSize * widthPixels / 640 / scaledDensity / 1.3f - 1);
	}
}
