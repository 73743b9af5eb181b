/*
 * Builds a photo-note editing panel: a white FreeLayout with 30 of padding on each side, a 400x260
 * centre-cropped photo at the top, and a rounded grey box below it. Inside the box is a scrollable
 * area holding a transparent note field. Callers set the image and fill or read noteEdit.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.fennerel.diary.R;

public class NbEditDiaryPhotoNoteLayout extends FreeLayout{
	public ImageView photoImage;
	public FreeEditText noteEdit;
	
	public NbEditDiaryPhotoNoteLayout(Context context) {
		super(context);
		
		setFreeLayoutFF();
		setBackgroundColor(Color.WHITE);
		setPadding(this, 30, 30, 30, 30);
		
		photoImage = addFreeView(new ImageView(context), 400, 260);
		photoImage.setScaleType(ScaleType.CENTER_CROP);
		
		FreeLayout noteContainer = addFreeView(new FreeLayout(context), MATCH_PARENT, MATCH_PARENT, photoImage, new int[]{BELOW});
		noteContainer.setBackgroundResource(R.drawable.round_gray_background);
		setPadding(noteContainer, 15, 15, 15, 15);
		setMargin(noteContainer, 0, 20, 0, 0);
		{
			// The note box scrolls inside this area, so text longer than the container stays
			// reachable.
			FreeLayout scrollView = noteContainer.addFreeScrollView(new FreeLayout(context), MATCH_PARENT, MATCH_PARENT);
			{
				noteEdit = scrollView.addFreeView(new FreeEditText(context), MATCH_PARENT, MATCH_PARENT);
				// The minimum height comes from MonitorUtils.resizeByMonitor with 750 and 750.
				// setMinHeight is a plain TextView call, so it does not pass through addFreeView's
				// size arguments.
				noteEdit.setMinHeight(MonitorUtils.resizeByMonitor(context, 750, 750));
				noteEdit.setTextColor(0XFF4A4A4A);
				noteEdit.setTextSizeFitResolution(40);
				noteEdit.setGravity(Gravity.TOP);
				noteEdit.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
}
