/*
 * Caches the system download manager behind a singleton created on first use. The manager is
 * looked up from the context given on that first call, and contexts passed later are ignored.
 */
package com.selvitix.Util;

import android.app.DownloadManager;
import android.content.Context;

public class DownloadManagerWrapper {

	private static DownloadManagerWrapper instance;

	/**
	 * Same value as Context.DOWNLOAD_SERVICE.
	 */
	private static final String DOWNLOAD_SERVICE = "download";

	private DownloadManager mgr;

	private DownloadManagerWrapper(Context context) {
		mgr = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
	}

	public static DownloadManagerWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManagerWrapper(context);
		}
		return instance;
	}

	public DownloadManager getDownloadManager() {
		return mgr;
	}

}
