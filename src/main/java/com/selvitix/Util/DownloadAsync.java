/*
 * Queues one MP4 download with the system download manager and shows the loading dialog before it
 * starts. setEntity must be called before execute, because onPreExecute and doInBackground read
 * the URL, index, context and category that it stores. With no network connection nothing is
 * queued, and a toast is posted to the main thread instead.
 */
package com.selvitix.Util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DownloadAsync extends AsyncTask<String, Void, String> {
	private String uriString;
	private int nr;
	private Context ctx;
	private String categString;

	public void setEntity(String uriString, int nr, Context ctx, String categString) {
		this.uriString = uriString;
		this.nr = nr;
		this.categString = categString;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog can be shown here.
		DialogFactory.getInstance().displayLoading(ctx);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... string) {
		if (Util.hasNetworkConnection(ctx)) {
			Uri uri = Uri.parse(uriString);
			// Example: categString "cat" and nr 3 give <external
			// storage>/SelviTix/media/cat/video3.mp4, the path the library tiles check.
			Uri destination = Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/SelviTix/media/" + categString + "/video" + nr + ".mp4");
			// enqueue only hands the request to the system service and returns, so this task ends
			// before the file is written. Mobile and Wi-Fi networks are allowed, roaming is not.
			DownloadManagerWrapper.getInstance(ctx).getDownloadManager()
					.enqueue(new DownloadManager.Request(uri)
							.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
							.setAllowedOverRoaming(false).setDestinationUri(destination));

		} else {
			// Toasts must be shown from the UI thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, "No Internet Available!!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		LogService.log("doInBackground", "doInBackground");
		// The result reaches onPostExecute, which only logs.
		return "gata";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogService.log("onPostExecute", "onPostExecute");
	}
}
