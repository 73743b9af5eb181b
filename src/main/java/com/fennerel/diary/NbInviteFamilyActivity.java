/*
 * Fetches the user's invitation code when the page opens and lets the user share it as a text
 * message. getInvitationCode shows a progress dialog, requests the code, parses the response into
 * bbcodeObj and shows the code in bold. Tapping invite builds a message from the displayed code
 * and a link made from the bbcoded field, then passes it to the share helper. Sharing does nothing
 * until a response has arrived and bbcodeObj has been set.
 */
package com.fennerel.diary;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.BbcodeObj;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.layout.NbInviteFamilyLayout;
import com.fennerel.diary.utils.ShareUtils;

public class NbInviteFamilyActivity extends NbBaseActivity implements View.OnClickListener {


    private NbInviteFamilyLayout inviteFamilyLayout;
    private ImageView navBackButton;

    public FreeTextView invitationCodeText;
    public FreeTextButton inviteButton;

    /**
     * Stays null until the first response, and while it is null the invite button does nothing.
     */
    private BbcodeObj bbcodeObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setLayout must run first, because findView reads the views from the layout it creates.
        setLayout();
        findView();
        setView();
        setListener();
    }

    /**************************************************
     * Initial page layout
     **************************************************/

    private void setLayout() {
        setTitle("\u9080\u8acb\u5bb6\u4eba");  // 邀請家人
        getMainTabView().setVisibility(View.GONE);
        // back
        navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[]{RelativeLayout.CENTER_VERTICAL});
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

        // layout
        inviteFamilyLayout = new NbInviteFamilyLayout(this);
        setContentView(inviteFamilyLayout);
    }

    private void findView() {
        invitationCodeText = inviteFamilyLayout.invitationCodeText;
        inviteButton = inviteFamilyLayout.inviteButton;
    }

    private void setView() {
        getInvitationCode();
    }

    /**************************************************
     * Initial page data
     **************************************************/

    private void setListener() {
        navBackButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View vv) {
        if (vv.equals(navBackButton)) {
            finish();
        } else if (vv.equals(inviteButton)) {
            if (bbcodeObj == null) {
                return;
            }

            // Taken from the on-screen text rather than from bbcodeObj. toString() drops the bold
            // markup that was added when the code was displayed, so only the plain code goes into
            // the message.
            String inviteCode = invitationCodeText.getText().toString();

            String host = "https://app.example/r/c";

            // The bbcoded value is joined to the host with no separator, so the host must already
            // end where the code should begin.
            String shareLink = host + bbcodeObj.bbcoded;
            // share message with the invitation code and the link
            String shareMessage = "\u6211\u5728\u300c\u89aa\u5b50\u76d2\u5b50\u300d\u5e6b \u5b69\u5b50\u8a18\u9304\u6210\u9577\u9ede\u6ef4\uff01" +
                    "\n\u9080\u8acb\u4f60\u4e00\u540c \u4e0b\u8f09\u300c\u89aa\u5b50\u76d2\u5b50 App\u300d\u5373\u53ef\u8ffd\u8e64\u5b69\u5b50\u7684\u65e5\u8a18\uff01" +
                    "\n\n\u9080\u8acb\u78bc\uff1a " +
                    inviteCode +
                    "\n\u25cf \u6700\u597d\u7528\u7684\u4e73\u7259 APP\u3002" +
                    "\n\u25cf \u6210\u9577\u66f2\u7dda\uff0c\u65b9\u4fbf\u8a55\u4f30\u5bf6\u5bf6\u751f\u9577\u72c0\u6cc1\u3002" +
                    "\n\u25cf \u89aa\u5b50\u65e5\u8a18\u3002" +
                    "\n\u25cf \u5bb6\u4eba\u5171\u5beb \u4e00\u8d77\u5e6b\u5bf6\u8c9d\u5beb\u65e5\u8a18\u3002";
            // The link always goes last, after the fixed lines and the code.
            shareMessage += "\n\u76f8\u95dc\u8aaa\u660e  " + shareLink;

            ShareUtils.share(activity, shareMessage);
        }
    }

    /**************************************************
     * Web Api
     **************************************************/

    /**
     * 取得邀請碼
     */
    private void getInvitationCode() {
        // Dismissed first thing in the callback, so the dialog closes even when parsing then
        // fails.
        NbProgressDialog.showSelf(this, "");
        NbApiUtils.getInstance(this).getBbcodeGetbbcode(new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObj) {
                NbProgressDialog.dismissSelf();

                try {
                    bbcodeObj = new BbcodeObj();
                    EasyResponseObjectParser.startParsing(responseObj, bbcodeObj);

                    // The code is wrapped in bold tags and rendered through Html.fromHtml.
                    invitationCodeText.setText(Html.fromHtml("<b>" + bbcodeObj.bbcode + "</b>"));
                } catch (Exception e) {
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
        // Uses the same reverse slide as the other invite pages when the page closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}
