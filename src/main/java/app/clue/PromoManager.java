/*
 * Fetches a per-app, per-store promotion list over HTTP, caches it in SharedPreferences and shows
 * it in a dialog that logs analytics events. checkLatest skips the fetch until the stored expiry
 * has passed. saveResponse then parses the JSON and sets the next expiry. When the version has
 * changed, it also stores the raw response, the promoted banner URL and a more_new flag.
 * loadPromoData reads that stored response, or the bundled default asset, into the shared
 * promoData field that showPromoDialog lists, so one of them must run before the dialog is shown.
 */
package app.clue;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.fenvidex.crossword.AppConfig;
import com.fenvidex.crossword.PackListActivity;
import com.fenvidex.crossword.data.Promo;
import com.fenvidex.crossword.data.PromoData;
import com.fenvidex.crossword.InitRequestTask;
import com.fenvidex.crossword.PromoAdapter;
import com.fenvidex.crossword.ViewIds;
import com.fenvidex.crossword.LayoutIds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PromoManager {
    private static final String TAG = "PromoManager";

    public static String imageDirName = "imageDir";
    private static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    public static String promoFileName = "promo_dl.png";
    public static String promoKey = "promo";
    /** Where the list and banners are fetched from; the system property promoBaseUrl points it elsewhere. */
    public static String promoBaseUrl = System.getProperty("promoBaseUrl", "https://www.promos.example/updatesList/");
    /**
     * Created anew on each showPromoDialog call; getDialog returns null until the first call.
     */
    AlertDialog dialog;
    /**
     * Set only by saveResponse, to the last list entry with promote set, together with that
     * entry's banner URL.
     */
    Promo promo = null;
    String bannerUrl = null;
    private final PackListActivity activity;
    /**
     * Shared list state: filled by saveResponse after a fetch or by loadPromoData, and
     * dereferenced by showPromoDialog, so it must be set before the dialog is shown.
     */
    private PromoData promoData = null;

    public PromoManager(PackListActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles a successful fetch. The expiry is written and applied first, so a new wait period
     * starts even when the version matches and nothing else is saved; for example, refetchDelay
     * 86400000 sets expiry to now plus one day.
     */
    private void saveResponse(SharedPreferences prefs, int oldVersion, String response) {
        Gson gson = new Gson();
        promoData = gson.fromJson(response, PromoData.class);
        SharedPreferences.Editor editor = prefs.edit();
        long nextDownload = System.currentTimeMillis() + promoData.refetchDelay;
        editor.putLong("expiry", nextDownload);
        editor.apply();

        // Only a changed version stores the raw JSON for loadPromos and raises more_new; an
        // unchanged list writes nothing beyond the expiry.
        if (promoData.version != oldVersion) {
            editor.putInt("version", promoData.version);
            editor.putString("full_response", response);
            editor.putBoolean("more_new", true);
            // Every entry with promote set loads its banner, so with two promoted entries both
            // banners are requested and the second one's URL ends up in promo, bannerUrl and
            // banner_url.
            for (int i = 0; i < promoData.list.size(); i++) {
                Promo promo = promoData.list.get(i);
                if (promo.promote) {
                    this.promo = promo;
                    bannerUrl = promoBaseUrl + promo.banner;
                    activity.loadBannerImage(bannerUrl);
                    editor.putString("banner_url", bannerUrl);
                }
            }
            editor.apply();
        }
    }

    /**
     * Starts a fetch only once the stored expiry has passed; a missing expiry reads as 0, so the
     * first call always fetches.
     */
    public void checkLatest(final SharedPreferences prefs) {

        long curr_expiry = prefs.getLong("expiry", 0);
        if (System.currentTimeMillis() < curr_expiry) {
            return;
        }

        // Captured before the request so the callback compares the new version with what was
        // stored when the fetch began; 0 when none is stored.
        final int oldVersion = prefs.getInt("version", 0);

        // Stays empty if the package lookup fails, which gives a URL of the base plus "_" +
        // storeName + ".json".
        String packageName = "";
        try {
            PackageInfo packageInfo = activity.getApplicationContext().getPackageManager()
                    .getPackageInfo(activity.getApplicationContext().getPackageName(), 0);

            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For package com.a.b the list is fetched from promoBaseUrl + "com.a.b_" + storeName +
        // ".json".
        String mainUrl = promoBaseUrl + packageName + "_" + AppConfig.storeName + ".json";
        StringRequest req = new StringRequest(mainUrl,
                response -> saveResponse(prefs, oldVersion, response),
                PromoManager::logLatestError);
        // Success goes to saveResponse and any VolleyError is only logged, which leaves the expiry
        // untouched so the next call tries again.
        new InitRequestTask().doInBackground(activity.getApplicationContext(), req);
    }

    /**
     * Read the json version of the promo list from shared preferences. If nothing found, load the
     * default promo file from assets instead.
     *
     * @param sharedPreferences store the json response to the fetch request.
     * @return PromoData object parsed from the json
     */
    public PromoData loadPromos(SharedPreferences sharedPreferences) {
        // A stored response exists only after a fetch saw a new version; until then the bundled
        // default_promo.json is parsed.
        String loadedData = sharedPreferences.getString("full_response", null);
        if (null == loadedData) {
            try {
                InputStream is = activity.getAssets().open("default_promo.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                loadedData = new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException ex) {
                Log.e(TAG, "XXX loadPromos 4: promoData = " + loadedData);
                ex.printStackTrace();
            }
        }
        return new Gson().fromJson(loadedData, PromoData.class);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Caches the loaded list in promoData so showPromoDialog can display it; call this before
     * showing the dialog when no fetch has completed.
     */
    public PromoData loadPromoData(SharedPreferences prefs) {
        this.promoData = loadPromos(prefs);
        return this.promoData;
    }

    /**
     * Show a dialog box with the active promotions.
     */
    public void showPromoDialog() {
        // The view-promotion event is sent only when PackListActivity.analytics has been set; the
        // dialog is shown either way.
        if (null != PackListActivity.analytics) {
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo");
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "promo");
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "promo");
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "google");
            itemBundle.putString(FirebaseAnalytics.Param.PRICE, "0.00");

            // Sending the view promotion event using the item created previously
            Bundle promoBundle = new Bundle();
            promoBundle.putString(FirebaseAnalytics.Param.PROMOTION_ID, "show_promo");
            promoBundle.putString(FirebaseAnalytics.Param.PROMOTION_NAME, "show_promo");
            promoBundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, "more_games");
            promoBundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, "more_games");
            promoBundle.putString(FirebaseAnalytics.Param.LOCATION_ID, "more_games");
            // Items go in as an array of Bundles, here holding the single promo item.
            promoBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{itemBundle});
            PackListActivity.analytics.logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, promoBundle);
        }


        final View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.promoDialog, null);
        // Reads promoData directly, so loadPromoData or saveResponse must already have set it.
        ArrayList<Promo> list = promoData.list;
        PromoAdapter dlgAdapter = new PromoAdapter(activity, LayoutIds.promoItem, list);
        ListView promoListView = dialogView.findViewById(ViewIds.promoList);
        promoListView.setAdapter(dlgAdapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();

        // Built once per dialog and reused by every click of the all-apps button.
        Bundle allAppsItemBundle = new Bundle();
        allAppsItemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "all_apps");
        allAppsItemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "all_apps");
        allAppsItemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "all_apps");
        allAppsItemBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "google");
        allAppsItemBundle.putString(FirebaseAnalytics.Param.PRICE, "0.00");

        // Select promotion event, sent when the all apps button is clicked
        Bundle allAppsPromoBundle = new Bundle();
        allAppsPromoBundle.putString(FirebaseAnalytics.Param.PROMOTION_ID, "all_apps");
        allAppsPromoBundle.putString(FirebaseAnalytics.Param.PROMOTION_NAME, "all_apps");
        allAppsPromoBundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, "allAppsButton");
        allAppsPromoBundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, "allAppsButton");
        allAppsPromoBundle.putString(FirebaseAnalytics.Param.LOCATION_ID, "allAppsButton");
        allAppsPromoBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{allAppsItemBundle});

        Button showAllAppsButton = dialogView.findViewById(ViewIds.allAppsButton);
        showAllAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics analytics = PackListActivity.analytics;
                if (null != analytics) {
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, allAppsPromoBundle);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.allAppsUri);
                // Unless AppConfig.isOtherStore() is true, the intent is pinned to the Play Store
                // package; if no activity can handle it, the exception is logged and the dialog
                // still closes.
                if (!AppConfig.isOtherStore()) {
                    intent.setPackage("com.android.vending");
                }
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException exc) {
                    Log.d(TAG, "XXX No Google Play on this device");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Error callback for the fetch; it only logs the message and returns nothing to the caller.
     */
    private static void logLatestError(VolleyError error) {
        Log.e(TAG, "XXX checkLatest: Error response 2: " + error.getMessage());
    }
}
