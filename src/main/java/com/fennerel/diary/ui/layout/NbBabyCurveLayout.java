/*
 * Builds a baby growth-curve screen in code. A 150-tall header holds a photo, a name and birth
 * line, and four tab buttons. Below the header are four pages, and only one of them is shown at a
 * time. Three pages each stack an ImageView and a CurveView of equal size in their own holder. The
 * fourth page puts a three-column title row over a ListView. The constructor creates every view,
 * leaves the height tab selected, and ends by calling setListener. That method wires all four
 * buttons to one shared handler that switches the selection.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.ui.view.CurveView;

public class NbBabyCurveLayout extends FreeLayout{
	/**
	 * The constructor places and styles these public views, but this class never sets the image on
	 * babyImage or any text on babyNameText or babyBirthText.
	 */
	public ImageView babyImage;
	public FreeTextView babyNameText;
	public FreeTextView babyBirthText;
	
	/**
	 * The tab buttons and their pages stay private, and only the handler built in setListener
	 * changes their colors, backgrounds and visibility. The pairing of each button with its page
	 * is therefore defined in that one place.
	 */
	private FreeTextButton heightButton;
	private FreeTextButton weightButton;
	private FreeTextButton headButton;
	private FreeTextButton dataButton;
	
	private FreeLayout heightLayout;
	public ImageView heightCurveImage;
	public CurveView heightCurveView;
	
	private FreeLayout weightLayout;
	public ImageView weightCurveImage;
	public CurveView weightCurveView;
	
	private FreeLayout headLayout;
	public ImageView headCurveImage;
	public CurveView headCurveView;
	
	private FreeLayout dataLayout;
	public ListView curveDataList;
	/**
	 * Creation order matters because each relative rule names an anchor that must already exist.
	 * babyImage comes before nameLayout, nameLayout before buttonLayout, babyInfoLayout before
	 * every page, and dataTitleLayout before curveDataList.
	 */
	public NbBabyCurveLayout(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		
		// Every page below is anchored BELOW this header and sized MATCH_PARENT, so all four pages
		// occupy the same area and overlap one another.
		FreeLayout babyInfoLayout = this.addFreeView(new FreeLayout(context),LayoutParams.MATCH_PARENT,150);
		
		babyImage = babyInfoLayout.addFreeView(new ImageView(context),85, 85, new int[]{RelativeLayout.CENTER_VERTICAL});
		this.setMargin(babyImage, 15, 0, 0, 0);
		
		FreeLayout nameLayout = babyInfoLayout.addFreeView(new FreeLayout(context),FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_VERTICAL},babyImage,new int[]{RelativeLayout.RIGHT_OF});
		this.setMargin(nameLayout, 15, 0, 0, 0);		
		
		babyNameText = nameLayout.addFreeView(new FreeTextView(context),FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT);
		babyNameText.setTextSizeFitResolution(35.0f);		
		babyNameText.setGravity(Gravity.CENTER);
		babyNameText.setTextColor(0xFF5A5A5A);

		babyBirthText = nameLayout.addFreeView(new FreeTextView(context),FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT,
				babyNameText,new int[]{RelativeLayout.BELOW});
		babyBirthText.setTextSizeFitResolution(35.0f);			
		babyBirthText.setGravity(Gravity.CENTER);
		babyBirthText.setTextColor(0xFF8A8A8A);	
		this.setMargin(babyBirthText, 0, 5, 0, 0);
				
		LinearLayout buttonLayout = babyInfoLayout.addFreeView(new LinearLayout(context),FreeLayout.MATCH_PARENT, FreeLayout.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_VERTICAL},nameLayout,new int[]{RelativeLayout.RIGHT_OF});
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);	
		this.setPadding(buttonLayout, 15, 0, 15, 0);
		
		// Height starts as the selected tab, with white text and the onclick background, which is
		// the same style the handler gives it. The other three buttons start in their normal
		// style. To change the starting tab, change these styles and also which page is left
		// VISIBLE.
		heightButton = this.addFreeLinearView(buttonLayout, new FreeTextButton(context),FreeLayout.WRAP_CONTENT, 60, 1.0f);			
		heightButton.setTextSizeFitResolution(38);			
		heightButton.setTextColor(Color.WHITE);
		heightButton.setText("身高");
		heightButton.setBackgroundResource(R.drawable.btn_height_onclick);
		
		weightButton = this.addFreeLinearView(buttonLayout, new FreeTextButton(context),FreeLayout.WRAP_CONTENT, 60, 1.0f);			
		weightButton.setTextSizeFitResolution(38);			
		weightButton.setTextColor(Color.BLACK);
		weightButton.setText("體重");
		weightButton.setBackgroundResource(R.drawable.btn_weight_normal);
		
		headButton = this.addFreeLinearView(buttonLayout, new FreeTextButton(context),FreeLayout.WRAP_CONTENT, 60, 1.0f);			
		headButton.setTextSizeFitResolution(38);			
		headButton.setTextColor(Color.BLACK);
		headButton.setText("頭圍");
		headButton.setBackgroundResource(R.drawable.btn_head_normal);
		
		dataButton = this.addFreeLinearView(buttonLayout, new FreeTextButton(context),FreeLayout.WRAP_CONTENT, 60, 1.0f);			
		dataButton.setTextSizeFitResolution(38);			
		dataButton.setTextColor(Color.BLACK);
		dataButton.setText("資料");
		dataButton.setBackgroundResource(R.drawable.btn_data_normal);
		
		// heightLayout is left VISIBLE while the weight, head and data pages are set INVISIBLE, so
		// the first screen matches the highlighted height button.
		heightLayout = this.addFreeView(new FreeLayout(context),FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT,
				babyInfoLayout,new int[]{RelativeLayout.BELOW});
		
		FreeLayout curveLayout = heightLayout.addFreeHorizontalScrollView(new FreeLayout(context),LayoutParams.WRAP_CONTENT, FreeLayout.MATCH_PARENT);
				
		// The image and the CurveView get the same 1232 by 788 size and the same rule, so they lie
		// exactly on top of each other. The CurveView is added second, so RelativeLayout draws it
		// above the image.
		heightCurveImage = curveLayout.addFreeView(new ImageView(context),1232, 788, new int[]{RelativeLayout.CENTER_VERTICAL});
		heightCurveView = curveLayout.addFreeView(new CurveView(context),1232, 788, new int[]{RelativeLayout.CENTER_VERTICAL});
		
		weightLayout = this.addFreeView(new FreeLayout(context),FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT,
				babyInfoLayout,new int[]{RelativeLayout.BELOW});	
		weightLayout.setVisibility(View.INVISIBLE);
		
		// The curveLayout variable is reused, but each page gets a new holder of its own, and the
		// variable only points at the most recent one.
		curveLayout = weightLayout.addFreeHorizontalScrollView(new FreeLayout(context),LayoutParams.WRAP_CONTENT, FreeLayout.MATCH_PARENT);
		weightCurveImage = curveLayout.addFreeView(new ImageView(context),1232, 788, new int[]{RelativeLayout.CENTER_VERTICAL});
		weightCurveView = curveLayout.addFreeView(new CurveView(context),1232, 788, new int[]{RelativeLayout.CENTER_VERTICAL});
		
		headLayout = this.addFreeView(new FreeLayout(context),FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT,
				babyInfoLayout,new int[]{RelativeLayout.BELOW});	
		headLayout.setVisibility(View.INVISIBLE);
		
		curveLayout = headLayout.addFreeHorizontalScrollView(new FreeLayout(context),LayoutParams.WRAP_CONTENT, FreeLayout.MATCH_PARENT);
		headCurveImage = curveLayout.addFreeView(new ImageView(context),1232, 788, new int[]{RelativeLayout.CENTER_VERTICAL});
		headCurveView = curveLayout.addFreeView(new CurveView(context),1232, 788, new int[]{RelativeLayout.CENTER_VERTICAL});

		dataLayout = this.addFreeView(new FreeLayout(context),FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT,
				babyInfoLayout,new int[]{RelativeLayout.BELOW});	
		dataLayout.setVisibility(View.INVISIBLE);
		
		FreeLayout dataTitleLayout = dataLayout.addFreeView(new FreeLayout(context), FreeLayout.MATCH_PARENT,FreeLayout.WRAP_CONTENT );
		this.setPadding(dataTitleLayout, 0, 15, 0, 15);		
				
		// The first column title is pushed 310 from the left edge. Each following title is placed
		// RIGHT_OF the previous one with the same width of 130, so the titles start at 310, 440
		// and 570. textView is reassigned after each step so it can serve as the next anchor.
		FreeTextView textView = dataTitleLayout.addFreeView(new FreeTextView(context),130,FreeLayout.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_VERTICAL});
		textView.setTextColor(Color.BLACK);
		textView.setTextSizeFitResolution(33);	
		textView.setGravity(Gravity.CENTER);
		textView.setText("身高");		
		this.setMargin(textView, 310, 0, 0, 0);
		
		textView = dataTitleLayout.addFreeView(new FreeTextView(context),130,FreeLayout.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_VERTICAL},textView,new int[]{RelativeLayout.RIGHT_OF});
		textView.setTextColor(Color.BLACK);
		textView.setTextSizeFitResolution(33);	
		textView.setGravity(Gravity.CENTER);
		textView.setText("體重");
				
		textView = dataTitleLayout.addFreeView(new FreeTextView(context),130,FreeLayout.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_VERTICAL},textView,new int[]{RelativeLayout.RIGHT_OF});
		textView.setTextColor(Color.BLACK);
		textView.setTextSizeFitResolution(33);	
		textView.setGravity(Gravity.CENTER);
		textView.setText("頭圍");
		
		
		curveDataList = dataLayout.addFreeView(new ListView(context),FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT,
				dataTitleLayout,new int[]{RelativeLayout.BELOW}); 
		// Setting the divider to null and its height to 0 removes the separators between rows.
		curveDataList.setDivider(null);
		curveDataList.setDividerHeight(0);	

		// This runs last because the handler touches all four buttons and all four pages, so every
		// one of those fields must already be assigned.
		setListener();
	}
		
		
	/**
	 * A single listener instance is shared by the four buttons and works out which tab was clicked
	 * from the view passed in.
	 */
	private void setListener(){		
		// Tab switching: reset all buttons and pages, then highlight the clicked one
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Everything is reset first: all buttons get black text and their normal
				// background, and all pages become INVISIBLE. The matching branch then restores
				// just one button and one page. For example, clicking dataButton while height is
				// selected un-highlights height and leaves only dataLayout visible.
				heightButton.setTextColor(Color.BLACK);
				heightButton.setBackgroundResource(R.drawable.btn_height_normal);
				
				weightButton.setTextColor(Color.BLACK);
				weightButton.setBackgroundResource(R.drawable.btn_weight_normal);
				
				headButton.setTextColor(Color.BLACK);
				headButton.setBackgroundResource(R.drawable.btn_head_normal);
				
				dataButton.setTextColor(Color.BLACK);
				dataButton.setBackgroundResource(R.drawable.btn_data_normal);
				
				heightLayout.setVisibility(View.INVISIBLE);
				weightLayout.setVisibility(View.INVISIBLE);
				headLayout.setVisibility(View.INVISIBLE);
				dataLayout.setVisibility(View.INVISIBLE);
				// View does not override equals, so these checks compare object identity against
				// each of the four buttons.
				if (v.equals(heightButton))
				{
					heightButton.setTextColor(Color.WHITE);
					heightButton.setBackgroundResource(R.drawable.btn_height_onclick);
					heightLayout.setVisibility(View.VISIBLE);
				}	
				else if (v.equals(weightButton))
				{
					weightButton.setTextColor(Color.WHITE);
					weightButton.setBackgroundResource(R.drawable.btn_weight_onclick);
					weightLayout.setVisibility(View.VISIBLE);
				}	
				else if (v.equals(headButton))
				{
					headButton.setTextColor(Color.WHITE);
					headButton.setBackgroundResource(R.drawable.btn_head_onclick);
					headLayout.setVisibility(View.VISIBLE);
				}	
				else if (v.equals(dataButton))
				{
					dataButton.setTextColor(Color.WHITE);
					dataButton.setBackgroundResource(R.drawable.btn_data_onclick);
					dataLayout.setVisibility(View.VISIBLE);
				}
				
			}
		};		
		heightButton.setOnClickListener(onClickListener);
		weightButton.setOnClickListener(onClickListener);
		headButton.setOnClickListener(onClickListener);
		dataButton.setOnClickListener(onClickListener);
	}
	
}
