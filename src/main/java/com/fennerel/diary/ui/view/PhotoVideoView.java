/*
 * Layers a 120-unit play icon, hidden at construction, over a full-size image. The view also
 * carries one Photo and a list of Photo objects that callers set and read back. The view itself
 * never reads either of them.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Photo;

import java.util.ArrayList;

public class PhotoVideoView extends FreeLayout {
    public  ImageView photoImage;
    public  ImageView playImage;

    private ArrayList<Photo> photolist;
    private Photo            photo;

    public PhotoVideoView(Context context) {
        super(context);

        photoImage = addFreeView(new ImageView(context), MATCH_PARENT, MATCH_PARENT);
        // The play icon stays GONE until a caller shows it, for example for video items.
        playImage = addFreeView(new ImageView(context), 120, 120, new int[] {CENTER_IN_PARENT});
        playImage.setImageResource(R.drawable.btn_audio_play);
        playImage.setVisibility(GONE);
    }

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
