/*
 * Wraps the diary backend's HTTP endpoints in one method per endpoint, all built on the same
 * pattern. Each method checks connectivity, and login state for all but the two login calls. It
 * then rebuilds one reusable EasyHttpRequest with a token cookie, device headers and an optional
 * encrypted signature, adds its own form params and runs the request asynchronously, passing the
 * result to the caller's listener. When a check fails, handleExceptions builds a local response
 * with an error code and a JSON body and delivers it at once on the calling thread. Login state is
 * read from NbModel on every call and never cached here. Three static timestamps, shared by all
 * instances, decide whether the first page of some lists is fetched with the store policy or the
 * cache-first policy.
 */
package com.fennerel.diary.model.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.gogolook.developmode.DevConfig;
import com.evlavan.easyinternet.EasyHttpRequest;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.LogUtils;
import com.evlavan.utils.PhoneUtils;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.utils.Analytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tgio.rncryptor.RNCryptorNative;

/**
 * Instances hold a Context and a single request object. Every method on an instance reuses that
 * object, and each call resets it through initCookies before adding its own params. The ERROR_*
 * values are local codes that this class places in fabricated responses. They come from checks
 * made before any request is sent.
 */
public class NbApiUtils {
    /**
     * handleExceptions writes each of these codes both as the response header and as the string
     * "errno" in the JSON body, and gives each one its own "errmsg" text.
     */
    public static final int ERROR_NO_NETWORK = 441;
    public static final int ERROR_TIMEOUT = 442;
    public static final int ERROR_NOT_LOGIN = 444;

    /**
     * Endpoint paths, passed to executeInBackground one per method. The get/post prefix matches
     * the HTTP method the caller sets; for example, getToothLists sets "get" and postToothUpdate
     * sets "post". uploadbb, uploaduser and uploadheader all share postUploadthumbDoupload and
     * differ only in the "msg" param they send.
     */
    private static final String postLoginAuth = "/login/auth",
            postLoginAuth_fb = "/login/auth_fb",
            getInfoStatus = "/info/status",
            postMemberFb_check = "/member/fb_check", getLogout = "/logout",
            postMemberMe = "/member/me",

    postDiaryLists = "/diary/lists", postWList = "/w/lists",postUserwallLists = "/userwall/lists",
            postDiaryData = "/diary/data", postDiaryUpdate = "/diary/update", postDiaryDelete = "/diary/delete",
            postUploadDoupload = "/upload/doupload", postUploadthumbDoupload = "/uploadthumb/doupload",
            postUploadthumbUpdateheader = "/uploadthumb/updateheader", postUploadthumbRemove = "/uploadthumb/remove",
            postPhotoDelete = "/photo/delete",

    postCommentLists = "/comment/lists", postCommentSave = "/comment/save", postCommentReply = "/comment/reply",
            postCommentDelete = "/comment/delete", postCommentUpdate = "/comment/update",

    getToothLists = "/tooth/lists", postToothUpdate = "/tooth/update", postToothDelete = "/tooth/delete",
            getCurveLists = "/curve/lists", postCurveDelete = "/curve/delete",

    getMsgLists = "/msg/lists", postMsgSetreaded = "/msg/setreaded",

    postBabyBbfamilylists = "/baby/bbfamilylists", postBabyUpdate = "/baby/update", postBabyDelete = "/baby/delete",
            getBabyFamilylists = "/baby/familylists", postBabyUpdaterel = "/baby/updaterel", postBabyLists = "/baby/lists",

    postSettingUpdate = "/setting/update", getSettingData = "/setting/data",

    getBbcodeGetbbcode = "/bbcode/getbbcode", postBbcodeCheckbbcode = "/bbcode/checkbbcode",
            postBbcodeBbcodedata = "/bbcode/bbcodedata", postBbcodeApprove = "/bbcode/approve",
    getQaLists = "/qa/lists",getQaData = "/qa/data",postQaSend = "/qa/send",
    getHashtagwallMytaglist = "/hashtagwall/mytaglist",postHashtagwallLists = "/hashtagwall/lists",
    postSubscribeLists = "/subscribe/lists",postSubscribeS = "/subscribe/s";

    /**
     * The constructor chooses one of these two base URLs through DevConfig.IS_RC. If the
     * "diary.server" system property is set, its value overrides both.
     */
    private static String RELEASE_DOMAIN = "https://api.release-server.example/v13";
    private static String DEBUG_DOMAIN = "http://api99.debug-server.example/v13";

    /**
     * Static, so every instance shares one value. It stays "a18" only until the first constructor
     * runs, which replaces it with "a" plus the version code (version code 57 gives "a57"). It is
     * sent as the "build" param by the diary, public wall, user wall and subscribe list calls.
     */
    private static String build = "a18";

    /**
     * Created once per instance in the constructor. Every request method changes this object
     * (init, cookie, headers, params, method, cache policy) and then runs it, so its state is
     * whatever the most recent call set up.
     */
    private EasyHttpRequest request;
    private Context context;

    /**
     * Epoch milliseconds of the last page-1 diary list request sent with CACHE_STORE. The value
     * starts at 0, so the first check after the process starts always passes the one-hour test. It
     * is stamped when the request is issued, whether or not the request later succeeds.
     */
    public static long apiDiaryTime;
    /**
     * apiWallTime and apiMsgTime follow the same scheme for the public wall and the message list,
     * each with a ten-minute window. All three are static, so every instance reads and updates the
     * same stamps.
     */
    public static long apiWallTime;
    public static long apiMsgTime;

    /**
     * Returns a new object on each call, not a shared one. Each caller therefore gets its own
     * request field, while the build string and the three timestamps stay shared.
     */
    public static NbApiUtils getInstance(Context context) {
        return new NbApiUtils(context);
    }

    public NbApiUtils(Context context) {
        // Static setter, so it applies to the EasyHttpRequest class rather than to this request,
        // and it is set again on each construction from the same flag.
        EasyHttpRequest.setIsCustomSSL(DevConfig.IS_RC);

        this.context = context;
        // System.getProperty returns the "diary.server" property when it is set. Otherwise IS_RC
        // picks the release domain when true and the debug domain when false.
        request = new EasyHttpRequest(context, System.getProperty("diary.server", DevConfig.IS_RC ? RELEASE_DOMAIN : DEBUG_DOMAIN));

        // Overwrites the static build string on every construction, so all instances send the
        // current version code after the first one is created.
        build = "a" + PhoneUtils.getCurrentVersionCode(context);
    }


    /********************************************************
     * Cookies
     *******************************************************/

    private void initCookies() {
        // Runs first on every call, before the cookie, the headers and the per-method params are
        // added, so those are always added after init.
        request.init();

        // getToken returns null when not logged in, and TextUtils.isEmpty treats null and ""
        // alike, so no token cookie is added in that case. The login calls also come through here,
        // so a device that still holds a token sends it while logging in again.
        if (!TextUtils.isEmpty(getToken())) {
            LogUtils.v(getClass().getSimpleName(), "initCookies() -> token set");
            request.addCookie("token", getToken());
        }
        // box-build carries the bare version code (e.g. "57"), while the "build" form param
        // carries the "a"-prefixed form. box-os becomes, for example, "android 33" on SDK level
        // 33.
        request.addHeader("box-build", String.valueOf(PhoneUtils.getCurrentVersionCode(context)));
        request.addHeader("box-os", "android " + Build.VERSION.SDK_INT);
        request.addHeader("box-model", Build.MODEL);

        // Only checks that the login auth object exists, not isLogin, so the signature can be sent
        // even when the stored token is empty. sign dereferences the object's user to read uid, so
        // this path relies on user being set.
        if (NbModel.getLoginAuthObj(context) != null) {
            String boxSign = sign();
            LogUtils.v(getClass().getSimpleName(), "initCookies() -> sign set");
            request.addHeader("box-sign", boxSign);
        }
    }

    // Encrypts "<seconds>,<uid>" for the box-sign header
    private String sign() {
        // Integer division drops the milliseconds, so 1700000000123 ms becomes "1700000000", and
        // the signed text changes at most once per second.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        // With that timestamp and uid 42, the plain text becomes "1700000000,42".
        String plainText = timestamp + "," + NbModel.getLoginAuthObj(context).user.uid;
        String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
        RNCryptorNative c = new RNCryptorNative();
        // RNCryptor treats the second argument as a password and derives the key from it. The key
        // string is fixed inside this method and is the same for every user.
        byte[] encryptedData = c.encrypt(plainText, SIGN_KEY);
        // Converts the encrypted bytes to text with the platform default charset, which on Android
        // is UTF-8, and the result goes straight into the box-sign header.
        return new String(encryptedData);
    }


    /********************************************************
     * NbModel
     *******************************************************/

    public boolean isLogin() {
        // The && chain stops at the first null, so user and token are only read when the earlier
        // parts exist. A present user with a null or empty token still counts as logged out.
        // NbModel.getLoginAuthObj is called up to three times, so each check reads the current
        // stored value.
        return NbModel.getLoginAuthObj(context) != null && NbModel.getLoginAuthObj(context).user != null && !TextUtils.isEmpty(NbModel.getLoginAuthObj(context).user.token);
    }

    /**
     * Returns null, never an empty string, when isLogin is false. initCookies relies on this to
     * skip the cookie.
     */
    public String getToken() {
        String token = null;
        if (isLogin()) {
            token = NbModel.getLoginAuthObj(context).user.token;
        }
        return token;
    }


    /********************************************************
     * 連線
     *******************************************************/

    public void postLoginAuth(String email, String password,
                              final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        // Neither login call checks isLogin, because they run before a session exists. A missing
        // network is reported as ERROR_NO_NETWORK through the listener, and no request is sent.
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        // Called before the credentials are added, so the email and password go onto a request
        // that init has just reset.
        initCookies();
        request.addParams("box_email", email);
        request.addParams("box_password", password);

        // devicetoken is omitted when NbModel holds no token or an empty one. The remaining device
        // fields are always sent.
        if (!TextUtils.isEmpty(NbModel.getFirebaseDeviceToken(context))) {
            request.addParams("devicetoken", NbModel.getFirebaseDeviceToken(context));
        }
        request.addParams("os", "Android");
        request.addParams("osver", String.valueOf(Build.VERSION.SDK_INT));
        // The "model" param is the constant "Android", while the box-model header carries the real
        // device model. appver is the version name and appbuild is the numeric version code.
        request.addParams("model", "Android");
        request.addParams("appver", PhoneUtils.getCurrentVersionName(context));
        request.addParams("appbuild", String.valueOf(PhoneUtils.getCurrentVersionCode(context)));

        request.setMethod("post");
        // The wrapper forwards only when the caller's listener is non-null, so passing null fires
        // the request and discards the result. Every request method below follows the same
        // pattern.
        request.executeInBackground(postLoginAuth, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Facebook login sends the same device fields as email login. Only fb_email is dropped when
     * empty; the two names and the access token are passed exactly as given.
     */
    public void postLoginAuth_fb(String fb_uid, String fb_email,
                                 String fb_firstname, String fb_lastname, String fb_accesstoken,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("fb_uid", fb_uid);
        if (!TextUtils.isEmpty(fb_email)) {
            request.addParams("fb_email", fb_email);
        }
        request.addParams("fb_firstname", fb_firstname);
        request.addParams("fb_lastname", fb_lastname);
        request.addParams("fb_accesstoken", fb_accesstoken);

        if (!TextUtils.isEmpty(NbModel.getFirebaseDeviceToken(context))) {
            request.addParams("devicetoken", NbModel.getFirebaseDeviceToken(context));
        }
        request.addParams("os", "Android");
        request.addParams("osver", String.valueOf(Build.VERSION.SDK_INT));
        request.addParams("model", "Android");
        request.addParams("appver", PhoneUtils.getCurrentVersionName(context));
        request.addParams("appbuild", String.valueOf(PhoneUtils.getCurrentVersionCode(context)));

        request.setMethod("post");
        request.executeInBackground(postLoginAuth_fb, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void getLogout(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        // The login check comes before the network check, so a logged-out caller with no network
        // gets 444, not 441. Every method below uses the same order.
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.setMethod("get");
        request.executeInBackground(getLogout, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                // Clears the request object's cache when logout completes, whatever the server
                // returned, and before the caller's listener runs. The static list timestamps are
                // not reset, so a page-1 list requested within its window afterwards still uses
                // CACHE_FIRST.
                request.clearCache();
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Sends no params of its own, only the cookie and the headers that initCookies adds.
     */
    public void getInfoStatus(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.setMethod("get");
        request.executeInBackground(getInfoStatus, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Sends the same device fields as the login calls, but identifies the user through the token
     * cookie rather than credentials.
     */
    public void postMemberMe(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        if (!TextUtils.isEmpty(NbModel.getFirebaseDeviceToken(context))) {
            request.addParams("devicetoken", NbModel.getFirebaseDeviceToken(context));
        }
        request.addParams("os", "Android");
        request.addParams("osver", String.valueOf(Build.VERSION.SDK_INT));
        request.addParams("model", "Android");
        request.addParams("appver", PhoneUtils.getCurrentVersionName(context));
        request.addParams("appbuild", String.valueOf(PhoneUtils.getCurrentVersionCode(context)));

        request.setMethod("post");
        request.executeInBackground(postMemberMe, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postMemberFb_check(String fb_uid, String fb_email,
                                   String fb_firstname, String fb_lastname,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // fb_uid is always sent. Email, first name and last name are each dropped when empty,
        // whereas postLoginAuth_fb always sends both names.
        request.addParams("fb_uid", fb_uid);
        if (!TextUtils.isEmpty(fb_email)) {
            request.addParams("fb_email", fb_email);
        }
        if (!TextUtils.isEmpty(fb_firstname)) {
            request.addParams("fb_firstname", fb_firstname);
        }
        if (!TextUtils.isEmpty(fb_lastname)) {
            request.addParams("fb_lastname", fb_lastname);
        }

        request.setMethod("post");
        request.executeInBackground(postMemberFb_check, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 記事
     *******************************************************/

    public void postDiaryLists(int page,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // page is sent in decimal form, and build is the shared "a"-prefixed version string set in
        // the constructor.
        request.addParams("page", String.valueOf(page));
        request.addParams("build", build);
        // Only page 1 gets a cache policy; later pages set none here. Example: with a stamp at
        // time T, a call at T+30 min (30 ≤ 60) uses CACHE_FIRST, while a call at T+61 min uses
        // CACHE_STORE and moves the stamp to T+61 min.
        if (page == 1) {
            Date now = new Date();
            // 60 * 60 * 1000 is 3,600,000 ms, or one hour. The comparison is strict, so a call
            // exactly one hour after the stamp still uses CACHE_FIRST.
            if (now.getTime() - apiDiaryTime > 60 * 60 * 1000) {
                request.setCachePolicy(EasyHttpRequest.CACHE_STORE);
                apiDiaryTime = now.getTime();
            } else {
                request.setCachePolicy(EasyHttpRequest.CACHE_FIRST);
            }
        }

        request.setMethod("post");
        request.executeInBackground(postDiaryLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
        // Logged after the request is handed off, so every issued request is counted, whatever its
        // outcome. Calls that return early from the login or network checks are not counted.
        Analytics.logEvent(context, "My_Wall", "page", String.valueOf(page));
    }

    public void postWList(int page,
                          final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("page", String.valueOf(page));
        request.addParams("build", build);
        if (page == 1) {
            Date now = new Date();
            // Same scheme as the diary list, but with its own stamp and a window of 10 * 60 * 1000
            // = 600,000 ms. A call 9 minutes after the stamp uses CACHE_FIRST; one 11 minutes
            // after uses CACHE_STORE.
            if (now.getTime() - apiWallTime > 10 * 60 * 1000) {
                request.setCachePolicy(EasyHttpRequest.CACHE_STORE);
                apiWallTime = now.getTime();
            } else {
                request.setCachePolicy(EasyHttpRequest.CACHE_FIRST);
            }
        }

        request.setMethod("post");
        request.executeInBackground(postWList, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
        // Logged under "Public_Wall" with the page number, in the same position as the diary
        // list's event.
        Analytics.logEvent(context, "Public_Wall", "page", String.valueOf(page));
    }

    public void postUserwallLists(String uid,int page,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // The user wall sets no cache policy, even for page 1, and it has no timestamp field.
        request.addParams("uid", uid);
        request.addParams("page", String.valueOf(page));
        request.addParams("build", build);

        request.setMethod("post");
        request.executeInBackground(postUserwallLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
        // Like the other two wall calls, this logs only after the request has been handed off.
        Analytics.logEvent(context, "User_Wall", "page", String.valueOf(page));
    }


    public void postDiaryData(String diary_id, String code,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // diary_id and code are both sent as given. Neither is checked for emptiness here.
        request.addParams("diary_id", diary_id);
        request.addParams("code", code);

        request.setMethod("post");
        request.executeInBackground(postDiaryData, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postDiaryUpdate(String id, String diary_id, String code, String ymd, int privacy,
                               String bbid, float height, float weight, float head,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {//TYPE: 身高
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        // "#.0" keeps exactly one decimal and drops a leading zero. 75.25f gives "75.2" (half-even
        // rounding, the DecimalFormat default), 3f gives "3.0", 0.5f gives ".5" and 0f gives ".0".
        // The decimal separator is always a point, whatever the device's locale.
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        initCookies();

        // id and diary_id are always sent. code is dropped when empty, the same rule the other
        // postDiaryUpdate overload applies.
        request.addParams("id", id);
        request.addParams("diary_id", diary_id);
        if (!TextUtils.isEmpty(code)) {
            request.addParams("code", code);
        }
        request.addParams("privacy", String.valueOf(privacy));
        request.addParams("ymd", ymd);
        // Both postDiaryUpdate overloads post to the same endpoint and differ in this fixed value:
        // "11" here, "10" in the note overload.
        request.addParams("diarytype", "11");

        // bbid identifies one baby for this measurement record, whereas the note overload takes a
        // bbid_list.
        request.addParams("bbid", bbid);
        request.addParams("height", df.format(height));
        request.addParams("weight", df.format(weight));
        request.addParams("head", df.format(head));

        request.setMethod("post");
        request.executeInBackground(postDiaryUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postDiaryUpdate(String diary_id, String code, String note, String ymd, int privacy,
                                String bbid_list, String fidrank,ArrayList<Pair<String, String>> fparams,
                                final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // diary_id, note, ymd, privacy and bbid_list are always sent. Only code and fidrank are
        // optional.
        request.addParams("diary_id", diary_id);
        if (!TextUtils.isEmpty(code)) {
            request.addParams("code", code);
        }
        request.addParams("note", note);
        request.addParams("ymd", ymd);
        request.addParams("diarytype", "10");
        request.addParams("privacy", String.valueOf(privacy));
        request.addParams("bbid_list", bbid_list);

        if (!TextUtils.isEmpty(fidrank)) {
            request.addParams("fidrank", fidrank);
        }

        // Each pair adds one param, with first as the name and second as the value, in list order.
        // A null list or an empty list adds nothing. If a name repeats, it is added once per pair.
        if(fparams!=null){
            for(int i=0;i<fparams.size();i++){
                request.addParams(fparams.get(i).first, fparams.get(i).second);
            }
        }

        request.setMethod("post");
        request.executeInBackground(postDiaryUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postDiaryDelete(String diary_id, String code, final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("diary_id", diary_id);
        // Unlike postDiaryUpdate, code is required here and is sent even when empty.
        request.addParams("code", code);

        request.setMethod("post");
        request.executeInBackground(postDiaryDelete, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 上傳/圖片
     *******************************************************/
    public void postUploadDoupload(String path, String diary_id, String bbid_list, int rank, int diarytype, String note,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        // Shortest overload. It passes null for the capture time, -1 for both coordinates and null
        // for tooth_id, so the full overload sends none of those four params.
        postUploadDoupload(path, diary_id, bbid_list, rank, diarytype, note, null, -1, -1, null, onEasyApiCallbackListener);
    }

    public void postUploadDoupload(String path, String diary_id, String bbid_list, int rank, int diarytype, String note,
                                   String tooth_id,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        // Same as the shortest overload but forwards tooth_id, which the full overload sends only
        // when it is non-empty.
        postUploadDoupload(path, diary_id, bbid_list, rank, diarytype, note, null, -1, -1, tooth_id, onEasyApiCallbackListener);
    }

    public void postUploadDoupload(String path, String diary_id, String bbid_list, int rank, int diarytype, String note,
                                   String DateTimeOriginal, double GPSLatitude, double GPSLongitude, String tooth_id,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // String.valueOf on a String returns it unchanged, except that null becomes the
        // four-character text "null", which is sent rather than left out.
        request.addParams("diary_id", String.valueOf(diary_id));
        request.addParams("bbid_list", bbid_list);//寶寶ID序列
        request.addParams("rank", String.valueOf(rank));

        request.addParams("diarytype", String.valueOf(diarytype));//分類
        if (!TextUtils.isEmpty(note)) {
            request.addParams("note", note);//記事內容
        }
        // Only null drops DateTimeOriginal; an empty string is still sent, unlike note and
        // tooth_id, which are checked with TextUtils.isEmpty.
        if (DateTimeOriginal != null) {
            request.addParams("DateTimeOriginal", DateTimeOriginal);
        }
        // -1 is the marker for "no coordinate" and is compared exactly. A real value of -1.0 is
        // therefore also dropped, while 0.0 is sent.
        if (GPSLatitude != -1) {
            // String.valueOf(double) uses Double.toString, so 121.5 becomes "121.5". A magnitude
            // below 0.001, such as 0.0001, becomes "1.0E-4".
            request.addParams("GPSLatitude", String.valueOf(GPSLatitude));
        }
        if (GPSLongitude != -1) {
            request.addParams("GPSLongitude", String.valueOf(GPSLongitude));
        }
        if (!TextUtils.isEmpty(tooth_id)) {
            request.addParams("tooth_id", tooth_id);
        }
        // The file at path is attached under the form field "Filedata". This method does not check
        // that the file exists; reading it is left to the request library.
        request.addFilePaths("Filedata", path);

        request.setMethod("post");
        request.executeInBackground(postUploadDoupload, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Uploads a baby's image. It shares the thumbnail endpoint with uploaduser and uploadheader,
     * and the three differ in the "msg" value; only this one also sends bbid.
     */
    public void uploadbb(String bbid, String path, final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("bbid", bbid);//寶寶ID
        request.addParams("msg", "uploadbb");

        request.addFilePaths("Filedata", path);

        request.setMethod("post");
        request.executeInBackground(postUploadthumbDoupload, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Sends "uploaduser" as msg with the file, and no other params beyond the cookie and headers.
     */
    public void uploaduser(String path,
                           final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("msg", "uploaduser");

        request.addFilePaths("Filedata", path);

        request.setMethod("post");
        request.executeInBackground(postUploadthumbDoupload, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Sends "uploadheader" as msg with the file, through the same endpoint as the other two
     * thumbnail uploads.
     */
    public void uploadheader(String path,
                           final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("msg", "uploadheader");

        request.addFilePaths("Filedata", path);

        request.setMethod("post");
        request.executeInBackground(postUploadthumbDoupload, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /**
     * Sends only headerid. No file is attached, unlike the upload methods that share the
     * uploadthumb path prefix.
     */
    public void postUploadthumbUpdateheader(String headerid,
                           final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("headerid", headerid);

        request.setMethod("post");
        request.executeInBackground(postUploadthumbUpdateheader, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postUploadthumbRemove(String msg,
                           final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // msg is taken from the caller as given. It is the same field name that the thumbnail
        // upload methods fill with fixed values.
        request.addParams("msg", msg);

        request.setMethod("post");
        request.executeInBackground(postUploadthumbRemove, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postPhotoDelete(String diary_id, String fid, String fcode,
                                final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // diary_id goes through String.valueOf, so null is sent as "null". fid and fcode are added
        // as given.
        request.addParams("diary_id", String.valueOf(diary_id));
        request.addParams("fid", fid);
        request.addParams("fcode", fcode);

        request.setMethod("post");
        request.executeInBackground(postPhotoDelete, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 留言/評論
     *******************************************************/

    public void postCommentLists(String diary_id, String code, int page,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // page is sent as its decimal text. This list sets no cache policy, even for page 1.
        request.addParams("diary_id", String.valueOf(diary_id));
        request.addParams("code", code);
        request.addParams("page", String.valueOf(page));

        request.setMethod("post");
        request.executeInBackground(postCommentLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postCommentSave(String diary_id, String note, String ccode,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("diary_id", String.valueOf(diary_id));
        request.addParams("note", note);
        // ccode is optional when saving and when replying, but postCommentDelete and
        // postCommentUpdate always send it.
        if (!TextUtils.isEmpty(ccode)) {
            request.addParams("ccode", ccode);
        }

        request.setMethod("post");
        request.executeInBackground(postCommentSave, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postCommentReply(String diary_id, String cid, String ccode, String replytext,
                                final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("diary_id", String.valueOf(diary_id));
        // cid is always sent, as is replytext.
        request.addParams("cid", cid);
        if (!TextUtils.isEmpty(ccode)) {
            request.addParams("ccode", ccode);
        }
        request.addParams("replytext", replytext);

        request.setMethod("post");
        request.executeInBackground(postCommentReply, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postCommentDelete(String diary_id, String cid, String ccode,
                                  final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("diary_id", String.valueOf(diary_id));
        request.addParams("cid", cid);
        // Delete always sends all three identifiers, including ccode, even when it is empty.
        request.addParams("ccode", ccode);

        request.setMethod("post");
        request.executeInBackground(postCommentDelete, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postCommentUpdate(String diary_id, String cid, String ccode, String note,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("diary_id", String.valueOf(diary_id));
        request.addParams("cid", cid);
        // Update always sends ccode and note along with the two ids.
        request.addParams("ccode", ccode);
        request.addParams("note", note);

        request.setMethod("post");
        request.executeInBackground(postCommentUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 牙齒
     *******************************************************/

    public void getToothLists(String bbid,
                             final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // The only param is bbid, wrapped in String.valueOf, so null is sent as "null". The
        // request uses GET.
        request.addParams("bbid", String.valueOf(bbid));

        request.setMethod("get");
        request.executeInBackground(getToothLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postToothUpdate(String bbid, String tooth_id, String tcode,
                               String ymd1, String ymd2, String note1, String note2,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // bbid and tooth_id are always sent. The five optional fields are each dropped when null
        // or empty, so an empty string leaves the param out rather than sending an empty value.
        request.addParams("bbid", bbid);
        request.addParams("tooth_id", tooth_id);
        if (!TextUtils.isEmpty(tcode)) {
            request.addParams("tcode", tcode);
        }
        if (!TextUtils.isEmpty(ymd1)) {
            request.addParams("ymd1", ymd1);
        }
        if (!TextUtils.isEmpty(ymd2)) {
            request.addParams("ymd2", ymd2);
        }
        if (!TextUtils.isEmpty(note1)) {
            request.addParams("note1", note1);
        }
        if (!TextUtils.isEmpty(note2)) {
            request.addParams("note2", note2);
        }
        // Privacy is always "2" for tooth records, whatever the caller wants.
        request.addParams("privacy", String.valueOf(2));

        request.setMethod("post");
        request.executeInBackground(postToothUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postToothDelete(String bbid, String tooth_id, String tcode,
                                  final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("bbid", bbid);
        request.addParams("tooth_id", tooth_id);
        // tcode is required here, although postToothUpdate treats it as optional.
        request.addParams("tcode", tcode);

        request.setMethod("post");
        request.executeInBackground(postToothDelete, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 生長曲線
     *******************************************************/

    public void getCurveLists(String bbid,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // GET with the single bbid param. Unlike tooth lists, bbid is added without
        // String.valueOf.
        request.addParams("bbid", bbid);

        request.setMethod("get");
        request.executeInBackground(getCurveLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postCurveDelete(String bbid, String diary_id, String code, String id,
                                final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // All four identifiers are sent as given. None is checked for emptiness.
        request.addParams("bbid", bbid);
        request.addParams("diary_id", diary_id);
        request.addParams("code", code);
        request.addParams("id", id);

        request.setMethod("post");
        request.executeInBackground(postCurveDelete, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 訊息列表
     *******************************************************/

    public void getMsgLists(int page,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // The message list sends no build param and logs no analytics event, unlike the diary and
        // wall lists.
        request.addParams("page", String.valueOf(page));

        // Page 1 follows the same stamp-and-window scheme as the wall, with its own 10-minute
        // stamp in apiMsgTime.
        if (page == 1) {
            Date now = new Date();
            if (now.getTime() - apiMsgTime > 10 * 60 * 1000) {
                request.setCachePolicy(EasyHttpRequest.CACHE_STORE);
                apiMsgTime = now.getTime();
            } else {
                request.setCachePolicy(EasyHttpRequest.CACHE_FIRST);
            }
        }

        request.setMethod("get");
        request.executeInBackground(getMsgLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postMsgSetreaded(String msgid, String mcode,
                                final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // msgid and mcode are both sent as given.
        request.addParams("msgid", msgid);
        request.addParams("mcode", mcode);

        request.setMethod("post");
        request.executeInBackground(postMsgSetreaded, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * 寶寶
     *******************************************************/
    public void postBabyBbfamilylists(String bbid,
                                final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // The single bbid param selects whose family list is returned. The request is sent as
        // POST, unlike getBabyFamilylists, which uses GET.
        request.addParams("bbid", bbid);

        request.setMethod("post");
        request.executeInBackground(postBabyBbfamilylists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBabyUpdate(String bbid, String bcode, String mf,
                             String bbname,String birthday,String pbirthday,
                             final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("bbid", bbid);
        // bcode is dropped when empty. mf, bbname, birthday and pbirthday are always sent, even
        // when null.
        if (!TextUtils.isEmpty(bcode)) {
            request.addParams("bcode", bcode);
        }
        request.addParams("mf", mf);
        request.addParams("bbname", bbname);
        request.addParams("birthday", birthday);
        request.addParams("pbirthday", pbirthday);

        request.setMethod("post");
        request.executeInBackground(postBabyUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBabyUpdaterel(String uid, String bbid, String rel,
                               final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // All three values are sent as given. None is checked.
        request.addParams("uid", uid);
        request.addParams("bbid", bbid);
        request.addParams("rel", rel);

        request.setMethod("post");
        request.executeInBackground(postBabyUpdaterel, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBabyDelete(String bbid, String bcode, final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("bbid", bbid);
        // Delete always sends bcode, although postBabyUpdate treats it as optional.
        request.addParams("bcode", bcode);

        request.setMethod("post");
        request.executeInBackground(postBabyDelete, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void getBabyFamilylists(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // GET with no params. Like every call here, the cookie and headers come from initCookies.
        request.setMethod("get");
        request.executeInBackground(getBabyFamilylists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBabyLists(String uid,
                             final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // Sends only uid, as given.
        request.addParams("uid", uid);

        request.setMethod("post");
        request.executeInBackground(postBabyLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /********************************************************
     * 會員設定
     *******************************************************/

    public void postSettingUpdate(String field, String value,
                                  final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // field and value are sent as given. The three-argument overload below uses the same
        // endpoint and adds value2.
        request.addParams("field", field);
        request.addParams("value", value);

        request.setMethod("post");
        request.executeInBackground(postSettingUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postSettingUpdate(String field, String value, String value2,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("field", field);
        request.addParams("value", value);
        // value2 is always added in this overload, even when null, so callers that have no second
        // value should use the two-value overload.
        request.addParams("value2", value2);

        request.setMethod("post");
        request.executeInBackground(postSettingUpdate, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void getSettingData(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // GET with no params of its own.
        request.setMethod("get");
        request.executeInBackground(getSettingData, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * bbcode
     *******************************************************/

    public void getBbcodeGetbbcode(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // GET with no params of its own.
        request.setMethod("get");
        request.executeInBackground(getBbcodeGetbbcode, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBbcodeCheckbbcode(String bbcode,
                                  final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // Sends the code as given for the server to check.
        request.addParams("bbcode", bbcode);

        request.setMethod("post");
        request.executeInBackground(postBbcodeCheckbbcode, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBbcodeBbcodedata(String linkid,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // Sends only linkid.
        request.addParams("linkid", linkid);

        request.setMethod("post");
        request.executeInBackground(postBbcodeBbcodedata, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postBbcodeApprove(String f_uid, String linkid,String babyrellist,
                             final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // All three values are sent as given. babyrellist is a single string built by the caller.
        request.addParams("f_uid", f_uid);
        request.addParams("linkid", linkid);
        request.addParams("babyrellist", babyrellist);

        request.setMethod("post");
        request.executeInBackground(postBbcodeApprove, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * QA
     *******************************************************/

    public void getQaLists(int page,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // page is sent as its decimal text. No cache policy is set for any page.
        request.addParams("page", String.valueOf(page));

        request.setMethod("get");
        request.executeInBackground(getQaLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void getQaData(String sid,
                          final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // sid is sent as a GET param with no other fields.
        request.addParams("sid", sid);

        request.setMethod("get");
        request.executeInBackground(getQaData, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postQaSend(String sid, String text, String filePath,
                                 final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("sid", sid);
        request.addParams("text", text);
        // The attachment is optional. A null or empty path sends only sid and text, while a
        // non-empty path is attached under "Filedata", as in the uploads.
        if (!TextUtils.isEmpty(filePath)) {
            request.addFilePaths("Filedata", filePath);
        }

        request.setMethod("post");
        request.executeInBackground(postQaSend, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    /********************************************************
     * Hashtag wall
     *******************************************************/

    public void getHashtagwallMytaglist(final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // GET with no params of its own.
        request.setMethod("get");
        request.executeInBackground(getHashtagwallMytaglist, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postHashtagwallLists(String tag,int page,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // trim() removes leading and trailing whitespace, so " baby " is sent as "baby". A null
        // tag throws NullPointerException here, after initCookies and before the request runs, so
        // the listener is never called.
        request.addParams("tag", tag.trim());
        request.addParams("page", String.valueOf(page));

        request.setMethod("post");
        request.executeInBackground(postHashtagwallLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * Subscribe
     *******************************************************/

    public void postSubscribeLists(int page,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        request.addParams("page", String.valueOf(page));
        request.addParams("build", build);
        // Page 1 always uses CACHE_STORE; unlike the diary, wall and message lists, there is no
        // timestamp window. Later pages set no policy.
        if (page == 1) {
            request.setCachePolicy(EasyHttpRequest.CACHE_STORE);
        }

        request.setMethod("post");
        request.executeInBackground(postSubscribeLists, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }

    public void postSubscribeS(String uid,
                                   final OnEasyApiCallbackListener onEasyApiCallbackListener) {
        if (!isLogin()) {
            handleExceptions(ERROR_NOT_LOGIN, onEasyApiCallbackListener);
            return;
        }
        if (!PhoneUtils.hasNetwork(context)) {
            handleExceptions(ERROR_NO_NETWORK, onEasyApiCallbackListener);
            return;
        }
        initCookies();

        // uid is trimmed like the hashtag tag, so a null uid throws at this point, before the
        // request runs.
        request.addParams("uid", uid.trim());

        request.setMethod("post");
        request.executeInBackground(postSubscribeS, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject easyResponseObject) {
                if (onEasyApiCallbackListener != null) {
                    onEasyApiCallbackListener.onDone(easyResponseObject);
                }
            }
        });
    }


    /********************************************************
     * Exceptions
     *******************************************************/

    private void handleExceptions(int statusCode, OnEasyApiCallbackListener onEasyApiCallbackListener) {
        // Builds a response locally without touching the network. The status code goes into the
        // header so listeners can read it where they would read a server status.
        EasyResponseObject response = new EasyResponseObject();
        response.setHeader(statusCode);
        try {
            JSONObject jsonObject = new JSONObject();
            // errno is stored as a string, so 441 becomes "441", while the header above holds the
            // int.
            jsonObject.put("errno", String.valueOf(statusCode));

            // The three messages say, in order, that the device is not connected to a network,
            // that the connection timed out and should be retried, and that the user has not
            // logged in yet. Any other code gets a body with only errno.
            if (statusCode == ERROR_NO_NETWORK) {
                jsonObject.put("errmsg", "未連接上網路");
            } else if (statusCode == ERROR_TIMEOUT) {
                jsonObject.put("errmsg", "連線逾時，請重試");
            } else if (statusCode == ERROR_NOT_LOGIN) {
                jsonObject.put("errmsg", "還未登入");
            }

            response.setBody(jsonObject.toString());
        } catch (Exception e) {
            // A failure while building the JSON is only printed. The response still goes to the
            // listener, without a body.
            e.printStackTrace();
        }
        // Runs synchronously on the calling thread, so the listener gets this response before the
        // request method returns, unlike server responses, which arrive through
        // executeInBackground. A null listener means the error is dropped silently.
        if (onEasyApiCallbackListener != null) {
            onEasyApiCallbackListener.onDone(response);
        }
    }
}
