/*
 * An ArrayList of BitmapObj entries that adds no members of its own.
 */
package com.selvitix.Entity;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class Bitmaps extends ArrayList<BitmapObj> {
}
