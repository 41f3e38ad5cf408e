/*
 * Tests the main screen under Robolectric. The gallery and video pickers get their results from a
 * small content provider that maps a URI path to a file under external storage. It also covers the
 * camera with its cancel and recreation cases, the long-press hint, the buttons that open the
 * library and the saved-pictures browser, and the browser's listing, opening and deletion. pick
 * clicks a picker, feeds its pending request an OK result carrying a URI, and returns the activity
 * started in answer.
 */
package com.selvitix.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvitix.R;
import com.selvitix.medicalpaint.FragmentActivity;
import com.selvitix.medicalpaint.FragmentActivityTest;
import com.selvitix.medicalpaint.PaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The main screen's pickers, camera, hints and buttons, and the saved-pictures browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	/** Answers a MediaStore query with the file under external storage named by the URI's path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Must return true or the provider counts as failed to load.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row holds one value, so only a one-column projection fits it; that column holds
			// the file path.
			MatrixCursor cursor = new MatrixCursor(projection);
			// A picture since removed from the store is not found.
			if (!uri.getPath().startsWith("/removed")) {
				// For example, the path /DCIM/tooth.jpg answers with the storage root followed by
				// /DCIM/tooth.jpg.
				cursor.addRow(new Object[]{Environment.getExternalStorageDirectory() + uri.getPath()});
			}
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static File media(String name) throws IOException {
		// Marks storage mounted first, so the app treats the files as readable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "SelviTix/media/" + name);
		file.getParentFile().mkdirs();
		// Creates an empty file; only its name and existence are used.
		new FileOutputStream(file).close();
		return file;
	}

	private static Intent pick(FragmentActivity activity, int button, Uri picked) {
		activity.findViewById(button).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// The button starts an activity for a result; its intent is taken here so the result can
		// be tied to that same request.
		Intent request = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		// Returns what the activity started after handling the result, such as the paint screen.
		return shadow.getNextStartedActivity();
	}

	@Test
	public void galleryPictureAndVideoOpenPaintScreen() {
		// Registers the fake provider under the authority the test URIs use.
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		FragmentActivity activity = FragmentActivityTest.openRegistered();
		String ext = Environment.getExternalStorageDirectory().getPath();
		Intent paint = pick(activity, R.id.opengallery, Uri.parse("content://media.test/DCIM/tooth.jpg"));
		assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
		assertEquals(ext + "/DCIM/tooth.jpg", paint.getStringExtra("selectedImagePath"));
		assertFalse(paint.getBooleanExtra("isVideo", true));
		// Both extras are asserted with the opposite default, so each must be present and false.
		assertFalse(paint.getBooleanExtra("fromAppLibrary", true));
		assertTrue(activity.isFinishing());

		activity = FragmentActivityTest.openRegistered();
		paint = pick(activity, R.id.videoButton, Uri.parse("content://media.test/Movies/implant.mp4"));
		assertEquals(ext + "/Movies/implant.mp4", paint.getStringExtra("selectedVideoPath"));
		assertTrue(paint.getBooleanExtra("isVideo", false));

		// A picture the store no longer finds opens the paint screen without a path.
		paint = pick(FragmentActivityTest.openRegistered(), R.id.opengallery, Uri.parse("content://media.test/removed.jpg"));
		assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
		// The provider returns no row for a path under /removed, and PaintActivity is still opened
		// without a path.
		assertNull(paint.getStringExtra("selectedImagePath"));
	}

	@Test
	public void remotePicturesAndVideosAreRefused() {
		Intent main = pick(FragmentActivityTest.openRegistered(), R.id.opengallery,
				Uri.parse("content://com.android.gallery3d.provider/picasa/item/5"));
		// A URI from any other authority is refused with a toast, and the main activity is started
		// again.
		assertEquals("Picture must be on local memory!!", ShadowToast.getTextOfLatestToast());
		assertEquals(FragmentActivity.class.getName(), main.getComponent().getClassName());

		pick(FragmentActivityTest.openRegistered(), R.id.videoButton, Uri.parse("content://com.dropbox.android/v.mp4"));
		assertEquals("Video must be on local memory!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraPhotoOpensPaintScreenAndCancelToasts() {
		FragmentActivity activity = FragmentActivityTest.openRegistered();
		activity.findViewById(R.id.takepic).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String photo = new File(Environment.getExternalStorageDirectory(), "SelviTix/media/test.jpg").getPath();
		// The camera is told to write to test.jpg under SelviTix/media, and that path is what the
		// paint screen later receives.
		assertEquals(Uri.fromFile(new File(photo)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(activity).getNextStartedActivity().getStringExtra("selectedImagePath"));

		activity = FragmentActivityTest.openRegistered();
		activity.findViewById(R.id.takepic).performClick();
		camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("No picture taken", ShadowToast.getTextOfLatestToast());
		// A cancelled capture toasts and restarts the main activity with page -1.
		assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("page", 0));

		// The photo is still found when the screen was rebuilt while the camera was open.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		controller.get().findViewById(R.id.takepic).performClick();
		camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// Recreating the activity between request and result checks that the photo path is not
		// kept only in the instance that made the request.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(controller.get()).getNextStartedActivity().getStringExtra("selectedImagePath"));
	}

	@Test
	public void longPressShowsHintAndButtonsOpenLibraryAndBrowser() {
		FragmentActivity activity = FragmentActivityTest.openRegistered();
		activity.findViewById(R.id.applib).performLongClick();
		// A long press shows a popup whose title text explains the button.
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		TextView text = (TextView) hint.getContentView().findViewById(R.id.tv_title);
		assertEquals("In the App library you can download videos, and play them.", text.getText().toString());

		activity.findViewById(R.id.applib).performClick();
		assertTrue(FragmentActivityTest.shown(activity) instanceof AppLibraryFragment);
		// Back from the library returns to main, where the Saved button is clicked next.
		activity.onBackPressed();
		FragmentActivityTest.shown(activity);
		activity.findViewById(R.id.saved).performClick();
		assertTrue(FragmentActivityTest.shown(activity) instanceof FileBrowser);
	}

	private static FragmentActivity browser() {
		FragmentActivity activity = FragmentActivityTest.openRegistered();
		activity.findViewById(R.id.saved).performClick();
		// Idles so the browser fragment is in place before its views are looked up.
		FragmentActivityTest.shown(activity);
		return activity;
	}

	@Test
	public void browserListsSavedPicturesAndOpensOne() throws IOException {
		File first = media("a1.jpg");
		media("b1.jpg");
		FragmentActivity activity = browser();
		ListView list = (ListView) activity.findViewById(R.id.listViewBrowser);
		BaseAdapter adapter = (BaseAdapter) list.getAdapter();
		assertEquals(2, adapter.getCount());
		// The browser's order is not relied on, so the row is found by its name; clicking its
		// parent row opens that file.
		for (int i = 0; i < 2; i++) {
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.fileName);
			if (name.getText().toString().equals("a1.jpg")) {
				((android.view.View) name.getParent()).performClick();
			}
		}
		Intent paint = shadowOf(activity).getNextStartedActivity();
		assertEquals(first.getAbsolutePath(), paint.getStringExtra("selectedImagePath"));
		// Opening a picture hands its absolute path to the paint screen and finishes this
		// activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void browserDeletesTickedPicturesAndCancelReturnsToMain() throws IOException {
		File doomed = media("a1.jpg");
		File kept = media("b1.jpg");
		FragmentActivity activity = browser();
		ListView list = (ListView) activity.findViewById(R.id.listViewBrowser);
		android.view.View ticked = null;
		int other = 0;
		for (int i = 0; i < 2; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.fileName)).getText().toString().equals("a1.jpg")) {
				((CheckBox) row.findViewById(R.id.cb)).setChecked(true);
				ticked = row;
			} else {
				other = i;
			}
		}
		// Scrolled away and reused for the other file, the ticked row shows that file unticked.
		assertFalse(((CheckBox) list.getAdapter().getView(other, ticked, list).findViewById(R.id.cb)).isChecked());
		activity.findViewById(R.id.importBtn).performClick();
		// Import asks for confirmation; OK deletes only the ticked file and the browser stays
		// open.
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertTrue(FragmentActivityTest.shown(activity) instanceof FileBrowser);
		assertFalse(doomed.exists());
		assertTrue(kept.exists());
		// The list view is looked up again, since the browser may have rebuilt it.
		list = (ListView) activity.findViewById(R.id.listViewBrowser);
		// The list is refreshed and shows only the file left.
		assertEquals(1, list.getAdapter().getCount());

		activity.findViewById(R.id.cancelBtn).performClick();
		// Cancel returns to the main screen.
		assertTrue(FragmentActivityTest.shown(activity) instanceof MainFragment);
	}
}
