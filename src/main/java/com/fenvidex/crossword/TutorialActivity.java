/*
 * Loads the tutorial page from the app's assets into the help layout's WebView. A
 * HelpWebViewClient is set before the page loads, and the search key is turned off.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the bundled "how to play" page, like the about page.
 */
public class TutorialActivity extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.helpactivity);

		webView = findViewById(ViewIds.webView);
		webView.setWebViewClient(new HelpWebViewClient());
		webView.loadUrl("file:///android_asset/tutorial.html");
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening a search over this screen.
		return false;
	}
}
