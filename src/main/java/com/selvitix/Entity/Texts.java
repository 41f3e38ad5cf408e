/*
 * An ArrayList of TextObj entries that adds no members of its own.
 */
package com.selvitix.Entity;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class Texts extends ArrayList<TextObj> {
}
