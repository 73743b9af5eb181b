/*
 * Shows one diary photo tile: an image filling the tile, with a 120 by 120 play icon centred over
 * it and hidden at first. The tile also holds the Photo it shows and the photo list it came from,
 * which callers set and read back through the accessors.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Photo;

import java.util.ArrayList;

public class DiaryPhotoItem extends FreeLayout{
	
	private Photo photo;
	private ArrayList<Photo> photolist;
	public ImageView photoImage;	
	public ImageView playImage;

	public DiaryPhotoItem(Context context) {
		super(context);
		
		photoImage = addFreeView(new ImageView(context), MATCH_PARENT, MATCH_PARENT);
		// The play icon is added after the image, so it draws on top once a caller makes it
		// visible.
		playImage = addFreeView(new ImageView(context), 120, 120, new int[] {CENTER_IN_PARENT});
		playImage.setImageResource(R.drawable.btn_audio_play);
		playImage.setVisibility(View.GONE);
	}

	/**
	 * The caller's list reference is kept rather than a copy, so later changes to that list show
	 * through getPhotolist.
	 */
	public void setPhotolist(ArrayList<Photo> photolist) {
		this.photolist = photolist;
	}

	public ArrayList<Photo> getPhotolist() {
		return photolist;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public Photo getPhoto() {
		return photo;
	}
}
