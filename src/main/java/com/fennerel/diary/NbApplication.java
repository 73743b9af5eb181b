/*
 * Application subclass that, at process start, keeps itself in a static field for
 * getGlobalContext, sets the DevConfig release flag and report recipients, initialises and enables
 * LogUtils, logs that flag and then runs DateUtils.test.
 */
package com.fennerel.diary;

import android.app.Application;
import android.content.Context;

import com.gogolook.developmode.DevConfig;
import com.evlavan.utils.LogUtils;
import com.fennerel.diary.utils.DateUtils;

public class NbApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		DevConfig.IS_RC = true;
		DevConfig.RECIEVERS = new String[] {
				"developer@mail.example",
				"developer@company.example"
		};
		LogUtils.init(this);
		if(DevConfig.IS_RC){
			LogUtils.enable();
		}else{
			LogUtils.enable();
		}
		
		LogUtils.v(NbApplication.class.getSimpleName(), "DevConfig.IS_RC: " + DevConfig.IS_RC);
		
		DateUtils.test();
	}
	
	/**
	 * Returns null until onCreate has run; from then on it is this Application instance.
	 */
	public static Context getGlobalContext() {
		return context;
	}

}
