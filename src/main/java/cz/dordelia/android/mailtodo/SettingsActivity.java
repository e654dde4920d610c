package cz.dordelia.android.mailtodo;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import cz.dordelia.android.library.privacy.PrivacyHelper;

/**
 * The settings screen: the list display settings, then the rest. Every value is read by the code
 * through PrefHelper or PrefsHelper from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity
{
	/**
	 * Pairs of a preference key and the resource that holds its default.
	 */
	static final int[][] BOOL_DEFAULTS = {
			{R.string.pref_striped, R.bool.striped_default},
			{R.string.pref_highlight_bold, R.bool.highlight_bold_default},
			{R.string.pref_highlight_italic, R.bool.highlight_italic_default},
			{R.string.pref_highlight_underline, R.bool.highlight_underline_default},
			{R.string.pref_highlight_color, R.bool.highlight_color_default},
			{R.string.pref_completed_hide, R.bool.completed_hide_default},
			{R.string.pref_share_chooser, R.bool.share_chooser_default},
			{R.string.pref_share_restrict, R.bool.share_restrict_default},
			{R.string.pref_share_subject_name, R.bool.share_subject_name_default},
			{R.string.pref_ad_bottom, R.bool.ad_bottom_default},
	};

	static final int[][] STRING_DEFAULTS = {
			{R.string.pref_fontsize, R.string.fontsize_default},
			{R.string.pref_share_subject, R.string.default_share_subject},
			{R.string.pref_share_header, R.string.default_share_header},
			{R.string.pref_default_listname, R.string.default_listname},
	};

	/**
	 * Stores the default of every setting that is not stored yet. PrefHelper must be initialised.
	 */
	static void initDefaults()
	{
		for (int[] pref : BOOL_DEFAULTS) {
			if (!PrefHelper.isSet(pref[0]))
				PrefHelper.setBool(pref[0], PrefHelper.getBool(pref[0], pref[1]));
		}
		for (int[] pref : STRING_DEFAULTS) {
			if (!PrefHelper.isSet(pref[0]))
				PrefHelper.setString(pref[0], PrefHelper.getString(pref[0], pref[1]));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.list_settings);
		addPreferencesFromResource(R.xml.settings);

		findPreference(getString(R.string.pref_privacy_policy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				PrivacyHelper.showPolicyDialog(SettingsActivity.this);
				return true;
			}
		});
		findPreference(getString(R.string.pref_privacy_revoke)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				PrivacyHelper.showRevokeDialog(SettingsActivity.this);
				return true;
			}
		});
	}
}
