/*
 * Keeps one shared progress dialog and one shared alert, reached through a single instance created
 * on first use. displayProgress calls hideProgress first, so a new spinner replaces any open
 * progress dialog or alert. hideProgress dismisses both and clears the references. The
 * displayWarning overloads all lead into one private method that builds an alert with an OK button
 * and reports OK or cancel to an optional DialogListener. Exceptions thrown while showing or
 * dismissing are caught and ignored.
 */
package com.selvitix.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selvitix.R;

import java.util.Timer;

public class DialogFactory {
	private static DialogFactory instance;
	private ProgressDialog dialog;
	private AlertDialog alertdialog;
	private Timer eventTimer;
	private static final long DIALOG_TIMEOUT = 30 * 1000;

	/**
	 * Created on the first call and kept for the life of the process, so every caller shares the
	 * same dialog fields.
	 */
	public static DialogFactory getInstance() {
		if (instance == null) {
			instance = new DialogFactory();
		}
		return instance;
	}

	public final void displayLoading(Context ctx) {
		displayProgress(ctx, R.string.downloading);
	}

	/**
	 * message is a string resource id. The dialog is indeterminate and has an empty title, and
	 * because hideProgress runs first, an alert from displayWarning is closed as well.
	 */
	public final void displayProgress(Context ctx, int message) {
		try {
			// Without this, an older spinner would stay on screen after its reference is
			// overwritten by the new one.
			hideProgress();
			dialog = ProgressDialog.show(ctx, "", ctx.getResources().getString(message), true);
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * Can be called when nothing is shown, because each reference is checked for null before it is
	 * dismissed.
	 */
	public final void hideProgress() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (alertdialog != null) {
				alertdialog.dismiss();
				alertdialog = null;
			}
			if (eventTimer != null) {
				eventTimer.cancel();
			}
		} catch (Exception ex) {
		} finally {
			// Runs in finally, so the references are cleared even when a dismiss throws, and the
			// next displayProgress starts with nothing held.
			dialog = null;
			eventTimer = null;
		}
		return;
	}

	/**
	 * Shows the text of the string resource with no listener.
	 */
	public final void displayWarning(Context ctx, int message) {
		displayWarning(ctx, message, null, null);
	}

	public final void displayWarning(Context ctx, String failure) {
		displayWarning(ctx, null, failure, null);
	}

	/**
	 * The listener's onOK runs after either OK or cancel.
	 */
	public final void displayWarning(Context ctx, String failure, final DialogListener dialogListener) {
		displayWarning(ctx, null, failure, dialogListener);
	}

	/**
	 * A resource id takes precedence over the failure text, and with neither the text "Failure" is
	 * shown. Pressing OK and cancelling the dialog both reach the listener's onOK, once: OK
	 * dismisses, so the cancel listener does not run as well.
	 */
	private final void displayWarning(Context ctx, Integer message, String failure, final DialogListener dialogListener) {
		try {

			// message is an Integer so that null can mean "no resource id", which lets the int and
			// String overloads share this one method.
			if (message != null) {
				alertdialog = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
								if (dialogListener != null) {
									dialogListener.onOK();
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (dialogListener != null) {
									dialogListener.onOK();
								}
							}
						}).show();
			} else {
				if (failure != null) {
					alertdialog = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert).setMessage(failure)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
									if (dialogListener != null) {
										dialogListener.onOK();
									}
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									if (dialogListener != null) {
										dialogListener.onOK();
									}
								}
							}).show();
				} else {
					if (message == null && failure == null) {
						alertdialog = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage("Failure").setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
										if (dialogListener != null) {
											dialogListener.onOK();
										}
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										if (dialogListener != null) {
											dialogListener.onOK();
										}
									}
								}).show();
					}
				}
			}
		} catch (Throwable e) {

		}
		return;
	}

	/**
	 * Callback for the alerts. onOK is called for cancel as well, so a caller cannot tell the two
	 * apart.
	 */
	public interface DialogListener {
		void onOK();
	}

}
