/*
 * Robolectric tests of the settings screen. setUp resets the list store, starts the launcher,
 * clicks its settings menu item and builds SettingsActivity from the intent that click started, so
 * each test works on the screen as the user reaches it. The tests then check that every setting
 * shows its resource default, that changed values are picked up by ShareHelper and the editor, and
 * that the two privacy entries open the policy dialog and revoke ad consent.
 */
package cz.dordelia.android.mailtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.dordelia.android.library.privacy.PrivacyHelper;

/** The settings screen, reached from the launcher's menu, and the code that reads its values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception
	{
		// The store is reset before the launcher starts, so its load reads this test's own files
		// dir.
		TestSupport.resetStore();
		MainActivity main = MainActivityTest.start(null);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// Robolectric records the intent without starting the activity, so the settings screen is
		// built here from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/**
	 * Looks a preference up by the string resource that holds its key.
	 */
	private Preference pref(int keyId)
	{
		return settings.findPreference(settings.getString(keyId));
	}

	@Test
	public void theScreenShowsEachSettingWithItsDefault()
	{
		Resources res = settings.getResources();
		// Each row pairs a preference key's string id at index 0 with the id of its default at
		// index 1, a bool resource here and a string resource in STRING_DEFAULTS.
		for (int[] bool : SettingsActivity.BOOL_DEFAULTS)
			assertEquals(res.getBoolean(bool[1]), ((CheckBoxPreference)pref(bool[0])).isChecked());
		for (int[] string : SettingsActivity.STRING_DEFAULTS) {
			Preference pref = pref(string[0]);
			// A string setting is either a list or a text field, so the value is read through
			// whichever type the preference has.
			assertEquals(res.getString(string[1]), pref instanceof ListPreference
					? ((ListPreference)pref).getValue() : ((EditTextPreference)pref).getText());
		}
		// The recipient has no default, so its text stays null.
		assertEquals(null, ((EditTextPreference)pref(R.string.pref_share_to)).getText());
		// the settings above, the recipient and the two privacy entries
		assertEquals(17, settings.getPreferenceScreen().getPreferenceCount());
	}

	@Test
	public void aChangedSettingIsReadWhereItIsUsed() throws Exception
	{
		((EditTextPreference)pref(R.string.pref_share_subject)).setText("Groceries");
		((CheckBoxPreference)pref(R.string.pref_share_chooser)).setChecked(false);
		((EditTextPreference)pref(R.string.pref_default_listname)).setText("Plan");

		// The share intent reads the settings at call time, so the three changes above must
		// already be stored.
		Intent send = ShareHelper.getShareIntent(settings, ListDir.getInstance().getFile("Welcome"));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject is the subject setting, then ": ", then the list's name.
		assertEquals("Groceries: Welcome", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A new list in the editor takes the default list name setting as its title.
		EditActivity editor = EditActivityTest.edit(null).get();
		assertEquals("Plan", ((EditText)editor.findViewById(R.id.edit_title)).getText().toString());
	}

	@Test
	public void thePrivacyEntriesOpenThePolicyAndTheRevokeDialog()
	{
		Preference policy = pref(R.string.pref_privacy_policy);
		policy.getOnPreferenceClickListener().onPreferenceClick(policy);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Privacy policy", shadowOf(dialog).getTitle().toString());

		// Seeds the flag that the revoke entry must remove.
		PrefHelper.getPrefs().edit().putBoolean("_prefAdsPersonalized", true).commit();
		Preference revoke = pref(R.string.pref_privacy_revoke);
		revoke.getOnPreferenceClickListener().onPreferenceClick(revoke);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the button click posted to the main looper before the results are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PrivacyHelper.personalizedAdsAllowed(RuntimeEnvironment.getApplication()));
		assertFalse(PrefHelper.getPrefs().contains("_prefAdsPersonalized"));
	}
}
