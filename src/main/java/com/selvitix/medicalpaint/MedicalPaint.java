/*
 * Shows a full-screen splash image that fades in over three seconds, then reveals an enter button
 * and either a web advert (when a network connection exists) or an offline advert image. Tapping
 * enter adds one to a launch counter kept in shared preferences, then starts FragmentActivity and
 * finishes this activity. When the fade ends the counter is read, and at exactly ten a rating
 * dialog that the back key cannot dismiss appears. The web view's client keeps link navigation
 * inside the advert view.
 */
package com.selvitix.medicalpaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvitix.R;
import com.selvitix.Util.Util;

public class MedicalPaint extends Activity  {
	Button enter;
	/**
	 * Opened in onCreate before any listener can run; the dialog and the launch counter both read
	 * and write the APP_LAUNCH_COUNTER key here.
	 */
	SharedPreferences prefs;
	WebView advert;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_medical_paint);
		prefs = getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
		advert=(WebView) findViewById(R.id.advert);
		final ImageView splashScreen= (ImageView) findViewById(R.id.SplashScreen);
		enter=(Button) findViewById(R.id.enter);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Density turns raw pixels into dp for the advert request: a 720x1280 screen at density
		// 2.0 requests 360/640.
		DisplayMetrics d = getResources().getDisplayMetrics();
		int w=display.getWidth();
		int h=display.getHeight();
		// Connectivity is checked again when the fade ends to choose between the web advert and
		// the offline image.
		if(Util.hasNetworkConnection(this)){
		
			advert.getSettings().setJavaScriptEnabled(true);
			advert.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			advert.setWebViewClient(new MyWVClient());
			advert.getSettings().setBuiltInZoomControls(false);
			advert.getSettings().setPluginsEnabled(true);
			advert.getSettings().setSupportZoom(false);

			// The advert page is requested for the screen size in density-independent pixels
			advert.loadUrl("https://vendor.example/snapshot/"+ Math.round(w / d.density) +"/" + Math.round(h / d.density) + "/software-page-3");
		}
		// Fades from transparent to opaque over 3000 ms; everything after the splash is driven
		// from onAnimationEnd.
		Animation a=new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(3000);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs before enter increments the counter, so it sees the launches completed so
				// far.
				showRateMeDialog();
				splashScreen.setVisibility(View.GONE);
				enter.setVisibility(View.VISIBLE);
				if(Util.hasNetworkConnection(MedicalPaint.this)){
					advert.setVisibility(View.VISIBLE);
					
				}else{
					// The splash view was just hidden and is reused here to show the offline
					// advert image.
					splashScreen.setVisibility(View.VISIBLE);
					splashScreen.setImageResource(R.drawable.offline_advert);
					
				}
				// The listener is attached only once the fade has ended.
				enter.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Incremented before leaving, so the next launch sees the new value.
						countAppLaunches();
						advert.setVisibility(View.GONE);
						enter.setVisibility(View.GONE);
						Intent fragmentActivity = new Intent (MedicalPaint.this, FragmentActivity.class);
						startActivity(fragmentActivity);
						finish();
						
					}
				});
				
				
			}
		});
		splashScreen.startAnimation(a);
	}
	// Offers the rating dialog once the launch counter reaches ten
	private void showRateMeDialog(){
		// Exact equality: after "No thanks" the counter stays at 10, the next enter makes it 11,
		// and it never matches again.
		if(prefs.getInt("APP_LAUNCH_COUNTER", 0)==10){
			final Dialog d= new Dialog(this);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.rate_me_dialog);
			// Only the three buttons below can close the dialog.
			d.setCancelable(false);
			d.show();
			d.findViewById(R.id.RateMeDialogRateItNowButton).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchMarket();
					// Resetting to zero makes the dialog return after ten more entries.
					prefs.edit().putInt("APP_LAUNCH_COUNTER", 0).commit();
					d.cancel();
					
				}
			});
			d.findViewById(R.id.RateMeDialogRemindMeLaterButton).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					prefs.edit().putInt("APP_LAUNCH_COUNTER", 0).commit();
					d.cancel();
					
				}
			});
			d.findViewById(R.id.RateMeDialogNoThanksButton).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					d.cancel();
					
				}
			});
						
			
		}
	}
	private void launchMarket() {
	    // If no installed app handles the market scheme, startActivity throws and a toast is shown
	    // instead.
	    Uri uri = Uri.parse("market://details?id=" + getPackageName());
	    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    try {
	        startActivity(myAppLinkToMarket);
	    } catch (ActivityNotFoundException e) {
	        Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
	    }
	}
	private void countAppLaunches(){
		// Read-modify-write of the counter; commit writes it synchronously.
		prefs.edit().putInt("APP_LAUNCH_COUNTER", prefs.getInt("APP_LAUNCH_COUNTER", 0)+1).commit();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_medical_paint, menu);
		return true;
	}
	 private class MyWVClient extends WebViewClient {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps every link inside the advert
				// view instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		}

}
