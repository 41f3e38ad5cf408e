package com.selvitix.Util;

/**
 * One entry of a QuickAction popup: the id handed to the click listener and the text shown.
 */
public class ActionItem {
	public int actionId;
	public String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}
}
