/*
 * Builds a start screen with two states over one background image. The first is a slogan-and-logo
 * block near the bottom. The second is a hidden full-screen layer holding a second copy of that
 * block near the top plus two login buttons. Nothing in this class switches between them;
 * logoLayout, baseLayout and logoLayout2 are public so other code can reveal, hide or move them.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.R;

public class NbSplashLayout extends FreeLayout {

    public FreeLayout       logoLayout;
    public FreeLayout       baseLayout;
    public FreeLayout       logoLayout2;
    public FreeTextButton   facebookButton;
    public FreeTextButton   loginButton;

    public NbSplashLayout(Context context) {
        super(context);
        this.setFreeLayoutFF();
        this.setBackgroundResource(R.drawable.bg_login);

        // Pick one of the two slogans at random
        int slogan = (Math.random() > 0.5) ? R.drawable.add_slogan1 : R.drawable.add_slogan2;

        // slogan is picked once and used in both logo blocks, so the two always show the same
        // slogan.
        logoLayout = this.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new int[]{ALIGN_PARENT_BOTTOM});
        // The 160 bottom margin lifts the block off the bottom edge of the screen.
        setMargin(logoLayout, 0, 0, 0, 160);
        {
            ImageView loadingText = logoLayout.addFreeView(new ImageView(context), 530, 72, new int[]{CENTER_HORIZONTAL});
            loadingText.setImageResource(slogan);

            ImageView loadingLogo = logoLayout.addFreeView(new ImageView(context), 330, 62, new int[]{CENTER_HORIZONTAL}, loadingText, new int[]{BELOW});
            loadingLogo.setImageResource(R.drawable.app_logo);
            setMargin(loadingLogo, 0, 50, 0, 0);
        }

        baseLayout = this.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // INVISIBLE rather than GONE, so the layer and its children are still measured and laid
        // out while hidden, and their positions are ready as soon as it becomes visible.
        baseLayout.setVisibility(View.INVISIBLE);

        logoLayout2 = baseLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The top margin of 190 puts this copy in the upper part of the screen, away from the
        // bottom-anchored first block.
        setMargin(logoLayout2, 0, 190, 0, 0);
        {
            ImageView loadingText = logoLayout2.addFreeView(new ImageView(context), 530, 72, new int[]{CENTER_HORIZONTAL});
            loadingText.setImageResource(slogan);

            ImageView loadingLogo = logoLayout2.addFreeView(new ImageView(context), 330, 62, new int[]{CENTER_HORIZONTAL}, loadingText, new int[]{BELOW});
            loadingLogo.setImageResource(R.drawable.app_logo);
            setMargin(loadingLogo, 0, 50, 0, 0);
        }

        FreeLayout buttonLayout = baseLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new int[]{ALIGN_PARENT_BOTTOM});
        // The 165 padding under the buttons keeps them clear of the bottom edge; each button is
        // 560 by 100, and the second sits 70 below the first.
        setPadding(buttonLayout, 0, 0, 0, 165);
        {
            facebookButton = buttonLayout.addFreeView(new FreeTextButton(context), 560, 100, new int[]{CENTER_HORIZONTAL});
            facebookButton.setTextColor(0xFFFFFFFF);
            facebookButton.setTextSizeFitResolution(40f);
            facebookButton.setGravity(Gravity.CENTER);
            facebookButton.setText("Facebook 登入/註冊");
            facebookButton.setBackgroundResource(R.drawable.round_blue_background);

            loginButton = buttonLayout.addFreeView(new FreeTextButton(context), 560, 100, new int[]{CENTER_HORIZONTAL}, facebookButton, new int[]{BELOW});
            loginButton.setTextColor(0xFFFFFFFF);
            loginButton.setTextSizeFitResolution(40f);
            loginButton.setGravity(Gravity.CENTER);
            loginButton.setText("EMail 登入");
            loginButton.setBackgroundResource(R.drawable.round_purple_background);
            setMargin(loginButton, 0, 70, 0, 0);
        }
    }
}
