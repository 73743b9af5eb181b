/*
 * Builds a hashtag page. A white header shows the tag name and a row of tags that scrolls
 * sideways, and a list of diary entries takes all the height below it. A small progress indicator,
 * hidden at first, sits at the top center over both.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.ui.view.CustomProgressBar;

public class NbHashTagWallLayout extends FreeLayout {
	
	public FreeTextView tagText;
	public ListView diaryList;
	
	public LinearLayout tagLayout;
	
	public CustomProgressBar progressBar;
	
	public NbHashTagWallLayout(Context context){
		super(context);
		this.setBackgroundColor(0xFFEAEAEA);
		
		FreeLayout subContainer = addFreeView(
				new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.WRAP_CONTENT);
		subContainer.setBackgroundColor(Color.WHITE);
		setPadding(subContainer, 25, 25, 25, 25);
		{
			ImageView hashtagIcon = subContainer.addFreeView(
					new ImageView(context), 40, 40);
			hashtagIcon.setImageResource(R.drawable.hashtag);
			// The top margin of 10 lowers the 40-high icon to sit level with the larger, size-50
			// tag text beside it.
			setMargin(hashtagIcon, 0, 10, 0, 0);
			
			tagText = subContainer.addFreeView(
					new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					hashtagIcon, new int[] {RIGHT_OF});
			tagText.setTextSizeFitResolution(50);
			tagText.setTextColor(0xFF4A4A4A);
			setMargin(tagText, 5, 0, 0, 0);
			
			FreeLayout tagContainer = subContainer.addFreeView(
					new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					tagText, new int[] {BELOW});
			setMargin(tagContainer, 0, 25, 0, 0);
			{
				// addFreeHorizontalScrollView returns the layout inside the scroll view, and the
				// LinearLayout added to it becomes tagLayout. Views added to tagLayout line up
				// left to right and scroll sideways.
				tagLayout = tagContainer.addFreeHorizontalScrollView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
						.addFreeView(new LinearLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tagLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
		
		diaryList = addFreeView(
				new ListView(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.MATCH_PARENT,
				subContainer, new int[] { FreeLayout.BELOW });
		diaryList.setDivider(null);
		diaryList.setDividerHeight(0);
		
		// The indicator is added after the list and has only CENTER_HORIZONTAL, so it sits at the
		// top center and draws over the earlier children; INVISIBLE hides it until the owner shows
		// it.
		progressBar = addFreeView(
				new CustomProgressBar(context), 65, 65,
				new int[] { FreeLayout.CENTER_HORIZONTAL});
		progressBar.setVisibility(View.INVISIBLE);
	}
}
