/*
 * Typed holder of Category items, which CategoriesAdapter reads through size() and get().
 */
package com.selvitix.Entity;

public class Categories extends WebListEntity<Category> {

}
