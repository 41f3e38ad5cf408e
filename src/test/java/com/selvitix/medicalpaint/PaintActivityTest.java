/*
 * Drives the paint activity under Robolectric with a grey 640 by 480 JPEG or an empty video file
 * on external storage, then checks the result mostly through the pixels of saved files. open
 * builds the activity from an intent carrying a path and the isVideo and fromAppLibrary flags.
 * drag, click and tap stand in for the user, and save goes through the save dialog and decodes the
 * written file. Background tasks run in place and the looper is idled after each step, so every
 * effect is done before its assertion. Colours are compared with a tolerance because JPEG changes
 * pixel values slightly.
 */
package com.selvitix.medicalpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvitix.medicalpaint.FragmentActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.selvitix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Drawing on a picture or a video, placing text, pictures and shapes, saving, sharing, resetting
 * and leaving the paint screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintActivityTest {
	/**
	 * The fill colour of every test picture, so any pixel left untouched by a stroke or shape
	 * should come back close to it.
	 */
	private static final int GREY = Color.rgb(200, 200, 200);
	private PaintActivity paint;

	@Before
	public void runTasksInPlace() {
		// Runs each AsyncTask body at once on the calling thread, so saving and sharing have
		// finished writing when the next line checks the file.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
	}

	/**
	 * Creates the parent folders so that writing the file or asking for it never fails on a
	 * missing directory.
	 */
	private static File external(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Lets 200 ms of posted and delayed main-looper work run after each step.
	 */
	private static void idle() {
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private void openPicture(boolean fromAppLibrary) throws IOException {
		File photo = external("DCIM/photo.jpg");
		Bitmap grey = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		grey.eraseColor(GREY);
		FileOutputStream out = new FileOutputStream(photo);
		grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The picture path and both flags travel as intent extras, the same way the activity
		// receives them in every test.
		open(new Intent().putExtra("selectedImagePath", photo.getPath()).putExtra("isVideo", false)
				.putExtra("fromAppLibrary", fromAppLibrary));
	}

	private void open(Intent intent) {
		// The main screen has made the media folder by the time a picture is opened.
		external("SelviTix/media/").mkdirs();
		// setup runs create, start and resume, so the picture is loaded and the drawing view is
		// laid out before idle runs the remaining posted work.
		paint = Robolectric.buildActivity(PaintActivity.class, intent).setup().get();
		idle();
	}

	private void click(int id) {
		tap(paint.findViewById(id));
	}

	private void touch(int action, float x, float y) {
		// Down and event times are zero and meta state is 0; only the action and position matter
		// to the drawing view.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		paint.myView.dispatchTouchEvent(event);
		event.recycle();
		// Robolectric draws no frames: the screen's redraw after each move is done here.
		paint.myView.draw(new Canvas(Bitmap.createBitmap(paint.width, paint.height, Bitmap.Config.ARGB_8888)));
	}

	/** Drags a finger from one point to another on the drawing. */
	private void drag(float x1, float y1, float x2, float y2) {
		// One down, ten evenly spaced moves and one up: from 40 to 200 the moves fall at 56, 72
		// and so on, ending at 200.
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle();
	}

	/** Saves through the save dialog and returns the file's pixels. */
	private Bitmap save(String name, String expectedFile) {
		// The name typed in the dialog gets a running number: saving "exam" twice writes exam1.jpg
		// and then exam2.jpg.
		click(R.id.saveBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.saveName)).setText(name);
		tap(dialog.findViewById(R.id.save));
		File saved = new File(Environment.getExternalStorageDirectory(), "SelviTix/media/" + expectedFile);
		assertTrue(saved.exists());
		return BitmapFactory.decodeFile(saved.getPath());
	}

	private static boolean near(int expected, int actual) {
		// Each of red, green and blue must differ by less than 40, which absorbs JPEG error while
		// still telling grey, black and strong colours apart.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	private void chooseColour(int color) {
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog lays out a colour panel, then the hidden alpha bar, then the red, green and
		// blue bars, so children 2 to 4 of the first bar's parent are red, green and blue.
		ViewGroup bars = (ViewGroup) ((SeekBar) findSeekBar(picker.getWindow().getDecorView())).getParent();
		((SeekBar) bars.getChildAt(2)).setProgress(Color.red(color));
		((SeekBar) bars.getChildAt(3)).setProgress(Color.green(color));
		((SeekBar) bars.getChildAt(4)).setProgress(Color.blue(color));
		// The positive button applies the choice; alpha keeps its starting value.
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Depth-first search that returns the first SeekBar in the view tree, or null if there is
	 * none.
	 */
	private static View findSeekBar(View view) {
		if (view instanceof SeekBar) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findSeekBar(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void penStrokeIsSavedOverThePicture() throws IOException {
		openPicture(false);
		assertEquals(paint.width, paint.bitmap.getWidth());
		// The picture is scaled to the screen width and keeps its 4:3 shape: a width of 320 gives
		// a height of 240.
		assertEquals(paint.width * 3 / 4, paint.bitmap.getHeight());
		drag(40, 100, 200, 100);
		Bitmap saved = save("exam", "exam1.jpg");
		assertEquals("Picture Saved", ShadowToast.getTextOfLatestToast());
		// The stroke runs along y = 100, so x = 120 lies on it, while y = 150 is 50 px away and
		// keeps the picture's grey.
		assertTrue(near(Color.BLACK, saved.getPixel(120, 100)));
		assertTrue(near(GREY, saved.getPixel(120, 150)));
		save("exam", "exam2.jpg");
	}

	@Test
	public void brushSizeColourEraserAndUndo() throws IOException {
		openPicture(false);
		// Before any picture is selected, the seek bar sets the brush width; here it is wide
		// enough to colour a pixel 16 px from the stroke's centre line.
		paint.seekBar.setProgress(40);
		click(R.id.button1);
		chooseColour(Color.RED);
		drag(40, 100, 200, 100);
		Bitmap saved = save("red", "red1.jpg");
		assertTrue(near(Color.RED, saved.getPixel(120, 100)));
		assertTrue(near(Color.RED, saved.getPixel(120, 116)));

		click(R.id.undo);
		drag(40, 200, 200, 200);
		click(R.id.eraseBtn);
		// The eraser brings back the picture underneath rather than painting a flat colour, so the
		// erased line reads as grey again.
		drag(40, 100, 200, 100);
		saved = save("clean", "clean1.jpg");
		assertTrue(near(GREY, saved.getPixel(120, 100)));
		// The line at y = 200 is drawn while red is still the pen colour.
		assertTrue(near(Color.RED, saved.getPixel(120, 200)));

		click(R.id.penBtn);
		drag(40, 150, 200, 150);
		// Undo removes the stroke just drawn at y = 150, so the saved file shows only the picture
		// there.
		click(R.id.undo);
		saved = save("undone", "undone1.jpg");
		assertTrue(near(GREY, saved.getPixel(120, 150)));
	}

	@Test
	public void pictureIsPlacedMovedScaledRotatedFadedAndRemoved() throws IOException {
		openPicture(false);
		click(R.id.objBtn);
		// Choosing a picture in the dialog adds exactly one placed item, 60 px wide and centred on
		// the drawing.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.imageButton11));
		assertEquals(1, paint.myView.bitmaps.size());
		int size = paint.myView.bitmaps.get(0).bitmap.getWidth();
		assertEquals(60, size);
		int cx = paint.width / 2;
		int cy = paint.height / 2;
		// The colour expected at the centre of that placed picture.
		int p11 = Color.rgb(0x39, 0x49, 0xAB);
		assertTrue(near(p11, save("pic", "pic1.jpg").getPixel(cx, cy)));

		// A drag that starts inside the picture moves it, so its colour now sits at 80,80 and the
		// centre shows grey again.
		drag(cx, cy, 80, 80);
		Bitmap moved = save("moved", "moved1.jpg");
		assertTrue(near(p11, moved.getPixel(80, 80)));
		assertTrue(near(GREY, moved.getPixel(cx, cy)));

		// The scale handle sits at the top-left corner, the rotate handle at the top-right one.
		float left = paint.myView.bitmaps.get(0).pX;
		float top = paint.myView.bitmaps.get(0).pY;
		// The drag starts 10 px left of the top-left corner, which grabs the scale handle; moving
		// outward changes the width.
		drag(left - 10, top, left - 50, top - 40);
		assertNotEquals(size, paint.myView.bitmaps.get(0).bitmap.getWidth());
		float right = paint.myView.bitmaps.get(0).pX + paint.myView.bitmaps.get(0).bitmap.getWidth();
		top = paint.myView.bitmaps.get(0).pY;
		// The drag starts 20 px right of the top-right corner, which grabs the rotate handle and
		// turns the picture away from 0.
		drag(right + 20, top, right + 60, top + 60);
		assertNotEquals(0f, paint.myView.bitmaps.get(0).rectrotateVal, 0.01f);

		// While a picture is selected, the seek bar's value goes to that picture's alpha rather
		// than to the brush.
		paint.seekBar.setProgress(100);
		assertEquals(100, paint.myView.bitmaps.get(0).alpha);

		// A tap beside the picture leaves it; holding a finger on it for half a second selects it.
		drag(paint.width - 5, paint.height - 5, paint.width - 5, paint.height - 5);
		assertEquals(-1, paint.isPic);
		touch(MotionEvent.ACTION_DOWN, paint.myView.bitmaps.get(0).pX + 5, paint.myView.bitmaps.get(0).pY + 5);
		try {
			// The finger stays down for 800 ms of real time, longer than the half-second hold, and
			// idle then runs whatever was posted meanwhile.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
		touch(MotionEvent.ACTION_UP, paint.myView.bitmaps.get(0).pX + 5, paint.myView.bitmaps.get(0).pY + 5);
		assertEquals(1, paint.isPic);

		// A touch on the delete handle, below the picture's bottom-left corner, offers "Remove".
		left = paint.myView.bitmaps.get(0).pX;
		float bottom = paint.myView.bitmaps.get(0).pY + paint.myView.bitmaps.get(0).bitmap.getHeight();
		// Pressing 10 px left of and 20 px below the bottom-left corner hits the delete handle,
		// which shows a popup with one "Remove" item.
		touch(MotionEvent.ACTION_DOWN, left - 10, bottom + 20);
		PopupWindow remove = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(remove.isShowing());
		View item = remove.getContentView().findViewById(R.id.tv_title);
		assertEquals("Remove", ((android.widget.TextView) item).getText().toString());
		tap(item);
		assertEquals(0, paint.myView.bitmaps.size());
		// With the picture removed, its last position shows only grey.
		assertTrue(near(GREY, save("gone", "gone1.jpg").getPixel(80, 80)));
	}

	@Test
	public void shapesAreTintedWithChosenColourAndTextIsPlaced() throws IOException {
		openPicture(false);
		click(R.id.shapeBtn);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.shape4));
		int cx = paint.width / 2;
		int cy = paint.height / 2;
		// The first shape is drawn in its default colour, expected at the centre of the drawing.
		assertTrue(near(Color.rgb(0xC6, 0x28, 0x28), save("shape", "shape1.jpg").getPixel(cx, cy)));

		click(R.id.shapeBtn);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.changeColor));
		chooseColour(Color.GREEN);
		// The colour picker was shown after the shape dialog, so the shape dialog is the
		// second-last one shown, and it is still used to pick the next shape.
		Dialog shapes = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		tap(shapes.findViewById(R.id.shape5));
		assertEquals(2, paint.myView.bitmaps.size());
		assertTrue(near(Color.GREEN, save("shape", "shape2.jpg").getPixel(cx, cy)));

		click(R.id.textBtn);
		Dialog text = ShadowDialog.getLatestDialog();
		// A colour dialog closed with Cancel leaves the text black.
		tap(text.findViewById(R.id.color));
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		((EditText) text.findViewById(R.id.textET)).setText("Molar");
		// Lets any work posted by the text change run before the text is placed.
		idle();
		tap(text.findViewById(R.id.text));
		assertEquals(3, paint.myView.bitmaps.size());
		Bitmap placed = paint.myView.bitmaps.get(2).originalBitmap;
		boolean dark = false;
		// Scans every pixel of the unscaled text image for one that is not transparent and is
		// close to black, which shows the text kept the default colour.
		for (int x = 0; x < placed.getWidth(); x++) {
			for (int y = 0; y < placed.getHeight(); y++) {
				dark |= Color.alpha(placed.getPixel(x, y)) > 0 && near(Color.BLACK, placed.getPixel(x, y));
			}
		}
		assertTrue(dark);
	}

	@Test
	public void shareWritesNumberedPictureAndOffersIt() throws IOException {
		openPicture(false);
		drag(40, 100, 200, 100);
		click(R.id.sendBtn);
		// Sharing writes a numbered "pic" file to the media folder before offering it.
		File shared = new File(Environment.getExternalStorageDirectory(), "SelviTix/media/pic1.jpg");
		assertTrue(shared.exists());
		Intent chooser = shadowOf(paint).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose stream extra must be the file URI of that
		// picture.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		click(R.id.sendBtn);
		// A second share takes the next number instead of overwriting pic1.jpg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SelviTix/media/pic2.jpg").exists());
	}

	private void openVideo() throws IOException {
		File video = external("Movies/implant.mp4");
		// An empty file is enough, since only the path reaches the video view.
		new FileOutputStream(video).close();
		open(new Intent().putExtra("selectedVideoPath", video.getPath()).putExtra("isVideo", true)
				.putExtra("fromAppLibrary", true));
	}

	@Test
	public void videoPlaysPausesSeeksAndSavesDrawingOverFrame() throws IOException {
		openVideo();
		VideoView video = paint.videoView;
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(external("Movies/implant.mp4").getPath(), shadow.getVideoPath());
		// The video is started as soon as the screen opens.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals(View.VISIBLE, paint.findViewById(R.id.pauseBtn).getVisibility());

		click(R.id.pauseBtn);
		assertFalse(video.isPlaying());
		// When playback pauses, the button switches to the play icon.
		assertEquals(R.drawable.play, shadowOf(((ImageButton) paint.findViewById(R.id.pauseBtn)).getDrawable()).getCreatedFromResId());
		click(R.id.pauseBtn);
		assertTrue(video.isPlaying());

		shadow.setDuration(10000);
		// Calls the prepared listener the activity registered, with the duration set, so the
		// activity sizes the seek bar from it.
		shadow.getOnPreparedListener().onPrepared(null);
		SeekBar bar = (SeekBar) paint.findViewById(R.id.videoBar);
		assertEquals(10000, bar.getMax());
		tap(bar);
		int position = video.getCurrentPosition();
		// The tap seeks to about halfway: 5000 of 10000 ms, within 500 ms.
		assertEquals(5000, position, 500);

		drag(40, 100, 200, 100);
		click(R.id.saveBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.saveName)).setText("frame");
		tap(dialog.findViewById(R.id.save));
		// No frame exists yet for the current time, so saving fails with this toast and writes
		// nothing.
		assertEquals("Error extracting video frame.Please save and then Exit", ShadowToast.getTextOfLatestToast());

		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// The frame is registered at the current position converted from milliseconds to
		// microseconds, the unit the metadata retriever uses for frame times.
		ShadowMediaMetadataRetriever.addFrame(external("Movies/implant.mp4").getPath(), position * 1000L, frame);
		Bitmap saved = save("frame", "frame1.jpg");
		assertTrue(near(Color.BLACK, saved.getPixel(120, 100)));
		// The stroke is drawn over the frame, and the frame's blue shows wherever nothing was
		// drawn.
		assertTrue(near(Color.BLUE, saved.getPixel(paint.width / 2, 150)));
	}

	@Test
	public void missingPathToastsAndReturnsToTheApp() throws IOException {
		for (boolean isVideo : new boolean[] { false, true }) {
			// A null path is tried for a picture and then for a video; each must toast, restart
			// the main screen and finish.
			open(new Intent().putExtra(isVideo ? "selectedVideoPath" : "selectedImagePath", (String) null)
					.putExtra("isVideo", isVideo).putExtra("fromAppLibrary", false));
			// Idles a full second so that a delayed exit has happened.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(isVideo ? "Video path is not available" : "Image path is not available",
					ShadowToast.getTextOfLatestToast());
			assertEquals(FragmentActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
			assertTrue(paint.isFinishing());
		}

		// A picture that is gone, or a file that holds no picture, is treated alike.
		File notes = external("DCIM/notes.jpg");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("no picture".getBytes());
		out.close();
		// One path points to no file and the other to a file that cannot be decoded as a picture.
		for (File picture : new File[] { external("DCIM/gone.jpg"), notes }) {
			open(new Intent().putExtra("selectedImagePath", picture.getPath()).putExtra("isVideo", false)
					.putExtra("fromAppLibrary", false));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals("Image path is not available", ShadowToast.getTextOfLatestToast());
			assertTrue(paint.isFinishing());
		}
	}

	@Test
	public void resetClearsTheDrawing() throws IOException {
		openPicture(false);
		drag(40, 100, 200, 100);
		click(R.id.cancelBtn);
		// Reset removes the stroke, so the saved file is plain grey where it was.
		assertTrue(near(GREY, save("reset", "reset1.jpg").getPixel(120, 100)));
		click(R.id.backDrawBtn);
		// After a reset, back leaves at once without asking to save.
		assertTrue(paint.isFinishing());
	}

	@Test
	public void backWithoutEditsReturnsToLibrary() throws IOException {
		openPicture(true);
		paint.onBackPressed();
		Intent back = shadowOf(paint).getNextStartedActivity();
		assertEquals(FragmentActivity.class.getName(), back.getComponent().getClassName());
		// A picture opened from the app's library returns with page -1 and the fromAppLibrary flag
		// set.
		assertEquals(-1, back.getIntExtra("page", 0));
		assertTrue(back.getBooleanExtra("fromAppLibrary", false));
		assertTrue(paint.isFinishing());
	}

	private Dialog backDialog() throws IOException {
		openPicture(false);
		drag(40, 100, 200, 100);
		click(R.id.backDrawBtn);
		// With a stroke on the drawing, back shows a dialog instead of leaving.
		assertFalse(paint.isFinishing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void backWithEditsAsksToSave() throws IOException {
		// Cancel closes the dialog and starts nothing, so the activity stays open.
		tap(backDialog().findViewById(R.id.cancelBack));
		assertFalse(paint.isFinishing());
		assertNull(shadowOf(paint).getNextStartedActivity());

		tap(backDialog().findViewById(R.id.noBack));
		assertTrue(paint.isFinishing());
		// No leaves without writing a file.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SelviTix/media/leave1.jpg").exists());

		// Yes goes through the save dialog, then writes leave1.jpg, returns to the main screen and
		// finishes.
		tap(backDialog().findViewById(R.id.yesBack));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.saveName)).setText("leave");
		tap(name.findViewById(R.id.save));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SelviTix/media/leave1.jpg").exists());
		assertTrue(paint.isFinishing());
		assertEquals(FragmentActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensProfileAndFeedbackPages() throws IOException {
		openPicture(false);
		click(R.id.chooser2);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.help));
		WebView help = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.helpWebView);
		// Help opens a dialog whose web view loads the help page from the app's assets.
		assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
		click(R.id.chooser2);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.profile));
		// Profile returns to the main screen with page 0, and feedback with page 1.
		assertEquals(0, shadowOf(paint).getNextStartedActivity().getIntExtra("page", -1));
		assertTrue(paint.isFinishing());

		// Profile finished the activity, so a new one is opened to try feedback.
		openPicture(false);
		click(R.id.chooser2);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.feedback));
		assertEquals(1, shadowOf(paint).getNextStartedActivity().getIntExtra("page", -1));
	}
}
