/*
 * Builds an edit form for one tooth's record inside a vertical scroll view. From top to bottom it
 * holds a baby summary row, a section for the date the tooth came in, a section for the date it
 * fell out, a privacy row and a delete row, each placed with a BELOW rule under the one before.
 * The two date sections use the same arrangement: an icon and title, a date and age on the right,
 * two photo slots and a note box. The constructor only creates and positions views, and the owning
 * screen fills the public fields with text, images and listeners.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbEditTeethInformationLayout extends FreeLayout {
	
	/**
	 * babyNameText and babyBirthText are stacked in a wrap-content block to the right of
	 * babyImage, and toothText sits to the right of the name in that same block.
	 */
	public FreeTextView babyNameText;
	public FreeTextView babyBirthText;
	
	public ImageView babyImage;
	public FreeTextView toothText;
	
	/**
	 * Views of the tooth-came-in section; the dropped-tooth fields below mirror them one for one.
	 */
	public FreeTextView bornToothDateText;
	public FreeTextView bornToothAgeText;
	public ImageView bornToothImage1;
	public ImageView bornToothImage2;
	public FreeEditText bornToothNoteEdit;
	
	public FreeTextView droppedToothDateText;
	public FreeTextView droppedToothAgeText;
	public ImageView droppedToothImage1;
	public ImageView droppedToothImage2;
	public FreeEditText droppedToothNoteEdit;
	
	/**
	 * privacyText is the right-aligned label of the privacy row, preset to 父母, and deleteText is a
	 * full-width row; neither gets a listener here.
	 */
	public FreeTextView privacyText;
	public FreeTextView deleteText;
	
	public NbEditTeethInformationLayout(Context context){
		super(context);
		// This gray shows only where no white child covers it, such as the 40-high gap above
		// deleteText.
		this.setBackgroundColor(Color.rgb(234, 234, 234));
		
		// Every section is added to this scrolled inner layout, not to this view, so the whole
		// form scrolls when it is taller than the screen.
		FreeLayout container = addFreeScrollView(new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.WRAP_CONTENT);
		
		// --- Baby Info ---
		FreeLayout babyInfo = container.addFreeView(
				new FreeLayout(context), 750, 145);
		babyInfo.setBackgroundColor(Color.WHITE);
		{
			// The 105-high image is centered in the 145-high row, which leaves 20 above it and 20
			// below it.
			babyImage = babyInfo.addFreeView(
					new ImageView(context), 105, 105,
					new int[] { FreeLayout.CENTER_VERTICAL});
			setMargin(babyImage, 50, 0, 0, 0);

			// Aligned to the right and bottom edges of babyImage, the 35 x 35 icon overlaps the
			// image's lower-right corner.
			ImageView editIcon = babyInfo.addFreeView(
					new ImageView(context), 35, 35, babyImage,
					new int[] { ALIGN_RIGHT, ALIGN_BOTTOM});
			editIcon.setImageResource(R.drawable.check_pass_icon);
			
			// This block is centered vertically and placed 15 to the right of the image, and it
			// wraps to fit the name, birth and tooth texts it holds.
			FreeLayout babyNameContainer = babyInfo.addFreeView(
					new FreeLayout(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
					new int[] { FreeLayout.CENTER_VERTICAL}, babyImage, new int[] {FreeLayout.RIGHT_OF});
			setMargin(babyNameContainer, 15, 0, 0, 0);
			{
				babyNameText = babyNameContainer.addFreeView(
						new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT);
				babyNameText.setTextSizeFitResolution(35);
				babyNameText.setGravity(Gravity.CENTER);
				babyNameText.setTextColor(0xFF5A5A5A);
				
				babyBirthText = babyNameContainer.addFreeView(
						new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
						babyNameText, new int[] { BELOW});
				babyBirthText.setTextSizeFitResolution(35);
				babyBirthText.setGravity(Gravity.CENTER);
				babyBirthText.setTextColor(0xFF8A8A8A);
				setMargin(babyBirthText, 0, 5, 0, 0);
			}
			
			// toothText has no vertical rule, so it sits at the top of the block level with the
			// name, 70 to the right of it, and the birth line stays under the name alone.
			toothText = babyNameContainer.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
					babyNameText, new int[] { RIGHT_OF});
			toothText.setTextSizeFitResolution(45);
			toothText.setGravity(Gravity.CENTER);
			toothText.setTextColor(0xFF5A5A5A);
			setMargin(toothText, 70, 0, 0, 0);
			
			// At 720 wide and aligned right, the divider starts 30 in from the left of the
			// 750-wide row and lies along its bottom edge.
			View babyInfoDivider = babyInfo.addFreeView(
					new View(context), 720, 1,
					new int[] { ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT});
			babyInfoDivider.setBackgroundColor(0xFFE1E1E1);
		}

		// --- Born Title：長牙日期 ---
		FreeLayout bornTitle = container.addFreeView(
				new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.WRAP_CONTENT,
				babyInfo, new int[] { BELOW});
		bornTitle.setBackgroundColor(Color.WHITE);
		// The bottom padding of 10 keeps bornToothImage2 from touching bornDivider below.
		setPadding(bornTitle, 0, 0, 0, 10);
		{
			// Vertical trace of this section: the icon is at 20, the date spans 15 to 65 and the
			// age 65 to 115, photo 1 spans 140 to 270 and photo 2 spans 280 to 410, and the bottom
			// padding of 10 ends the section at 420.
			ImageView bornIcon = bornTitle.addFreeView(new ImageView(context), 40, 40);
			bornIcon.setImageResource(R.drawable.icon_tooth_born);
			setMargin(bornIcon, 30, 20, 0, 0);
			
			// The title has no vertical rule. Its top margin of 15 and height of 50 put its center
			// at 40, the same as the center of the 40-high icon placed at 20.
			FreeTextView bornTitleText = bornTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, 50,
					bornIcon, new int[] {FreeLayout.RIGHT_OF});
			bornTitleText.setTextSizeFitResolution(45);
			bornTitleText.setGravity(Gravity.CENTER);
			bornTitleText.setTextColor(0xFF5A5A5A);
			bornTitleText.setText("長牙日期");
			setMargin(bornTitleText, 10, 15, 0, 0);
			
			bornToothDateText = bornTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, 50,
					new int[] { FreeLayout.ALIGN_PARENT_RIGHT});
			bornToothDateText.setTextSizeFitResolution(40);
			bornToothDateText.setGravity(Gravity.CENTER);
			bornToothDateText.setTextColor(0xFF3389F2);
			bornToothDateText.setText("長牙日期");
			// The right margin of 120 keeps the date clear of bornCaret, which takes 25 + 40 = 65
			// from the right edge. That leaves a 55 gap.
			setMargin(bornToothDateText, 0, 15, 120, 0);
			
			// The age uses the same 120 right margin and is right-aligned under the date, so both
			// right edges line up whatever the widths of the two texts.
			bornToothAgeText = bornTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, 50,
					new int[] { FreeLayout.ALIGN_PARENT_RIGHT}, bornToothDateText, new int[] {FreeLayout.BELOW});
			bornToothAgeText.setTextSizeFitResolution(40);
			bornToothAgeText.setGravity(Gravity.CENTER);
			bornToothAgeText.setTextColor(0xFF5A5A5A);
			setMargin(bornToothAgeText, 0, 0, 120, 0);
			
			// Horizontal trace: the photos run from 85 to 265, and the note box starts 15 later at
			// 280 and is 435 wide, so it ends at 715.
			bornToothImage1 = bornTitle.addFreeView(
					new ImageView(context), 180, 130);
			bornToothImage1.setImageResource(R.drawable.placeholder_photo);
			bornToothImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMargin(bornToothImage1, 85, 140, 0, 0);
			
			// Photo 2 is anchored BELOW photo 1 but has its own left margin of 85, which keeps its
			// left edge the same as photo 1's.
			bornToothImage2 = bornTitle.addFreeView(
					new ImageView(context), 180, 130, bornToothImage1, new int[] { FreeLayout.BELOW});
			bornToothImage2.setImageResource(R.drawable.placeholder_photo);
			bornToothImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMargin(bornToothImage2, 85, 10, 0, 0);

			// ALIGN_TOP with photo 1 makes the note start at 140, and the WRAP_CONTENT height lets
			// it grow taller than its minimum as text is added.
			bornToothNoteEdit = bornTitle.addFreeView(
					new FreeEditText(context), 435, FreeLayout.LayoutParams.WRAP_CONTENT,
					bornToothImage1, new int[] { FreeLayout.RIGHT_OF, FreeLayout.ALIGN_TOP});
			// The minimum height comes from MonitorUtils.resizeByMonitor applied to 270, so an
			// empty note reaches 140 + 270 = 410, the bottom of photo 2 (140 + 130 + 10 + 130).
			bornToothNoteEdit.setMinHeight(MonitorUtils.resizeByMonitor(context, 270, 750));
			bornToothNoteEdit.setBackgroundColor(0xFFD1D1D1);
			bornToothNoteEdit.setTextColor(0xFF414141);
			bornToothNoteEdit.setTextSizeFitResolution(40);
			bornToothNoteEdit.setHint("長牙的紀錄");
			// Gravity.TOP keeps typed text at the top of the tall box instead of centering it.
			bornToothNoteEdit.setGravity(Gravity.TOP);
			setMargin(bornToothNoteEdit, 15, 0, 0, 0);
			setPadding(bornToothNoteEdit, 10, 10, 10, 10);
			
			// The caret is right-aligned with a top margin of 50, so it spans 50 to 90, between
			// the date and age rows; no listener is attached here.
			ImageView bornCaret = bornTitle.addFreeView(new ImageView(context), 40, 40, new int[] { FreeLayout.ALIGN_PARENT_RIGHT});
			bornCaret.setImageResource(R.drawable.btn_next);
			setMargin(bornCaret, 0, 50, 25, 0);
		}
		
		// This divider belongs to container, not to bornTitle, and its BELOW rule moves it down
		// whenever the note box makes bornTitle taller.
		View bornDivider = container.addFreeView(
				new View(context), 720, 1,
				new int[] { ALIGN_PARENT_RIGHT}, bornTitle, new int[] { BELOW});
		bornDivider.setBackgroundColor(0xFFE1E1E1);
		
		// --- Dropped Title：掉牙日期 ---
		FreeLayout droppedTitle = container.addFreeView(
				new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, FreeLayout.LayoutParams.WRAP_CONTENT,
				bornDivider, new int[] { BELOW});
		droppedTitle.setBackgroundColor(Color.WHITE);
		// The bottom padding of 10 keeps droppedToothImage2 off droppedDivider.
		setPadding(droppedTitle, 0, 0, 0, 10);
		{
			// The dropped-tooth section repeats the coordinates of the section above, so the two
			// sections line up only while their numbers are kept the same.
			ImageView droppedIcon = droppedTitle.addFreeView(new ImageView(context), 40, 40);
			droppedIcon.setImageResource(R.drawable.icon_tooth_dropped);
			setMargin(droppedIcon, 30, 20, 0, 0);
			
			FreeTextView droppedTitleText = droppedTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, 50,
					droppedIcon, new int[] {FreeLayout.RIGHT_OF});
			droppedTitleText.setTextSizeFitResolution(45);
			droppedTitleText.setGravity(Gravity.CENTER);
			droppedTitleText.setTextColor(0xFF5A5A5A);
			droppedTitleText.setText("掉牙日期");
			setMargin(droppedTitleText, 10, 15, 0, 0);
			
			droppedToothDateText = droppedTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, 50,
					new int[] { FreeLayout.ALIGN_PARENT_RIGHT});
			droppedToothDateText.setTextSizeFitResolution(40);
			droppedToothDateText.setGravity(Gravity.CENTER);
			droppedToothDateText.setTextColor(0xFF3389F2);
			droppedToothDateText.setText("掉牙日期");
			// The right margin of 120 clears droppedCaret, which takes 25 + 40 = 65 from the
			// right edge.
			setMargin(droppedToothDateText, 0, 15, 120, 0);
			
			droppedToothAgeText = droppedTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, 50,
					new int[] { FreeLayout.ALIGN_PARENT_RIGHT}, droppedToothDateText, new int[] {FreeLayout.BELOW});
			droppedToothAgeText.setTextSizeFitResolution(40);
			droppedToothAgeText.setGravity(Gravity.CENTER);
			droppedToothAgeText.setTextColor(0xFF5A5A5A);
			setMargin(droppedToothAgeText, 0, 0, 120, 0);
			
			droppedToothImage1 = droppedTitle.addFreeView(
					new ImageView(context), 180, 130);
			droppedToothImage1.setImageResource(R.drawable.placeholder_photo);
			droppedToothImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMargin(droppedToothImage1, 85, 140, 0, 0);
			
			droppedToothImage2 = droppedTitle.addFreeView(
					new ImageView(context), 180, 130, droppedToothImage1, new int[] { FreeLayout.BELOW});
			droppedToothImage2.setImageResource(R.drawable.placeholder_photo);
			droppedToothImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMargin(droppedToothImage2, 85, 10, 0, 0);

			// Unlike the note box above, this one has a fixed height of 270, so typing does not
			// change the height of the section.
			droppedToothNoteEdit = droppedTitle.addFreeView(
					new FreeEditText(context), 435, 270,
					droppedToothImage1, new int[] { FreeLayout.RIGHT_OF, FreeLayout.ALIGN_TOP});
			droppedToothNoteEdit.setMinHeight(MonitorUtils.resizeByMonitor(context, 270, 750));
			droppedToothNoteEdit.setBackgroundColor(0xFFD1D1D1);
			droppedToothNoteEdit.setTextColor(0xFF414141);
			droppedToothNoteEdit.setTextSizeFitResolution(40);
			droppedToothNoteEdit.setHint("掉牙的紀錄");
			droppedToothNoteEdit.setGravity(Gravity.TOP);
			setMargin(droppedToothNoteEdit, 15, 0, 0, 0);
			setPadding(droppedToothNoteEdit, 10, 10, 10, 10);
			
			ImageView droppedCaret = droppedTitle.addFreeView(new ImageView(context), 40, 40, new int[] { FreeLayout.ALIGN_PARENT_RIGHT});
			droppedCaret.setImageResource(R.drawable.btn_next);
			setMargin(droppedCaret, 0, 50, 25, 0);
		}
		
		View droppedDivider = container.addFreeView(
				new View(context), 720, 1,
				new int[] { ALIGN_PARENT_RIGHT}, droppedTitle, new int[] { BELOW});
		droppedDivider.setBackgroundColor(0xFFE1E1E1);
		
		// --- Privacy Title ---
		FreeLayout privacyTitle = container.addFreeView(
				new FreeLayout(context), FreeLayout.LayoutParams.MATCH_PARENT, 90,
				droppedDivider, new int[] { BELOW});
		privacyTitle.setBackgroundColor(Color.WHITE);
		{
			// The right margin of 65 equals the 25 + 40 that the carets take from the right edge,
			// so this label ends where the carets begin.
			privacyText = privacyTitle.addFreeView(
					new FreeTextView(context), FreeLayout.LayoutParams.WRAP_CONTENT, FreeLayout.LayoutParams.WRAP_CONTENT,
					new int[] { FreeLayout.CENTER_VERTICAL, FreeLayout.ALIGN_PARENT_RIGHT});
			privacyText.setTextSizeFitResolution(40);
			privacyText.setGravity(Gravity.CENTER);
			privacyText.setTextColor(0xFF5A5A5A);
			privacyText.setText("父母");
			setMargin(privacyText, 0, 0, 65, 0);
			
			// The eye icon is LEFT_OF the label with 10 of space, so it moves left as the label
			// text gets longer.
			ImageView privacyIcon = privacyTitle.addFreeView(
					new ImageView(context), 40, 40,
					new int[] { FreeLayout.CENTER_VERTICAL}, privacyText, new int[] { FreeLayout.LEFT_OF});
			privacyIcon.setImageResource(R.drawable.eye);
			setMargin(privacyIcon, 0, 0, 10, 0);
		}
		
		// The row is full width and 90 high, and its top margin of 40 leaves a band of the gray
		// background above it.
		deleteText = container.addFreeView(
				new FreeTextView(context), FreeLayout.LayoutParams.MATCH_PARENT,
				90, privacyTitle, new int[] { BELOW});
		deleteText.setBackgroundColor(Color.WHITE);
		deleteText.setTextSizeFitResolution(40);
		deleteText.setGravity(Gravity.CENTER);
		deleteText.setTextColor(0xFFFE5A5A);
		deleteText.setText("刪除");
		setMargin(deleteText, 0, 40, 0, 0);
	}
}
