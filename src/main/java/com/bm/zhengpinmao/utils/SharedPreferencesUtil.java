/*
 * Wraps one private SharedPreferences file and keeps a single editor, created in the constructor,
 * for saveString.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context context, String sharedName) {
		sp = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public boolean saveString(String key, String value) {
		try {
			editor.putString(key, value);
			// Commits synchronously and returns the commit result, or false if writing throws.
			return editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getStringByKey(String key) {
		try {
			// A missing key comes back as an empty string rather than null.
			return sp.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void clear() {
		sp.edit().clear().commit();
	}

	public void clearPersonaInfo(String s) {
		sp.edit().remove(s).commit();
	}
}
