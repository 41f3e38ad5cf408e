/*
 * Lists each Category of a Categories collection as a one-text row, reusing inflated rows through
 * a holder kept as the row's tag. The row at the position reported by
 * AppLibraryFragment.getPosition() is drawn in blue and every other row in white, so the list
 * marks a single selected row.
 */
package com.selvitix.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvitix.Entity.Categories;
import com.selvitix.Entity.Category;
import com.selvitix.Fragments.AppLibraryFragment;
import com.selvitix.R;

public class CategoriesAdapter extends BaseAdapter {
    private AppLibraryFragment appLibraryFragment;
	private Categories categories;
	private final LayoutInflater mInflater;
    
	public CategoriesAdapter(AppLibraryFragment appLibraryFragment, Categories categories) {
       this.appLibraryFragment = appLibraryFragment;
       this.categories=categories;
      // The fragment must already be attached, since the inflater comes from its activity.
      mInflater = LayoutInflater.from(appLibraryFragment.getActivity());

	}

	public int getCount() {
		return categories.size();
	}

	public Object getItem(int position) {
		return categories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    public Category getCategories(int index)
    {
        return  categories.get(index);
    }

	public View getView(int position, View convertView, ViewGroup parent) {

       final Category category=getCategories(position);

		ListContent holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_layout_main_fragment, null);
			holder = new ListContent();

			holder.categoriesName = (TextView) convertView.findViewById(R.id.listItemName);

			convertView.setTag(holder);

		} else {

		      holder = (ListContent) convertView.getTag();
			}

		holder.categoriesName.setText(category.title);

        // Both branches set a colour because a recycled row keeps its last colour; for example, if
        // the view of selected row 2 is reused for row 5, the else branch turns it back to white.
        if(position==appLibraryFragment.getPosition())
            holder.categoriesName.setTextColor(Color.BLUE);
        else
            holder.categoriesName.setTextColor(Color.WHITE);


		return convertView;
	}


	class ListContent {
		TextView categoriesName;

	}
}
