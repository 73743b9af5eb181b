/*
 * Decides where the app goes at launch. If an API login is already stored, it refreshes the member
 * record and then opens the baby setup screen for a new account, the diary home for an existing
 * one, or the message screen when the stored flow value asks for it. Without a login it shows the
 * logo for two seconds and then the buttons. One button opens the account login screen. The other
 * runs the Facebook SDK login, whose result comes back through onActivityResult to the callback
 * manager; the app then fetches the profile and trades it with the server for an API login before
 * routing the same way.
 */
package com.fennerel.diary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evlavan.easydatabase.EasySharedPreference;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.LogUtils;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.dialog.DialogBuilder;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.LoginAuthObj;
import com.fennerel.diary.model.facebook.UserRequest;
import com.fennerel.diary.model.facebook.callbacks.GetUserCallback;
import com.fennerel.diary.model.facebook.entities.FbUser;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.layout.NbSplashLayout;
import com.fennerel.diary.utils.Analytics;

import java.util.Arrays;

public class NbSplashActivity extends NbBaseActivity implements View.OnClickListener {
    /**
     * Used as a SharedPreferences key, not as an Intent extra key; another screen can store a flow
     * value under it before the splash opens.
     */
    public static String BUNDLE_ACTIVITY_FLOW = "BUNDLE_ACTIVITY_FLOW";

    /**
     * Flow values read in setView; NORMAL is also the default when nothing is stored.
     */
    public static int ACTIVITY_FLOW_NORMAL = 0x2001;
    public static int ACTIVITY_FLOW_MESSAGE = 0x2002;
    private FreeLayout logoLayout;
    private FreeLayout logoLayout2;
    private FreeTextButton facebookButton;
    private FreeLayout baseLayout;
    private FreeTextButton loginButton;
    private NbSplashLayout splashLayout;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        setTopLayoutVisibility(View.GONE);
        setMainTabViewVisibility(View.GONE);

        splashLayout = new NbSplashLayout(this);
        setContentView(splashLayout);
    }

    private void findView() {
        logoLayout = splashLayout.logoLayout;
        baseLayout = splashLayout.baseLayout;
        logoLayout2 = splashLayout.logoLayout2;
        facebookButton = splashLayout.facebookButton;
        loginButton = splashLayout.loginButton;
    }

    private void setView() {
        // A stored API login skips the buttons entirely; the routing runs only after
        // updateMemberMe finishes the member refresh.
        if (NbApiUtils.getInstance(this).isLogin()) {
            updateMemberMe(true, new Runnable() {
                @Override
                public void run() {
                    int activityFlow = new EasySharedPreference(activity).getInt(BUNDLE_ACTIVITY_FLOW, ACTIVITY_FLOW_NORMAL);

                    // Any stored value other than the two known flows starts no screen, but the
                    // splash still finishes below.
                    if(activityFlow == ACTIVITY_FLOW_NORMAL) {
                        // is_newaccount "1" sends the user to baby setup first; any other value,
                        // including "0", goes to the diary home.
                        if("1".equalsIgnoreCase(NbModel.getLoginAuthObj(mContext).user.is_newaccount)) {
                            startActivity(new Intent(NbSplashActivity.this, NbInitBabyActivity.class));
                        } else {
                            startActivity(new Intent(NbSplashActivity.this, NbHomeDiaryActivity.class));
                        }
                    } else if (activityFlow == ACTIVITY_FLOW_MESSAGE){
                        startActivity(new Intent(NbSplashActivity.this, NbMessageActivity.class));
                    }

                    // Resets the flow to NORMAL so the message route is taken only once; the next
                    // launch routes normally again.
                    new EasySharedPreference(activity).putInt(BUNDLE_ACTIVITY_FLOW, ACTIVITY_FLOW_NORMAL);
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            });
        } else {
            // The logo stays alone for 2000 ms before the login buttons replace it.
            splashLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoLayout.setVisibility(View.GONE);
                    baseLayout.setVisibility(View.VISIBLE);
                }
            }, 2000);

            // The callback manager exists only on this not-logged-in path, which is the only path
            // with the login buttons that use it.
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtils.v("ActivityBase", "loginResult: " + loginResult.getAccessToken());

                    // A successful SDK login does not log into the app yet; the profile fetch
                    // below must still trade it for an API login.
                    getFbProfile();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                    NbAlertDialog.showSlef(activity, exception.getMessage());
                }
            });
        }
    }

    private void setListener() {
        facebookButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(loginButton)) {
            startActivity(new Intent(this, NbLoginActivity.class));
            finish();
            overridePendingTransition(0, 0);
        } else if (v.equals(facebookButton)) {
            Analytics.logEvent(this, "FB_Login");

            // Asks for the profile and email, which getFbProfile reads. The result reaches the
            // callback registered in setView through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Fetches the signed-in profile, posts its id, email, name parts and SDK token to the server,
     * and saves the returned login before routing.
     */
    private void getFbProfile() {
        UserRequest.makeUserRequest(new GetUserCallback(new GetUserCallback.IGetUserResponse() {
            @Override
            public void onCompleted(FbUser fbUser) {

                LogUtils.v("ActivityBase", "user id: " + fbUser.getId());
                LogUtils.v("ActivityBase", "user email: " + fbUser.getEmail());
                LogUtils.v("ActivityBase", "user name: " + fbUser.getName());

                // Splits on single spaces; for example "Ann Lee Smith" gives first name Ann and
                // last name Lee, and a one-word name gives an empty last name.
                String[] names = fbUser.getName().split(" ");
                String firstName = names.length > 0 ? names[0] : "";
                String lastName = names.length > 1 ? names[1] : "";

                // The token of the login that just succeeded is sent with the profile.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                final Dialog progressDialog = DialogBuilder.showProgressDialog(NbSplashActivity.this, null);

                new NbApiUtils(NbSplashActivity.this).postLoginAuth_fb(
                        fbUser.getId(), //  Facebook用户uid
                        fbUser.getEmail(),  //  email邮箱
                        firstName,
                        lastName,
                        accessToken.getToken(), new OnEasyApiCallbackListener() {
                            @Override
                            public void onDone(EasyResponseObject easyResponse) {
                                // The progress dialog closes before parsing, so it also closes
                                // when parsing throws.
                                progressDialog.dismiss();
                                try {
                                    LoginAuthObj obj = new LoginAuthObj();
                                    EasyResponseObjectParser.startParsing(easyResponse, obj);
                                    // Only errno "200" saves the login and routes; any other code
                                    // shows nothing and leaves the splash open.
                                    if ("200".equalsIgnoreCase(obj.errno)) {
                                        // Keeps both the parsed object and the raw body, so later
                                        // getLoginAuthObj calls see this login.
                                        NbModel.saveLoginAuthObj(NbSplashActivity.this, obj, easyResponse.getBody());

                                        updateMemberMe(new Runnable() {
                                            @Override
                                            public void run() {
                                                if("1".equalsIgnoreCase(NbModel.getLoginAuthObj(mContext).user.is_newaccount)) {
                                                    startActivity(new Intent(NbSplashActivity.this, NbInitBabyActivity.class));
                                                } else {
                                                    startActivity(new Intent(NbSplashActivity.this, NbHomeDiaryActivity.class));
                                                }
                                                NbSplashActivity.super.finish();
                                                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    NbAlertDialog.showSlef(activity, e.getMessage());
                                }

                            }
                        });
            }
        }).getCallback());

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the login screen's result to the SDK, which calls the callback registered in
        // setView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
