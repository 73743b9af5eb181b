/*
 * Full-screen video player screen. onCreate hides the inherited top bar and tab view, installs an
 * NbVideoPlayLayout, takes its TextureVideoView and starts playing the URL read from the launching
 * intent. Callers build that intent with createIntent so the URL sits under the key getBundleUrl
 * reads, and closing uses a fade transition.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennerel.diary.ui.layout.NbVideoPlayLayout;
import com.fennerel.diary.ui.view.TextureVideoView;

public class NbVideoPlayActivity extends NbBaseActivity
        implements View.OnClickListener {

    //Bundle Key
    private static final String BUNDLE_URL = "BUNDLE_URL";

    //View
    private NbVideoPlayLayout videoPlayLayout;
    private TextureVideoView videoView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        findView();

        setView();

        setListener();
    }

    private void setLayout() {
        //ToolBar
        getTopLayout().setVisibility(View.GONE);
        getMainTabView().setVisibility(View.GONE);

        videoPlayLayout = new NbVideoPlayLayout(this);
        setContentView(videoPlayLayout);
    }

    private void findView() {
        // This must run after setLayout, since videoPlayLayout is only assigned there; called
        // earlier it would throw a NullPointerException.
        videoView = videoPlayLayout.videoView;
    }

    private void setView() {
        // getStringExtra returns null when the activity was started without createIntent, and that
        // null is passed on unchanged.
        videoView.setDataSource(getBundleUrl());
        videoView.play();
    }

    private void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    private String getBundleUrl() {
        return getIntent().getStringExtra(BUNDLE_URL);
    }

    /**
     * The only place BUNDLE_URL is written, so launches from elsewhere should go through here to
     * keep the key in step with getBundleUrl.
     */
    public static Intent createIntent(final Context context, final String url) {
        Intent intent = new Intent(context, NbVideoPlayActivity.class);
        intent.putExtra(BUNDLE_URL, url);

        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the alpha fade pair replaces the default closing animation.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
