/*
 * Lists the regular files in the SelviTix/media folder on external storage and lets the user
 * delete the ones marked in the list. onCreateView inflates the layout and fills the list through
 * loadFiles. It wires one control back to MainFragment and another to the confirmation dialog in
 * alert. The files collection is shared: loadFiles fills it, BrowserAdapter receives it with this
 * fragment, and alert reads each entry's toDelete flag. After deleting, the fragment asks the
 * activity for a new FileBrowser so the list is rebuilt from disk.
 */
package com.selvitix.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvitix.Adapters.BrowserAdapter;
import com.selvitix.Entity.FileObj;
import com.selvitix.Entity.Files;
import com.selvitix.R;
import com.selvitix.medicalpaint.FragmentActivity;

import java.io.File;

public class FileBrowser extends Fragment {
    private final String TAG = FileBrowser.class.getSimpleName();

    FileObj fileObj;
    ListView browserListView;
    /**
     * The toDelete flags that alert checks live on the entries of this one instance, which the
     * adapter also receives.
     */
    Files files = new Files();
    BrowserAdapter browserAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_screen_buttons, container, false);

        browserListView = (ListView) view.findViewById(R.id.listViewBrowser);

        // Must run after browserListView is looked up, because loadFiles attaches the adapter to
        // it.
        loadFiles();

        TextView cancelbutton = (TextView) view.findViewById(R.id.cancelBtn);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity) getActivity()).changeFragment(MainFragment.class);
            }
        });


        // The button with the id importBtn opens the delete confirmation; it does not import
        // anything.
        TextView deletebutton = (TextView) view.findViewById(R.id.importBtn);
        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert();
            }
        });

        return view;
    }


    private void loadFiles() {
        String state = Environment.getExternalStorageState();
        // Without mounted storage the folder is not read, yet the adapter is still attached below
        // with an empty list.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File fileList = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SelviTix/media");
            File[] filenames = fileList.listFiles();

            // listFiles gives null when the folder is missing or cannot be read; the list then
            // stays empty.
            if (filenames != null) {
                for (File tmpf : filenames) {
                    // Subfolders are skipped, so only regular files become entries.
                    if (tmpf.isFile()) {
                        fileObj = new FileObj();
                        fileObj.populate(tmpf.getName(), tmpf.getAbsolutePath());
                        files.add(fileObj);
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "There is no SD card mounted", Toast.LENGTH_SHORT).show();
        }

        browserAdapter = new BrowserAdapter(this, files);
        browserListView.setAdapter(browserAdapter);
    }

    public void alert() {  // dialog to confirm deleting the selected files
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warningdialog2);
        dialog.setCancelable(true);
        TextView dialogTV = (TextView) dialog.findViewById(R.id.dialogTV);
        dialogTV.setText("Are you sure you want to delete selected pictures?");
        Button ok = (Button) dialog.findViewById(R.id.OK);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks every entry and deletes only the flagged ones; unflagged files stay on
                // disk.
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).toDelete) {
                        File file = new File(files.get(i).path); // deleting file
                        file.delete();
                    }
                }

                // After dismissing, the activity swaps in a new FileBrowser, so loadFiles reads
                // the folder again and the deleted files drop out of the list.
                dialog.dismiss();
                ((FragmentActivity) getActivity()).changeFragment(FileBrowser.class);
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

}
