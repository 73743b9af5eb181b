/*
 * Builds every row of the settings lists from one view class and switches its content by an int
 * type. The constructor creates three stacked sections at once: a cover header with avatar, name
 * and a change-cover button; a standard white 85-high row with icon, title, a centred red action
 * text, an arrow and two dividers; and an empty spacer. setSettingType first hides all of them and
 * resets both dividers, then shows only what the given type needs, so one view can be reused for
 * another type. A type that matches none of the constants leaves every section hidden.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.NbSettingActivity;
import com.fennerel.diary.NbSettingQASupportActivity;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;

public class SettingItem extends FreeLayout {

    public FreeLayout headerLayout;
    public ImageView headerImage;
    public ImageView photoImage;
    public FreeTextView nameText;
    public FreeTextButton changeHeaderButton;

    public View offsetView;
    public FreeLayout itemLayout;
    public ImageView itemIconImage;
    public FreeTextView itemTitleText;
    public FreeTextView itemActionText;
    public ImageView itemNextIcon;
    public View topDivider;
    public View bottomDivider;

    public SettingItem(Context context) {
        super(context);
        // This gray fill is what shows in the strip under the cover and in the spacer row, which
        // has no background of its own.
        setBackgroundColor(0xFFEAEAEA);

        // 標題頭像區
        // The header is 240 high but the cover only 200, so a 40 strip of this view's gray
        // background shows below the cover. The 125 photo is centred in the full 240.
        headerLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 240);

        // The cover fills the top 200 of the 240 header and is cropped to fill that area without
        // distortion.
        headerImage = headerLayout.addFreeView(new ImageView(context), MATCH_PARENT, 200);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Centred in the 240 header, the 125 photo's top edge sits at (240 - 125) / 2 = 57.5 and
        // its bottom at 182.5, inside the 200 cover.
        photoImage = headerLayout.addFreeView(new ImageView(context), 125, 125, new int[] { CENTER_VERTICAL });
        photoImage.setBackgroundResource(R.drawable.circle_white);
        // The 2 padding over a white circle background leaves a thin white ring around the avatar,
        // which is later drawn as a circle.
        setPadding(photoImage, 2, 2, 2, 2);
        setMargin(photoImage, 60, 0, 0, 0);

        // The camera badge shares the photo's right and bottom edges, so it overlaps the photo's
        // lower-right corner.
        ImageView cameraImage = headerLayout.addFreeView(new ImageView(context), 40, 40, photoImage, new int[] { ALIGN_RIGHT, ALIGN_BOTTOM });
        cameraImage.setImageResource(R.drawable.camera25);

        // The name sits right of the badge and is bottom-aligned with it, so it lines up with the
        // lower edge of the avatar.
        nameText = headerLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, cameraImage, new int[] { RIGHT_OF, ALIGN_BOTTOM });
        nameText.setTextSizeFitResolution(38);
        nameText.setTextColor(0xFFFFFFFF);
        setMargin(nameText, 25, 0, 0, 0);

        // The button sits in the header's top-right corner, held 20 down and 25 in by its margins.
        changeHeaderButton = headerLayout.addFreeView(new FreeTextButton(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { ALIGN_PARENT_RIGHT });
        changeHeaderButton.setBackgroundResource(R.drawable.round_dark_border_gray_background);
        changeHeaderButton.setTextSizeFitResolution(38);
        changeHeaderButton.setTextColor(0xFF4A4A4A);
        changeHeaderButton.setText("更改封面");
        setPadding(changeHeaderButton, 15, 10, 15, 10);
        setMargin(changeHeaderButton, 0, 20, 25, 0);

        // 一般選項區
        itemLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 85);
        itemLayout.setBackgroundColor(0xFFFFFFFF);

        // The icon starts 40 in and is 45 wide, so its right edge is at 85, the same indent that
        // the shortened bottom divider uses.
        itemIconImage = itemLayout.addFreeView(new ImageView(context), 45, 45, new int[] { CENTER_VERTICAL });
        setMargin(itemIconImage, 40, 0, 0, 0);

        itemTitleText = itemLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL }, itemIconImage, new int[] { RIGHT_OF });
        itemTitleText.setTextSizeFitResolution(40);
        itemTitleText.setTextColor(0xFF4A4A4A);
        setMargin(itemTitleText, 16, 0, 0, 0);

        // This red text is centred in the row instead of following the icon; only SETTING_LOGOUT
        // shows it.
        itemActionText = itemLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_IN_PARENT });
        itemActionText.setTextSizeFitResolution(40);
        itemActionText.setTextColor(0xFFE35434);
        setMargin(itemActionText, 16, 0, 0, 0);

        itemNextIcon = itemLayout.addFreeView(new ImageView(context), 40, 40, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
        itemNextIcon.setImageResource(R.drawable.btn_next);
        itemNextIcon.setAlpha(0.6f);
        setMargin(itemNextIcon, 0, 0, 25, 0);

        // Both dividers are 1 high inside the 85 row, one along its top and one along its bottom;
        // setSettingType changes their width and margin per type.
        topDivider = itemLayout.addFreeView(new View(context), MATCH_PARENT, 1);
        topDivider.setBackgroundColor(0xFFDAD9DB);

        bottomDivider = itemLayout.addFreeView(new View(context), MATCH_PARENT, 1, new int[] { ALIGN_PARENT_BOTTOM });
        bottomDivider.setBackgroundColor(0xFFDAD9DB);

        // An empty 80-high spacer that only SETTING_OFFSET shows.
        offsetView = addFreeView(new View(context), MATCH_PARENT, 80);
    }

    public void setSettingType(int type)    // 1:會員頭像 2:寶寶管理 3:家人管理 4:帳號管理 5:備份 6:統計 7:問答 8:評分 9:關於
    {
        // Everything is hidden first so that a reused view never keeps sections that belonged to
        // its previous type.
        headerLayout.setVisibility(View.GONE);
        itemLayout.setVisibility(View.GONE);
        offsetView.setVisibility(View.GONE);

        itemIconImage.setVisibility(View.GONE);
        itemTitleText.setVisibility(View.GONE);
        itemActionText.setVisibility(View.GONE);
        itemNextIcon.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        // Dividers go back to full width with no margin here because several types below narrow
        // the bottom one; without this reset, a full-width type such as SETTING_STAT would keep a
        // narrowed divider from an earlier call.
        setFreeView(topDivider, MATCH_PARENT, 1);
        setMargin(topDivider, 0, 0, 0, 0);
        setFreeView(bottomDivider, MATCH_PARENT, 1, new int[] { ALIGN_PARENT_BOTTOM });
        setMargin(bottomDivider, 0, 0, 0, 0);

        // The header starts with the header_bg3 cover and the placeholder photo, and both stay as
        // they are when no member object is found.
        if (type == NbSettingActivity.SETTING_HEADER) {    // 會員頭像
            headerLayout.setVisibility(View.VISIBLE);
            headerImage.setImageResource(R.drawable.header_bg3);
            photoImage.setImageResource(R.drawable.placeholder);

            if (NbModel.getMemberMeObj(getContext()) != null) {
                String headerUrl = NbModel.getMemberMeObj(getContext()).header_url;
                // A header_url of "0" to "5" names a built-in cover looked up by name, so "3"
                // becomes the drawable header_bg3; any other value is handed to ImageLoader as an
                // image address.
                if ("0".equalsIgnoreCase(headerUrl) || "1".equalsIgnoreCase(headerUrl) || "2".equalsIgnoreCase(headerUrl) || "3".equalsIgnoreCase(headerUrl) || "4".equalsIgnoreCase(headerUrl) || "5".equalsIgnoreCase(headerUrl))
                    headerImage.setImageResource(getResources().getIdentifier("header_bg" + headerUrl, "drawable", mContext.getPackageName()));
                else
                    ImageLoader.getInstance(getContext(), R.drawable.placeholder).displayImage(headerUrl, headerImage);

                String avatar = NbModel.getMemberMeObj(getContext()).avatar_b;
                // The avatar is drawn as a circle inside the white ring set up in the constructor.
                ImageLoader.getInstance(getContext(), R.drawable.placeholder).displayImage(avatar, photoImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder);
                nameText.setText(NbModel.getMemberMeObj(getContext()).nickname);
            }

        } else if (type == NbSettingActivity.SETTING_BABY) { // 寶寶管理
            // This type shows both dividers; the bottom one is narrowed to 630 and moved 85 in, so
            // it starts at the icon's right edge.
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_baby);
            itemTitleText.setText("寶寶");
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingActivity.SETTING_FAMILY) { // 家人管理
            // This type has no top divider, only the bottom one indented by 85.
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_family);
            itemTitleText.setText("家人");
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingActivity.SETTING_ACCOUNT) { // 帳號管理
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_setting);
            itemTitleText.setText("帳號");
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingActivity.SETTING_STAT) { // 統計
            // The bottom divider keeps the full width set by the reset, unlike the rows whose
            // divider is indented.
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_stat);
            itemTitleText.setText("統計");
            bottomDivider.setVisibility(View.VISIBLE);

        } else if (type == NbSettingActivity.SETTING_BACKUP) { // 備份
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_backup);
            itemTitleText.setText("備份");
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingActivity.SETTING_ASK_QUESTION) { // 問答
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_qa);
            itemTitleText.setText("APP使用支援");
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingActivity.SETTING_RANK) { // 評分
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_rate);
            itemTitleText.setText("給APP評分");
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingActivity.SETTING_ABOUT) { // 關於
            // Like SETTING_STAT, this row has no top divider and keeps a full-width bottom
            // divider.
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.VISIBLE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_about);
            itemTitleText.setText("關於親子盒子");
            bottomDivider.setVisibility(View.VISIBLE);

        } else if (type == NbSettingActivity.SETTING_LOGOUT) {    // 登出
            // Only the centred red action text shows here; the icon, title and arrow stay hidden
            // from the reset, and both dividers are full width.
            itemLayout.setVisibility(View.VISIBLE);
            itemActionText.setVisibility(View.VISIBLE);
            itemActionText.setText("登出");
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);

        } else if (type == NbSettingActivity.SETTING_OFFSET) {    // offset
            offsetView.setVisibility(View.VISIBLE);

        } else if (type == NbSettingQASupportActivity.SETTING_FAQ) {    // QA不使用icon
            // These three types from NbSettingQASupportActivity show a title and arrow without an
            // icon, both dividers, and the bottom one indented by 85. Because this is one else-if
            // chain, a constant here that equals an NbSettingActivity constant would be taken by
            // the earlier branch.
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.GONE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_qa);
            itemTitleText.setText("盒子常見問答");
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingQASupportActivity.SETTING_HELPER) {    // 小幫手
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.GONE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_qa);
            itemTitleText.setText("問 盒子小幫手");
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);

        } else if (type == NbSettingQASupportActivity.SETTING_FORUM) {    // 盒子討論區
            itemLayout.setVisibility(View.VISIBLE);
            itemIconImage.setVisibility(View.GONE);
            itemTitleText.setVisibility(View.VISIBLE);
            itemNextIcon.setVisibility(View.VISIBLE);
            itemIconImage.setImageResource(R.drawable.about_qa);
            itemTitleText.setText("盒子討論區");
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            setFreeView(bottomDivider, 630, 1, new int[] { ALIGN_PARENT_BOTTOM });
            setMargin(bottomDivider, 85, 0, 0, 0);
        }
    }

}
