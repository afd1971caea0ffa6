/*
 * Shows the bundled about page from the app's assets in a WebView, reusing the help screen layout.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenvidex.crossword.lite.R;

public class AboutActivity extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.helpactivity);

		webView = findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/about.html");
	}
	
	/**
	 * Returning false blocks the search request on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

}
