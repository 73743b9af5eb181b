/*
 * Shows one baby's profile for viewing and editing, either a saved record or a new one marked by
 * bbid "0". onCreate runs setLayout, findView, setView and setListener in that order: the content
 * layout must exist before findView copies its child views, and setView needs those references
 * before it fills them from the Baby read from the intent. A single onClick handles every tap;
 * edits are gated by isEditable and change the shared baby object in place. For a saved baby each
 * edit is posted to the server at once, while a new baby is only created on the server when Save
 * is tapped. The family list under the profile is loaded from the server with a null first entry.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.FamilyListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Family;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.FamilyAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.dialog.NbDatePickDialog;
import com.fennerel.diary.ui.dialog.NbInputDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbSettingBabyDetailLayout;
import com.fennerel.diary.utils.PhotoLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles every header and profile view
 * registered in setListener.
 */
public class NbSettingBabyDetailActivity extends NbBaseActivity implements View.OnClickListener {

    /**
     * Extra key under which createIntent stores the Baby and getBaby reads it back.
     */
    public static final String BUNDLE_BABY = "BUNDLE_BABY";

    private NbSettingBabyDetailLayout settingBabyDetailLayout;
    private ImageView navBackButton;
    private FreeTextButton navSaveButton;
    private ImageView navDotButton;
    private ListView relationshipList;
    private ImageView babyPhotoImage;
    private FreeTextButton inviteFamilyButton;
    private FreeTextButton inviteCodeButton;
    private ImageView heightWeightImage;
    private ImageView teethImage;
    private FreeTextView babyNameText;
    private ImageView babyGenderImage;
    private FreeTextView babyGenderText;
    private FreeTextView babyBirthText;
    private FreeTextView predictedBirthText;
    private FreeTextView babyRelText;

    /**
     * The profile being edited; every dialog changes this same object, and a bbid of "0" means it
     * is not yet on the server, which chooses local-only edits throughout the class.
     */
    private Baby baby;

    /**
     * Assigned only in setFamilyRelationList, so for a new baby it stays null and the item click
     * handler ignores taps on the placeholder list.
     */
    private FamilyAdapter familyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four steps must run in this order, because each one uses views or fields created by
        // the one before it.
        super.onCreate(savedInstanceState);
        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        setTitle("寶寶資料");
        getMainTabView().setVisibility(View.GONE);
        // Back, Save and the dot menu are added to the shared top bar; Save and the dot button
        // share the right edge and margin, and setView shows only one of them.
        navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

        navSaveButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        navSaveButton.setBackgroundColor(Color.TRANSPARENT);
        navSaveButton.setTextColor(0xFF4A4A4A);
        navSaveButton.setTextSizeFitResolution(40);
        navSaveButton.setText("儲存");
        getTopLayout().setMargin(navSaveButton, 0, 0, 30, 0);

        navDotButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        navDotButton.setImageResource(R.drawable.icon_dot);
        getTopLayout().setMargin(navDotButton, 0, 0, 30, 0);

        // Created after the nav views; findView reads its public child fields, so it must be set
        // before findView runs.
        settingBabyDetailLayout = new NbSettingBabyDetailLayout(this);
        setContentView(settingBabyDetailLayout);
    }

    private void findView() {
        relationshipList = settingBabyDetailLayout.relationshipList;
        babyPhotoImage = settingBabyDetailLayout.babyPhotoImage;
        inviteFamilyButton = settingBabyDetailLayout.inviteFamilyButton;
        inviteCodeButton = settingBabyDetailLayout.inviteCodeButton;
        heightWeightImage = settingBabyDetailLayout.heightWeightImage;
        teethImage = settingBabyDetailLayout.teethImage;
        babyNameText = settingBabyDetailLayout.babyNameText;
        babyGenderImage = settingBabyDetailLayout.babyGenderImage;
        babyGenderText = settingBabyDetailLayout.babyGenderText;
        babyBirthText = settingBabyDetailLayout.babyBirthText;
        predictedBirthText = settingBabyDetailLayout.predictedBirthText;
        babyRelText = settingBabyDetailLayout.babyRelText;
    }

    private void setView() {
        baby = getBaby();
        // New baby: Save is shown and the delete menu is hidden because there is nothing to delete
        // yet, and the curve and teeth icons are made INVISIBLE so they keep their space but take
        // no taps.
        if ("0".equalsIgnoreCase(baby.bbid)) {//新增寶寶
            babyPhotoImage.setImageResource(R.drawable.placeholder_circle);
            navSaveButton.setVisibility(View.VISIBLE);
            navDotButton.setVisibility(View.GONE);

            heightWeightImage.setVisibility(View.INVISIBLE);
            teethImage.setVisibility(View.INVISIBLE);

        } else {
            imageLoader.displayImage(baby.avatar_b, babyPhotoImage, false, 1f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
            navSaveButton.setVisibility(View.GONE);
            navDotButton.setVisibility(View.VISIBLE);

            // Both lines apply the same condition: the icons are visible only when the current
            // user is a parent or the creator.
            heightWeightImage.setVisibility((!baby.amIParent() && !baby.amICreator()) ? View.INVISIBLE : View.VISIBLE);
            teethImage.setVisibility((baby.amIParent() || baby.amICreator()) ? View.VISIBLE : View.INVISIBLE);
        }
        babyNameText.setText(baby.bbname);
        babyGenderImage.setImageResource(baby.getMFImageResourceId());
        babyGenderText.setText(baby.getMFName());
        babyBirthText.setText(baby.birthday);
        predictedBirthText.setText(baby.pbirthday);
        babyRelText.setText(baby.getRelName());

        // Runs after the fields are filled; for a new baby it only installs a local placeholder
        // list and makes no request.
        getBabyBbfamilylistsFromServer();
    }

    private void setListener() {
        navBackButton.setOnClickListener(this);
        navSaveButton.setOnClickListener(this);
        navDotButton.setOnClickListener(this);
        babyPhotoImage.setOnClickListener(this);
        heightWeightImage.setOnClickListener(this);
        teethImage.setOnClickListener(this);
        inviteFamilyButton.setOnClickListener(this);
        inviteCodeButton.setOnClickListener(this);
        babyNameText.setOnClickListener(this);
        babyGenderImage.setOnClickListener(this);
        babyGenderText.setOnClickListener(this);
        babyBirthText.setOnClickListener(this);
        predictedBirthText.setOnClickListener(this);
        babyRelText.setOnClickListener(this);

        relationshipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (familyAdapter == null) {
                    return;
                }
                // Items are read at position - 1, and a null result (such as the placeholder
                // entry) opens nothing.
                Family family = familyAdapter.getItem(position - 1);
                if (family == null) {
                    return;
                }
                startActivity(NbSettingFamilyBabyListActivity.createIntent(mContext, family));
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by equals against the stored references, so each branch below handles
        // one registered view.
        if (view.equals(navBackButton)) {
            finish();

        } else if (view.equals(navSaveButton)) {
            // For a new baby getBaby sets rel to "1", so this check passes unless the passed-in
            // Baby has another relation.
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }

            NbProgressDialog.showSelf(NbSettingBabyDetailActivity.this, "處理中");

            // Creates or updates the baby with every field in one call; for a new baby bbid is
            // still "0" here, and the server's reply supplies the real id.
            NbApiUtils.getInstance(mContext).postBabyUpdate(baby.bbid, baby.bcode, baby.mf, baby.bbname, baby.birthday, baby.pbirthday, new OnEasyApiCallbackListener() {
                @Override
                public void onDone(EasyResponseObject easyResponseObject) {
                    // The progress dialog is dismissed before parsing, so a body without "bbid"
                    // shows a retry message and leaves the screen open for another try.
                    NbProgressDialog.dismissSelf();
                    try {
                        JSONObject resultJson = new JSONObject(easyResponseObject.getBody());
                        String bbid = resultJson.getString("bbid");
                        // The server-assigned id is stored before the follow-up calls so that the
                        // relation and photo requests below use it.
                        baby.bbid = bbid;

                        String uid = NbModel.getLoginAuthObj(mContext).user.uid;
                        // The user's relation is posted as a separate request; once it completes,
                        // the member data is refreshed and an update broadcast is sent.
                        NbApiUtils.getInstance(mContext).postBabyUpdaterel(uid, bbid, baby.rel, new OnEasyApiCallbackListener() {
                            @Override
                            public void onDone(EasyResponseObject easyResponseObject) {
                                updateMemberMe(true, null);
                                sendUpdateBroadcast();
                            }
                        });

                        // A photo picked before saving exists only as a local path, since
                        // getPhotoResult skips the upload while bbid is "0"; it is uploaded now
                        // with the new id.
                        if (!TextUtils.isEmpty(baby.local_avator)) {
                            NbApiUtils.getInstance(mContext).uploadbb(bbid, baby.local_avator, new OnEasyApiCallbackListener() {
                                @Override
                                public void onDone(EasyResponseObject easyResponseObject) {
                                    sendUpdateBroadcast();
                                }
                            });
                        }
                        // The screen closes right after these requests start without waiting for
                        // them; their callbacks still send the broadcasts.
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "傳送失敗，請重試", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else if (view.equals(navDotButton)) {
            // Index 0 is delete; index 1 (cancel) matches no branch and just closes the dialog.
            ArrayList<String> titles = new ArrayList<>();
            titles.add("刪除");
            titles.add("取消");
            NbSingleSelectDialog.showSlef(this, "更多...", titles, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                @Override
                public void onSingleSelectClick(int selectIndex) {
                    if (selectIndex == 0) {
                        // Permission is checked only after delete is chosen, so any user can open
                        // this menu.
                        if (!isEditable()) {
                            NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                            return;
                        }
                        // The callback sends the update broadcast and closes the screen without
                        // reading the response.
                        NbApiUtils.getInstance(activity).postBabyDelete(baby.bbid, baby.bcode, new OnEasyApiCallbackListener() {
                            @Override
                            public void onDone(EasyResponseObject easyResponseObject) {
                                sendUpdateBroadcast();
                                finish();
                            }
                        });
                    }
                }
            });
        } else if (view.equals(babyPhotoImage)) {
            // The edit check runs before the source dialog opens; index 2 (cancel) does nothing.
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }
            ArrayList<String> titles = new ArrayList<>();
            titles.add("相簿");
            titles.add("拍照");
            titles.add("取消");
            NbSingleSelectDialog.showSlef(this, "寶寶相片", titles, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                @Override
                public void onSingleSelectClick(int selectIndex) {
                    if (selectIndex == 0) {
                        getPhotoByAlbum();

                    } else if (selectIndex == 1) {
                        getPhotoByShot();
                    }
                }
            });

        } else if (view.equals(heightWeightImage)) {
            // These two icons take taps only while visible, which setView allows only for a parent
            // or the creator of a saved baby.
            startActivity(NbBabyCurveActivity.createIntent(this, baby));
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

        } else if (view.equals(teethImage)) {
            startActivity(NbEditTeethActivity.createIntent(this, baby));
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

        } else if (view.equals(inviteFamilyButton)) {
            // Both invite screens are opened without passing any baby data.
            startActivity(new Intent(this, NbInviteFamilyActivity.class));
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

        } else if (view.equals(inviteCodeButton)) {
            startActivity(new Intent(this, NbInviteInputActivity.class));
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

        } else if (view.equals(babyNameText)) {
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }
            // The dialog is pre-filled with the current name, and the positive button commits it.
            final NbInputDialog inputDialog = new NbInputDialog(this);
            inputDialog.setHint("寶寶的小名", null);
            inputDialog.setText(baby.bbname, null);
            inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Whatever the field holds, including an empty string, becomes the name.
                        baby.bbname = inputDialog.getEditTextContent1();
                        babyNameText.setText(baby.bbname);
                        // A saved baby sends a full update with a null callback, so the result is
                        // not read; a new baby keeps the change until Save.
                        if (!"0".equalsIgnoreCase(baby.bbid)) {
                            NbApiUtils.getInstance(mContext).postBabyUpdate(baby.bbid, baby.bcode, baby.mf, baby.bbname, baby.birthday, baby.pbirthday, null);
                        }
                    }
                }
            });
            inputDialog.show();

        } else if (view.equals(babyGenderImage) || view.equals(babyGenderText)) {
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }
            ArrayList<String> titles = new ArrayList<>();
            titles.add("男生");
            titles.add("女生");
            titles.add("還不確定");
            NbSingleSelectDialog.showSlef(this, "性別", titles, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                @Override
                public void onSingleSelectClick(int selectIndex) {
                    // The dialog index maps to a gender code: 0 gives "1", 1 gives "0" and 2 gives
                    // "9"; for example, choosing the second option stores "0". Any other index
                    // leaves mf as it was but still refreshes the views and posts.
                    if (selectIndex == 0) {
                        baby.mf = "1";
                    } else if (selectIndex == 1) {
                        baby.mf = "0";
                    } else if (selectIndex == 2) {
                        baby.mf = "9";
                    }
                    babyGenderImage.setImageResource(baby.getMFImageResourceId());
                    babyGenderText.setText(baby.getMFName());
                    if (!"0".equalsIgnoreCase(baby.bbid)) {
                        NbApiUtils.getInstance(mContext).postBabyUpdate(baby.bbid, baby.bcode, baby.mf, baby.bbname, baby.birthday, baby.pbirthday, null);
                    }
                }
            });

        } else if (view.equals(babyBirthText)) {
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }
            // The picker starts from the stored birthday, rebuilt from its year, month and day so
            // that the time of day is dropped.
            NbDatePickDialog.showSlef(this, new Date(baby.getDate().getYear(), baby.getDate().getMonth(), baby.getDate().getDate()), new NbDatePickDialog.OnDatePickListener() {
                @Override
                public void onTimePick(Date date) {
                    // getYear counts from 1900 and getMonth is zero-based, so both are shifted;
                    // for example, month index 2 is written as 3. Month and day are not
                    // zero-padded, which matches the format getBaby writes.
                    String sDate = (date.getYear() + 1900) + "/" + (date.getMonth() + 1) + "/" + date.getDate();
                    babyBirthText.setText(sDate);
                    baby.birthday = sDate;
                    if (!"0".equalsIgnoreCase(baby.bbid)) {
                        NbApiUtils.getInstance(mContext).postBabyUpdate(baby.bbid, baby.bcode, baby.mf, baby.bbname, baby.birthday, baby.pbirthday, null);
                    }
                }
            });

        } else if (view.equals(predictedBirthText)) {
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }
            // Same flow as the birthday, applied to the predicted birth date and pbirthday.
            NbDatePickDialog.showSlef(this, new Date(baby.getPDate().getYear(), baby.getPDate().getMonth(), baby.getPDate().getDate()), new NbDatePickDialog.OnDatePickListener() {
                @Override
                public void onTimePick(Date date) {
                    String sDate = (date.getYear() + 1900) + "/" + (date.getMonth() + 1) + "/" + date.getDate();
                    predictedBirthText.setText(sDate);
                    baby.pbirthday = sDate;
                    if (!"0".equalsIgnoreCase(baby.bbid)) {
                        NbApiUtils.getInstance(mContext).postBabyUpdate(baby.bbid, baby.bcode, baby.mf, baby.bbname, baby.birthday, baby.pbirthday, null);
                    }
                }
            });

        } else if (view.equals(babyRelText)) {
            if (!isEditable()) {
                NbAlertDialog.showSlef(activity, "「父/母/或建檔者」才准許修改寶寶資料 /改大頭貼");
                return;
            }

            // List order defines the relation codes: updateRel stores index + 1 for each entry
            // except the last, which is stored as "99", so inserting an entry shifts every code
            // after it.
            final ArrayList<String> items = new ArrayList<>();
            items.add("爸爸");
            items.add("媽媽");
            items.add("爺爺");
            items.add("奶奶");
            items.add("外公");
            items.add("外婆");
            items.add("叔叔");
            items.add("嬸嬸");
            items.add("姑姑");
            items.add("姑丈");
            items.add("伯父");
            items.add("伯母");
            items.add("姨媽");
            items.add("姨丈");
            items.add("舅舅");
            items.add("舅媽");
            items.add("哥哥");
            items.add("姊姊");
            items.add("其他家人");

            NbSingleSelectDialog.showSlef(this, "你是他的", items, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                @Override
                public void onSingleSelectClick(final int which) {
                    // When the user is currently a parent (rel "1" or "2"), moving between the two
                    // parent roles applies at once. Moving to any other role asks first, because
                    // isEditable relies on rel "1" or "2" and the user may lose edit rights unless
                    // they are the creator.
                    if (("1".equalsIgnoreCase(baby.rel)) || ("2".equalsIgnoreCase(baby.rel))) {
                        if ((which == 0) || (which == 1)) {
                            updateRel(which);
                        } else {
                            NbConfirmDialog.showSlef(activity, "你要將「爸/媽」改為其它身份？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    if ((DialogInterface.BUTTON_POSITIVE == whichButton)) {
                                        updateRel(which);
                                    }
                                }
                            });
                        }
                    } else {
                        // When a non-parent picks a parent role, confirmation is asked because
                        // parents gain edit rights through isEditable.
                        if ((which == 0) || (which == 1)) {
                            NbConfirmDialog.showSlef(activity, "要設定的關係設為「爸爸/媽媽」？\n「爸爸/媽媽」將有權限可以修改寶寶的資料", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    if ((DialogInterface.BUTTON_POSITIVE == whichButton)) {
                                        updateRel(which);
                                    }
                                }
                            });
                        } else {
                            updateRel(which);
                        }
                    }
                }

                // For example, index 3 stores rel "4", and index 18 (items.size() - 1 for 19
                // entries) stores "99"; both branches overwrite the first assignment.
                private void updateRel(int which) {
                    baby.rel = "1";
                    if (which == items.size() - 1) {
                        baby.rel = "99";
                    } else {
                        baby.rel = String.valueOf(which + 1);
                    }

                    // The label comes from the picked list entry, not from Baby.getRelName.
                    babyRelText.setText(items.get(which));

                    // For a new baby the relation is sent during Save; for a saved baby the family
                    // list is reloaded after the update completes so the user's row shows the new
                    // relation.
                    if (!"0".equalsIgnoreCase(baby.bbid)) {
                        String uid = NbModel.getLoginAuthObj(mContext).user.uid;
                        NbApiUtils.getInstance(mContext).postBabyUpdaterel(uid, baby.bbid, baby.rel, new OnEasyApiCallbackListener() {
                            @Override
                            public void onDone(EasyResponseObject easyResponseObject) {
                                getBabyBbfamilylistsFromServer();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A new baby gets a list holding only the null placeholder, and familyAdapter is not assigned.
     */
    private void getBabyBbfamilylistsFromServer() {
        if ("0".equalsIgnoreCase(baby.bbid)) {
            ArrayList<Family> familyList = new ArrayList<>();
            familyList.add(0, null);
            FamilyAdapter adapter = new FamilyAdapter(this, familyList);
            relationshipList.setAdapter(adapter);

        } else {
            NbApiUtils.getInstance(this).postBabyBbfamilylists(baby.bbid, new OnEasyApiCallbackListener() {
                @Override
                public void onDone(EasyResponseObject easyResponseObject) {
                    try {
                        FamilyListObj familyListObj = new FamilyListObj();
                        // The response is parsed into FamilyListObj. Any failure while parsing or
                        // while building the list is printed, and the previous list stays on
                        // screen.
                        EasyResponseObjectParser.startParsing(easyResponseObject, familyListObj);
                        setFamilyRelationList(familyListObj.familylist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A null entry is placed at index 0 before the server families. Each call builds a new adapter
     * and replaces both the field and the list's adapter.
     */
    private void setFamilyRelationList(ArrayList<Family> familyList) {
        ArrayList<Family> list = new ArrayList<>();

        list.add(0, null);
        list.addAll(familyList);
        familyAdapter = new FamilyAdapter(this, list);
        relationshipList.setAdapter(familyAdapter);
    }

    /**
     * With no Baby extra, a new-baby default is built: bbid "0", an empty name, today's date as
     * year/month/day (unpadded) in both date fields, mf "1" and rel "1". Because rel is "1",
     * isEditable lets the creator fill it in.
     */
    private Baby getBaby() {
        Baby baby = getIntent().getExtras().getParcelable(BUNDLE_BABY);
        if (baby == null) {
            Date date = new Date();
            int year = date.getYear() + 1900;
            int month = date.getMonth() + 1;
            int day = date.getDate();
            baby = new Baby();
            baby.bbid = "0";
            baby.bbname = "";
            baby.birthday = year + "/" + month + "/" + day;
            baby.pbirthday = year + "/" + month + "/" + day;
            baby.mf = "1";
            baby.rel = "1";
        }
        return baby;
    }

    //相簿
    private void getPhotoByAlbum() {
        // ACTION_ALBUM asks NbPhotoActivity for an album pick, and ACTION_CAMERA below for taking a
        // photo. Both end in getPhotoResult.
        startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_ALBUM, false, false), new OnActivityResultCall() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Cancelled picks return here, so getPhotoResult sees only successful results.
                if (resultCode != RESULT_OK) {
                    return;
                }
                getPhotoResult(requestCode, resultCode, data);
            }
        });
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    //拍照
    private void getPhotoByShot() {
        startActivityForResult(NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_CAMERA, false), new OnActivityResultCall() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                getPhotoResult(requestCode, resultCode, data);
            }
        });
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * resultCode is checked again, so this method also stops on its own when called with a failed
     * result.
     */
    private void getPhotoResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        ArrayList<PhotoData> photoList = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);

        if (photoList == null) {
            return;
        }

        // Only the first returned photo is used, and its local path is kept on the baby so that
        // Save can upload it later.
        baby.local_avator = photoList.get(0).path;

        // The picked file is shown right away from its local path, before any upload.
        new PhotoLoader(this).displayImage(baby.local_avator, babyPhotoImage, true, true);

        // A saved baby uploads at once with no callback; a new baby waits until Save has an id.
        if (!"0".equalsIgnoreCase(baby.bbid)) {
            NbApiUtils.getInstance(this).uploadbb(baby.bbid, baby.local_avator, null);
        }
    }

    /**
     * Edit rights go to a user whose relation is father ("1") or mother ("2"), or to the user
     * whose uid equals the baby's uid_init; every edit branch in onClick checks this first.
     */
    private boolean isEditable() {
        if ((TextUtils.equals(baby.rel, "1"))) {//是爸爸
            return true;
        } else if ((TextUtils.equals(baby.rel, "2"))) {//是媽媽
            return true;
        } else if ((TextUtils.equals(baby.uid_init, NbModel.getLoginAuthObj(this).user.uid))) {//是創建者
            return true;
        }
        return false;
    }

    /**
     * Pairs with getBaby; a null baby makes getBaby fall back to the new-baby default.
     */
    public static Intent createIntent(Context context, Baby baby) {
        Intent intent = new Intent(context, NbSettingBabyDetailActivity.class);
        intent.putExtra(BUNDLE_BABY, baby);
        return intent;
    }

    /**
     * Overridden so every exit path (back, save and delete) plays the reverse slide that mirrors
     * the opening transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
