/*
 * Builds, entirely in code, a white form for adding a baby. It has a header with a photo and
 * camera icon over a background image, then rows for name, gender, birthday and relation, a save
 * button, an invite-code entry with its own confirm button, and a skip button. All views sit
 * inside one centerWrapper whose blocks are chained top to bottom by BELOW anchors, so each
 * block's position depends on the block before it. The views that other code needs are kept in
 * public fields, and the rest stay local to the constructor.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbInitBabyLayout extends FreeLayout {
	/**
	 * The whole tree is built here with no inflate step, so the public fields can be read as soon
	 * as the constructor returns.
	 */
	public NbInitBabyLayout(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		
		// Its height wraps its content, so it equals the chained blocks below plus their margins;
		// no child is anchored to its bottom.
		FreeLayout centerWrapper = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centerWrapper.setBackgroundColor(Color.WHITE);
		
		// The fixed height of 310 must hold the title, the photo and their margins: 25 + title
		// height + 50 + 165 leaves about 70 minus the title's height spare. Enlarging the photo or
		// either margin can push the photo past this box.
		FreeLayout topWrapper = centerWrapper.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 310);
		topWrapper.setBackgroundColor(Color.WHITE);
		
		// Added first in topWrapper so it is drawn beneath the title, photo and camera icon. Those
		// are later children, so they are painted over it.
		ImageView bgImage = topWrapper.addFreeView(new ImageView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgImage.setScaleType(ScaleType.CENTER_CROP);
		bgImage.setImageResource(R.drawable.bg_login);
		
		// It carries only a horizontal-centering rule, so it starts at the top of topWrapper and
		// its 25 top margin is its only vertical offset.
		FreeTextView topText = topWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		topText.setTextColor(0xff4a4a4a);
		topText.setTextSizeFitResolution(40.0f);
		topText.setText("新增寶寶");		
		setMargin(topText, 0, 25, 0, 0);
		
		// The photo is stored in a field and given a default drawable so the header shows a
		// placeholder at first. The camera icon anchors to this view, so resizing or moving it
		// moves the icon too.
		babyPhotoImage = topWrapper.addFreeView(new ImageView(context), 165, 165, new int[]{RelativeLayout.CENTER_HORIZONTAL}, topText, new int[]{RelativeLayout.BELOW});
		babyPhotoImage.setScaleType(ScaleType.CENTER_CROP);
		babyPhotoImage.setImageResource(R.drawable.baby_boy);
		setMargin(babyPhotoImage, 0, 50, 0, 0);
		
		// ALIGN_RIGHT plus ALIGN_BOTTOM against the photo pins this 55-square icon inside the
		// photo's lower-right corner rather than beside it. Because it is added after the photo,
		// it is drawn over it.
		ImageView camera = topWrapper.addFreeView(new ImageView(context), 55, 55, babyPhotoImage, new int[]{RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_BOTTOM});
		camera.setImageResource(R.drawable.camera25);
		
		// Holds the name, gender and birthday rows. The relation row is a sibling in centerWrapper,
		// placed below this whole block.
		FreeLayout inputWrapper = centerWrapper.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, topWrapper, new int[]{RelativeLayout.BELOW});
		inputWrapper.setBackgroundColor(Color.WHITE);
		
		// Each input row is a fixed 90 tall, with its label and value vertically centered and its
		// divider on the bottom edge, so the divider marks the boundary between rows.
		FreeLayout nameWrapper = inputWrapper.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 90);
		
		FreeTextView nameLabel = nameWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		nameLabel.setTextColor(0xff6a6a6a);
		nameLabel.setTextSizeFitResolution(40.0f);
		nameLabel.setText("小名");
		// Every row label uses this same 30 margin and every value view the same 48 offset from
		// its label, which keeps the four rows consistent; changing one row alone breaks that.
		setMargin(nameLabel, 30, 0, 0, 0);
		
		// This is a text view with a hint, not an edit field, so it shows the hint until other
		// code sets its text. MATCH_PARENT width lets it fill the rest of the row to the right of
		// the label.
		babyNameText = nameWrapper.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, nameLabel, new int[]{RelativeLayout.RIGHT_OF});
		babyNameText.setTextColor(0xff2a2a2a);
		babyNameText.setTextSizeFitResolution(40.0f);
		babyNameText.setHint("寶寶的小名");
		babyNameText.setGravity(Gravity.LEFT);
		setMargin(babyNameText, 48, 0, 0, 0);
		
		// At 685 wide and centered, the divider is inset from both sides of the full-width row
		// rather than spanning it.
		View nameDivider = nameWrapper.addFreeView(new View(context), 685, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
		nameDivider.setBackgroundColor(0xffb3b3b3);
		
		
		// BELOW nameWrapper stacks this row under the name row inside inputWrapper; the birthday
		// row chains under this one the same way.
		FreeLayout genderWrapper = inputWrapper.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 90, nameWrapper, new int[]{RelativeLayout.BELOW});
		
		FreeTextView genderLabel = genderWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		genderLabel.setTextColor(0xff6a6a6a);
		genderLabel.setTextSizeFitResolution(40.0f);
		genderLabel.setText("性別");
		setMargin(genderLabel, 30, 0, 0, 0);
		
		// The gender choices are chained left to right by RIGHT_OF: boy image, boy text, girl
		// image, girl text, unknown image, unknown text. Removing or reordering one means
		// re-pointing the next view's anchor.
		babyBoyImage = genderWrapper.addFreeView(new ImageView(context), 60, 60, new int[]{RelativeLayout.CENTER_VERTICAL}, genderLabel, new int[]{RelativeLayout.RIGHT_OF});
		babyBoyImage.setImageResource(R.drawable.baby_boy);
		setMargin(babyBoyImage, 48, 0, 0, 0);
		
		babyBoyText = genderWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, babyBoyImage, new int[]{RelativeLayout.RIGHT_OF});
		babyBoyText.setTextColor(0xff2a2a2a);
		babyBoyText.setTextSizeFitResolution(40.0f);
		babyBoyText.setText("男生");
		
		// Aligned to the left and bottom of babyBoyText, this small check overlaps the start of
		// that text's lower edge instead of taking its own place in the chain. It stays visible,
		// so the boy choice appears selected at first, matching the baby_boy photo default.
		babyBoySelectIcon = genderWrapper.addFreeView(new ImageView(context), 20, 20, babyBoyText, new int[]{RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_BOTTOM});
		babyBoySelectIcon.setImageResource(R.drawable.baby_check);
		
		
		babyGirlImage = genderWrapper.addFreeView(new ImageView(context), 60, 60, new int[]{RelativeLayout.CENTER_VERTICAL}, babyBoyText, new int[]{RelativeLayout.RIGHT_OF});
		babyGirlImage.setImageResource(R.drawable.baby_girl);
		setMargin(babyGirlImage, 35, 0, 0, 0);
		
		babyGirlText = genderWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, babyGirlImage, new int[]{RelativeLayout.RIGHT_OF});
		babyGirlText.setTextColor(0xff2a2a2a);
		babyGirlText.setTextSizeFitResolution(40.0f);
		babyGirlText.setText("女生");
		
		babyGirlSelectIcon = genderWrapper.addFreeView(new ImageView(context), 20, 20, babyGirlText, new int[]{RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_BOTTOM});
		babyGirlSelectIcon.setImageResource(R.drawable.baby_check);
		// It is hidden while the boy check shows. Nothing in this layout ties the three check
		// icons together, so any change of choice has to set each icon's visibility directly.
		babyGirlSelectIcon.setVisibility(View.GONE);
		
		babyUnknownImage = genderWrapper.addFreeView(new ImageView(context), 60, 60, new int[]{RelativeLayout.CENTER_VERTICAL}, babyGirlText, new int[]{RelativeLayout.RIGHT_OF});
		babyUnknownImage.setImageResource(R.drawable.baby_no);
		setMargin(babyUnknownImage, 35, 0, 0, 0);
		
		babyUnknownText = genderWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, babyUnknownImage, new int[]{RelativeLayout.RIGHT_OF});
		babyUnknownText.setTextColor(0xff2a2a2a);
		babyUnknownText.setTextSizeFitResolution(40.0f);
		babyUnknownText.setText("不確定");
		
		babyUnknownSelectIcon = genderWrapper.addFreeView(new ImageView(context), 20, 20, babyUnknownText, new int[]{RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_BOTTOM});
		babyUnknownSelectIcon.setImageResource(R.drawable.baby_check);
		babyUnknownSelectIcon.setVisibility(View.GONE);
		
		
		View genderDivider = genderWrapper.addFreeView(new View(context), 685, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
		genderDivider.setBackgroundColor(0xffb3b3b3);
		
		
		
		
		
		// The third row is chained BELOW the gender row, and its divider closes inputWrapper.
		FreeLayout birthWrapper = inputWrapper.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 90, genderWrapper, new int[]{RelativeLayout.BELOW});
		
		FreeTextView birthLabel = birthWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		birthLabel.setTextColor(0xff6a6a6a);
		birthLabel.setTextSizeFitResolution(40.0f);
		birthLabel.setText("生日");
		setMargin(birthLabel, 30, 0, 0, 0);
		
		// Neither text nor hint is set, so this row shows only its label until another part of the
		// program fills it; babyRelText below starts the same way.
		babyBirthText = birthWrapper.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, birthLabel, new int[]{RelativeLayout.RIGHT_OF});
		babyBirthText.setTextColor(0xff2a2a2a);
		babyBirthText.setTextSizeFitResolution(40.0f);
		babyBirthText.setGravity(Gravity.LEFT);
		setMargin(babyBirthText, 48, 0, 0, 0);
		
		View birthDivider = birthWrapper.addFreeView(new View(context), 685, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL});
		birthDivider.setBackgroundColor(0xffb3b3b3);
		
		
		
		// This row is placed in centerWrapper below the whole inputWrapper rather than inside it,
		// and unlike the three rows above it gets no divider.
		FreeLayout relWrapper = centerWrapper.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 90, inputWrapper, new int[]{RelativeLayout.BELOW});
		relWrapper.setBackgroundColor(Color.WHITE);
		
		FreeTextView relLabel = relWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		relLabel.setTextColor(0xff6a6a6a);
		relLabel.setTextSizeFitResolution(40.0f);
		relLabel.setText("你是");
		setMargin(relLabel, 30, 0, 0, 0);
		
		babyRelText = relWrapper.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, relLabel, new int[]{RelativeLayout.RIGHT_OF});
		babyRelText.setTextColor(0xff2a2a2a);
		babyRelText.setTextSizeFitResolution(40.0f);
		babyRelText.setGravity(Gravity.LEFT);
		setMargin(babyRelText, 48, 0, 0, 0);
		
		
		// The save button starts the lower column. The invite label, code row and skip button each
		// chain BELOW the view before, so moving this button moves them all.
		saveButton = centerWrapper.addFreeView(new FreeTextButton(context), 455, 75, new int[]{RelativeLayout.CENTER_HORIZONTAL}, relWrapper, new int[]{RelativeLayout.BELOW});
		saveButton.setBackgroundColor(0xff057dfc);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setTextSizeFitResolution(40.0f);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setText("儲存");
		setMargin(saveButton, 0, 30, 0, 0);
		
		FreeTextView inviteLabel = centerWrapper.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, saveButton, new int[]{RelativeLayout.BELOW});
		inviteLabel.setTextColor(0xff6a6a6a);
		inviteLabel.setTextSizeFitResolution(40.0f);
		inviteLabel.setGravity(Gravity.CENTER);
		inviteLabel.setText("我有邀請碼");
		// The 90 top margin is the largest gap in the column and sets the invite section apart
		// from the baby form above.
		setMargin(inviteLabel, 0, 90, 0, 0);
		
		// Both sizes wrap, so the centering rule centers the edit box and confirm button as one
		// unit. Its width is roughly 325 + 20 + 90 = 435.
		FreeLayout codeWrapper = centerWrapper.addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, inviteLabel, new int[]{RelativeLayout.BELOW});
		setMargin(codeWrapper, 0, 15, 0, 0);
		
		// At 325 by 70 this field is smaller than the invite field in NbInviteInputLayout, so it
		// fits beside its confirm button.
		inviteCodeEdit = codeWrapper.addFreeView(new FreeEditText(context), 325, 70, inviteLabel, new int[]{RelativeLayout.BELOW});
		inviteCodeEdit.setBackgroundResource(R.drawable.round_gray_background);
		inviteCodeEdit.setTextSizeFitResolution(46.0f);
		inviteCodeEdit.setTextColor(0xff4a4a4a);
		inviteCodeEdit.setHint("邀請碼");
		inviteCodeEdit.setGravity(Gravity.CENTER);
		
		// RIGHT_OF the edit box inside codeWrapper keeps the button on the same line, and both are
		// 70 tall so their edges match.
		confirmButton = codeWrapper.addFreeView(new FreeTextButton(context), 90, 70, inviteCodeEdit, new int[]{RelativeLayout.RIGHT_OF});
		confirmButton.setBackgroundColor(0xff057dfc);
		confirmButton.setTextSizeFitResolution(32.0f);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setText("確定");
		confirmButton.setGravity(Gravity.CENTER);
		setMargin(confirmButton, 20, 0, 0, 0);
		
		// A transparent background with blue text makes this read as a link rather than a filled
		// button like save and confirm; it ends the column.
		skipButton = centerWrapper.addFreeView(new FreeTextButton(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, codeWrapper, new int[]{RelativeLayout.BELOW});
		skipButton.setBackgroundColor(Color.TRANSPARENT);
		skipButton.setTextColor(0xff057dfc);
		skipButton.setTextSizeFitResolution(35.0f);
		skipButton.setGravity(Gravity.CENTER);
		skipButton.setText("略過，下次再新增");
		setMargin(skipButton, 0, 50, 0, 0);
	}
	/**
	 * These fields are declared after the constructor but are all assigned inside it, and they are
	 * public so code holding the layout can reach these views directly.
	 */
	public FreeEditText inviteCodeEdit;
	public ImageView babyPhotoImage;
	public FreeTextButton skipButton;
	public FreeTextButton saveButton;
	public FreeTextButton confirmButton;
	
	public FreeTextView babyNameText;
	
	/**
	 * Each of the three gender choices has an image, a text and a check icon, grouped here by
	 * choice.
	 */
	public ImageView babyBoyImage;
	public FreeTextView babyBoyText;
	public ImageView babyBoySelectIcon;
	
	public ImageView babyGirlImage;
	public FreeTextView babyGirlText;
	public ImageView babyGirlSelectIcon;
	
	public ImageView babyUnknownImage;
	public FreeTextView babyUnknownText;
	public ImageView babyUnknownSelectIcon;
	
	public FreeTextView babyBirthText;
	
	public FreeTextView babyRelText;
}
