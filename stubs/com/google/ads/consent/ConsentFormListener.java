package com.google.ads.consent;

/**
 * Stand-in for the Consent SDK: no consent server exists here. Told when a ConsentForm has loaded
 * and when it was closed with the user's choice.
 */
public abstract class ConsentFormListener
{
	public void onConsentFormLoaded()
	{
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
	{
	}
}
