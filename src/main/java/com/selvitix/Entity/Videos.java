/*
 * Typed holder of Video items; CategoriesGridViewAdapter uses its size() as the cell count for
 * category 0.
 */
package com.selvitix.Entity;

public class Videos extends WebListEntity<Video> {

}
