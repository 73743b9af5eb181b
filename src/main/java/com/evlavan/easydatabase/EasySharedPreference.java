/*
 * Wraps one SharedPreferences file, either the default one or a named private one, with string and
 * int getters and setters. Each put commits at once on the calling thread. getEditor returns a
 * fresh editor whose changes stay unsaved until the caller commits or applies them.
 */
package com.evlavan.easydatabase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EasySharedPreference {

	private SharedPreferences sp;

	public EasySharedPreference(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public EasySharedPreference(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public SharedPreferences.Editor getEditor() {
		return sp.edit();
	}
}
