/*
 * Describes one video by numeric id, link, int thumbnail, name and path, and takes its success and
 * error state from WebEntity.
 */
package com.selvitix.Entity;

public class Video extends WebEntity {
	
	public int id;
	public String link;
	public int thumbnail;
    public String name;
    public String path;

	/**
	 * Sets all five fields in one call, in the order id, link, thumbnail, name, path.
	 */
	public void populate(int id,String link ,int thumbnail, String name,String path)
	{
		this.id = id;
		this.link = link;
		this.thumbnail = thumbnail;
        this.name=name;
        this.path=path;

	}
	@Override
	public String toString() {
		return "Video [id=" + id + ", link=" + link + ", thumbnail=" + thumbnail+",name" +name+"]";
	}
}
