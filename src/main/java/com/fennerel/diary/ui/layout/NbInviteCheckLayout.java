/*
 * Builds a gray screen for reviewing someone who entered an invite code. A rounded box holds a
 * prompt and that person's image and name, followed by an instruction, a list box and a confirm
 * button. The blocks below the box are centered and chained by BELOW anchors. Only the image,
 * name, list and confirm button are public fields, and the image and name start empty.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbInviteCheckLayout extends FreeLayout {

	public NbInviteCheckLayout(Context context) {
		super(context);
		setBackgroundColor(0xffEAEAEA);
		
		// The box has a fixed 245 height that must hold the label, the 110-square image and the
		// name text with their 15, 20 and 15 margins.
		FreeLayout topBox = addFreeView(new FreeLayout(context), 500, 245, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		topBox.setBackgroundResource(R.drawable.round_yellow_background);
		setMargin(topBox, 0, 65, 0, 0);
		
		FreeTextView label = topBox.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		label.setTextSizeFitResolution(35.0f);
		label.setTextColor(0xff4a4a4a);
		label.setText("這位已輸入邀請碼 希望成為家人");
		label.setGravity(Gravity.CENTER);
		setMargin(label, 0, 15, 0, 0);
		
		// No image resource is set, so familyImage stays blank until it is set from outside.
		familyImage = topBox.addFreeView(new ImageView(context), 110, 110, new int[]{RelativeLayout.CENTER_HORIZONTAL}, label, new int[]{RelativeLayout.BELOW});
		setMargin(familyImage, 0, 20, 0, 0);
		
		familyNameText = topBox.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, familyImage, new int[]{RelativeLayout.BELOW});
		familyNameText.setTextSizeFitResolution(35.0f);
		familyNameText.setTextColor(0xff4a4a4a);
		familyNameText.setGravity(Gravity.CENTER);
		setMargin(familyNameText, 0, 15, 0, 0);
		
		FreeTextView checkLabel = addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, topBox, new int[]{RelativeLayout.BELOW});
		checkLabel.setTextSizeFitResolution(36.0f);
		checkLabel.setTextColor(0xff4a4a4a);
		checkLabel.setText("請設定他跟孩子的關係");
		checkLabel.setGravity(Gravity.CENTER);
		setMargin(checkLabel, 0, 35, 0, 0);
		
		// At a fixed 670 by 400, rows beyond that height scroll inside the list instead of pushing
		// the confirm button down.
		familyBabyList = addFreeView(new ListView(context), 670, 400, new int[]{RelativeLayout.CENTER_HORIZONTAL}, checkLabel, new int[]{RelativeLayout.BELOW});
		// A null divider with zero height removes the separators between rows, leaving any spacing
		// to the row views themselves.
		familyBabyList.setDivider(null);
		familyBabyList.setDividerHeight(0);
		familyBabyList.setBackgroundResource(R.drawable.round_gray_background);
		setMargin(familyBabyList, 0, 5, 0, 0);
		setPadding(familyBabyList, 25, 30, 25, 30);
		
		confirmButton = addFreeView(new FreeTextButton(context), 400, 95, new int[]{RelativeLayout.CENTER_HORIZONTAL}, familyBabyList, new int[]{RelativeLayout.BELOW});
		confirmButton.setBackgroundResource(R.drawable.round_blue_background2);
		confirmButton.setTextSizeFitResolution(36.0f);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setText("確定");
		confirmButton.setGravity(Gravity.CENTER);
		setMargin(confirmButton, 0, 45, 0, 0);
	}
	
	public ListView familyBabyList;
	public ImageView familyImage;
	public FreeTextView familyNameText;
	public FreeTextButton confirmButton;

}
