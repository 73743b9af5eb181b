/*
 * Builds a teeth overview screen. A header shows a tooth picture behind the baby's photo, name and
 * birth text, then comes a row of three column headings, and a list fills the rest. The views are
 * stacked with BELOW rules, so the list gets whatever height remains under the header and the
 * headings. The constructor only places views; the owner fills the public fields and supplies the
 * rows of teethList.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbEditTeethLayout extends FreeLayout {
	
	public FreeLayout teethHeaderLayout;
	
	public ImageView babyImage;
	public FreeTextView babyNameText;
	public FreeTextView babyBirthText;
	
	public ListView teethList;
	
	public NbEditTeethLayout(Context context){
		super(context);
		this.setBackgroundColor(Color.WHITE);
		
		// container wraps its content, so its height follows the 623-high header it holds.
		FreeLayout container = addFreeView(
				new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.WRAP_CONTENT);
		
		// The 690 x 623 header is centered in the full-width container and draws the tooth image
		// as its background.
		teethHeaderLayout = container.addFreeView(
				new FreeLayout(context), 690, 623,
				new int[] { FreeLayout.CENTER_IN_PARENT});
		teethHeaderLayout.setBackgroundResource(R.drawable.app_tooth);
		{
			// babyLayout wraps the photo and texts and is centered in the header, so the group
			// stays centered whatever the length of the name.
			FreeLayout babyLayout = teethHeaderLayout.addFreeView(new FreeLayout(context),
					FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
					new int[] { FreeLayout.CENTER_IN_PARENT});
			{
				babyImage = babyLayout.addFreeView(
						new ImageView(context), 125, 125,
						new int[] { CENTER_VERTICAL});
				
				// Placed 15 to the right of the 125-high photo and centered vertically, the text
				// block forms one row with the photo.
				FreeLayout babyNameContainer = babyLayout.addFreeView(new FreeLayout(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT, new int[] { CENTER_VERTICAL }, babyImage, new int[] { RIGHT_OF });
				setMargin(babyNameContainer, 15, 0, 0, 0);
				{
					babyNameText = babyNameContainer.addFreeView(
							new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT);
					babyNameText.setTextSizeFitResolution(45);
					babyNameText.setGravity(Gravity.CENTER);
					babyNameText.setTextColor(0xFF5A5A5A);
					babyBirthText = babyNameContainer.addFreeView(
							new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT, babyNameText, new int[] { FreeLayout.BELOW });
					babyBirthText.setTextSizeFitResolution(40);
					babyBirthText.setGravity(Gravity.CENTER);
					babyBirthText.setTextColor(0xFF8A8A8A);
					setMargin(babyBirthText, 0, 5, 0, 0);
				}
			}
		}
		// The heading row is added to this view, not to container, and sits BELOW container, under
		// the header.
		FreeLayout columnLayout = addFreeView(new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.WRAP_CONTENT, container, new int[] { FreeLayout.BELOW });
		{
			// column is reassigned for each column. Each new one is RIGHT_OF the previous one, so
			// this order must be kept. The widths 330 + 200 + 170 = 700.
			FreeLayout column = columnLayout.addFreeView(new FreeLayout(context), 330, LayoutParams.WRAP_CONTENT, new int[] { FreeLayout.CENTER_VERTICAL });
			FreeTextView t = column.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[] { FreeLayout.CENTER_VERTICAL });
			t.setTextSizeFitResolution(35);
			t.setGravity(Gravity.CENTER);
			t.setTextColor(0xFF4A4A4A);
			t.setText("名稱");
			// Each heading has a different left margin inside its own column: 50 here, then 30 and
			// 10.
			setMargin(t, 50, 0, 0, 0);
			column = columnLayout.addFreeView(new FreeLayout(context), 200, LayoutParams.WRAP_CONTENT, new int[] { FreeLayout.CENTER_VERTICAL }, column, new int[] { RIGHT_OF });
			t = column.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			t.setTextSizeFitResolution(35);
			t.setGravity(Gravity.CENTER);
			t.setTextColor(0xFF4A4A4A);
			t.setText("長牙");
			setMargin(t, 30, 0, 0, 0);
			column = columnLayout.addFreeView(new FreeLayout(context), 170, LayoutParams.WRAP_CONTENT, new int[] { FreeLayout.CENTER_VERTICAL }, column, new int[] { RIGHT_OF });
			t = column.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			t.setTextSizeFitResolution(35);
			t.setGravity(Gravity.CENTER);
			t.setTextColor(0xFF4A4A4A);
			t.setText("掉牙");
			setMargin(t, 10, 0, 0, 0);
		}
		teethList = addFreeView(new ListView(context),
				FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.MATCH_PARENT,
				columnLayout, new int[] { FreeLayout.BELOW});
		// A null divider with a height of 0 removes the line between rows, so any separation has
		// to come from the row views.
		teethList.setDivider(null);
		teethList.setDividerHeight(0);
	}
}
