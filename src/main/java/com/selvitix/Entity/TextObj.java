/*
 * Plain holder for a string, its x and y position, its width and its Paint.
 */
package com.selvitix.Entity;

import android.graphics.Paint;

public class TextObj
{
    public String text;
    public float tX;
    public float tY;
    public Paint textPaint;
    public float width;
}
