/*
 * Builds a gray screen that shows an invite code in a rounded box, then a line about its expiry, a
 * multi-line explanation and a button for sending it to family. Each view is centered and chained
 * BELOW the one before it. Only the code text and the send button are public fields; everything
 * else is fixed text.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbInviteFamilyLayout extends FreeLayout {
	public NbInviteFamilyLayout(Context context) {
		super(context);
		setBackgroundColor(0xffEAEAEA);
		
		// The box has a fixed 180 height and holds only the code label and the large code text.
		FreeLayout topBox = addFreeView(new FreeLayout(context), 500, 180, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		topBox.setBackgroundResource(R.drawable.round_yellow_background);
		setMargin(topBox, 0, 65, 0, 0);
		
		FreeTextView codeLabel = topBox.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		codeLabel.setTextSizeFitResolution(40.0f);
		codeLabel.setTextColor(0xff4a4a4a);
		codeLabel.setText("邀請碼");
		codeLabel.setGravity(Gravity.CENTER);
		setMargin(codeLabel, 0, 20, 0, 0);
		
		invitationCodeText = topBox.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, codeLabel, new int[]{RelativeLayout.BELOW});
		invitationCodeText.setTextSizeFitResolution(70.0f);
		invitationCodeText.setTextColor(0xff4a4a4a);
		// Bold dashes from Html.fromHtml are the placeholder shown until a code is set. Setting a
		// plain String later drops the bold, so the value has to be wrapped the same way to keep
		// that style.
		invitationCodeText.setText(Html.fromHtml("<b>-------</b>"));
		invitationCodeText.setGravity(Gravity.CENTER);
		setMargin(invitationCodeText, 0, 23, 0, 0);
		
		// This label is added to the root, not to topBox, so it sits under the box rather than
		// inside it.
		FreeTextView codeTimeLabel = addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, topBox, new int[]{RelativeLayout.BELOW});
		codeTimeLabel.setTextSizeFitResolution(36.0f);
		codeTimeLabel.setTextColor(0xff4a4a4a);
		codeTimeLabel.setText("邀請碼在三小時後過期");
		codeTimeLabel.setGravity(Gravity.CENTER);
		setMargin(codeTimeLabel, 0, 5, 0, 0);
		
		FreeTextView inviteLabel = addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, codeTimeLabel, new int[]{RelativeLayout.BELOW});
		inviteLabel.setTextSizeFitResolution(40.0f);
		inviteLabel.setTextColor(0xff4a4a4a);
		// The line breaks are in the string and gravity is CENTER, so each of the four lines is
		// centered on its own.
		inviteLabel.setText("若爺爺、奶奶也想看到你寫的私人日記\n可請他下載 APP 並輸入邀請碼\n(一個號碼只發給一位家人喔)\n以後他們就可以看到你寫的日記");
		inviteLabel.setGravity(Gravity.CENTER);
		setMargin(inviteLabel, 0, 40, 0, 0);
		
		// Unlike the other buttons in these layouts, this one gets no CENTER gravity and relies on
		// its background drawable for its look.
		inviteButton = addFreeView(new FreeTextButton(context), 500, 80, new int[]{RelativeLayout.CENTER_HORIZONTAL}, inviteLabel, new int[]{RelativeLayout.BELOW});
		inviteButton.setBackgroundResource(R.drawable.round_line_background);
		inviteButton.setTextSizeFitResolution(40.0f);
		inviteButton.setTextColor(Color.WHITE);
		inviteButton.setText("發給家人");
		setMargin(inviteButton, 0, 35, 0, 0);
	}
	
	public FreeTextView invitationCodeText;
	public FreeTextButton inviteButton;
	
}
