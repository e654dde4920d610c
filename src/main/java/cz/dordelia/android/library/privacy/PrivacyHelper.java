/*
 * Records whether the user allows personalized ads. handleConsent asks the consent SDK for the
 * user's status, and ConsentUpdatedListener handles the reply: outside the EEA it stores
 * personalized at once, a known status is copied, and an unknown one loads a form whose listener
 * shows it and stores the choice. The choice is kept under one key in the default
 * SharedPreferences. The static personalizedAdsAllowed reads that key and showRevokeDialog clears
 * it. Per-instance flags stop one helper from querying again after a success or showing the form
 * twice.
 */
package cz.dordelia.android.library.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.URL;

public class PrivacyHelper
{
    /**
     * An absent key means no choice yet, true allows personalized ads, and false asks for
     * non-personalized ones. handleConsent treats each of the three states differently.
     */
    private static final String PREF_PERSONALIZED = "_prefAdsPersonalized";

    private Activity mActivity;
    private boolean mConsentUpdated = false;
    /**
     * Set only once the form is really on screen, so a later form load on the same instance is not
     * shown again.
     */
    private boolean mConsentShown = false;
    private SharedPreferences mPrefs;

    public static Dialog showRevokeDialog(final Context ctx)
    {
        return new AlertDialog.Builder(ctx)
            .setTitle(R.string.consent_revoke_dlg_title)
            .setMessage(R.string.consent_revoke_dlg_text)
            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    ConsentInformation info = ConsentInformation.getInstance(ctx);
                    info.setConsentStatus(ConsentStatus.UNKNOWN);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // Resetting both the SDK status and the stored key makes the next
                    // handleConsent send a request and, if the status stays unknown, offer the
                    // form again. Until then personalizedAdsAllowed returns false.
                    prefs.edit().remove(PREF_PERSONALIZED).apply();
                }
            })
            .setNegativeButton(R.string.btn_cancel, null)
            .show();
    }

    public static Dialog showPolicyDialog(final Context ctx)
    {
        Dialog dlg = new AlertDialog.Builder(ctx)
            .setTitle(R.string.privacy_title)
            .setMessage(Html.fromHtml(ctx.getString(R.string.privacy_text)))
            .setNeutralButton(R.string.btn_ok, null)
            .show();

        ((TextView) dlg.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());

        return dlg;
    }

    public static boolean personalizedAdsAllowed(final Context ctx)
    {
        // Defaults to false, so a user who has not chosen yet is treated as not allowing
        // personalized ads.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(PREF_PERSONALIZED, false);
    }

    public PrivacyHelper(Activity activity)
    {
        mActivity = activity;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public void handleConsent()
    {
        // A stored false stays until revoked, so no request is made. A stored true is refreshed
        // only once per instance. With no key a request is always sent.
        if (mPrefs.contains(PREF_PERSONALIZED)) {
            if (!mPrefs.getBoolean(PREF_PERSONALIZED, false)) {
                // Don't update, if false
                return;
            }
            if (mConsentUpdated) {
                return;
            }
        }

        try {
            String[] pubIds = {"pub-0000000000000000"};
            ConsentInformation info = ConsentInformation.getInstance(mActivity);
            info.requestConsentInfoUpdate(pubIds, new ConsentUpdatedListener());
        } catch (Throwable t) {}
    }

    private class ConsentUpdatedListener implements ConsentInfoUpdateListener
    {
        private ConsentForm mForm;

        @Override
        public void onConsentInfoUpdated(ConsentStatus status)
        {
            mConsentUpdated = true;

            try {
                ConsentInformation info = ConsentInformation.getInstance(mActivity);
                if (!info.isRequestLocationInEeaOrUnknown()) {
                    mPrefs.edit().putBoolean(PREF_PERSONALIZED, true).apply();
                    return;
                }

                if (status != ConsentStatus.UNKNOWN) {
                    mPrefs.edit().putBoolean(PREF_PERSONALIZED,
                            status == ConsentStatus.PERSONALIZED).apply();
                    return;
                }

                URL url = new URL("http://policy.example/android_policy.html");
                // Reached only for UNKNOWN status. The form is kept in mForm because the inner
                // listener shows it once loading finishes.
                mForm = new ConsentForm.Builder(mActivity, url)
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withListener(new ConsentFormListenerImpl())
                    .build();
                mForm.load();
            } catch (Throwable t) {}
        }

        @Override
        public void onFailedToUpdateConsentInfo(String s) {}


        private class ConsentFormListenerImpl extends ConsentFormListener
        {
            @Override
            public void onConsentFormLoaded() {
                if (mConsentShown) {
                    return;
                }

                try {
                    mForm.show();
                } catch (Throwable t) {}

                // isShowing confirms show() succeeded before the flag is set, so a failed attempt
                // can be retried on a later load.
                if (mForm.isShowing()) {
                    mConsentShown = true;
                }
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefs)
            {
                SharedPreferences.Editor ed = mPrefs.edit();
                // Closing with UNKNOWN removes the key, which returns to the undecided state that
                // makes handleConsent ask again.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    ed.remove(PREF_PERSONALIZED);
                } else {
                    ed.putBoolean(PREF_PERSONALIZED, consentStatus == ConsentStatus.PERSONALIZED);
                }
                ed.apply();
            }
        }
    }
}
