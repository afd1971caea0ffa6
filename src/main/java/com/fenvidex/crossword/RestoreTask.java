/*
 * Restores saved answers in the background. It clears stored answers for every level, reloads the
 * puzzle cache and passes the JSON to SyncClient.restore, with a progress dialog shown meanwhile.
 */
package com.fenvidex.crossword;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RestoreTask extends AsyncTask<JSONObject, Void, Integer> {
	private ProgressDialog progressDialog;
    /**
     * Held weakly so the task does not keep a closed activity in memory; each step checks it for
     * null.
     */
    private WeakReference<BaseCrosswordActivity> activityRef;
    
    RestoreTask(BaseCrosswordActivity activity) {
    	activityRef = new WeakReference<>(activity);
    }
	
	@Override
	protected Integer doInBackground(JSONObject... params) {
		BaseCrosswordActivity activity = activityRef.get();
		if (activity != null) {
			// Clear answers first
			PuzzleDbHelper dbHelper = new PuzzleDbHelper(activity.getApplicationContext());
			for (int i=0; i<AppConfig.maxLevel; i++) {
				dbHelper.clearAnswers(i);
			}
			// Reload puzzles and restore
			PuzzleCache.reloadAll(activity);
			return SyncClient.restore(activity, params[0]);
		} else {
			// -1 means the activity was gone before any work was done.
			return -1;
		}
	}
	
    @Override protected void onPostExecute(Integer returnCode) {
		BaseCrosswordActivity activity = activityRef.get();
    	if (activity != null && !activity.isFinishing()) {
    	    Dialog dialog = progressDialog;
    	    if (dialog != null && dialog.isShowing()) {
    	    	try {
    	    		progressDialog.dismiss();
    	    	} catch (Exception ex) {
    	    		// Ignore
    	    	}
    	    }
    	    // The result is shown and the pack grid refreshed; the cast below requires the
    	    // activity to be a PackListActivity.
    	    SyncClient.showResult(activity, returnCode, null);
    	    ((PackListActivity)activity).populatePackGrid();
    	}
    }
    
	@Override
	protected void onPreExecute() {
		BaseCrosswordActivity activity = activityRef.get();
    	if (activity != null) {
    		progressDialog = new ProgressDialog(activity);
    		progressDialog.setTitle("Restoring");
    		progressDialog.setMessage("Please wait...");
    		progressDialog.show();
    	}
	}
}
