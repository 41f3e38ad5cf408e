/*
 * Builds the pages of a category's video library and turns each tile tap into playback or a
 * download prompt. The constructor resolves the category name, reports the registration state to
 * the hosting activity and creates the category folder on external storage. createView then
 * inflates one page, fills up to nine tiles from the Videos list, and attaches one click listener
 * per tile. A tap first checks registration, then looks for video<n>.mp4 in the category folder:
 * if the file is there, playVideo hands its path to PaintActivity; if not, the path goes to the
 * fragment and alert asks before download queues the transfer with DownloadManager. The file and
 * uri fields are scratch space shared by the constructor, every page and every listener, and ctx
 * is cast to FragmentActivity throughout.
 */
package com.selvitix.ViewPager;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvitix.Entity.Videos;
import com.selvitix.Fragments.AppLibraryFragment;
import com.selvitix.R;
import com.selvitix.Util.DialogFactory;
import com.selvitix.Util.LogService;
import com.selvitix.Util.Util;
import com.selvitix.medicalpaint.FragmentActivity;
import com.selvitix.medicalpaint.PaintActivity;

import java.io.File;

/**
 * Builds the pages of a video library for one category. Each of up to nine tiles either plays a
 * stored copy under SelviTix/media/<category> or asks to download it.
 */
public class TutorialViewBuilder{

	/**
	 * Set by a tile listener just before alert is called; alert takes it as a final parameter, so
	 * a later tap that overwrites this field does not change the target of a dialog that is
	 * already open.
	 */
	Uri uri;
	/**
	 * Scratch handle with no lasting meaning: it first holds the category folder, then the
	 * constructor, createView and every listener overwrite it with whichever path they checked
	 * last.
	 */
	File file;
	/**
	 * Category index passed in by the caller; only the constructor's switch reads it.
	 */
	int categ;
	/**
	 * Used both as the folder name under SelviTix/media and as the value the tap listeners compare
	 * for the registration exemption.
	 */
	String categString;
	/**
	 * Cast to FragmentActivity for the registration flag, profile navigation and finish, so it
	 * must be that activity and not any other Context.
	 */
	public Context ctx;
	/**
	 * Read by position in createView to fill the tiles, and by tile and page in the listeners to
	 * find each download link.
	 */
	Videos videos;
	/**
	 * Supplies the current page number and receives the selected path and the download state
	 * flags.
	 */
	AppLibraryFragment appLibraryFragment;
	LayoutInflater inflater;

	/**
	 * Must run before any page is built, because it sets categString, which every path and
	 * registration check below depends on.
	 */
	public TutorialViewBuilder(AppLibraryFragment appLibraryFragment, Context ctx,
			LayoutInflater inflater, Videos videos, int categ) {
		this.appLibraryFragment=appLibraryFragment;
		this.ctx=ctx;
		this.inflater=inflater;
		this.videos=videos;
		this.categ=categ;
		
		// categ picks both the folder under SelviTix/media and the name used by the registration
		// test. A value outside 0 to 7 leaves categString null, and string concatenation then puts
		// "null" into every path.
		switch (categ) {
		case 0:
			categString="Restorative";
			break;
		case 1:
			categString="Endodontics";
			break;
		case 2:
			categString="Surgery";
			break;
		case 3:
			categString="Cosmetics";
			break;
		case 4:
			categString="TMJ";
			break;
		case 5:
			categString="Implants";
			break;
		case 6:
			categString="SelviTix";
			break;
		case 7:
			categString="Patient Consent Videos";
			break;
		default:
			break;
		}
		
		// The user counts as registered only when both email and name are stored; if either is
		// missing, the activity is told the user is unregistered. This is read once per
		// construction, so later changes to the preferences are not seen by this builder.
		SharedPreferences settings = ctx.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
		String email = settings.getString("email", null);
		String name = settings.getString("name", null);
		
		if(email!=null && name!=null){
			((FragmentActivity) ctx).notRegistered(false);
		}else{
			((FragmentActivity) ctx).notRegistered(true);
		}
		
		// mkdirs also creates SelviTix and media if they are absent. Its result is ignored, so
		// an existing folder and a failure to create one both pass silently.
		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/SelviTix/media/"+categString);
		file.mkdirs();

	}

	/**
	 * Inflates a fresh page on each call and fills it according to the list size. One to five
	 * videos fill tiles 1..n, six to eight use the loop further down, and more than eight show
	 * either the first nine or, on page 1, indices 9 to 11. An empty list matches no branch, so
	 * every row keeps the layout's own content and stays visible.
	 */
	public View createView(int position) {

		// Inflated without a parent, so the caller is the one that attaches the returned view.
		View v = inflater.inflate(R.layout.tutorialviewpager_page, null);

		// Each id must exist in the layout; a missing one returns null and fails with a
		// NullPointerException when it is first used below.
		ImageButton image1 = (ImageButton) v.findViewById(R.id.image1);
		ImageButton image2 = (ImageButton) v.findViewById(R.id.image2);
		ImageButton image3 = (ImageButton) v.findViewById(R.id.image3);
		ImageButton image4 = (ImageButton) v.findViewById(R.id.image4);
		ImageButton image5 = (ImageButton) v.findViewById(R.id.image5);
		ImageButton image6 = (ImageButton) v.findViewById(R.id.image6);
		ImageButton image7 = (ImageButton) v.findViewById(R.id.image7);
		ImageButton image8 = (ImageButton) v.findViewById(R.id.image8);
		ImageButton image9 = (ImageButton) v.findViewById(R.id.image9);

		// Row ids name row and column, so row23 holds tile six and row31 holds tile seven. Tile
		// one has no container looked up, so it is never hidden.
		RelativeLayout row12 = (RelativeLayout) v.findViewById(R.id.row12);
		RelativeLayout row13 = (RelativeLayout) v.findViewById(R.id.row13);
		RelativeLayout row21 = (RelativeLayout) v.findViewById(R.id.row21);
		RelativeLayout row22 = (RelativeLayout) v.findViewById(R.id.row22);
		RelativeLayout row23 = (RelativeLayout) v.findViewById(R.id.row23);
		RelativeLayout row31 = (RelativeLayout) v.findViewById(R.id.row31);
		RelativeLayout row32 = (RelativeLayout) v.findViewById(R.id.row32);
		RelativeLayout row33 = (RelativeLayout) v.findViewById(R.id.row33);

		TextView name1 = (TextView) v.findViewById(R.id.name1);
		TextView name2 = (TextView) v.findViewById(R.id.name2);
		TextView name3 = (TextView) v.findViewById(R.id.name3);
		TextView name4 = (TextView) v.findViewById(R.id.name4);
		TextView name5 = (TextView) v.findViewById(R.id.name5);
		TextView name6 = (TextView) v.findViewById(R.id.name6);
		TextView name7 = (TextView) v.findViewById(R.id.name7);
		TextView name8 = (TextView) v.findViewById(R.id.name8);
		TextView name9 = (TextView) v.findViewById(R.id.name9);

		// download buttons
		ImageButton download1 = (ImageButton) v.findViewById(R.id.download1);
		ImageButton download2 = (ImageButton) v.findViewById(R.id.download2);
		ImageButton download3 = (ImageButton) v.findViewById(R.id.download3);
		ImageButton download4 = (ImageButton) v.findViewById(R.id.download4);
		ImageButton download5 = (ImageButton) v.findViewById(R.id.download5);
		ImageButton download6 = (ImageButton) v.findViewById(R.id.download6);
		ImageButton download7 = (ImageButton) v.findViewById(R.id.download7);
		ImageButton download8 = (ImageButton) v.findViewById(R.id.download8);
		ImageButton download9 = (ImageButton) v.findViewById(R.id.download9);
		
		
		// Each size branch sets the thumbnail and title, then hides the tile's download button
		// when the file at that entry's own path exists.
		if (videos.size() == 1) {
			image1.setImageResource(videos.get(0).thumbnail);
			name1.setText(videos.get(0).name);
			// The button's visibility follows videos.get(0).path, while the tap listener tests the
			// category folder's video0.mp4. The two only agree when the entry's path points at
			// that same file.
			file = new File(videos.get(0).path);
			if (file.exists())
				download1.setVisibility(View.INVISIBLE);

			// INVISIBLE keeps each row's space, so the filled tiles stay in their grid positions
			// instead of moving.
			row12.setVisibility(View.INVISIBLE);
			row13.setVisibility(View.INVISIBLE);
			row21.setVisibility(View.INVISIBLE);
			row22.setVisibility(View.INVISIBLE);
			row23.setVisibility(View.INVISIBLE);
			row31.setVisibility(View.INVISIBLE);
			row32.setVisibility(View.INVISIBLE);
			row33.setVisibility(View.INVISIBLE);
		}

		if (videos.size() == 2) {
			image1.setImageResource(videos.get(0).thumbnail);
			name1.setText(videos.get(0).name);
			file = new File(videos.get(0).path);
			if (file.exists())
				download1.setVisibility(View.INVISIBLE);

			image2.setImageResource(videos.get(1).thumbnail);
			name2.setText(videos.get(1).name);
			file = new File(videos.get(1).path);
			if (file.exists())
				download2.setVisibility(View.INVISIBLE);

			row13.setVisibility(View.INVISIBLE);
			row21.setVisibility(View.INVISIBLE);
			row22.setVisibility(View.INVISIBLE);
			row23.setVisibility(View.INVISIBLE);
			row31.setVisibility(View.INVISIBLE);
			row32.setVisibility(View.INVISIBLE);
			row33.setVisibility(View.INVISIBLE);
		}
		if (videos.size() == 3) {
			image1.setImageResource(videos.get(0).thumbnail);
			name1.setText(videos.get(0).name);
			file = new File(videos.get(0).path);
			if (file.exists())
				download1.setVisibility(View.INVISIBLE);

			image2.setImageResource(videos.get(1).thumbnail);
			name2.setText(videos.get(1).name);
			file = new File(videos.get(1).path);
			if (file.exists())
				download2.setVisibility(View.INVISIBLE);

			image3.setImageResource(videos.get(2).thumbnail);
			name3.setText(videos.get(2).name);
			file = new File(videos.get(2).path);
			if (file.exists())
				download3.setVisibility(View.INVISIBLE);

			row21.setVisibility(View.INVISIBLE);
			row22.setVisibility(View.INVISIBLE);
			row23.setVisibility(View.INVISIBLE);
			row31.setVisibility(View.INVISIBLE);
			row32.setVisibility(View.INVISIBLE);
			row33.setVisibility(View.INVISIBLE);
		}
		// Four videos reach row21, tile four, so hiding starts at row22.
		if (videos.size() == 4) {
			image1.setImageResource(videos.get(0).thumbnail);
			name1.setText(videos.get(0).name);
			file = new File(videos.get(0).path);
			if (file.exists())
				download1.setVisibility(View.INVISIBLE);

			image2.setImageResource(videos.get(1).thumbnail);
			name2.setText(videos.get(1).name);
			file = new File(videos.get(1).path);
			if (file.exists())
				download2.setVisibility(View.INVISIBLE);

			image3.setImageResource(videos.get(2).thumbnail);
			name3.setText(videos.get(2).name);
			file = new File(videos.get(2).path);
			if (file.exists())
				download3.setVisibility(View.INVISIBLE);

			image4.setImageResource(videos.get(3).thumbnail);
			name4.setText(videos.get(3).name);
			file = new File(videos.get(3).path);
			if (file.exists())
				download4.setVisibility(View.INVISIBLE);

			row22.setVisibility(View.INVISIBLE);
			row23.setVisibility(View.INVISIBLE);
			row31.setVisibility(View.INVISIBLE);
			row32.setVisibility(View.INVISIBLE);
			row33.setVisibility(View.INVISIBLE);
		}
		// Five videos leave tile six, row23, and the whole third row to hide.
		if (videos.size() == 5) {
			image1.setImageResource(videos.get(0).thumbnail);
			name1.setText(videos.get(0).name);
			file = new File(videos.get(0).path);
			if (file.exists())
				download1.setVisibility(View.INVISIBLE);

			image2.setImageResource(videos.get(1).thumbnail);
			name2.setText(videos.get(1).name);
			file = new File(videos.get(1).path);
			if (file.exists())
				download2.setVisibility(View.INVISIBLE);

			image3.setImageResource(videos.get(2).thumbnail);
			name3.setText(videos.get(2).name);
			file = new File(videos.get(2).path);
			if (file.exists())
				download3.setVisibility(View.INVISIBLE);

			image4.setImageResource(videos.get(3).thumbnail);
			name4.setText(videos.get(3).name);
			file = new File(videos.get(3).path);
			if (file.exists())
				download4.setVisibility(View.INVISIBLE);

			image5.setImageResource(videos.get(4).thumbnail);
			name5.setText(videos.get(4).name);
			file = new File(videos.get(4).path);
			if (file.exists())
				download5.setVisibility(View.INVISIBLE);

			row23.setVisibility(View.INVISIBLE);
			row31.setVisibility(View.INVISIBLE);
			row32.setVisibility(View.INVISIBLE);
			row33.setVisibility(View.INVISIBLE);
		}

		// Six to eight videos fill the first N tiles and hide the containers of the rest, as
		// above: row31 to row33 hold tiles seven to nine.
		if (videos.size() > 5 && videos.size() < 9) {
			// The arrays stop at tile eight because this branch never handles nine videos; index i
			// in each array is tile i+1.
			ImageButton[] images = { image1, image2, image3, image4, image5, image6, image7, image8 };
			TextView[] names = { name1, name2, name3, name4, name5, name6, name7, name8 };
			ImageButton[] downloads = { download1, download2, download3, download4, download5, download6,
					download7, download8 };
			for (int i = 0; i < videos.size(); i++) {
				images[i].setImageResource(videos.get(i).thumbnail);
				names[i].setText(videos.get(i).name);
				file = new File(videos.get(i).path);
				// Same rule as the fixed branches: a file at the entry's own path hides its
				// download button.
				if (file.exists())
					downloads[i].setVisibility(View.INVISIBLE);
			}
			RelativeLayout[] rows = { row31, row32, row33 };
			// The start index is the size minus six. For 6 videos it starts at 0 and hides row31
			// to row33; for 7 it keeps row31 and hides two; for 8 it hides only row33.
			for (int i = videos.size() - 6; i < rows.length; i++)
				rows[i].setVisibility(View.INVISIBLE);
		}

		// Nine or more videos. The page is read from the fragment here when the page is built, and
		// again by each listener when a tile is tapped.
		if (videos.size() > 8) {
			// Page 1 shows list indices 9, 10 and 11 in tiles one to three and hides every row
			// from row21 on, so the list needs at least twelve entries or get throws. Index 8
			// appears only as tile nine on the other page.
			if (appLibraryFragment.page == 1) {

				image1.setImageResource(videos.get(9).thumbnail);
				name1.setText(videos.get(9).name);
				file = new File(videos.get(9).path);
				if (file.exists())
					download1.setVisibility(View.INVISIBLE);

				image2.setImageResource(videos.get(10).thumbnail);
				name2.setText(videos.get(10).name);
				file = new File(videos.get(10).path);
				if (file.exists())
					download2.setVisibility(View.INVISIBLE);

				image3.setImageResource(videos.get(11).thumbnail);
				name3.setText(videos.get(11).name);
				file = new File(videos.get(11).path);
				if (file.exists())
					download3.setVisibility(View.INVISIBLE);

				row21.setVisibility(View.INVISIBLE);
				row22.setVisibility(View.INVISIBLE);
				row23.setVisibility(View.INVISIBLE);
				row31.setVisibility(View.INVISIBLE);
				row32.setVisibility(View.INVISIBLE);
				row33.setVisibility(View.INVISIBLE);
			} else {
				// Any page other than 1 shows the first nine entries in order.
				image1.setImageResource(videos.get(0).thumbnail);
				name1.setText(videos.get(0).name);
				file = new File(videos.get(0).path);
				if (file.exists())
					download1.setVisibility(View.INVISIBLE);

				image2.setImageResource(videos.get(1).thumbnail);
				name2.setText(videos.get(1).name);
				file = new File(videos.get(1).path);
				if (file.exists())
					download2.setVisibility(View.INVISIBLE);

				image3.setImageResource(videos.get(2).thumbnail);
				name3.setText(videos.get(2).name);
				file = new File(videos.get(2).path);
				if (file.exists())
					download3.setVisibility(View.INVISIBLE);

				image4.setImageResource(videos.get(3).thumbnail);
				name4.setText(videos.get(3).name);
				file = new File(videos.get(3).path);
				if (file.exists())
					download4.setVisibility(View.INVISIBLE);

				image5.setImageResource(videos.get(4).thumbnail);
				name5.setText(videos.get(4).name);
				file = new File(videos.get(4).path);
				if (file.exists())
					download5.setVisibility(View.INVISIBLE);
				
				image6.setImageResource(videos.get(5).thumbnail);
				name6.setText(videos.get(5).name);
				file = new File(videos.get(5).path);
				if (file.exists())
					download6.setVisibility(View.INVISIBLE);
				
				image7.setImageResource(videos.get(6).thumbnail);
				name7.setText(videos.get(6).name);
				file = new File(videos.get(6).path);
				if (file.exists())
					download7.setVisibility(View.INVISIBLE);
				
				image8.setImageResource(videos.get(7).thumbnail);
				name8.setText(videos.get(7).name);
				file = new File(videos.get(7).path);
				if (file.exists())
					download8.setVisibility(View.INVISIBLE);
				
				image9.setImageResource(videos.get(8).thumbnail);
				name9.setText(videos.get(8).name);
				file = new File(videos.get(8).path);
				if (file.exists())
					download9.setVisibility(View.INVISIBLE);
			}
		}
		// VIDEO1
		OnClickListener imageListener1 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Writes the activity's registration flag and the category to standard output on
				// every tap of tile one.
				System.out.println("!!!!!!!notreg:"+((FragmentActivity) ctx).notReg);
				System.out.println("!!!!!!!categ: "+categString);

				
				// The exclusion uses != on strings, which compares references, not contents. It
				// matches only because categString is always assigned from the same literals, and
				// Java interns identical literals to one instance. A category name read or built
				// at runtime would never equal these, so it would always require registration.
				// Restorative and SelviTix are the categories open without registration.
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					
					// Tile one shows the please-register dialog, whose OK leads to the profile;
					// the other tiles call goBackToProfile straight away.
					registerAlert();
					
				} else {

					// Page 1 of a list of more than eight, such as Surgery's, shifts to the second
					// batch, as drawn above: tile k plays video(k+8), so tile one is video9 and tile
					// five is video13. Every other list and page maps tile k to video(k-1). The
					// number in the file name and the list index passed to alert are the same, so
					// both must change together.
					if (appLibraryFragment.page == 1 && videos.size() > 8) {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video9.mp4");

						// Both the existence check and the played path use the category folder,
						// not videos.get(9).path.
						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video9.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(9).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video9.mp4";
							// The fragment receives the same path the download writes to.
							// The destination URI places "video"+nr+".mp4" under
							// "/SelviTix/media/<category>/" on external storage, so changing the
							// folder or the file name on one side alone breaks the match.
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
							// The string resource becomes the dialog's text; the download only
							// starts from the dialog's OK button.
							alert(R.string.downloadprogress, uri, 9);
						}
					} else {
						// Every other case plays or fetches list index 0, which covers lists of
						// eight or fewer and any page other than 1.
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video0.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video0.mp4";
							playVideo(selectedVideoPath);
						} else {
							// A link that is not http or https makes the DownloadManager.Request
							// constructor in download throw when the user confirms.
							uri = Uri.parse(videos.get(0).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video0.mp4";
							// The path is set before the dialog opens, so the fragment keeps this
							// path even if the user then cancels.
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
							alert(R.string.downloadprogress, uri, 0);
						}
					}

				}

			}
		};
		// The thumbnail and the download button share one listener, so both start the same
		// play-or-download decision.
		image1.setOnClickListener(imageListener1);
		download1.setOnClickListener(imageListener1);

		// VIDEO2
		OnClickListener imageListener2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read from the activity at tap time. Only Restorative and SelviTix
				// skip the registration check.
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					if (appLibraryFragment.page == 1 && videos.size() > 8) {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video10.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video10.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(10).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video10.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
							alert(R.string.downloadprogress, uri, 10);
						}
					} else {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video1.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video1.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(1).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video1.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);

							alert(R.string.downloadprogress, uri, 1);
						}
					}
				}

			}
		};
		image2.setOnClickListener(imageListener2);
		download2.setOnClickListener(imageListener2);

		// VIDEO3
		OnClickListener imageListener3 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					if (appLibraryFragment.page == 1 && videos.size() > 8) {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video11.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video11.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(11).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video11.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);

							alert(R.string.downloadprogress, uri, 11);
						}
					} else {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video2.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video2.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(2).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video2.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);

							alert(R.string.downloadprogress, uri, 2);
						}
					}
				}

			}
		};
		image3.setOnClickListener(imageListener3);
		download3.setOnClickListener(imageListener3);

		// VIDEO4
		OnClickListener imageListener4 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					if (appLibraryFragment.page == 1 && videos.size() > 8) {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video12.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video12.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(12).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video12.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);

							alert(R.string.downloadprogress, uri, 12);
						}
					} else {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video3.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video3.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(3).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video3.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
							alert(R.string.downloadprogress, uri, 3);
						}
					}
				}

			}
		};
		image4.setOnClickListener(imageListener4);
		download4.setOnClickListener(imageListener4);

		// VIDEO5
		OnClickListener imageListener5 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					if (appLibraryFragment.page == 1 && videos.size() > 8) {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video13.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video13.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(13).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video13.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
							alert(R.string.downloadprogress, uri, 13);
						}
					} else {
						file = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video4.mp4");

						if (file.exists()) {
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video4.mp4";
							playVideo(selectedVideoPath);
						} else {
							uri = Uri.parse(videos.get(4).link);
							String selectedVideoPath = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/SelviTix/media/"+categString+"/video4.mp4";
							appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
							alert(R.string.downloadprogress, uri, 4);
						}
					}
				}

			}
		};
		image5.setOnClickListener(imageListener5);
		download5.setOnClickListener(imageListener5);

		// VIDEO6
		OnClickListener imageListener6 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {

					// Tiles six to nine have no page-1 shift: they always map to list indices 5 to
					// 8 and the files video5 to video8.
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/SelviTix/media/"+categString+"/video5.mp4");

					if (file.exists()) {
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video5.mp4";
						playVideo(selectedVideoPath);
					} else {
						uri = Uri.parse(videos.get(5).link);
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video5.mp4";
						appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
						alert(R.string.downloadprogress, uri, 5);

					}
				}

			}
		};
		image6.setOnClickListener(imageListener6);
		download6.setOnClickListener(imageListener6);

		OnClickListener imageListener7 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/SelviTix/media/"+categString+"/video6.mp4");

					if (file.exists()) {
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video6.mp4";
						playVideo(selectedVideoPath);
					} else {
						uri = Uri.parse(videos.get(6).link);
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video6.mp4";
						appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
						alert(R.string.downloadprogress, uri, 6);		
						}
				}

			}
		};
		image7.setOnClickListener(imageListener7);
		download7.setOnClickListener(imageListener7);

		OnClickListener imageListener8 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/SelviTix/media/"+categString+"/video7.mp4");

					if (file.exists()) {
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video7.mp4";
						playVideo(selectedVideoPath);
					} else {
						uri = Uri.parse(videos.get(7).link);
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video7.mp4";
						appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
						alert(R.string.downloadprogress, uri, 7);
					}
				}

			}
		};
		image8.setOnClickListener(imageListener8);
		download8.setOnClickListener(imageListener8);

		OnClickListener imageListener9 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((FragmentActivity) ctx).notReg && "Restorative"!=categString && "SelviTix"!=categString ) {
					((FragmentActivity) ctx).goBackToProfile();
				} else {
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/SelviTix/media/"+categString+"/video8.mp4");

					if (file.exists()) {
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video8.mp4";
						playVideo(selectedVideoPath);
					} else {
						uri = Uri.parse(videos.get(8).link);
						String selectedVideoPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/SelviTix/media/"+categString+"/video8.mp4";
						appLibraryFragment.setSelectedVideoPath(selectedVideoPath);
						alert(R.string.downloadprogress, uri, 8);
					}
				}

			}
		};
		image9.setOnClickListener(imageListener9);
		download9.setOnClickListener(imageListener9);

		// Every listener on the returned view captures this builder, so the shared file and uri
		// fields are overwritten by taps on any page built by the same instance.
		return v;
	}

	/**
	 * Queues a DownloadManager transfer of uri into the category folder as video<nr>.mp4. Without
	 * a network connection it only shows a toast, and nothing is queued. Example: nr 10 in Surgery
	 * writes SelviTix/media/Surgery/video10.mp4 on external storage.
	 */
	public void download(Uri uri, int nr) {

		if (Util.hasNetworkConnection(ctx)) {
			// Both fragment flags are set only when a transfer is about to be queued; the
			// no-network branch leaves them as they were.
			appLibraryFragment.setDownAll(false);
			// The logged path is built the same way as the destination below and as the path given
			// to setSelectedVideoPath.
			LogService.log(
					"download",
					Uri.parse(
							"file://"
									+ Environment
											.getExternalStorageDirectory().getAbsolutePath()
									+ "/SelviTix/media/"+categString+"/video" + nr+".mp4").toString());
			// The loading indicator is shown before the transfer is queued and is not dismissed
			// anywhere in this class.
			DialogFactory.getInstance().displayLoading(ctx);

			appLibraryFragment.setOpen(true);
			DownloadManager dm = (DownloadManager) ctx
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// The transfer may use Wi-Fi or mobile data but not roaming. The id returned by
			// enqueue is not kept, so this class cannot query or cancel the transfer. No check for
			// an existing file is made here; the tile listeners only get this far when
			// video<nr>.mp4 is absent.
			dm.enqueue(new DownloadManager.Request(uri)
					.setAllowedNetworkTypes(Request.NETWORK_WIFI|Request.NETWORK_MOBILE)
					.setAllowedOverRoaming(false)
					.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/SelviTix/media/"+categString+"/video" + nr+".mp4")));
		} else {
			// Shown instead of queuing anything; the user has to tap the tile again once a network
			// is available.
			Toast.makeText(ctx, "No Internet Available!!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Hands a local file path to PaintActivity, with extras marking it as a video opened from the
	 * library.
	 */
	private void playVideo(String selectedVideoPath) {
		Intent paintActivity = new Intent(ctx, PaintActivity.class);
		paintActivity.putExtra("selectedVideoPath", selectedVideoPath);
		paintActivity.putExtra("isVideo", true);
		paintActivity.putExtra("fromAppLibrary", true);
		// Finishing the hosting activity after the start removes it from the back stack, so
		// leaving PaintActivity does not return to this library screen.
		ctx.startActivity(paintActivity);
		((FragmentActivity) ctx).finish();
	}

	/**
	 * downloadprogress is a string resource id used as the dialog text. uri and nr are final so
	 * that the OK listener keeps the values from this call. Cancel or the back key dismiss the
	 * dialog without downloading.
	 */
	public void alert(int downloadprogress, final Uri uri, final int nr) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.warningdialog2);
		dialog.setCancelable(true);
		TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogTV);
		// This setText overload takes a resource id, so passing a plain number that is not a
		// string resource throws.
		dialogTV.setText(downloadprogress);
		Button ok = (Button) dialog.findViewById(R.id.OK);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		ok.setOnClickListener((new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Asks for a garbage collection before queuing; the runtime is free to ignore the
				// request.
				System.gc();
				download(uri, nr);
			}

		}));
		cancel.setOnClickListener((new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}

		}));
		dialog.show();
	}
	
	/**
	 * Reuses the download dialog's layout with the registration message; OK dismisses the dialog
	 * and sends the user to the profile, and cancel only dismisses it.
	 */
	public void registerAlert() {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.warningdialog2);
		dialog.setCancelable(true);
		TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogTV);
		// Resolves the message through ctx here, whereas alert passes the resource id straight to
		// setText; both end with the same text.
		dialogTV.setText(ctx.getString(R.string.pls_register));
		Button ok = (Button) dialog.findViewById(R.id.OK);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		ok.setOnClickListener((new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				((FragmentActivity) ctx)
						.goBackToProfile();
			}

		}));
		cancel.setOnClickListener((new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}

		}));
		dialog.show();
	}

}
