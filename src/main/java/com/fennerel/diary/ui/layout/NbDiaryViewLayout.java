/*
 * Builds the diary-viewing screen as two full-size layers in one FreeLayout. The first layer is a
 * diary page: a scrolling list above a fixed comment bar. The second is a black photo viewer with
 * a gallery, a counter and previous/next arrows. The photo layer is added second, so it draws over
 * the diary page. It starts GONE, so the diary page shows until its visibility is changed. Every
 * child is a public field, so callers fill the list and gallery, wire the buttons and switch
 * between the two layers.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbDiaryViewLayout extends FreeLayout{
	public FreeLayout diaryLayout;
	
	public FreeLayout bottomLayout;
	public FreeEditText commentEdit;
	public FreeTextView sendText;
	public ImageView shareImage;
	
	public ListView diaryList;
	
	public FreeLayout photoLayout;
	public Gallery photoGallery;
	public FreeTextView countText;
	public ImageView nextImage, preImage;
	
	public NbDiaryViewLayout(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		
		//讚與留言
		{
			// Added first, so the photo layer added later covers it whenever that layer is
			// visible.
			diaryLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, MATCH_PARENT);
			{
				// The bar is pinned to the bottom at height 90. It has to exist before diaryList
				// because the list uses it as its ABOVE anchor.
				bottomLayout = diaryLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 90, new int[]{ALIGN_PARENT_BOTTOM});
				// Making the bar focusable, including in touch mode, gives focus a place to rest
				// other than the comment box.
				bottomLayout.requestFocus();
				bottomLayout.setFocusable(true);
				bottomLayout.setFocusableInTouchMode(true);
				{
					// A 1-high grey rule that sits at the top of the bar, because no placement
					// rule is given for it.
					bottomLayout.addFreeView(new View(context), MATCH_PARENT, 1).setBackgroundColor(0XFF7A7A7A);
					
					commentEdit = bottomLayout.addFreeView(new FreeEditText(context), 600, 55, new int[]{CENTER_VERTICAL});
					commentEdit.setBackgroundResource(R.drawable.comment_edit_background);
					commentEdit.setTextColor(0XFF6A6A6A);
					commentEdit.setTextSizeFitResolution(35);
					commentEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					commentEdit.setHint("留言");
					setPadding(commentEdit, 15, 5, 15, 5);
					setMargin(commentEdit, 25, 0, 0, 0);
					
					// The send label and the share wrapper both align to the bar's right edge.
					// Send starts GONE, so only the share icon occupies that spot until send is
					// shown. Its label is set as a hint, so it appears only while the view holds
					// no text.
					sendText = bottomLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, 90, new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL});
					sendText.setTextColor(0XFF6A6A6A);
					sendText.setTextSizeFitResolution(35);
					sendText.setGravity(Gravity.CENTER_VERTICAL);
					sendText.setHint("送出");
					sendText.setVisibility(View.GONE);
					setPadding(sendText, 30, 0, 30, 0);
					
					{
						FreeLayout share = bottomLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, MATCH_PARENT, new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL});
						// A 90x90 icon with 15 padding on every side leaves 90 - 30 = 60 for the
						// image itself.
						shareImage = share.addFreeView(new ImageView(context), 90, 90, new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL});
						shareImage.setImageResource(R.drawable.icon_share);
						setPadding(shareImage, 15, 15, 15, 15);
						setMargin(shareImage, 0, 0, 15, 0);
					}
				}
				
				// The height is MATCH_PARENT but bounded by the ABOVE rule on bottomLayout, so the
				// list fills the space from the top down to the comment bar.
				diaryList = diaryLayout.addFreeView(new ListView(context), MATCH_PARENT, MATCH_PARENT, bottomLayout, new int[]{ABOVE});
				// Both a zero height and a null drawable are set, so rows sit directly against
				// each other with no divider.
				diaryList.setDividerHeight(0);
				diaryList.setDivider(null);
			}
		}
		
		//大相片
		{
			// Same full size as the diary layer with a black fill, so when shown it hides the
			// diary page completely.
			photoLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, MATCH_PARENT);
			photoLayout.setBackgroundColor(0XFF000000);
			photoLayout.setVisibility(View.GONE);
			photoGallery = photoLayout.addFreeView(new Gallery(context), MATCH_PARENT, 990);
			// The 390-wide counter is centred horizontally under the 990-high gallery, 35 below
			// it.
			countText = photoLayout.addFreeView(new FreeTextView(context), 390, 50, new int[]{CENTER_HORIZONTAL}, photoGallery, new int[]{BELOW});
			countText.setTextColor(Color.WHITE);
			countText.setTextSizeFitResolution(45);
			countText.setGravity(Gravity.CENTER);
			setMargin(countText, 0, 35, 0, 0);
			
			// The next and previous arrows share the counter's row. Both are BELOW the gallery
			// with the same 35 top margin, and RIGHT_OF and LEFT_OF the counter respectively, so
			// they flank it.
			nextImage = photoLayout.addFreeView(new ImageView(context), 50, 50, photoGallery, new int[]{BELOW}, countText, new int[]{RIGHT_OF});
			nextImage.setImageResource(R.drawable.btn_right_white);
			setMargin(nextImage, 0, 35, 0, 0);
			
			preImage = photoLayout.addFreeView(new ImageView(context), 50, 50, photoGallery, new int[]{BELOW}, countText, new int[]{LEFT_OF});
			preImage.setImageResource(R.drawable.btn_left_white);
			setMargin(preImage, 0, 35, 0, 0);
		}
	}
}
