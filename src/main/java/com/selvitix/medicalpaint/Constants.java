/*
 * Holds shared static values. These are the screen metrics that FragmentActivity.onCreate fills in
 * (0 until then), preference key names, and the two logging switches LogService reads, both off by
 * default. It also holds a media folder path built once when the class loads.
 */
package com.selvitix.medicalpaint;

import android.os.Environment;

/**
 * Basic constants
 * <p/>
 */
public class Constants {

    public static float DENSITY = 0;
    public static int SCREEN_W = 0;
    public static int SCREEN_H = 0;

    public static final String APP_LAUNCH_COUNTER = "APP_LAUNCH_COUNTER";
    public static final String SHARED_PREFS = "SHARED_PREFS";

    public static boolean ERR_LOG_ENABLED = false;
    public static boolean LOG_ENABLED = false;
    public static String mediaDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ClinicMedia/";
}
