package com.fenvidex.crossword;

import android.content.Context;

/**
 * Singleton that holds one request queue built on a disk cache of the app's cache directory.
 */
public class RequestManager {

    private static RequestManager instance;

    //the queue
    private e0.o_2 requestQueue;
    private static Context appContext;

    // Private constructor.
    private RequestManager(Context context) {
        // The context from the first call is kept for the life of the process. Later calls to
        // getInstance ignore the context they pass.
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(e0.n_2<T> request) {
        // Builds and catches an exception only so that a stack trace is logged. The request is
        // still queued afterwards.
        if (request.z() == null) {
            try {
                throw new RuntimeException("FOOO");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getRequestQueue().a(request);
    }

    public e0.o_2 getRequestQueue() {
        if (requestQueue == null) {
            // The queue returned by this call is replaced at once by the one built below.
            requestQueue = f0.n_2.a(appContext.getApplicationContext());

            f0.d_2 diskCache = new f0.d_2(appContext.getApplicationContext().getCacheDir(), 1000);
            f0.b_2 basicNetwork = new f0.b_2(new f0.h_2());
            requestQueue = new e0.o_2(diskCache, basicNetwork);
            requestQueue.g();
        }

        return requestQueue;
    }
}
