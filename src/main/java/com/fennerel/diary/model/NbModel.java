package com.fennerel.diary.model;

import android.content.Context;
import android.text.TextUtils;

import com.evlavan.easydatabase.EasySharedPreference;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.utils.LogUtils;
import com.fennerel.diary.model.api.entity.LoginAuthObj;
import com.fennerel.diary.model.api.entity.MemberMeObj;

import org.json.JSONObject;

/**
 * Keeps login, member and preference data in the Fennerel preferences file, with the login object
 * also cached in memory.
 */
public class NbModel {
	
	public static final String SP_NAME = "Fennerel";
	
	/**
	 * The device token is written without SP_NAME, unlike the other keys here.
	 */
	public static void saveFirebaseDeviceToken(Context context, String token) {
		new EasySharedPreference(context).putString("FirebaseDeviceToken", token);
	}
	
	public static String getFirebaseDeviceToken(Context context) {
		return new EasySharedPreference(context).getString("FirebaseDeviceToken", null);
	}
	
	private static LoginAuthObj sLoginAuthObj;
	
	/**save the login obj*/
	public static void saveLoginAuthObj(Context context, LoginAuthObj loginAuthObj) {
		// The cache is set before serialising, so it holds even when building the JSON fails.
		sLoginAuthObj = loginAuthObj;
		
		String json;
		try {
			JSONObject jo = new JSONObject();
			jo.put("errno", loginAuthObj.errno);
			jo.put("errmsg", loginAuthObj.errmsg);
			JSONObject ju = new JSONObject();
			ju.put("is_newaccount", loginAuthObj.user.is_newaccount);
			ju.put("token", loginAuthObj.user.token);
			ju.put("account", loginAuthObj.user.account);
			ju.put("uid", loginAuthObj.user.uid);
			ju.put("fb_uid", loginAuthObj.user.fb_uid);
			ju.put("nickname", loginAuthObj.user.nickname);
			ju.put("avatar_l", loginAuthObj.user.avatar_l);
			ju.put("avatar_b", loginAuthObj.user.avatar_b);
			jo.put("user", ju);
			json = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string is stored on failure, which getLoginAuthObj reads as no saved login.
			json = "";
		}
		new EasySharedPreference(context, SP_NAME).putString("LoginAuthObjJSON", json);
	}
	
	/**
	 * The given JSON is stored as is and is not checked against loginAuthObj.
	 */
	public static void saveLoginAuthObj(Context context, LoginAuthObj loginAuthObj, String json){
		sLoginAuthObj = loginAuthObj;
		new EasySharedPreference(context, SP_NAME).putString("LoginAuthObjJSON", json);
	}
	
	/**get the login obj*/
	public static LoginAuthObj getLoginAuthObj(Context context) {
		// Once set, the in-memory object wins over the stored JSON.
		if(sLoginAuthObj != null) return sLoginAuthObj;
		try {
			String json = new EasySharedPreference(context, SP_NAME).getString("LoginAuthObjJSON", "");
			//load data from json string
			if(TextUtils.isEmpty(json)) return null;
			LoginAuthObj loginAuthObj = new LoginAuthObj();
			EasyResponseObjectParser.startParsing(json, loginAuthObj);
			sLoginAuthObj = loginAuthObj;
			return sLoginAuthObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**check whether the uid belongs to the logged-in user*/
	public static boolean isMyself(String uid) {
		// Checks only the in-memory cache, so this is false until a login object was saved or
		// loaded.
		if(sLoginAuthObj != null) return uid.equalsIgnoreCase(sLoginAuthObj.user.uid);
		return false;
	}
	
	/**save the member me obj in json format*/
	public static void saveMemberMeObj(Context context, String memberMeObjJSON) {
		new EasySharedPreference(context, SP_NAME).putString("MemberMeObjJSON", memberMeObjJSON);
	}
	
	/**remove the member me obj*/
	public static void removeMemberMeObj(Context context) {
		new EasySharedPreference(context, SP_NAME).getEditor().remove("MemberMeObjJSON").commit();
	}
	
	/**get the member me obj*/
	public static MemberMeObj getMemberMeObj(Context context) {
		try {
			String json = new EasySharedPreference(context, SP_NAME).getString("MemberMeObjJSON", "");
			if(TextUtils.isEmpty(json)) return null;
			LogUtils.v("NbModel", "MemberMeObjJSON: "+json);
			MemberMeObj obj = new MemberMeObj();
			EasyResponseObjectParser.startParsing(json, obj);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**save the push preference*/
	public static void savePushPreference(Context context, int pushPreference) {
		new EasySharedPreference(context, SP_NAME).putInt("PushPreference", pushPreference);
	}
	
	/**get the push preference*/
	public static int getPushPreference(Context context) {
		// Defaults to 1 when never saved.
		return new EasySharedPreference(context, SP_NAME).getInt("PushPreference", 1);
	}
	
	/**save the privacy preference*/
	public static void savePrivacyPreference(Context context, int privacyPreference) {
		new EasySharedPreference(context, SP_NAME).putInt("PrivacyPreference", privacyPreference);
	}
	
	/**get the privacy preference*/
	public static int getPrivacyPreference(Context context) {
		// Defaults to 0 when never saved.
		return new EasySharedPreference(context, SP_NAME).getInt("PrivacyPreference", 0);
	}
	
	/**clear data, include login and local account*/
	public static void clearData(Context context) {
		// Removes every key in the Fennerel file, then drops the cached login.
		new EasySharedPreference(context, SP_NAME).getEditor().clear().commit();
		sLoginAuthObj = null;
	}
	
}
