/*
 * Shows a two-button dialog whose choice is stored through ConsentInformation and passed to the
 * listener. Unlike the Consent SDK, load() reports a loaded form at once, and the builder ignores
 * the privacy URL and the option calls.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

/**
 * Stand-in for the Consent SDK's form: no consent server exists here. load() reports at once;
 * show() shows a plain dialog offering personalised and non-personalised ads, stores the choice
 * in ConsentInformation and reports it to the listener.
 */
public class ConsentForm
{
	private final Context context;
	private final ConsentFormListener listener;
	private Dialog dialog;

	private ConsentForm(Builder builder)
	{
		context = builder.context;
		listener = builder.listener;
	}

	public void load()
	{
		listener.onConsentFormLoaded();
	}

	public void show()
	{
		dialog = new AlertDialog.Builder(context)
			.setMessage("Ads in this app: may they be personalised?")
			.setCancelable(false)
			.setPositiveButton("Personalised ads", new Choice(ConsentStatus.PERSONALIZED))
			.setNegativeButton("Non-personalised ads", new Choice(ConsentStatus.NON_PERSONALIZED))
			.show();
	}

	public boolean isShowing()
	{
		return dialog != null && dialog.isShowing();
	}

	private class Choice implements DialogInterface.OnClickListener
	{
		private final ConsentStatus status;

		Choice(ConsentStatus status)
		{
			this.status = status;
		}

		@Override
		public void onClick(DialogInterface dlg, int which)
		{
			ConsentInformation.getInstance(context).setConsentStatus(status);
			listener.onConsentFormClosed(status, false);
		}
	}

	public static class Builder
	{
		private final Context context;
		private ConsentFormListener listener;

		public Builder(Context context, URL privacyUrl)
		{
			this.context = context;
		}

		public Builder withPersonalizedAdsOption()
		{
			return this;
		}

		public Builder withNonPersonalizedAdsOption()
		{
			return this;
		}

		public Builder withListener(ConsentFormListener listener)
		{
			this.listener = listener;
			return this;
		}

		public ConsentForm build()
		{
			return new ConsentForm(this);
		}
	}
}
