/*
 * Shows a list of eight video categories beside a ViewPager of the selected category's videos, and
 * starts downloads for one category or for all of them. A category tap calls loadVideos, which
 * refills one shared Videos list in place and sets categString, and then a new
 * SubcategoriesPagerAdapter is built over that list. Each download button opens a confirmation
 * dialog through alert, which takes a screen wake lock and starts one DownloadAsync per file not
 * yet on disk. A receiver, registered in onCreateView and unregistered in onDestroyView, counts
 * DownloadManager completions against nrOfDownloads to release the lock and hide the progress.
 * Outside download-all mode, a completion may instead play a path set from outside by launching
 * PaintActivity.
 */
package com.selvitix.Fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvitix.Adapters.CategoriesAdapter;
import com.selvitix.Entity.Categories;
import com.selvitix.Entity.Category;
import com.selvitix.Entity.Video;
import com.selvitix.Entity.Videos;
import com.selvitix.R;
import com.selvitix.Util.DialogFactory;
import com.selvitix.Util.DownloadAsync;
import com.selvitix.Util.LogService;
import com.selvitix.Util.Util;
import com.selvitix.ViewPager.SubcategoriesPagerAdapter;
import com.selvitix.medicalpaint.FragmentActivity;
import com.selvitix.medicalpaint.PaintActivity;

import java.io.File;

public class AppLibraryFragment extends Fragment {

    /**
     * Category list built by loadCategories; the all-category download loop uses its size as the
     * number of categories to walk.
     */
    Categories categories = new Categories();
    ViewPager viewPager;
    /**
     * Index of the selected category, 0 to 7, matching the loadCategories order and the loadVideos
     * switch; it is passed to every new pager adapter and returned by getPosition.
     */
    int categ = 0;
    /**
     * Page count handed to the pager adapter: 2 for Surgery (index 2) and 1 for every other
     * category.
     */
    int numberOfPages = 1;
    /**
     * Index of the pager's current item, written by the slide buttons and by the page-change
     * listener.
     */
    public int page = 0;
    /**
     * Folder name of the current category, assigned only in loadVideos and only from its literals;
     * the download paths are built from it, so it must match the videos list being walked.
     */
    private String categString;
    /**
     * Same value as page; it is read to decide whether the slide buttons may move.
     */
    private int currentSlide = 0;
    /**
     * Set by OK in either alert; it switches the receiver from single-file handling to counting.
     * Within this class only setDownAll turns it back off.
     */
    public boolean downAll = false;
    CategoriesAdapter categoriesAdapter;
    /**
     * Completions counted in download-all mode; the receiver resets it to 0 once it reaches
     * nrOfDownloads.
     */
    int nrOfDownload = 0;
    /**
     * Number of downloads actually started by the last confirmed alert: the videos walked minus
     * the files already on disk.
     */
    int nrOfDownloads;
    /**
     * Local file to play once the next single download completes. It is set from outside through
     * setSelectedVideoPath.
     */
    String selectedVideoPath;
    /**
     * Gates playback in the receiver; it is set false after one attempt, so later completions do
     * not reopen the player until setOpen(true).
     */
    public boolean open = true;
    /**
     * Null until the first alert. The receiver calls isHeld on it only in download-all mode, which
     * this class enters only from alert's OK, after the lock has been created.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Id of the last completion handled in full, or 0 after a repeated completion that only hid
     * the progress.
     */
    long lastDownloadId = 0;
    /**
     * Receives system-wide download completions while the view exists; the filter added in
     * onCreateView admits only ACTION_DOWNLOAD_COMPLETE.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing extra yields 0, the same value lastDownloadId uses for none, so it
                // never matches the repeat test.
                long dwnId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);


                // Outside download-all mode, a completion repeating the id that lastDownloadId
                // already holds only resets it to 0 and hides the progress. Any other completion
                // is handled in full and stores its id.
                if(!downAll && lastDownloadId!=0 && lastDownloadId==dwnId)
                {
                    lastDownloadId=0;
                    DialogFactory.getInstance().hideProgress();
                }
                else {
                    lastDownloadId = dwnId;
                    LogService.log("onreceive", "finished: " + dwnId);

                    // Each completion is counted. For example, with nrOfDownloads at 3, the third
                    // completion releases the lock, hides the progress and sets nrOfDownload back
                    // to 0 for the next batch.
                    if (downAll) {
                        nrOfDownload++;
                        LogService.log("nr of downloads", "nr of downloads: " + nrOfDownload + "/" + nrOfDownloads);
                        if (nrOfDownload == nrOfDownloads) {
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                            }
                            DialogFactory.getInstance().hideProgress();
                            nrOfDownload = 0;
                        }
                    } else {
                        DialogFactory.getInstance().hideProgress();
                        // Playback needs a path set through setSelectedVideoPath and open still
                        // true; the receiving thread is blocked for 500 ms before the file is
                        // checked.
                        if (selectedVideoPath != null && open) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            File videofile = new File(selectedVideoPath);

                            // Only a file that exists on disk is played; otherwise a toast is
                            // shown. Either way open becomes false below, so each setOpen(true)
                            // allows one attempt.
                            if (videofile.exists()) {
                                playVideo(selectedVideoPath);
                            } else
                                Toast.makeText(getActivity(), "File download failed! Please Try Again", Toast.LENGTH_SHORT).show();

                            open = false;
                        }
                    }
                }

            } else {
                Toast.makeText(getActivity(), "ERROR!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the view for the current categ, which keeps its value if the view is recreated, and
     * wires the buttons, pager and list. The receiver is registered each time a view is made and
     * is removed in onDestroyView, so registrations stay paired.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applibraryfragment, container, false);

        // One list captured by every listener below; loadVideos clears and refills it in place
        // rather than replacing it.
        final Videos videos = new Videos();

        ListView categoriesList = (ListView) view.findViewById(R.id.categoriesLV);
        Button nextBtn = (Button) view.findViewById(R.id.toRight);
        Button previousBtn = (Button) view.findViewById(R.id.toLeft);
        final ImageButton downloadAll = (ImageButton) view.findViewById(R.id.downAll);
        ImageButton downloadFromCateg = (ImageButton) view.findViewById(R.id.downloadFromCateg);
        final TextView pageNr = (TextView) view.findViewById(R.id.pageNr);

        // The first adapter always gets one page, whatever categ holds.
        loadVideos(videos, categ);

        viewPager = (ViewPager) view.findViewById(R.id.EditorViewPager);

        SubcategoriesPagerAdapter subcategoriesPagerAdapter = new SubcategoriesPagerAdapter(this, getActivity(), inflater, videos, 1, categ);

        viewPager.setAdapter(subcategoriesPagerAdapter);

        loadCategories(categories, categoriesList);

        // The first label shows only the page number, with no total.
        pageNr.setText("page: " + (page + 1));

        getActivity().registerReceiver(broadcast, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read from the pager right after the move, and then the adapter is
                // replaced by a new one over the same videos and categ.
                goToNextSlide();
                pageNr.setText("page: " + (viewPager.getCurrentItem() + 1) + "/" + viewPager.getChildCount());
                // Surgery is forced back to two pages; other categories keep the count set by
                // their last list tap.
                if (categ == 2)
                    numberOfPages = 2;
                // Existing page views are removed before the new adapter is set.
                viewPager.removeAllViews();
                viewPager.destroyDrawingCache();
                viewPager.setAdapter(new SubcategoriesPagerAdapter(AppLibraryFragment.this, getActivity(), inflater, videos, numberOfPages, categ));
            }
        });
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousSlide();
                pageNr.setText("page: " + (viewPager.getCurrentItem() + 1) + "/" + viewPager.getChildCount());

                if (categ == 2)
                    numberOfPages = 2;
                viewPager.removeAllViews();
                viewPager.destroyDrawingCache();
                viewPager.setAdapter(new SubcategoriesPagerAdapter(AppLibraryFragment.this, getActivity(), inflater, videos, numberOfPages, categ));
            }
        });
        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a network connection. The host activity is cast to the app's
                // FragmentActivity to read notReg; unregistered users are sent back to the profile
                // instead of seeing the dialog.
                if (Util.hasNetworkConnection(getActivity())) {
                    if (!((FragmentActivity) getActivity()).notReg)
                        alert(R.string.downloadprogress, categories, inflater, videos);
                    else
                        ((FragmentActivity) getActivity()).goBackToProfile();
                }else
                    Toast.makeText(getActivity(), "No Internet Available!!", Toast.LENGTH_SHORT).show();
            }
        });
        downloadFromCateg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.hasNetworkConnection(getActivity())) {

                    // categString only ever holds the literals assigned in loadVideos, so these !=
                    // tests compare against the same interned constants. With notReg set, only
                    // categories 0 and 6 still reach the dialog.
                    if(((FragmentActivity) getActivity()).notReg && categString!="Restorative" && categString!="SelviTix")
                        ((FragmentActivity) getActivity()).goBackToProfile();
                    else
                        alert(R.string.downloadprogress, videos);
                }else
                    Toast.makeText(getActivity(), "No Internet Available!!", Toast.LENGTH_SHORT).show();
            }
        });
        // Keeps the label, currentSlide and page in step with swipes as well as button moves.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pageNr.setText("page: " + (viewPager.getCurrentItem() + 1) + "/" + viewPager.getChildCount());
                currentSlide = viewPager.getCurrentItem();
                page = viewPager.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // List positions are the loadVideos indices, so the tapped row selects the same
                // category.
                categ = position;
                videos.clear();
                loadVideos(videos, position);

                // The user counts as registered only when both email and name are stored; that
                // flag is re-evaluated on every category tap.
                SharedPreferences settings = getActivity().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
                String email = settings.getString("email", null);
                String name = settings.getString("name", null);
                if(email!=null && name!=null) {
                    ((FragmentActivity)(getActivity())).notRegistered(false);
                }else {
                    ((FragmentActivity)(getActivity())).notRegistered(true);
                }
                // Only Surgery (2) has two pages, and it also resets page to 0. For example,
                // tapping it shows "page: 1/2". A position outside 0 to 7 keeps the previous count
                // and label.
                switch (position) {
                    case 0:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                    case 1:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                    case 2:
                        numberOfPages = 2;
                        page = 0;
                        pageNr.setText("page: 1/2");
                        break;
                    case 3:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                    case 4:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                    case 5:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                    case 6:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                    case 7:
                        numberOfPages = 1;
                        pageNr.setText("page: 1/1");
                        break;
                }
                // The pager is rebuilt over the refilled list with the new page count and
                // category.
                viewPager.removeAllViews();
                viewPager.destroyDrawingCache();
                viewPager.setAdapter(new SubcategoriesPagerAdapter(AppLibraryFragment.this, getActivity(), inflater, videos, numberOfPages, categ));
                // Redraws the category rows after the selection change.
                categoriesAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Returns the selected category index, 0 to 7.
     */
    public int getPosition() {
        return categ;
    }

    /**
     * Stores the path that the receiver later checks and plays.
     */
    public void setSelectedVideoPath(String path) {
        selectedVideoPath = path;
    }

    /**
     * Fills the list with the eight categories in a fixed order, replacing any from an earlier
     * view. Their positions are the indices used by loadVideos, so inserting or reordering an
     * entry shifts every mapping.
     */
    public void loadCategories(Categories categories, ListView categoriesList) {
        categories.clear();
        Category c1 = new Category();
        Category c2 = new Category();
        Category c3 = new Category();
        Category c4 = new Category();
        Category c5 = new Category();
        Category c6 = new Category();
        Category c7 = new Category();
        Category c8 = new Category();
        c1.populate("Restorative");
        categories.add(c1);
        c2.populate("Endodontics");
        categories.add(c2);
        c3.populate("Surgery");
        categories.add(c3);
        c4.populate("Cosmetics");
        categories.add(c4);
        c5.populate("TMJ");
        categories.add(c5);
        c6.populate("Implants");
        categories.add(c6);
        c7.populate("SelviTix");
        categories.add(c7);
        c8.populate("Patient Consent Videos");
        categories.add(c8);

        // The adapter is kept in a field because the list and download listeners call
        // notifyDataSetChanged on it, so this must run before any of them fire.
        categoriesAdapter = new CategoriesAdapter(this, categories);
        categoriesList.setAdapter(categoriesAdapter);
    }

    /**
     * Clears the list, sets categString from the index, then adds the category's videos in order:
     * 4, 3, 12, 2, 1, 5, 4 and 3 for indices 0 to 7. Each video gets its position index, remote
     * link, drawable, title and local path. For example, categ 4 yields one video with categString
     * "TMJ" and path .../media/TMJ/video0.mp4.
     */
    private void loadVideos(Videos videos, int categ) {
        videos.clear();
        // No default case: an index outside 0 to 7 leaves categString unchanged and, through the
        // second switch, the list empty.
        switch(categ)
        {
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
        }
        Video v1 = new Video();
        Video v2 = new Video();
        Video v3 = new Video();
        Video v4 = new Video();
        Video v5 = new Video();
        Video v6 = new Video();
        Video v7 = new Video();
        Video v8 = new Video();
        Video v9 = new Video();
        Video v10 = new Video();
        Video v11 = new Video();
        Video v12 = new Video();
        Video v13 = new Video();
        Video v14 = new Video();

        // Each local path is /SelviTix/media/<category>/video<index>.mp4 under external storage.
        // The file name comes from the index, not the remote name. For example, Surgery item 4 is
        // stored as .../media/Surgery/video4.mp4. A remote file listed in several categories, such
        // as Overdenture, is therefore stored once per category. The download loops rebuild these
        // same paths from categString and the index, so both must follow the same pattern.
        switch (categ) {
            case 0:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/Bridge.mp4", R.drawable.bridge, "Bridge",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Restorative" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/Crown.mp4", R.drawable.crown, "Crown",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Restorative" + "/video" + 1 + ".mp4");
                videos.add(v2);
                v3.populate(2, "http://media.example/caffeine/uploads/files/videos/Crown-Lengthening.mp4", R.drawable.crown_lengthening, "Crown Lengthening",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Restorative" + "/video" + 2 + ".mp4");
                videos.add(v3);
                v4.populate(3, "http://media.example/caffeine/uploads/files/videos/Overdenture.mp4", R.drawable.overdenture, "Overdenture",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Restorative" + "/video" + 3 + ".mp4");
                videos.add(v4);
                break;
            case 1:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/Apicoectomy.mp4", R.drawable.apicoectomy, "Apicoectomy",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Endodontics" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/Re-treatment.mp4", R.drawable.root_canal_retreatment, "Root Canal Retreatment",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Endodontics" + "/video" + 1 + ".mp4");
                videos.add(v2);
                v3.populate(2, "http://media.example/caffeine/uploads/files/videos/Root-Canal.mp4", R.drawable.root_canal, "Root Canal",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Endodontics" + "/video" + 2 + ".mp4");
                videos.add(v3);
                break;
            case 2:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/Apicoectomy.mp4", R.drawable.apicoectomy, "Apicoectomy",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/Free-Gingival-Graft.mp4", R.drawable.free_gingival_graft, "Free Gingival Graft",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 1 + ".mp4");
                videos.add(v2);
                v3.populate(2, "http://media.example/caffeine/uploads/files/videos/Frenectomy.mp4", R.drawable.frenectomy, "Frenectomy",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 2 + ".mp4");
                videos.add(v3);
                v4.populate(3, "http://media.example/caffeine/uploads/files/videos/Frenectomy-Laser.mp4", R.drawable.frenectomy_laser, "Frenectomy Laser",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 3 + ".mp4");
                videos.add(v4);
                v5.populate(4, "http://media.example/caffeine/uploads/files/videos/Gingivectomy.mp4", R.drawable.gingivectomy, "Gingivectomy",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 4 + ".mp4");
                videos.add(v5);
                v6.populate(5, "http://media.example/caffeine/uploads/files/videos/Gum-Graft-Alloderm.mp4", R.drawable.gingival_graft_alloderm, "Gingival Graft Alloderm",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 5 + ".mp4");
                videos.add(v6);
                v7.populate(6, "http://media.example/caffeine/uploads/files/videos/Gum-Graft.mp4", R.drawable.palatal_gingival_graft, "Palatal Gingival Graft",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 6 + ".mp4");
                videos.add(v7);
                v8.populate(7, "http://media.example/caffeine/uploads/files/videos/Overdenture.mp4", R.drawable.overdenture, "Overdenture",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 7 + ".mp4");
                videos.add(v8);
                v9.populate(8, "http://media.example/caffeine/uploads/files/videos/Perio-Disease.mp4", R.drawable.perio_disease, "Perio Disease",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 8 + ".mp4");
                videos.add(v9);
                v10.populate(9, "http://media.example/caffeine/uploads/files/videos/Sinus-Lift-Internal.mp4", R.drawable.sinus_lift_internal, "Sinus Lift Internal",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 9 + ".mp4");
                videos.add(v10);
                v11.populate(10, "http://media.example/caffeine/uploads/files/videos/Sinus-Lift-Lateral.mp4", R.drawable.sinus_lift_lateral, "Sinus Lift Lateral",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 10 + ".mp4");
                videos.add(v11);
                v12.populate(11, "http://media.example/caffeine/uploads/files/videos/Veneer-Gingivectomy.mp4", R.drawable.veneer_gingivectomy, "Veneer Gingivectomy",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Surgery" + "/video" + 11 + ".mp4");
                videos.add(v12);
                break;
            case 3:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/Veneer.mp4", R.drawable.veneer, "Veneer",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Cosmetics" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/Veneer-Gingivectomy.mp4", R.drawable.veneer_gingivectomy, "Veneer Gingivectomy",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Cosmetics" + "/video" + 1 + ".mp4");
                videos.add(v2);
                break;
            case 4:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/TMJ.mp4", R.drawable.tmj, "TMJ",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "TMJ" + "/video" + 0 + ".mp4");
                videos.add(v1);
                break;
            case 5:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/Implant.mp4", R.drawable.implant, "Implant",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Implants" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/Implant-bridge.mp4", R.drawable.implant_bridge, "Implant Bridge",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Implants" + "/video" + 1 + ".mp4");
                videos.add(v2);
                v3.populate(2, "http://media.example/caffeine/uploads/files/videos/Overdenture.mp4", R.drawable.overdenture, "Overdenture",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Implants" + "/video" + 2 + ".mp4");
                videos.add(v3);
                v4.populate(3, "http://media.example/caffeine/uploads/files/videos/Sinus-Lift-Internal.mp4", R.drawable.sinus_lift_internal, "Sinus Lift Internal",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Implants" + "/video" + 3 + ".mp4");
                videos.add(v4);
                v5.populate(4, "http://media.example/caffeine/uploads/files/videos/Sinus-Lift-Lateral.mp4", R.drawable.sinus_lift_lateral, "Sinus Lift Lateral",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Implants" + "/video" + 4 + ".mp4");
                videos.add(v5);
                break;
            case 6:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/typography.mp4", R.drawable.typo, "BSB Typography",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "SelviTix" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/final_with_BG_music_NEW%20AUDIO.mp4", R.drawable.bsbfinal, "BSB Final",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "SelviTix" + "/video" + 1 + ".mp4");
                videos.add(v2);
                v3.populate(2, "http://media.example/caffeine/uploads/files/videos/About.mp4", R.drawable.about, "About BSB",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "SelviTix" + "/video" + 2 + ".mp4");
                videos.add(v3);
                v4.populate(3, "http://media.example/caffeine/uploads/files/videos/Touchless-Optimized.mp4", R.drawable.touchless, "Touchless Optimized",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "SelviTix" + "/video" + 3 + ".mp4");
                videos.add(v4);
                break;
            case 7:
                v1.populate(0, "http://media.example/caffeine/uploads/files/videos/MissingTeeth.mp4", R.drawable.missing_teeth, "Missing Teeth",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Patient Consent Videos" + "/video" + 0 + ".mp4");
                videos.add(v1);
                v2.populate(1, "http://media.example/caffeine/uploads/files/videos/crown.mp4", R.drawable.know_about_crown, "Everything you want to know\nabout your crown",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Patient Consent Videos" + "/video" + 1 + ".mp4");
                videos.add(v2);
                v3.populate(2, "http://media.example/caffeine/uploads/files/videos/Dental-implant-consent.mp4", R.drawable.dental_implant_consent, "Dental Implant Consent Video",Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + "Patient Consent Videos" + "/video" + 2 + ".mp4");
                videos.add(v3);
                break;
        }
    }

    /**
     * page and currentSlide record the index before the move; the page-change listener then
     * updates them to the new item. The bound is the pager's child count, and ViewPager clamps an
     * index past its last page.
     */
    private void goToNextSlide() {
        currentSlide = viewPager.getCurrentItem();
        page = viewPager.getCurrentItem();
        if (currentSlide < viewPager.getChildCount())
            viewPager.setCurrentItem(currentSlide + 1);
    }

    /**
     * Stops at the first page; index 0 is never moved below.
     */
    private void goToPreviousSlide() {
        currentSlide = viewPager.getCurrentItem();
        page = viewPager.getCurrentItem();
        if (currentSlide > 0)
            viewPager.setCurrentItem(currentSlide - 1);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no completion reaches a fragment without
        // a view.
        getActivity().unregisterReceiver(broadcast);
        super.onDestroyView();

    }

    /**
     * Asks for confirmation, then downloads every video of the current category that is not
     * already on disk. The wake lock is taken as soon as the dialog opens. It is released by
     * Cancel, Back or a tap outside, at once when nothing needs downloading, or by the receiver
     * once all started downloads have completed.
     */
    public void alert(int downloadprogress, final Videos videos) {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A lock still held from an earlier call is released before the field is replaced.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // keeps the screen on while the downloads run
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "My Tag");

        // The lock is held from here until Cancel, Back, a tap outside, an empty batch or the
        // final completion releases it.
        mWakeLock.acquire();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.warningdialog2);

        // A cancelable dialog lets Back or a tap outside close it, which runs the cancel listener
        // below.
        dialog.setCancelable(true);

        TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogTV);
        dialogTV.setText(downloadprogress);

        Button ok = (Button) dialog.findViewById(R.id.OK);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Counting starts here: nrOfDownloads begins at the list size and loses one per
                // file already on disk. For example, with 4 videos and 1 present, 3 downloads
                // start and the receiver waits for 3 completions.
                downAll = true;
                nrOfDownload = 0;
                nrOfDownloads = videos.size();
                Toast.makeText(getActivity(), "Downloading all videos", Toast.LENGTH_SHORT).show();
                for (int i = 0; i < videos.size(); i++) {
                    // Rebuilt from categString and the loop index in the same pattern loadVideos
                    // uses, so i names the same file as videos.get(i).
                    File vid = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + categString + "/video" + i + ".mp4");
                    if (vid.exists()) {
                        nrOfDownloads--;
                        LogService.log("in download all", "skipped video nr: " + i);
                        Toast.makeText(getActivity(), "Skipped! Video nr" + i + " already exists", Toast.LENGTH_SHORT).show();
                    } else {
                        DownloadAsync d = new DownloadAsync();
                        // Each missing file gets its own DownloadAsync with the remote link,
                        // index, activity and category folder.
                        d.setEntity(videos.get(i).link, i, getActivity(), categString);
                        d.execute();
                    }
                }
                // No completion will come when every file was already there.
                if (nrOfDownloads == 0 && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        });
        // dismiss does not fire the cancel listener, so the lock is released here directly.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        });
        // Runs on Back or a tap outside; the lock is released only if still held.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dialog and lock handling as the single-category alert, but OK walks every category by
     * reloading the shared videos list for each index, so categString and the list always describe
     * the category being downloaded. Afterwards the screen is reset to category 0.
     */
    public void alert(int downloadprogress, final Categories categories, final LayoutInflater inflater, final Videos videos) {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "My Tag");
        mWakeLock.acquire();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.warningdialog2);

        dialog.setCancelable(true);

        TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogTV);
        dialogTV.setText(downloadprogress);

        Button ok = (Button) dialog.findViewById(R.id.OK);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                downAll = true;
                Toast.makeText(getActivity(), "Downloading all videos", Toast.LENGTH_SHORT).show();
                nrOfDownload = 0;
                // Totals accumulate across categories: each category adds its size, and each file
                // already on disk subtracts one. For example, all eight sizes sum to 34; if 10
                // files exist, the receiver waits for 24 completions.
                nrOfDownloads = 0;
                for (int i = 0; i < categories.size(); i++) {
                    // Sets categString as well, so the paths below use this category's folder.
                    loadVideos(videos, i);
                    nrOfDownloads = nrOfDownloads + videos.size();
                    for (int j = 0; j < videos.size(); j++) {

                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/" + categString + "/video" + j + ".mp4";

                        File vid = new File(path);
                        // Creates the category folder before the check, so the folder exists when
                        // each download starts.
                        vid.getParentFile().mkdirs();
                        if (vid.exists()) {
                            nrOfDownloads--;
                            LogService.log("in download all", "skipped video nr: " + j + " from " + categString);
                            Toast.makeText(getActivity(), "Skipped! Video nr" + j + " from " + categString + " already exists", Toast.LENGTH_SHORT).show();
                        } else {
                            DownloadAsync d = new DownloadAsync();
                            d.setEntity(videos.get(j).link, j, getActivity(), categString);
                            d.execute();
                        }
                    }
                }
                // The loop leaves videos and categString on the last category (7). Both are reset
                // to category 0 here, and the page count and label, pager and list are rebuilt to
                // match.
                categ = 0;
                loadVideos(videos, categ);
                numberOfPages = 1;
                ((TextView) getView().findViewById(R.id.pageNr)).setText("page: 1/1");
                viewPager.removeAllViews();
                viewPager.destroyDrawingCache();
                viewPager.setAdapter(new SubcategoriesPagerAdapter(AppLibraryFragment.this, getActivity(), inflater, videos, numberOfPages, 0));
                categoriesAdapter.notifyDataSetChanged();
                // With every file already present, no completion arrives, so the lock is released
                // here.
                if (nrOfDownloads == 0 && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        });
        // As in the other alert, dismiss alone would not run the cancel listener, so the lock is
        // released here.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        });
        // Back or a tap outside releases the lock without starting any download.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens PaintActivity in video mode on the given file, then finishes the host activity.
     */
    private void playVideo(String selectedVideoPath) {
        // The flags tell PaintActivity to open the file as a video coming from this library.
        Intent i = new Intent(getActivity(), PaintActivity.class);
        i.putExtra("selectedVideoPath", selectedVideoPath);
        i.putExtra("isVideo", true);
        i.putExtra("fromAppLibrary", true);
        getActivity().startActivity(i);

        // Finishing the host activity also destroys this view, which unregisters the receiver
        // through onDestroyView.
        getActivity().finish();
    }

    /**
     * Turns playback back on after the receiver has set open false following an attempt.
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * The only way in this class to leave download-all mode, after which completions go back to
     * single-file handling.
     */
    public void setDownAll(boolean b) {
        downAll = b;
    }
}
