package com.selvitix.Entity;

import java.util.ArrayList;

/**
 * Typed list of entities. Categories, Files and Videos extend it and are used as plain lists.
 */
@SuppressWarnings("serial")
public class WebListEntity<T> extends ArrayList<T> {
}
