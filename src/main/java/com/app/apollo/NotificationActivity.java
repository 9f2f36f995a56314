package com.app.apollo;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The news screen: the launcher, and the target of the news notifications.
 */
public class NotificationActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		new NotificationTask(this, progressDialog).execute();
	}
}
