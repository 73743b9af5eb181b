/*
 * Scales text size to the screen width against a reference width, converting through px2sp, and
 * swaps the cursor drawable by reflection.
 */
package com.evlavan.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavan.easyclass.R;

import java.lang.reflect.Field;

public class FreeEditText extends EditText {

	private float stdDensity = 1.5f;
	private int picSize = 750;
	private Context mContext;
	public FreeEditText(Context context) {
		super(context);
		this.mContext = context;
		// 更改光标颜色
		try {
			// Reads a private TextView field; any failure is silently ignored and the default
			// cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(this, R.drawable.cursor_red);
		} catch (Exception e) {
		}
		setPadding(0, 0, 0, 0);
	}
	
	public void setPicSize(int picSize){
		this.picSize = picSize;
	}
	
	public void setTextSizeFitSp(float textSize) {
		int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		// Example: 20 on a 1080-pixel-wide screen with picSize 750 gives 20*1.5*1080/750 = 43.2 px
		// before conversion.
		super.setTextSize(px2sp(textSize * stdDensity * widthPixels / picSize));
	}
	
	public void setTextSizeFitPx(float textSize){
		// One sp is taken off after conversion.
		super.setTextSize(px2sp(textSize) - 1);
	}
	
	public void setTextSizeFitResolution(float textSize){
		setTextSizeFitResolution(textSize, 640);
	}
	
	public void setTextSizeFitResolution(float textSize, int width){
		int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		// Example: 30 at reference width 640 on a 1080-pixel screen becomes 50.625 px.
		setTextSizeFitPx(textSize * widthPixels / width);
	}
	
	private float px2sp(float pxValue) {
		// The extra 1.3 divisor gives a smaller size than a plain px-to-sp conversion.
		return pxValue
				/ mContext.getResources().getDisplayMetrics().scaledDensity / 1.3f;
	}

}
