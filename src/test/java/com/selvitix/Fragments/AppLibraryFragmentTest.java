/*
 * Drives the video library screen under Robolectric with finger-like taps. It opens
 * FragmentActivity on the library page and places empty video files on external storage to stand
 * for finished downloads. It reads the queued requests back from the shadow DownloadManager and
 * completes them with ACTION_DOWNLOAD_COMPLETE broadcasts. The helpers find the page actually on
 * screen, scroll category rows into view before tapping, and confirm a tile's download dialog. The
 * tests cover the category list and tiles, paging, playing or fetching one video, failure toasts,
 * the registration prompt, category and full downloads with their wake lock, the no-network case
 * and the category grid adapter.
 */
package com.selvitix.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvitix.medicalpaint.FragmentActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitix.Adapters.CategoriesGridViewAdapter;
import com.selvitix.Entity.Video;
import com.selvitix.Entity.Videos;
import com.selvitix.R;
import com.selvitix.ViewPager.TutorialViewBuilder;
import com.selvitix.medicalpaint.FragmentActivity;
import com.selvitix.medicalpaint.FragmentActivityTest;
import com.selvitix.medicalpaint.PaintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The video library's categories and pages, one video's play or download, downloading a category
 * or everything, and the category grid adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLibraryFragmentTest {
	private FragmentActivity activity;

	@Before
	public void runTasksInPlace() {
		// Runs every AsyncTask at once on the calling thread, so its effects are visible to the
		// next assertion without waiting on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
	}

	private static String video(String category, int nr) {
		// For example, video("Surgery", 10) gives the storage root plus
		// /SelviTix/media/Surgery/video10.mp4. It must match the destinations the app queues,
		// since queued() is keyed by them.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + category + "/video" + nr + ".mp4";
	}

	/** Puts a video's file in place, as a finished download would. */
	private static void present(String category, int nr) throws IOException {
		new File(video(category, nr)).getParentFile().mkdirs();
		// An empty file is enough here: the tests only rely on its existing.
		new File(video(category, nr)).createNewFile();
	}

	private void library(boolean registered) {
		if (registered) {
			// Opening a registered activity stores the profile in shared preferences; the activity
			// itself is not needed and is finished.
			FragmentActivityTest.openRegistered().finish();
		}
		// A page of -1 with fromAppLibrary set opens the library fragment, as FragmentActivityTest
		// also checks.
		activity = FragmentActivityTest.open(new Intent().putExtra("page", -1).putExtra("fromAppLibrary", true));
		FragmentActivityTest.shown(activity);
	}

	private void click(int id) {
		tap(activity.findViewById(id));
	}

	private void category(int position) {
		ListView list = (ListView) activity.findViewById(R.id.categoriesLV);
		// The list shows a few rows at a time: a finger scrolls the row into view first.
		list.setSelection(position);
		// Lets the list lay out after the selection, so the wanted row exists as a child before it
		// is tapped.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// it; for example, position 5 with row 3 first visible is child 2.
		tap(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** The page on screen: the pager keeps the next one laid out beside it. */
	private View page() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.EditorViewPager);
		for (int i = 0;; i++) {
			// The current page is the child whose left edge equals the pager's scroll offset. The
			// loop has no bound: it ends only on a match, so a page must be attached.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
	}

	private String pageLabel() {
		return ((TextView) activity.findViewById(R.id.pageNr)).getText().toString();
	}

	/** The queued downloads' destination paths, with their ids. */
	private static Map<String, Long> queued() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		Map<String, Long> paths = new HashMap<String, Long>();
		// Request ids are tried from 0 upward, skipping gaps, until as many requests have been
		// found as the shadow holds. Each destination path is stored with its id so a test can
		// complete a chosen video.
		for (long id = 0; paths.size() < shadow.getRequestCount(); id++) {
			if (shadow.getRequest(id) != null) {
				paths.put(shadowOf(shadow.getRequest(id)).getDestination().getPath(), id);
			}
		}
		return paths;
	}

	private static void complete(long id) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the main looper so the app's receiver handles the broadcast before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void categoriesAndTilesWithChosenOneInBlue() throws IOException {
		// Only the first Restorative video is on disk, so its tile plays and the others offer a
		// download.
		present("Restorative", 0);
		library(true);
		ListView list = (ListView) activity.findViewById(R.id.categoriesLV);
		// Eight categories; the chosen one (the first by default) is drawn blue and the rest
		// white.
		assertEquals(8, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("Restorative", first.getText().toString());
		assertEquals(Color.BLUE, first.getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(7, null, list)).getCurrentTextColor());
		// A category with a single page shows the page number without a total.
		assertEquals("page: 1", pageLabel());

		View tiles = page();
		assertEquals("Bridge", ((TextView) tiles.findViewById(R.id.name1)).getText().toString());
		assertEquals(R.drawable.crown, shadowOf(((ImageView) tiles.findViewById(R.id.image2)).getDrawable()).getCreatedFromResId());
		// The first tile's file exists, so its download mark is hidden; the second has none, so
		// its mark shows.
		assertEquals(View.INVISIBLE, tiles.findViewById(R.id.download1).getVisibility());
		assertEquals(View.VISIBLE, tiles.findViewById(R.id.download2).getVisibility());
		// This row's slot has no video in the category, so it is hidden.
		assertEquals(View.INVISIBLE, tiles.findViewById(R.id.row22).getVisibility());
		// A two-line name shows whole under its thumbnail.
		TextView name = (TextView) tiles.findViewById(R.id.name3);
		Rect shown = new Rect();
		assertTrue(name.getGlobalVisibleRect(shown));
		// A visible rect as tall as the view shows the name is not clipped, and the view at least
		// as tall as its text layout shows both lines fit.
		assertEquals(name.getHeight(), shown.height());
		assertTrue(name.getHeight() >= name.getLayout().getHeight());

		// Choosing another category turns its row blue and rebuilds the page with its videos.
		category(3);
		assertEquals(Color.BLUE, ((TextView) list.getAdapter().getView(3, null, list)).getCurrentTextColor());
		assertEquals("Veneer", ((TextView) page().findViewById(R.id.name1)).getText().toString());
	}

	@Test
	public void surgeryHasTwoPages() {
		library(true);
		category(2);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.EditorViewPager);
		// Surgery has two pages, and the label then shows the current page over the total.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("page: 1/2", pageLabel());
		assertEquals("Apicoectomy", ((TextView) page().findViewById(R.id.name1)).getText().toString());

		click(R.id.toRight);
		assertEquals("Sinus Lift Internal", ((TextView) page().findViewById(R.id.name1)).getText().toString());
		assertEquals("Veneer Gingivectomy", ((TextView) page().findViewById(R.id.name3)).getText().toString());
		// The second page is not full, so this row's slot is empty and hidden.
		assertEquals(View.INVISIBLE, page().findViewById(R.id.row21).getVisibility());

		click(R.id.toLeft);
		assertEquals("Apicoectomy", ((TextView) page().findViewById(R.id.name1)).getText().toString());
	}

	@Test
	public void tileWithFilePlaysIt() throws IOException {
		present("Restorative", 0);
		library(true);
		tap(page().findViewById(R.id.image1));
		Intent paint = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
		assertEquals(video("Restorative", 0), paint.getStringExtra("selectedVideoPath"));
		assertTrue(paint.getBooleanExtra("isVideo", false));
		assertTrue(paint.getBooleanExtra("fromAppLibrary", false));
		// Playing hands the path to PaintActivity with isVideo and fromAppLibrary set, and this
		// activity finishes.
		assertTrue(activity.isFinishing());
	}

	private void downloadTile(int tile) {
		tap(page().findViewById(tile));
		// Tapping a tile without a file first asks for confirmation in a dialog with the download
		// text.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.downloadprogress),
				((TextView) confirm.findViewById(R.id.dialogTV)).getText().toString());
		tap(confirm.findViewById(R.id.OK));
	}

	@Test
	public void missingTileIsDownloadedThenPlayed() throws IOException {
		library(true);
		downloadTile(R.id.download2);
		assertEquals(1, queued().size());
		long id = queued().get(video("Restorative", 1));
		// After the OK, a loading dialog stays open while the download runs.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// The file is put in place before the completion broadcast; here success is seen as the
		// file being on disk, and the next test completes without one and gets the failure toast.
		new File(video("Restorative", 1)).createNewFile();
		complete(id);
		// Completion closes the loading dialog and plays the downloaded video.
		assertFalse(loading.isShowing());
		assertEquals(video("Restorative", 1), shadowOf(activity).getNextStartedActivity().getStringExtra("selectedVideoPath"));
	}

	@Test
	public void failedDownloadToastsAndTheNextOnePlays() throws IOException {
		library(true);
		downloadTile(R.id.image3);
		complete(queued().get(video("Restorative", 2)));
		assertEquals("File download failed! Please Try Again", ShadowToast.getTextOfLatestToast());
		// A failed download starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Later downloads are handled in full too: another failure toasts, a success plays.
		ShadowToast.reset();
		downloadTile(R.id.image2);
		complete(queued().get(video("Restorative", 1)));
		assertEquals("File download failed! Please Try Again", ShadowToast.getTextOfLatestToast());
		downloadTile(R.id.image4);
		new File(video("Restorative", 3)).createNewFile();
		complete(queued().get(video("Restorative", 3)));
		// After two failures the receiver still handles the next completion and plays that video.
		assertEquals(video("Restorative", 3), shadowOf(activity).getNextStartedActivity().getStringExtra("selectedVideoPath"));
	}

	@Test
	public void tilesShowAndPlayTheirOwnEntriesForAnyListSize() throws IOException {
		library(true);
		AppLibraryFragment fragment = (AppLibraryFragment) FragmentActivityTest.shown(activity);
		Videos videos = new Videos();
		// Twelve entries with their own names and paths, unrelated to any category's built-in
		// list, show which entry each tile takes.
		for (int i = 0; i < 12; i++) {
			Video entry = new Video();
			entry.populate(i, "http://media.example/video" + i + ".mp4", R.drawable.crown, "Video " + i, video("Restorative", i));
			videos.add(entry);
		}
		fragment.page = 1;
		View tiles = new TutorialViewBuilder(fragment, activity, activity.getLayoutInflater(), videos, 0).createView(1);
		// Page 1 starts at entry 9, nine tiles per page: 1 × 9 = 9. Tapping that tile plays entry
		// 9's own path.
		assertEquals("Video 9", ((TextView) tiles.findViewById(R.id.name1)).getText().toString());
		present("Restorative", 9);
		tiles.findViewById(R.id.image1).performClick();
		assertEquals(video("Restorative", 9), shadowOf(activity).getNextStartedActivity().getStringExtra("selectedVideoPath"));

		fragment.page = 0;
		videos.subList(7, 12).clear();
		tiles = new TutorialViewBuilder(fragment, activity, activity.getLayoutInflater(), videos, 0).createView(0);
		// With seven entries on page 0, the seventh tile shows entry 6 and the last two slots are
		// hidden.
		assertEquals("Video 6", ((TextView) tiles.findViewById(R.id.name7)).getText().toString());
		assertEquals(View.INVISIBLE, tiles.findViewById(R.id.row32).getVisibility());
		assertEquals(View.INVISIBLE, tiles.findViewById(R.id.row33).getVisibility());
	}

	@Test
	public void unregisteredUserIsSentToProfileAndBack() {
		library(false);
		// An unregistered user can still download this Restorative video: the request is queued.
		downloadTile(R.id.image2);
		assertEquals(1, queued().size());
		complete(queued().get(video("Restorative", 1)));

		category(2);
		tap(page().findViewById(R.id.image1));
		// In Surgery the same tap asks the user to register instead; OK opens the profile, and
		// Skip there returns to the library.
		Dialog register = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.pls_register), ((TextView) register.findViewById(R.id.dialogTV)).getText().toString());
		tap(register.findViewById(R.id.OK));
		assertTrue(FragmentActivityTest.shown(activity) instanceof ProfileFragment);
		tap(activity.findViewById(R.id.skip));
		assertTrue(FragmentActivityTest.shown(activity) instanceof AppLibraryFragment);
	}

	@Test
	public void categoryDownloadSkipsPresentFilesAndReleasesWakeLock() throws IOException {
		present("Restorative", 0);
		library(true);
		click(R.id.downloadFromCateg);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock is taken as soon as the button is pressed, before the question is
		// answered.
		assertTrue(lock.isHeld());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.OK));
		Map<String, Long> paths = queued();
		// Restorative's videos other than the one on disk are queued, and a toast names the
		// skipped one.
		assertEquals(3, paths.size());
		assertTrue(ShadowToast.showedToast("Skipped! Video nr0 already exists"));
		assertTrue(paths.containsKey(video("Restorative", 1)));
		assertTrue(paths.containsKey(video("Restorative", 3)));

		complete(paths.get(video("Restorative", 1)));
		complete(paths.get(video("Restorative", 2)));
		// The lock stays held while any queued download is unfinished and is released with the
		// last completion.
		assertTrue(lock.isHeld());
		complete(paths.get(video("Restorative", 3)));
		assertFalse(lock.isHeld());

		// Closing the question with Back lets the screen sleep again.
		click(R.id.downloadFromCateg);
		// Dismissing the question with Back also releases the lock.
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// With every video on disk nothing is queued, and nothing keeps the screen on.
		for (int i = 1; i < 4; i++) {
			present("Restorative", i);
		}
		click(R.id.downloadFromCateg);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.OK));
		// Still three requests, the ones from before: with every file present, none are added.
		assertEquals(3, queued().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void downloadAllQueuesEveryMissingVideo() throws IOException {
		present("Surgery", 11);
		library(true);
		category(2);
		click(R.id.downAll);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.OK));
		Map<String, Long> paths = queued();
		// Every missing video of every category is queued; Surgery video 11, already on disk, is
		// left out.
		assertEquals(33, paths.size());
		assertTrue(paths.containsKey(video("Patient Consent Videos", 2)));
		assertTrue(paths.containsKey(video("Surgery", 10)));
		assertFalse(paths.containsKey(video("Surgery", 11)));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		for (long id : paths.values()) {
			// Held before each completion, released only after the last.
			assertTrue(lock.isHeld());
			complete(id);
		}
		assertFalse(lock.isHeld());
	}

	@Test
	public void noNetworkNoDownload() {
		library(true);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes every download refuse.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.downAll);
		assertEquals("No Internet Available!!", ShadowToast.getTextOfLatestToast());
		click(R.id.downloadFromCateg);
		// The category download opens no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		downloadTile(R.id.image1);
		// A tile still shows its confirmation, but OK queues nothing.
		assertEquals(0, queued().size());
	}

	@Test
	public void gridAdapterCountsAndImagesPerCategory() {
		library(true);
		Videos videos = new Videos();
		// Counts are fixed per category and do not come from the passed list, which is empty here.
		assertEquals(0, new CategoriesGridViewAdapter(activity, 0, videos).getCount());
		CategoriesGridViewAdapter surgery = new CategoriesGridViewAdapter(activity, 2, videos);
		assertEquals(6, surgery.getCount());
		ImageView image = (ImageView) surgery.getView(2, null, null).findViewById(R.id.image);
		// The third cell of category 2 shows the p1 drawable.
		assertEquals(R.drawable.p1, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(20, new CategoriesGridViewAdapter(activity, 4, videos).getCount());
		assertEquals(7, new CategoriesGridViewAdapter(activity, 7, videos).getCount());
	}
}
