/*
 * Carries one title, set by populate() and shown in CategoriesAdapter rows, and inherits the
 * success and error fields.
 */
package com.selvitix.Entity;

public class Category extends WebEntity {
	
	public String title;

	@Override
	public String toString() {
		return "Category [title=" + title + "]";
	}


    public void populate(String title) {
        this.title = title;
    }
}
