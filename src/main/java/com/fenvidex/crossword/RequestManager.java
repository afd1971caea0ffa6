/*
 * Keeps one process-wide Volley request queue behind a lazily created singleton; getInstance
 * stores the first caller's context and ignores later ones. The queue is built on first use with a
 * disk cache in the app's cache directory and a HurlStack network, is started, and is then shared
 * by every addToRequestQueue call.
 */
package com.fenvidex.crossword;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;

    //the queue
    private RequestQueue requestQueue;
    private static Context appContext;

    // Private constructor.
    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (request.getUrl() == null) {
            try {
                throw new RuntimeException("FOOO");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());

            // The second argument caps the disk cache at 1000 bytes.
            DiskBasedCache diskCache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1000);
            BasicNetwork basicNetwork = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(diskCache, basicNetwork);
            // start launches the queue's dispatcher threads; added requests are processed only
            // after it runs.
            requestQueue.start();
        }

        return requestQueue;
    }
}
