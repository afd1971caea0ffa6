package com.fenvidex.crossword;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part, as Android does it: launches the launcher activity (PackListActivity), prints
 * what its window shows and writes a picture of it to target/start.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
    View root = activity.getWindow().getDecorView();
    // Exact 480x800 measure specs give a layout, printout and picture of that fixed size.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    System.out.println("== " + activity.getTitle());
    print(root);
    // Drawing into the bitmap gives real pixels only because of the native graphics mode set on
    // the class.
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so target/ must already exist there.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== picture: target/start.png");
  }

  /** Prints each shown text; each row of a list goes on a line of its own. */
  private static void print(View view) {
    // An invisible or gone view is skipped with all its children.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.print(((TextView) view).getText() + "  ");
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        // Each child of a list starts a new indented line, so every row prints on a line of its
        // own.
        if (group instanceof AbsListView) System.out.print("\n  ");
        print(group.getChildAt(i));
      }
      if (group instanceof AbsListView) System.out.println();
    }
  }
}
