/*
 * Wraps the app's default shared preferences so callers pass string resource ids for keys and
 * defaults instead of literal keys and values. init must run before any other method, because
 * every accessor reads the two static fields it fills.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

class PrefHelper
{
	private static Resources mRes;
	private static SharedPreferences mPrefs;

	static void init(Context context) {
		// Using the application context means the static fields never keep an activity alive.
		context = context.getApplicationContext();
		mRes = context.getResources();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	static SharedPreferences getPrefs() {
		return mPrefs;
	}

	static boolean isSet(int keyId) {
		return mPrefs.contains(mRes.getString(keyId));
	}

	/**
	 * An unset key reads as false here, and getString(int) returns null when the key is unset.
	 */
	static boolean getBool(int keyId) {
		return mPrefs.getBoolean(mRes.getString(keyId), false);
	}

	static boolean getBool(int keyId, int defaultId) {
		return mPrefs.getBoolean(mRes.getString(keyId),
				mRes.getBoolean(defaultId));
	}

	static String getString(int keyId) {
		return mPrefs.getString(mRes.getString(keyId), null);
	}

	static String getString(int keyId, int defaultId) {
		return mPrefs.getString(mRes.getString(keyId), mRes.getString(defaultId));
	}

	/**
	 * apply writes asynchronously, so callers don't block on disk.
	 */
	static void setBool(int keyId, boolean value) {
		mPrefs.edit().putBoolean(mRes.getString(keyId), value).apply();
	}

	static void setString(int keyId, String value) {
		mPrefs.edit().putString(mRes.getString(keyId), value).apply();
	}
}
