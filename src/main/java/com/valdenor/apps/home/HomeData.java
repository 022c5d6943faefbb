/*
 * Holds static state that any class can read and change: a counter, a preferences name, string
 * lists that callers fill, and fixed display strings for sizes, versions and download counts.
 */
package com.valdenor.apps.home;

import java.util.ArrayList;

public class HomeData {

	public static int counter = 0;

	public static String prefsName = "MY_PREFS_NAME";

	public static ArrayList<String> apps = new ArrayList<String>();

	public static ArrayList<String> names = new ArrayList<String>();
	public static ArrayList<String> iconUrls = new ArrayList<String>();
	public static ArrayList<String> descriptions = new ArrayList<String>();
	public static ArrayList<String> bannerUrls = new ArrayList<String>();

	/**
	 * The three arrays differ in length (9, 12 and 19 entries), so an index that is valid in one
	 * may be out of range in another.
	 */
	public static String[] appSizes = { "7.5 MB", "12.5 MB", "6.2 MB",
			"10 MB", "14 MB", "11.8 MB", "20 MB", "16 MB", "9.6 MB" };
	public static String[] appVersions = { "4.0", "4.1", "4.3", "4.4", "4.5",
			"4.6", "4.7", "4.8", "4.9", "5.0", "3.9", "3.8" };
	public static String[] downloadCounts = { "15052", "26203", "456546",
			"452132", "45654", "1623", "100", "4566", "45667", "9845", "4425",
			"456456", "878", "545", "48899", "5696", "10", "8986", "656556" };

}
