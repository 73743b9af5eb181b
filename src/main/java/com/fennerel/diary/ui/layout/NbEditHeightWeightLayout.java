/*
 * Builds the screen for recording a baby's height, weight and head circumference as a stack of
 * white rows on a grey background. From top to bottom the rows are the baby's photo and name,
 * three labelled number inputs, a date and privacy row, and a delete button. Each row anchors
 * BELOW the one before it, so the constructor's block order is the on-screen order, and moving a
 * row means re-pointing the next row's anchor. The photo, texts and inputs are public fields for
 * callers to fill and read; titles and units are fixed here.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbEditHeightWeightLayout extends FreeLayout{
	public FreeTextView babyNameText, babyBirthText;
	public FreeEditText heightEdit, weightEdit, headEdit;
	public FreeTextView dateText, privacyText;
	public FreeTextView deleteText;
	public ImageView babyImage;
	
	public NbEditHeightWeightLayout(Context context) {
		super(context);
		
		setBackgroundColor(0XFFEAEAEA);
		
		//選擇寶寶區
		FreeLayout babySelectLayout;
		{
			// This row has a fixed width of 750, while the rows below it use MATCH_PARENT.
			babySelectLayout = addFreeView(new FreeLayout(context), 750, 145);
			babySelectLayout.setBackgroundColor(Color.WHITE);
			
			// The 105x105 photo sits 50 from the left. The check badge below aligns its right and
			// bottom edges with the photo, so the badge overlaps the photo's lower-right corner.
			babyImage = babySelectLayout.addFreeView(new ImageView(context), 105, 105, new int[]{CENTER_VERTICAL});
			setMargin(babyImage, 50, 0, 0, 0);
			
			ImageView checkImage = babySelectLayout.addFreeView(new ImageView(context), 35, 35, babyImage, new int[]{ALIGN_RIGHT, ALIGN_BOTTOM});
			checkImage.setImageResource(R.drawable.check_pass_icon);
			
			// Name and birth text stack inside a wrap-content container placed RIGHT_OF the photo
			// and centred vertically, so the pair stays centred as one block.
			FreeLayout textContainer = babySelectLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, babyImage, new int[]{RIGHT_OF});
			setMargin(textContainer, 15, 0, 0, 0);
			{
				babyNameText = textContainer.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
				babyNameText.setTextSizeFitResolution(35);
				babyNameText.setGravity(Gravity.CENTER);
				babyNameText.setTextColor(0XFF5A5A5A);
				
				babyBirthText = textContainer.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, babyNameText, new int[]{BELOW});
				babyBirthText.setTextSizeFitResolution(35);
				babyBirthText.setGravity(Gravity.CENTER);
				babyBirthText.setTextColor(0XFF8A8A8A);
				setMargin(babyBirthText, 0, 5, 0, 0);
			}
			
			// In this 750-wide row, the right-aligned 720-wide divider starts 30 in from the left
			// edge. The measurement rows use the same 720 inset divider.
			babySelectLayout.addFreeView(new View(context), 720, 1, new int[]{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT}).setBackgroundColor(0XFFE1E1E1);
		}
		
		//身高區
		FreeLayout heightLayout;
		{
			// Each measurement row is 88 high and follows one pattern: title 60 from the left,
			// unit pinned 40 from the right, and a 180-wide input LEFT_OF the unit.
			heightLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 88, babySelectLayout, new int[]{BELOW});
			heightLayout.setBackgroundColor(Color.WHITE);
			
			FreeTextView title = heightLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
			title.setTextSizeFitResolution(40);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(0XFF5A5A5A);
			title.setText("身高");
			setMargin(title, 60, 0, 0, 0);
			
			// The unit label is created before the input because the input anchors LEFT_OF it.
			FreeTextView unitText = heightLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
			unitText.setTextSizeFitResolution(40);
			unitText.setGravity(Gravity.CENTER);
			unitText.setTextColor(0XFF5A5A5A);
			unitText.setText("公分");
			setMargin(unitText, 0, 0, 40, 0);
			
			// The input's 40 right margin keeps its right edge 40 left of the unit text, which
			// itself sits 40 in from the row's right edge.
			heightEdit = heightLayout.addFreeView(new FreeEditText(context), 180, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, unitText, new int[]{LEFT_OF});
			heightEdit.setBackgroundColor(Color.TRANSPARENT);
			heightEdit.setTextSizeFitResolution(40);
			heightEdit.setGravity(Gravity.LEFT | Gravity.CENTER);
			heightEdit.setTextColor(0XFF5A5A5A);
			heightEdit.setHint("輸入身高");
			// TYPE_CLASS_PHONE brings up a phone keypad rather than filtering the text, so the
			// field can hold any character that keypad offers.
			heightEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			setMargin(heightEdit, 0, 0, 40, 0);
			
			heightLayout.addFreeView(new View(context), 720, 1, new int[]{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT}).setBackgroundColor(0XFFE1E1E1);
		}
		
		//體重區
		FreeLayout weightLayout;
		{
			// Same layout as the height row, anchored BELOW heightLayout and labelled in 公斤.
			weightLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 88, heightLayout, new int[]{BELOW});
			weightLayout.setBackgroundColor(Color.WHITE);
			
			FreeTextView title = weightLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
			title.setTextSizeFitResolution(40);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(0XFF5A5A5A);
			title.setText("體重");
			setMargin(title, 60, 0, 0, 0);
			
			FreeTextView unitText = weightLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
			unitText.setTextSizeFitResolution(40);
			unitText.setGravity(Gravity.CENTER);
			unitText.setTextColor(0XFF5A5A5A);
			unitText.setText("公斤");
			setMargin(unitText, 0, 0, 40, 0);
			
			weightEdit = weightLayout.addFreeView(new FreeEditText(context), 180, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, unitText, new int[]{LEFT_OF});
			weightEdit.setBackgroundColor(Color.TRANSPARENT);
			weightEdit.setTextSizeFitResolution(40);
			weightEdit.setGravity(Gravity.LEFT | Gravity.CENTER);
			weightEdit.setTextColor(0XFF5A5A5A);
			weightEdit.setHint("輸入體重");
			weightEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			setMargin(weightEdit, 0, 0, 40, 0);
			
			weightLayout.addFreeView(new View(context), 720, 1, new int[]{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT}).setBackgroundColor(0XFFE1E1E1);
		}
		
		//頭圍區
		FreeLayout headLayout;
		{
			// Same layout again, anchored BELOW weightLayout and using 公分 like the height row.
			headLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 88, weightLayout, new int[]{BELOW});
			headLayout.setBackgroundColor(Color.WHITE);
			
			FreeTextView title = headLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
			title.setTextSizeFitResolution(40);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(0XFF5A5A5A);
			title.setText("頭圍");
			setMargin(title, 60, 0, 0, 0);
			
			FreeTextView unitText = headLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
			unitText.setTextSizeFitResolution(40);
			unitText.setGravity(Gravity.CENTER);
			unitText.setTextColor(0XFF5A5A5A);
			unitText.setText("公分");
			setMargin(unitText, 0, 0, 40, 0);
			
			headEdit = headLayout.addFreeView(new FreeEditText(context), 180, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, unitText, new int[]{LEFT_OF});
			headEdit.setBackgroundColor(Color.TRANSPARENT);
			headEdit.setTextSizeFitResolution(40);
			headEdit.setGravity(Gravity.LEFT | Gravity.CENTER);
			headEdit.setTextColor(0XFF5A5A5A);
			headEdit.setHint("輸入頭圍");
			headEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			setMargin(headEdit, 0, 0, 40, 0);
			
			headLayout.addFreeView(new View(context), 720, 1, new int[]{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT}).setBackgroundColor(0XFFE1E1E1);
		}
		
		//設定日期與公開狀態
		FreeLayout dateLayout;
		{
			// A 90-high row. Clock icon and date run from the left, while privacyText is pinned
			// right with the eye icon LEFT_OF it, so privacyText must exist before the eye icon is
			// added.
			dateLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 90, headLayout, new int[]{BELOW});
			dateLayout.setBackgroundColor(Color.WHITE);
			
			ImageView timeLogo = dateLayout.addFreeView(new ImageView(context), 30, 30, new int[]{CENTER_VERTICAL});
			timeLogo.setImageResource(R.drawable.icon_clock);
			setMargin(timeLogo, 40, 0, 0, 0);
			
			dateText = dateLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, timeLogo, new int[]{RIGHT_OF});
			dateText.setTextSizeFitResolution(40);
			dateText.setGravity(Gravity.CENTER);
			dateText.setTextColor(0XFF5A5A5A);
			setMargin(dateText, 10, 0, 0, 0);
			
			privacyText = dateLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
			privacyText.setTextSizeFitResolution(40);
			privacyText.setGravity(Gravity.CENTER);
			privacyText.setTextColor(0XFF5A5A5A);
			privacyText.setText("自己");
			setMargin(privacyText, 0, 0, 40, 0);
			
			ImageView eye = dateLayout.addFreeView(new ImageView(context), 40, 40, new int[]{CENTER_VERTICAL}, privacyText, new int[]{LEFT_OF});
			eye.setImageResource(R.drawable.eye);
			setMargin(eye, 0, 0, 10, 0);
		}
		
		//刪除記錄
		{
			// Anchored BELOW the date row with a 40 top margin, so the grey background shows as a
			// gap above the red delete label.
			deleteText = addFreeView(new FreeTextView(context), MATCH_PARENT, 90, dateLayout, new int[]{BELOW});
			deleteText.setBackgroundColor(Color.WHITE);
			deleteText.setTextSizeFitResolution(40);
			deleteText.setGravity(Gravity.CENTER);
			deleteText.setTextColor(0XFFFE5A5A);
			deleteText.setText("刪除");
			setMargin(deleteText, 0, 40, 0, 0);
		}
	}
}
