/*
 * Typed holder of FileObj items, which BrowserAdapter reads through size() and get().
 */
package com.selvitix.Entity;

public class Files extends WebListEntity<FileObj> {

}
