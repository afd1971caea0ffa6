/*
 * Shows the loaded puzzle's clues as a list above an on-screen keyboard and lets letters be typed
 * into them. All state lives in the static puzzle and grid view held by CrosswordActivity. Key
 * input, list selection and menu actions change that shared PuzzleGrid, then notify its across and
 * down adapters so the list redraws. The list and keyboard are kept in static fields so that the
 * static showKeyboard and hideKeyboard can toggle them without an instance. The grid is saved to
 * the database on every pause. Solving the puzzle opens a completion dialog that can lead to the
 * next puzzle, a purchase, or a rating prompt.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class ClueActivity extends BaseCrosswordActivity implements
    AdapterView.OnItemClickListener, KeyboardListener, View.OnFocusChangeListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Static so the static keyboard methods can re-layout the list. It holds the list of the most
     * recently created instance.
     */
    private static ListView clueList;

    /**
     * Set in onResume from findKeyboard, and it may stay null when no keyboard view matches.
     */
    public static SmallKeyboard keyboard;
    

    
    /**
     * Always true, so the rating prompt is gated only by the stored preference counters.
     */
    public static boolean canShowRating(Context context) {
	return true;
    }
    
    
    public static void showKeyboard() {		

    	// When the soft keyboard is forced, both hardware flags are cleared, so the check below
    	// can never skip the keyboard.
    	if (forceSoftKeyboard) {CrosswordActivity.hardKeyboardPresent = false ; CrosswordActivity.hardKeyboardHidden = false;}

		if(CrosswordActivity.hardKeyboardPresent && CrosswordActivity.hardKeyboardHidden){
			//don't show a keyboard.
			return;
		}
		// The visibility and layout are changed only when the keyboard is not already visible,
		// which avoids redundant layout passes.
		if(keyboard != null && keyboard.getVisibility() != View.VISIBLE){
			keyboard.setVisibility(View.VISIBLE);
			keyboard.requestLayout();
			if(ClueActivity.clueList != null){
				ClueActivity.clueList.requestLayout();
			}

		}

		CrosswordActivity.keyboardWasShown = false;
	}


	public static void hideKeyboard() {
		// The list is re-laid out along with the keyboard, so it can take the height the keyboard
		// gave up.
		if(keyboard != null && keyboard.getVisibility() != View.GONE){
			keyboard.setVisibility(View.GONE);
			keyboard.requestLayout();
			if(ClueActivity.clueList != null){
				ClueActivity.clueList.requestLayout();
			}
		}	
		CrosswordActivity.keyboardWasShown = false;
	}

    /**
     * Hides any previously found keyboard before choosing a new one, so that a change of keyboard
     * type does not leave two visible. Any type other than "custom1" or "custom2" falls back to
     * the default keyboard view.
     */
    private SmallKeyboard findKeyboard() {
	if (keyboard != null)
	    keyboard.setVisibility(View.GONE);
	int keyId = ViewIds.keyboard;
	if (keyboardType.equals("custom1"))
	    keyId = ViewIds.keyboardCustom1;
	if (keyboardType.equals("custom2"))
	    keyId = ViewIds.keyboardCustom2;
	return findViewById(keyId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(LayoutIds.clues);
	// The activity reads CrosswordActivity.puzzle throughout, so it closes at once rather than run
	// without one.
	if(CrosswordActivity.puzzle == null){
		//nothing to show without a loaded puzzle
		finish();
		return;
	}
        ClueLayout clueLayout = findViewById(ViewIds.clueLayout);
        clueLayout.setClueActivity(this);

	ClueAdapter acrossAdapter = CrosswordActivity.puzzle.acrossAdapter;
	acrossAdapter.listener = this;
	// The across adapter alone supplies every row, across entries first and then down entries, as
	// the index arithmetic in selectCurrentClue shows.
	acrossAdapter.enabled = false;
	clueList = findViewById(ViewIds.clueList);
	clueList.setOnItemClickListener(this);
	clueList.setSelected(true);
	clueList.setAdapter(CrosswordActivity.puzzle.acrossAdapter);

	// This must run after setAdapter, because it scrolls the list to the current clue's row.
	selectCurrentClue();

	// With a hardware keyboard present but hidden, the soft keyboard is kept out of the way;
	// otherwise it is shown.
	if(CrosswordActivity.hardKeyboardPresent && CrosswordActivity.hardKeyboardHidden	){
		hideKeyboard();
	}else{
		showKeyboard();
	}

    acrossAdapter.notifyDataSetChanged();
    clueList.postInvalidate();

	ActionBar bar = getSupportActionBar();
	bar.setDisplayHomeAsUpEnabled(true);

	int color = ContextCompat.getColor(this, ColorIds.actionBar);
	bar.setBackgroundDrawable(new ColorDrawable(color));

    // The extras must carry "packId" and "puzzleId". These are zero-based, so pack 0 and puzzle 4
    // produce a title of the pack label, then "1: ", the puzzle label, then "5".
    Bundle bundle = getIntent().getExtras();
    packIndex = bundle.getInt("packId");
    startIndex = bundle.getInt("puzzleId");
	Resources resources = this.getResources();
	String puzzleText = (String) resources.getText(StringIds.puzzleLabel);
	String packText = (String) resources.getText(StringIds.packLabel);
	String s = packText + " " + (packIndex + 1) + ": " + puzzleText + " " + (startIndex + 1);
	 this.setTitle(s);


    }


    /**
     * Marks the puzzle's current clue as highlighted and selected, then scrolls the list to its
     * row.
     */
    private void selectCurrentClue() {
	Clue clue = CrosswordActivity.puzzle.currentClue();
	clue.highlighted = true;
	int clueIndex = 0;
	// This gives the word's index within its own direction's entries at the cursor.
	clueIndex = CrosswordActivity.puzzle.wordIndexAt(CrosswordActivity.crosswordView.puzzle.selection.across, CrosswordActivity.puzzle.cursorX, CrosswordActivity.puzzle.cursorY);
	// Down rows follow all across rows in the list. With 10 across entries, down word 3 sits at
	// row 13.
	if (!CrosswordActivity.crosswordView.puzzle.selection.across) {
	    clueIndex += CrosswordActivity.crosswordView.puzzle.acrossEntries.length;
	}
	selectClue(clue);
	clueList.setSelection(clueIndex);
	clueList.postInvalidate();	

    }

    /* Menu handling */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(IconIds.clueMenu, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	int offset = 0;
	// On the "bb" store flavor, item ids are compared after adding 1, and only then are they
	// matched against the menu constants.
	if (AppConfig.storeFlavor.equals("bb")) offset = 1;
	if (item.getItemId() + offset == ViewIds.menuClues) {
	    showClueMenu();
	    return true;
	}
	if (item.getItemId() + offset == ViewIds.menuReset) {		
	    // Resetting goes through a confirmation dialog, which is selected by the argument 2.
	    showConfirmDialog(2);
	    return true;
	}
	if (item.getItemId() + offset == ViewIds.menuCheck) {		
	    // Shows the puzzle's progress text and passes the puzzle state, which decides whether
	    // "Show Errors" is offered.
	    showErrorDialog(CrosswordActivity.puzzle.describeProgress(getApplicationContext(), StringIds.progressMessage), CrosswordActivity.puzzle.state);
	    return true;
	}	
	if (item.getItemId() + offset == ViewIds.menuClose) {
	    finish();
	    return true;
	}
	return super.onOptionsItemSelected(item);
    }

    /* Key listener */

    @Override
    public boolean onSearchRequested() {
	// return false to refuse to allow apps to call search programmatically
	return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The key code is mapped to the virtual keyboard's label so hardware and on-screen keys reach
	// the same handler. Keys without a label other than delete (Back, volume) go to the default
	// handling.
	char c = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
	    .getDisplayLabel(keyCode);
	if (c == 0 && keyCode != KeyEvent.KEYCODE_DEL) {
	    return super.onKeyDown(keyCode, event);
	}
	// For delete, c is 0 here. This is harmless because onKeyEntered tests the delete and space
	// key codes before it uses the character.
	onKeyEntered(c, keyCode);
	return true;
    }

    /**
     * Each pause saves the shared grid to the database and closes the helper. It then deletes the
     * cached thumbnail for this puzzle from the cache directory.
     */
    @Override protected void onPause() {
	super.onPause();
	
	//save the current grid...
	PuzzleDbHelper dbHelper = new PuzzleDbHelper(getApplicationContext());	
	dbHelper.saveAnswer(getApplicationContext(), CrosswordActivity.puzzle);
    	dbHelper.close();

	ThumbnailTask.deleteThumbnail(CrosswordActivity.puzzle, getApplicationContext().getCacheDir());

    }

    /**
     * Preferences are loaded first, then the keyboard is looked up from keyboardType. The
     * selection is committed to the grid view only once it has been drawn, which is when firstDraw
     * is false.
     */
    @Override protected void onResume() {
	super.onResume();
	loadPreferences();		
	if(CrosswordView.firstDraw == false){
		CrosswordActivity.crosswordView.commitSelection();
    	}
	
	applyStatusBarFlags();
 	
	keyboard = findKeyboard();
	if(keyboard != null){keyboard.keyListener = this;}
	// This honors the hide-keyboard preference. Otherwise showKeyboard applies the hardware
	// keyboard checks.
	if(BaseCrosswordActivity.hideKeyboard){keyboard.setVisibility(View.GONE);}
	else{				
		showKeyboard();
	
	}
    }

    private void showSolvedDialog() {
	String s = this.getString(StringIds.puzzleSolved);
	showPuzzleCompleteDialog(s);
    }



    /**
     * Delete and space both blank the cursor cell. Delete then steps back unless stationaryDelete
     * is set, and space steps forward unless stationarySpace is set. Other keys type the character
     * and advance, and after each letter the grid is checked for a solution.
     */
    @Override
    public void onKeyEntered(char key, int keyCode) {
    	// Any keystroke clears the error highlight turned on by "Show Errors".
    	clearErrorHighlight();
    	boolean hasLetter;
    	if(keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE){
    		    		
    		CrosswordActivity.puzzle.typeChar(' ');
    		if(keyCode != KeyEvent.KEYCODE_SPACE && stationaryDelete == false){
    			CrosswordActivity.puzzle.moveBack();
    		}
    		if(keyCode == KeyEvent.KEYCODE_SPACE && stationarySpace == false){
    			CrosswordActivity.puzzle.moveForward(true);
    		}

    		CrosswordActivity.puzzle.acrossAdapter.notifyDataSetChanged();
    		return;
    	}


	if (keyCode == KeyEvent.KEYCODE_BACK) {    		
		CrosswordActivity.crosswordView.commitSelection();
	} else{
		 // This must be read before typeChar overwrites the cell. It tells moveForwardAuto whether
		 // the cell was already filled.
		 hasLetter = CrosswordActivity.puzzle.hasLetterAtCursor();
			CrosswordActivity.puzzle.typeChar(key);
			CrosswordActivity.puzzle.moveForwardAuto(false, hasLetter);
			CrosswordActivity.puzzle.acrossAdapter.notifyDataSetChanged();
			
			if (CrosswordActivity.puzzle.checkSolved()) {
			    showSolvedDialog();			    
			}
	}

    }

    /**
     * This turns on error highlighting for every row of the list until the next keystroke clears
     * it.
     */
    public void showErrors() {
	ClueAdapter acrossAdapter = CrosswordActivity.puzzle.acrossAdapter;
	acrossAdapter.highlightErrors = true;
	acrossAdapter.notifyDataSetChanged();
	clueList.postInvalidate();
    }

	private void showErrorDialog(String s, int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// State 4 gets only an OK button; any other state also offers "Show Errors".
		if (state == 4) {
			builder.setMessage(s)
			    .setCancelable(true)
			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		} else {
			builder.setMessage(s)
			    .setCancelable(true)
			    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				})
			    .setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						showErrors();
					}
				});
		}
		builder.create().show();
	}

    /* Focus change handler */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /* View handlers */
    @Override
    public void onItemClick(AdapterView<?> list, View row, int position, long id) {

    }

    /**
     * The adapter is notified only when the flag was actually set, so ordinary typing causes no
     * extra list refresh.
     */
    public void clearErrorHighlight() {
	ClueAdapter acrossAdapter = CrosswordActivity.puzzle.acrossAdapter;
	if (acrossAdapter.highlightErrors) {
	    acrossAdapter.highlightErrors = false;
	    acrossAdapter.notifyDataSetChanged();
	    clueList.postInvalidate();
	}
    }

    /**
     * Moves the grid cursor to the selected clue's first cell and sets the direction from the
     * clue. Clues with an empty answer are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> list, View row, int position,
	    long id) {
	Clue clue = (Clue) list.getSelectedItem();

	if (!clue.answer.equals("")) {
		clue.highlighted = true;
	    CrosswordActivity.puzzle.cursorX = clue.startX;
	    CrosswordActivity.puzzle.cursorY = clue.startY;
	    if (clue.direction.equals("ACROSS")) {
		CrosswordActivity.puzzle.selection.across = true;
	    } else {
		CrosswordActivity.puzzle.selection.across = false;
	    }
	    selectClue(clue);
	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> list) {
    }

    /**
     * Both adapters are given the same clue, so whichever list draws it shows one selection.
     */
    public void selectClue(Clue clue) {

	CrosswordActivity.puzzle.acrossAdapter.selectedClue = clue;
	CrosswordActivity.puzzle.downAdapter.selectedClue = clue;
	CrosswordActivity.puzzle.acrossAdapter.notifyDataSetChanged();
	CrosswordActivity.puzzle.downAdapter.notifyDataSetChanged();

    }

    /* back handler */

    @Override
    public void onBackPressed() {
    	finish();
    }

	/**
	 * A result of -2 from findNextUnsolved replaces the message: the lite build invites a
	 * purchase, and the full build shows the all-solved text. A result of 0 or more offers "Next
	 * puzzle". Any other value leaves only Cancel.
	 */
	private void showPuzzleCompleteDialog(String s) {
		int nextPuzzle = findNextUnsolved();
		if (nextPuzzle == -2) {
			if (AppConfig.isLiteBuild(getApplicationInfo())) {
				s = "Congratulations!\nTap to buy the full game, or Cancel and press Back to play a new pack.";
			} else {
				s = getString(StringIds.allPuzzlesSolved);
			}
		}
	 	    
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		final Context activity = this;
		builder.setMessage(s)
		    .setCancelable(true)
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
	
					dialog.cancel();
					//handle the rating here.
			        final SharedPreferences prefs = activity.getSharedPreferences(
			        			    		"apprater", Context.MODE_PRIVATE);
			        // The "apprater" preferences store the solve count and the rating flags.
			        int puzzleSolvedCount = prefs.getInt("puzzleSolvedCount", 0);
			        final SharedPreferences.Editor editor = prefs.edit();
			        // The count and rating check stop once the user has declined rating ("dontshowagain").
			        if(!prefs.getBoolean("dontshowagain", false)){
			        	// The count only grows while rating has not been declined. If 2 was
			        	// stored, this becomes 3, which passes the greater-than-2 test below, so
			        	// the prompt can appear from the third counted solve.
			        	puzzleSolvedCount++;
			        	editor.putInt("puzzleSolvedCount", puzzleSolvedCount);
			        	editor.apply();	
			        	if(canShowRating(activity)){
			        		boolean installOldEnough = RatingPreferences.isPastInstallDelay(prefs);
			        		boolean launchesEnough = RatingPreferences.isPastLaunchDelay(prefs);
			        		boolean hasFeedback = prefs.getBoolean("fedBackToUs", false) == true;
			        		boolean hasRated = prefs.getBoolean("ratingVisited", false) == true;
			        		if(puzzleSolvedCount > 2  && !hasRated && !hasFeedback && installOldEnough  && launchesEnough)
			        		{		    
			        		     // The prompt time is stored before the prompt is shown. The
			        		     // editor is passed to the prompt so that it can record the user's
			        		     // choice.
			        		     editor.putLong("lastNagTime", System.currentTimeMillis());
			       			     editor.apply();
			        		    //show the prompt.
			        		    PromptDialogs.showFirstPrompt(activity, editor, (ClueActivity) activity);
			        		}	
			        	}
			        }
				}
				
			});
		// In the full build, -2 adds no positive button, so the dialog offers only Cancel.
		if (nextPuzzle == -2) {
			if (AppConfig.isLiteBuild(getApplicationInfo())) {
				builder.setPositiveButton("Buy full game", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						    int id) {
		
						dialog.cancel();
						finishWithShowInApp();
					}
				});
			}
	
		} else if (nextPuzzle >= 0) {
			builder.setPositiveButton("Next puzzle", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
					    int id) {
	
					// The dialog is closed before openPuzzle switches to the next puzzle.
					dialog.cancel();
					openPuzzle(nextPuzzle);
				}
			});
		}
		androidx.appcompat.app.AlertDialog alert = builder.create();
		alert.show();
	}




}
