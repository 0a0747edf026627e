/*
 * Stand-in for the host content server's tree tab constants (the host is not here): the titles of
 * the tabs the system defines, whose names are localized.
 */
package com.zalralix.xcelerate.treetab;

public class TreeTabConstants {

	public static final String[] SystemTabs = { "Site Plan", "Bookmarks", "History", "Assignments" };
}
