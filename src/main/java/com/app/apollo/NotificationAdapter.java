package com.app.apollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose image views show the picture at the row's URL, loaded off the UI thread.
 */
public class NotificationAdapter extends SimpleAdapter {

	public NotificationAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The tag keeps a recycled row from showing a picture that was asked for by its last item.
		v.setTag(value);
		v.setImageDrawable(null);
		if (!TextUtils.isEmpty(value)) {
			new ImageTask(v, value).execute();
		}
	}

	private static class ImageTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView view;
		private final String imageUrl;

		ImageTask(ImageView view, String imageUrl) {
			this.view = view;
			this.imageUrl = imageUrl;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				InputStream in = new URL(imageUrl).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (imageUrl.equals(view.getTag())) {
				view.setImageBitmap(result);
			}
		}
	}
}
