/*
 * Tests which fragment FragmentActivity shows for a given intent and profile state, and where the
 * back button and the Back key lead. It also covers registration checks and the mail they send,
 * the feedback mail, the logo link and the options menu. open builds an activity through create,
 * start, resume and visible. openRegistered first stores a profile in the shared preferences the
 * activity reads. shown idles the main looper so pending fragment transactions finish, then
 * returns the fragment in the container. tap, used by the library tests too, sends a real down and
 * up at a control's centre.
 */
package com.selvitix.medicalpaint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvitix.Fragments.AppLibraryFragment;
import com.selvitix.Fragments.FeedbackFragment;
import com.selvitix.Fragments.MainFragment;
import com.selvitix.Fragments.ProfileFragment;
import com.selvitix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Which screen FragmentActivity shows and where Back leads, registration, feedback and the options
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTest {

	static SharedPreferences profilePrefs() {
		// Mode 0 is MODE_PRIVATE. This is the profile store the app reads for its registered
		// state.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", 0);
	}

	public static FragmentActivity open(Intent intent) {
		return Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
	}

	public static FragmentActivity openRegistered() {
		// A stored name and email count as registered. commit writes before the activity is
		// created, so it sees them.
		profilePrefs().edit().putString("name", "Ann").putString("email", "ann@example.org").commit();
		return open(null);
	}

	public static Fragment shown(FragmentActivity activity) {
		ShadowLooper.idleMainLooper();
		// Without the idle, a just-committed fragment transaction may not have run yet.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/**
	 * Touches a control as a finger does: down and up at its centre where it is drawn, through its
	 * window, once it is drawn. A control drawn outside its window, or too small for a finger, is
	 * not reached.
	 */
	public static void tap(View control) {
		// Lets pending layout and drawing finish, so the control has its size and place.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// 24 dp in pixels; at density 1.5 that is 36, and a smaller control fails the check.
		float finger = 24 * control.getResources().getDisplayMetrics().density;
		assertTrue(control.getWidth() >= finger && control.getHeight() >= finger);
		int[] at = new int[2];
		control.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + control.getWidth() / 2f, at[1] + control.getHeight() / 2f, 0);
			// Dispatched from the root at window coordinates, so the touch reaches whatever is
			// actually drawn at that point, as a finger would.
			control.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		// Gives the click, which runs after the up event, and any transition time to finish before
		// the caller checks the result.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private static String back(FragmentActivity activity) {
		return ((Button) activity.findViewById(R.id.backfragment)).getText().toString();
	}

	@Test
	public void unregisteredUserSeesProfileRegisteredSeesMain() {
		FragmentActivity first = open(null);
		assertTrue(shown(first) instanceof ProfileFragment);
		// Unregistered, the profile is shown and the back button reads "< Back"; registered, main
		// is shown and it reads "< Exit".
		assertEquals("< Back", back(first));

		FragmentActivity registered = openRegistered();
		assertTrue(shown(registered) instanceof MainFragment);
		assertEquals("< Exit", back(registered));
		// Back from the main screen leaves the app.
		registered.findViewById(R.id.backfragment).performClick();
		assertTrue(registered.isFinishing());
	}

	@Test
	public void extrasPickPageAndBackKeyReturnsToMain() {
		// The page extra chooses the screen: 0 profile, 1 feedback, and -1 with fromAppLibrary the
		// library.
		assertTrue(shown(open(new Intent().putExtra("page", 0))) instanceof ProfileFragment);
		FragmentActivity feedback = open(new Intent().putExtra("page", 1));
		assertTrue(shown(feedback) instanceof FeedbackFragment);
		feedback.onBackPressed();
		assertTrue(shown(feedback) instanceof MainFragment);

		FragmentActivity library = open(new Intent().putExtra("page", -1).putExtra("fromAppLibrary", true));
		assertTrue(shown(library) instanceof AppLibraryFragment);
		library.findViewById(R.id.backfragment).performClick();
		assertTrue(shown(library) instanceof MainFragment);
		// Back from the library goes to main rather than leaving.
		assertFalse(library.isFinishing());
	}

	@Test
	public void logoOpensSiteInBrowser() {
		FragmentActivity activity = openRegistered();
		activity.findViewById(R.id.imageView4).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The logo opens the site in a browser through ACTION_VIEW.
		assertEquals("http://www.dental-vendor.example", browser.getDataString());
	}

	private static String warning(FragmentActivity activity, String name, String email, String country) {
		((EditText) activity.findViewById(R.id.nameET)).setText(name);
		((EditText) activity.findViewById(R.id.emailET)).setText(email);
		((EditText) activity.findViewById(R.id.countryET)).setText(country);
		activity.findViewById(R.id.save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.dialogTV)).getText().toString();
		// The warning is closed with its cancel button, so the form stays for the next try.
		dialog.findViewById(R.id.cancel).performClick();
		return text;
	}

	@Test
	public void registrationChecksFieldsThenMailsAndStoresProfile() {
		FragmentActivity activity = open(null);
		// An empty field gives the fill warning; an email without @ gives the invalid one, and the
		// profile screen stays.
		assertEquals("Please fill empty fields!", warning(activity, "Ann", "", "Peru"));
		assertEquals("Not a valid email address!", warning(activity, "Ann", "ann.example.org", "Peru"));
		assertTrue(shown(activity) instanceof ProfileFragment);

		((EditText) activity.findViewById(R.id.emailET)).setText("ann@example.org");
		activity.findViewById(R.id.save).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"registration@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Once valid, the fields go in one line in a mail offered through a chooser, are stored in
		// the profile preferences, and main is shown.
		assertEquals("Name: Ann / Country: Peru / Email: ann@example.org / Device: Android", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Ann", profilePrefs().getString("name", null));
		assertEquals("ann@example.org", profilePrefs().getString("email", null));
		assertEquals("Peru", profilePrefs().getString("country", null));
		assertTrue(shown(activity) instanceof MainFragment);
	}

	@Test
	public void skipGoesToMainOrBackToLibrary() {
		FragmentActivity activity = open(null);
		assertEquals("Skip", ((Button) activity.findViewById(R.id.skip)).getText().toString());
		activity.findViewById(R.id.skip).performClick();
		assertTrue(shown(activity) instanceof MainFragment);

		activity.goBackToProfile();
		assertTrue(shown(activity) instanceof ProfileFragment);
		Button skip = (Button) activity.findViewById(R.id.skip);
		// Opened through goBackToProfile, the skip button is labelled back and returns to the
		// library.
		assertEquals("back", skip.getText().toString());
		skip.performClick();
		assertTrue(shown(activity) instanceof AppLibraryFragment);
		// Having left the profile, Back no longer leads to the library: main, then out.
		activity.onBackPressed();
		assertTrue(shown(activity) instanceof MainFragment);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedActivityKeepsItsScreenForBack() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("page", 1)).setup();
		controller.recreate();
		FragmentActivity activity = controller.get();
		assertTrue(shown(activity) instanceof FeedbackFragment);
		activity.onBackPressed();
		assertTrue(shown(activity) instanceof MainFragment);
		assertFalse(activity.isFinishing());
		// After recreation the feedback screen is restored, Back leads to main, and the container
		// holds one child, not a restored copy as well.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment)).getChildCount());
	}

	@Test
	public void feedbackIsMailedAndMainShows() {
		FragmentActivity activity = open(new Intent().putExtra("page", 1));
		((EditText) activity.findViewById(R.id.feedbackET)).setText("Great app");
		activity.findViewById(R.id.feedbackBtn).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The typed text is sent as the body of the mail wrapped in the chooser, and main is shown
		// after.
		assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(shown(activity) instanceof MainFragment);
	}

	private static Dialog menu(FragmentActivity activity) {
		activity.findViewById(R.id.chooser).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void optionsMenuOpensHelpProfileFeedbackAndCloses() {
		FragmentActivity activity = openRegistered();
		Dialog menu = menu(activity);
		menu.findViewById(R.id.help).performClick();
		// Help closes the menu and opens a dialog whose web view loads help.html from the app's
		// assets.
		assertFalse(menu.isShowing());
		WebView help = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.helpWebView);
		assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());

		menu(activity).findViewById(R.id.profile).performClick();
		assertTrue(shown(activity) instanceof ProfileFragment);
		menu(activity).findViewById(R.id.feedback).performClick();
		assertTrue(shown(activity) instanceof FeedbackFragment);
		menu = menu(activity);
		menu.findViewById(R.id.closeChooser).performClick();
		assertFalse(menu.isShowing());
		// The close button dismisses the menu without changing the screen.
		assertTrue(shown(activity) instanceof FeedbackFragment);
	}
}
