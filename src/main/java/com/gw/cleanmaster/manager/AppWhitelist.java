package com.gw.cleanmaster.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.gw.cleanmaster.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * init must run before add, remove, size or contains, which all use the set it loads.
 */
public class AppWhitelist {
	private static AppWhitelist INSTANCE;
	private SharedPreferences prefs;
	private Set<String> whitelist;

	public static AppWhitelist getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AppWhitelist();
		}
		return INSTANCE;
	}

	private static final String[] DEFAULT_LIST = { "com.tencent.mobileqq", "com.tencent.mm" };

	private Set<String> defaultWhitelist() {
		LogUtils.logDebug("default: ");
		Set<String> defaults = new HashSet<String>();

		for (String pkg : DEFAULT_LIST) {
			defaults.add(pkg);
		}
		return defaults;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences("sp_app_white", Context.MODE_PRIVATE);
		// Falls back to the two default packages when nothing has been saved. A copy, since the set
		// the preferences return must not be modified.
		whitelist = new HashSet<String>(prefs.getStringSet("wlist", defaultWhitelist()));
	}

	/**
	 * Changes stay in memory until save.
	 */
	public void add(String pkgName) {
		whitelist.add(pkgName);
	}

	public int size() {
		return whitelist.size();
	}

	public void remove(String packageName) {
		whitelist.remove(packageName);
	}

	/**
	 * Save whitelist info to xml
	 */
	public void save() {
		// Clears the whole preference file, then writes the set synchronously with commit.
		prefs.edit().clear().putStringSet("wlist", whitelist).commit();
	}

	/**
	 * Check if current whitelist contains input package
	 */
	public boolean contains(String packageName) {
		return whitelist.contains(packageName);
	}

}
