/*
 * Builds the frame of the main screen in code. A white top bar holds a centered title and a thin
 * gray rule along its bottom edge. A MainTabView is pinned to the bottom, and contentLayout fills
 * the band between the bar and the tabs. On top sits a translucent overlay that starts INVISIBLE.
 * Its 840-tall bottom panel holds a slogan image, three IconTextButtons grouped around
 * heightWeightButton, a prompt over an empty horizontal row, and an invitation-code button. This
 * class attaches no listeners and never changes the overlay's visibility.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.ui.view.IconTextButton;
import com.fennerel.diary.ui.view.MainTabView;

public class NbBaseLayout extends FreeLayout{
	public FreeLayout topLayout;
	public FreeTextView titleText;
	public MainTabView mainTabView;
	public FreeLayout contentLayout;
	public FreeLayout addButtonLayout;
	public IconTextButton heightWeightButton;
	public IconTextButton diaryButton;
	public IconTextButton teethButton;
	public IconTextButton tmpButton;
	public FreeLayout babyLayout;
	public LinearLayout babyLinearLayout;
	public FreeTextButton invitationCodeButton;
	
	public NbBaseLayout(Context context) {
		super(context);
		setBackgroundColor(0xFFEAEAEA);
		
		topLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT,100);
		topLayout.setBackgroundColor(Color.WHITE);

		titleText = topLayout.addFreeView(new FreeTextView(context), FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSizeFitResolution(50.0f);
		
		// This 1-tall FreeTextView has a gray background and sits on the bottom edge of topLayout,
		// so it draws as a divider line under the bar.
		FreeTextView textView = topLayout.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT,1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		textView.setBackgroundColor(0xFF7A7A7A);

		mainTabView = addFreeView(new MainTabView(context), LayoutParams.MATCH_PARENT, FreeLayout.WRAP_CONTENT, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		
		// contentLayout is anchored both BELOW topLayout and ABOVE mainTabView, so both must be
		// created before it. Despite MATCH_PARENT, it fills only the band between them.
		contentLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, topLayout, new int[]{RelativeLayout.BELOW}, mainTabView, new int[]{RelativeLayout.ABOVE});
		
		// It is added after every other direct child, so it is drawn over the whole screen. The
		// 0xEE alpha makes the white almost opaque.
		addButtonLayout = this.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addButtonLayout.setBackgroundColor(0xEEFFFFFF);
		addButtonLayout.setVisibility(View.INVISIBLE);
		
		FreeLayout content = addButtonLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 840,
				new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		ImageView imageView = content.addFreeView(new ImageView(context), 510, 70, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		imageView.setImageResource(R.drawable.add_slogan1);
				
		// heightWeightButton is centered 70 below the slogan image, and the diary, teeth and
		// placeholder buttons are all positioned relative to it.
		heightWeightButton = content.addFreeView(new IconTextButton(context), 165, FreeLayout.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, imageView,new int[]{RelativeLayout.BELOW});	
		heightWeightButton.iconImage.setBackgroundResource(R.drawable.add2);
		heightWeightButton.textView.setText("身高體重");
		this.setMargin(heightWeightButton, 0, 70, 0, 0);

		diaryButton = content.addFreeView(new IconTextButton(context), 165, FreeLayout.WRAP_CONTENT, 
				heightWeightButton,new int[]{RelativeLayout.BELOW,RelativeLayout.LEFT_OF});
		diaryButton.iconImage.setBackgroundResource(R.drawable.add1);
		diaryButton.textView.setText("日記");
		// diaryButton starts BELOW and LEFT_OF heightWeightButton. The -45 top margin lifts it 45
		// so the two overlap vertically, and the 45 right margin opens a gap beside
		// heightWeightButton. teethButton mirrors this on the right with a 45 left margin.
		this.setMargin(diaryButton, 0, -45, 45, 0);
		
		teethButton = content.addFreeView(new IconTextButton(context), 165, FreeLayout.WRAP_CONTENT, 
				heightWeightButton,new int[]{RelativeLayout.BELOW,RelativeLayout.RIGHT_OF});
		teethButton.iconImage.setBackgroundResource(R.drawable.add3);
		teethButton.textView.setText("乳牙");
		this.setMargin(teethButton, 45, -45, 0, 0);
		
		// Invisible placeholder used only as a layout anchor for babyLayout
		tmpButton = content.addFreeView(new IconTextButton(context), 165, FreeLayout.WRAP_CONTENT, 
				heightWeightButton,new int[]{RelativeLayout.LEFT_OF,RelativeLayout.ALIGN_TOP});
		// It is made INVISIBLE rather than GONE, so it is still measured and keeps its place as an
		// anchor.
		tmpButton.setVisibility(View.INVISIBLE);
		
		// babyLayout is placed below tmpButton, whose top is aligned with heightWeightButton, and
		// then pushed down a further 80.
		babyLayout = content.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, FreeLayout.WRAP_CONTENT, 
				tmpButton,new int[]{RelativeLayout.BELOW});
		this.setPadding(babyLayout, 65, 0, 65, 0);
		this.setMargin(babyLayout, 0, 80, 0, 0);
		
		FreeTextView babyPromptText = babyLayout.addFreeView(new FreeTextView(context), FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT);
		babyPromptText.setTextSizeFitResolution(38);		
		babyPromptText.setTextColor(0xFF4A4A4A);
		babyPromptText.setText("你想紀錄哪一位");

		// No children are added to this horizontal row here, so it starts empty.
		babyLinearLayout = babyLayout.addFreeView(new LinearLayout(context),FreeLayout.MATCH_PARENT, FreeLayout.WRAP_CONTENT, 
				babyPromptText,new int[]{RelativeLayout.BELOW});
		babyLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.setMargin(babyLinearLayout, 0, 12, 0, 0);
		
		// This button is pinned to the bottom-right corner of the overlay panel and inset 40 from
		// both edges by its margins.
		invitationCodeButton = content.addFreeView(new FreeTextButton(context), FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.ALIGN_PARENT_RIGHT});
		invitationCodeButton.setBackgroundResource(R.drawable.round_dark_border_gray_background);
		invitationCodeButton.setTextSizeFitResolution(38);
		invitationCodeButton.setTextColor(0xFF4A4A4A);
		invitationCodeButton.setText("我有邀請碼");
		this.setPadding(invitationCodeButton, 15, 10, 15, 10);
		this.setMargin(invitationCodeButton, 0,0, 40, 40);
	}

}
