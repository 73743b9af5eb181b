/*
 * Builds a photo picker from three full-size panels stacked in one parent: a four-column photo
 * grid, a camera preview with a shutter button, and a crop panel with cancel and choose buttons.
 * Only the grid starts visible; the camera and crop panels start GONE, and other code switches
 * visibility to move between them. Later-added panels are drawn above earlier ones, and each has
 * an opaque background, so a visible camera or crop panel covers the grid.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evlavan.easycamera.CameraView;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.R;
import com.fennerel.diary.ui.view.CropView;

public class NbPhotoLayout extends FreeLayout
{
    public FreeLayout gridLayout;
    public GridView photoGrid;
    public FreeLayout cameraLayout;
    public CameraView cameraView;
    public Button takePhotoButton;
    public FreeLayout cropLayout;
    public CropView cropView;
    public FreeTextButton cancelButton;
    public FreeTextButton chooseButton;

    public NbPhotoLayout(Context context)
    {
        super(context);

        gridLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridLayout.setBackgroundColor(0xFFFFFFFF);

        photoGrid = gridLayout.addFreeView(new GridView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed at four columns regardless of screen width.
        photoGrid.setNumColumns(4);

        cameraLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cameraLayout.setBackgroundColor(0xFFFFFFFF);
        cameraLayout.setVisibility(View.GONE);

        cameraView = cameraLayout.addFreeView(new CameraView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Pinned to the bottom center of the camera panel. It is added after cameraView, so it is
        // drawn on top of the preview.
        takePhotoButton = cameraLayout.addFreeView(new Button(context), 135, 135, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
        takePhotoButton.setBackgroundResource(R.drawable.profile_placeholder_setting_2x);
        // A bottom margin of 15 lifts the button off the panel's lower edge.
        setMargin(takePhotoButton, 0, 0, 0, 15);

        cropLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cropLayout.setBackgroundColor(0xFF4A4A4A);
        cropLayout.setVisibility(View.GONE);

        // Has no anchor, so the cancel button sits at the crop panel's top-left. With choose
        // placed RIGHT_OF it, the two 375-wide buttons span 750, the same width as the crop view.
        cancelButton = cropLayout.addFreeView(new FreeTextButton(context), 375, 140);
        cancelButton.setTextSizeFitResolution(40);
        cancelButton.setText("取消");
        cancelButton.setTextColor(0xFFFFFFFF);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);

        chooseButton = cropLayout.addFreeView(new FreeTextButton(context), 375, 140, cancelButton, new int[]{RelativeLayout.RIGHT_OF});
        chooseButton.setTextSizeFitResolution(40);
        chooseButton.setText("選擇");
        chooseButton.setTextColor(0xFFF37A69);
        chooseButton.setGravity(Gravity.CENTER);
        chooseButton.setBackgroundColor(Color.TRANSPARENT);

        // Centered 750-by-833 crop area. It is added last, so wherever it meets the two buttons it
        // is drawn above them.
        cropView = cropLayout.addFreeView(new CropView(context), 750, 833, new int[]{RelativeLayout.CENTER_IN_PARENT});
    }
}
