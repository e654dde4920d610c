/*
 * Builds the Intent used to mail one to-do list, choosing by preferences among a plain ACTION_SEND
 * typed message/rfc822, a system chooser wrapping that intent, or a chooser limited to apps that
 * answer a mailto: SENDTO query. Every variant gets its recipient, subject, body and attached file
 * from fillShareExtras, which reads values through PrefsHelper, so PrefsHelper.init must have run
 * before any of these methods.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** Stateless helper to create share-intents with strict mail options support */
class ShareIntents {
	/** Adds all subject/text/to to send intent */
	private static void fillShareExtras(Context context, Intent sendIntent, final TodoListFile item) {
		// The recipient is added only when the preference holds a non-empty string; a missing or
		// empty value leaves EXTRA_EMAIL unset.
		final String shareTo = PrefsHelper.getString(R.string.pref_share_to);
		if (shareTo != null && shareTo.length() != 0) {
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { shareTo });
		}
		final String subject = PrefsHelper.getStringOr(R.string.pref_share_subject, R.string.default_share_subject);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, PrefsHelper.getBooleanOr(R.string.pref_share_subject_name, R.bool.share_subject_name_default)
				? subject + ": " + item.title : subject);
		// The body is the header, a newline, the list as plain text (empty if the file can't be
		// read), a newline, then the share_link string.
		final String message = PrefsHelper.getStringOr(R.string.pref_share_header, R.string.default_share_header) + "\n" + item.toPlainText() + "\n"
				+ context.getString(R.string.share_link);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		// The list file itself is attached as a FileProvider content URI.
		sendIntent.putExtra(Intent.EXTRA_STREAM, item.getShareUri(context));
	}

	/** Builds restricted chooser with mail-apps only */
	private static Intent createRestrictedChooser(Context context, TodoListFile item) {
		// With restriction off, this is the ordinary chooser over every app that accepts the send
		// intent.
		if (!PrefsHelper.getBooleanOr(R.string.pref_share_restrict, R.bool.share_restrict_default)) {
			return Intent.createChooser(createSendIntent(context, item), context.getText(R.string.share_chooser));
		}
		// This SENDTO intent with an empty mailto: URI is only queried to find mail-capable
		// activities; it is never launched.
		final Intent mailSend = new Intent(Intent.ACTION_SENDTO);
		mailSend.setData(Uri.parse("mailto:"));

		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> mailApps = pm.queryIntentActivities(mailSend, 0);
		if (mailApps.isEmpty()) {
			// no mail apps installed -- fall back to all apps
			Toast.makeText(context, R.string.toast_share_restrict_failed, Toast.LENGTH_SHORT).show();
			return Intent.createChooser(createSendIntent(context, item), context.getText(R.string.share_chooser));
		}
		// One explicit ACTION_SEND per mail activity, targeted by package and class name and
		// labeled with that app's label and icon, so only those apps are offered.
		List<LabeledIntent> targetIntents = new ArrayList<LabeledIntent>();
		for (ResolveInfo ri : mailApps) {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setPackage(ri.activityInfo.packageName);
			sendIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			fillShareExtras(context, sendIntent, item);
			targetIntents.add(new LabeledIntent(sendIntent, ri.activityInfo.packageName, ri.loadLabel(pm), ri.icon));
		}
		// The chooser needs one primary intent, so the first target is taken out and the rest go
		// in EXTRA_INITIAL_INTENTS; with three mail apps, one is primary and two are extras. The
		// list is non-empty here because of the check above.
		final Intent chooser = Intent.createChooser(targetIntents.remove(0), context.getText(R.string.share_chooser));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new LabeledIntent[0]));
		return chooser;
	}

	/** Builds mail send-intent, without restrictions */
	private static Intent createSendIntent(Context context, TodoListFile item) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		fillShareExtras(context, sendIntent, item);
		return sendIntent;
	}

	/** Builds mail share-intent based on settings that may handle restrictions */
	static Intent createShareIntent(Context context, TodoListFile item) {
		// The chooser preference picks between the chooser path, which may itself be restricted to
		// mail apps, and a direct send intent with no chooser.
		return PrefsHelper.getBooleanOr(R.string.pref_share_chooser, R.bool.share_chooser_default)
				? createRestrictedChooser(context, item)
				: createSendIntent(context, item);
	}
}
