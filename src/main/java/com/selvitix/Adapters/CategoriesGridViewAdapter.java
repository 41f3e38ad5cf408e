/*
 * Feeds a grid whose cell count and images depend on a category number given at construction.
 * Category 0 takes its size from the Videos collection, while categories 1 to 4 take their size
 * from their own fixed drawable arrays and show the drawable at each position. Every cell is
 * inflated from one grid layout, and its button only logs the tapped position and category.
 */
package com.selvitix.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selvitix.Entity.Videos;
import com.selvitix.R;
import com.selvitix.Util.LogService;

public class CategoriesGridViewAdapter extends BaseAdapter {
    private Context context;

    int category;
    Videos videos;
    int pageNr=0;

    public  CategoriesGridViewAdapter(Context c,int category, Videos videos) {
        context = c;
        this.category = category;
        this.videos = videos;
    }

    /**
     * For categories 1 to 4 the count is the length of the array that getView indexes, which keeps
     * position in range: 8 cells for 1, 6 for 2, 4 for 3 and 20 for 4.
     */
    public int getCount() {
        int size = 0;
      	switch (category) {
        case 0:
              size = videos.size();
              break;
        case 1:
              size = endodontics.length;
              break;
        case 2:
              size = surgery.length;
              break;
        case 3:
              size = cosmetics.length;
              break;
        case 4:
              size = tmj.length;
              break;
      default:
              size = category;
          	}
      	return size;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate a grid cell (or reuse the recycled one) and show the category's image
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;

        if (convertView == null) {
        	grid = new View(context);

        	// The context must be an Activity, because the cast used to reach its layout inflater
        	// fails for any other Context.
        	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        	grid = inflater.inflate(R.layout.mygrid_layout, parent, false);
        } 
        // A recycled cell is used as given, so both child lookups run on every call.
        ImageView imageView = (ImageView) grid.findViewById(R.id.image);
        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.button);
        imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LogService.log("in gridview", "positions: " + position+"||category: "+category);
			}
		});
        // Category 0 has no case here, so its cells keep whatever image the layout or the recycled
        // cell already shows.
        switch (category) {
			case 1: imageView.setImageResource(endodontics[position]);break;
			case 2: imageView.setImageResource(surgery[position]);break;
			case 3: imageView.setImageResource(cosmetics[position]);break;
			case 4: imageView.setImageResource(tmj[position]);break;
		default:break;
		}
    return grid;
    }
    /**
     * Instance field initialisers run before the constructor body, so these arrays are ready even
     * though they are declared after the methods that read them.
     */
    private Integer[] endodontics = {
            R.drawable.p2, R.drawable.p1,
            R.drawable.p2, R.drawable.p2,
            R.drawable.p2, R.drawable.p2,
            R.drawable.p2, R.drawable.p2
    };
    private Integer[] surgery = {
            R.drawable.p3, R.drawable.p3,
            R.drawable.p1, R.drawable.p3,
            R.drawable.p3, R.drawable.p3
    };
    private Integer[] cosmetics = {
            R.drawable.p4, R.drawable.p4, R.drawable.p4,
            R.drawable.p1
    };
    private Integer[] tmj = {
            R.drawable.p5, R.drawable.p5, R.drawable.p5, R.drawable.p5, R.drawable.p1,
            R.drawable.p5, R.drawable.p2, R.drawable.p1, R.drawable.p1, R.drawable.p1,
            R.drawable.p1, R.drawable.p1, R.drawable.p1, R.drawable.p1, R.drawable.p2,
            R.drawable.p2, R.drawable.p2, R.drawable.p2, R.drawable.p2, R.drawable.p2
    };
}
