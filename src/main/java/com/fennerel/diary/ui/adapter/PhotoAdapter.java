/*
 * Shows local photos and videos as square tiles in an AbsListView, with a play badge on videos and
 * a check mark on checked items. Bitmaps come from a PhotoLoader. stopLoading and startLoading
 * toggle a pause flag and rebind every tile; while paused, tiles are filled only from the cache,
 * so no new loads start. getBitmap loads an item's bitmap through the loader whatever the pause
 * state.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evlavan.views.FreeAdapter;
import com.evlavan.views.FreeLayout;
import com.fennerel.diary.R;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.utils.PhotoLoader;

import java.util.ArrayList;

public class PhotoAdapter extends FreeAdapter<PhotoData, PhotoAdapter.PhotoView> {

    private PhotoLoader photoLoader;

    public PhotoAdapter(Context context, ArrayList<PhotoData> photolist) {
        super(context, photolist);

        // The same 640 is set on PhotoView and on its inner layout, so every size passed to
        // addFreeView uses one pic size.
        setPicSize(640);
        photoLoader = new PhotoLoader(context);
    }

    /**
     * Changed only by stopLoading and startLoading.
     */
    private boolean isPause = false;

    @Override
    public PhotoView initView(int position) {
        PhotoView photoView = new PhotoView(getContext());
        photoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return photoView;
    }

    @Override
    public void setView(final int position, PhotoView photoView) {

        // While paused, only bitmaps already in the cache are shown
        if (isPause){
            Bitmap bitmap = photoLoader.loadBitmapFromCache(getItem(position).path);
            if (bitmap == null){
                // On a cache miss the placeholder is shown, so a reused tile does not keep another
                // item's picture.
                photoView.photoImage.setImageResource(R.drawable.placeholder);
            }else{
                photoView.photoImage.setImageBitmap(bitmap);
            }
        }else {
            photoLoader.displayImage(getItem(position).path, photoView.photoImage, true);
        }

        // Both overlays are set on every bind, so a tile bound again shows only the current item's
        // video and checked state.
        photoView.videoPlayImage.setVisibility(getItem(position).isVideo() ? View.VISIBLE : View.GONE);
        photoView.checkedIcon.setVisibility(getItem(position).isChecked ? View.VISIBLE : View.GONE);
    }

    public Bitmap getBitmap(int position) {
        return photoLoader.loadBitmap(getItem(position).path, false);
    }

    public static class PhotoView extends FreeLayout {

        public ImageView photoImage;

        public ImageView videoPlayImage;

        public ImageView checkedIcon;

        public PhotoView(Context context) {
            super(context);

            setPicSize(640);

            // Children of main are added in drawing order: the photo first, the play image over
            // it, and the check icon on top.
            FreeLayout main = this.addFreeView(new FreeLayout(context), 160, 160);
            main.setPicSize(640);
            this.setPadding(main, 2, 2, 2, 2);


            photoImage = main.addFreeView(new ImageView(context), MATCH_PARENT , MATCH_PARENT);
            photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            videoPlayImage = main.addFreeView(new ImageView(context), MATCH_PARENT , MATCH_PARENT);
            videoPlayImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoPlayImage.setImageResource(R.drawable.btn_audio_play);
            videoPlayImage.setVisibility(View.GONE);
            this.setPadding(videoPlayImage, 30, 30, 30, 30);

            checkedIcon = main.addFreeView(new ImageView(context), 35 , 35);
            checkedIcon.setImageResource(R.drawable.check_pass_icon);
        }
    }

    /**
     * Pausing limits setView to cache lookups, and the rebind applies that to tiles already on
     * screen.
     */
    public void stopLoading() {
        isPause = true;
        this.notifyDataSetChanged();
    }

    public void startLoading() {
        isPause = false;
        this.notifyDataSetChanged();
    }
}
