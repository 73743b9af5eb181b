/*
 * Builds the row layout for a photo editor with two bands. The add band shows an add-photo icon
 * and a sort label at its bottom-right. The photo band shows a centre-cropped thumbnail, a delete
 * icon over the thumbnail's top-left corner, a note text to the right of the thumbnail, and up and
 * down sort arrows that start hidden. No binding method exists here; callers fill and toggle the
 * public views directly.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class AddPhotoItem extends FreeLayout {

	public FreeLayout addLayout;
	public FreeTextView sortText;

	public FreeLayout photoLayout;
	public ImageView photoImage;
	public ImageView deleteImage;
	public FreeTextView noteText;
	public ImageView sortDownImage;
	public ImageView sortUpImage;

	public AddPhotoItem(Context context) {
		super(context);

		setBackgroundColor(0xffffffff);
		
		FreeLayout mainLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);

		// The add band is 150 high with the 180 by 120 add icon centred and a 1-high divider at
		// the bottom.
		addLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 150);
		{
			ImageView addIcon = addLayout.addFreeView(new ImageView(context), 180, 120, new int[] { CENTER_IN_PARENT });
			addIcon.setImageResource(R.drawable.addphoto);

			// The sort label has 25 padding on every side, which makes its box larger than its
			// text at the bottom-right corner.
			sortText = addLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM });
			sortText.setTextColor(0xff4a4a4a);
			sortText.setTextSizeFitResolution(37);
			sortText.setText("相片排序");
			setPadding(sortText, 25, 25, 25, 25);
			
			{
				View view = addLayout.addFreeView(new View(context), MATCH_PARENT, 1, new int[] { ALIGN_PARENT_BOTTOM });
				view.setBackgroundColor(0xffdad9db);
			}
		}

		// The photo band is 230 high and centred inside mainLayout. The 210-high thumbnail inside
		// it is vertically centred, leaving 10 above and below.
		photoLayout = mainLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 230, new int[] { CENTER_IN_PARENT });
		{
			photoImage = photoLayout.addFreeView(new ImageView(context), 240, 210, new int[] { CENTER_VERTICAL });
			photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMargin(photoImage, 30, 0, 0, 0);

			// The delete icon has no alignment rule, only a 5 left margin. Its 55 by 55 box
			// therefore lies at the band's top-left and overlaps the thumbnail, which starts 30
			// from the left and 10 from the top.
			deleteImage = photoLayout.addFreeView(new ImageView(context), 55, 55);
			deleteImage.setImageResource(R.drawable.icon_remove);
			setMargin(deleteImage, 5, 0, 0, 0);

			// The note text starts RIGHT_OF the thumbnail and runs to the band's right edge. The
			// hint shows while it is empty.
			noteText = photoLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT, photoImage, new int[] { RIGHT_OF });
			noteText.setBackgroundColor(0xffffffff);
			noteText.setTextColor(0xff4a4a4a);
			noteText.setTextSizeFitResolution(40);
			noteText.setHint("照片介紹");
			noteText.setGravity(Gravity.TOP);
			setPadding(noteText, 20, 25, 20, 25);

			// The sort arrows are added after the note, so when shown they draw over the right end
			// of the white note area. Both start GONE.
			sortDownImage = photoLayout.addFreeView(new ImageView(context), 75, 75, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
			sortDownImage.setImageResource(R.drawable.arrow_down);
			sortDownImage.setVisibility(View.GONE);
			setMargin(sortDownImage, 0, 0, 25, 0);

			// The up arrow sits LEFT_OF the down arrow, so the pair reads up and then down from
			// left to right.
			sortUpImage = photoLayout.addFreeView(new ImageView(context), 75, 75, new int[] { CENTER_VERTICAL }, sortDownImage, new int[] { LEFT_OF });
			sortUpImage.setImageResource(R.drawable.arrow_up);
			sortUpImage.setVisibility(View.GONE);
			setMargin(sortUpImage, 0, 0, 25, 0);
			
			{
				View view = photoLayout.addFreeView(new View(context), MATCH_PARENT, 1, new int[] { ALIGN_PARENT_BOTTOM });
				view.setBackgroundColor(0xffdad9db);
			}
		}
	}
}
