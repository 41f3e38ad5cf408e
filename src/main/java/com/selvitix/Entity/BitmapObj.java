/*
 * Holds a Bitmap with its position, several Rect areas, rotation values and an alpha that starts
 * at -1.
 */
package com.selvitix.Entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapObj {
	public Bitmap bitmap;
	public Rect rect, rectrotate, rectscale, rectDelete;
	public float pX;
	public float pY;
	public int alpha = -1;
	public Bitmap originalBitmap;
	public float rectrotateVal;
	public boolean isRotate;

}
