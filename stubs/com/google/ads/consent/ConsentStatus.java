package com.google.ads.consent;

/**
 * Stand-in for the Consent SDK: no consent server exists here. The user's answer about ads.
 */
public enum ConsentStatus
{
	UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
