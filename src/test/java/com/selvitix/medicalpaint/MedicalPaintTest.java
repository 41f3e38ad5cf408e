/*
 * Runs the splash activity under Robolectric and checks what it does at start and when Enter is
 * pressed. Each test builds the activity through launch, which advances the main looper far enough
 * for delayed work, such as the fade-in or a dialog, to have run before anything is asserted. The
 * shared state is the launch counter in the "SHARED_PREFS" preferences: tests seed it before
 * launch and read it back after a click. The tests cover the online advert page, the offline
 * picture, the rate dialog at a stored count of 10 and its absence at 9.
 */
package com.selvitix.medicalpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selvitix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The splash fades in, shows the advert or the offline picture, Enter counts the launch and opens
 * FragmentActivity; the tenth launch offers the rate-me dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalPaintTest {

	/**
	 * Builds the activity through create, start and resume, then idles the paused main looper for
	 * four seconds so posted and delayed messages have run.
	 */
	private MedicalPaint launch() {
		MedicalPaint splash = Robolectric.buildActivity(MedicalPaint.class).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return splash;
	}

	/**
	 * Mode 0 is private mode, so this reads the same file the activity writes and sees its counter
	 * updates.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFS", 0);
	}

	@Test
	public void onlineSplashShowsAdvertAndEnterOpensTheApp() {
		MedicalPaint splash = launch();
		WebView advert = (WebView) splash.findViewById(R.id.advert);
		assertEquals(View.VISIBLE, advert.getVisibility());
		float density = splash.getResources().getDisplayMetrics().density;
		// The expected URL holds the screen size in density-independent units: a 480 px wide
		// screen at density 1.5 gives 320.
		int w = Math.round(splash.getWindowManager().getDefaultDisplay().getWidth() / density);
		int h = Math.round(splash.getWindowManager().getDefaultDisplay().getHeight() / density);
		assertEquals("https://vendor.example/snapshot/" + w + "/" + h + "/software-page-3", shadowOf(advert).getLastLoadedUrl());
		assertEquals(View.GONE, splash.findViewById(R.id.SplashScreen).getVisibility());

		splash.findViewById(R.id.enter).performClick();
		// The key is absent at first, so its default of 0 becomes 1 after one Enter.
		assertEquals(1, prefs().getInt("APP_LAUNCH_COUNTER", 0));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineSplashShowsOfflinePicture() {
		// "connectivity" is the connectivity service name; clearing the active network makes the
		// activity take its offline branch.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
		shadowOf(cm).setActiveNetworkInfo(null);
		MedicalPaint splash = launch();
		ImageView image = (ImageView) splash.findViewById(R.id.SplashScreen);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(R.drawable.offline_advert, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, splash.findViewById(R.id.advert).getVisibility());
		// When offline, the advert view is hidden and no page is ever loaded into it.
		assertNull(shadowOf((WebView) splash.findViewById(R.id.advert)).getLastLoadedUrl());
	}

	private Dialog tenthLaunchDialog() {
		// commit writes before the activity is built, so the dialog depends only on the stored
		// value at launch, with no Enter press.
		prefs().edit().putInt("APP_LAUNCH_COUNTER", 10).commit();
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void rateItNowOpensMarketAndResetsCounter() {
		Dialog dialog = tenthLaunchDialog();
		dialog.findViewById(R.id.RateMeDialogRateItNowButton).performClick();
		// The market intent is started from the application context, so it is read from the
		// application's shadow rather than the activity's.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.selvitix", market.getDataString());
		// The default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, prefs().getInt("APP_LAUNCH_COUNTER", -1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateItNowWithoutMarketAppToasts() {
		Dialog dialog = tenthLaunchDialog();
		// With activity checking on, starting an intent that nothing resolves throws, which sends
		// the click down the toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog.findViewById(R.id.RateMeDialogRateItNowButton).performClick();
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remindMeLaterResetsAndNoThanksKeepsCounter() {
		tenthLaunchDialog().findViewById(R.id.RateMeDialogRemindMeLaterButton).performClick();
		assertEquals(0, prefs().getInt("APP_LAUNCH_COUNTER", -1));

		// Seeding the counter at 10 again and relaunching brings a fresh dialog for the second
		// button.
		Dialog dialog = tenthLaunchDialog();
		dialog.findViewById(R.id.RateMeDialogNoThanksButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(10, prefs().getInt("APP_LAUNCH_COUNTER", -1));
	}

	@Test
	public void ninthLaunchShowsNoDialog() {
		// Nine is one below the count that triggers the dialog, so neither a dialog nor a toast
		// may appear.
		prefs().edit().putInt("APP_LAUNCH_COUNTER", 9).commit();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
