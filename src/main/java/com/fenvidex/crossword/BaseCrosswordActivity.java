/*
 * Serves as the shared base for the crossword screens: it loads and saves the user's settings into
 * static fields, builds the options menu, and shows confirm, message, clue, feedback, sync and
 * store dialogs. Dialog buttons pass an integer action code to handleDialogAction, which either
 * redraws the current crossword through CrosswordActivity's static puzzle and view, or clears
 * stored answers on a worker thread that reports back through handleMessage on the UI thread. Some
 * actions cast this to PuzzleListActivity or PackListActivity, so they must only be reached from
 * that subclass. The static clueMenuActive flag decides whether onClick reads a list index as a
 * clue menu entry or a feedback menu entry, and each menu sets it before it is shown.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.clue.VersionEntry;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class BaseCrosswordActivity extends AppCompatActivity implements DialogInterface.OnClickListener, Handler.Callback {

  /**
   * Static, so the value is shared by every screen built on this class rather than held per
   * instance.
   */
  static boolean softInputShown;
  /**
   * Cleared by openPuzzle just before a puzzle list is launched; being static, any screen can read
   * or set it.
   */
  public static boolean returnedToPacks;
  /**
   * Preference key under which the last opened pack id is stored; loadPreferences reads it into
   * currentPackId.
   */
  protected static String LAST_PACK_ID_KEY = "lastPackIdKey";
  protected static String LAST_PUZZLE_ID_KEY = "lastPuzzleIdKey";
  private static final String LOG_TAG = "BaseCrosswordActivity";

  /**
   * -1 means no pack has been recorded; shareGameInfo leaves out the puzzle reference in that
   * case.
   */
  int currentPackId = -1;
  int currentPuzzleId = -1;
  /**
   * Static and shared by all instances, so whichever menu was shown last decides how onClick reads
   * the index it gets.
   */
  private static boolean clueMenuActive = false;
  /**
   * Static so the worker threads started in handleDialogAction can reach the progress dialog and
   * dismiss it when their work is done.
   */
  private static ProgressDialog progressDialog;

  /**
   * Set true only at the end of loadPreferences, once every static setting below has been filled
   * from storage.
   */
  public static boolean prefsLoaded;

  public static boolean jumpToNextClue;

  public static boolean jumpToFilledCells;

  public static boolean stationaryDelete;

  public static boolean stationarySpace;

  public static boolean hints;

  public boolean dimmedLandscapeClues = false;

  public static boolean showStatusBar;

  public static boolean hidePortraitActionBar;

  public static boolean hideLandscapeActionBar;
  
  public static boolean welcomePopupShown;

  public static boolean whatsNewShown;

  public static boolean hideKeyboard;

  public static boolean forceSoftKeyboard;

  /**
   * Kept trimmed by the sync and send dialogs, and also fed to SyncClient.hash when a feedback
   * subject is built.
   */
  public static String syncKey = "";
  public static String syncPin = "";

  /**
   * Overwritten by loadPreferences, whose fallback when no value is stored is "custom0", not this
   * initial value.
   */
  public static String keyboardType = "custom";

  /**
   * Read once per instance; loadPreferences matches it against manufacturer names to pick the
   * status bar default.
   */
  String manufacturer = android.os.Build.MANUFACTURER;

  /**
   * startIndex and packIndex are the search start and pack used by findNextUnsolved.
   */
  int startIndex;
  int packIndex;
  /**
   * Loaded lazily by getPuzzleCount and isPuzzleSolved for whatever pack they are first asked
   * about, then reused until findNextUnsolved reloads it for packIndex.
   */
  ArrayList<PuzzleGrid> puzzles;

  /**
   * Registered in a field initializer so the launcher exists before the activity starts, which
   * AndroidX requires; openPuzzle launches through it and the result comes back here.
   */
  ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
    new ActivityResultContracts.StartActivityForResult(),
    new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult result) {
        // Only a RESULT_OK result is inspected; finishWithShowInApp sets that code along with the
        // "result" extra checked below.
        if (result.getResultCode() == Activity.RESULT_OK) {
          Intent data = result.getData();
          // A finished pack's "Buy full game" (finishWithShowInApp): with no billing, the full
          // game's store page is opened, as CrosswordActivity does for the clue screen.
          if (data != null && "show-inapp".equals(data.getStringExtra("result"))) {
            Intent in = new Intent(Intent.ACTION_VIEW, AppConfig.fullStoreUri);
            // Outside the isAmazonBuild case the intent is pinned to the com.android.vending
            // package; if no activity handles it, the failure is only logged.
            if (!AppConfig.isAmazonBuild()) {
              in.setPackage("com.android.vending");
            }
            try {
              startActivity(in);
            } catch (ActivityNotFoundException anf) {
              Log.d(LOG_TAG, "XXX No Google Play or browser on this device");
            }
          }
        }
      }
    });


  /**
   * Shows the sync key and PIN form prefilled with the current static values; it cannot be
   * dismissed by tapping outside, only by its two buttons.
   */
  private void showSyncDialog() {
    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View view = layoutInflater.inflate(R.layout.sync_preferences_dialog, null);
    alertDialogBuilder.setView(view);
    final EditText keyInput = view.findViewById(R.id.syncKey);
    keyInput.setText(syncKey);
    final EditText pinInput = view.findViewById(R.id.syncPin);
    pinInput.setText(syncPin);
    final BaseCrosswordActivity activity = this;
    alertDialogBuilder
      .setCancelable(false)
      .setPositiveButton(getString(R.string.sync_button_confirm), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // Values are trimmed and saved before the empty check, so an empty key or PIN is still
          // written to preferences.
          syncKey = keyInput.getText().toString().trim();
          syncPin = pinInput.getText().toString().trim();
          saveSyncSettings();
          // When either value is empty, a one-button message replaces the sync call; its action
          // code 0 only dismisses it.
          if (syncKey.length() == 0 || syncPin.length() == 0) {
            showMessageDialog(getString(R.string.sync_popup_title), getString(R.string.sync_popup_missing_key), "OK", null, 0);
          } else{
            SyncClient.sync(activity, syncKey, syncPin);
          }
        }
      })
      .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Runs the action code chosen in showMessageDialog: 2 clears and 3 reveals the current
   * crossword, 4 and 5 clear stored answers in the background, 1010 opens the newsletter form, and
   * any other code, such as 0 or 6, only closes the dialog.
   */
  private void handleDialogAction(int action){

    // The Handler is created on the calling UI thread, so messages sent from the worker threads
    // below are handled by handleMessage on that thread.
    final Handler handler = new Handler(this);
    final Context appContext = getApplicationContext();

    // The dialog that triggered the action is closed first, whatever the action turns out to be.
    if (alertDialog != null)
      alertDialog.dismiss();
    switch(action){
      case 2:
        //clear answers for current puzzle
        CrosswordActivity.puzzle.clearAnswers();
        CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
        CrosswordActivity.crosswordView.invalidate();
        break;
      case 3:
        //Reveal
        CrosswordActivity.puzzle.revealAll();
        CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
        CrosswordActivity.crosswordView.invalidate();
        break;
      case 1010:
        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.NewsletterFormURLString)));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Context context = getApplicationContext();
        // Marks the newsletter as shown in the "apprater" store, the same flag
        // maybeShowNewsletterPrompt checks, so the prompt is not offered again.
        SharedPreferences settings = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("newsLetterShown", true);
        editor.commit();
        startActivity(intent);
        break;
      case 4:
        //clear all answers for the current pack
        PuzzleListActivity thisActivity = (PuzzleListActivity)this;
        final int selectedPack = thisActivity.packId;
        Thread task = new Thread(){
          @Override
          public void run() {
            long startTime = System.currentTimeMillis();
            PuzzleDbHelper helper = new PuzzleDbHelper(appContext);
            helper.clearAnswers(selectedPack);
            // The cached puzzles for the pack are invalidated after the database is cleared, so
            // the reload below sees the cleared answers.
            PuzzleCache.invalidate(appContext, selectedPack);
            ArrayList<PuzzleGrid> puzzles = PuzzleCache.getPuzzles(appContext, selectedPack);
            for(PuzzleGrid puz: puzzles){
              // Each puzzle's cached thumbnail is deleted so the list redraws the grids without
              // the old answers.
              ThumbnailTask.deleteThumbnail(puz, appContext.getCacheDir());
            }
            long endTime = System.currentTimeMillis();
            // Holds the progress dialog up for at least 1.5 seconds; for example, work taking 400
            // ms is followed by a 1100 ms sleep, while work over 1500 ms has no sleep.
            if (endTime - startTime < 1500){
              try {
                Thread.sleep(1500 - (endTime - startTime));
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            // Message 4 makes handleMessage refresh the puzzle list on the UI thread.
            handler.sendEmptyMessage(4);
            if (progressDialog != null){
              progressDialog.dismiss();
            }
          }
        };
        task.start();
        // The progress dialog is shown after the thread starts and stored in the static field,
        // where the thread looks for it when it finishes.
        progressDialog = android.app.ProgressDialog.show(this, "", getString(R.string.message_clearing));
        Toast.makeText(getApplicationContext(), R.string.clear_answers_pack_toast, Toast.LENGTH_LONG).show();
        break;
      case 5:
        //clear all answers for all packs

        task = new Thread(){

          @Override
          public void run() {
            long startTime = System.currentTimeMillis();
            PuzzleDbHelper helper = new PuzzleDbHelper(appContext);
            // Pack ids are cleared from 0 up to AppConfig.packCount minus one, then every cached
            // pack is reloaded in one call.
            for (int packId = 0; packId < AppConfig.packCount; packId++){
              helper.clearAnswers(packId);
            }
            PuzzleCache.reloadAll(appContext);

            long endTime = System.currentTimeMillis();
            if (endTime - startTime < 1500){
              try {
                Thread.sleep(1500 - (endTime - startTime));
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            // Message 5 makes handleMessage rebuild the pack grid, which needs this to be a
            // PackListActivity.
            handler.sendEmptyMessage(5);
            if (progressDialog != null){
              progressDialog.dismiss();
            }
          }
        };
        task.start();
        progressDialog = android.app.ProgressDialog.show(this, "", getString(R.string.message_clearing));
        Toast.makeText(getApplicationContext(), R.string.clear_answers_all_packs_toast, Toast.LENGTH_LONG).show();
        break;
      default:
        break;
    }
  }

  /**
   * Builds an email intent whose subject carries the device model, device and manufacturer, the
   * last segment of the package name, the app version, the build flavour, the caller's info text
   * and a short sync tag; the body is a prompt string for the user's feedback.
   */
  public static Intent buildFeedbackIntent(Context context, String info){
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@puzzles.example"});
    String deviceDevice = android.os.Build.DEVICE ;
    String deviceModel = android.os.Build.MODEL;
    String deviceManufacturer = android.os.Build.MANUFACTURER;

    // Takes the text after the last dot of the package name; a name without dots gives lastIndexOf
    // -1, so the whole name is used.
    String packageSuffix = context.getPackageName().substring(context.getPackageName().lastIndexOf('.') + 1, context.getPackageName().length());

    PackageInfo pinfo = null;
    String appVersion;
    try {
      pinfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
      appVersion = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // A version that cannot be looked up is reported as "X.X" instead of failing the intent.
      appVersion = "X.X";
    }

    String tail = "";
    try {
      // Only the last four characters of the sync hash go into the subject; if hashing throws
      // either caught exception, the tag stays empty.
      tail = SyncClient.hash(syncKey, syncPin);
      tail = tail.substring(tail.length() - 4);
    } catch (NoSuchAlgorithmException e) {
    } catch (UnsupportedEncodingException e) {
    }

    String subjectPrefix = AppConfig.crypticBuild ?  "Cryptic Crossword feedback (" : "Crossword feedback (";
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix + deviceModel+ " " +deviceDevice + " " + deviceManufacturer + ")" + " " + packageSuffix + " " + appVersion + " " + AppConfig.flavour + " " + info
      + " " + tail);
    emailIntent.putExtra(Intent.EXTRA_TEXT, context.getApplicationContext().getString(R.string.enter_your_feedback_here));
    // The "message/rfc822" type asks for an email app to handle the share.
    emailIntent.setType("message/rfc822");
    return emailIntent;
  }

  /**
   * Returns how many puzzles of the pack to search; once "passed" is set, it is the size of the
   * loaded puzzle list, which is loaded here if still null.
   */
  private int getPuzzleCount(int packId) {
    // Until the "passed" flag is set, the configured level size is used instead of the loaded puzzles.
    boolean passedSaved = getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE).getBoolean("passed", false);
    if (!passedSaved){
      return AppConfig.levelSize(packId);
    }
    if (puzzles == null){
      puzzles = PuzzleCache.getPuzzles(this, packId);
    }
    return puzzles.size();
  }

  /**
   * Scans puzzle ids from "from" up to the count and returns the first one not solved, or -2 when
   * none is found; for example, with a count of 10 and from 10 the loop does not run and -2 is
   * returned.
   */
  private int findFirstUnsolved(int packId, int from) {
    int unlocked = getPuzzleCount(packId);
    for (int puzzleId = from; puzzleId < unlocked; puzzleId++) {
      if (!isPuzzleSolved(packId, puzzleId)) {
        return puzzleId;
      }
    }
    return -2;
  }

  /**
   * State 4 is what this method counts as solved; an id past the end of the loaded list also
   * counts as solved, so when the configured level size exceeds the list (20 against 15, say), ids
   * 15 to 19 are skipped rather than failing.
   */
  private boolean isPuzzleSolved(int packId, int puzzleId) {
    try {
      if (puzzles == null){
        puzzles = PuzzleCache.getPuzzles(this, packId);
      }
      PuzzleGrid p = puzzles.get(puzzleId);
      return p.state == 4;
    } catch (IndexOutOfBoundsException e) {
      return true;
    }

  }

  /**
   * AppConfig is configured from the application info before the puzzles of packIndex are
   * reloaded, replacing any list loaded earlier for another pack.
   */
  int findNextUnsolved() {
    AppConfig.configure(getApplicationInfo());
    puzzles = PuzzleCache.getPuzzles(this, packIndex);
    return findFirstUnsolved(packIndex, startIndex);
  }

  /**
   * Opens the puzzle list for currentPackId, not packIndex, with the given puzzle; CLEAR_TOP
   * reuses an existing instance of that screen in the task, and the result is handled by the
   * resultLauncher callback.
   */
  void openPuzzle(int puzzleId){
    Intent i = new Intent(this, PuzzleListActivity.class);
    i.putExtra("packId", currentPackId);
    i.putExtra("puzzleId", puzzleId);

    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    returnedToPacks = false;
    resultLauncher.launch(i);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Runs on the UI thread after a clearing thread finishes; code 4 expects a PuzzleListActivity
    // and code 5 a PackListActivity, matching the activities that started those actions.
    if (msg.what == 4){
      PuzzleListActivity activity = (PuzzleListActivity)this;
      activity.refreshPuzzleList();
      activity.puzzleAdapter.notifyDataSetChanged();
      activity.getPuzzleGrid().invalidateViews();
    } else if (msg.what == 5){
      PackListActivity activity = (PackListActivity)this;
      activity.populatePackGrid();
    }
    // Returning false reports the message as not fully handled by this callback.
    return false;
  }

  /**
   * Holds the latest message dialog so handleDialogAction can dismiss it before it runs the chosen
   * action.
   */
  private AlertDialog alertDialog;
  /**
   * Shows a dialog whose positive button runs the given action code through handleDialogAction;
   * cancelling or the negative button run code 0, which only closes it.
   */
  protected void showMessageDialog(String title, String message, String okLabel, String cancelLabel, final int action){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        handleDialogAction(0);
      }
    });
    alertDialog = builder.create();
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        handleDialogAction(action);
      }
    });
    // Without a cancel label there is no negative button and the dialog is made non-cancelable, so
    // only the positive button closes it.
    if (cancelLabel != null){
      alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          handleDialogAction(0);
        }
      });
    } else {
      alertDialog.setCancelable(false);
    }
    alertDialog.show();
  }

  /**
   * Sets clueMenuActive so onClick reads item indices as clue menu entries. The definition entry
   * is only offered in cryptic builds when packIndex is 7 or more.
   */
  public void showClueMenu(){
    // The two lists differ only in the fourth entry, which onClick treats as index 3, the
    // definition lookup.
    CharSequence[] oldList = { getString(R.string.clue_menu_share_puz), getString(R.string.clue_menu_feedback), getString(R.string.clue_menu_hint),  };
    CharSequence[] crypticList = { getString(R.string.clue_menu_share_puz), getString(R.string.clue_menu_feedback), getString(R.string.clue_menu_hint), getString(R.string.clue_menu_definition) };
    clueMenuActive = true;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Crosswords in packIndex 0 to 6, and every puzzle in non-cryptic builds, get the three-entry
    // list.
    if (!AppConfig.crypticBuild || CrosswordActivity.puzzle.packIndex < 7){
      builder.setItems(oldList, this);
    } else {
      builder.setItems(crypticList, this);
    }
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Fills the static settings and the per-instance pack, puzzle and dimming fields from default
   * shared preferences, and writes a few values back through a single editor that is applied at
   * the end.
   */
  void loadPreferences(){
      SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(this);

    welcomePopupShown = sharedPrefrences.getBoolean("welcomePopupShown", false);
    whatsNewShown = sharedPrefrences.getBoolean("whatsNew3", false);

    SharedPreferences.Editor editor = sharedPrefrences.edit();
    editor.putBoolean("welcomePopupShown", welcomePopupShown);
    keyboardType = sharedPrefrences.getString("pref_keyboard", "custom0");
    stationaryDelete = sharedPrefrences.getBoolean("pref_stationarydelete", false);
    stationarySpace = sharedPrefrences.getBoolean("pref_stationaryspace", false);
    jumpToNextClue = sharedPrefrences.getBoolean("pref_jumpToNextClue", true);
    jumpToFilledCells = sharedPrefrences.getBoolean("pref_jumpfilledcells", true);
    hints = sharedPrefrences.getBoolean("pref_hints", false);
    // Both ids fall back to -1 when nothing was stored, which shareGameInfo reads as no current
    // puzzle.
    currentPackId = sharedPrefrences.getInt(LAST_PACK_ID_KEY, -1);
    currentPuzzleId = sharedPrefrences.getInt(LAST_PUZZLE_ID_KEY, -1);
    dimmedLandscapeClues = sharedPrefrences.getBoolean("pref_dimmedlandscapeclues", false);
    // The dimming choice is also copied into ClueAdapter's static flag, which the clue list
    // adapter reads directly.
    ClueAdapter.dimLandscapeClues = dimmedLandscapeClues;
    hideKeyboard = sharedPrefrences.getBoolean("pref_hidekeyboard", false);
    forceSoftKeyboard = sharedPrefrences.getBoolean("pref_forcesoftkeyboard", false);
    // Amazon and Research In Motion devices show the status bar by default
    if (manufacturer.contains("Amazon") || manufacturer.contains("Research In Motion")){
      showStatusBar = sharedPrefrences.getBoolean("pref_showstatusbar", true);
    } else {
      showStatusBar = sharedPrefrences.getBoolean("pref_showstatusbar", false);
    }

    editor.putBoolean("pref_hideactionbar", showStatusBar);

    hidePortraitActionBar = sharedPrefrences.getBoolean("pref_hideportraitactionbar", false);
    editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
    
    hideLandscapeActionBar = sharedPrefrences.getBoolean("pref_hidelandscapeactionbar", false);
    editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);

    syncKey = sharedPrefrences.getString("pref_syncKey", "");
    syncPin = sharedPrefrences.getString("pref_syncPin", "");

    // apply writes the editor's values asynchronously; prefsLoaded is set right after, without
    // waiting for the write.
    editor.apply();
    prefsLoaded = true;

  }

  /**
   * Writes the current settings back under the same keys loadPreferences reads, so a load right
   * after a save returns these values; sync values are written separately by saveSyncSettings.
   */
  void savePreferences() {
    SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(this);

    SharedPreferences.Editor editor = sharedPrefrences.edit();
    editor.putBoolean("welcomePopupShown", welcomePopupShown);
    editor.putBoolean("whatsNew3", whatsNewShown);
    editor.putString("pref_keyboard", keyboardType);
    editor.putBoolean("pref_stationarydelete", stationaryDelete);
    editor.putBoolean("pref_stationaryspace", stationarySpace);
    editor.putBoolean("pref_jumpToNextClue", jumpToNextClue);
    editor.putBoolean("pref_jumpfilledcells", jumpToFilledCells);
    editor.putBoolean("pref_hints", hints);
    editor.putBoolean("pref_dimmedlandscapeclues", dimmedLandscapeClues);
    editor.putBoolean("pref_showstatusbar", showStatusBar);
    // Each action bar flag under the key that loadPreferences reads.
    editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
    editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
    editor.putBoolean("pref_hidekeyboard", hideKeyboard);
    editor.putBoolean("pref_forcesoftkeyboard", forceSoftKeyboard);
    editor.apply();
  }

  /**
   * The menu list is shown only on the clue and crossword screens; elsewhere index 1, which shares
   * the game text, runs at once with no dialog.
   */
  public void showFeedbackMenu(){
    // Clearing the flag makes onClick read the index as a feedback menu entry and not as a clue
    // menu entry.
    clueMenuActive = false;
    if (this instanceof ClueActivity || this instanceof CrosswordActivity){
      CharSequence[] list = { "Share current clue", "Share game info", "Give us your feedback", };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Feedback / share with friends");
      builder.setItems(list, this);
      AlertDialog alert = builder.create();
      alert.show();
    } else {
      onClick(null, 1);
    }
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int item) {
    // With the clue menu active, 0 reveals the cell and 1 the clue at the puzzle's anchor in the
    // grid's current direction, and 2 asks for confirmation before revealing the whole puzzle
    // through action code 3.
    if (clueMenuActive){
      switch(item){
        case 0: //reveal cell
          CrosswordActivity.puzzle.revealCell(CrosswordActivity.crosswordView.getGrid().across, CrosswordActivity.puzzle.anchorX, CrosswordActivity.puzzle.anchorY);
          CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
          CrosswordActivity.crosswordView.invalidate();
          break;
        case 1://reveal clue
          CrosswordActivity.puzzle.revealClue(CrosswordActivity.crosswordView.getGrid().across, CrosswordActivity.puzzle.anchorX, CrosswordActivity.puzzle.anchorY);
          CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
          CrosswordActivity.crosswordView.invalidate();
          break;
        case 2: //reveal puzzle
          showMessageDialog(getString(R.string.app_name), getString(R.string.message_reveal_puzzle), getString(R.string.action_reveal), getString(R.string.action_cancel), 3);
          break;
        case 3: //Show definition
          // Definitions are looked up by clue number for across clues and by 1000 plus the number
          // for down clues; for example, clue 12 down uses key 1012.
          Integer answerIdx = Integer.parseInt(CrosswordActivity.puzzle.currentClue().number);
          VersionEntry bestMatchAnnotation;
          VersionEntry matchAcross = CrosswordActivity.puzzle.annotations.get(answerIdx);

          if (CrosswordActivity.puzzle.currentClue().direction.equals("DOWN")){
            VersionEntry matchDown = CrosswordActivity.puzzle.annotations.get(1000 + answerIdx);
            bestMatchAnnotation = matchDown;
          } else {
            bestMatchAnnotation = matchAcross;
          }
          String defn = getString(R.string.definition_not_found);
          // A missing entry or an empty label both fall back to the definition-not-found text.
          if (bestMatchAnnotation != null){
            defn = bestMatchAnnotation.getLabel();
            if (defn.equals("")){
              defn = getString(R.string.definition_not_found);
            }
          }
          // Action code 6 has no case in handleDialogAction, so the OK button only closes the
          // dialog.
          showMessageDialog(getString(R.string.app_name), getString(R.string.definition_title_prefix) + "\n\n" + defn, getString(R.string.action_loginok), null, 6);
          break;
        case 1010:
          Intent newsLetterIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.NewsletterFormURLString)));
          newsLetterIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          Context context = getApplicationContext();
          SharedPreferences settings = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          editor.putBoolean("newsLetterShown", true);
          editor.commit();
          startActivity(newsLetterIntent);
          break;
      }
    } else if (item == 0){
      final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("text/plain");
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help! I'm stuck on this crossword clue");
      String pattern = "[";
      // The pattern is rebuilt from the clue's pattern characters with each dot turned into a dash
      // and the result put in brackets; for example, A, dot, dot gives "[A--]".
      for (int idx = 0; idx < CrosswordActivity.puzzle.currentClue().getPattern().length; idx++){
        pattern = pattern + CrosswordActivity.puzzle.currentClue().getPattern()[idx];
      }
      pattern = pattern.replace(".", "-");
      pattern += "]";
      // Pack and puzzle numbers are shown 1-based; puzzleId is already 1-based.
      String body = "Stuck on this clue:\n" + CrosswordActivity.puzzle.currentClue().text +":\n" + pattern
        + "\n(Gridworks pack " + (CrosswordActivity.puzzle.packIndex + 1) + ",puzzle " + CrosswordActivity.puzzle.puzzleId + ","
        + CrosswordActivity.puzzle.currentClue().number + " " + CrosswordActivity.puzzle.currentClue().direction.toLowerCase() + ") \n";
      // Lite builds end the share text with the lite text and other builds with the full text.
      if (AppConfig.isLiteBuild(this.getApplicationInfo())){
        body += AppConfig.liteShareText;
      } else {
        body += AppConfig.fullShareText;
      }
      emailIntent.putExtra(Intent.EXTRA_TEXT, body);
      startActivity(Intent.createChooser(emailIntent, getApplication().getString(AppConfig.shareClueTitleRes)));
    } else if (item == 1){
      final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("text/plain");
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(AppConfig.shareGameSubjectRes));
      String body = getApplication().getString(AppConfig.shareGameTextRes);
      if (AppConfig.isLiteBuild(this.getApplicationInfo())){
        body += AppConfig.liteShareText;
      } else {
        body += AppConfig.fullShareText;
      }
      emailIntent.putExtra(Intent.EXTRA_TEXT, body);
      startActivity(Intent.createChooser(emailIntent, getApplication().getString(R.string.menu_share_with)));

    } else if (item == 2){
      shareGameInfo();
    }
  }

  /**
   * Opens an email chooser for feedback; with pack index 2 and puzzle index 4 the info is
   * "puz(3/5)", and with no recorded pack it is empty.
   */
  public void shareGameInfo(){

    StringBuilder info = new StringBuilder();
    if (currentPackId != -1){
      info.append("puz(");
      info.append(currentPackId + 1);
      info.append("/");
      info.append(currentPuzzleId + 1);
      info.append(")");
    }
    startActivity(Intent.createChooser(buildFeedbackIntent(getApplicationContext(), info.toString()), getApplicationContext().getString(R.string.email_intent_title)));

  }

  @Override
  public Dialog onCreateDialog(int id) {
    // Id 1 always gives the what's-new dialog; any other id gives the buy dialog in lite builds
    // and the what's-new dialog otherwise.
    if (id == 1){
      //what's new dialog
      String whatsNewTitle = getApplication().getString(R.string.whats_new_title);
      String whatsNewMessage = getApplication().getString(R.string.whats_new_message);
      return new AlertDialog.Builder(this)
          .setTitle(whatsNewTitle)
          .setMessage(whatsNewMessage)
          .setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
          })
          .create();

    }
    if (AppConfig.isLiteBuild(this.getApplicationInfo())){
      return new AlertDialog.Builder(this)
      .setTitle(R.string.buy_cryptic_title)
      .setMessage(R.string.buy_cryptic_message_short)
      .setPositiveButton(R.string.buy_cryptic_buy_button, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // The buy button opens the cryptic game's store page, pinned to the store app
                // outside the isAmazonBuild case; a missing handler is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.crypticStoreUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                if (!AppConfig.isAmazonBuild()){
                  intent.setPackage("com.android.vending");
                }
                try {
                  startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                Log.d(LOG_TAG, "XXX No Google Play or browser on this device");
              }
        }
      })
      .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
              }
        })
      .create();
    } else if (!AppConfig.isLiteBuild(this.getApplicationInfo())){
      String whatsNewTitle = getApplication().getString(R.string.whats_new_title);
      String whatsNewMessage = getApplication().getString(R.string.whats_new_message);
      return new AlertDialog.Builder(this)
      .setTitle(whatsNewTitle)
      .setMessage(whatsNewMessage)
        .setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      })
      .create();
    } else {
       return new AlertDialog.Builder(this)
      .setTitle(R.string.buy_cryptic_title)
      .setMessage(R.string.buy_cryptic_message_short)
              .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  /* User clicked Cancel */
                }
              })
      .create();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.preferences_and_help, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent i;

    switch (item.getItemId()) {

    // The home button closes this screen.
    case android.R.id.home:
      finish();
      return true;


    case R.id.menu_help:
      i = new Intent();
      i.setClass(this, HelpActivity.class);
      // Help and tutorial start with request code 1 through the older result API, so their results
      // do not reach resultLauncher.
      startActivityForResult(i, 1);
      return true;
    case R.id.menu_tutorial:
      i = new Intent();
      i.setClass(this, TutorialActivity.class);
      startActivityForResult(i, 1);
      return true;
    case R.id.menu_feedback:
      showFeedbackMenu();
      return true;
    case R.id.menu_share_game_info:
      shareGameInfo();
      return true;
    case R.id.menu_newsletter :
      // Same newsletter handling as action code 1010: the shown flag is committed before the form
      // opens.
      Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.NewsletterFormURLString)));
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      Context context = getApplicationContext();
      SharedPreferences settings = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean("newsLetterShown", true);
      editor.commit();
      startActivity(intent);
      return true;

    case R.id.menu_settings:
      i = new Intent();
      i.setClass(this, SettingsActivity.class);
      startActivity(i);
      return true;
    case R.id.menu_pack_clear_all_answers :
      // Both clear actions pass through a confirmation dialog first; its positive button then runs
      // code 4 or 5 in handleDialogAction.
      showConfirmDialog(4);
      return true;
    case R.id.menu_clear_all_answers :
      showConfirmDialog(5);
      return true;
    case R.id.menu_sync:
      showSyncDialog();
      return true;
    case R.id.menu_send_puzzle:
      showSendPuzzleDialog();
      return true;
    }



    // Items not handled here return false so the event can be handled elsewhere.
    return false;
  }
	  	
	/**
	 * Sets one window flag and clears the other, so FULLSCREEN and FORCE_NOT_FULLSCREEN are never
	 * both left set by this method.
	 */
	protected void applyStatusBarFlags(){
		if (showStatusBar){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		  
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

    /**
     * The type becomes the action code of the dialog's positive button; types other than 2, 4 and
     * 5 show nothing.
     */
    public void showConfirmDialog(int type) {
      switch(type){
        case 2: //clear answers for puzzle
          showMessageDialog(getString(R.string.app_name), getString(R.string.clear_answers_dialog_body1), getString(R.string.clear_answers_dialog_action_clear1), getString(R.string.action_cancel), 2);
          break;
        case 4:
          showMessageDialog(getString(R.string.app_name), getString(R.string.clear_answers_dialog_body1_pack), getString(R.string.clear_answers_dialog_action_clear1_pack), getString(R.string.action_cancel), 4);
          break;
        case 5:
          showMessageDialog(getString(R.string.app_name), getString(R.string.clear_answers_dialog_body1_all_packs), getString(R.string.clear_answers_dialog_action_clear1_all_packs), getString(R.string.action_cancel), 5);
          break;
      }
    }

  /**
   * Offers the newsletter once: after more than two solved puzzles (3 or more) and once the user
   * has visited the rating, sent feedback or chosen not to be asked again.
   */
  protected void maybeShowNewsletterPrompt(Context context){
    SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    boolean newsLetterShown = prefs.getBoolean("newsLetterShown", false);
    Integer puzzleSolvedCount = prefs.getInt("puzzleSolvedCount", 0);
    boolean dontShowAgain =prefs.getBoolean("dontshowagain", false);
    boolean ratingVisited = prefs.getBoolean("ratingVisited", false);
    boolean fedBackToUs = prefs.getBoolean("fedBackToUs", false);
    if (!newsLetterShown && puzzleSolvedCount > 2 && (ratingVisited || fedBackToUs || dontShowAgain)){
      showMessageDialog("Newsletter", "Would you like to receive our puzzle newsletter?", "Yes", "No", 1010);
      // The shown flag is committed as soon as the prompt appears, so answering No also stops it
      // from returning.
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("newsLetterShown", true);
      editor.commit();
    }
  }

  /**
   * Reuses the sync layout with its own header and message, so the same key and PIN fields prefill
   * and are saved on send.
   */
  private void showSendPuzzleDialog() {
    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View view = layoutInflater.inflate(R.layout.sync_preferences_dialog, null);
    TextView titleTextView = view.findViewById(R.id.syncSettingsHeader);
    titleTextView.setText(R.string.send_puzzle_title);
    TextView messageTextView = view.findViewById(R.id.syncMessage);
    messageTextView.setText(R.string.send_puzzle_message);
    alertDialogBuilder.setView(view);
    final EditText keyInput = view.findViewById(R.id.syncKey);
    keyInput.setText(syncKey);
    final EditText pinInput = view.findViewById(R.id.syncPin);
    pinInput.setText(syncPin);
    final BaseCrosswordActivity activity = this;
    // The build flavour is read when the dialog is built and passed to SyncClient.sendPuzzle when
    // Send is pressed.
    final String flavour = AppConfig.flavour;
    alertDialogBuilder
            .setCancelable(false)
            .setPositiveButton(getString(R.string.dialog_button_send), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                syncKey = keyInput.getText().toString().trim();
                syncPin = pinInput.getText().toString().trim();
                saveSyncSettings();
                if (syncKey.length() == 0 || syncPin.length() == 0) {
                  showMessageDialog(getString(R.string.send_puzzle_title), getString(R.string.sync_popup_missing_key), "OK", null, 0);
                } else{
                  SyncClient.sendPuzzle(activity, syncKey, syncPin, flavour);
                }
              }
            })
            .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();

  }

  /**
   * Writes the key and PIN under the keys loadPreferences reads them from.
   */
  private void saveSyncSettings() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("pref_syncKey", syncKey);
    editor.putString("pref_syncPin", syncPin);
    editor.apply();
  }

  /**
   * Returns RESULT_OK with the "show-inapp" extra, which the resultLauncher callback of the screen
   * that launched this one turns into opening the full game's store page.
   */
  public void finishWithShowInApp(){
    Intent intent = new Intent();
    intent.putExtra("result", "show-inapp");
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * The back key as the screen's layout (CrosswordLayout, ClueLayout) passes it on.
   */
  protected void handleBack() {
    onBackPressed();
  }
}
