/*
 * Lays out a user's diary wall as a full-screen list. Its header holds a cover image with an
 * avatar, a name, a subscribe label and a hidden loading spinner laid over it. A translucent title
 * bar sits over the top of the list. All of these views are public fields so other code can fill
 * and toggle them.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.ui.view.CustomProgressBar;

public class NbUserWallLayout extends FreeLayout{

    public ListView         diaryList;

    public FreeLayout       topLayout;
    public FreeTextView     titleText;

    public ImageView        headerImage;

    public ImageView        avatarImage;
    public FreeTextView     nameText;
    public FreeTextView     subscribeText;

    public CustomProgressBar progressBar;

    public NbUserWallLayout(Context context) {
        super(context);
        setBackgroundColor(0xFFEAEAEA);

        diaryList = this.addFreeView(new ListView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        diaryList.setDivider(null);
        diaryList.setDividerHeight(0);
        // The header becomes list position 0, so item-click positions run one ahead of the
        // adapter's indexes.
        diaryList.addHeaderView(createHeaderView(context));

        // Added after the list, so it is drawn over the list's top edge instead of pushing the
        // list down.
        topLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 100);
        // An alpha of 0x88 makes the bar white at roughly half opacity, so list content shows
        // through as it scrolls underneath.
        topLayout.setBackgroundColor(0x88FFFFFF);

        titleText = topLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        titleText.setTextColor(0xFF000000);
        titleText.setTextSizeFitResolution(50f);
    }

    /**
     * Assigns headerImage, avatarImage, nameText, subscribeText and progressBar. The constructor
     * calls this before topLayout exists.
     */
    private View createHeaderView(Context context) {
        FreeLayout layout = new FreeLayout(context);

        headerImage = layout.addFreeView(new ImageView(context), LayoutParams.MATCH_PARENT, 320);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        avatarImage = layout.addFreeView(new ImageView(context), 125, 125, headerImage, new int[]{ALIGN_BOTTOM});
        avatarImage.setBackgroundResource(R.drawable.circle_white);
        setPadding(avatarImage, 2, 2, 2, 2);
        // The avatar spans 40 to 165 units from the left edge, and its bottom sits 40 units above
        // the cover's bottom.
        setMargin(avatarImage, 40, 0, 0, 40);

        nameText = layout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, headerImage, new int[]{ALIGN_BOTTOM});
        nameText.setTextColor(0xFFFFFFFF);
        nameText.setTextSizeFitResolution(40f);
        nameText.setShadowLayer(2f, 2f, 2f, 0xFFD1D1D1);
        // The left margin of 180 is the avatar's 40 margin plus its 125 width plus a 15 gap, so
        // the name starts just right of the avatar. The 65 bottom margin raises it 25 units above
        // the avatar's lower edge.
        setMargin(nameText, 180,0,0,65);

        subscribeText = layout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, headerImage, new int[]{ALIGN_BOTTOM, ALIGN_RIGHT});
        {
            subscribeText.setBackgroundResource(R.drawable.round_dark_border_dark_background);
            subscribeText.setTextSizeFitResolution(38f);
            subscribeText.setTextColor(0xFFFFFFFF);
            subscribeText.setAlpha(0.8f);
            setPadding(subscribeText, 25, 10, 25, 10);
            setMargin(subscribeText, 0, 0, 25, 25);
        }

        progressBar = layout.addFreeView(new CustomProgressBar(context), 50, 50, new int[]{CENTER_IN_PARENT});
        // Starts hidden; because it is centred in the header, it appears over the cover image when
        // shown.
        progressBar.setVisibility(View.GONE);

        return layout;
    }

}
