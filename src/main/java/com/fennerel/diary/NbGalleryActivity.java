/*
 * Shows a horizontal gallery of the photos passed in through the intent built by createIntent,
 * opened at the given index, with the top bar and tab view hidden. onCreate runs four steps in
 * order, and each later step reads the fields the earlier ones set: build the layout, take the
 * Gallery from it, attach the adapter and selection, then attach the click listener. Tapping an
 * item whose isvideo is "1" opens the video player on that item's picurl_o. The screen fades in
 * both directions: on the way to the video player and on finish.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.fennerel.diary.model.api.entity.sub.Photo;
import com.fennerel.diary.ui.adapter.DiaryPhotoAdapter;
import com.fennerel.diary.ui.layout.NbGalleryLayout;

import java.util.ArrayList;

public class NbGalleryActivity extends NbBaseActivity implements View.OnClickListener {

    /**
     * Both extra keys are written by createIntent and read back by the two getters, so the strings
     * must match on both sides.
     */
    private static final String BUNDLE_PHOTO_INDEX = "BUNDLE_PHOTO_INDEX";
    private static final String BUNDLE_PHOTO_LIST = "BUNDLE_PHOTO_LIST";

    /**
     * Layouts
     */
    private NbGalleryLayout galleryLayout;

    /**
     * Views
     */
    private Gallery gallery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: findView reads galleryLayout from setLayout, and setView and setListener
        // both use the gallery that findView stored.
        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        getTopLayout().setVisibility(View.GONE);
        getMainTabView().setVisibility(View.GONE);
        galleryLayout = new NbGalleryLayout(this);
        setContentView(galleryLayout);
    }

    private void findView() {
        gallery = galleryLayout.gallery;
    }

    private void setView() {
        // The adapter and the click listener each read the list from the intent, so a click
        // position indexes the same list the adapter shows.
        gallery.setAdapter(new DiaryPhotoAdapter(this, getBundlePhotolist()));
        gallery.setSelection(getBundlePhotoIndex());
    }

    private void setListener() {
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a case-insensitive "1" counts as a video; a tap on any other item does
                // nothing.
                if ("1".equalsIgnoreCase(getBundlePhotolist().get(position).isvideo)) {
                    Intent intent = NbVideoPlayActivity.createIntent(activity, getBundlePhotolist().get(position).picurl_o);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

                }
            }
        });
    }


    /**
     * Utils
     */

    private int getBundlePhotoIndex() {
        // Falls back to 0, the first photo, when no index was put in the intent.
        return getIntent().getIntExtra(BUNDLE_PHOTO_INDEX, 0);
    }

    private ArrayList<Photo> getBundlePhotolist() {
        return getIntent().getParcelableArrayListExtra(BUNDLE_PHOTO_LIST);
    }

    /**
     * Static
     */
    public static Intent createIntent(Context context, int position, ArrayList<Photo> list) {
        Intent intent = new Intent(context, NbGalleryActivity.class);
        intent.putExtra(BUNDLE_PHOTO_INDEX, position);
        intent.putExtra(BUNDLE_PHOTO_LIST, list);
        return intent;
    }


    /**
     * Overrides
     */

    @Override
    public void finish() {
        super.finish();
        // Fades on close, matching the fade used when a video is opened.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Listener
     */
    @Override
    public void onClick(View v) {
    }
}
