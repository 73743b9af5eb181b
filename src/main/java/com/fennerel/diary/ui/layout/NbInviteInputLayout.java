/*
 * Builds the screen where a user types an invite code, drawn over the login background drawable.
 * It stacks a photo, a prompt, a rounded code field, a confirm button and a gray note, each
 * chained BELOW the one before. Only the code field and the confirm button are public fields.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbInviteInputLayout extends FreeLayout {

	public NbInviteInputLayout(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bg_login);
		
		// The photo is kept local with a fixed baby_boy image, so it cannot be changed from
		// outside. It has no centering rule and is placed only by its margin, unlike every other
		// view here.
		ImageView babyPhotoImage = addFreeView(new ImageView(context), 165, 165);
		babyPhotoImage.setImageResource(R.drawable.baby_boy);
		setMargin(babyPhotoImage, 50, 30, 0, 0);
		
		// CENTER_HORIZONTAL is relative to the whole layout, so the label is centered on screen
		// even though its anchor photo sits off-center.
		FreeTextView label = addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, babyPhotoImage, new int[]{RelativeLayout.BELOW});
		label.setTextSizeFitResolution(40.0f);
		label.setTextColor(0xff4a4a4a);
		label.setText("輸入邀請碼");
		label.setGravity(Gravity.CENTER);
		setMargin(label, 0, 80, 0, 0);
		
		// The field has the same 400 by 95 size as the confirm button below, so the two line up as
		// an equal-width pair.
		inviteCodeEdit = addFreeView(new FreeEditText(context), 400, 95, new int[]{RelativeLayout.CENTER_HORIZONTAL}, label, new int[]{RelativeLayout.BELOW});
		inviteCodeEdit.setBackgroundResource(R.drawable.round_gray_background);
		inviteCodeEdit.setTextSizeFitResolution(60.0f);
		inviteCodeEdit.setTextColor(0xff4a4a4a);
		inviteCodeEdit.setHint("邀請碼");
		inviteCodeEdit.setGravity(Gravity.CENTER);
		setMargin(inviteCodeEdit, 0, 23, 0, 0);
		
		confirmButton = addFreeView(new FreeTextButton(context), 400, 95, new int[]{RelativeLayout.CENTER_HORIZONTAL}, inviteCodeEdit, new int[]{RelativeLayout.BELOW});
		confirmButton.setBackgroundResource(R.drawable.round_blue_background2);
		confirmButton.setTextSizeFitResolution(36.0f);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setText("確定");
		confirmButton.setGravity(Gravity.CENTER);
		setMargin(confirmButton, 0, 30, 0, 0);
		
		FreeTextView introLabel = addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, confirmButton, new int[]{RelativeLayout.BELOW});
		introLabel.setTextSizeFitResolution(35.0f);
		// A lighter gray and a smaller size than the prompt mark this note as secondary text.
		introLabel.setTextColor(0xff9a9a9a);
		introLabel.setText("輸入邀請碼，對方核准後\n就可以看到他的寶寶日記\n你們也可共同寫日記");
		introLabel.setGravity(Gravity.CENTER);
		setMargin(introLabel, 0, 40, 0, 0);
	}
	
	public FreeEditText inviteCodeEdit;
	public FreeTextButton confirmButton;

}
