/*
 * Fetches the detail text for the activity's "servicename" extra on a background thread. On
 * success it writes the text into the screen's service_detail view; otherwise it asks the activity
 * to show its fetching error. The progress dialog is shown before the request and dismissed on the
 * UI thread in both cases.
 */
package com.app.apollo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.app.apollo.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailTask extends AsyncTask<String, Void, String> {
	private static String KEY_SUCCESS = "success";
	private static String KEY_SERVICEDETAIL = "servicedetail";

	private ProgressDialog progressDialog;
	private ServiceDetailActivity activity;

	public ServiceDetailTask(ServiceDetailActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	protected void onPreExecute() {
		this.progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.getServiceDetail(activity.getIntent()
				.getStringExtra("servicename"));
		try {
			// A null json makes getString throw the NullPointerException caught below, so the task
			// falls through and returns null.
			if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
				return json.getString(KEY_SERVICEDETAIL);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null when the request failed or success was not 1.
		return null;
	}

	@Override
	protected void onPostExecute(String detail) {
		progressDialog.dismiss();
		if (detail != null) {
			TextView service_detail = (TextView) activity.findViewById(R.id.service_detail);
			service_detail.setText(detail);
		} else {
			activity.showFetchingError();
		}
	}
}
