/*
 * Shows an invitation that is waiting for approval, identified by a link id carried in the
 * launching Intent, and lets the user give each listed baby a relationship before approving it. On
 * creation the page asks the server for the invitation data, then fills in the inviter's avatar
 * and nickname and a list of babies whose names are replaced with the names from the user's own
 * baby list. Tapping a row opens a relationship picker that writes a code into that row's Baby
 * object, which the adapter also holds. The confirm button turns every adapter row into a bbid:rel
 * pair and posts the approval. The field bbcodedataObj gates approval: it is non-null only after a
 * response has been parsed without error.
 */
package com.fennerel.diary;

import android.app.Dialog;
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
import android.widget.Toast;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.BbcodeApproveObj;
import com.fennerel.diary.model.api.entity.BbcodedataObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.ui.adapter.FamilyBabyAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbInviteCheckLayout;

import java.util.ArrayList;

public class NbInviteCheckActivity extends NbBaseActivity implements View.OnClickListener {

    private static final String BUNDLE_LINK_ID = "BUNDLE_LINK_ID";

    private NbInviteCheckLayout inviteCheckLayout;
    private ImageView navBackButton;

    private ImageView familyImage;
    private FreeTextView familyNameText;
    private ListView familyBabyList;
    private FreeTextButton confirmButton;

    /**
     * Holds the parsed invitation; its f_uid is sent with the approval, and a null value makes
     * approve() return at once.
     */
    private BbcodedataObj bbcodedataObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These four calls must stay in this order: setLayout creates the layout whose views
        // findView copies, and setView and setListener use those copied views.
        setLayout();
        findView();
        setView();
        setListener();
    }

    /**************************************************
     * Initial page layout
     **************************************************/

    private void setLayout() {
        setTitle("\u5be9\u6838");  // 審核
        getMainTabView().setVisibility(View.GONE);
        // back
        navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

        // layout
        inviteCheckLayout = new NbInviteCheckLayout(this);
        setContentView(inviteCheckLayout);
    }

    private void findView() {
        familyImage = inviteCheckLayout.familyImage;
        familyNameText = inviteCheckLayout.familyNameText;
        familyBabyList = inviteCheckLayout.familyBabyList;
        confirmButton = inviteCheckLayout.confirmButton;
    }

    private void setView() {
        getBbcodedata(getLinkId());
    }


    /**************************************************
     * Initial page data
     **************************************************/


    private void setListener() {
        navBackButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        familyBabyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setRelationship(position);
            }
        });
    }

    @Override
    public void onClick(View vv) {
        if (vv.equals(navBackButton)) {
            finish();
        } else if (vv.equals(confirmButton)) {
            approve();
        }
    }

    /**************************************************
     * Web Api
     **************************************************/

    /**
     * 請求驗證碼內容
     * @param linkId link id
     */
    private void getBbcodedata(String linkId) {
        // Hidden until the request answers, so approve() cannot be reached while the list is still
        // empty. The callback shows the button again whether or not parsing succeeds.
        confirmButton.setVisibility(View.GONE);
        NbApiUtils.getInstance(this).postBbcodeBbcodedata(linkId, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObj) {
                confirmButton.setVisibility(View.VISIBLE);

                try {
                    // The object is assigned before parsing. A failed answer sets it back to
                    // null, so approve() does nothing until the data has been shown.
                    bbcodedataObj = new BbcodedataObj();
                    EasyResponseObjectParser.startParsing(responseObj, bbcodedataObj);


                    imageLoader.displayImage(bbcodedataObj.f_avatar, familyImage, false, 1f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
                    familyNameText.setText(bbcodedataObj.f_nickname);

                    // set relationship
                    getBabyListData(bbcodedataObj.babylist);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null here also covers exceptions thrown from getBabyListData, because that
                    // call sits inside this try block.
                    bbcodedataObj = null;
                    Toast.makeText(NbInviteCheckActivity.this, "\u50b3\u9001\u5931\u6557\uff0c\u8acb\u91cd\u8a66", Toast.LENGTH_SHORT).show(); // 傳送失敗，請重試
                }
            }
        });
    }

    /**
     * Rewrites the server's baby names in place: for each received baby, any baby in the member's
     * own list with the same bbid supplies its bbname. A received baby with no match keeps its
     * server name, and if the member list has the same bbid twice, the later entry wins. If either
     * list is null, the exception goes back to the caller's catch.
     */
    private void getBabyListData(ArrayList<Baby> babylist) {
        ArrayList<Baby> myBabylist = NbModel.getMemberMeObj(this).babylist;

        for (int i=0; i<babylist.size(); i++) {
            for (int j=0; j<myBabylist.size(); j++) {
                if (TextUtils.equals(babylist.get(i).bbid, myBabylist.get(j).bbid)) {
                    babylist.get(i).bbname = myBabylist.get(j).bbname;
                }
            }
        }

        // The adapter keeps these same Baby objects, so setRelationship changes them and approve()
        // later reads them back.
        familyBabyList.setAdapter(new FamilyBabyAdapter(this, babylist));
    }

    /**
     * 選擇身份
     * @param position ListView position
     */
    private void setRelationship(final int position) {
        final FamilyBabyAdapter adapter = (FamilyBabyAdapter) familyBabyList.getAdapter();
        // Captured as final so that the dialog callbacks below change this row's Baby and no
        // other.
        final Baby baby = adapter.getItem(position);

        // The order of this list defines the codes written by updateRel: index i gives rel i+1 for
        // indexes 0 to 17, index 18 gives "99" and index 19 gives "0". Reordering or inserting
        // entries changes what is sent to the server.
        ArrayList<String> relationship = new ArrayList<String>();
        relationship.add("\u7238\u7238");           // 爸爸
        relationship.add("\u5abd\u5abd");           // 媽媽
        relationship.add("\u723a\u723a");           // 爺爺
        relationship.add("\u5976\u5976");           // 奶奶
        relationship.add("\u5916\u516c");           // 外公
        relationship.add("\u5916\u5a46");           // 外婆
        relationship.add("\u53d4\u53d4");           // 叔叔
        relationship.add("\u5b38\u5b38");           // 嬸嬸
        relationship.add("\u59d1\u59d1");           // 姑姑
        relationship.add("\u59d1\u4e08");           // 姑丈
        relationship.add("\u4f2f\u7236");           // 伯父
        relationship.add("\u4f2f\u6bcd");           // 伯母
        relationship.add("\u59e8\u5abd");           // 姨媽
        relationship.add("\u59e8\u4e08");           // 姨丈
        relationship.add("\u8205\u8205");           // 舅舅
        relationship.add("\u8205\u5abd");           // 舅媽
        relationship.add("\u54e5\u54e5");           // 哥哥
        relationship.add("\u59ca\u59ca");           // 姊姊
        relationship.add("\u5176\u4ed6\u5bb6\u4eba");    // 其他家人
        relationship.add("**\u79fb\u9664\u95dc\u4fc2"); // **移除關係

        String message = "\u4f60\u662f\u4ed6\u7684";  // 你是他的

        NbSingleSelectDialog.showSlef(this, message, relationship, new NbSingleSelectDialog.OnSingleSelectClickListener() {
            @Override
            public void onSingleSelectClick(final int selectedPosition) {
                // A current rel of "1" or "2" matches the first two entries. Moving a baby out of
                // those two, or into them from any other code, asks for confirmation first, and
                // only the positive button applies the change. Every other choice, including a
                // move from one of the first two to the other, is applied at once.
                if (("1".equalsIgnoreCase(baby.rel) || "2".equalsIgnoreCase(baby.rel)) && (selectedPosition != 0 && selectedPosition != 1)) {
                    NbConfirmDialog.showSlef(activity, "\u4f60\u8981\u5c07\u300c\u7238/\u5abd\u300d\u6539\u70ba\u5176\u5b83\u8eab\u4efd\uff1f", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                updateRel(selectedPosition);
                            }
                        }
                    });
                } else if (!("1".equalsIgnoreCase(baby.rel) || "2".equalsIgnoreCase(baby.rel)) && (selectedPosition == 0 || selectedPosition == 1)) {
                    NbConfirmDialog.showSlef(activity, "\u8981\u8a2d\u5b9a\u7684\u95dc\u4fc2\u8a2d\u70ba\u300c\u7238\u7238/\u5abd\u5abd\u300d\uff1f\n\u300c\u7238\u7238/\u5abd\u5abd\u300d\u5c07\u6709\u6b0a\u9650\u53ef\u4ee5\u4fee\u6539\u5bf6\u5bf6\u7684\u8cc7\u6599", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                updateRel(selectedPosition);
                            }
                        }
                    });
                } else {
                    updateRel(selectedPosition);
                }
            }

            // Changes only the in-memory Baby, and nothing is sent until approve(). For example,
            // position 4 gives "5", position 18 gives "99" and position 19 gives "0".
            // notifyDataSetChanged redraws the list so the new relationship shows.
            private void updateRel(int selectedPosition) {
                baby.rel = "0";
                if (selectedPosition == 18) {
                    baby.rel = "99";
                } else if (selectedPosition == 19) {
                    baby.rel = "0";
                } else {
                    baby.rel = String.valueOf(selectedPosition + 1);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 驗證碼核准
     */
    private void approve() {
        // Null means no invitation has loaded yet or the last response failed to parse.
        if (bbcodedataObj == null) {
            return;
        }

        // Each row adds "bbid:rel," and the trailing comma is kept. For example, babies "a" with
        // rel "1" and "b" with rel "0" give "a:1,b:0,", and an empty adapter gives "".
        String babylistData = "";
        FamilyBabyAdapter adapter = (FamilyBabyAdapter) familyBabyList.getAdapter();
        for (int i=0; i<adapter.getCount(); i++) {
            Baby baby = adapter.getItem(i);
            babylistData += baby.bbid + ":" + baby.rel + ",";
        }

        // The link id is read from the Intent again rather than cached, so the same id is used for
        // both the fetch and the approval.
        NbApiUtils.getInstance(this).postBbcodeApprove(bbcodedataObj.f_uid, getLinkId(), babylistData, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObj) {
                try {
                    BbcodeApproveObj bbcodeApproveObj = new BbcodeApproveObj();
                    EasyResponseObjectParser.startParsing(responseObj, bbcodeApproveObj);

                    // The server signals success with errno "200", compared as a string.
                    if ("200".equalsIgnoreCase(bbcodeApproveObj.errno)) {
                        Dialog dialog = NbAlertDialog.showSlef(NbInviteCheckActivity.this, "\u5df2\u7d93\u6838\u51c6\u6210\u529f", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        // Back presses and outside touches do not dismiss the success dialog, so
                        // the page closes through the finish() call in its listener.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        // On any other errno the server's errmsg is shown and the page stays open,
                        // so the user can try again.
                        NbAlertDialog.showSlef(NbInviteCheckActivity.this, bbcodeApproveObj.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**************************************************
     * Other
     **************************************************/

    private String getLinkId() {
        // Returns null when the activity was started without the extra that createIntent adds.
        return getIntent().getStringExtra(BUNDLE_LINK_ID);
    }

    /**
     * Builds the Intent that carries the link id under the key that getLinkId reads.
     */
    public static Intent createIntent(Context context, String linkId) {
        Intent intent = new Intent(context, NbInviteCheckActivity.class);
        intent.putExtra(BUNDLE_LINK_ID, linkId);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close, including those from dialogs, so the page always leaves with the
        // same slide animation.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

}
