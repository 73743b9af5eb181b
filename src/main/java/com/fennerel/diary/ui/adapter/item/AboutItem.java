/*
 * Builds one row of the settings about list in code from three sections: a logo header, a title
 * row with a trailing arrow, and an empty spacer. All three are created once in the constructor.
 * setAboutType then picks which section shows and fills the title, so one instance can be rebound
 * to any about type. Until setAboutType is called, every section stays at its default visibility.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fennerel.diary.NbSettingAboutActivity;
import com.gogolook.developmode.DevConfig;
import com.evlavan.utils.PhoneUtils;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class AboutItem extends FreeLayout {

	public FreeLayout headerLayout;
	public View offsetView;
	public FreeLayout itemLayout;
	public FreeTextView titleText;
	public ImageView nextIcon;

	public AboutItem(Context context) {
		super(context);

		setBackgroundColor(0xffeaeaea);

		// The outer header is 130 high and holds a 90-high white block, so 40 units of the header
		// keep the grey 0xffeaeaea background.
		headerLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 130);
		headerLayout.setBackgroundColor(0xffeaeaea);
		{
			FreeLayout layout = headerLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 90);
			layout.setBackgroundColor(0xffffffff);

			{
				// The logo is a fixed 400 by 75 image centred in the white block.
				ImageView imageView = layout.addFreeView(new ImageView(context), 400, 75, new int[]{CENTER_IN_PARENT});
				imageView.setImageResource(R.drawable.app_logo);
			}
		}

		itemLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 90);
		itemLayout.setBackgroundColor(0xffffffff);
		{
			titleText = itemLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
			titleText.setTextSizeFitResolution(40);
			titleText.setTextColor(0xff4a4a4a);
			setMargin(titleText, 40, 0, 0, 0);

			// The 40 by 40 arrow is right-aligned with a 30 right margin. Rows that must not look
			// clickable hide it.
			nextIcon = itemLayout.addFreeView(new ImageView(context), 40, 40, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
			nextIcon.setImageResource(R.drawable.btn_next);
			nextIcon.setAlpha(0.6f);
			setMargin(nextIcon, 0, 0, 30, 0);

			{
				// This 1-high strip pinned to the bottom of the row is the divider between rows.
				View view = itemLayout.addFreeView(new View(context), MATCH_PARENT, 1, new int[]{ALIGN_PARENT_BOTTOM});
				view.setBackgroundColor(0xffdad9db);
			}
		}
		
		// The spacer is an empty layout with the same 90 height as the item row. It stays GONE
		// except for the offset type.
		offsetView = addFreeView(new FreeLayout(context), MATCH_PARENT, 90);
	}

	/**
	 * Header, item, spacer and arrow are reset first so a recycled row does not keep the previous
	 * type's visibility.
	 */
	public void setAboutType(int aboutType) {
		Context context = getContext();

		headerLayout.setVisibility(View.GONE);
		itemLayout.setVisibility(View.VISIBLE);
		offsetView.setVisibility(View.GONE);
		nextIcon.setVisibility(View.VISIBLE);
		
		// SETTING_ABOUT_HEADER shows only the logo header and SETTING_ABOUT_OFFSET only a blank
		// 90-high spacer. A type outside 1 to 7 keeps whatever title the row had.
		if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_HEADER) {
			headerLayout.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);
		} else if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_FENNEREL) {
			titleText.setText("關於 親子盒子");
		} else if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_SERVICE) {
			titleText.setText("服務條款");
		} else if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_PRIVACY) {
			titleText.setText("隱私權條款");
		} else if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_OPEN_SOURCE) {
			titleText.setText("開放原始碼授權");
		} else if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_APP_VERSION) {
			// DevConfig.IS_RC picks the label. When it is false, the version title carries an
			// extra test-build tag before the version name.
			if (DevConfig.IS_RC) {
				titleText.setText("APP版本: " + PhoneUtils.getCurrentVersionName(getContext()));	
			}
			else {
				titleText.setText("APP版本(測試版本): " + PhoneUtils.getCurrentVersionName(getContext()));
			}
			// The version row is informational only, so its arrow is hidden. The reset at the top
			// of the method brings it back for other types.
			nextIcon.setVisibility(View.GONE);
		} else if (aboutType == NbSettingAboutActivity.SETTING_ABOUT_OFFSET) {
			// The header is already GONE from the reset, so the spacer is the only visible
			// section.
			itemLayout.setVisibility(View.GONE);
			offsetView.setVisibility(View.VISIBLE);
		}
	}
}
