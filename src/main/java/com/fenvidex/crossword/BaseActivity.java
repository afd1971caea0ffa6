/*
 * Base for screens that share an options menu of help, share, feedback and about. The menu item
 * ids 0 to 3 set in onCreateOptionsMenu are the cases onOptionsItemSelected switches on, so both
 * must change together. Sharing goes through showShareDialog, whose list choice comes back to this
 * class's onClick; the clue option reads the puzzle held in the static CrosswordActivity.puzzle
 * field. onCreateDialog builds an unlicensed dialog for id 1 and a locked-pack dialog for any
 * other id.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvidex.crossword.lite.R;

public class BaseActivity extends Activity implements
		DialogInterface.OnClickListener {
	/**
	 * When true, share text gets no share URL appended, and its last character is dropped instead.
	 */
	public static boolean omitShareUrl = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids double as the display order: 0 is help, 1 share, 2 feedback and 3 about.
		menu.add(0, 0, 0, null);
		menu.add(0, 1, 1, null);
		menu.add(0, 2, 2, null);
		menu.add(0, 3, 3, null);

		menu.findItem(0).setTitle(R.string.help).setIcon(
				android.R.drawable.ic_menu_help);
		menu.findItem(1).setTitle(R.string.share).setIcon(
				android.R.drawable.ic_menu_share);
		menu.findItem(2).setTitle(R.string.feedback).setIcon(
				android.R.drawable.ic_menu_send);
		menu.findItem(3).setTitle(R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			Intent i = new Intent();
			i.setClass(this, HelpActivity.class);

			startActivityForResult(i, 1);
			return true;
		}
		case 1:
			showShareDialog();
			return true;
		case 2:
			sendFeedbackEmail();
			return true;
		case 3: {
			Intent i = new Intent();
			i.setClass(this, AboutActivity.class);

			startActivityForResult(i, 1);
			return true;
		}
		}
		// Any other id returns false, so the selection is not marked as consumed.
		return false;
	}

	/**
	 * Opens an email composer whose subject is prefilled with device, app and version details.
	 */
	public final void sendFeedbackEmail() {
		final Intent intent = new Intent(Intent.ACTION_SEND);

		String[] recipients = new String[] { "feedback@app.example", };
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

		final String device = Build.DEVICE;
		final String model = Build.MODEL;
		final String manufacturer = Build.MANUFACTURER;
		// Takes the text after the last dot of the package name, so "com.fenvidex.crossword.lite"
		// gives "lite".
		final String applicationName = getApplicationContext()
				.getPackageName()
				.substring(
						getApplicationContext().getPackageName().lastIndexOf(
								'.') + 1,
						getApplicationContext().getPackageName().length());
		// Kept as the version text when the package lookup fails.
		String versionNumber = "X.X";
		try {
			versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The subject is the feedback_subject string followed by model, device and manufacturer,
		// then a closing parenthesis, the package suffix and the version, all separated by spaces.
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplication()
				.getString(R.string.feedback_subject)
				+ model + " "
				+ device
				+ " "
				+ manufacturer
				+ ") "
				+ applicationName
				+ " " + versionNumber);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getApplication()
				.getString(R.string.feedback_text));
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException anf) {
			// no app on this device handles email messages
		}
	}

	public final void showShareDialog() {
		// Only the two puzzle screens offer the clue choice; every other screen shares game info
		// directly.
		if (this instanceof ClueActivity || this instanceof CrosswordActivity) {
			CharSequence[] items = { "Current clue", "Game info" };

			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Share with friends");
			builder.setItems(items, this);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// Passing which 1 with a null dialog selects the game-info branch; onClick never
			// touches the dialog argument.
			onClick(null, 1);
		}
	}

	// Share dialog choice: 0 shares the current clue, anything else the game info.
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// clue.
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			String subject = "Help! I'm stuck on this crossword clue";

			// Add the answer letters.
			String ans = "[";
			// Joins the answer letters inside brackets and turns each dot into a dash, so the
			// letters C, ., T give "[C-T]".
			for (int i = 0; i < CrosswordActivity.puzzle.getCurrentClue().getAnswerLetters().length; i++)
				ans += CrosswordActivity.puzzle.getCurrentClue().getAnswerLetters()[i];
			ans = ans.replace(".", "-");
			ans += "]";

			// Pack and puzzle indexes are zero-based and shown one higher, so packIndex 0 appears
			// as pack 1; the text ends with a newline.
			String share = "Stuck on this clue:\n" + CrosswordActivity.puzzle.getCurrentClue().text + ":\n"
					+ ans
					+ "\n" + "(Quillmoor pack " + (CrosswordActivity.puzzle.packIndex + 1)
					+ ",puzzle " + (CrosswordActivity.puzzle.puzzleIndex + 1) + ","
					+ CrosswordActivity.puzzle.getCurrentClue().number + " "
					+ CrosswordActivity.puzzle.getCurrentClue().direction.toLowerCase() + ") " + "\n";
			// With the URL omitted, the substring cuts off that trailing newline instead.
			if (!omitShareUrl)
				share += getApplication().getString(R.string.share_url);
			else
				share = share.substring(0, share.length() - 1);

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
			startActivity(Intent.createChooser(sharingIntent,
					"It is good to share"));
		} else {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			String subject = getApplication().getString(R.string.share_title);

			String share = getApplication().getString(R.string.share_text);
			if (!omitShareUrl)
				share += getApplication().getString(R.string.share_url);
			else
				share = share.substring(0, share.length() - 1);

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
			startActivity(Intent.createChooser(sharingIntent,
					"It is good to share"));
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog di;
		// Id 1 gives the unlicensed dialog, which has only a demo button.
		if (id == 1) {
			String payDialogTitle = getApplication().getString(
					R.string.unlicensed_dialog_title);
			String payDialogBody = getApplication().getString(
					R.string.unlicensed_dialog_body);
			di = new AlertDialog.Builder(this)
					.setTitle(payDialogTitle)
					.setMessage(payDialogBody)
					.setNegativeButton(R.string.demo_button,
							new DemoButtonListener(this)).create();
		} else {
			// Any other id gives the locked dialog; the buy button appears only while
			// PackListActivity.buyingDisabled is false.
			if (!PackListActivity.buyingDisabled) {
				// Offer to buy.
				di = new AlertDialog.Builder(this)
						.setTitle(R.string.locked_dialog_title)
						.setMessage(R.string.locked_dialog_body)
						.setPositiveButton(R.string.buy_button,
								new BuyButtonListener(this))
						.setNegativeButton(R.string.cancel_button_label,
								new CancelButtonListener(this)).create();
			} else {
				// Only a cancel button.
				di = new AlertDialog.Builder(this)
						.setTitle(R.string.locked_dialog_title)
						.setMessage(R.string.locked_dialog_body)
						.setNegativeButton(R.string.cancel_button_label,
								new LockedCancelListener(this)).create();
			}
		}

		return di;
	}

}
