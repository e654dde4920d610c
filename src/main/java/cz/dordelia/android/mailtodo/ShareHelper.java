/*
 * Builds the Intent that sends a list file by e-mail. Two preferences choose between a direct
 * message/rfc822 send, an open chooser, or a chooser limited to apps that handle mailto. Every
 * path fills the same recipient, subject, body and attachment through addData.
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

class ShareHelper
{
	static Intent getShareIntent(Context context, ListFile file) {
		if (PrefHelper.getBool(R.string.pref_share_chooser,
				R.bool.share_chooser_default)) {
			return getChooserIntent(context, file);
		} else {
			return getMessageIntent(context, file);
		}
	}

	private static Intent getMessageIntent(Context context, ListFile file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		addData(context, intent, file);
		return intent;
	}

	private static Intent getChooserIntent(Context context, ListFile file) {
		// Restrict to e-mail clients only if requested
		if (!PrefHelper.getBool(R.string.pref_share_restrict,
				R.bool.share_restrict_default)) {
			return Intent.createChooser(getMessageIntent(context, file),
					context.getText(R.string.share_chooser));
		}
		// Poll the installed E-mail clients.
		Intent baseIntent = new Intent(Intent.ACTION_SENDTO);
		// An ACTION_SENDTO query with a bare mailto URI finds apps registered as e-mail clients,
		// while the targets built below still use ACTION_SEND so they can carry the text and
		// attachment extras.
		baseIntent.setData(Uri.parse("mailto:"));

		// Build list of E-mail apps.
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activityList = packageManager.queryIntentActivities(baseIntent, 0);
		// With no matching client, a toast explains this and the open chooser is returned instead.
		if (activityList.isEmpty()) {
			Toast.makeText(context, R.string.toast_share_restrict_failed, Toast.LENGTH_SHORT).show();
			return Intent.createChooser(getMessageIntent(context, file),
					context.getText(R.string.share_chooser));
		}
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		// Each client gets its own explicit ACTION_SEND intent wrapped in a LabeledIntent, so the
		// chooser shows that app's label and icon.
		for (ResolveInfo ri : activityList) {
			Intent target = new Intent(Intent.ACTION_SEND);
			target.setPackage(ri.activityInfo.packageName);
			target.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			addData(context, target, file);
			targetShareIntents.add(new LabeledIntent(target,
					ri.activityInfo.packageName, ri.loadLabel(packageManager), ri.icon));
		}
		// The list is non-empty here, so remove(0) succeeds: the first target becomes the
		// chooser's main intent and the rest go in as initial intents, so with three clients one
		// is main and two are extras.
		Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
				context.getText(R.string.share_chooser));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(
				new LabeledIntent[0]));
		return chooserIntent;
	}

	private static void addData(Context context, Intent intent, ListFile file) {
		// Recipient
		String address = PrefHelper.getString(R.string.pref_share_to);
		// An unset or empty recipient leaves EXTRA_EMAIL out, so the user fills it in.
		if (address != null && address.length() != 0)
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		// Subject
		String subject = PrefHelper.getString(R.string.pref_share_subject, R.string.default_share_subject);
		if (PrefHelper.getBool(R.string.pref_share_subject_name, R.bool.share_subject_name_default))
			subject += ": " + file.displayName;
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Message
		String header = PrefHelper.getString(R.string.pref_share_header, R.string.default_share_header);
		// The body is the header, the file text and the share link string, joined by newlines.
		String message = header + '\n' + file.getText() + '\n' + context.getString(R.string.share_link);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// Attachment
		intent.putExtra(Intent.EXTRA_STREAM, file.getUri(context));
	}
}
