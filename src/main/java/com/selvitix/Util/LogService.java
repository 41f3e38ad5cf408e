package com.selvitix.Util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selvitix.medicalpaint.Constants;

/**
 * Wraps android.util.Log, with output gated by the switches in Constants. forceLog always writes
 * at info level, log writes only when LOG_ENABLED is set, and the err methods write only when
 * ERR_LOG_ENABLED is set. toast shows a short message.
 */
public class LogService {
	public static final int LOG_LEVEL_FULL = 0;
	public static final int LOG_LEVEL_LITE = 1;
	public static boolean ENABLE_ACRA_ERR_LOG = false;

	public static void forceLog(String msg) {
		Log.i("-----LOG-----", msg);
	}

	public static void log(String tag, String msg) {
		if (Constants.LOG_ENABLED) {
			Log.i(tag, msg);
		}
	}

	public static void err(String tag, String msg, Throwable tr) {
		err(tag, msg, tr, LOG_LEVEL_FULL);
	}

	/**
	 * Exceptions thrown by the logging call are caught and ignored.
	 */
	public static void err(String tag, String msg, Throwable tr, int LOG_LEVEL) {
		try {
			if (Constants.ERR_LOG_ENABLED) {
				Log.e(tag, msg, tr);
			}

		} catch (Exception e) {

		}
	}

	public static void err(String tag, String msg) {
		if (Constants.ERR_LOG_ENABLED) {
			Log.e(tag, msg);
		}
	}
	
	public static void toast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
