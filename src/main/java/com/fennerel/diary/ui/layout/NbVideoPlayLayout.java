/*
 * Fills the screen with one TextureVideoView on a black background and sets its scale type to
 * FIT_CENTER. videoView is public so other code can load and control playback.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;

import com.evlavan.views.FreeLayout;
import com.fennerel.diary.ui.view.TextureVideoView;

public class NbVideoPlayLayout extends FreeLayout {

    public TextureVideoView videoView;

    public NbVideoPlayLayout(Context context) {
        super(context);
        this.setBackgroundColor(0xFF000000);

        videoView = this.addFreeView(new TextureVideoView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setScaleType(TextureVideoView.ScaleType.FIT_CENTER);
    }
}
