/*
 * Builds one account-settings row. It has an optional 40-high gap on top, a 90-high white row, and
 * a hint text under that row. The white row has a title on the left and several right-side widgets
 * that share the same right edge: a value text with an arrow, a second value text, a link text
 * with a round avatar, and a switch image. setAccountDetailType reads the current member from
 * NbModel and resets every optional widget to its default. It then makes visible only the widgets
 * the given type uses and fills them from member data or the push preference. Because of the
 * reset, one instance can be rebound to any type.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.utils.LogUtils;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.NbSettingAccountActivity;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.entity.MemberMeObj;

public class AccountDetailItem extends FreeLayout {

	public View offsetView;
	public ImageView nextIcon;
	public FreeTextView titleText;
	public FreeTextView contentText;

	public FreeTextView contentText2;
	public FreeTextView linkText;
	public ImageView fbImage;
	public ImageView switchImage;
	public FreeTextView hintText;

	public AccountDetailItem(Context context) {
		super(context);
		setBackgroundColor(0xffeaeaea);

		offsetView = addFreeView(new FreeLayout(context), MATCH_PARENT, 40);

		// The white row is anchored BELOW offsetView, so the 40-high gap sits above it whenever
		// the gap is visible.
		FreeLayout layout = addFreeView(new FreeLayout(context), MATCH_PARENT, 90, offsetView, new int[] { BELOW });
		layout.setBackgroundColor(0xffffffff);
		{
			titleText = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL });
			titleText.setTextSizeFitResolution(40);
			titleText.setTextColor(0xff4a4a4a);
			setMargin(titleText, 40, 0, 0, 0);

			nextIcon = layout.addFreeView(new ImageView(context), 40, 40, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
			nextIcon.setImageResource(R.drawable.btn_next);
			nextIcon.setAlpha(0.6f);
			setMargin(nextIcon, 0, 0, 30, 0);

			// contentText is LEFT_OF the arrow, so a value ends 30 units before the arrow. Types
			// that turn the arrow INVISIBLE rather than GONE keep its box in the layout for this
			// anchor.
			contentText = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL }, nextIcon, new int[] { LEFT_OF });
			contentText.setTextSizeFitResolution(40);
			contentText.setTextColor(0xffb3b3b3);
			setMargin(contentText, 0, 0, 30, 0);

			// contentText2, linkText and switchImage all use ALIGN_PARENT_RIGHT and would overlap.
			// setAccountDetailType shows at most one of them per type.
			contentText2 = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
			contentText2.setTextSizeFitResolution(40);
			contentText2.setTextColor(0xffb3b3b3);
			setMargin(contentText2, 0, 0, 50, 0);

			linkText = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
			linkText.setTextSizeFitResolution(40);
			linkText.setTextColor(0xff1e85fa);
			setMargin(linkText, 0, 0, 60, 0);

			// The 66 by 66 avatar sits LEFT_OF linkText, so it follows wherever the link text
			// ends.
			fbImage = layout.addFreeView(new ImageView(context), 66, 66, new int[] { CENTER_VERTICAL }, linkText, new int[] { LEFT_OF });
			fbImage.setImageResource(R.drawable.placeholder_circle);
			setMargin(fbImage, 0, 0, 15, 0);

			switchImage = layout.addFreeView(new ImageView(context), 108, 63, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
			switchImage.setImageResource(R.drawable.switch_on_2x);
			setMargin(switchImage, 0, 0, 60, 0);

			{
				View view = layout.addFreeView(new View(context), MATCH_PARENT, 1, new int[] { ALIGN_PARENT_BOTTOM });
				view.setBackgroundColor(0xffdad9db);
			}
		}

		// The hint sits below the white row on the grey background. It is 100 high with 40 padding
		// left and right, and its text starts at the top-left.
		hintText = addFreeView(new FreeTextView(context), MATCH_PARENT, 100, layout, new int[] { BELOW });
		hintText.setTextSizeFitResolution(35);
		hintText.setTextColor(0xff959499);
		hintText.setGravity(Gravity.TOP | Gravity.LEFT);
		setPadding(hintText, 40, 15, 40, 15);
	}

	public void setAccountDetailType(int detailType) {
		Context context = getContext();
		// The member is read from NbModel on every call, so the row reflects whatever member is
		// stored at bind time.
		MemberMeObj memberObj = NbModel.getMemberMeObj(context);

		// These resets give the default layout: a value text plus arrow, with every other optional
		// widget GONE. A recycled row therefore drops the widgets of its previous type.
		offsetView.setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
		nextIcon.setVisibility(View.VISIBLE);

		contentText2.setVisibility(View.GONE);
		linkText.setVisibility(View.GONE);
		fbImage.setVisibility(View.GONE);
		switchImage.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);

		if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_NICKNAME) {
			// Only the nickname type shows the 40-high gap above its row.
			offsetView.setVisibility(View.VISIBLE);
			titleText.setText("暱稱");
			contentText.setText(memberObj.nickname);
		} else if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_EMAIL) {
			titleText.setText("電子郵件帳號");
			contentText.setText(memberObj.email);
		} else if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_PASSWORD) {
			titleText.setText("密碼");
			// The password row shows an empty value but keeps its arrow.
			contentText.setText("");
		} else if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_WEBSITE) {
			hintText.setVisibility(View.VISIBLE);
			titleText.setText("網址");
			contentText.setText(memberObj.account);

			// The hint appends memberObj.account to a fixed address prefix. For example, account
			// "abc" gives the prefix followed by "abc".
			hintText.setText("你的網址 https://home.kidsdiary.example/" + memberObj.account);
		} else if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_FACEBOOK) {
			contentText.setVisibility(View.INVISIBLE);
			nextIcon.setVisibility(View.INVISIBLE);
			linkText.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			// The colour is set back to blue first because the linked case below turns it grey. A
			// recycled row would otherwise keep the grey.
			linkText.setTextColor(0xff1e85fa);

			titleText.setText("Facebook");
			linkText.setText("連結到FB");
			hintText.setText("連結FB帳號後，就可以FB帳號快速登入");

			// Any fb_uid other than the exact string "0" is treated as linked. TextUtils.equals
			// returns false for a null fb_uid as well.
			if (memberObj != null && !TextUtils.equals("0", memberObj.fb_uid)) {
				linkText.setTextColor(0xffb3b3b3);
				linkText.setText("已經連結FB");

				fbImage.setVisibility(View.VISIBLE);
				// The avatar address is built from the uid with a 100 by 100 size request. It is
				// loaded circle-shaped into fbImage, with placeholder_circle used as the
				// placeholder.
				String url = "https://graph.facebook.com/" + memberObj.fb_uid + "/picture?width=100&height=100";
				LogUtils.v(getClass().getSimpleName(), "facebook profile url: " + url);
				ImageLoader.getInstance(context, R.drawable.placeholder_circle).displayImage(url, fbImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
			}
		} else if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_NOTIFICATION) {
			contentText.setVisibility(View.INVISIBLE);
			nextIcon.setVisibility(View.INVISIBLE);
			switchImage.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);

			titleText.setText("推播訊息");
			hintText.setText("盒子只發純文字訊息，不會有鈴聲/震動喔");

			int preference = NbModel.getPushPreference(context);
			// A stored preference of 1 shows the on image. Any other value, including 0, shows the
			// off image.
			switchImage.setImageResource(preference == 1 ? R.drawable.switch_on_2x : R.drawable.switch_off_2x);
		}
		else if (detailType == NbSettingAccountActivity.SETTING_ACCOUNT_BOX_SPACE) {
			// The arrow and contentText become INVISIBLE, and contentText2 shows the usage
			// instead, 50 units from the right edge.
			nextIcon.setVisibility(View.INVISIBLE);
			contentText.setVisibility(View.INVISIBLE);
			contentText2.setVisibility(View.VISIBLE);

			titleText.setText("相片空間");
			// For example, app_mb_used 120 and app_gb 5 give "已使用 120MB (全部可用5G)".
			contentText2.setText("已使用 " + memberObj.app_mb_used + "MB (全部可用" + memberObj.app_gb + "G)");
		}
	}
}
