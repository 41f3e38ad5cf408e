/*
 * Full-screen host activity that shows one fragment at a time in the R.id.fragment container and
 * runs its own back navigation. On first creation it records display metrics into Constants, reads
 * the stored email and name, and picks the starting fragment from the intent extras.
 * changeFragment removes the current fragment and adds a new one without a back stack, tracking it
 * in f. getPreviousScreen and onBackPressed turn f, fromList and returnToList into the next
 * screen, and goBackToProfile sets both flags before showing the profile.
 */
package com.selvitix.medicalpaint;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selvitix.Fragments.AppLibraryFragment;
import com.selvitix.Fragments.FeedbackFragment;
import com.selvitix.Fragments.FileBrowser;
import com.selvitix.Fragments.MainFragment;
import com.selvitix.Fragments.ProfileFragment;
import com.selvitix.R;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
	/**
	 * The fragment last added by changeFragment, or the one found in the container after
	 * recreation. Back navigation is decided from its type.
	 */
	private Fragment f;
	Button back;
	private String email;
	private String name;
	/**
	 * Comes from the intent extra and is set only briefly by goBackToProfile. When true, back from
	 * the profile goes to the library.
	 */
	boolean fromList;
	boolean fromAppLibrary;
	public ImageButton options;
	/**
	 * Set only by goBackToProfile. It is cleared by changeFragment to any screen other than the
	 * profile, by onBackPressed and by onDestroy.
	 */
	boolean returnToList;
	public boolean notReg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		back = (Button) findViewById(R.id.backfragment);
		options = (ImageButton) findViewById(R.id.chooser);
		ImageView logo = (ImageView) findViewById(R.id.imageView4);

		// Written on every creation, including recreation after a rotation, so the static values
		// follow the current orientation.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Constants.DENSITY = metrics.density;
		Constants.SCREEN_H = metrics.heightPixels;
		Constants.SCREEN_W = metrics.widthPixels;

		// Skipped when the activity is recreated. email, name and fromList then keep their
		// defaults, and f is the fragment restored in the container.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction();
			// Retrieval of the values that were saved in the shared preferences

			SharedPreferences settings = getSharedPreferences("PrefFile", MODE_PRIVATE);
			// Either value being present counts as a registered user, both here and in
			// getPreviousScreen.
			email = settings.getString("email", null);
			name = settings.getString("name", null);

			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				fromList = extra.getBoolean("fromList");
				fromAppLibrary = extra.getBoolean("fromAppLibrary");

				// getInt returns 0 when "page" is absent, so any extras without that key open the
				// profile. For example, extras holding only fromAppLibrary=true still reach
				// ProfileFragment, not the library.
				if (extra.getInt("page") == 1) {
					changeFragment(FeedbackFragment.class);
				} else if (extra.getInt("page") == 0) {
					changeFragment(ProfileFragment.class);
				} else if (fromAppLibrary) {
					changeFragment(AppLibraryFragment.class);
				} else {
					// When fromList is set and no page matches, no fragment is added here.
					if (!fromList) {
						changeFragment(MainFragment.class);

					}
				}

			} else {
				// Without extras, a stored name or email opens the main screen, and otherwise the
				// profile opens for registration.
				if ((name != null) || (email != null)) {
					changeFragment(MainFragment.class);
				} else {
					changeFragment(ProfileFragment.class);
				}
			}

		} else {
			f = getSupportFragmentManager().findFragmentById(R.id.fragment);
		}

		// Sends the on-screen back button through the same routing as the system back key.
		OnClickListener backListener = new OnClickListener() {

			public void onClick(View v) {
				onBackPressed();

			}

		};

		// Opens a fixed web page in whichever app handles ACTION_VIEW.
		OnClickListener logoListener = new OnClickListener() {

			public void onClick(View v) {
				String url = "http://www.dental-vendor.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}

		};

		OnClickListener optionsListener = new OnClickListener() {

			public void onClick(View v) {

				alert();

			}

		};

		back.setOnClickListener(backListener);
		options.setOnClickListener(optionsListener);
		logo.setOnClickListener(logoListener);
	}

	/**
	 * Removes the current fragment, then adds a new instance of fragmentClass under a fixed tag
	 * and sets the back label. Main shows "< Exit" because back from it finishes the activity. A
	 * class not among the five listed adds nothing, but the old fragment has still been removed.
	 */
	public void changeFragment(Class<?> fragmentClass) {

		// The extra step back to the library holds only while the profile shows.
		if (!fragmentClass.equals(ProfileFragment.class)) {
			returnToList = false;
		}
		hideVisibleFragment();
		if (fragmentClass.equals(ProfileFragment.class)) {
			f = new ProfileFragment();
			back.setText("< Back");
			// add is used because hideVisibleFragment has already removed the old fragment, so the
			// container holds one fragment. With no back stack, navigation rests on
			// getPreviousScreen. commitAllowingStateLoss commits even after state is saved, and
			// such a change may not be restored.
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.add(R.id.fragment, f, "profileFragment").commitAllowingStateLoss();

		} else if (fragmentClass.equals(MainFragment.class)) {
			f = new MainFragment();
			back.setText("< Exit");
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.add(R.id.fragment, f, "mainFragment").commitAllowingStateLoss();
		} else if (fragmentClass.equals(FeedbackFragment.class)) {
			f = new FeedbackFragment();
			back.setText("< Back");
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.add(R.id.fragment, f, "feedbackFragment").commitAllowingStateLoss();
		} else if (fragmentClass.equals(AppLibraryFragment.class)) {
			f = new AppLibraryFragment();
			back.setText("< Back");
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.add(R.id.fragment, f, "appLibraryFragment").commitAllowingStateLoss();
		} else if (fragmentClass.equals(FileBrowser.class)) {
			f = new FileBrowser();
			back.setText("< Back");
			getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.add(R.id.fragment, f, "fileBrowser").commitAllowingStateLoss();
		}
	}

	/**
	 * executePendingTransactions finishes the removal and any earlier commits before the caller
	 * adds the next fragment.
	 */
	private void hideVisibleFragment() {
		if (f != null && f.isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Options dialog. Each button dismisses it before acting, so it is gone before help opens
	 * another dialog or the fragment changes.
	 */
	public void alert() {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoglayout);
		dialog.setCancelable(true);

		Button help = (Button) dialog.findViewById(R.id.help);
		help.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				help();

			}
		});

		Button profile = (Button) dialog.findViewById(R.id.profile);
		profile.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				changeFragment(ProfileFragment.class);
			}
		});

		Button feedback = (Button) dialog.findViewById(R.id.feedback);
		feedback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

				changeFragment(FeedbackFragment.class);
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.closeChooser);
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Loads the bundled help page from the app assets into a WebView inside a cancelable dialog,
	 * with JavaScript, zoom and plugins turned on.
	 */
	public void help() {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.helplayout);
		dialog.setCancelable(true);
		WebView webview = (WebView) dialog.findViewById(R.id.helpWebView);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new MyWVClient());
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings webSettings = webview.getSettings();
		webSettings.getPluginState();
		webSettings.setPluginState(PluginState.ON);
		webview.loadUrl("file:///android_asset/help.html");

		dialog.show();
	}

	private class MyWVClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loads every followed link in the same WebView, and returning true keeps it from
			// opening in another app.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

	}

	/**
	 * Maps the current fragment to its back target. null means there is no in-app target, and
	 * onBackPressed then chooses between the library and finishing. From the profile, back goes to
	 * the library when fromList is set, or through onBackPressed when reached from the library,
	 * otherwise to main for a registered user; an unregistered user exits.
	 */
	public Class<?> getPreviousScreen() {
		Class<?> c = null;
		if ((f instanceof MainFragment && f.isAdded())) {
			c = null;
		} else if (f instanceof ProfileFragment && f.isAdded()) {
			if (fromList) {
				c = AppLibraryFragment.class;
			} else {
				if (((name != null) || (email != null)) && !returnToList) {
					back.setText("< Exit");
					c = MainFragment.class;
				} else {
					c = null;

				}
			}
		} else if (f instanceof FeedbackFragment && f.isAdded()) {
			c = MainFragment.class;
		} else if (f instanceof AppLibraryFragment && f.isAdded()) {
			c = MainFragment.class;

		} else if (f instanceof FileBrowser && f.isAdded()) {
			c = MainFragment.class;
		}
		return c;

	}

	@Override
	public void onBackPressed() {
		// returnToList allows one extra step back to the library. It is cleared at once, or when
		// the profile is left another way, so the next null target finishes the activity.
		Class<?> c = getPreviousScreen();
		// Example: after goBackToProfile, fromList is already false and returnToList is true. A
		// back with no stored name or email gives null here, so the library is shown, and
		// returnToList is cleared. Back from the library then goes to main.
		if (c != null) {
			changeFragment(c);
		} else {
			if (returnToList) {
				returnToList = false;
				changeFragment(AppLibraryFragment.class);

			} else {
				finish();
			}
		}
	}

	/**
	 * fromList is true only while changeFragment and setFromList run, then reset to false.
	 * changeFragment leaves returnToList set because the target is the profile.
	 */
	public void goBackToProfile() {
		fromList = true;
		returnToList = true;
		changeFragment(ProfileFragment.class);
		// Right after changeFragment, f is the new ProfileFragment, and the check guards the cast.
		if (f != null && f instanceof ProfileFragment) {
			((ProfileFragment) f).setFromList(fromList);
		}
		fromList = false;

	}
	public void notRegistered(boolean status){
		notReg =status;
	}

	@Override
	protected void onDestroy() {
		returnToList = false;
		super.onDestroy();
	}

}
