/*
 * A screen showing a baby's twenty teeth as both a tappable header image and a list. setView fills
 * the adapter with tooth ids 1 to 20 and then asks the server for the baby's tooth records. A tap
 * on the header is mapped to a reference image, hit-tested against fixed regions, and used to
 * scroll to and select that tooth's list row. Tapping a row opens the detail screen for that
 * tooth, and an update broadcast reloads the records so changes made there appear here.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.ToothListObject;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Tooth;
import com.fennerel.diary.ui.adapter.TeethAdapter;
import com.fennerel.diary.ui.layout.NbEditTeethLayout;

import java.util.ArrayList;

public class NbEditTeethActivity extends NbBaseActivity implements View.OnClickListener {

	private static final String BUNDLE_BABY = "BUNDLE_BABY";

	private Baby baby;
	/**
	 * Tooth ids 1 to 20; the list row for id n is at position n - 1, which detectTooth relies on.
	 */
	private final ArrayList<Integer> teethIdList = new ArrayList<Integer>();

	private NbEditTeethLayout editTeethLayout;
	private ImageView navBackButton;
	private ListView teethList;
	public FreeLayout teethHeaderLayout;
	public ImageView babyImage;
	public FreeTextView babyNameText;
	public FreeTextView babyBirthText;
	private TeethAdapter teethAdapter;

	// =========================================================================
	// Layout
	// =========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setLayout();
		this.findView();
		this.setView();
		this.setListener();
	}

	private void setLayout() {
		this.setTitle("乳牙紀錄");
		this.getMainTabView().setVisibility(View.GONE);

		this.navBackButton = this.getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
		this.navBackButton.setImageResource(R.drawable.btn_back);
		this.getTopLayout().setMargin(this.navBackButton, 10, 0, 0, 0);

		this.editTeethLayout = new NbEditTeethLayout(this);
		this.setContentView(this.editTeethLayout);
	}

	private void findView() {
		this.teethList = this.editTeethLayout.teethList;
		this.teethHeaderLayout = this.editTeethLayout.teethHeaderLayout;
		this.babyImage = this.editTeethLayout.babyImage;
		this.babyNameText = this.editTeethLayout.babyNameText;
		this.babyBirthText = this.editTeethLayout.babyBirthText;
	}

	private void setView() {
		this.baby = this.getBaby();
		this.teethIdList.clear();
		// Fills ids 1 to 20 in order, so list positions line up with the tooth numbers from
		// detectTooth.
		for (int n = 0; n < 20; n++) {
			this.teethIdList.add(n + 1);
		}

		this.teethAdapter = new TeethAdapter(this, this.teethIdList);
		this.teethList.setAdapter(this.teethAdapter);

		this.imageLoader.displayImage(this.baby.avatar_b, this.babyImage, ImageLoader.SHAPE_CIRCLE);
		this.babyNameText.setText(this.baby.bbname);
		this.babyBirthText.setText(this.baby.getAgeString());

		// Called after the adapter is set, because the callback hands its results to teethAdapter.
		this.getToothLists();
	}

	private void setListener() {
		this.navBackButton.setOnClickListener(this);
		// Returning true for every event claims the gesture at ACTION_DOWN, which is what lets the
		// later ACTION_UP reach this listener.
		this.teethHeaderLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = event.getY();
					detectTooth(x, y);
				}
				return true;
			}
		});
		this.teethAdapter.setOnToothClickListener(new TeethAdapter.OnToothClickListener() {
			@Override
			public void onToothClick(Tooth tooth, String ymd) {
				// Passes the tapped Tooth and date from the adapter on to the detail screen
				// together with this screen's baby.
				startActivity(NbEditTeethInformationActivity.createIntent(mContext, baby, tooth, ymd));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.navBackButton)) {
			this.finish();
		}
	}

	/**
	 * Converts a tap to reference coordinates and tests the regions in order; the first region
	 * that contains the point sets the tooth number. For example, on a header 345 px wide, a tap
	 * at (215, 290) becomes (430, 580), falls inside the first region and gives tooth 1, so row 0
	 * is scrolled to and selected.
	 */
	private void detectTooth(float x, float y) {
		final float w = 690;
		final float h = 690;

		// Map touch position onto the 690-unit reference image, both axes scaled by width
		final float rx = w * x / this.teethHeaderLayout.getWidth();
		final float ry = h * y / this.teethHeaderLayout.getWidth();
		int tooth = -1;

		if (new RectF(379, 535, 475, 622).contains(rx, ry)) tooth = 1;
		else if (new RectF(287, 535, 371, 622).contains(rx, ry)) tooth = 2;
		else if (new RectF(356, 0, 443, 94).contains(rx, ry)) tooth = 3;
		else if (new RectF(250, 0, 350, 94).contains(rx, ry)) tooth = 4;
		else if (new RectF(451, 19, 532, 105).contains(rx, ry)) tooth = 5;
		else if (new RectF(170, 27, 251, 111).contains(rx, ry)) tooth = 6;
		else if (new RectF(478, 518, 556, 601).contains(rx, ry)) tooth = 7;
		else if (new RectF(201, 522, 276, 604).contains(rx, ry)) tooth = 8;
		else if (new RectF(576, 146, 667, 221).contains(rx, ry)) tooth = 9;
		else if (new RectF(17, 126, 103, 207).contains(rx, ry)) tooth = 10;
		else if (new RectF(585, 405, 676, 485).contains(rx, ry)) tooth = 11;
		else if (new RectF(45, 408, 128, 488).contains(rx, ry)) tooth = 12;
		else if (new RectF(540, 79, 610, 147).contains(rx, ry)) tooth = 13;
		else if (new RectF(90, 66, 168, 136).contains(rx, ry)) tooth = 14;
		else if (new RectF(550, 477, 626, 554).contains(rx, ry)) tooth = 15;
		else if (new RectF(110, 480, 189, 554).contains(rx, ry)) tooth = 16;
		else if (new RectF(598, 315, 685, 396).contains(rx, ry)) tooth = 17;
		else if (new RectF(0, 316, 87, 401).contains(rx, ry)) tooth = 18;
		else if (new RectF(598, 227, 687, 304).contains(rx, ry)) tooth = 19;
		else if (new RectF(3, 208, 92, 299).contains(rx, ry)) tooth = 20;

		// Both calls use the 0-based list position, one less than the tooth number.
		this.teethList.smoothScrollToPosition(tooth - 1);
		this.teethAdapter.setSelection(tooth - 1);
	}

	/**
	 * Loads the baby's tooth records. The adapter is updated only when errno is "200", compared
	 * ignoring case; parse errors are printed and the list keeps its current data.
	 */
	private void getToothLists() {
		final String bbid = this.baby.bbid;
		NbApiUtils.getInstance(this).getToothLists(bbid, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(EasyResponseObject easyResponseObject) {
				try {
					ToothListObject toothObj = new ToothListObject();
					EasyResponseObjectParser.startParsing(easyResponseObject, toothObj);

					if ("200".equalsIgnoreCase(toothObj.errno)) {
						teethAdapter.setBabyTooth(baby, toothObj.tooth);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Baby getBaby() {
		final Bundle bundle = this.getIntent().getExtras();
		return bundle.getParcelable(BUNDLE_BABY);
	}

	@Override
	protected void onUpdateBroadcastReceive() {
		super.onUpdateBroadcastReceive();
		this.getToothLists();
	}

	@Override
	public void finish() {
		super.finish();
		// Reverse slide animation to match the forward one used when this screen is opened.
		this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}

	// =========================================================================
	// Start
	// =========================================================================
	public static Intent createIntent(Context context, Baby baby) {
		Intent intent = new Intent(context, NbEditTeethActivity.class);
		intent.putExtra(BUNDLE_BABY, baby);
		return intent;
	}
}
