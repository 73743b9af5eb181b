/*
 * Shows the settings about screen as a list of row types drawn by AboutAdapter, with a back button
 * in the top bar. Tapping one of the three link rows opens NbWebViewActivity with a title and page
 * address, sliding in from the right. Every finish, including the back button, slides back the
 * other way.
 */
package com.fennerel.diary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennerel.diary.ui.adapter.AboutAdapter;
import com.fennerel.diary.ui.layout.NbSettingAboutLayout;

import java.util.ArrayList;

public class NbSettingAboutActivity extends NbBaseActivity implements View.OnClickListener {
 /**
  * Row type codes given to AboutAdapter. SETTING_ABOUT_OPEN_SOURCE is defined but not added to the
  * list below.
  */
 public static final int SETTING_ABOUT_HEADER = 1;
 public static final int SETTING_ABOUT_FENNEREL = 2;
 public static final int SETTING_ABOUT_SERVICE = 3;
 public static final int SETTING_ABOUT_PRIVACY = 4;
 public static final int SETTING_ABOUT_OPEN_SOURCE = 5;
 public static final int SETTING_ABOUT_APP_VERSION = 6;
 public static final int SETTING_ABOUT_OFFSET = 7;

 private NbSettingAboutLayout settingAboutLayout;
 private ImageView navBackButton;

 private ListView aboutList;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setLayout();
  findView();
  setView();
  setListener();
 }

 private void setLayout() {
  setTitle("關於");

  getMainTabView().setVisibility(View.GONE);

  // The back button is added to the top bar at 66 by 66, centred vertically.
  navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL });
  navBackButton.setImageResource(R.drawable.btn_back);
  getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

  settingAboutLayout = new NbSettingAboutLayout(this);
  setContentView(settingAboutLayout);
 }

 private void findView() {
  aboutList = settingAboutLayout.aboutList;
 }

 private void setView() {
  // The order of this list sets the row positions that the item click listener tests. The offset
  // row sits before the version row, at position 4.
  ArrayList<Integer> list = new ArrayList<Integer>();
  list.add(SETTING_ABOUT_HEADER);
  list.add(SETTING_ABOUT_FENNEREL);
  list.add(SETTING_ABOUT_SERVICE);
  list.add(SETTING_ABOUT_PRIVACY);
  list.add(SETTING_ABOUT_OFFSET);
  list.add(SETTING_ABOUT_APP_VERSION);
  AboutAdapter adapter = new AboutAdapter(this, list);
  aboutList.setAdapter(adapter);
 }

 private void setListener() {
  navBackButton.setOnClickListener(this);

  aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions 1 to 3 are FENNEREL, SERVICE and PRIVACY in the list order above. Taps on the
    // header, offset and version rows do nothing.
    if (position == 1) {
     startActivity(NbWebViewActivity.createIntent(NbSettingAboutActivity.this, "關於 親子盒子", "https://home.diaryapp.example/about?contentonly=1"));
     overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
    } else if (position == 2) {
     startActivity(NbWebViewActivity.createIntent(NbSettingAboutActivity.this, "服務條款", "https://home.diaryapp.example/about/tos?contentonly=1"));
     overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
    } else if (position == 3) {
     startActivity(NbWebViewActivity.createIntent(NbSettingAboutActivity.this, "隱私權條款", "https://home.diaryapp.example/about/privacy?contentonly=1"));
     overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
    }
   }
  });
 }

 @Override
 public void onClick(View v) {
  if (v.equals(navBackButton)) {
   finish();
  }
 }

 @Override
 public void finish() {
  super.finish();
  // Overriding finish gives the slide-back transition to every way of closing this screen, not
  // only the back button.
  overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
 }
}
