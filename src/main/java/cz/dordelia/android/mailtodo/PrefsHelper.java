package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

/** Helper which provides easy access to resources and preferences */
class PrefsHelper {
	/**
	 * Static state: init must run before any other method, or these fields are null and every call
	 * throws NullPointerException.
	 */
	private static Resources resources;
	private static SharedPreferences preferences;

	/** Initializes helper with context */
	static void init(Context context) {
		// Keeps only the application context, so the static fields do not hold on to an Activity.
		context = context.getApplicationContext();
		resources = context.getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/** Puts specified boolean preference value */
	static void putBoolean(int rkey, boolean value) {
		// apply() writes to disk asynchronously; the new value is readable in memory right away.
		preferences.edit().putBoolean(resources.getString(rkey), value).apply();
	}

	/** Returns boolean value from preferences */
	static boolean getBoolean(int rkey) {
		final String skey = resources.getString(rkey);
		// A missing key reads as false.
		return preferences.getBoolean(skey, false);
	}

	/** Returns boolean value from preferences, or default value from resources if key is missing */
	static boolean getBooleanOr(int rkey, int defValue) {
		final String skey = resources.getString(rkey);
		// defValue is a boolean resource id, not the boolean itself.
		return preferences.getBoolean(skey, resources.getBoolean(defValue));
	}

	/** Returns Preferences instance */
	static SharedPreferences getPreferences() {
		return preferences;
	}

	/** Returns string value from preferences */
	static String getString(int rkey) {
		final String skey = resources.getString(rkey);
		// A missing key reads as null, so callers must check.
		return preferences.getString(skey, null);
	}
	
	/** Returns string value from preferences, or string resource default value if missing */
	static String getStringOr(int rkey, int defValue) {
		final String skey = resources.getString(rkey);
		return preferences.getString(skey, resources.getString(defValue));
	}
}
