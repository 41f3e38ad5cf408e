/*
 * Runs a full-screen drawing page that lays a drawing view (CustomImage) over either a resized
 * photo or a playing video, both named by intent extras. onCreate wires the views and listeners,
 * then posts a 50 ms delayed setup that measures the space between the two tab bars, builds the
 * drawing bitmap and the shared Paint objects, and adds the view; the listeners need that setup to
 * have run. Every tool listener changes the one shared mPaint and hands it back with setPaint.
 * Saving and sharing capture the layout's drawing cache, or for video merge a frame taken at the
 * current position with the paint layer. The wake lock is held from onResume until onPause.
 */
package com.selvitix.medicalpaint;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selvitix.R;
import com.selvitix.Util.LogService;
import com.selvitix.Util.Saver;
import com.selvitix.Util.ShareImageTask;
import com.selvitix.image.CustomImage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The page has two modes, chosen by the isVideo extra. They share one drawing surface, and both
 * modes return to FragmentActivity when the page leaves.
 */
public class PaintActivity extends Activity {

	/**
	 * The photo resized to the screen width and shown in the image view under the drawing layer.
	 */
	public Bitmap bitmap;
	/**
	 * The drawing surface given to myView, width by height pixels. It is rebuilt on each setup and
	 * on each cancel.
	 */
	protected Bitmap drawingBitmap;
	/**
	 * These three icons are decoded once in onCreate from the rotate, delete and resize drawables.
	 */
	public Bitmap scaleBitmap; // scaling
	public Bitmap deleteBitmap; // delete
	public Bitmap rotateBitmap; // rotating

	/**
	 * The picture decoded at full size before resizing. Its config becomes targetConfig.
	 */
	public Bitmap mBitmap;

	/**
	 * mPaint is the single stroke paint that is shared with myView, and every tool listener
	 * changes it and sends it again. delPaint is the clearing paint for undo. Its width is always
	 * the brush value plus 5.
	 */
	private Paint mPaint, delPaint;

	/**
	 * Null until the delayed setup runs, and replaced by a new instance each time cancel rebuilds
	 * the page.
	 */
	protected CustomImage myView;
	protected FileInputStream fis;
	protected File imgFile;
	protected File imageFile;
	/**
	 * Copied from mBitmap's config and used for both the resized photo and the drawing surface.
	 */
	public Bitmap.Config targetConfig;
	private String text;

	private RelativeLayout upperTab, optionsTab, paintLayout, paint;
	RelativeLayout.LayoutParams lp;
	/**
	 * width is the display width. height is the display height minus both tab heights. The delayed
	 * setup and the cancel rebuild fill them in.
	 */
	public int height;
	public int width;

	// videoview
	public VideoView videoView;
	public SeekBar seekBar;
	/**
	 * Sets the video bar to the current position and posts itself again after 1000 ms, but only
	 * while the video is still playing.
	 */
	private Runnable onEverySecond;
	ImageButton playBtn;
	String videoPath;
	private String mediaDir;
	/**
	 * isPlaying chooses what the play button does. It is true once playback starts and false after
	 * pauseVideo or a cancel.
	 */
	public boolean isPlaying, isVideo;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Both the eraser stroke and delPaint use this one CLEAR transfer mode.
	 */
	public PorterDuffXfermode clear = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);

	/**
	 * The brush bar sets the placed image's alpha only when this is 1, and the colour picker opens
	 * only when it is -1. The pen, eraser, undo and cancel paths reset it to -1.
	 */
	public int isPic = -1;
	public boolean isEraser = false;
	/**
	 * Set to 1 on each path that leaves or resets the page.
	 */
	public int cancelled = -1;
	public boolean fromAppLibrary = false;
	/**
	 * color holds the last colour confirmed with Ok in the text or shape dialog. adjust uses it to
	 * recolour the next placed text or shape.
	 */
	int color = 0;
	boolean colorchanged = false;
	/**
	 * The page leaves without asking only while edited is false and nopictures is true. Otherwise
	 * the back dialog is shown.
	 */
	public boolean edited = false;
	public boolean nopictures = true;

	/**
	 * A new wake lock is taken on every resume, and onPause releases it when it is held.
	 * SCREEN_DIM keeps the screen on but dimmed, and ON_AFTER_RELEASE resets the user activity
	 * timer when the lock is released.
	 */
	@Override
	protected void onResume() { // PREVENT PHONE FROM GOING TO STAND BY WHEN
								// VIDEO PLAYING
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "My Tag");
		mWakeLock.acquire();

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.paint);

		// ---getting intent extras
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present as Booleans. A missing key returns null, and the unboxing
		// cast throws.
		isVideo = (Boolean) bundle.get("isVideo");
		fromAppLibrary = (Boolean) getIntent().getExtras().get(
				"fromAppLibrary");

		// ---finding views---
		videoView = (VideoView) findViewById(R.id.videoViewPaint);
		playBtn = (ImageButton) findViewById(R.id.pauseBtn);
		TextView brushTV = (TextView) findViewById(R.id.brushsizeTV);
		ImageButton textBtn = (ImageButton) findViewById(R.id.textBtn);
		ImageButton penBtn = (ImageButton) findViewById(R.id.penBtn);
		ImageButton objBtn = (ImageButton) findViewById(R.id.objBtn);
		ImageButton shapeBtn = (ImageButton) findViewById(R.id.shapeBtn);
		ImageButton eraseBtn = (ImageButton) findViewById(R.id.eraseBtn);
		ImageButton undoBtn = (ImageButton) findViewById(R.id.undo);
		Button drawBackButton = (Button) findViewById(R.id.backDrawBtn);
		ImageButton chooser = (ImageButton) findViewById(R.id.chooser2);
		ImageButton colorpicker = (ImageButton) findViewById(R.id.button1);

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		Button sendBtn = (Button) findViewById(R.id.sendBtn);
		// seekbar for brush
		seekBar = (SeekBar) findViewById(R.id.brushsizeBar);
		// Declared final because the progress runnable and the prepared and play listeners capture
		// it.
		final SeekBar videoBar = (SeekBar) findViewById(R.id.videoBar);
		// The brush range is 0 to 100 and starts at 15, which matches the stroke width the delayed
		// setup gives mPaint.
		seekBar.setMax(100);
		seekBar.setProgress(15);

		// ---setting variables---
		mediaDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/SelviTix/media/";

		paintLayout = (RelativeLayout) findViewById(R.id.paintLayout);
		paint = (RelativeLayout) findViewById(R.id.paint);

		rotateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rotate);
		deleteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.delete);
		scaleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.resize);
		// ---end setting variable---

		final ImageView imageviewPaint = (ImageView) findViewById(R.id.imageViewPaint);

		// Only video mode shows the play, save and send controls and has a progress runnable. In
		// photo mode onEverySecond stays null.
		if (isVideo) {
			videoBar.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);

			// video runnable
			onEverySecond = new Runnable() {
				@Override
				public void run() {
					if (videoBar != null) {

						// Progress is in milliseconds because onPrepared sets the bar's maximum to
						// the duration in milliseconds.
						videoBar.setProgress(videoView.getCurrentPosition());
					}

					if (videoView.isPlaying()) {

						// Posting again only while playing ends the loop after a pause. The play
						// button starts the loop again.
						videoBar.postDelayed(onEverySecond, 1000);
					}
				}
			};
		}

		upperTab = (RelativeLayout) findViewById(R.id.UpperTabPaint);
		optionsTab = (RelativeLayout) findViewById(R.id.OptionsTab);

		// The setup runs on the main thread 50 ms after onCreate. The tab heights are read from
		// the layout params, so they must be fixed sizes: WRAP_CONTENT and MATCH_PARENT come back
		// as negative values.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				int a = upperTab.getLayoutParams().height;
				int b = optionsTab.getLayoutParams().height;

				Display display = getWindowManager().getDefaultDisplay();
				width = display.getWidth();
				// For example, a 800x1280 display with tabs of 100 and 120 gives a drawing area of
				// 800x1060.
				height = display.getHeight() - (a + b);

				LogService.log("in run delayed", "+++++++++++++++++++WIDTH/HEight: "
						+ width + "||" + height);
				// The view goes into the paint container, which is later brought in front of the
				// photo.
				myView = new CustomImage(PaintActivity.this);

				paint.addView(myView);

				if (!isVideo) { // get image path
					String imagePath = (String) getIntent().getExtras().get(
							"selectedImagePath");
					LogService.log("PaintActivity", "Imagepath: " + imagePath);

					// --- get the activity's image and set it as bitmap-----

					if (imagePath != null) {
						try {
							fis = new FileInputStream(imagePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// A file that is gone leaves fis null, and one that holds no picture leaves
						// mBitmap null. Either way no config is set, and the layer below fails.
						try {
							mBitmap = loadBitmap(fis.getFD());
							fis.close();

							targetConfig = mBitmap.getConfig();

							int picWidth = mBitmap.getWidth();
							float picHeight = mBitmap.getHeight();

							// The photo is fitted to the screen width while keeping its aspect
							// ratio. For example, 2000x1500 at width 800 gives a ratio of 2.5 and
							// a new height of 600. The height is not limited to the drawing area.
							float ratio = ((float) picWidth / width);
							int newheight = (int) (picHeight / ratio);

							bitmap = getResizedBitmap(mBitmap, newheight,
									width, targetConfig);
							LogService.log("-----bitmap", "bitmap= " + bitmap.getConfig());
							LogService.log("-----mBitmap", "mBitmap= " + mBitmap.getConfig());
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							LogService.log("PaintActivity", "Bitmap = " + mBitmap);

							// drawingBitmap is the separate drawing surface, sized to the area
							// between the tabs. The photo shown under it is a different bitmap. The
							// surface reuses the photo's config.
							drawingBitmap = Bitmap.createBitmap(width, height,
									targetConfig);

							// The photo is shown in the image view and strokes go to the separate
							// drawingBitmap, so the photo's pixels are not changed.
							imageviewPaint.setImageBitmap(bitmap);

							myView.setBitmap(drawingBitmap, targetConfig);

							// Brings the drawing layer in front of the image view inside
							// paintLayout, so strokes appear over the photo.
							paint.bringToFront();
							paintLayout.bringChildToFront(paint);

						} catch (Exception e) {
							e.printStackTrace();

							// A drawing view without a bitmap cannot be laid out, so the page
							// leaves as it does without a path.
							Toast.makeText(PaintActivity.this,
									"Image path is not available", Toast.LENGTH_SHORT)
									.show();
							paint.removeView(myView);

							Intent paintActivity = new Intent(PaintActivity.this,
									FragmentActivity.class);

							startActivity(paintActivity);
							finish();
						}
					} else {

						// With no image path the page returns to FragmentActivity with no extras.
						Toast.makeText(PaintActivity.this,
								"Image path is not available", Toast.LENGTH_SHORT)
								.show();
						paint.removeView(myView);

						Intent paintActivity = new Intent(PaintActivity.this,
								FragmentActivity.class);

						startActivity(paintActivity);
						finish();
					}

				} else if (isVideo) {
					LogService.log("isvideo", "isVideo");

					// Video mode hides the image view. With no photo config available, the surface
					// is always ARGB_8888.
					videoView.setVisibility(View.VISIBLE);
					imageviewPaint.setVisibility(View.GONE);

					drawingBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);

					// ----getting videopath----
					videoPath = (String) getIntent().getExtras().get(
							"selectedVideoPath");

					if (videoPath != null) {
						try {
							myView.setBitmap(drawingBitmap, Bitmap.Config.ARGB_8888);
							LogService.log("PaintActivity", "Bitmap = " + drawingBitmap);
						} catch (Exception e) {
							LogService.log("PaintActivity", "error");

							e.printStackTrace();
						}

						paint.bringToFront();
						paintLayout.bringChildToFront(paint);

						// Playback starts at once and isPlaying is set, so the first tap on the
						// play button pauses. onPrepared then sets the bar's maximum to the
						// duration and starts the progress loop.
						videoView.setVideoPath(videoPath);
						videoView.start();
						isPlaying = true;

						videoView
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {
										videoBar.setMax(videoView.getDuration());

										videoBar.postDelayed(onEverySecond,
												1000);

										LogService.log("in runnable",
												"videoView duration= "
														+ videoView
																.getDuration());

									}
								});
					} else {
						Toast.makeText(PaintActivity.this,
								"Video path is not available", Toast.LENGTH_SHORT)
								.show();
						paint.removeView(myView);

						Intent paintActivity = new Intent(PaintActivity.this,
								FragmentActivity.class);

						startActivity(paintActivity);
						finish();
					}
				}

				// Whatever the mode, setup ends in pen mode with a black stroke 15 pixels wide and
				// round joins and caps.
				isEraser = false;
				seekBar.setProgress(15);

				mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setDither(true);
				mPaint.setColor(Color.BLACK);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				mPaint.setStrokeWidth(15);

				// delPaint gets its stroke width only from the brush bar listener, which sets it
				// to the progress plus 5.
				delPaint = new Paint();
				delPaint.setColor(Color.TRANSPARENT);
				// CLEAR turns the pixels under a stroke transparent instead of painting over them.
				// This paint is passed to the view through drawUndoPath.
				delPaint.setXfermode(clear);
				delPaint.setAlpha(0);
				delPaint.setAntiAlias(true);
				delPaint.setDither(true);
				delPaint.setStyle(Paint.Style.STROKE);
				delPaint.setStrokeJoin(Paint.Join.ROUND);
				delPaint.setStrokeCap(Paint.Cap.ROUND);

				// The view receives only mPaint here. delPaint is handed over only when undo is
				// pressed.
				myView.setPaint(mPaint);
			}
		}, 50);

		// seek bar for pencil (stroke width) or for alpha of text
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int seek, boolean fromUser) {

				mPaint.setStrokeWidth(seek);
				delPaint.setStrokeWidth(seek + 5);

				myView.setPaint(mPaint);

				if (isPic == 1) {
					myView.setBitmapAlpha(seek);
				}

				LogService.log("in seekbar listener", "set stroke at= " + seek);
			}
		});

		// seek bar for video
		videoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int seek, boolean fromUser) {

				// The runnable moves this bar every second, so only changes made by the user's
				// drag seek the video. Otherwise each update would seek back into the video.
				if (isVideo) {

					if (fromUser) {
						videoView.seekTo(seek);
					}
				}
			}
		});

		// ---playbutton listner
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resuming posts the progress runnable again, because its loop stopped when
				// playback paused.
				if (isPlaying) {

					pauseVideo();

				} else if (!isPlaying) {

					videoView.start();
					playBtn.setImageResource(R.drawable.pause);
					videoBar.postDelayed(onEverySecond, 1000);
					isPlaying = true;
				}
			}
		});

		// ---Undo Listener---
		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Undo hands delPaint to the view, then restores plain pen settings on mPaint,
				// because the eraser may have left CLEAR and alpha 0 on it. Setting the maximum to
				// 100 clamps any larger progress left by an opacity tool.
				isPic = -1;

				myView.drawUndoPath(delPaint);
				seekBar.setMax(100);

				mPaint.setXfermode(null);
				mPaint.setAlpha(0xFF);
				mPaint.setMaskFilter(null);

				myView.setPaint(mPaint);

				LogService.log("PaintActivity", "------in penListener");
			}
		});

		View.OnClickListener drawBackListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This repeats onBackPressed. The page -1, fromList false and the original
				// fromAppLibrary flag go back to FragmentActivity.
				if (edited == false && nopictures == true) {

					cancelled = 1;

					Intent back = new Intent(PaintActivity.this,
							FragmentActivity.class);

					back.putExtra("page", -1);
					back.putExtra("fromList", false);
					back.putExtra("fromAppLibrary", fromAppLibrary);
					startActivity(back);
					finish();

				} else {
					alertBack(PaintActivity.this);
				}
			}
		};

		View.OnClickListener colorpickerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on white with an alpha slider only in pen mode (isPic -1). Ok
				// applies the chosen colour, alpha included, to the pen through colorChanged.
				if (isPic == -1) {

					final ColorPickerDialog d = new ColorPickerDialog(
							PaintActivity.this, Color.WHITE);

					d.setAlphaSliderVisible(true);

					d.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							colorChanged(d.getColor());
						}
					});

					d.setButton2("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					d.show();
				}

			}
		};

		// ---save button click listener---
		View.OnClickListener saveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertSaver();
			}
		};

		// ---send button click listener---
		View.OnClickListener sendListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Shared files are named pic followed by the first free number. For example, if
				// pic1.jpg and pic2.jpg exist, the file is pic3.jpg.
				imgFile = createFile(mediaDir + File.separator, "pic", ".jpg",
						1);

				if (!isVideo) {
					// In photo mode the drawing cache of the whole layout already holds the photo
					// and the strokes together.
					paintLayout.setDrawingCacheEnabled(true);
					new ShareImageTask(PaintActivity.this,
							paintLayout.getDrawingCache()).execute(imgFile);

				} else if (isVideo) {
					// A VideoView draws on its own surface, which the drawing cache does not
					// include, so the frame is decoded from the file at the current position and
					// merged with the paint layer.
					paint.setDrawingCacheEnabled(true);

					Bitmap bitmapVideo = getVideoFrame(videoPath,
							videoView.getCurrentPosition());

					if (bitmapVideo != null) {

						Bitmap bitmapPaint = Bitmap.createBitmap(paint
								.getDrawingCache());

						Bitmap bitmapAll = overlay(bitmapVideo, bitmapPaint);

						new ShareImageTask(PaintActivity.this, bitmapAll)
								.execute(imgFile);
					} else {

						Toast.makeText(
								PaintActivity.this,
								"Error extracting video frame.Please save and then Exit",
								Toast.LENGTH_SHORT).show();

					}
				}
			}
		};

		// ---Text Listener---
		View.OnClickListener textListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Text mode pauses the video, turns the bar into a full 0 to 255 opacity range,
				// and hides undo. The typed text arrives later as a bitmap from alertText.
				isEraser = false;
				brushTV.setText("Opacity: ");

				// change bkg btns
				textBtn.setBackgroundResource(R.drawable.roundlayouts_pressed);
				penBtn.setBackgroundResource(R.drawable.transparent);
				shapeBtn.setBackgroundResource(R.drawable.transparent);
				objBtn.setBackgroundResource(R.drawable.transparent);
				eraseBtn.setBackgroundResource(R.drawable.transparent);
				undoBtn.setVisibility(View.INVISIBLE);

				pauseVideo();

				seekBar.setMax(255);
				seekBar.setProgress(255);

				alertText();

				// Color.TRANSPARENT is 0x00000000. A later setAlpha(0xFF) in the pen or undo
				// listener therefore turns it into opaque black, not the colour that was picked
				// before.
				mPaint.setColor(Color.TRANSPARENT);
				mPaint.setXfermode(null);

				myView.setPaint(mPaint);
			}
		};

		View.OnClickListener penListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEraser = false;
				brushTV.setText("Brush Size: ");

				// change bkg btns
				textBtn.setBackgroundResource(R.drawable.transparent);
				penBtn.setBackgroundResource(R.drawable.roundlayouts_pressed);
				shapeBtn.setBackgroundResource(R.drawable.transparent);
				objBtn.setBackgroundResource(R.drawable.transparent);
				eraseBtn.setBackgroundResource(R.drawable.transparent);
				undoBtn.setVisibility(View.VISIBLE);

				pauseVideo();

				// Pen mode resets the bar to 0 to 100 at 15. The listener then fires for any
				// change and gives mPaint the matching width.
				isPic = -1;
				seekBar.setMax(100);

				seekBar.setProgress(15);

				mPaint.setXfermode(null);
				mPaint.setAlpha(0xFF);
				mPaint.setMaskFilter(null);

				myView.setPaint(mPaint);

				LogService.log("PaintActivity", "------in penListener");

			}
		};

		// Object mode raises the bar's maximum to 255 but keeps its current progress, unlike the
		// shape and text tools, which set it to 255.
		View.OnClickListener objListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isEraser = false;
				brushTV.setText("Opacity: ");
				seekBar.setMax(255);

				// change bkg btns
				textBtn.setBackgroundResource(R.drawable.transparent);
				penBtn.setBackgroundResource(R.drawable.transparent);
				shapeBtn.setBackgroundResource(R.drawable.transparent);
				objBtn.setBackgroundResource(R.drawable.roundlayouts_pressed);
				eraseBtn.setBackgroundResource(R.drawable.transparent);
				undoBtn.setVisibility(View.INVISIBLE);

				pauseVideo();

				// The chosen stock image is added as a bitmap without recolouring, whatever colour
				// was picked.
				alertPics();

				mPaint.setXfermode(null);
				mPaint.setColor(Color.TRANSPARENT);

				myView.setPaint(mPaint);
			}
		};

		View.OnClickListener shapeListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isEraser = false;
				brushTV.setText("Opacity: ");
				seekBar.setMax(255);
				seekBar.setProgress(255);

				// change bkg btns
				textBtn.setBackgroundResource(R.drawable.transparent);
				penBtn.setBackgroundResource(R.drawable.transparent);
				shapeBtn.setBackgroundResource(R.drawable.roundlayouts_pressed);
				objBtn.setBackgroundResource(R.drawable.transparent);
				eraseBtn.setBackgroundResource(R.drawable.transparent);
				undoBtn.setVisibility(View.INVISIBLE);

				pauseVideo();

				// Shapes, unlike the stock images, are recoloured when a colour was confirmed in
				// the shape dialog.
				alertShapes();

				mPaint.setXfermode(null);
				mPaint.setColor(Color.TRANSPARENT);

				myView.setPaint(mPaint);

				// if pic then when setting paint change xfermode to null and
				// color to transparent

			}
		};

		// ---Erase Listener---
		View.OnClickListener eraseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The drawing surface is a separate bitmap above the photo or video. Clearing its
				// pixels therefore shows the picture again and does not change the picture.
				pauseVideo();

				brushTV.setText("Size: ");
				isPic = -1;

				// Only the eraser sets isEraser to true. Every other tool and both setups set it
				// back to false.
				isEraser = true;
				seekBar.setProgress(15);
				seekBar.setMax(100);

				// change bkg btns
				textBtn.setBackgroundResource(R.drawable.transparent);
				penBtn.setBackgroundResource(R.drawable.transparent);
				shapeBtn.setBackgroundResource(R.drawable.transparent);
				objBtn.setBackgroundResource(R.drawable.transparent);
				eraseBtn.setBackgroundResource(R.drawable.roundlayouts_pressed);
				undoBtn.setVisibility(View.INVISIBLE);

				mPaint.setColor(Color.TRANSPARENT);
				mPaint.setXfermode(clear);
				mPaint.setAlpha(0);

				myView.setPaint(mPaint);

				LogService.log("PaintActivity", "------in eraseListener");
			}
		};

		// ---Chooser Listener---
		View.OnClickListener chooserListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert();
			}
		};

		// ---second cancel listener---
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) { // reset the paint page
				// Cancel removes the drawing view and, 50 ms later, rebuilds the whole page from
				// the intent extras. All strokes and placed items are lost, a video starts again
				// from the beginning, and the tools return to pen mode.
				paint.removeAllViews();

				isPlaying = false;
				cancelled = 1;

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						int a = upperTab.getLayoutParams().height;
						int b = optionsTab.getLayoutParams().height;

						Display display = getWindowManager()
								.getDefaultDisplay();
						width = display.getWidth();
						height = display.getHeight() - (a + b);

						LogService.log("in run delayed",
								"+++++++++++++++++++WIDTH/HEight: " + width
										+ "||" + height);
						myView = new CustomImage(PaintActivity.this);

						paint.addView(myView);

						Bundle bundle = getIntent().getExtras();
						// The extras are read again so that the rebuild takes the same path as the
						// first setup.
						isVideo = (Boolean) bundle.get("isVideo");

						if (!isVideo) { // get image path
							String imagePath = (String) getIntent().getExtras().get(
									"selectedImagePath");
							LogService.log("PaintActivity", "Imagepath: " + imagePath);

							// --- get the activity's image and set it as
							// bitmap-----
							try {
								fis = new FileInputStream(imagePath);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

							try {
								// The file is loaded and fitted again the same way as in the first
								// setup. For example, 2000x1500 at width 800 again gives 800x600.
								mBitmap = loadBitmap(fis.getFD());
								fis.close();

								targetConfig = mBitmap.getConfig();

								int picWidth = mBitmap.getWidth();
								float picHeight = mBitmap.getHeight();

								float ratio = ((float) picWidth / width);
								int newheight = (int) (picHeight / ratio);

								bitmap = getResizedBitmap(mBitmap, newheight,
										width, targetConfig);
								LogService.log("-----bitmap", "bitmap= "
										+ bitmap.getConfig());
								LogService.log("-----mBitmap", "mBitmap= "
										+ mBitmap.getConfig());
							} catch (Exception e) {
								// The file is gone or holds no picture: the page keeps the
								// picture it had.
								e.printStackTrace();
							}

							try {
								LogService.log("PaintActivity", "Bitmap = "
										+ mBitmap);

								drawingBitmap = Bitmap.createBitmap(width, height,
										targetConfig);

								imageviewPaint.setImageBitmap(bitmap);

								myView.setBitmap(drawingBitmap, targetConfig);

								paint.bringToFront();
								paintLayout.bringChildToFront(paint);

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (isVideo) {
							LogService.log("isvideo", "isVideo");

							videoView.setVisibility(View.VISIBLE);
							imageviewPaint.setVisibility(View.GONE);

							drawingBitmap = Bitmap.createBitmap(width, height,
									Bitmap.Config.ARGB_8888);

							// ----getting videopath----
							videoPath = (String) getIntent().getExtras().get(
									"selectedVideoPath");

							if (videoPath != null) {
								try {
									myView.setBitmap(drawingBitmap,
											Bitmap.Config.ARGB_8888);
									LogService.log("PaintActivity", "Bitmap = "
											+ drawingBitmap);
								} catch (Exception e) {
									LogService.log("PaintActivity", "error");

									e.printStackTrace();
								}

								paint.bringToFront();
								paintLayout.bringChildToFront(paint);

								// Setting the path again reloads the video, and onPrepared
								// restarts the progress loop from the new start.
								videoView.setVideoPath(videoPath);
								videoView.start();
								isPlaying = true;

								videoView
										.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

											@Override
											public void onPrepared(MediaPlayer mp) {
												videoBar.setMax(videoView.getDuration());

												videoBar.postDelayed(
														onEverySecond, 1000);

												LogService
														.log("in runnable",
																"videoView duration= "
																		+ videoView
																				.getDuration());

											}
										});
							} else {
								Toast.makeText(PaintActivity.this,
										"Video path is not available",
										Toast.LENGTH_SHORT).show();

								Intent paintActivity = new Intent(
										PaintActivity.this,
										FragmentActivity.class);

								startActivity(paintActivity);
								finish();
							}
						}

						// The rebuild ends in pen mode with a new black mPaint 15 pixels wide, and
						// the video bar back at 0. delPaint is kept with its last width.
						isEraser = false;
						isPic = -1;

						brushTV.setText("Brush Size");
						seekBar.setMax(100);
						seekBar.setProgress(15);
						videoBar.setProgress(0);

						mPaint = new Paint();
						mPaint.setAntiAlias(true);
						mPaint.setDither(true);
						mPaint.setColor(Color.BLACK);
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setStrokeJoin(Paint.Join.ROUND);
						mPaint.setStrokeCap(Paint.Cap.ROUND);
						mPaint.setStrokeWidth(15);

						myView.setPaint(mPaint);

						// The pen button is shown as pressed and undo is made visible to match the
						// pen mode that was just restored.
						textBtn.setBackgroundResource(R.drawable.transparent);
						penBtn.setBackgroundResource(R.drawable.roundlayouts_pressed);
						shapeBtn.setBackgroundResource(R.drawable.transparent);
						objBtn.setBackgroundResource(R.drawable.transparent);
						eraseBtn.setBackgroundResource(R.drawable.transparent);
						undoBtn.setVisibility(View.VISIBLE);
					}
				}, 50);

			}
		};

		textBtn.setOnClickListener(textListener);
		penBtn.setOnClickListener(penListener);
		objBtn.setOnClickListener(objListener);
		shapeBtn.setOnClickListener(shapeListener);
		eraseBtn.setOnClickListener(eraseListener);
		saveBtn.setOnClickListener(saveListener);
		drawBackButton.setOnClickListener(drawBackListener);
		chooser.setOnClickListener(chooserListener);
		cancelBtn.setOnClickListener(cancelListener);
		colorpicker.setOnClickListener(colorpickerListener);
		sendBtn.setOnClickListener(sendListener);
	}

	/**
	 * Tries path + name + i + ext and counts up until the name is free, one recursive call for
	 * each taken name. For example, scan1.jpg taken gives scan2.jpg. The file is only named here,
	 * not created, so two calls made before any save return the same name.
	 */
	public File createFile(String path, String name, String ext, int i) {
		if (CheckFileExist.checkFile(path + name + i + ext)) {
			return createFile(path, name, ext, ++i);
		} else {
			return new File(path + name + i + ext);
		}
	}

	public void alert() {

		// The menu dialog. Help opens the bundled help page. Profile and feedback return to
		// FragmentActivity with page 0 or 1 and close this page. Close only dismisses the dialog.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoglayout);
		dialog.setCancelable(true);

		Button help = (Button) dialog.findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				help();
			}
		});

		Button profile = (Button) dialog.findViewById(R.id.profile);
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent profile = new Intent(PaintActivity.this,
						FragmentActivity.class);

				profile.putExtra("page", 0);

				startActivity(profile);
				finish();
			}
		});

		Button feedback = (Button) dialog.findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent feedback = new Intent(PaintActivity.this,
						FragmentActivity.class);

				feedback.putExtra("page", 1);
				startActivity(feedback);
				finish();
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.closeChooser);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Opens the text dialog. Saving turns the typed text into a bitmap, recolours it if a colour
	 * was confirmed, and adds it to the drawing view as a placed item.
	 */
	public void alertText() {
		// ---Text dialog---
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.textdialog);
		dialog.setCancelable(true);

		final Button saveT = (Button) dialog.findViewById(R.id.text);
		final Button changeColor = (Button) dialog.findViewById(R.id.color);

		final EditText textET = (EditText) dialog.findViewById(R.id.textET);

		// Turning off subpixel text and turning on anti-aliasing set how the glyphs appear in the
		// captured bitmap.
		Paint fontPaint = textET.getPaint();

		fontPaint.setAntiAlias(true);
		fontPaint.setTextSize(textET.getTextSize());
		fontPaint.setSubpixelText(false);

		// WRAP_CONTENT sizes the field to its text. The captured bitmap has the field's size.
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		textET.setLayoutParams(lp);

		saveT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				text = textET.getText().toString();

				LogService.log("in alert text", "text = " + text);

				// The cursor, suggestions, composing underline and background are removed before
				// capture, so that only the glyphs end up in the bitmap.
				textET.setCursorVisible(false);
				textET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				textET.clearComposingText();
				textET.setBackgroundColor(Color.TRANSPARENT);
				textET.setDrawingCacheEnabled(true);
				Bitmap src = textET.getDrawingCache();
				// b has to be made from the cache before destroyDrawingCache releases it.
				Bitmap b = Bitmap.createBitmap(src);
				textET.destroyDrawingCache();
				// colorchanged is one-shot. It is set when a colour is chosen with Ok and cleared
				// by the next text or shape placement.
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					// adjust gives every visible pixel the same colour, so soft glyph edges become
					// solid. For example, an edge pixel with alpha 40 takes the chosen colour and
					// that colour's own alpha.
					Bitmap bitmap_new = adjust(b, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(b);
				}
				dialog.dismiss();
			}
		});

		changeColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ColorPickerDialog d = new ColorPickerDialog(PaintActivity.this,
						Color.WHITE);

				d.setAlphaSliderVisible(true);

				// Ok only records the colour and sets the flag. The text is recoloured when Save
				// is pressed.
				d.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						colorchanged = true;
						color = d.getColor();
					}
				});

				d.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				d.show();
			}
		});

		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// ---end dialog text---

	}

	/**
	 * Shows the stock image dialog. Each of the eleven buttons closes the dialog, decodes its
	 * drawable (p1 to p11) and adds it to the drawing view unchanged.
	 */
	public void alertPics() {

		// ---pics dialog---
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.picturedialog);
		dialog.setCancelable(true);

		ImageButton pic1 = (ImageButton) dialog.findViewById(R.id.imageButton1);
		pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic1");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p1);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic2 = (ImageButton) dialog.findViewById(R.id.imageButton2);
		pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic2");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p2);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic3 = (ImageButton) dialog.findViewById(R.id.imageButton3);
		pic3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic3");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p3);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic4 = (ImageButton) dialog.findViewById(R.id.imageButton4);
		pic4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic4");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p4);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic5 = (ImageButton) dialog.findViewById(R.id.imageButton5);
		pic5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic5");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p5);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic6 = (ImageButton) dialog.findViewById(R.id.imageButton6);
		pic6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic6");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p6);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic7 = (ImageButton) dialog.findViewById(R.id.imageButton7);
		pic7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic7");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p7);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic8 = (ImageButton) dialog.findViewById(R.id.imageButton8);
		pic8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic8");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p8);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic9 = (ImageButton) dialog.findViewById(R.id.imageButton9);
		pic9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic9");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p9);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic10 = (ImageButton) dialog
				.findViewById(R.id.imageButton10);
		pic10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic10");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p10);
				myView.addBitmap(icon);
			}
		});

		ImageButton pic11 = (ImageButton) dialog
				.findViewById(R.id.imageButton11);
		pic11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic11");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.p11);
				myView.addBitmap(icon);
			}
		});

		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// ---end dialog---

	}

	/**
	 * Shows the shape dialog with six outline and filled shapes, plus a colour button. A shape is
	 * recoloured through adjust only if a colour was confirmed after the last placement.
	 */
	public void alertShapes() {

		// ---shapes dialog---
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.shapedialog);
		dialog.setCancelable(true);

		ImageButton pic1 = (ImageButton) dialog.findViewById(R.id.shape1);
		pic1.setOnClickListener(new View.OnClickListener() {
			private Bitmap bitmap_new;

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.circle);
				// The flag is cleared after this placement, so the next shape comes out in its
				// drawable colours unless a colour is picked again.
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					bitmap_new = adjust(icon, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(icon);
				}

			}
		});

		ImageButton pic2 = (ImageButton) dialog.findViewById(R.id.shape2);
		pic2.setOnClickListener(new View.OnClickListener() {
			private Bitmap bitmap_new;

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic2");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.rectangle);
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					bitmap_new = adjust(icon, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(icon);
				}
			}
		});

		ImageButton pic3 = (ImageButton) dialog.findViewById(R.id.shape3);
		pic3.setOnClickListener(new View.OnClickListener() {
			private Bitmap bitmap_new;

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic3");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.diamond);
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					bitmap_new = adjust(icon, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(icon);
				}
			}
		});

		ImageButton pic4 = (ImageButton) dialog.findViewById(R.id.shape4);
		pic4.setOnClickListener(new View.OnClickListener() {
			private Bitmap bitmap_new;

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic4");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.circle_full);
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					bitmap_new = adjust(icon, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(icon);
				}
			}
		});

		ImageButton pic5 = (ImageButton) dialog.findViewById(R.id.shape5);
		pic5.setOnClickListener(new View.OnClickListener() {
			private Bitmap bitmap_new;

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic5");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.rectangle_full);
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					bitmap_new = adjust(icon, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(icon);
				}
			}
		});

		ImageButton pic6 = (ImageButton) dialog.findViewById(R.id.shape6);
		pic6.setOnClickListener(new View.OnClickListener() {
			private Bitmap bitmap_new;

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogService.log("dialogalert", "pic6");
				Bitmap icon = BitmapFactory.decodeResource(getBaseContext()
						.getResources(), R.drawable.arrow);
				if (colorchanged) {
					LogService.log("dialogalert", "pic1");
					bitmap_new = adjust(icon, color);
					colorchanged = false;
					myView.addBitmap(bitmap_new);
				} else {
					colorchanged = false;
					myView.addBitmap(icon);
				}
			}
		});

		// This picker works like the one in the text dialog. Because both set the same color and
		// colorchanged fields, a colour picked in either dialog applies to the next text or shape.
		Button changeColor = (Button) dialog.findViewById(R.id.changeColor);
		changeColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ColorPickerDialog d = new ColorPickerDialog(PaintActivity.this,
						Color.WHITE);

				d.setAlphaSliderVisible(true);

				d.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						colorchanged = true;
						color = d.getColor();
					}
				});

				d.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				d.show();
			}
		});

		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
		// ---end dialog---

	}

	/**
	 * Yes opens the save dialog, which leaves the page after saving. No leaves without saving,
	 * with the same extras as a direct back. Cancel closes the dialog and keeps the page open.
	 */
	public void alertBack(final Context context) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.backdialog);
		dialog.setCancelable(true);

		Button yes = (Button) dialog.findViewById(R.id.yesBack);
		Button no = (Button) dialog.findViewById(R.id.noBack);
		Button cancel = (Button) dialog.findViewById(R.id.cancelBack);

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The page leaves only after alertSaverOnExit has saved. If the video frame cannot
				// be read, the page stays open with a message.
				alertSaverOnExit();
			}
		});

		no.setOnClickListener(new View.OnClickListener() { // "No" button leaves
															// without saving
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				cancelled = 1;

				Intent back = new Intent(PaintActivity.this,
						FragmentActivity.class);

				back.putExtra("page", -1);
				back.putExtra("fromList", false);
				back.putExtra("fromAppLibrary", fromAppLibrary);
				startActivity(back);
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Loads the bundled help page from the app's assets into a WebView inside a dialog, with
	 * JavaScript, zoom and plugins turned on.
	 */
	public void help() {

		// ---help dialog---
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.helplayout);
		dialog.setCancelable(true);

		WebView webview = (WebView) dialog.findViewById(R.id.helpWebView);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new MyWVClient());
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setSupportZoom(true);

		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.getPluginState();
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webview.loadUrl("file:///android_asset/help.html");
		dialog.show();
		// ---end dialog---

	}

	/**
	 * Loads every link in the same WebView and returns true, so navigation stays inside the help
	 * dialog.
	 */
	private class MyWVClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}
	}

	@Override
	public void onBackPressed() {
		// Works like the back button on screen. It leaves at once when nothing is marked as
		// edited, and asks first otherwise.
		if (edited == false && nopictures == true) {
			cancelled = 1;

			Intent back = new Intent(this, FragmentActivity.class);

			back.putExtra("page", -1);
			back.putExtra("fromList", false);
			back.putExtra("fromAppLibrary", fromAppLibrary);
			startActivity(back);
			finish();

		} else {
			alertBack(this);
		}
	}

	/**
	 * Decodes at the file's own size (inScaled false) and prefers ARGB_8888, using a 16 KB scratch
	 * buffer. It returns null when the data cannot be decoded.
	 */
	public final Bitmap loadBitmap(FileDescriptor fd) {
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inScaled = false;
		mOptions.inDither = true;
		mOptions.inTempStorage = new byte[16 * 1024];
		mOptions.inPurgeable = true;
		mOptions.inInputShareable = true;
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeFileDescriptor(fd, null, mOptions);
	}

	/**
	 * Draws bm through a scaling matrix onto a new bitmap of the target size, with bitmap
	 * filtering. Note that height comes before width in the arguments. For example, 2000x1500 to
	 * 800x600 scales both axes by 0.4.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth,
			Bitmap.Config targetConfig) {

		Paint bitpaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight,
				targetConfig);

		Canvas c = new Canvas(resizedBitmap);

		c.drawBitmap(bm, matrix, bitpaint);
		return resizedBitmap;
	}

	/**
	 * Sets the pen colour, alpha included, and sends the paint to the view again.
	 */
	public void colorChanged(int color) {
		mPaint.setColor(color);
		myView.setPaint(mPaint);
	}

	/**
	 * time is in milliseconds and the retriever takes microseconds, hence the factor of 1000.
	 * OPTION_CLOSEST asks for the frame nearest that time and not the nearest key frame. The
	 * result is null if the path or the decode fails, and the retriever is released in every case.
	 */
	public Bitmap getVideoFrame(String path, long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;

		try {
			retriever.setDataSource(path);
			bitmap = retriever.getFrameAtTime(time * 1000,
					MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}

	/**
	 * Returns a bitmap the size of the paint layer, with the frame scaled to the layer's height
	 * (aspect kept), centred across it, and the paint layer drawn on top. For example, a 640x480
	 * frame under an 800x1060 layer becomes about 1413 wide, and left is about -307, so both sides
	 * are cut.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(),
				bmp2.getHeight(), bmp1.getConfig());

		float left = (bmp2.getWidth() - (bmp1.getWidth() * ((float) bmp2
				.getHeight() / bmp1.getHeight()))) / 2;
		float bmp1newW = (bmp1.getWidth() * ((float) bmp2.getHeight() / bmp1
				.getHeight()));

		Bitmap bmp1new = getResizedBitmap(bmp1, bmp2.getHeight(),
				(int) bmp1newW, bmp1.getConfig());

		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1new, left, 0, null);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		return bmOverlay;
	}

	// save when on screen buttons are clicked for saving
	public void alertSaver() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.savename_dialog);
		dialog.setCancelable(true);

		Button save = (Button) dialog.findViewById(R.id.save);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		final EditText saveET = (EditText) dialog.findViewById(R.id.saveName);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				String name = saveET.getText().toString();

				imgFile = createFile(mediaDir + File.separator, name, ".jpg", 1);

				if (!isVideo) {
					paintLayout.setDrawingCacheEnabled(true);
					com.selvitix.Util.Saver.saveImg(imgFile,
							paintLayout.getDrawingCache(), PaintActivity.this);

				} else if (isVideo) {
					paint.setDrawingCacheEnabled(true);
					LogService.log("savelistener", videoView.getCurrentPosition()
							+ "");

					Bitmap bitmapVideo = getVideoFrame(videoPath,
							videoView.getCurrentPosition());

					if (bitmapVideo != null) {
						Bitmap bitmapPaint = Bitmap.createBitmap(paint
								.getDrawingCache());

						Bitmap bitmapAll = overlay(bitmapVideo, bitmapPaint);

						// The merged bitmap is saved, not the raw frame, so the strokes appear in
						// the file.
						com.selvitix.Util.Saver.saveImg(imgFile, bitmapAll, PaintActivity.this);
					} else {
						Toast.makeText(
								PaintActivity.this,
								"Error extracting video frame.Please save and then Exit",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// save when back btn is clicked for saving
	public void alertSaverOnExit() {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.savename_dialog);
		dialog.setCancelable(true);

		Button save = (Button) dialog.findViewById(R.id.save);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		final EditText saveET = (EditText) dialog.findViewById(R.id.saveName);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				String name = saveET.getText().toString();

				imgFile = createFile(mediaDir + File.separator, name, ".jpg", 1);

				if (!isVideo) {
					paintLayout.setDrawingCacheEnabled(true);

					com.selvitix.Util.Saver.saveImg(imgFile,
							paintLayout.getDrawingCache(), PaintActivity.this);

					// leave paint page
					cancelled = 1;

					Intent back = new Intent(PaintActivity.this,
							FragmentActivity.class);

					back.putExtra("page", -1);
					back.putExtra("fromList", false);
					back.putExtra("fromAppLibrary", fromAppLibrary);

					startActivity(back);
					finish();
				} else if (isVideo) {
					paint.setDrawingCacheEnabled(true);

					LogService.log("savelistener", videoView.getCurrentPosition()
							+ "||video path: " + videoPath);

					Bitmap bitmapVideo = getVideoFrame(videoPath,
							videoView.getCurrentPosition());

					// Here the paint layer is captured before the frame check, while alertSaver
					// captures it only when a frame was read.
					Bitmap bitmapPaint = Bitmap.createBitmap(paint
							.getDrawingCache());

					if (bitmapVideo != null) {
						Bitmap bitmapAll = overlay(bitmapVideo, bitmapPaint);

						com.selvitix.Util.Saver.saveImg(imgFile, bitmapAll,
								PaintActivity.this);

						// leave paint page
						cancelled = 1;

						Intent back = new Intent(PaintActivity.this,
								FragmentActivity.class);

						back.putExtra("page", -1);
						back.putExtra("fromList", false);
						back.putExtra("fromAppLibrary", fromAppLibrary);

						startActivity(back);
						finish();
					} else {

						Toast.makeText(
								PaintActivity.this,
								"Error extracting video frame.Please save and then Exit",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Every tool listener calls this, in photo mode too. Setting isPlaying to false also ends the
	 * progress loop at its next run.
	 */
	public void pauseVideo() {
		videoView.pause();
		playBtn.setImageResource(R.drawable.play);
		isPlaying = false;
	}

	// paints every non-transparent pixel with the given color
	private Bitmap adjust(Bitmap bmp, int color) {
		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				bmp.getConfig());
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = bmp.getPixel(x, y);
				int A = Color.alpha(c);
				if (A != 0) {
					bitmap.setPixel(x, y, color);
				}
			}
		}

		return bitmap;

	}


	@Override
	protected void onPause() {
		// The check is needed because releasing a lock that is not held throws.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Only the current drawing view is told to clean up. Views removed by earlier cancels are
		// not.
		myView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Used by createFile to test whether a file name is already taken.
	 */
	public static class CheckFileExist {

		public static boolean checkFile(String filePath) {
			File file = new File(filePath);
			return file.exists();
		}
	}

}
