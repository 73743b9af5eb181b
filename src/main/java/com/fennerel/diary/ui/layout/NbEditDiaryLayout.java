/*
 * Builds the diary edit screen around one full-size list, so the whole page scrolls as a single
 * unit. Everything above the photo rows is one header view: the note box, tag picker, date and
 * privacy row, and family-member strip. The delete button is one footer view, and the list's own
 * rows sit between header and footer. The constructor calls createHeaderView and createFooterView,
 * and those builders assign the public fields they create, so those fields stay null until the
 * builders have run. A hidden 230-high image view is added over the list and left GONE until its
 * visibility is changed.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlavan.utils.MonitorUtils;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbEditDiaryLayout extends FreeLayout{
	public LinearLayout babyLayout;
	public FreeTextView dateHintText, dateText, privacyText;
	public FreeEditText noteEdit;
	public ListView addPhotoList;
	public FreeTextView deleteText;
	public ImageView moveableImage;
	
	public ListView tagContentList;
	public FreeLayout tagLayout;
	public FreeTextView switchTagText;
	public ImageView tagCloseIcon;
	
	public NbEditDiaryLayout(Context context) {
		super(context);
		
		setBackgroundColor(0XFFEAEAEA);
		
		//主要內容
		{
			// On Android versions before 4.4, addHeaderView and addFooterView must be called
			// before setAdapter, which is why they run here at construction.
			addPhotoList = addFreeView(new ListView(context), MATCH_PARENT, MATCH_PARENT);
			addPhotoList.setBackgroundColor(Color.WHITE);
			addPhotoList.setDivider(null);
			addPhotoList.setDividerHeight(0);
			addPhotoList.addHeaderView(createHeaderView(context));
			addPhotoList.addFooterView(createFooterView(context));
		}
		
		// Added after the list, so it draws above it. It is full width, 230 high and hidden at
		// start.
		moveableImage = addFreeView(new ImageView(context), MATCH_PARENT, 230);
		moveableImage.setVisibility(View.GONE);
	}
	
	/**
	 * Returns a new FreeLayout whose sections chain downward with BELOW rules: note, tags, date
	 * row, then family members. Each section anchors to the one before it, so reordering sections
	 * means changing those anchors. The date row anchors to tagLayout even while the tag section
	 * is hidden.
	 */
	private View createHeaderView(Context context){
		FreeLayout parent = new FreeLayout(context);
		parent.setBackgroundColor(0XFFEAEAEA);
		// The 20 of bottom padding keeps the grey background showing as a gap between the header
		// and the first list row.
		parent.setPadding(parent, 0, 0, 0, 20);
		
		//筆記內容
		FreeLayout noteLayout;
		{
			noteLayout = parent.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
			// Making the wrapper focusable in touch mode gives focus somewhere to rest besides
			// noteEdit.
			noteLayout.requestFocus();
			noteLayout.setFocusable(true);
			noteLayout.setFocusableInTouchMode(true);
			{
				noteEdit = noteLayout.addFreeView(new FreeEditText(context), MATCH_PARENT, WRAP_CONTENT);
				noteEdit.setBackgroundColor(Color.WHITE);
				noteEdit.setTextColor(0XFF4A4A4A);
				noteEdit.setTextSizeFitResolution(40);
				noteEdit.setHint("寶寶日記");
				noteEdit.setGravity(Gravity.LEFT|Gravity.TOP);
				// setMinimumHeight is a plain View call that takes a pixel value, so the height is
				// computed here with MonitorUtils.resizeByMonitor from 265 and 750.
				noteEdit.setMinimumHeight(MonitorUtils.resizeByMonitor(context, 265, 750));
				setPadding(noteEdit, 27, 37, 27, 37);
				
				// The rule is placed BELOW noteEdit inside noteLayout, so the wrapper's
				// WRAP_CONTENT height covers the text box plus this 1-high line.
				noteLayout.addFreeView(new View(context), MATCH_PARENT, 1, noteEdit, new int[]{BELOW}).setBackgroundColor(0XFFDAD9DB);
			}
		}
		
		//插入標籤
		{
			// Starts GONE. Because the date row is anchored BELOW this layout, showing it moves
			// the date and family rows down beneath it.
			tagLayout = parent.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT, noteLayout, new int[]{BELOW});
			tagLayout.setBackgroundColor(0XFFEBEBEB);
			tagLayout.setVisibility(View.GONE);
			setPadding(tagLayout, 0, 0, 0, 20);

			FreeTextView tagTitle = tagLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
			tagTitle.setText("插入標籤");
			tagTitle.setTextColor(0XFF4A4A4A);
			tagTitle.setTextSizeFitResolution(35);
			setPadding(tagTitle, 40, 15, 25, 15);
			
			// It has only ALIGN_PARENT_RIGHT, so it shares the top line with the title. Its right
			// margin of 70 clears the 60-wide close icon plus that icon's 4 right margin, which
			// share the same corner.
			switchTagText = tagLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT});
			switchTagText.setText("\"里程碑\"標籤");
			switchTagText.setTextColor(0XFF4A7AEA);
			switchTagText.setTextSizeFitResolution(35);
			setMargin(switchTagText, 0, 15, 70, 15);
			
			// A fixed 670x560 rounded box centred under the title. tagContentList inside it wraps
			// its content but cannot grow past this box.
			FreeLayout tagContainer = tagLayout.addFreeView(new FreeLayout(context), 670, 560, new int[]{CENTER_HORIZONTAL}, tagTitle, new int[]{BELOW});
			tagContainer.setBackgroundResource(R.drawable.round_white_background);
			setPadding(tagContainer, 20, 10, 20, 10);
			
			tagContentList = tagContainer.addFreeView(new ListView(context), MATCH_PARENT, WRAP_CONTENT);
			tagContentList.setDivider(null);
			tagContentList.setDividerHeight(0);
			
			// Added last in tagLayout, so it draws above the corner it shares with switchTagText.
			tagCloseIcon = tagLayout.addFreeView(new ImageView(context), 60, 60, new int[]{ALIGN_PARENT_RIGHT});
			tagCloseIcon.setImageResource(R.drawable.icon_remove);
			setMargin(tagCloseIcon, 0, 24, 4, 0);
			
		}
		
		//日期選擇部分
		FreeLayout dateLayout;
		{
			// A fixed 70-high row in which the clock icon, date and hint are laid out left to
			// right by a RIGHT_OF chain.
			dateLayout = parent.addFreeView(new FreeLayout(context), MATCH_PARENT, 70, tagLayout, new int[]{BELOW});
			dateLayout.setBackgroundColor(Color.WHITE);
			
			//日期
			{
				ImageView imageView = dateLayout.addFreeView(new ImageView(context), 25, 25, new int[]{CENTER_VERTICAL});
				imageView.setImageResource(R.drawable.icon_clock);
				setMargin(imageView, 40, 0, 0, 0);
				
				dateText = dateLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, imageView, new int[]{RIGHT_OF});
				dateText.setTextColor(0XFF4A4A4A);
				dateText.setTextSizeFitResolution(35);
				setMargin(dateText, 10, 0, 0, 0);
				
				// The hint follows dateText to the right and starts GONE, so by default the row
				// shows only the icon and the date.
				dateHintText = dateLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, dateText, new int[]{RIGHT_OF});
				dateHintText.setTextColor(0XFF8A8A8A);
				dateHintText.setTextSizeFitResolution(35);
				dateHintText.setText("<按這,改為相片日期");
				dateHintText.setVisibility(View.GONE);
				setMargin(dateHintText, 10, 0, 0, 0);
			}
			
			//隱私
			{
				ImageView imageView = dateLayout.addFreeView(new ImageView(context), 25, 25, new int[]{CENTER_VERTICAL});
				imageView.setImageResource(R.drawable.eye);
				// The privacy icon is placed by a 600 left margin rather than right alignment. It
				// lands at a fixed offset no matter how wide the date text is.
				setMargin(imageView, 600, 0, 0, 0);
				
				privacyText = dateLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL}, imageView, new int[]{RIGHT_OF});
				privacyText.setTextColor(0XFF4A4A4A);
				privacyText.setTextSizeFitResolution(35);
				privacyText.setText("公開");
				setMargin(privacyText, 10, 0, 0, 0);
			}
			
			dateLayout.addFreeView(new View(context), MATCH_PARENT, 1, new int[]{ALIGN_PARENT_BOTTOM}).setBackgroundColor(0XFFDAD9DB);
		}
		
		//家庭成員選擇
		{
			// The fixed 220 height equals the 60-high title plus the 160-high scroll container
			// below it. The 20 top margin lets the grey background show between this section and
			// the date row.
			FreeLayout layout = parent.addFreeView(new FreeLayout(context), MATCH_PARENT, 220, dateLayout, new int[]{BELOW});
			layout.setBackgroundColor(Color.WHITE);
			setMargin(layout, 0, 20, 0, 0);
			
			FreeTextView title = layout.addFreeView(new FreeTextView(context), WRAP_CONTENT, 60);
			title.setTextColor(0XFF4A4A4A);
			title.setTextSizeFitResolution(35);
			title.setText("選擇家庭成員");
			title.setGravity(Gravity.CENTER_VERTICAL);
			setMargin(title, 30, 0, 0, 0);
			
			FreeLayout babyContainer = layout.addFreeView(new FreeLayout(context), MATCH_PARENT, 160, title, new int[]{BELOW});
			setPadding(babyContainer, 30, 0, 30, 0);
			{
				// Scroll bars are hidden in both directions. The strip still scrolls sideways once
				// babyLayout's children are wider than the container.
				HorizontalScrollView babyHorizontalScrollView = new HorizontalScrollView(context);
				{
					babyHorizontalScrollView.setVerticalScrollBarEnabled(false);
					babyHorizontalScrollView.setHorizontalScrollBarEnabled(false);
				}
				FreeLayout scrollContent = new FreeLayout(context);
				// addView places scrollContent inside the scroll view returned by addFreeView. A
				// HorizontalScrollView accepts only one direct child, so the member items go into
				// babyLayout below rather than into the scroll view.
				babyContainer.addFreeView(babyHorizontalScrollView, MATCH_PARENT, MATCH_PARENT).addView(scrollContent);
				{
					babyLayout = scrollContent.addFreeView(new LinearLayout(context), MATCH_PARENT, MATCH_PARENT);
					babyLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
			}
			
			// Two 1-high rules frame the section. The first has no placement rule and sits at the
			// top; the second is pinned to the bottom.
			layout.addFreeView(new View(context), MATCH_PARENT, 1).setBackgroundColor(0XFFDAD9DB);
			layout.addFreeView(new View(context), MATCH_PARENT, 1, new int[]{ALIGN_PARENT_BOTTOM}).setBackgroundColor(0XFFDAD9DB);
		}
		
		return parent;
	}
	
	/**
	 * Returns a FreeLayout holding only the delete button. It has 60 of padding above and 300
	 * below, so the grey background shows around the button at the end of the list.
	 */
	private View createFooterView(Context context){
		FreeLayout parent = new FreeLayout(context);
		parent.setBackgroundColor(0XFFEAEAEA);
		parent.setPadding(parent, 0, 60, 0, 300);
		
		//刪除日記
		{
			deleteText = parent.addFreeView(new FreeTextView(context), MATCH_PARENT, 80);
			deleteText.setBackgroundColor(Color.WHITE);
			deleteText.setTextColor(0XFFE35434);
			deleteText.setText("刪除日記");
			deleteText.setTextSizeFitResolution(40);
			deleteText.setGravity(Gravity.CENTER);
		}
		
		return parent;
	}
}
