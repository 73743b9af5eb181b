/*
 * Builds a home diary screen as one full-size list. Its header view holds a cover image, an
 * avatar, a name with an icon beside it and a small progress indicator. Because the header is a
 * list header, it scrolls away with the entries instead of staying fixed.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.ui.view.CustomProgressBar;

public class NbHomeDiaryLayout extends FreeLayout {
	
	public ImageView headerImage;
	public ImageView avatarImage;
	public FreeTextView nameText;
	
	public ListView diaryList;
	
	public CustomProgressBar progressBar;
	
	public NbHomeDiaryLayout(Context context){
		super(context);
		this.setBackgroundColor(0xFFEAEAEA);
		
		diaryList = addFreeView(
				new ListView(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.MATCH_PARENT);
		diaryList.setDivider(null);
		diaryList.setDividerHeight(0);
		
		// This runs inside the constructor, so headerImage, avatarImage, nameText and progressBar
		// are set before the constructor returns.
		diaryList.addHeaderView(createHeaderView(context));
		
	}
	
	/**
	 * Each call builds a new header and reassigns the four fields. Positions are measured from the
	 * bottom of the 320-high cover: the avatar's bottom margin of 40 places it from 155 to 280,
	 * and the name sits 65 above the bottom.
	 */
	private View createHeaderView(Context context) {
		FreeLayout view = new FreeLayout(context);

		headerImage = view.addFreeView(
				new ImageView(context), FreeLayout.LayoutParams.MATCH_PARENT, 320);
		headerImage
				.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		avatarImage = view.addFreeView(
				new ImageView(context), 125, 125,
				headerImage, new int[] { FreeLayout.ALIGN_BOTTOM});
		avatarImage.setBackgroundResource(R.drawable.circle_white);
		setPadding(avatarImage, 2, 2, 2, 2);
		setMargin(avatarImage, 40, 0, 0, 40);
		
		nameText = view.addFreeView(
				new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
				headerImage, new int[] { FreeLayout.ALIGN_BOTTOM});
		nameText.setTextColor(Color.WHITE);
		nameText.setTextSizeFitResolution(40);
		nameText.setShadowLayer(2, 2, 2, 0xFFD1D1D1);
		// The left margin of 180 is the avatar's 40 + 125 plus 15 of space, so the name starts
		// just to the right of the avatar.
		setMargin(nameText, 180, 0, 0, 65);
		
		ImageView backIcon = view.addFreeView(new ImageView(context), 40, 40,
				nameText, new int[] {FreeLayout.ALIGN_BOTTOM, FreeLayout.RIGHT_OF});
		backIcon.setImageResource(R.drawable.back_white);
		setMargin(backIcon, 10, 0, 0, 0);
		
		progressBar = view.addFreeView(
				new CustomProgressBar(context), 50, 50,
				new int[] { FreeLayout.CENTER_IN_PARENT});
		// The indicator starts GONE and is centered in the header, so when shown it sits over the
		// middle of the cover image.
		progressBar.setVisibility(View.GONE);

		return view;
	}

}
