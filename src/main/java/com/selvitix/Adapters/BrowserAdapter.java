/*
 * Shows each FileObj of a Files collection as a list row with its name and a checkbox, inflating
 * rows once and reusing them through a view holder kept as the row's tag. Tapping a row opens
 * PaintActivity on that file's path and then finishes the browser's activity. Ticking the checkbox
 * only records the choice on the FileObj itself, so the marks outlive row recycling and can be
 * read back from the same Files object.
 */
package com.selvitix.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvitix.Entity.FileObj;
import com.selvitix.Entity.Files;
import com.selvitix.Fragments.FileBrowser;
import com.selvitix.R;
import com.selvitix.Util.LogService;
import com.selvitix.medicalpaint.PaintActivity;

public class BrowserAdapter extends BaseAdapter {
	 Files files;
	FileBrowser fileBrowser;
	private final LayoutInflater mInflater;

	public BrowserAdapter(FileBrowser fileBrowser, Files files) {
		this.files=files;
		this.fileBrowser=fileBrowser;
		// The inflater is taken from the fragment's activity, so the fragment must already be
		// attached when the adapter is built.
		mInflater = LayoutInflater.from(fileBrowser.getActivity());

	}

	public int getCount() {
      return files.size();
	}

	public Object getItem(int position) {
		files.get(position);
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

    /**
     * Typed lookup that getView uses in place of getItem.
     */
    public FileObj getFiles(int index)
    {
        return files.get(index);
    }

	public View getView(final int position, View convertView, ViewGroup parent) {

		final FileObj file = getFiles(position);

		ListContent holder;
		// Only a fresh row is inflated and searched with findViewById; the holder stored as its
		// tag lets a recycled row skip both steps.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_layout_file_fragment, null);
			holder = new ListContent();

			holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.layout=(RelativeLayout) convertView.findViewById(R.id.LinearLayout02);

			convertView.setTag(holder);

		} else {

		      holder = (ListContent) convertView.getTag();
			}

        holder.fileName.setText(file.fileName);
        // Listeners are replaced on every bind because a recycled row still carries the ones made
        // for its earlier position.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogService.log("adapter", "ON CHILD CLICK: " + files.get(position).path);
                Intent intent = new Intent(fileBrowser.getActivity(), PaintActivity.class);
                intent.putExtra("selectedImagePath",files.get(position).path);
                intent.putExtra("isVideo", false);
                intent.putExtra("fromAppLibrary", false);
                // Starting PaintActivity from the fragment and then finishing its activity means
                // the browser is not kept underneath PaintActivity.
                fileBrowser.startActivity(intent);
                fileBrowser.getActivity().finish();
            }
        });
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mark is stored on the captured FileObj rather than on the view, so it stays
                // with the file when the row is reused.
                if(isChecked)
                    file.toDelete=true;
                else
                    file.toDelete=false;
            }
        });
        // Set after the listener, so a recycled row shows this file's choice and leaves the
        // previous file's alone.
        holder.cb.setChecked(file.toDelete);

		return convertView;
	}


	class ListContent {
		TextView fileName;
        ImageView image;
        CheckBox cb;
        public RelativeLayout layout;

	}
}
