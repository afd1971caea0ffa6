package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service client (com.google.firebase:firebase-analytics), which is not
 * part of this build. It has only the members the app calls. It sends nothing anywhere: each
 * event is written to the log with its bundle and kept, in order, in {@link #events}.
 */
public final class FirebaseAnalytics {

    /** Parameter names of the events the app logs. */
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_BRAND = "item_brand";
        public static final String PRICE = "price";
        public static final String PROMOTION_ID = "promotion_id";
        public static final String PROMOTION_NAME = "promotion_name";
        public static final String CREATIVE_NAME = "creative_name";
        public static final String CREATIVE_SLOT = "creative_slot";
        public static final String LOCATION_ID = "location_id";
        public static final String ITEMS = "items";
    }

    /** Event names the app logs. */
    public static final class Event {
        public static final String VIEW_PROMOTION = "view_promotion";
        public static final String SELECT_PROMOTION = "select_promotion";
    }

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** Every event logged so far: its name and a copy of its bundle. */
    public final List<Object[]> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any event name is recorded here, null included; the library checks names against its length
     * and reserved-prefix rules and drops invalid events.
     */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        synchronized (events) {
            events.add(new Object[] {name, copy});
        }
        Log.i(TAG, "event " + name + " " + copy);
    }
}
