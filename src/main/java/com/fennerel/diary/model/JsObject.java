package com.fennerel.diary.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evlavan.utils.LogUtils;
import com.fennerel.diary.NbDiaryViewActivity;
import com.fennerel.diary.NbUserWallActivity;
import com.fennerel.diary.model.api.entity.sub.Poster;

/**
 * Bridge for page scripts; only methods marked JavascriptInterface can be called from the page.
 */
public class JsObject {
	
	private Activity activity;
	
	public JsObject(Activity activity) {
		this.activity = activity;
	}
	
	@JavascriptInterface
	public void js_button(String m1,String m2,String m3){
		LogUtils.v( "JsObject", "[js_button] m1 -> "+m1+", m2 -> "+m2+", m3 -> "+m3);
		// m1 picks the action, ignoring case; any other value does nothing.
		if("userhome".equalsIgnoreCase(m1)){
			Poster u = new Poster();
			u.uid = m2;
			activity.startActivity(NbUserWallActivity.createIntent(activity, u));
		}else if("diary".equalsIgnoreCase(m1)){
			activity.startActivity(NbDiaryViewActivity.createIntent(activity, m2, m3));
		}
		
		
	}

}
