/*
 * Offers the ways of getting media into the painting screen: pick a picture or video through a
 * chooser, take a photo with the camera, or open the app library or the saved-files browser. Each
 * click either starts an activity for a result or asks the host FragmentActivity to change
 * fragment, and a long press shows a QuickAction tip. onActivityResult matches the request code,
 * turns the returned URI into a path, starts PaintActivity with that path and its extras, then
 * finishes the host. outputFileUri must survive between TakePhoto and the camera result, so it is
 * saved and restored across recreation.
 */
package com.selvitix.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.selvitix.R;
import com.selvitix.Util.ActionItem;
import com.selvitix.Util.LogService;
import com.selvitix.Util.QuickAction;
import com.selvitix.medicalpaint.FragmentActivity;
import com.selvitix.medicalpaint.PaintActivity;

import java.io.File;

public class MainFragment extends Fragment {

    /**
     * Common Attributes
     */
    private final int SELECT_PICTURE = 1; // to open a picture form gallery
    /**
     * Together with SELECT_PICTURE, these request codes must stay distinct, since onActivityResult
     * tells the results apart by the code alone.
     */
    private int TAKE_PICTURE = 2; // to take a picture with camera
    private int SELECT_VIDEO = 3;
    String selectedVideoUri;
    private Uri outputFileUri; // to use saved picture's path
    private String selectedPath; // to use in activities
    private String filemanagerstring;
    public File file;
    public ListAdapter listAdapter;
    ActionItem actionItem;
    QuickAction quickAction;
    String TAG = "MainFragment";
    /**
     * Overriden Methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment, container, false);
        // A camera photo still on its way when the screen was rebuilt is found again.
        if (savedInstanceState != null)
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");

        ImageButton opengallery = (ImageButton) view.findViewById(R.id.opengallery);
        ImageButton takepic = (ImageButton) view.findViewById(R.id.takepic);
        ImageButton videoB = (ImageButton) view.findViewById(R.id.videoButton);
        ImageButton applib = (ImageButton) view.findViewById(R.id.applib);
        ImageButton saved = (ImageButton) view.findViewById(R.id.saved);

        // Creates the media folder and any missing parents each time the view is built, so
        // TakePhoto and FileBrowser have a folder to use; mkdirs just returns false when it
        // already exists.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/");
        file.mkdirs();

        View.OnClickListener savedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((FragmentActivity) getActivity()).changeFragment(FileBrowser.class);

            }
        };

        View.OnClickListener applibListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((FragmentActivity) getActivity()).changeFragment(AppLibraryFragment.class);

            }
        };

        View.OnClickListener opengalleryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                intent.setType("image/*");

                // ACTION_GET_CONTENT with an image MIME type lets any app that can supply an image
                // answer. The chooser makes the list of apps appear, and the result comes back
                // under SELECT_PICTURE.
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                        SELECT_PICTURE);

            }
        };

        View.OnClickListener takepicListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TakePhoto();

            }
        };

        View.OnClickListener videoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                intent.setType("video/*");

                intent.setAction(Intent.ACTION_GET_CONTENT);

                // Same pattern as the picture picker, with a video type and the SELECT_VIDEO code.
                startActivityForResult(Intent.createChooser(intent, "Select Video"), SELECT_VIDEO);

            }
        };

        opengallery.setOnClickListener(opengalleryListener);
        takepic.setOnClickListener(takepicListener);
        videoB.setOnClickListener(videoListener);
        applib.setOnClickListener(applibListener);
        saved.setOnClickListener(savedListener);


        /**
         * Button long listeners
         */
        opengallery.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Each long press builds a fresh ActionItem and QuickAction and anchors the tip to
                // the pressed button; the fields only keep the latest pair.
                actionItem = new ActionItem(2,"This opens the gallery to let you modify a picture of your choice." );
                quickAction = new QuickAction(getActivity(), 0, getActivity().getResources().getColor(R.color.buttons_blue));
                quickAction.addActionItem(actionItem);
                quickAction.show(v);


                // Returning false leaves the long press unconsumed, so the framework may still
                // deliver the normal click when the finger lifts.
                return false;
            }
        });
        takepic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionItem = new ActionItem(2,"This lets you take a new picture to modify." );
                quickAction = new QuickAction(getActivity(), 0, getActivity().getResources().getColor(R.color.buttons_blue));
                quickAction.addActionItem(actionItem);
                quickAction.show(v);
                return false;
            }
        });
        videoB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionItem = new ActionItem(2,"This opens the video gallery to let you modify a video of your choice." );
                quickAction = new QuickAction(getActivity(), 0, getActivity().getResources().getColor(R.color.buttons_blue));
                quickAction.addActionItem(actionItem);
                quickAction.show(v);
                return false;
            }
        });
        applib.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionItem = new ActionItem(2,"In the App library you can download videos, and play them." );
                quickAction = new QuickAction(getActivity(), 0, getActivity().getResources().getColor(R.color.buttons_blue));
                quickAction.addActionItem(actionItem);
                quickAction.show(v);
                return false;
            }
        });
        saved.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionItem = new ActionItem(2,"Here you can access all the pictures you have saved." );
                quickAction = new QuickAction(getActivity(), 0, getActivity().getResources().getColor(R.color.buttons_blue));
                quickAction.addActionItem(actionItem);
                quickAction.show(v);
                return false;
            }
        });


        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This branch is gated only by the presence of returned data; resultCode is not consulted
        // here.
        if (requestCode == SELECT_PICTURE && data != null) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
                selectedImageUri = Uri.parse(selectedImageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            if (selectedImageUri.toString().startsWith("content://com.android.sec.gallery3d")) {
                selectedImageUri = Uri.parse(selectedImageUri.toString().replace("com.android.sec.gallery3d", "com.google.android.gallery3d"));

            }
            if (selectedImageUri.toString().startsWith("content://com.google.android.gallery3d")) {

                // Such URIs count as not on local memory. The user is told so, and the host
                // activity is restarted instead of opening the editor.
                Toast.makeText(getActivity(), "Picture must be on local memory!!", Toast.LENGTH_SHORT).show();
                Intent main = new Intent(getActivity(), FragmentActivity.class);
                startActivity(main);
                getActivity().finish();
            } else if (selectedImageUri.toString().contains("com.dropbox") || selectedImageUri.toString().contains("com.picasa")) { // FOR DROPBOX AND PICASWEB

                Toast.makeText(getActivity(), "Picture must be on local memory!!", Toast.LENGTH_SHORT).show();
                Intent main = new Intent(getActivity(), FragmentActivity.class);
                startActivity(main);
                getActivity().finish();

            } else {
                filemanagerstring = selectedImageUri.getPath();

                // Resolves the content URI to a file path through MediaStore. The path is null
                // when the provider returns no cursor, no row or no data column.
                selectedPath = getPath(selectedImageUri);

                // The path goes under selectedImagePath with isVideo false. Finishing the host
                // removes it from the back stack.
                Intent paintActivity = new Intent(getActivity(), PaintActivity.class);
                paintActivity.putExtra("selectedImagePath", selectedPath);
                paintActivity.putExtra("isVideo", false);
                paintActivity.putExtra("fromAppLibrary", false);
                startActivity(paintActivity);
                getActivity().finish();

            }
        }


        // Camera results carry no data. The photo is at outputFileUri, which TakePhoto sets and a
        // rebuilt screen restores.
        if (requestCode == TAKE_PICTURE) {

            if (resultCode == getActivity().RESULT_OK) {
                LogService.log("MainFragment", outputFileUri.toString());
                selectedPath = outputFileUri.toString().substring(7); // parsing the path

                LogService.log("in take pic", "selectedImagePath: " + selectedPath);

                Intent paintActivity = new Intent(getActivity(), PaintActivity.class);
                paintActivity.putExtra("selectedImagePath", selectedPath);
                paintActivity.putExtra("isVideo", false);
                paintActivity.putExtra("fromAppLibrary", false);
                startActivity(paintActivity);
                getActivity().finish();


            } else if (resultCode == getActivity().RESULT_CANCELED) {

                Toast.makeText(getActivity(), "No picture taken", Toast.LENGTH_SHORT).show();

                // A cancelled capture returns to a fresh host activity, with page set to -1 and
                // both flags passed as false.
                Intent main = new Intent(getActivity(), FragmentActivity.class);
                main.putExtra("page", -1);
                main.putExtra("fromList", false);
                main.putExtra("fromAppLibrary", false);
                startActivity(main);
                getActivity().finish();

            }
        }

        // Video picks take the same route as pictures, but without the gallery3d rewrite; only
        // URIs containing the two provider names checked below are refused.
        if (requestCode == SELECT_VIDEO && data != null) {
            Uri selectedVideoUri = data.getData();
            if (selectedVideoUri.toString().contains("com.dropbox") || selectedVideoUri.toString().contains("com.picasa")) { // FOR DROPBOX AND PICAWEB
                Toast.makeText(getActivity(), "Video must be on local memory!!", Toast.LENGTH_SHORT).show();
                Intent main = new Intent(getActivity(), FragmentActivity.class);
                startActivity(main);
                getActivity().finish();

            } else {
                filemanagerstring = selectedVideoUri.getPath();
                selectedPath = getPath(selectedVideoUri);

                Intent paintActivity = new Intent(getActivity(), PaintActivity.class);
                // Unlike the picture branch, the path goes under the key selectedVideoPath and
                // isVideo is set to true.
                paintActivity.putExtra("selectedVideoPath", selectedPath);
                paintActivity.putExtra("isVideo", true);
                paintActivity.putExtra("fromAppLibrary", false);
                startActivity(paintActivity);
                getActivity().finish();
            }
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView. Before any photo is taken, the stored
        // value is simply null.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    /**
     * Images.Media.DATA is the shared "_data" media column, so the same query also serves video
     * URIs. It returns null when no cursor comes back, or when the cursor has no row or no such
     * column.
     */
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) { //to get accessable path

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // The -1 check comes first, so getString is never called with a missing column.
            // moveToFirst both moves to the first row and reports false for an empty result.
            String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            // The cursor is closed before returning on both the found and the not-found path.
            cursor.close();
            return path;
        } else
            return null;

    }

    /**
     * This method lets the user to take pictures with camera
     */
    private void TakePhoto() {

        LogService.log(TAG, "inTakePicture");

        // The camera app writes the full-size photo to EXTRA_OUTPUT instead of returning it in the
        // result intent, which is why the TAKE_PICTURE branch reads outputFileUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is fixed, so each capture overwrites the previous test.jpg in the media folder.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media/", "test.jpg");

        // Stored in the field before the camera starts, because the result arrives in a later
        // callback, possibly after the fragment has been rebuilt.
        outputFileUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        startActivityForResult(intent, TAKE_PICTURE);


    }


}
