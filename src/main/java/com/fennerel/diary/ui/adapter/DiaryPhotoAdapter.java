/*
 * Shows each Photo of a diary as a DiaryPhotoItem, with the image fitted to its view and the play
 * icon hidden.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Photo;
import com.fennerel.diary.ui.adapter.item.DiaryPhotoItem;

import java.util.ArrayList;

public class DiaryPhotoAdapter extends FreeAdapter<Photo, DiaryPhotoItem> {

    public DiaryPhotoAdapter(Context context, ArrayList<Photo> photos) {
        super(context, photos);
    }

    @Override
    public DiaryPhotoItem initView(int index) {
        return new DiaryPhotoItem(getContext());
    }

    @Override
    public void setView(int index, DiaryPhotoItem item) {
        item.setPhoto(getItem(index));
        // These steps run after setPhoto, so the row ends with this scale type, the image loaded
        // from picurl_d with the photo placeholder, and the play icon hidden.
        item.photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance(getContext(), R.drawable.placeholder_photo).displayImage(getItem(index).picurl_d, item.photoImage, false);
        item.playImage.setVisibility(View.GONE);
    }

}
