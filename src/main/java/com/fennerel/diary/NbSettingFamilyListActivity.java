/*
 * Lists the signed-in user's family members fetched from the server and opens
 * NbSettingFamilyBabyListActivity for the tapped member. The header's right button opens
 * NbInviteFamilyActivity, but only when the stored member record has at least one baby. setLayout
 * creates the views and findView looks them up before setView starts the request and setListener
 * wires the clicks.
 */
package com.fennerel.diary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.FamilyListObj;
import com.fennerel.diary.model.api.entity.sub.Family;
import com.fennerel.diary.ui.adapter.FamilyAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.layout.NbSettingFamilyListLayout;

import java.util.ArrayList;

public class NbSettingFamilyListActivity extends NbBaseActivity implements View.OnClickListener {
	private NbSettingFamilyListLayout settingFamilyListLayout;
	private ListView familyRelList;
	
	private ImageView navBackButton;
	/**
	 * Text button that opens the invite screen; onClick gates it on the member's baby list.
	 */
	private FreeTextButton navAddButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout(){
		this.setTitle("我的家人");
		this.getMainTabView().setVisibility(View.GONE);
		
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});	
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);
		
		navAddButton = getTopLayout().addFreeView(new FreeTextButton(this), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});	
		navAddButton.setBackgroundColor(Color.TRANSPARENT);
		navAddButton.setTextColor(0xff4a4a4a);
		navAddButton.setTextSizeFitResolution(40f);
		navAddButton.setText("邀請");
		getTopLayout().setMargin(navAddButton, 0, 0, 30, 0);
				
		settingFamilyListLayout = new NbSettingFamilyListLayout(this);
		this.setContentView(settingFamilyListLayout);
	}
	
	private void findView(){
		familyRelList = settingFamilyListLayout.familyRelList;
	}
	
	private void setView(){
		getFamilyListFromServer();
	}
	
	private void setListener(){
		navBackButton.setOnClickListener(this);
		navAddButton.setOnClickListener(this);
		familyRelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is read back from the list at click time, and the position is used
				// as is, with no header offset as in the baby list screen.
				FamilyAdapter adapter = (FamilyAdapter)familyRelList.getAdapter();
				Family family = adapter.getItem(position);
				// The tapped Family travels as the parcelable extra, and the baby list screen's
				// finish mirrors this forward animation pair.
				startActivity(NbSettingFamilyBabyListActivity.createIntent(mContext, family));
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			}
		});
	}
	
	private void getFamilyListFromServer(){
		NbApiUtils.getInstance(NbSettingFamilyListActivity.this).getBabyFamilylists(new OnEasyApiCallbackListener() {
			@Override
			public void onDone(EasyResponseObject object) {
				try{
					FamilyListObj obj = new FamilyListObj();
					// Unlike the baby list request, errno is not checked: whatever familylist the
					// parser fills is shown, and a parse or adapter failure is only logged.
					EasyResponseObjectParser.startParsing(object, obj);
					
					setFamilyRelationList(obj.familylist);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setFamilyRelationList(ArrayList<Family> list){
		FamilyAdapter familyRelListAdapter = new FamilyAdapter(this, list);
		familyRelList.setAdapter(familyRelListAdapter);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(navBackButton)){
			finish();
		}else if(v.equals(navAddButton)){
			try{
				// A null or empty babylist blocks the invite screen, and an exception while
				// reading the member record shows the same alert.
				if(NbModel.getMemberMeObj(this).babylist == null || NbModel.getMemberMeObj(this).babylist.size() == 0){
					NbAlertDialog.showSlef(this, "只限父母可以發邀請碼！\n\n你名下無子女資料，無法發邀請碼");
					return;
				}
			}catch(Exception e){
				NbAlertDialog.showSlef(this, "只限父母可以發邀請碼！\n\n你名下無子女資料，無法發邀請碼");
				return;
			}
			
			startActivity(new Intent(this, NbInviteFamilyActivity.class));
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Mirrors the open animation so the screen slides back out to the right.
		this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}
