package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Consent SDK: no consent server exists here. The app's status lives in one
 * preferences file of its own: it keeps the status set with setConsentStatus and hands it on when
 * an update is requested. Without the server the user's location is unknown.
 */
public class ConsentInformation
{
	private final SharedPreferences prefs;

	private ConsentInformation(Context context)
	{
		prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context)
	{
		return new ConsentInformation(context);
	}

	public void setConsentStatus(ConsentStatus status)
	{
		prefs.edit().putString("status", status.name()).apply();
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener)
	{
		listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
	}

	public boolean isRequestLocationInEeaOrUnknown()
	{
		return true;
	}
}
