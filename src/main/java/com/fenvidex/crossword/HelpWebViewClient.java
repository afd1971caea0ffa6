package com.fenvidex.crossword;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the bundled help pages in the web view and hands any other link (store, web, mail) to the
 * app that opens it.
 */
public class HelpWebViewClient extends WebViewClient {
    private static final String logTag = "HelpWebViewClient";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bundled asset pages load in place; returning false lets the web view follow them itself.
        if (url.startsWith("file:///android_asset/")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            // With no app to open the link, it is only logged, and returning true still keeps the
            // web view from loading it.
            Log.d(logTag, "XXX No app for " + url);
        }
        return true;
    }
}
