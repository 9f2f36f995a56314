/*
 * Loads the news list for NotificationActivity in the background and binds it to the
 * R.id.news_list ListView. The caller's progress dialog is shown before the fetch. doInBackground
 * fetches JSON through UserFunctions.getNewsArray and returns the "newsarray" array only when
 * "success" is 1. onPostExecute turns each item into a map of content and optional img_url for
 * NotificationAdapter, and it dismisses the dialog in both outcomes.
 */
package com.app.apollo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.apollo.library.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTask extends AsyncTask<String, Void, JSONArray> {
	private static String KEY_SUCCESS = "success";
	private static String KEY_NEWSARRAY = "newsarray";

	private static String NEWS_CONTENT = "content";
	private static String IMG_URL = "img_url";

	/**
	 * Stays null unless the server reports success 1, which sends onPostExecute to its else
	 * branch.
	 */
	JSONArray news = null;
	ArrayList<HashMap<String, String>> newsarray;
	ListView newslist;
	private ProgressDialog  progressDialog;
	private NotificationActivity activity;

	public NotificationTask(NotificationActivity activity,ProgressDialog  progressDialog)
	{
		this.activity = activity;
		this.progressDialog = progressDialog;
	}


	protected void onPreExecute() {
		this.progressDialog.show();
		
	}

	@Override
	protected JSONArray doInBackground(String... params){
		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.getNewsArray();
		try {
			// A null reply or missing key ends in the catches below, returning null.
			if (json.getString(KEY_SUCCESS) != null) {
				String res = json.getString(KEY_SUCCESS);
				if (Integer.parseInt(res) == 1) {

					news = json.getJSONArray(KEY_NEWSARRAY);

				} 
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return news;
	}
	@Override
	protected void onPostExecute(JSONArray news) {
		if (news != null && !news.equals("")) {
			progressDialog.dismiss();
			newslist = (ListView) this.activity.findViewById(R.id.news_list);
			newsarray = new ArrayList<HashMap<String, String>>();

			try {
				// Looping through all of the news items
				for (int i = 0; i < news.length(); i++) {
					JSONObject n = news.getJSONObject(i);
					// Each news item is stored in JSONObject n
					HashMap<String, String> map = new HashMap<String, String>();

					// An item without "content" throws and ends the loop; earlier items stay.
					// Example: if item 2 of 4 lacks content, the list shows items 0 and 1.
					map.put(NEWS_CONTENT, n.getString(NEWS_CONTENT));
					try {
						// "img_url" is optional; without it the map simply has no IMG_URL entry.
						map.put(IMG_URL, n.getString(IMG_URL));
					} catch (Exception e) {
					}
					newsarray.add(map);

				}
			} catch (JSONException e) {

			}

			// The from and to arrays pair by position: content goes to news_content and img_url to
			// news_img.
			ListAdapter adapter = new NotificationAdapter(
						this.activity, newsarray,
						R.layout.news_list_row, new String[] { NEWS_CONTENT,
								IMG_URL }, new int[] {
								R.id.news_content, R.id.news_img });
				newslist.setAdapter(adapter);
		} else {

			progressDialog.dismiss();

		}

	}
}
