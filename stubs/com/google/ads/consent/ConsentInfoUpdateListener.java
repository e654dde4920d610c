package com.google.ads.consent;

/**
 * Stand-in for the Consent SDK: no consent server exists here. Told the outcome of
 * ConsentInformation.requestConsentInfoUpdate.
 */
public interface ConsentInfoUpdateListener
{
	void onConsentInfoUpdated(ConsentStatus consentStatus);

	void onFailedToUpdateConsentInfo(String reason);
}
