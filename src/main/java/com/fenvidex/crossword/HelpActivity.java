/*
 * Shows the help page from the app's assets in a WebView inside a ScrollView, with buttons that
 * open the developer's and the full version's store pages. onCreate picks a store-flavour help
 * page when that asset exists, else the generic one, and shows the in-app button only on lite
 * builds. The scroll position survives recreation as a fraction of the scrollable height:
 * onSaveInstanceState stores it through scrollFraction, and onRestoreInstanceState reapplies it
 * after a short delay using the window height that onResume records.
 */
package com.fenvidex.crossword;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import java.io.IOException;

public class HelpActivity extends BaseCrosswordActivity
        implements View.OnClickListener {
    private static final String logTag = "HelpActivity";

    private ScrollView scrollView;

    private WebView webView;

    private Button moreAppsButton;
    private Button inAppButton;

    /**
     * Display height set in onResume; both scroll conversions subtract it from the page height to
     * get the scroll range.
     */
    private int windowHeight;

    /**
     * Converts scrollY into a fraction of that range: with a 3000 px page, a 1000 px window and
     * scrollY 500 it returns 500 / 2000 = 0.25.
     */
    private float scrollFraction(ScrollView view) {
        float h = webView.getHeight();
        return view.getScrollY() / (h - windowHeight);
    }

    /**
     * Both buttons build the same kind of store intent and differ only in URI; the Play Store
     * package is set on non-Amazon builds, and a missing handler is only logged.
     */
    public void onClick(View view) {
        if (view == moreAppsButton) {
            Intent in = new Intent(Intent.ACTION_VIEW,AppConfig.developerStoreUri);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            if(!AppConfig.isAmazonBuild()) {
                in.setPackage("com.android.vending");
            }
            try {
                startActivity(in);
            } catch(ActivityNotFoundException anf){
                Log.d(logTag, "XXX No Google Play or browser on this device");
            }
        }else if (view == inAppButton) {
            Intent in = new Intent(Intent.ACTION_VIEW,AppConfig.fullStoreUri);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            if(!AppConfig.isAmazonBuild()) {
                in.setPackage("com.android.vending");
            }
            try {
                startActivity(in);
            } catch(ActivityNotFoundException anf){
                Log.d(logTag, "XXX No Google Play or browser on this device");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configured before storeFlavor is read below to build the help page name.
        AppConfig.configure(getApplicationInfo());

        setContentView(LayoutIds.help);

        scrollView = findViewById(ViewIds.scrollView);
        webView = findViewById(ViewIds.webView);

        WebViewClient client = new HelpWebViewClient();
        webView.setWebViewClient(client);

        // For the flavour "bb" the page looked for is help_bb.html.
        String helpPage = "help_"+AppConfig.storeFlavor+".html";
        
        AssetManager am = getResources().getAssets();
        
        boolean hasFlavour = true;
        
        // fall back to the generic help page if no flavoured one exists
        try{
            // Opening the asset is only a test for whether it exists; the stream is closed unread.
            am.open(helpPage).close();
        } catch (IOException e){
            hasFlavour = false;
        }
        
        if(hasFlavour) {
            webView.loadUrl("file:///android_asset/"+helpPage);
        }else{
            webView.loadUrl("file:///android_asset/help.html");
        }

        moreAppsButton = findViewById(ViewIds.moreAppsButton);
        inAppButton = findViewById(ViewIds.inAppButton);

        moreAppsButton.setOnClickListener(this);

        // The in-app button is wired only on lite builds and removed from the layout otherwise.
        if(AppConfig.isLiteBuild(getApplicationInfo())) {
            inAppButton.setOnClickListener(this);
        }else{
            inAppButton.setVisibility(View.GONE);
        }

        ActionBar actionBar = getSupportActionBar();
        int ACOLOR = ContextCompat.getColor(this, ColorIds.actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(ACOLOR));

        Resources r = getResources();
        String helpTitle = (String) r.getText(StringIds.helpTitle);
        setTitle(helpTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // These items come from super.onCreateOptionsMenu, so the hiding has to follow that call;
        // findItem returns null for an item that is not in the menu.
        menu.findItem(ViewIds.menuHelp).setVisible(false);
        menu.findItem(ViewIds.menuPackClearAllAnswers).setVisible(false);
        menu.findItem(ViewIds.menuClearAllAnswers).setVisible(false);
        menu.findItem(ViewIds.menuSync).setVisible(false);

        return true;
    }

    // Restore the scroll position from a saved instance state.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key yields 0, which scrolls to the top.
        final float fraction = savedInstanceState.getFloat("SCROLL_POSITION");

        Runnable action = new Runnable() {

            public void run() {
                float h = webView.getHeight();
                float scrollRange = h - windowHeight;
                // Reverses scrollFraction: a fraction of 0.25 with a 2000 px range gives y = 500,
                // which is then offset by the scroll view's top.
                float y = fraction * scrollRange;

                scrollView.scrollTo(0,Math.round(scrollView.getTop()+y));
            }

        };

        // Posted with a 300 ms delay so the heights are read then rather than during restore;
        // onRestoreInstanceState runs before onResume, which is where windowHeight is set.
        scrollView.postDelayed(action, 300);

    }


    @Override
    protected void onResume() {
        super.onResume();

        loadPreferences();
        
        applyStatusBarFlags();

        // Taken from the default display on each resume, so a rotation updates the scroll range.
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();

    }

    // Save the current scroll position as a fraction between 0 and 1.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putFloat("SCROLL_POSITION", scrollFraction(scrollView));
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
