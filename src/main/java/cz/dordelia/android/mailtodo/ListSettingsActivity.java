package cz.dordelia.android.mailtodo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The display settings of a list (stripes, highlight, font size). ListActivity listens to their
 * changes and applies them to the open list at once.
 */
public class ListSettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.list_settings);
	}
}
