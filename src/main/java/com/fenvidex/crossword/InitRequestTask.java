/*
 * Runs on a background thread to get the shared RequestManager and queue a request; params must be
 * a Context, then a StringRequest.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.StringRequest;

public class InitRequestTask extends AsyncTask<Object, Void, RequestManager> {
  @Override
  public RequestManager doInBackground(Object... params) {
    RequestManager r = RequestManager.getInstance((Context) params[0]);
    r.addToRequestQueue((StringRequest) params[1]);
    return r;
  }
}
