/*
 * Bridges page script in a WebView to native screens: the page calls js_button, marked
 * @JavascriptInterface, and the held Activity starts either the user wall or the diary view.
 */
package com.fennerel.diary.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evlavan.utils.LogUtils;
import com.fennerel.diary.NbDiaryViewActivity;
import com.fennerel.diary.NbUserWallActivity;
import com.fennerel.diary.model.api.entity.sub.Poster;

public class JsObject {
	
	private Activity activity;
	
	public JsObject(Activity activity) {
		this.activity = activity;
	}
	
	@JavascriptInterface
	public void js_button(String action,String id,String code){
		LogUtils.v( "JsObject", "[js_button] action -> "+action+", id -> "+id+", code -> "+code);
		// action is matched ignoring case; any other value does nothing.
		if("userhome".equalsIgnoreCase(action)){
			// Only uid is filled in, so the wall intent gets a Poster whose other fields are left
			// unset.
			Poster u = new Poster();
			u.uid = id;
			activity.startActivity(NbUserWallActivity.createIntent(activity, u));
		}else if("diary".equalsIgnoreCase(action)){
			activity.startActivity(NbDiaryViewActivity.createIntent(activity, id, code));
		}
		
		
	}

}
