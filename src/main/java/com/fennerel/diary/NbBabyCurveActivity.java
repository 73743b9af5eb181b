/*
 * Screen showing one baby's growth curves for height, weight and head. onCreate runs setLayout,
 * findView, setView and setListener in that order: findView copies views out of the layout built
 * by setLayout, and setView needs both those views and the Baby read from the intent. setView also
 * starts the curve request, whose answer fills the list adapter and the three CurveViews through
 * setCurveDataList. Tapping a row or the add button opens NbEditHeightWeightActivity, and an
 * update broadcast fetches the data again.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.CurveListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Curve;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.adapter.CurveDataAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.layout.NbBabyCurveLayout;
import com.fennerel.diary.ui.view.CurveView;

import java.util.ArrayList;

public class NbBabyCurveActivity extends NbBaseActivity implements View.OnClickListener {
	/**
	 * Extra key that createIntent writes and getBundleBaby reads.
	 */
	private static final String BUNDLE_BABY = "BUNDLE_BABY";
	
	private NbBabyCurveLayout babyCurveLayout;
	private ImageView navBackButton;
	private ImageView navAddButton;
	
	private ImageView babyImage;
	private FreeTextView babyNameText;
	private FreeTextView babyBirthText;
	
	private ImageView heightCurveImage;
	private CurveView heightCurveView;
	
	private ImageView weightCurveImage;
	private CurveView weightCurveView;
	
	private ImageView headCurveImage;
	private CurveView headCurveView;
	
	private ListView curveDataList;
	/**
	 * Set once in setView and then read by the click handlers, the server request and the curve
	 * drawing.
	 */
	private Baby baby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout(){
		setTitle("\u6210\u9577\u66f2\u7dda");
		
		getMainTabView().setVisibility(View.GONE);
		
		// Both buttons are 66 by 66 and vertically centred. Back sits at the left with a 10
		// margin, and add is aligned right with a 30 right margin.
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);
		
		navAddButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
		navAddButton.setImageResource(R.drawable.add_2x);
		getTopLayout().setMargin(navAddButton, 0, 0, 30, 0);
		
		babyCurveLayout = new NbBabyCurveLayout(this);
		setContentView(babyCurveLayout);
	}
	
	private void findView(){
		babyImage = babyCurveLayout.babyImage;
		babyNameText = babyCurveLayout.babyNameText;
		babyBirthText = babyCurveLayout.babyBirthText;
		heightCurveImage = babyCurveLayout.heightCurveImage;
		heightCurveView = babyCurveLayout.heightCurveView;
		weightCurveImage = babyCurveLayout.weightCurveImage;
		weightCurveView = babyCurveLayout.weightCurveView;
		headCurveImage = babyCurveLayout.headCurveImage;
		headCurveView = babyCurveLayout.headCurveView;
		curveDataList = babyCurveLayout.curveDataList;
	}
	
	private void setView(){
		// The activity must be opened through createIntent with a non-null Baby, because every
		// line below dereferences it.
		baby = getBundleBaby();
		
		imageLoader.displayImage(baby.avatar_b, babyImage, ImageLoader.SHAPE_CIRCLE);
		
		babyNameText.setText(baby.bbname);
		babyBirthText.setText(baby.getAgeString());
		
		// Only mf "0" selects the girl backgrounds. Any other value, null included, falls to the
		// boy set, since "0".equalsIgnoreCase(null) is false.
		if("0".equalsIgnoreCase(baby.mf)){
			heightCurveImage.setImageResource(R.drawable.girl_height);
			weightCurveImage.setImageResource(R.drawable.girl_weight);
			headCurveImage.setImageResource(R.drawable.girl_head);
			
		}else{
			heightCurveImage.setImageResource(R.drawable.boy_height);
			weightCurveImage.setImageResource(R.drawable.boy_weight);
			headCurveImage.setImageResource(R.drawable.boy_head);
			
		}
		// The list and curves stay empty until this request's callback succeeds.
		getCurveDataFromServer();
	}
	
	private void setListener(){
		navBackButton.setOnClickListener(this);
		navAddButton.setOnClickListener(this);
		
		curveDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Copies the tapped Curve's diary_id, code, privacy and ymd into a Diary, so the
				// editor gets that existing record.
				Curve curve = (Curve) curveDataList.getItemAtPosition(pos);
				
				Diary diary = new Diary();
				diary.id = curve.diary_id;
				diary.code = curve.code;
				diary.privacy = curve.privacy;
				diary.ymd = curve.ymd;
				
				startActivity(NbEditHeightWeightActivity.createIntent(mContext, baby, diary));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(navBackButton)){
			finish();
			
		}else if(view.equals(navAddButton)){
			// Passes no Diary, whereas a row tap passes one built from the tapped Curve.
			startActivity(NbEditHeightWeightActivity.createIntent(this, baby, null));
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			
		}
	}
	
	private void getCurveDataFromServer(){
		// The curve list is requested by the baby's bbid.
		NbApiUtils.getInstance(this).getCurveLists(baby.bbid, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(EasyResponseObject responseObject) {
				// Parse errors are only printed, so the list and curves keep their previous
				// contents. Any errno other than "200" shows the server's errmsg instead.
				try{
					CurveListObj curveListObj = new CurveListObj();
					EasyResponseObjectParser.startParsing(responseObject, curveListObj);
					if("200".equalsIgnoreCase(curveListObj.errno)){
						setCurveDataList(curveListObj.curve);
					}else{
						NbAlertDialog.showSlef(activity, curveListObj.errmsg);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setCurveDataList(ArrayList<Curve> curveList){
		// getCurveDataFromServer passes only the list of an errno "200" answer; the adapter and
		// the loop below both need it non-null.
		curveDataList.setAdapter(new CurveDataAdapter(this, curveList, baby));
		// The three lists are filled in server order, so index i in each one belongs to the same
		// Curve. Each pair holds the age in months from getTotalMonth(baby) and the measurement as
		// a float. For example, three curves give three pairs per list.
		final ArrayList<Pair <Integer, Float>> heightList = new ArrayList<Pair <Integer, Float>>();
		final ArrayList<Pair <Integer, Float>> weightList = new ArrayList<Pair <Integer, Float>>();
		final ArrayList<Pair <Integer, Float>> headList = new ArrayList<Pair <Integer, Float>>();
		
		for(int i = 0 ; i < curveList.size() ; i++){
			Curve curve = curveList.get(i);
			heightList.add(new Pair <Integer, Float>(curve.getTotalMonth(baby), curve.getFloatHeight()));
			weightList.add(new Pair <Integer, Float>(curve.getTotalMonth(baby), curve.getFloatWeight()));
			headList.add(new Pair <Integer, Float>(curve.getTotalMonth(baby), curve.getFloatHead()));
		}
		
		// The lists are final so the Runnable can capture them. The three CurveViews receive them
		// 1000 ms later on the looper of the thread that called this method. Each refresh posts
		// its own delayed update.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				heightCurveView.setDataList(heightList, baby.mf, CurveView.TYPE_HEIGHT);
				weightCurveView.setDataList(weightList, baby.mf, CurveView.TYPE_WEIGHT);
				headCurveView.setDataList(headList, baby.mf, CurveView.TYPE_HEAD);
			}
		}, 1000);
	}
	
	@Override
	protected void onUpdateBroadcastReceive() {
		super.onUpdateBroadcastReceive();
		getCurveDataFromServer();
	}

	private Baby getBundleBaby(){
		return getIntent().getParcelableExtra(BUNDLE_BABY);
	}
	
	/**
	 * The only shown way to put the Baby extra into the intent this screen reads.
	 */
	public static Intent createIntent(Context context, Baby baby){
		Intent intent = new Intent(context,	NbBabyCurveActivity.class);
		intent.putExtra(BUNDLE_BABY, baby);
		return intent;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}
