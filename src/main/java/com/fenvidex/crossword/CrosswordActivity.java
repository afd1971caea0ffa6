/*
 * Shows one crossword puzzle, chosen by the pack and puzzle indices in the launching intent, and
 * links it to the grid view, the clue list, the hint text and the keyboards. onCreate loads the
 * puzzle from PuzzleCache and wires the listeners. onResume re-reads preferences and picks the
 * keyboard view that matches keyboardType. It then chooses between that custom keyboard and the
 * system soft keyboard by orientation and earlier state, and relaunches the activity if the
 * custom/system choice changed since onCreate. Views and keyboard flags are static fields so the
 * static show/hide helpers can reach them, and they point at this activity's views only after
 * onCreate has run. Clue selection flows both ways: list taps call into the crossword view, the
 * view reports its current clue back through highlightClue, and onPause writes the answers to the
 * database.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Acts as the grid listener for the crossword view and as the item click listener for the clue
 * list.
 */
public class CrosswordActivity extends BaseCrosswordActivity
        implements AdapterView.OnItemClickListener, GridListener {

    private static final String logTag = "CrosswordActivity";

    // the displayed puzzle
    public static PuzzleGrid puzzle;

    // the displayed custom keyboard
    public static SmallKeyboard smallKeyboard;

    // the container for the custom keyboard
    private static LinearLayout keyboardContainer;

    // the displayed clue hint text
    public static TextView hintView;

    // the displayed list of clues
    public static ListView clueList;

    // the main puzzle view
    protected static CrosswordView crosswordView;

    /**
     * True when the configuration reports a QWERTY keyboard that refreshKeyboardState counts as
     * physical; it is cleared for the bb flavor and whenever forceSoftKeyboard is set.
     */
    public static boolean hardKeyboardPresent;

    /**
     * Only updated by refreshKeyboardState while a hard keyboard counts as present, so otherwise
     * it keeps its previous value.
     */
    public static boolean hardKeyboardHidden;

    /**
     * Read by onResume to keep a keyboard up on a landscape resume; onResume clears it once it
     * runs in portrait.
     */
    public static boolean keyboardWasShown;

    /**
     * Number of the clue last picked from the list; a second tap on the same number and direction
     * toggles the keyboard instead of selecting again.
     */
    private String lastClueKey = "";

    /**
     * Whether a custom keyboard type was chosen when onCreate ran; onResume compares it with the
     * current preference to decide on a relaunch.
     */
    public static boolean customKeyboardAtStart = true;

    /**
     * Remove the keyboard if present
     */
    public static void hideSmallKeyboard() {
        // if we've got a keyboard already then remove it
        if (smallKeyboard != null && smallKeyboard.getVisibility() != View.GONE) {
            // GONE gives up the keyboard's space, so the keyboard, grid and container are all
            // re-laid out to take it over.
            smallKeyboard.setVisibility(View.GONE);
            smallKeyboard.requestLayout();

            // crosswordView is dereferenced without a check, so this helper needs onCreate to have
            // run first.
            crosswordView.requestLayout();
            if(keyboardContainer != null) keyboardContainer.requestLayout();
        }
    }

    /**
     * Hide the soft input keyboard if it is shown
     */
    private void hideSoftInput() {
        // softInputShown acts as a toggle here: hiding only runs while it is true, and showSoftInput
        // only runs while it is false, so the two calls alternate and never fire twice in a row.
        if(!softInputShown){
            return;
        }
        InputMethodManager inputMgr = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the grid view's window token, so the grid has to be attached to a window when this
        // runs.
        inputMgr.hideSoftInputFromWindow(crosswordView.getWindowToken(), 0);

        softInputShown = false;
    }

    /**
     * Force the soft input keyboard to show
     */
    public void showSoftInput() {
        if(softInputShown){
            return;
        }
        InputMethodManager inputMgr = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is toggled, not shown outright, which is why the softInputShown guard
        // matters: a second toggle would close it again.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // ADJUST_RESIZE makes the window shrink above the soft keyboard rather than letting it
        // cover the lower part of the grid.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        softInputShown = true;
    }

    public static void showSmallKeyboard() {
        // if the keyboard is gone, show it.
        if (smallKeyboard != null && smallKeyboard.getVisibility() != View.VISIBLE) {
            // Only acts when the keyboard exists and is not already VISIBLE, so repeated calls do
            // no extra layout work.
            smallKeyboard.setVisibility(View.VISIBLE);
            smallKeyboard.postInvalidate();

            smallKeyboard.requestLayout();

            crosswordView.requestLayout();
           if(keyboardContainer != null)  keyboardContainer.requestLayout();
        }
    }

    /**
     * Maps keyboardType to one of three keyboard views in the layout: "custom1" and "custom2" pick
     * their own views, any other value the default one. The previously held keyboard is set GONE
     * first, so only the returned view is left for onResume to show.
     */
    private SmallKeyboard findSmallKeyboard(){

            if (smallKeyboard != null) {
                smallKeyboard.setVisibility(View.GONE);
            }

        int num = ViewIds.keyboardDefault;
        if (keyboardType.equals("custom1")) {
            num = ViewIds.keyboardCustom1;
        }

        if (keyboardType.equals("custom2")) {
            num = ViewIds.keyboardCustom2;
        }

        return findViewById(num);

    }

    // Shows a string of text in the clue view.
    public static void showClueText(String text) {
        TextPaint tp = hintView.getPaint();
        Paint.FontMetrics fm = tp.getFontMetrics();

        // The hint area is sized to four lines of the current font: with fm.top at -20 and
        // fm.bottom at 5 a line is 25 px, giving a height of 100 px.
        int h = (int) (fm.bottom - fm.top);

        hintView.setText(text);
        hintView.setText(text);
        hintView.setHeight(h * 4);

        hintView.invalidate();
    }

    /**
     * Sets the two static hard-keyboard flags from the system configuration and returns that
     * configuration. Precedence: hideKeyboard wins outright and returns early with both flags
     * true; otherwise a QWERTY keyboard counts as present except on the bb flavor;
     * forceSoftKeyboard, checked last, clears both flags whatever was found.
     */
    public static Configuration refreshKeyboardState(){

        // Reads the system-wide configuration rather than this activity's resources.
        Configuration config = Resources.getSystem().getConfiguration();

        if(hideKeyboard) {
            hardKeyboardPresent = true;
            hardKeyboardHidden = true;
            return config;
        }
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {

            if(AppConfig.storeFlavor.equals("bb")){
                // bb devices are treated as having no physical keyboard
                hardKeyboardPresent = false;
            } else {
                hardKeyboardPresent = true;
            }

        } else {
            //no keyboard so a soft one will be used
            hardKeyboardPresent = false;
        }

        if (hardKeyboardPresent) {
            if (config.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
                hardKeyboardHidden = true;
            } else {
                hardKeyboardHidden = false;
            }
        }


        if(forceSoftKeyboard){
            hardKeyboardPresent=false;
            hardKeyboardHidden=false;
        }

        return config;
    }

    /**
     * With status 4 the dialog has only an OK button; any other status adds "Show Errors", which
     * calls revealSolution on the grid view.
     */
    private void showErrorDialog(String reason, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (status == 4) {
            builder.setMessage(reason).setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setMessage(reason).setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            crosswordView.revealSolution();
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are loaded here only while prefsLoaded is false; onResume reloads them on
        // every resume anyway.
        if(!prefsLoaded) {
            loadPreferences();
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Both indices are zero-based and come from the launching intent, which must carry extras
        // since getExtras is used without a check.
        packIndex = extras.getInt("packId");
        startIndex = extras.getInt("puzzleId");

        customKeyboardAtStart  = isCustomKeyboard();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // requestFeature has to run before setContentView, which is why the action bar is set
            // up ahead of the layout; the two branches differ only in which hide preference they
            // read.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (hidePortraitActionBar) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
                int ACOLOR = ContextCompat.getColor(this, ColorIds.actionBar);
                actionBar.setBackgroundDrawable(new ColorDrawable(ACOLOR));
            }
        } else {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (hideLandscapeActionBar) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
                int ACOLOR = ContextCompat.getColor(this, ColorIds.actionBar);
                actionBar.setBackgroundDrawable(new ColorDrawable(ACOLOR));
            }
        }

        setContentView(LayoutIds.crossword);

        hintView = findViewById(ViewIds.hintView);
        clueList = findViewById(ViewIds.clueList);
        if(clueList != null){
            // with a clue list, use a detached hint view
            hintView = new TextView(getApplicationContext());
        }
        crosswordView = findViewById(ViewIds.crosswordView);

        // load the selected puzzle
        puzzle = PuzzleCache.getPuzzles(getApplicationContext(), packIndex).get(startIndex);
        // The puzzle is taken by position from the pack's cached list and initialised before its
        // adapter is attached to the clue list below.
        puzzle.ensureInitialized();

        if(clueList != null){
            hintView = new TextView(getApplicationContext());
            // attach the adapter to the clue list
            clueList.setAdapter(puzzle.downAdapter);
            clueList.setOnItemClickListener(this);
            clueList.setFocusable(false);
        }

        // The grid reports its current clue back through highlightClue, which this activity
        // implements.
        crosswordView.setGridListener(this);
        crosswordView.setPuzzleId(startIndex);

        keyboardContainer = findViewById(ViewIds.keyboardContainer);
        // Only the static keyboard flags are updated; the returned configuration is not used here.
        refreshKeyboardState();
        // hide the custom keyboard in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CrosswordActivity.hideSmallKeyboard();
        }


        // The keyboard container is looked up again as a CrosswordLayout so it can be given a
        // reference to this activity.
        CrosswordLayout layout = findViewById(ViewIds.keyboardContainer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        layout.setCrosswordActivity(this);

        Resources r = getResources();
        String puzzleDesc = (String) r.getText(StringIds.puzzle);
        String packText = (String) r.getText(StringIds.pack);
        // Indices are shown one-based: pack index 0 and puzzle index 2 give the pack text, " 1: ",
        // the puzzle text and " 3".
        setTitle(packText + " " + (packIndex + 1) + ": " + puzzleDesc + " " + (startIndex + 1));

        ImageButton previousButton = findViewById(ViewIds.previousButton);

        // Previous and next buttons are wired only when the current layout contains them.
        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    crosswordView.previousClue();
                    crosswordView.postInvalidate();
                }
            });
        }

        ImageButton nextButton = findViewById(ViewIds.nextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    crosswordView.nextClue();
                    crosswordView.postInvalidate();
                }
            });
        }

        hintView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the hint flips the selection between across and down, after which the
                // grid refreshes the clue for the new direction.
                puzzle.selection.across = !puzzle.selection.across;
                crosswordView.refreshClue();
                crosswordView.postInvalidate();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();

        if(AppConfig.storeFlavor.equals("bb")){
            // On the bb flavor the item id is shifted up by one before it is compared with the
            // ViewIds menu ids.
            menuItemId = menuItemId+1;
        }

        if (menuItemId == ViewIds.menuClueMenu) {
            showClueMenu();
            return true;
        }

        if (menuItemId == ViewIds.menuConfirm) {
            showConfirmDialog(2);
            return true;
        }

        if (menuItemId == ViewIds.menuErrors) {
            Context context = getApplicationContext();
            // The progress text becomes the dialog message, and puzzle.state picks which buttons
            // the dialog gets.
            String reason = puzzle.describeProgress(context,
                    StringIds.progressFormat);
            showErrorDialog(reason, puzzle.state);
            return true;
        }

        if (menuItemId == ViewIds.menuClueList) {

            Intent clueIntent = new Intent();
            clueIntent.setClass(this, ClueActivity.class);

            // pass the pack and puzzle selection to the activity
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int packId = extras.getInt("packId");
            int puzzleId = extras.getInt("puzzleId");
            clueIntent.putExtra("packId", packId);
            clueIntent.putExtra("puzzleId", puzzleId);

            // Request code 1; onActivityResult checks only the result code and the "result" extra,
            // not the request code.
            startActivityForResult(clueIntent, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(IconIds.menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result carrying "result" = "show-inapp" opens the full version's store page;
        // on non-Amazon builds the intent is bound to the Play Store package, and if nothing can
        // handle it the failure is only logged.
        if(resultCode == Activity.RESULT_OK){
            String result = intent.getStringExtra("result");
            if(result != null && result.equals("show-inapp")) {
                Intent in = new Intent(Intent.ACTION_VIEW, AppConfig.fullStoreUri);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                if(!AppConfig.isAmazonBuild()) {
                    in.setPackage("com.android.vending");
                }
                try {
                    startActivity(in);
                } catch (ActivityNotFoundException anf) {
                    Log.d(logTag, "XXX No Google Play or browser on this device");
                }
            }
        }

        // Set for every returning result, whatever its code.
        returnedToPacks = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so keyboard and action bar settings changed on other screens
        // take effect here.
        loadPreferences();

        // commitSelection is skipped until the grid has drawn once, as signalled by
        // CrosswordView.firstDraw.
        if(!CrosswordView.firstDraw){
            crosswordView.commitSelection();
        }

        applyStatusBarFlags();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (hidePortraitActionBar) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (hideLandscapeActionBar) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }

        // get the keyboard
        CrosswordActivity.smallKeyboard = findSmallKeyboard();

        if (CrosswordActivity.smallKeyboard != null) {
            // add the keyboard listener to the keyboard
            CrosswordActivity.smallKeyboard.keyListener = crosswordView;
        }


        // restart the activity if the keyboard type has changed
        if(isCustomKeyboard() != customKeyboardAtStart) {

            Intent intent = new Intent(this, CrosswordActivity.class);
            // CLEAR_TOP with the same extras replaces this instance with a fresh one whose
            // onCreate records the new keyboard choice; the early return skips the keyboard setup
            // below, which the new instance does itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // pass the pack and puzzle selection to the activity
            Intent previousIntent = getIntent();
            Bundle extras = previousIntent.getExtras();
            int packId = extras.getInt("packId");
            int puzzleId = extras.getInt("puzzleId");
            intent.putExtra("packId", packId);
            intent.putExtra("puzzleId", puzzleId);

            startActivity(intent);

            return;
        }

        // Three cases: a keyboard hidden by preference; the system keyboard chosen and not yet
        // showing, where the custom one is hidden and the soft input shown except in landscape
        // with no keyboard shown before; otherwise the custom keyboard, shown in portrait and in
        // landscape only if keyboardWasShown.
        if(hideKeyboard) {
            smallKeyboard.setVisibility(View.GONE);
        } else if (!isCustomKeyboard() && softInputShown != true) {
            //hide custom keyboard if present
            if (smallKeyboard != null) {
                smallKeyboard.setVisibility(View.GONE);
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !keyboardWasShown) {
                hideSoftInput();
            } else {
                showSoftInput();
            }

            // The grid and container are re-laid out because the custom keyboard's space has just
            // changed.
            crosswordView.requestLayout();
            if(keyboardContainer != null) keyboardContainer.requestLayout();
        }else if(isCustomKeyboard() || softInputShown != true){
            if (!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                smallKeyboard.setVisibility(View.VISIBLE);
            }else{
                if(keyboardWasShown){
                    //keep the custom keyboard visible in landscape if it was shown before
                    smallKeyboard.setVisibility(View.VISIBLE);
                }
            }
        }


        crosswordView.postInvalidate();

        // The clue list rows are rebuilt from the puzzle's current clue state.
        puzzle.downAdapter.notifyDataSetChanged();
        // keyboardWasShown only carries over into a landscape resume; a portrait resume consumes
        // it.
        if(keyboardWasShown && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            keyboardWasShown = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Preferences are saved here as well as in onPause.
        savePreferences();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Current answers are written to the database on every pause, using a helper opened and
        // closed just for this save.
        savePreferences();
        PuzzleDbHelper dbHelper = new PuzzleDbHelper(getApplicationContext());
        dbHelper.saveAnswer(getApplicationContext(), puzzle);
        dbHelper.close();
        File cacheDir = getApplicationContext().getCacheDir();
        // The cached thumbnail for this puzzle is deleted after the answers are saved.
        ThumbnailTask.deleteThumbnail(puzzle, cacheDir);
    }

    @Override
    protected void onDestroy() {

        // Zoom buttons are hidden before teardown, but only when the grid view exists and they are
        // showing.
        if (crosswordView != null) {
            if (crosswordView.zoomButtons != null
                    && crosswordView.zoomButtons.isVisible()) {
                crosswordView.zoomButtons.setVisible(false);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press goes to the grid view, whose return value decides whether the event
        // counts as handled; the Activity's default key handling is not called.
        return crosswordView.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Orientation comes from the system configuration. In landscape with the custom keyboard
        // not GONE, back resets the grid zoom instead of leaving; in every other case the activity
        // finishes.
        Configuration config = Resources.getSystem().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (CrosswordActivity.smallKeyboard.getVisibility() != View.GONE) {
                crosswordView.resetZoom(null);
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void handleBack() {
        // Routes the base class's back handling through the same landscape keyboard logic.
        onBackPressed();
    }

    public void onClick(View view) {
        // Opens the clue activity without any pack or puzzle extras.
        Intent intent = new Intent(this, ClueActivity.class);
        startActivity(intent);
    }

    // implements OnItemClickListener
    // Called when a clue is selected from the clue list.
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clue number is the row text before the first dot, so "12. Capital city" gives "12";
        // rows without a dot are ignored.
        LinearLayout clueview = (LinearLayout) view;
        TextView clueTextView = clueview.findViewById(ViewIds.clueText);
        String clueNumber = clueTextView.getText().toString();

        int endPos = clueNumber.indexOf(".");
        if(endPos == -1){
            return;
        }
        clueNumber = clueTextView.getText().subSequence(0,endPos).toString();
        boolean across = true;

        // Rows count as down clues once position exceeds the number of across entries.
        if (position > puzzle.acrossEntries.length) {
            across = false;
        }

        Clue selectedClue = puzzle.currentClue();

        // A repeat tap on the same number, in the direction of the current clue (direction code 0
        // counting as across), only toggles the keyboard, and only when the custom keyboard is
        // GONE or the soft one is forced.
        if (clueNumber.equals(lastClueKey) && (selectedClue.getDirectionCode() == 0) == across) {

            if (CrosswordActivity.smallKeyboard.getVisibility() == View.GONE || forceSoftKeyboard) {
                crosswordView.toggleKeyboard(null);
            }

        } else {
            lastClueKey = clueNumber;
            crosswordView.selectClue(across, clueNumber);

            // Exactly the clues with the chosen number are highlighted in the list.
            for (Clue r : puzzle.clues) {
                if (r.number.equals(clueNumber)) {
                    r.highlighted = true;
                } else {
                    r.highlighted = false;
                }
            }
            // After selecting, the grid scrolls to the clue's start and both adapters redraw the
            // new highlighting.
            crosswordView.scrollToStart();
            puzzle.acrossAdapter.notifyDataSetChanged();
            puzzle.downAdapter.notifyDataSetChanged();
            clueList.postInvalidate();
        }
    }


    @Override
    public void highlightClue(int number, String key, boolean across) {
        // Runs only when a clue list exists and is not INVISIBLE; the clue matching both key and
        // direction is highlighted and every other clue is cleared.
        if (clueList != null && clueList.getVisibility() != View.INVISIBLE) {
            // mark the matching clue in the clue list
            for (Clue clue : puzzle.clues) {
                if (clue.direction.equals("ACROSS") && across && clue.number.equals(key)) {
                    clue.highlighted = true;
                } else if (clue.direction.equals("DOWN") && !across && clue.number.equals(key)) {
                    clue.highlighted = true;
                } else {
                    clue.highlighted = false;
                }
            }

            // The lookup key joins number and direction, so clue 7 across gives "7ACROSS", whose
            // index in clueIndexByKey scrolls the list to that row.
            String keyVal = across ? number + "ACROSS" : number + "DOWN";

            puzzle.acrossAdapter.notifyDataSetChanged();
            puzzle.downAdapter.notifyDataSetChanged();

            clueList.setSelection((puzzle.clueIndexByKey.get(keyVal)));
            clueList.postInvalidate();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false turns off the search request on this screen.
        return false;
    }

    /**
     * True for any keyboardType containing "custom", such as "custom1" or "custom2".
     */
    public boolean isCustomKeyboard(){
        if (keyboardType.contains("custom")) {
            return true;
        }
        return false;
    }

}
