/*
 * Reports whether the device has an active network that is connected or connecting, asking
 * ConnectivityManager. It returns false for a null context, for no active network, or when an
 * exception is thrown, which is logged through LogService.log.
 */
package com.selvitix.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
	public static boolean hasNetworkConnection(Context context) {

		if (context != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager
						.getActiveNetworkInfo();
				if ((activeNetwork != null)
						&& activeNetwork.isConnectedOrConnecting()) {
					return true;
				}
			} catch (Exception ex) {
				LogService.log("hasNetworkConnection",
						"Exception in hasNetworkConnection method , message="
								+ ex.getMessage());
			}
		}
		return false;
	}

}
