/*
 * Builds a white list row for one tooth record: a full-size overlay that starts hidden, then three
 * columns placed left to right (a name, and two value texts each with a smaller grey hint below),
 * a right-aligned arrow icon and a bottom divider line. The constructor only builds and styles the
 * views and sets no text; callers fill the public fields directly. setTooth keeps a Tooth and an
 * id string on the row so that getTooth and getToothId can hand them back later.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Tooth;

public class ToothItem extends FreeLayout {
	/**
	 * Both stay null until setTooth is called; nothing in this class reads them except the
	 * getters.
	 */
	private Tooth tooth;
	private String toothId;

	public View selectView;
	public FreeTextView nameText;
	public FreeTextView bornTeethText;
	public FreeTextView bornTeethHintText;
	public FreeTextView droppedTeethText;
	public FreeTextView droppedTeethHintText;
	public ImageView arrowIcon;
	public View divider;

	public ToothItem(Context context) {
		super(context);

		setBackgroundColor(0xFFFFFFFF);
		
		// Every child below is added to this 100-high container rather than to the row itself, so
		// the overlay, the columns and the divider all share its bounds.
		FreeLayout topLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 100);
		{
			// Added first so that the children added after it are drawn above it; it fills the
			// whole container and is INVISIBLE, not GONE, so it needs no space change when it is
			// shown.
			selectView = topLayout.addFreeView(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			selectView.setBackgroundColor(0x660000FF);
			selectView.setVisibility(View.INVISIBLE);

			FreeLayout leftLayout = topLayout.addFreeView(new FreeLayout(context), 330, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL});
			{
				nameText = leftLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL});
				nameText.setTextSizeFitResolution(35);
				nameText.setGravity(Gravity.CENTER);
				nameText.setTextColor(0xFF4A4A4A);
			}
			
			// The columns are chained: this one is anchored RIGHT_OF leftLayout, and rightLayout
			// is anchored RIGHT_OF this one, giving fixed widths of 330, 200 and 170.
			FreeLayout centerLayout = topLayout.addFreeView(new FreeLayout(context), 200, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, leftLayout, new int[]{RIGHT_OF});
			{
				bornTeethText = centerLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				bornTeethText.setTextSizeFitResolution(35);
				bornTeethText.setGravity(Gravity.CENTER);
				bornTeethText.setTextColor(0xFF4A4A4A);

				// Anchored BELOW the main number text, so the hint always sits under it inside the
				// 200-wide column.
				bornTeethHintText = centerLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, bornTeethText, new int[]{BELOW});
				bornTeethHintText.setTextSizeFitResolution(30);
				bornTeethHintText.setGravity(Gravity.CENTER);
				bornTeethHintText.setTextColor(0xFF8A8A8A);
			}

			FreeLayout rightLayout = topLayout.addFreeView(new FreeLayout(context), 170, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, centerLayout, new int[]{RIGHT_OF});
			{
				droppedTeethText = rightLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				droppedTeethText.setTextSizeFitResolution(35);
				droppedTeethText.setGravity(Gravity.CENTER);
				droppedTeethText.setTextColor(0xFF4A4A4A);

				droppedTeethHintText = rightLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, droppedTeethText, new int[]{BELOW});
				droppedTeethHintText.setTextSizeFitResolution(30);
				droppedTeethHintText.setGravity(Gravity.CENTER);
				droppedTeethHintText.setTextColor(0xFF8A8A8A);
			}

			// Positioned against the parent's right edge, not against the columns, so it stays at
			// the far right whatever the column widths are.
			arrowIcon = topLayout.addFreeView(new ImageView(context), 35, 35, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
			arrowIcon.setImageResource(R.drawable.btn_next);
			setMargin(arrowIcon, 0, 0, 25, 0);
			
			// Anchored bottom-right with a width of 720 and a height of 1, so it draws a thin line
			// along the bottom edge of the row.
			divider = topLayout.addFreeView(new View(context), 720, 1, new int[]{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT});
			divider.setBackgroundColor(0xFFD1D1D1);
		}
	}
	
	/**
	 * Stores both references as given, with no null or consistency check; a later call replaces
	 * them.
	 */
	public void setTooth(Tooth tooth, String toothId) {
		this.tooth = tooth;
		this.toothId = toothId;
	}
	
	public Tooth getTooth() {
		return tooth;
	}
	
	public String getToothId() {
		return this.toothId;
	}
}
