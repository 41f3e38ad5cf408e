/*
 * Names a file by its display name and path, plus a toDelete mark that the BrowserAdapter checkbox
 * sets.
 */
package com.selvitix.Entity;

public class FileObj extends WebEntity {

    /**
     * Starts unmarked, so a new row shows an unticked box.
     */
    public boolean toDelete=false;
	public String fileName;
    public String path;

	@Override
	public String toString() {

        return "File [fileName=" + fileName + "],[path="+ path+"]";
	}


    public void populate(String fileName,String path) {
        this.fileName = fileName;
        this.path = path;

    }
}
