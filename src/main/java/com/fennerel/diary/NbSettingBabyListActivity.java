/*
 * The baby list screen shows the babies held in the cached member object from NbModel. Tapping a
 * row opens the detail screen for that baby, and the add button opens it with no baby. Both resume
 * and the update broadcast call updateMemberMe and then rebuild the list, so the list always
 * reflects the latest member data.
 */
package com.fennerel.diary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.ui.adapter.BabyAdapter;
import com.fennerel.diary.ui.layout.NbSettingBabyListLayout;

public class NbSettingBabyListActivity extends NbBaseActivity implements View.OnClickListener {
	
	private NbSettingBabyListLayout settingBabyListLayout;
	private ListView babyList;
	private ImageView navBackButton, navAddButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout() {
		setTitle("寶寶");
		// The main tab bar is hidden. The top bar gets a 66×66 back button on the left and an add
		// button aligned to the right, both vertically centred.
		getMainTabView().setVisibility(View.GONE);
		
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] {RelativeLayout.CENTER_VERTICAL});
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);
		
		navAddButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] {RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
		navAddButton.setImageResource(R.drawable.add_2x);
		getTopLayout().setMargin(navAddButton, 0, 0, 30, 0);
		
		settingBabyListLayout = new NbSettingBabyListLayout(this);
		setContentView(settingBabyListLayout);
	}
	
	private void findView() {
		babyList = settingBabyListLayout.babyList;
	}

	private void setView() {
        // Each call builds a new adapter from whatever babylist the cached member object holds at
        // that moment, and passes true as the third adapter argument.
        BabyAdapter adapter = new BabyAdapter(this, NbModel.getMemberMeObj(this).babylist, true);
        babyList.setAdapter(adapter);
	}
	
	private void setListener() {
		navBackButton.setOnClickListener(this);
		navAddButton.setOnClickListener(this);
		
		babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item is read from the list's current adapter, since setView replaces the
				// adapter on every refresh.
				Baby baby = ((BabyAdapter) babyList.getAdapter()).getItem(position);

				startActivity(NbSettingBabyDetailActivity.createIntent(mContext, baby));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(navBackButton)) {
			finish();
		}
		else if(v.equals(navAddButton)) {
			// Passing null instead of a Baby is what distinguishes the add button from tapping an
			// existing row.
			startActivity(NbSettingBabyDetailActivity.createIntent(activity, null));
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
		}
	}
	
	@Override
	protected void onUpdateBroadcastReceive() {
		super.onUpdateBroadcastReceive();
		
		// The member data is refreshed first, and only then is the list rebuilt in the Runnable.
		updateMemberMe(true,new Runnable() {
			
			@Override
			public void run() {
				setView();
			}
		});
	}

	@Override
	protected void onResumeCall() {
		super.onResumeCall();
		
		// Resume uses the same refresh path as the broadcast, so returning from the detail screen
		// shows added or edited babies.
		onUpdateBroadcastReceive();
	}
	
	@Override
	public void finish() {
		// The reverse slide is applied here so that the back button and every other way of
		// finishing share the same exit animation.
		super.finish();
		
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}
