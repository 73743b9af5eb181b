/*
 * Builds one table row of growth-curve data. The row has an age column with the date under it,
 * then height, weight and head columns, and an arrow at the right. Each column is a fixed width
 * placed RIGHT_OF the one before it, so values line up across rows. setCurve keeps the Curve and
 * copies its fields into the texts. The age text is computed by the Curve from the given Baby.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Curve;

public class CurveDataItem extends FreeLayout {

	private Curve curve;
	public FreeTextView ageText;
	public FreeTextView dateText;

	public FreeTextView heightText;
	public FreeTextView weightText;
	public FreeTextView headText;

	public CurveDataItem(Context context) {
		super(context);
		
		setBackgroundColor(0xffffffff);
		
		FreeLayout mainLayout = addFreeView(new FreeLayout(context), WRAP_CONTENT, 100);
		{
			// The age column is fixed at 310 wide, so the columns start at fixed offsets: height
			// at 310, weight at 440 and head at 570. These offsets do not depend on the length of
			// the age text.
			FreeLayout ageLayout = mainLayout.addFreeView(new FreeLayout(context), 310, WRAP_CONTENT, new int[] {CENTER_VERTICAL});
			{
				ageText = ageLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
				ageText.setTextColor(0xff000000);
				ageText.setTextSizeFitResolution(33);
				ageText.setGravity(Gravity.CENTER);
				setMargin(ageText, 15, 0, 0, 0);
				
				// The date sits BELOW the age text and shares its 15 left margin, with 10 extra
				// above it.
				dateText = ageLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, ageText, new int[] { BELOW });
				dateText.setTextColor(0xff000000);
				dateText.setTextSizeFitResolution(27);
				dateText.setGravity(Gravity.CENTER);
				setMargin(dateText, 15, 10, 0, 0);
			}

			// Height, weight and head are each 130 wide with centred text. Widening any of them
			// shifts every column after it.
			heightText = mainLayout.addFreeView(new FreeTextView(context), 130, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, ageLayout, new int[] { RIGHT_OF });
			heightText.setTextColor(0xff000000);
			heightText.setTextSizeFitResolution(33);
			heightText.setGravity(Gravity.CENTER);
			
			weightText = mainLayout.addFreeView(new FreeTextView(context), 130, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, heightText ,new int[] { RIGHT_OF });
			weightText.setTextColor(0xff000000);
			weightText.setTextSizeFitResolution(33);
			weightText.setGravity(Gravity.CENTER);

			headText = mainLayout.addFreeView(new FreeTextView(context), 130, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, weightText, new int[] { RIGHT_OF });
			headText.setTextColor(0xff000000);
			headText.setTextSizeFitResolution(33);
			headText.setGravity(Gravity.CENTER);

			{
				ImageView imageView = mainLayout.addFreeView(new ImageView(context), 40, 40, new int[] {CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
				imageView.setImageResource(R.drawable.btn_next);
				imageView.setAlpha(0.6f);
				setMargin(imageView, 0, 0, 25, 0);				
			}

			{
				// The 1-high divider is 735 wide and right-aligned, so it leaves a gap at the
				// row's left edge.
				View view = mainLayout.addFreeView(new View(context), 735, 1, new int[] {ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT});
				view.setBackgroundColor(0xffb3b3b3);
			}
		}
	}

	public void setCurve(Curve curve, Baby baby) {
		this.curve = curve;

		// The age text comes from curve.getAgeString(baby), so the caller must pass the baby this
		// curve belongs to.
		ageText.setText(curve.getAgeString(baby));
		dateText.setText(curve.ymd);

		// Height, weight and head are set exactly as stored on the Curve. No unit or formatting is
		// added here.
		heightText.setText(curve.height);
		weightText.setText(curve.weight);
		headText.setText(curve.head);
	}
}
