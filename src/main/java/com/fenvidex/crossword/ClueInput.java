/*
 * Draws one clue's answer as a row of square cells and turns taps and delete or space keys into
 * cursor moves on the shared PuzzleGrid. Cell size comes from the display width divided by the
 * grid width, so each cell roughly matches a grid cell. The static selectedClueKey, built from the
 * clue number and direction, is shared by every instance. A touch sets it, and every onDraw
 * compares it, so only the matching row draws as selected. A touch also updates the adapters'
 * selected clue and invalidates them, which makes the other rows redraw and drop their selection.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ClueInput extends View implements View.OnTouchListener,
	View.OnKeyListener {

    private Paint fillPaint = null;
    private Paint textPaint = null;

    /**
     * setClue replaces this with an array of nulls as long as the answer, so no labels are drawn
     * after a clue is set.
     */
    private String[] cellLabels = {"2", "", "", "", "", "3", "", ""};
    private int labelFontSize = 15;
    
    private int hintSize = 25;
   
	
    private float textSize = 0;
    private float textTop = 0;
    private int textHeight = 0;
    private int labelHeight = 0;
    private int maxLength = 8;
    public boolean highlightErrors = false;
    
    private boolean pendingSelect = false;
    private int cellSize = 0;

    public int startX = 0;
    public int startY = 0;

    private ClueActivity clueActivity = null;
    private Resources resources = null;

    private Clue clue = null;
    /**
     * The number joined with the direction, so 3 across and 3 down give different keys.
     */
    private static String selectedClueKey = "";

    public ClueInput(Context context, AttributeSet attrs) {
	super(context, attrs);
	resources = getResources();
	fillPaint = new Paint();
	textPaint = new Paint();
	textPaint.setTextSize(labelFontSize);
	setFocusable(true);
        setFocusableInTouchMode(true);
	setClickable(true);
	setOnKeyListener(this);
	setOnTouchListener(this);
    }

    /**
     * The selected key is only set here, never cleared. A row that is not selected keeps any key
     * set earlier.
     */
    public void setClue(Clue clue, ClueActivity clueActivity, boolean selected) {
	this.clue = clue;
	setSelected(selected);
	if(selected){
		selectedClueKey = clue.number + clue.direction;
	}
	cellLabels= new String[clue.answer.length()];
	this.clueActivity = clueActivity;
    }

    /**
     * Example: a down clue starting at (3,1) with offset 2 moves the cursor to (3,3). The last
     * position and the selection cursor are updated to match.
     */
    public void moveCursor(int offset) {
	// Offsets run along the answer: a "DOWN" clue moves y, any other moves x.
	if (clue.direction.equals("DOWN")) {
	    CrosswordActivity.puzzle.cursorX = startX;
	    CrosswordActivity.puzzle.cursorY = startY + offset;
	} else {
	    CrosswordActivity.puzzle.cursorX = startX + offset;
	    CrosswordActivity.puzzle.cursorY = startY;
	}
	PuzzleGrid puzzle = CrosswordActivity.puzzle;
	puzzle.lastX = puzzle.cursorX;
	puzzle.lastY = puzzle.cursorY;
	puzzle.selection.setCursor(puzzle.cursorX, puzzle.cursorY);
    }

    public String getText() {
	if (clue != null) {
	    return new String(clue.getLetters());
	} else {
	    return null;
	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	
	// Selection is re-derived on every draw from the shared key, so a row follows a selection made
	// in another row.
	String key = clue.number + clue.direction;
	if(key.equals(selectedClueKey)){
		setSelected(true);
	}
	else{
		setSelected(false);
	}
	
	fillPaint.setAntiAlias(true);
	drawCells(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	int width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
	.getDefaultDisplay().getWidth();
	// Each cell is the display width divided by the grid width, less 1 pixel. With a width of 1080
	// and 15 columns, that gives 72 - 1 = 71, and a text size of 42.6.
	this.cellSize = (width / CrosswordActivity.crosswordView.puzzle.width) - 1;
	textSize = this.cellSize * 0.6f;
	fillPaint.setTextSize(textSize);
	Paint.FontMetrics metrics = fillPaint.getFontMetrics();
	textTop = metrics.top;
	textHeight = (int) (metrics.bottom - metrics.top);
	metrics = this.textPaint.getFontMetrics();
	labelHeight = (int) (metrics.bottom - metrics.top);
	// Rows span the full display width, with a height of one cell.
	setMeasuredDimension(width, cellSize);
    }

    /**
     * For each cell, the fill is the clue, selected, or cursor color. An error color is painted
     * over it when hints or highlightErrors are on and the typed letter differs from the answer.
     * After that come the label, the letter and a 3-pixel border.
     */
    private void drawCells(Canvas canvas) {
	if (isSelected()) {
	    fillPaint.setColor(resources.getColor(ColorIds.cellSelected));			
	} else {
	    fillPaint.setColor(resources.getColor(ColorIds.clueBackground));			
	}
	fillPaint.setStyle(Paint.Style.FILL);
	canvas.drawRect(0, 0, cellSize * clue.answer.length(), getBottom(),
		fillPaint);
	fillPaint.setColor(resources.getColor(ColorIds.letter));
	fillPaint.setStyle(Paint.Style.STROKE);
	// Only the background is painted for an empty answer.
	if (clue.answer.length() == 0) {
	    return;
	}

	// Measured widths are used to center each letter horizontally in its cell.
	float[] widths = new float[clue.answer.length()];
	String text = this.getText();

	fillPaint.getTextWidths(text, widths);
		
	int posX = 0;
	for (int i = 0; i < clue.answer.length(); i++) {	
	    fillPaint.setStrokeWidth(1);
	    fillPaint.setStyle(Paint.Style.FILL);
	    fillPaint.setColor(resources.getColor(ColorIds.cell));
	   
	    if(isSelected()){
	    	 fillPaint.setColor(resources.getColor(ColorIds.cellSelected));			
	    }
	    // getCursorOffset gives the cursor's cell index in this clue; that cell is drawn in the cursor
	    // color.
	    if(isSelected() && i == clue.getCursorOffset())
	    {fillPaint.setColor(resources.getColor(ColorIds.cellCursor));}
	    canvas.drawRect(posX, 0, posX + cellSize, cellSize, fillPaint);
	    int hintOffset = 0;
	    if (clue.getLetters()[i] != '.' && clue.getLetters()[i] != ' '){
	    	char answerChar = clue.answer.charAt(i);
	    char letter = clue.getLetters()[i];
	    if ((BaseCrosswordActivity.hints|| highlightErrors) && letter != '.'
		&& answerChar != '.' && answerChar != ' ' && letter != answerChar) {
		fillPaint.setColor(resources.getColor(ColorIds.cellError));
		if(isSelected() && i == clue.getCursorOffset()){
		// A wrong letter at the cursor is inset by an eighth of a cell, 8 pixels at size 71. This
		// leaves a ring of cursor color around the error fill.
		hintOffset = cellSize / 8;		    }
	    }
	    }
	    canvas.drawRect(posX + (hintOffset), 0 + (hintOffset), (posX + cellSize)- (hintOffset),
		    (cellSize) - (hintOffset), fillPaint);
	    fillPaint.setColor(resources.getColor(ColorIds.cellLabel));	
		
	    if(cellLabels[i] != null && cellLabels[i] != ""){
		canvas.drawText(cellLabels[i], posX + 2, labelHeight - textPaint.getFontMetrics().bottom, textPaint);
	    }
		    
	    if (clue.getLetters()[i] != '.' && clue.getLetters()[i] != ' ') {
		
	    	char answerChar = clue.answer.charAt(i);
	    char letter = clue.getLetters()[i];
	    if ( (BaseCrosswordActivity.hints ||highlightErrors) && letter != '.'
		&& answerChar != '.' && answerChar != ' ' && letter != answerChar) {
		fillPaint.setColor(resources.getColor(ColorIds.letterError));
	    } else {
		fillPaint.setColor(resources.getColor(ColorIds.letter));			
	    }
	    String answer = "" + clue.getLetters()[i];
	    // The letter is centered horizontally, and its baseline sits 8 pixels above the font's
	    // bottom extent from the cell's lower edge.
	    canvas.drawText(answer, posX
		    + (cellSize - widths[i]) / 2,
		    cellSize - fillPaint.getFontMetrics().bottom - 8,
		    fillPaint);
	    }
	    fillPaint.setColor(resources.getColor(ColorIds.cellBorder));
	    fillPaint.setStyle(Paint.Style.STROKE);
	    fillPaint.setStrokeWidth(3);
	    canvas.drawRect(posX, 0, posX + cellSize, cellSize, fillPaint);
	    posX += cellSize;
	}
    }

    /**
     * On release, this row's clue becomes the selected clue for both adapters and for the shared
     * key. The cursor then moves to the tapped cell.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	if (event.getAction() == MotionEvent.ACTION_UP) {
	    this.setSelected(true);
	    this.clue.highlighted = true;
	 
	    if (this.clue.direction.equals("ACROSS")) {
		CrosswordActivity.puzzle.selection.across = true;
	    }
	    else{
		CrosswordActivity.puzzle.selection.across = false;
	    }
	    selectedClueKey = clue.number + clue.direction;
	    Clue clue = this.clue;
	    PuzzleGrid grid = CrosswordActivity.puzzle;
	    grid.acrossAdapter.selectedClue = clue;
	    grid.downAdapter.selectedClue = clue;
	    int[] xy = { 0, 0 };
	    this.getLocationOnScreen(xy);
	    // The cell index is the tap's screen x minus the view's screen x, divided by cellSize. A
	    // tap 200 pixels in, with cellSize 71, gives cell 2.
	    int idx = (int) (event.getRawX() - xy[0]) / this.cellSize;
	    // Taps past the last cell, in the unused width of the row, go to the first cell.
	    if (idx >= clue.answer.length()) {
		idx = 0;
	    }
	    
	    moveCursor(idx);
	    
	    // Invalidating both adapters rebuilds every row, so the previously selected row redraws
	    // unselected.
	    grid.acrossAdapter.notifyDataSetInvalidated();
	    grid.downAdapter.notifyDataSetInvalidated();

	    postInvalidate();
	}
	// Returning false lets the click handling of the view still run.
	return false;
    }


    /**
     * Only key releases are handled. Delete always steps back, with no check of stationaryDelete,
     * while space honors stationarySpace. Returning false leaves every key, including these, to
     * other handlers as well.
     */
    @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
	//if this is delete or space navigate appropriately.
	//else it might be a real char and should be ignored
	if (event.getAction() == KeyEvent.ACTION_UP) {
	    if (KeyEvent.KEYCODE_DEL == keyCode) {
	    	CrosswordActivity.puzzle.typeChar(' ');
	    	CrosswordActivity.puzzle.moveBack();
	    	CrosswordActivity.puzzle.acrossAdapter.notifyDataSetChanged();
		postInvalidate();
	    } else if (KeyEvent.KEYCODE_SPACE == keyCode) {	    	
	    	CrosswordActivity.puzzle.typeChar(' ');
	    	if (!BaseCrosswordActivity.stationarySpace){
	    		CrosswordActivity.puzzle.moveForward(true);
	    	}
	    	CrosswordActivity.puzzle.acrossAdapter.notifyDataSetChanged();
		postInvalidate();
	    }
	}
	return false;
    }
  
}
