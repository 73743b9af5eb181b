/*
 * Builds the baby detail settings screen as one full-size list whose header, built once in the
 * constructor, holds every profile widget. The header contains a 310-tall banner with the photo,
 * two invite buttons and two image shortcuts; a white card of name, gender, birth and
 * predicted-birth rows; and a separate relationship row. The public fields other than the list
 * point at widgets inside that header, so they are set only by the constructor's call to
 * createHeaderView. Their text and images are left for other code to fill in.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbSettingBabyDetailLayout extends FreeLayout
{
    /**
     * The only view this class adds to the list is the profile header; any further rows come from
     * the adapter that other code sets.
     */
    public ListView relationshipList;
    public ImageView babyPhotoImage;
    public FreeTextView babyNameText;
    public FreeTextView babyGenderText;
    public ImageView babyGenderImage;
    public FreeTextView babyBirthText;
    public FreeTextView babyRelText;
    public FreeTextButton inviteFamilyButton;
    public ImageView heightWeightImage;
    public ImageView teethImage;
    public FreeTextButton inviteCodeButton;
    public FreeTextView predictedBirthText;

    public NbSettingBabyDetailLayout(Context context)
    {
        super(context);
        setBackgroundColor(0xFFEAEAEA);

        relationshipList = addFreeView(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relationshipList.setDivider(null);
        relationshipList.setDividerHeight(0);
        // Adding the header in the constructor puts it in place before any adapter is set, which
        // older Android versions require for ListView header views.
        relationshipList.addHeaderView(createHeaderView(context));
    }

    /**
     * Builds the header tree and assigns the header's public fields as it goes. Calling it again
     * would repoint those fields at the newly built tree.
     */
    private View createHeaderView(Context context)
    {
        FreeLayout layout = new FreeLayout(context);

        FreeLayout topLayout = layout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This backdrop shows through the 25-unit gaps between the white sections below, which
        // visually separates them.
        topLayout.setBackgroundColor(0xFFF7F7F7);

        FreeLayout frameLayout = topLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 310);
        frameLayout.setBackgroundColor(0xFFFFFFFF);

        // Fills the whole banner. CENTER_CROP scales the image to cover the full width and the 310
        // height, cropping the excess rather than distorting it.
        ImageView bgImg = frameLayout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImg.setImageResource(R.drawable.bg_login);

        // Placed by margins alone, 65 from the left and 30 from the top; it ends at 30 + 165 = 195
        // of the banner's 310.
        babyPhotoImage = frameLayout.addFreeView(new ImageView(context), 165, 165);
        babyPhotoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setMargin(babyPhotoImage, 65, 30, 0, 0);

        // Aligned to the photo's right and bottom edges, so this 55-square icon overlays the
        // photo's lower-right corner and follows the photo if its margins change.
        ImageView cameraImg = frameLayout.addFreeView(new ImageView(context), 55, 55, babyPhotoImage, new int[]{RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_BOTTOM});
        cameraImg.setImageResource(R.drawable.camera25);

        // Both invite buttons share the 560 left margin and are stacked by top margin alone. This
        // one spans 16 to 86 and the code button spans 120 to 190, leaving a 34 gap between them.
        inviteFamilyButton = frameLayout.addFreeView(new FreeTextButton(context), 160, 70);
        inviteFamilyButton.setBackgroundResource(R.drawable.round_dark_border_gray_background);
        inviteFamilyButton.setTextSizeFitResolution(33);
        inviteFamilyButton.setTextColor(0xFF4A4A4A);
        inviteFamilyButton.setGravity(Gravity.CENTER);
        inviteFamilyButton.setText("邀請家人");
        setMargin(inviteFamilyButton, 560, 16, 0, 0);

        inviteCodeButton = frameLayout.addFreeView(new FreeTextButton(context), 160, 70);
        inviteCodeButton.setBackgroundResource(R.drawable.round_dark_border_gray_background);
        inviteCodeButton.setTextSizeFitResolution(33);
        inviteCodeButton.setTextColor(0xFF4A4A4A);
        inviteCodeButton.setGravity(Gravity.CENTER);
        inviteCodeButton.setText("我有邀請碼");
        setMargin(inviteCodeButton, 560, 120, 0, 0);

        // The two 100-square shortcuts share a top margin of 200, so they end at 300 inside the
        // 310 banner. Their left margins of 145 and 515 space them across the width.
        heightWeightImage = frameLayout.addFreeView(new ImageView(context), 100, 100);
        heightWeightImage.setImageResource(R.drawable.add2);
        setMargin(heightWeightImage, 145, 200, 0, 0);

        teethImage = frameLayout.addFreeView(new ImageView(context), 100, 100);
        teethImage.setImageResource(R.drawable.add3);
        setMargin(teethImage, 515, 200, 0, 0);

        // Sits below the banner with a 25 gap; its height wraps the four 90-tall rows, 360 in
        // total.
        FreeLayout profileLayout = topLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, frameLayout, new int[]{RelativeLayout.BELOW});
        profileLayout.setBackgroundColor(0xFFFFFFFF);
        setMargin(profileLayout, 0, 25, 0, 0);

        // Each row is 90 tall: a label at the left, a value text on the right, a 32-square arrow
        // at the far right and, except in the last row, a bottom rule.
        FreeLayout nameLayout = profileLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 90);

        FreeTextView nameTextView = nameLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        nameTextView.setTextColor(0xFF4A4A4A);
        nameTextView.setTextSizeFitResolution(40);
        nameTextView.setText("小名");
        setMargin(nameTextView, 30, 0, 0, 0);

        // Right-aligned with a 90 right margin. That clears the arrow, which ends 30 + 32 = 62
        // from the right edge, and leaves 28 between the two.
        babyNameText = nameLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        babyNameText.setTextColor(0xFFC1C1C1);
        babyNameText.setTextSizeFitResolution(40);
        // Only the name value gets a hint; the gender, birth, predicted-birth and relationship
        // values start empty until other code sets them.
        babyNameText.setHint("寶寶的小名");
        babyNameText.setGravity(Gravity.RIGHT);
        setMargin(babyNameText, 0, 0, 90, 0);

        ImageView nameNextImg = nameLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        nameNextImg.setImageResource(R.drawable.btn_next);
        setMargin(nameNextImg, 0, 0, 30, 0);

        // A 685-wide, 1-tall rule, centered along the row's bottom edge.
        View nameLineView = nameLayout.addFreeView(new View(context), 685, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
        nameLineView.setBackgroundColor(0xFFB3B3B3);

        FreeLayout genderLayout = profileLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 90, nameLayout, new int[]{RelativeLayout.BELOW});

        FreeTextView genderTextView = genderLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        genderTextView.setTextColor(0xFF4A4A4A);
        genderTextView.setTextSizeFitResolution(40);
        genderTextView.setText("性別");
        setMargin(genderTextView, 30, 0, 0, 0);

        babyGenderText = genderLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        babyGenderText.setTextColor(0xFFC1C1C1);
        babyGenderText.setTextSizeFitResolution(40);
        setMargin(babyGenderText, 0, 0, 90, 0);

        // Anchored LEFT_OF the gender text with a 10 gap, so the icon shifts left as that text
        // grows.
        babyGenderImage = genderLayout.addFreeView(new ImageView(context), 50, 50, new int[]{RelativeLayout.CENTER_VERTICAL}, babyGenderText, new int[]{RelativeLayout.LEFT_OF});
        setMargin(babyGenderImage, 0, 0, 10, 0);

        ImageView genderNextImg = genderLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        genderNextImg.setImageResource(R.drawable.btn_next);
        setMargin(genderNextImg, 0, 0, 30, 0);

        View genderLineView = genderLayout.addFreeView(new View(context), 685, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
        genderLineView.setBackgroundColor(0xFFB3B3B3);

        FreeLayout birthLayout = profileLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 90, genderLayout, new int[]{RelativeLayout.BELOW});

        FreeTextView birthTextView = birthLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        birthTextView.setTextColor(0xFF4A4A4A);
        birthTextView.setTextSizeFitResolution(40);
        birthTextView.setText("生日");
        setMargin(birthTextView, 30, 0, 0, 0);

        babyBirthText = birthLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        babyBirthText.setTextColor(0xFFC1C1C1);
        babyBirthText.setTextSizeFitResolution(40);
        setMargin(babyBirthText, 0, 0, 90, 0);

        ImageView birthNextImg = birthLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        birthNextImg.setImageResource(R.drawable.btn_next);
        setMargin(birthNextImg, 0, 0, 30, 0);

        View birthLineView = birthLayout.addFreeView(new View(context), 685, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
        birthLineView.setBackgroundColor(0xFFB3B3B3);

        // Last row of the profile card; unlike the three rows above it, it gets no bottom rule.
        FreeLayout predictedBirthLayout = profileLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 90, birthLayout, new int[]{RelativeLayout.BELOW});

        FreeTextView predictedBirthTextView = predictedBirthLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        predictedBirthTextView.setTextColor(0xFF4A4A4A);
        predictedBirthTextView.setTextSizeFitResolution(40);
        predictedBirthTextView.setText("預產");
        setMargin(predictedBirthTextView, 30, 0, 0, 0);

        predictedBirthText = predictedBirthLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        predictedBirthText.setTextColor(0xFFC1C1C1);
        predictedBirthText.setTextSizeFitResolution(40);
        setMargin(predictedBirthText, 0, 0, 90, 0);

        ImageView predictedBirthNextImg = predictedBirthLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        predictedBirthNextImg.setImageResource(R.drawable.btn_next);
        setMargin(predictedBirthNextImg, 0, 0, 30, 0);

        // A separate white section 25 below the profile card, holding only the relationship row;
        // it follows the same label, value and arrow pattern.
        FreeLayout relLayout = topLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 90, profileLayout, new int[]{RelativeLayout.BELOW});
        relLayout.setBackgroundColor(0xFFFFFFFF);
        setMargin(relLayout, 0, 25, 0, 0);

        FreeTextView relTextView = relLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        relTextView.setTextColor(0xFF4A4A4A);
        relTextView.setTextSizeFitResolution(40);
        relTextView.setText("你是他的");
        setMargin(relTextView, 30, 0, 0, 0);

        babyRelText = relLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        babyRelText.setTextColor(0xFFC1C1C1);
        babyRelText.setTextSizeFitResolution(40);
        setMargin(babyRelText, 0, 0, 90, 0);

        ImageView relNextImg = relLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        relNextImg.setImageResource(R.drawable.btn_next);
        setMargin(relNextImg, 0, 0, 30, 0);

        // Returns the root of the built tree; the constructor adds it to the list as the header.
        return layout;
    }
}
