/*
 * Shows a Gallery centered on a black background with 10 of spacing between its items; the owning
 * screen supplies the items.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.Gallery;

import com.evlavan.views.FreeLayout;

public class NbGalleryLayout extends FreeLayout {
	
	public Gallery gallery;
	
	public NbGalleryLayout(Context context){
		super(context);
		this.setBackgroundColor(Color.BLACK);
		
		gallery = addFreeView(
				new Gallery(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
				new int[] { FreeLayout.CENTER_IN_PARENT});
		gallery.setSpacing(10);
		
	}

}
