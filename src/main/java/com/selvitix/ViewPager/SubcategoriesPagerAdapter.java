/*
 * Gives a ViewPager a page count that is set when the adapter is built. Each page view is built on
 * demand by a new TutorialViewBuilder from the shared fragment, video list and category. The view
 * is added to the pager and used as its own key, so the pager can match and remove it later.
 */
package com.selvitix.ViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.selvitix.Entity.Videos;
import com.selvitix.Fragments.AppLibraryFragment;

/**
 * Gives the library pager numberOfPages pages, each built by TutorialViewBuilder for the category
 * categ. Which videos a page shows follows appLibraryFragment.page.
 */
public class SubcategoriesPagerAdapter extends PagerAdapter {
	AppLibraryFragment appLibraryFragment;
	Context ctx;
	LayoutInflater inflater;
	Videos videos;
	/**
	 * Read by getCount; it changes only when a new adapter is built.
	 */
	int numberOfPages;
	int categ;

	public SubcategoriesPagerAdapter(AppLibraryFragment appLibraryFragment, Context ctx,
			LayoutInflater inflater, Videos videos, int numberOfPages, int categ) {
		this.appLibraryFragment = appLibraryFragment;
		this.ctx = ctx;
		this.inflater = inflater;
		this.videos = videos;
		this.numberOfPages = numberOfPages;
		this.categ = categ;
	}

	@Override
	public int getCount() {
		return numberOfPages;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		// A fresh builder per page; the position passed to createView selects which page of the
		// category's videos is built.
		View v = new TutorialViewBuilder(appLibraryFragment, ctx, inflater, videos, categ).createView(position);
		((ViewPager) collection).addView(v, 0);
		// The view itself is the key object, so isViewFromObject can match by identity and
		// destroyItem can cast it back to a View.
		return v;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the very view it added.
		return view == object;
	}
}
