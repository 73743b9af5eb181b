/*
 * Shows the login screen, sends the entered account and password to the login API, and on success
 * stores the reply and opens either the baby setup screen or the home diary. onCreate builds the
 * layout, copies its views into fields, sets the test panel's visibility and registers this
 * activity as the one click listener. onClick dispatches by view and sends both submit and
 * quick-login taps through login(). Leaving through the overridden finish() reopens the splash
 * screen, while a successful login skips that override.
 */
package com.fennerel.diary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gogolook.developmode.DevConfig;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.evlavan.views.dialog.DialogBuilder;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.LoginAuthObj;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.layout.NbLoginLayout;
import com.fennerel.diary.utils.Analytics;

public class NbLoginActivity extends NbBaseActivity implements View.OnClickListener {

    private NbLoginLayout loginLayout;

    /**
     * Panel of quick-login labels; setView hides it in release-candidate builds.
     */
    private FreeLayout testLayout;
    private FreeTextView fatherText;
    private FreeTextView motherText;
    private FreeTextView grandFatherText;
    private FreeTextView auntText;
    private FreeTextView passerbyText1;
    private FreeTextView passerbyText2;
    private FreeEditText accountEdit;
    private FreeEditText passwordEdit;
    private FreeTextButton submitButton;
    private FreeTextButton signupButton;
    private FreeLayout accountLayout;
    private ImageView closeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setLayout creates loginLayout, findView reads views out of it, and
        // setView and setListener then use those fields, so running either of them earlier would
        // hit null fields.
        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        // The base activity's top bar and main tab bar are hidden so the login layout fills the
        // screen.
        this.setTopLayoutVisibility(FreeLayout.GONE);
        this.setMainTabViewVisibility(FreeLayout.GONE);

        loginLayout = new NbLoginLayout(this);
        setContentView(loginLayout);
    }

    private void findView() {
        accountLayout = loginLayout.accountLayout;
        testLayout = loginLayout.testLayout;
        fatherText = loginLayout.fatherText;
        motherText = loginLayout.motherText;
        grandFatherText = loginLayout.grandFatherText;
        auntText = loginLayout.auntText;
        passerbyText1 = loginLayout.passerbyText1;
        passerbyText2 = loginLayout.passerbyText2;
        accountEdit = loginLayout.accountEdit;
        passwordEdit = loginLayout.passwordEdit;
        submitButton = loginLayout.submitButton;
        signupButton = loginLayout.signupButton;
        closeImage = loginLayout.closeImage;
    }

    private void setView() {
        // INVISIBLE keeps the panel's space in the layout but hides it and stops its labels taking
        // taps, so release-candidate builds keep the same layout without the quick-login
        // shortcuts.
        if (DevConfig.IS_RC) {
            testLayout.setVisibility(FreeLayout.INVISIBLE);
        } else {
            testLayout.setVisibility(FreeLayout.VISIBLE);
        }
    }

    private void setListener() {
        closeImage.setOnClickListener(this);

        fatherText.setOnClickListener(this);
        motherText.setOnClickListener(this);
        grandFatherText.setOnClickListener(this);
        auntText.setOnClickListener(this);
        passerbyText1.setOnClickListener(this);
        passerbyText2.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched against the stored fields; a view not listed here falls through and
        // nothing happens.
        if (view.equals(closeImage)) {

            // Goes through the overridden finish below, so closing reopens the splash screen.
            finish();
        } else if (view.equals(submitButton)) {

            login();
        } else if (view.equals(fatherText)) {

            // Each quick-login label fills a fixed test account, with the password the run gives in
            // diary.testPassword, into the fields and logs in at once, using the same path as the
            // submit button.
            accountEdit.setText("tester1@test.example");
            passwordEdit.setText(System.getProperty("diary.testPassword", ""));
            login();
        } else if (view.equals(motherText)) {

            accountEdit.setText("tester2@test.example");
            passwordEdit.setText(System.getProperty("diary.testPassword", ""));
            login();
        } else if (view.equals(grandFatherText)) {

            accountEdit.setText("tester3@test.example");
            passwordEdit.setText(System.getProperty("diary.testPassword", ""));
            login();
        } else if (view.equals(auntText)) {

            accountEdit.setText("tester4@test.example");
            passwordEdit.setText(System.getProperty("diary.testPassword", ""));
            login();
        } else if (view.equals(passerbyText1)) {

            accountEdit.setText("tester5@test.example");
            passwordEdit.setText(System.getProperty("diary.testPassword", ""));
            login();
        } else if (view.equals(passerbyText2)) {

            accountEdit.setText("tester6@test.example");
            passwordEdit.setText(System.getProperty("diary.testPassword", ""));
            login();
        } else if (view.equals(signupButton)) {

            // Sign-up runs in an in-app web page opened on top, and this login screen stays
            // underneath.
            startActivity(NbWebViewActivity.createIntent(this, false, "註冊", "https://home.app.example/app/reg"));
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
        }
    }

    /**
     * Reads both fields, and only when neither is empty logs an analytics event, shows a blocking
     * progress dialog and posts the credentials; if either is empty it shows a simple dialog and
     * sends nothing.
     */
    private void login() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {

            Analytics.logEvent(this, "EMail_Login");

            final Dialog progressDialog = DialogBuilder.showProgressDialog(this, null);
            new NbApiUtils(this).postLoginAuth(account, password, new OnEasyApiCallbackListener() {
                @Override
                public void onDone(EasyResponseObject responseObject) {
                    // The dialog is dismissed before anything else, so it closes on success, on a
                    // server error and on a parse exception alike.
                    progressDialog.dismiss();

                    try {
                        LoginAuthObj loginAuthObj = new LoginAuthObj();
                        EasyResponseObjectParser.startParsing(responseObject, loginAuthObj);

                        // Success is the string "200" in errno, compared without case; any other
                        // value shows the server's errmsg in an alert.
                        if ("200".equalsIgnoreCase(loginAuthObj.errno)) {

                            // Both the parsed object and the raw body are stored, and the callback
                            // below reads the stored object back through NbModel.getLoginAuthObj.
                            NbModel.saveLoginAuthObj(NbLoginActivity.this, loginAuthObj, responseObject.getBody());

                            // The next screen is chosen only when updateMemberMe runs this
                            // callback, so member data is refreshed before the activity changes.
                            updateMemberMe(new Runnable() {
                                @Override
                                public void run() {
                                    // An is_newaccount of "1" sends a new account to set up its
                                    // first baby; any other value goes to the home diary.
                                    if ("1".equalsIgnoreCase(NbModel.getLoginAuthObj(mContext).user.is_newaccount)) {

                                        startActivity(new Intent(NbLoginActivity.this, NbInitBabyActivity.class));
                                    } else {

                                        startActivity(new Intent(NbLoginActivity.this, NbHomeDiaryActivity.class));
                                    }

                                    // Calls the base finish directly to skip this class's
                                    // override, which would otherwise also start the splash screen
                                    // on top of the new activity.
                                    NbLoginActivity.super.finish();
                                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                                }
                            });
                        } else {

                            NbAlertDialog.showSlef(activity, loginAuthObj.errmsg);
                        }
                    } catch (Exception jsonEx) {
                        jsonEx.printStackTrace();
                        NbAlertDialog.showSlef(activity, "回傳資料格式有問題，無法登入");
                    }
                }
            });
        } else {

            DialogBuilder.showSimpleDialog(this, "帳號或密碼不可為空");
        }
    }

    /**
     * Every finish through this override, including the close button, starts the splash screen
     * before closing; passing 0, 0 turns off the transition animation.
     */
    @Override
    public void finish() {
        startActivity(new Intent(this, NbSplashActivity.class));
        super.finish();
        overridePendingTransition(0, 0);
    }
}
