/*
 * Takes an invitation code typed by the user and submits it to the server. The confirm button
 * calls sendBbcode, which rejects empty input with a toast and otherwise posts the code. An errno
 * of "200" shows a completion dialog whose button closes the page, and any other errno shows the
 * server's errmsg. A parse failure is logged and shows a retry toast. Apart from its views, the
 * page keeps no state, and setView has nothing to load.
 */
package com.fennerel.diary;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.BbcodeCheckObj;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.layout.NbInviteInputLayout;

/**
 * 輸入通關密碼
 */
public class NbInviteInputActivity extends NbBaseActivity implements View.OnClickListener {

    private NbInviteInputLayout inviteInputLayout;
    private ImageView navBackButton;
    private FreeEditText inviteCodeEdit;
    private FreeTextButton confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setLayout must run before findView, which copies the edit box and button out of the
        // layout that setLayout creates.
        setLayout();
        findView();
        setView();
        setListener();
    }

    /**************************************************
     * Initial page layout
     **************************************************/

    private void setLayout() {
        setTitle("\u9080\u8acb\u78bc");  // 邀請碼
        getMainTabView().setVisibility(View.GONE);
        // back
        navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

        // layout
        inviteInputLayout = new NbInviteInputLayout(this);
        setContentView(inviteInputLayout);
    }

    private void findView() {
        inviteCodeEdit = inviteInputLayout.inviteCodeEdit;
        confirmButton = inviteInputLayout.confirmButton;
    }

    /**
     * Left empty: unlike the other invite pages, this one fetches nothing when it opens.
     */
    private void setView() {

    }

    /**************************************************
     * Initial page data
     **************************************************/

    private void setListener() {
        navBackButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View vv) {
        if (vv.equals(navBackButton)) {
            finish();
        } else if (vv.equals(confirmButton)) {
            sendBbcode();
        }
    }

    /**************************************************
     * Web Api
     **************************************************/

    /**
     * 送出通關密碼
     */
    private void sendBbcode() {
        // The text is not trimmed, so input made only of spaces passes the empty check and is sent
        // to the server as typed.
        String inviteCode = inviteCodeEdit.getText().toString();

        // inputcode is empty
        if (TextUtils.isEmpty(inviteCode)) {
            Toast.makeText(this, "\u8acb\u8f38\u5165\u9080\u8acb\u78bc", Toast.LENGTH_SHORT).show(); // 請輸入邀請碼
            return;
        }

        // Each tap sends a new request. The button is not disabled while a request is pending, so
        // repeated taps post the code again.
        NbApiUtils.getInstance(this).postBbcodeCheckbbcode(inviteCode, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObj) {
                try {
                    BbcodeCheckObj checkObj = new BbcodeCheckObj();
                    EasyResponseObjectParser.startParsing(responseObj, checkObj);


                    // The server signals success with errno "200", compared as a string. Any other
                    // value falls through to the error dialog.
                    if ("200".equalsIgnoreCase(checkObj.errno)) {
                        // success
                        // invitecode setting complete
                        // once the inviter approves, you can see their diary
                        NbAlertDialog.showSlef(NbInviteInputActivity.this, "\u9080\u8acb\u78bc\u8a2d\u5b9a\u5b8c\u6210\uff01 \n\u9080\u8acb\u4eba\u6838\u51c6\u5f8c\u5c31\u53ef\u770b\u4ed6\u5011\u7684\u65e5\u8a18", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Closing the page happens only through this button's listener, so
                                // the user sees the message before leaving.
                                finish();
                            }
                        });
                    } else {
                        // error
                        NbAlertDialog.showSlef(NbInviteInputActivity.this, checkObj.errmsg);
                    }
                } catch (Exception e) {
                    // This covers parse failures only. A reply that parses but carries an error
                    // errno is handled by the else branch above.
                    e.printStackTrace();
                    Toast.makeText(NbInviteInputActivity.this, "\u50b3\u9001\u5931\u6557\uff0c\u8acb\u91cd\u8a66", Toast.LENGTH_SHORT).show(); // 傳送失敗，請重試
                }
            }
        });
    }

    /**************************************************
     * Other
     **************************************************/

    @Override
    public void finish() {
        super.finish();
        // Uses the same reverse slide as the other invite pages whenever the page closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }


}
