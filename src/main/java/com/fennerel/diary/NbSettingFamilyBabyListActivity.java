/*
 * Shows one family member's profile and the babies linked to them, and lets the signed-in user set
 * that member's relationship to a tapped baby. The Family arrives as a parcelable extra built by
 * createIntent. onCreate builds the views, reads that Family and requests the member's baby list,
 * whose reply fills a BabyAdapter. Tapping a row first checks the user's own rights over that
 * baby, then offers a relationship picker. The choice is written into the Baby object at once and
 * posted to the server, and the old value comes back if the reply is not errno 200.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.BabyListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Family;
import com.fennerel.diary.ui.adapter.BabyAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbSettingFamilyBabyListLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class NbSettingFamilyBabyListActivity extends NbBaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which createIntent stores the Family and getFamily reads it back.
	 */
	public static final String BUNDLE_FAMILY = "BUNDLE_FAMILY";
	
	private NbSettingFamilyBabyListLayout settingFamilyBabyListLayout;
	private ListView babyList;
	
	private ImageView photoImage;
	private FreeTextView nameText;
	private FreeTextView familyTitle;
	
	/**
	 * Member whose babies are listed; its uid is the fuid sent with both the list request and the
	 * relationship update.
	 */
	private Family family;
	
	private ImageView navBackButton;
	private ImageView navAddButton;
	
	/**
	 * Null until the first successful list reply; setFamilyBabyList installs a new adapter on
	 * every such reply.
	 */
	private BabyAdapter babyAdapter;

	/**
	 * The call order matters: setView and setListener use the views that findView pulls out of the
	 * layout that setLayout creates.
	 */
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
		
		navAddButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});	
		navAddButton.setImageResource(R.drawable.add_2x);
		getTopLayout().setMargin(navAddButton, 0, 0, 30, 0);
		
		settingFamilyBabyListLayout = new NbSettingFamilyBabyListLayout(this);
		this.setContentView(settingFamilyBabyListLayout);
	}
	
	private void findView(){
		babyList = settingFamilyBabyListLayout.babyList;
		photoImage = settingFamilyBabyListLayout.photoImage;
		nameText = settingFamilyBabyListLayout.nameText;
		familyTitle = settingFamilyBabyListLayout.familyTitle;
	}
	
	private void setView(){
		family = getFamily();
		if(family != null){
			String avatarUrl = family.avatar;
			// Falls back to avatar_b when avatar is null or empty; the loader draws it as a circle
			// with a circular placeholder.
			if(TextUtils.isEmpty(family.avatar)){
				avatarUrl = family.avatar_b;
			}
			imageLoader.displayImage(avatarUrl, photoImage, false, 1f, ImageLoader.SHAPE_CIRCLE,R.drawable.placeholder_circle);
			nameText.setText(family.nickname);
			familyTitle.setText(family.nickname+"的孩子們...");
			// The list is requested only when a Family was passed; without one the screen keeps
			// its empty layout.
			getFamilyBabyListFromServer();
		}
	}
	
	private void setListener(){
		navBackButton.setOnClickListener(this);
		babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// list rows are offset by one from adapter items
				position -=1;
				
				// The first row has no adapter item, so after the shift it becomes -1 and the tap
				// is ignored.
				if(position < 0){
					return;
				}
				
				Baby baby = babyAdapter.getItem(position);
				setRelationship(baby);
			}
		});
	}
	
	private void getFamilyBabyListFromServer(){
		NbApiUtils.getInstance(NbSettingFamilyBabyListActivity.this).postBabyLists(family.uid, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(EasyResponseObject object) {
				try{
					BabyListObj obj = new BabyListObj();
					EasyResponseObjectParser.startParsing(object, obj);
					
					// Every errno "200" response replaces the adapter; any other errno shows the
					// server's errmsg. A parse failure is only logged, and the list keeps its
					// previous content.
					if("200".equalsIgnoreCase(obj.errno)){
						setFamilyBabyList(obj.babylist);
					}else{
						NbAlertDialog.showSlef(activity, obj.errmsg);
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setFamilyBabyList(ArrayList<Baby> familyBabyList){
		babyAdapter = new BabyAdapter(this, familyBabyList, false);
		babyList.setAdapter(babyAdapter);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(navBackButton)){
			finish();
		}
	}
	
	/**
	 * myRel starts at "0" and takes the rel of the entry in the signed-in member's own baby list
	 * with the same bbid; if several match, the last one wins. The picker opens only when that rel
	 * is "1" or "2", or when the user's uid equals the baby's uid_init; otherwise an alert is
	 * shown and nothing changes.
	 */
	private void setRelationship(final Baby baby){
		String myRel = "0";
		ArrayList<Baby> babylist = getMemberMe().babylist;
		for(Baby myBaby : babylist){
			if(TextUtils.equals(baby.bbid, myBaby.bbid)){
				myRel = myBaby.rel;
			}
		}
		
		if(!TextUtils.equals("1", myRel) && !TextUtils.equals("2", myRel)
		   && !TextUtils.equals(baby.uid_init, NbModel.getLoginAuthObj(this).user.uid)){ 
			NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
			return;
		}
		
		// Entry order fixes the codes that updateRel sends: index i becomes rel i+1 for the first
		// 18 entries, so the first two entries map to "1" and "2".
		ArrayList<String> itemsList = new ArrayList<String>();
		itemsList.add("爸爸");
		itemsList.add("媽媽");
		itemsList.add("爺爺");
		itemsList.add("奶奶");
		itemsList.add("外公");
		itemsList.add("外婆");
		itemsList.add("叔叔");
		itemsList.add("嬸嬸");
		itemsList.add("姑姑");
		itemsList.add("姑丈");
		itemsList.add("伯父");
		itemsList.add("伯母");
		itemsList.add("姨媽");
		itemsList.add("姨丈");
		itemsList.add("舅舅");
		itemsList.add("舅媽");
		itemsList.add("哥哥");
		itemsList.add("姊姊");
		itemsList.add("其他家人");
		itemsList.add("**移除關係");
		
		NbSingleSelectDialog.showSlef(this, "設定關係", itemsList, new NbSingleSelectDialog.OnSingleSelectClickListener(){
			@Override
			public void onSingleSelectClick(final int position) {
				// A confirmation is asked only when the change crosses the "1"/"2" boundary, from
				// 1 or 2 to another code or the reverse. A move between 1 and 2, or between two
				// other codes, applies at once. Cancelling leaves rel untouched.
				if("1".equalsIgnoreCase(baby.rel)
				   || "2".equalsIgnoreCase(baby.rel)){
					if(position == 0 || position == 1){
						updateRel(position);
					}else{
						NbConfirmDialog.showSlef(activity, "你要將「爸/媽」改為其它身份？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(DialogInterface.BUTTON_POSITIVE == which){
									updateRel(position);	
								}
							}
						});
					}
				}else{
					if(position == 0 || position == 1){
						NbConfirmDialog.showSlef(activity, "要設定的關係設為「爸爸/媽媽」？\n「爸爸/媽媽」將有權限可以修改寶寶的資料", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(DialogInterface.BUTTON_POSITIVE == which){
									updateRel(position);
								}
							}
						});
					}else{
						updateRel(position);
					}
				}
			}
			
			// Applies the choice locally first so the row redraws at once, then posts it;
			// originalRel keeps the old code for rollback. Example: index 2 gives "3", index 18
			// gives "99", index 19 gives "0".
			private void updateRel(int position){
				final String originalRel = baby.rel;
				
				baby.rel = "0";
				if(position == 18){
					baby.rel = "99";
				}else if(position == 19){
					baby.rel = "0";
				}else{
					baby.rel = String.valueOf(position + 1);
				}
				
				babyAdapter.notifyDataSetChanged();
				
				String fuid = family.uid;
				String bbid = baby.bbid;
				String rel = baby.rel;
				NbApiUtils.getInstance(mContext).postBabyUpdaterel(fuid, bbid, rel, new OnEasyApiCallbackListener(){
					@Override
					public void onDone(EasyResponseObject object) {
						try {
							// This reply is read as raw JSON, unlike the list reply, which goes
							// through the response parser.
							JSONObject obj = new JSONObject(object.getBody());
							if(!"200".equalsIgnoreCase(obj.getString("errno"))){
								// roll back the local change on failure
								baby.rel = originalRel;
								babyAdapter.notifyDataSetChanged();
								
								NbAlertDialog.showSlef(activity, obj.getString("errmsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A body that cannot be read or has no errno also restores the old
							// rel, but without an alert.
							baby.rel = originalRel;
							babyAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
	
	private Family getFamily(){
		return getIntent().getExtras().getParcelable(BUNDLE_FAMILY);
	}
	
	public static Intent createIntent(Context context, Family family){
		Intent intent = new Intent(context, NbSettingFamilyBabyListActivity.class);
		intent.putExtra(BUNDLE_FAMILY, family);
		return intent;
	}
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}
