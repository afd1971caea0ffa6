package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * The rating prompt shown after a solve. The answer is written through the caller's editor of the
 * "apprater" prefs: rate opens this app's store page and sets ratingVisited, feedback opens the
 * feedback email and sets fedBackToUs, no sets dontshowagain (which the newsletter prompt reads
 * as declined).
 */
public class PromptDialogs {

	private static final String LOG_TAG = "PromptDialogs";

	/**
	 * context supplies the package name and strings; activity hosts the dialog and starts the
	 * intents. Cancelling the dialog writes nothing.
	 */
	public static void showFirstPrompt(final Context context, final SharedPreferences.Editor editor, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.rate_title)
			.setMessage(R.string.rate_message)
			.setCancelable(true)
			.setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Written before the store opens, so it stays set even when no store app is
					// found.
					editor.putBoolean("ratingVisited", true);
					editor.apply();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// Builds other than "amazon" pin the Play Store app; the amazon build lets any
					// handler of market links take it.
					if (!AppConfig.isAmazonBuild()) {
						intent.setPackage("com.android.vending");
					}
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// With no handler, the tap is only logged and ratingVisited stays set.
						Log.d(LOG_TAG, "No Google Play or browser on this device");
					}
				}
			})
			.setNeutralButton(R.string.rate_feedback, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Set before the chooser opens, whether or not any mail is sent.
					editor.putBoolean("fedBackToUs", true);
					editor.apply();
					Intent emailIntent = BaseCrosswordActivity.buildFeedbackIntent(context, "");
					activity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email_intent_title)));
				}
			})
			.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("dontshowagain", true);
					editor.apply();
				}
			});
		builder.create().show();
	}
}
