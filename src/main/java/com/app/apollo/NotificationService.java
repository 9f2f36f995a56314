/*
 * Posts a status-bar notification for each incoming Google Cloud Messaging intent, then syncs a
 * stored news count with the server. onHandleIntent reads the "message" and "img_Url" extras.
 * sendNotification posts a plain notification when no image URL is given; otherwise an AsyncTask
 * downloads the image and posts a big-picture notification. Both paths post under id 0, so each
 * new notification replaces the previous one. NewsCountTask then sends the stored "newscount"
 * preference to the server and writes back the total it returns, using the responseCode and count
 * fields.
 */
package com.app.apollo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.apollo.library.UserFunctions;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends IntentService {
	UserFunctions userFunctions;
	/**
	 * Set to 1 or 0 by NewsCountTask from the server's success value; it keeps its previous value
	 * when the response is null or lacks a key, and is returned either way.
	 */
	private int responseCode = 0;
	/**
	 * Last news count read from default SharedPreferences, sent to the server as the client's
	 * current count.
	 */
	private int count = 0;
	private static String KEY_SUCCESS = "success";
	private static String KEY_NEWSCOUNT = "totalnewscount";
	private static String KEY_LATESTNEWS = "latestnews";

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		gcm.getMessageType(intent);
		// Null when the push carries no "message" extra; it is passed on unchecked as the
		// notification text.
		String message = extras.getString("message");
		
		String img_url = "";
		try{
		// Bundle.getString gives null for a missing key, which TextUtils.isEmpty below treats the
		// same as an empty string.
		img_url = extras.getString("img_Url");
		}catch(Exception e){ e.printStackTrace();}
		sendNotification(getApplicationContext(), message, img_url);
		// Runs on its own thread after the notification has been posted or its image download
		// queued; it does not wait for either.
		new NewsCountTask().execute();

	}

	@SuppressWarnings("deprecation")
	private void sendNotification(Context context, String latestnews, String img_Url) {
		
		// A null or empty URL gives the plain notification right away; any other value starts a
		// background download first.
		if(TextUtils.isEmpty(img_Url)){
			generateNotification(context, latestnews);
		}else{
			new generatePictureStyleNotification(context,latestnews,img_Url).execute();
		}
	}

	@SuppressWarnings("deprecation")
	private void generateNotification(Context mContext, String latestnews){
		Intent notificationIntent = new Intent(mContext, NotificationActivity.class);
		// Tapping the notification opens NotificationActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		NotificationManager notificationMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification.Builder(mContext)
		.setContentIntent(contentIntent)
		.setContentTitle("Bright Smile Dental")
		.setContentText(latestnews)
		.setSmallIcon(R.drawable.ic_launcher).build();

		// Flags are ORed so each bit adds to those set by build(); auto-cancel removes the
		// notification when tapped, and the LED blinks red, 500 ms on and 500 ms off.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 500;
		notification.ledOffMS = 500;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Assigned rather than ORed, so it replaces any defaults the builder set.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// This runs after build(), so the title it sets applies to the notification that is
		// actually posted (setLatestEventInfo is gone from the SDK).
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, "Latest News");
		// The LED colour and timing above only take effect with this flag set.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	// The same id 0 as the picture path, so a newer notification from either path replaces the
	// older one.
	notificationMgr.notify(0, notification);
		
	}
	
	/**
	 * Downloads the image named in the constructor on a background thread, then posts the
	 * notification from onPostExecute; the execute() parameters are ignored.
	 */
	@SuppressWarnings("deprecation")
	public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {


		private Context mContext;
		private String title, message, imageUrl;

		public generatePictureStyleNotification(Context context, String latestnews,
				String imageUrl) {
			super();
			this.mContext = context;
			this.message = latestnews;
			this.imageUrl = imageUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the decoded bitmap, or null when the URL is malformed or the connection or read
		 * fails.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			InputStream in;
			try {
				URL url = new URL(this.imageUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				in = connection.getInputStream();
				// BitmapFactory.decodeStream returns null when the bytes cannot be decoded as an
				// image.
				Bitmap myBitmap = BitmapFactory.decodeStream(in);
				in.close();
				connection.disconnect();
				return myBitmap;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread after the download; it posts even when the bitmap is null,
		 * adding BigPictureStyle with the message as its summary text.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			Intent notificationIntent = new Intent(mContext, NotificationActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, 0, notificationIntent, 0);

			NotificationManager notificationMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification.Builder(
					mContext)
					.setContentIntent(contentIntent)
					.setContentTitle("Bright Smile Dental")
					.setContentText(message)
					.setSmallIcon(R.drawable.ic_launcher)
					.setStyle(
							new Notification.BigPictureStyle().bigPicture(
									result).setBigContentTitle("Latest News").setSummaryText(message)).build();

			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.ledARGB = Color.RED;
			notification.ledOnMS = 500;
			notification.ledOffMS = 500;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, "Latest News");
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notificationMgr.notify(0, notification);
		}
	}

	/**
	 * Example: stored count 5, server replies success "1" and totalnewscount "8", so the
	 * preference becomes 8 and responseCode becomes 1.
	 */
	private class NewsCountTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// 0 when no count has been stored yet.
			count = settings.getInt("newscount", 0);

			JSONObject json = userFunction.isNewNotification(
					getApplicationContext(), count);

			try {
				// A null reply throws NullPointerException, and a missing key makes getString
				// throw JSONException; both are caught below, and nothing is stored.
				if (json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					String newscount = json.getString(KEY_NEWSCOUNT);
					// The value is discarded, but the call throws when "latestnews" is absent, so
					// the count is only stored if that key exists.
					json.getString(KEY_LATESTNEWS);

					if (Integer.parseInt(res) == 1) {

						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("newscount", (Integer.parseInt(newscount)));
						// commit() writes synchronously, which this background thread can afford.
						editor.commit();

						responseCode = 1;
					} else {

						responseCode = 0;
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return responseCode;
		}

	}
}
