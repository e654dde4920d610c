/*
 * Initialises the helpers and list storage with the application context at process start and
 * applies the setting defaults. It then stamps the version and install time in preferences: the
 * first-version pair only when absent, the current pair on every start.
 */
package cz.dordelia.android.mailtodo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MailToDoApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();

        Context context = getApplicationContext();

		PrefsHelper.init(context);
		PrefHelper.init(context);
		ListDir.init(context);

		SettingsActivity.initDefaults();

		final long now = System.currentTimeMillis();
		final SharedPreferences prefs = PrefsHelper.getPreferences();
		final SharedPreferences.Editor editor = prefs.edit();

		if (prefs.getInt("_first_version", 0) == 0) {
			editor.putInt("_first_version", 6).putLong("_first_installed", now);
		}

		editor.putInt("_version", 6).putLong("_installed", now);
		editor.apply();
	}

}
