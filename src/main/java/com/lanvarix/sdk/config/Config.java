/*
 * Holds the SDK's constants and a synchronized get and set pair for each push scheduling value,
 * all stored in one private SharedPreferences file. Each setter opens the file, writes one key and
 * commits before it returns. Each getter returns the stored value, or a default if the key was
 * never written. Times and intervals are long milliseconds, and the daily push window is kept as
 * four-digit strings.
 */
package com.lanvarix.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Config {
	
    public static final String KEY = "REPLACE_WITH_KEY";
    public static final String MMCPID = "MM_CPID";
    
    /**
     * This is the SharedPreferences file that holds every key below. Renaming it leaves already
     * saved values unreachable, so every getter falls back to its default.
     */
    private static final String CONFIG_NAME = "_myadsdk";
    /**
     * hasFirstPush reads true until setHasFirstPush stores a value, so a fresh install reads true.
     */
    private static final boolean DEFAULT_FIRST_PUSH = true;
    /**
     * These are key names inside the preferences file. Renaming one makes its getter return the
     * default on existing installs.
     */
    private static final String PUSH_AD_TIME = "pushadtime";
    private static final String FIRST_PUSH_INTERVAL_TIME = "firstpushintervaltime";
    private static final String PUSH_AD_INFO_TIME = "pushadinfotime";
    private static final String AD_INFO_INTERVAL = "adinfointerval";
    private static final String PUSH_INTERVAL = "pushinterval";
    private static final String PUSH_START_TIME = "pushstarttime";
    private static final String PUSH_END_TIME = "pushendtime";
    private static final String HAS_FIRST_PUSH = "hasfirstpush";
    private static final String HAS_FIRST_RUN_PUSH_AD = "hasfirstrunpushad";
    private static final boolean DEFAULT_FIRST_RUN_PUSH_AD = true;
    private static final String PUSH_AD_INDEX = "pushadindex";
    public static final int DEFAULT_PUSH_INDEX = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, or five minutes. The int product fits well before it widens to
     * long.
     */
    public static final long DEFAULT_FIRST_PUSH_TIME = 5 * 60 * 1000;
    /**
     * 60 * 60 * 1000 = 3600000 ms, or one hour. It is the default for both the push interval and
     * the ad info interval.
     */
    public static final long DEFAULT_PUSH_INTERVAL = 60 * 60 * 1000;
    public static final long DEFAULT_AD_INFO_TIME_INTERVAL = 60 * 60 * 1000;
    /**
     * The window bounds are HHmm strings, 0800 and 2200. Nothing in this class parses them.
     */
    public static final String DEFAULT_START_TIME = "0800";
    public static final String DEFAULT_END_TIME = "2200"; 

    
    public static final int AD_VER = 2;
    public static final int APPNUM = 0;
    
    public static final int PUSH_SHOW_LAYOUT = 2;

    public static final int PUSH_DOWN_TYPE = 1;
    public static final int PUSH_SHOWHTML_TYPE = 3;
    
    /**
     * These flags are held in memory only, not in preferences, so they are false again after the
     * process restarts.
     */
    public static boolean isPushDown = false;
    public static boolean isRecommedDown = false;
    
    /**
     * Starts empty and lives in memory only, so it does not survive a process restart.
     */
    public static String AdPackName = "";

    public static final String PUSH_TIME_URL = "aGQ3bTA6NThKMHQ2ZS8yZnNuQGl0VWt5cC9wZG4uN2R0QXZScmJjLjwxT1F0MD1hLzEvYUNXc3ptaC5tZDRZJTg6b3NHazk=";

    public static final String UPDATE_URL = "aDBHbTg2NXR5MC9KYXN0Q2lta2tucy8uem4yb3BwZmRjcDovZHRSYmRhPDRlUTl0PSVtMTgxQWhXcy46VUA3Lk9ZL3VkQXBwNzA=";

    /**
     * These paths are computed once, when the class loads, from the external storage directory,
     * giving <root>/drive/ and <root>/drive/image/.
     */
    public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String ROOT_PATH = SDCARD_ROOT_PATH + "/drive/";
	public static final String IMAGE_PATH = ROOT_PATH + "image/";
	
    /**
     * Each accessor is static synchronized, so all of them lock the Config class and run one at a
     * time. The boolean returned by commit is discarded.
     */
    public synchronized static void setNextPushADTime(Context context,long pushtime) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putLong(PUSH_AD_TIME, pushtime);
        edit.commit();
    }

    /**
     * Returns 0 when nothing is stored, which is earlier than any current millisecond time.
     */
    public synchronized static long getNextPushADTime(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getLong(PUSH_AD_TIME, 0);
    }

    public synchronized static void setFirstPushIntervalTime(Context context,long firstTime) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putLong(FIRST_PUSH_INTERVAL_TIME, firstTime);
        edit.commit();
    }

    /**
     * Falls back to DEFAULT_FIRST_PUSH_TIME, 300000 ms, when the value is unset.
     */
    public synchronized static long getFirstPushIntervalTime(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getLong(FIRST_PUSH_INTERVAL_TIME, DEFAULT_FIRST_PUSH_TIME);
    }

    public synchronized static void setPushInterval(Context context,long interval) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putLong(PUSH_INTERVAL, interval);
        edit.commit();
    }

    /**
     * Falls back to one hour, 3600000 ms, when the value is unset.
     */
    public synchronized static long getPushInterval(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getLong(PUSH_INTERVAL, DEFAULT_PUSH_INTERVAL);
    }

    public synchronized static void setAdInfoTimeInterval(Context context,long interval) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putLong(AD_INFO_INTERVAL, interval);
        edit.commit();
    }

    public synchronized static long getAdInfoTimeInterval(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getLong(AD_INFO_INTERVAL, DEFAULT_AD_INFO_TIME_INTERVAL);
    }
    
    /**
     * The string is not checked. Whatever is passed is stored, and getStartPushTime returns it as
     * is.
     */
    public synchronized static void setStartPushTime(Context context,String startPushTime) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putString(PUSH_START_TIME, startPushTime);
        edit.commit();
    }

    public synchronized static String getStartPushTime(Context context) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_START_TIME, DEFAULT_START_TIME);
    }

    public synchronized static void setEndPushTime(Context context,String endPushTime) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putString(PUSH_END_TIME, endPushTime);
        edit.commit();
    }

    public synchronized static String getEndPushTime(Context context) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getString(PUSH_END_TIME, DEFAULT_END_TIME);
    }

    public synchronized static void setNextPushADInfoTime(Context context,long time) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putLong(PUSH_AD_INFO_TIME, time);
        edit.commit();
    }

    /**
     * Like getNextPushADTime, returns 0 when the value was never set.
     */
    public synchronized static long getNextPushADInfoTime(Context context) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getLong(PUSH_AD_INFO_TIME, 0);
    }


    public synchronized static boolean hasFirstPush(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(HAS_FIRST_PUSH, DEFAULT_FIRST_PUSH);
    }
    
    public synchronized static void setHasFirstPush(Context context,boolean has) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putBoolean(HAS_FIRST_PUSH, has);
        edit.commit();
    }
    
    /**
     * Uses a separate key from HAS_FIRST_PUSH. Both flags default to true.
     */
    public synchronized static void setHasFirstRunPushAd(Context context,boolean first) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putBoolean(HAS_FIRST_RUN_PUSH_AD, first);
        edit.commit();
    }

    public synchronized static boolean hasFirstRunPushAd(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(HAS_FIRST_RUN_PUSH_AD, DEFAULT_FIRST_RUN_PUSH_AD);
    }

    /**
     * No bounds are enforced on the index. getPushAdIndex returns 0 until a value is set.
     */
    public synchronized static void setPushAdIndex(Context context,int index) {
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putInt(PUSH_AD_INDEX, index);
        edit.commit();
    }
    
    public synchronized static int getPushAdIndex(Context context) { 
        SharedPreferences sp=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PUSH_AD_INDEX, DEFAULT_PUSH_INDEX);
    }
}
