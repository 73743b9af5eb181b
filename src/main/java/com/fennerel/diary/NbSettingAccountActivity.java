/*
 * Builds an account settings screen of six list rows, where a row's position picks one edit flow:
 * nickname, email, password, site address, Facebook link or push notifications. Text edits open an
 * NbInputDialog, are checked locally, and are posted with NbApiUtils.postSettingUpdate. After a
 * success, updateMemberMe receives setView as its follow-up, and setView re-fetches settings and
 * rebuilds the list adapter. The Facebook flow runs the Facebook SDK login, whose result only
 * reaches its callback because onActivityResult forwards it to the CallbackManager created in
 * updateFB. The push flag is shared through NbModel preferences, written both by the settings
 * fetch in setView and by the toggle in updatePush.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.app.Dialog;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.LogUtils;
import com.evlavan.views.dialog.DialogBuilder;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.facebook.UserRequest;
import com.fennerel.diary.model.facebook.callbacks.GetUserCallback;
import com.fennerel.diary.model.facebook.entities.FbUser;
import com.fennerel.diary.ui.adapter.AccountDetailAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbInputDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.layout.NbSettingAccountLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Acts as the click listener only for the top-bar back button; list rows get a separate item
 * listener in setListener.
 */
public class NbSettingAccountActivity extends NbBaseActivity implements
        View.OnClickListener {

    /**
     * Row ids handed to AccountDetailAdapter. setView adds ids 1 to 6 in this order, so list
     * position p holds id p + 1, which is the mapping onItemClick relies on.
     */
    public final static int SETTING_ACCOUNT_NICKNAME = 1;
    public final static int SETTING_ACCOUNT_EMAIL = 2;
    public final static int SETTING_ACCOUNT_PASSWORD = 3;
    public final static int SETTING_ACCOUNT_WEBSITE = 4;
    public final static int SETTING_ACCOUNT_FACEBOOK = 5;
    public final static int SETTING_ACCOUNT_NOTIFICATION = 6;
    public final static int SETTING_ACCOUNT_BOX_SPACE = 7;

    /**
     * Created in setLayout and used as the content view; findView reads the list from it, so it
     * has to exist before findView runs.
     */
    private NbSettingAccountLayout settingAccountLayout;
    private AccountDetailAdapter accountDetailAdapter;

    private ListView accountDetailList;
    private ImageView navBackButton;

    /**
     * Stays null until updateFB starts a Facebook login; onActivityResult forwards results to it
     * only once it is set.
     */
    private CallbackManager callbackManager;

    /**
     * The order matters: setLayout creates the layout that findView reads, and setListener needs
     * both the back button from setLayout and the list from findView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        setTitle("帳號");
        // Hides the main tab bar and puts a 66 by 66 back image, vertically centred, into the top
        // bar with a left margin of 10.
        getMainTabView().setVisibility(View.GONE);
        navBackButton = getTopLayout().addFreeView(
                new ImageView(this), 66, 66,
                new int[] { RelativeLayout.CENTER_VERTICAL });
        navBackButton.setImageResource(R.drawable.btn_back);
        getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

        settingAccountLayout = new NbSettingAccountLayout(this);
        setContentView(settingAccountLayout);
    }

    private void findView() {
        accountDetailList = settingAccountLayout.accountDetailList;
    }

    /**
     * Runs from onCreate and again as the follow-up of each successful update, so every call sends
     * a fresh settings request and replaces the list adapter.
     */
    private void setView() {
        NbApiUtils.getInstance(this).getSettingData(
                new OnEasyApiCallbackListener() {

                    @Override
                    public void onDone(EasyResponseObject responseObject) {
                        try {
                            JSONObject obj = new JSONObject(responseObject
                                    .getBody());
                            // A missing "push" key or a body that is not JSON throws, and the
                            // catch below leaves the stored push preference unchanged.
                            int pushValue = obj.getInt("push");
                            NbModel.savePushPreference(mContext, pushValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // setting items
        ArrayList<Integer> itemDataList = new ArrayList<Integer>();
        // The item listener maps positions 0 to 5 onto these ids in exactly this sequence, so
        // reordering these adds would send taps to the wrong edit flow.
        itemDataList.add(SETTING_ACCOUNT_NICKNAME);
        itemDataList.add(SETTING_ACCOUNT_EMAIL);
        itemDataList.add(SETTING_ACCOUNT_PASSWORD);
        itemDataList.add(SETTING_ACCOUNT_WEBSITE);
        itemDataList.add(SETTING_ACCOUNT_FACEBOOK);
        itemDataList.add(SETTING_ACCOUNT_NOTIFICATION);

        // A new adapter is built on every call rather than the old one being refreshed, so a
        // rebuild after an update shows the whole list anew.
        accountDetailAdapter = new AccountDetailAdapter(this, itemDataList);
        accountDetailList.setAdapter(accountDetailAdapter);
    }

    private void setListener() {
        navBackButton.setOnClickListener(this);
        accountDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Activity activity = NbSettingAccountActivity.this;
                // Read fresh on each tap, so each dialog is seeded with the member data as NbModel
                // last stored it.
                MemberMeObj obj = NbModel.getMemberMeObj(mContext);
                // Position 4 calls updateFB without the activity, and position 5 toggles push
                // without opening a dialog.
                if (position == 0) {
                    updateNickname(activity, obj);
                } else if (position == 1) {
                    updateEmail(activity, obj);
                } else if (position == 2) {
                    updatePassword(activity, obj);
                } else if (position == 3) {
                    updateAccount(activity, obj);
                } else if (position == 4) {
                    updateFB(obj);
                } else if (position == 5) {
                    updatePush(activity);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen through
        // the overridden finish.
        if (v.equals(navBackButton)) {
            finish();
        }
    }

    /**
     * Opens a single-field dialog prefilled with the current nickname and posts the new value on
     * the positive button.
     */
    private void updateNickname(final Activity activity, final MemberMeObj obj) {
        final NbInputDialog inputDialog = new NbInputDialog(this);
        inputDialog.setTitle("暱稱");
        inputDialog.setPsWording("建議用 [英文字母+數字] 組合，不可純數字");
        inputDialog.setText(obj.nickname, null);

        inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String txtNick = inputDialog.getEditTextContent1();
                // Only the positive button acts; any other button sends no request.
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The checks run in order: empty first, then a length outside 3 to 20 or a
                    // leading digit. For example, "9lives" fails on its first character and "ab"
                    // fails on its length of 2. Only the length and the first character are
                    // checked here.
                    if (TextUtils.isEmpty(txtNick)) {
                        NbAlertDialog.showSlef(activity, "新暱稱不可為空");
                    } else if (txtNick.length() < 3 || txtNick.length() > 20
                        || TextUtils.isDigitsOnly(txtNick.subSequence(0, 1))) {
                        NbAlertDialog.showSlef(activity, "限 [英文] 開頭，字母或數字組合，3~20 碼");
                    } else {
                        // The progress dialog stays up until onDone dismisses it.
                        NbProgressDialog.showSelf(activity, "處理中");
                        NbApiUtils.getInstance(activity).postSettingUpdate("nickname", txtNick,
                                new OnEasyApiCallbackListener() {

                                    @Override
                                    public void onDone(
                                            EasyResponseObject responseObject) {
                                        // The response status is not inspected here, so any
                                        // completed request triggers the member refresh with
                                        // setView as the follow-up.
                                        NbProgressDialog.dismissSelf();
                                        updateMemberMe(true, new Runnable() {

                                            @Override
                                            public void run() {
                                                setView();
                                            }
                                        });
                                    }
                                });
                    }
                }
            }
        });
        inputDialog.show();
    }

    /**
     * Same dialog pattern as updateNickname, but the only local check is that the address is not
     * empty; the server decides whether the address is accepted.
     */
    private void updateEmail(final Activity activity, final MemberMeObj obj) {
        final NbInputDialog inputDialog = new NbInputDialog(this);
        inputDialog.setTitle("電子郵件帳號");
        inputDialog.setPsWording("更改新 EMail 信箱後，會收到新的 EMail 確認信");
        inputDialog.setText(obj.email, null);

        inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String txtEmail = inputDialog.getEditTextContent1();
                if (which == Dialog.BUTTON_POSITIVE) {
                    if (TextUtils.isEmpty(txtEmail)) {
                        NbAlertDialog.showSlef(activity, "新EMail不可為空");
                    } else {
                        NbProgressDialog.showSelf(activity, "處理中");
                        NbApiUtils.getInstance(activity).postSettingUpdate("email", txtEmail,
                                new OnEasyApiCallbackListener() {

                                    @Override
                                    public void onDone(
                                            EasyResponseObject responseObject) {
                                        NbProgressDialog.dismissSelf();
                                        // Success needs both a 200 header and a body containing
                                        // "200". Any other outcome, such as a 200 header whose
                                        // body lacks "200", shows the duplicate-address alert
                                        // whatever the real cause.
                                        if (responseObject.getHeader() == 200 && responseObject.getBody().contains("200")) {
                                            updateMemberMe(true, new Runnable() {

                                                @Override
                                                public void run() {
                                                    setView();
                                                }
                                            });
                                        } else {
                                            NbAlertDialog.showSlef(activity, "EMail已經重複");
                                        }
                                    }
                                });
                    }
                }
            }
        });
        inputDialog.show();
    }

    /**
     * Uses three fields (old password, new password and its repeat) with hints instead of
     * prefilled text, and shows the member email as the title.
     */
    private void updatePassword(final Activity activity, final MemberMeObj obj) {
        final NbInputDialog inputDialog = new NbInputDialog(this);
        inputDialog.setTitle(obj.email);
        inputDialog.setPsWording("密碼需 5個字以上");
        inputDialog.setHint("請輸入舊的密碼", "新密碼(5~20字)", "請再輸入一次新密碼");

        inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String oldPW = inputDialog.getEditTextContent1();
                String newPW = inputDialog.getEditTextContent2();
                String newPW2 = inputDialog.getEditTextContent3();
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The checks run in order. For example, "abcd" fails the 5 to 20 length rule,
                    // and a matching length with a differently typed repeat fails the equality
                    // check. The old password is only checked for emptiness here and is verified
                    // by the server.
                    if (TextUtils.isEmpty(oldPW) || TextUtils.isEmpty(newPW)) {
                        NbAlertDialog.showSlef(activity, "密碼不可為空");
                    } else if (newPW.length() < 5 || newPW.length() > 20) {
                        NbAlertDialog.showSlef(activity, "新密碼需(5~20字)");
                    } else if (!TextUtils.equals(newPW, newPW2)) {
                        NbAlertDialog.showSlef(activity, "密碼兩次輸入不相同");
                    } else {
                        NbProgressDialog.showSelf(activity, "處理中");
                        // Sends both the old and new password in one request.
                        NbApiUtils.getInstance(activity).postSettingUpdate("password",
                                oldPW, newPW, new OnEasyApiCallbackListener() {

                                    @Override
                                    public void onDone(
                                            EasyResponseObject responseObject) {
                                        NbProgressDialog.dismissSelf();
                                        // Uses the same success rule as the email update; any
                                        // other result shows the alert about checking the old
                                        // password.
                                        if (responseObject.getHeader() == 200 && responseObject.getBody().contains("200")) {
                                            updateMemberMe(true, new Runnable() {

                                                @Override
                                                public void run() {
                                                    setView();
                                                }
                                            });
                                        } else {
                                            NbAlertDialog.showSlef(activity, "密碼設定失敗，請確認舊密碼輸入正確");
                                        }
                                    }
                                });
                    }
                }
            }
        });
        inputDialog.show();
    }

    /**
     * The site address can only be set once from here. It counts as already set when it is
     * non-empty and does not start with "app-". For example, an empty value or "app-1234" opens
     * the dialog, while "mypage" only shows an alert.
     */
    private void updateAccount(final Activity activity, final MemberMeObj obj) {
        if (!TextUtils.isEmpty(obj.account) &&
                !obj.account.startsWith("app-")) {
            NbAlertDialog.showSlef(activity, "已設定過網址");
        } else {
            final NbInputDialog inputDialog = new NbInputDialog(this);
            inputDialog.setTitle("建立帳號");
            inputDialog.setPsWording("建議用 [英文字母+數字] 組合，不可純數字，網址設定完就無法更改");
            // Prefills the dialog with the current value, which may be empty or carry the "app-"
            // prefix.
            inputDialog.setText(obj.account, null);

            inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String txtAccount = inputDialog.getEditTextContent1();
                    if (which == Dialog.BUTTON_POSITIVE) {
                        // The rules mirror the nickname check but with a 4 to 30 length range; for
                        // example, "abc" fails on its length of 3.
                        if (TextUtils.isEmpty(txtAccount)) {
                            NbAlertDialog.showSlef(activity, "網址不可為空");
                        } else if (txtAccount.length() < 4 || txtAccount.length() > 30
                                || TextUtils.isDigitsOnly(txtAccount.subSequence(0, 1))) {
                            NbAlertDialog.showSlef(activity, "限 [英文] 開頭，字母或數字組合，4~30 碼");
                        } else {
                            NbProgressDialog.showSelf(activity, "處理中");
                            NbApiUtils.getInstance(activity).postSettingUpdate("account", txtAccount,
                                    new OnEasyApiCallbackListener() {

                                        @Override
                                        public void onDone(EasyResponseObject responseObject) {
                                            NbProgressDialog.dismissSelf();
                                            // Uses the same header and body rule as the email
                                            // update; any failure shows the
                                            // duplicate-or-invalid-name alert.
                                            if (responseObject.getHeader() == 200 && responseObject.getBody().contains("200")) {
                                                updateMemberMe(true, new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        setView();
                                                    }
                                                });
                                            } else {
                                                NbAlertDialog.showSlef(activity, "重複網址或不合法的名稱");
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
            inputDialog.show();
        }
    }

    /**
     * Starts linking only when there is no member object or fb_uid equals "0"; otherwise the tap
     * does nothing.
     */
    private void updateFB(MemberMeObj obj) {
        if (obj == null || TextUtils.equals("0", obj.fb_uid)) {
            // A new CallbackManager is made on each attempt and kept in the field so
            // onActivityResult can hand it the login result.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            LogUtils.v("ActivityBase", "loginResult: " + loginResult.getAccessToken());
                            // Only success continues, into the profile request; cancel and error
                            // are ignored without feedback.
                            getFbProfile();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {
                        }
                    }
            );
            // Asks for public_profile and email read permissions; the login outcome returns
            // through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Requests the logged-in Facebook profile and posts its id, email and split name to the server
     * for linking.
     */
    private void getFbProfile() {
        GetUserCallback callback = new GetUserCallback(
                new GetUserCallback.IGetUserResponse() {
                    @Override
                    public void onCompleted(FbUser user) {
                        LogUtils.v("ActivityBase", "user id: " + user.getId());
                        LogUtils.v("ActivityBase", "user email: " + user.getEmail());
                        LogUtils.v("ActivityBase", "user name: " + user.getName());
                        // Only the first two space-separated words are used. "Ann Lee Smith" gives
                        // first "Ann" and last "Lee", and a one-word name gives an empty last
                        // name.
                        String[] splitName = user.getName().split(" ");
                        String firstName = splitName.length > 0 ? splitName[0] : "";
                        String lastName = splitName.length > 1 ? splitName[1] : "";

                        final Dialog progressDialog = DialogBuilder.showProgressDialog(activity, null);
                        String fbUid = user.getId();
                        String email = user.getEmail();
                        NbApiUtils.getInstance(activity).postMemberFb_check(fbUid, email, firstName, lastName,
                            new OnEasyApiCallbackListener() {
                                @Override
                                public void onDone(EasyResponseObject responseObject) {
                                    // The progress dialog is dismissed before parsing, so it
                                    // closes on every response, including unparseable ones.
                                    progressDialog.dismiss();
                                    try {
                                        // Both "errno" and "errmsg" are read before any branch. A
                                        // body missing either one throws into the catch, which
                                        // shows the generic link-error toast even when errno would
                                        // have been "200".
                                        String error = new JSONObject(responseObject.getBody())
                                                .getString("errno");
                                        String errorMessage = new JSONObject(responseObject.getBody())
                                                .getString("errmsg");
                                        // "200" refreshes member data and rebuilds the list, "400"
                                        // shows the server's own message, and any other code shows
                                        // the generic error toast.
                                        if ("200".equalsIgnoreCase(error)) {
                                            updateMemberMe(true, new Runnable() {
                                                @Override
                                                public void run() {
                                                    setView();
                                                }
                                            });
                                        } else if ("400".equalsIgnoreCase(error)) {
                                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity, "連結FB發生錯誤", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(activity, "連結FB發生錯誤", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    }
                });
        // The profile callback above runs only once this request completes.
        UserRequest.makeUserRequest(callback.getCallback());
    }

    /**
     * Flips the push flag locally and redraws at once, then sends the new value to the server. Any
     * stored value other than 1 turns it on, so a missing or odd value becomes 1.
     */
    private void updatePush(final Activity activity) {
        // toggle between on (1) and off (0)
        int pushSetting  = NbModel.getPushPreference(activity) == 1 ? 0 : 1;

        // The saved value is what the redrawn list displays, so it has to be written first. The
        // list is redrawn without re-reading the server, which holds the old value until this
        // update reaches it.
        NbModel.savePushPreference(activity, pushSetting);
        // Redraws the existing adapter instead of calling setView, so no settings request is sent
        // before the update below.
        accountDetailAdapter.notifyDataSetChanged();

        NbApiUtils.getInstance(activity).postSettingUpdate("push",
                String.valueOf(pushSetting), new OnEasyApiCallbackListener() {

                    @Override
                    public void onDone(EasyResponseObject responseObject) {
                        // Passes no follow-up, so the list is not rebuilt after the server
                        // answers; the local value written above stays what is shown.
                        updateMemberMe(true, null);
                    }
                });
    }

    /**
     * Forwards to the Facebook CallbackManager first so the login result reaches the callback
     * registered in updateFB, then lets the base class handle the result as usual.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plays the left-in and right-out transition after finishing, for every exit, whether from the
     * back button or another call.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_left_in,
                R.anim.trans_right_out);
    }
}
