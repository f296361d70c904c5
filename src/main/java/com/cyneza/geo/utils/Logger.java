/*
 * Wraps android.util.Log so that messages are printed only while the static DEBUG flag is true.
 * The tag comes from a given string, from the app package tag, or from the simple name of a class
 * or of an object's runtime class.
 */
package com.cyneza.geo.utils;

import android.util.Log;

public class Logger {
	public static final String VIEW_PAGER = "LoopViewPager";
	public static final String APPTAG = "com.cyneza.geo";
	/**
	 * The flag is public and mutable, so any caller can turn off all logging at runtime; it starts
	 * on.
	 */
	public static boolean DEBUG = true;
	
	public static void i(String TAG, String msg) {
		if(DEBUG){
			Log.i(TAG, msg);
		}
	}
	public static void v(String TAG, String msg) {
		if(DEBUG){
			Log.v(TAG, msg);
		}
	}
	public static void w(String TAG, String msg) {
		if(DEBUG){
			Log.w(TAG, msg);
		}
	}
	public static void e(String TAG,String msg){
		if(DEBUG){
			Log.e(TAG,msg);
		}
	}
	
	public static void d(String TAG,String msg){
		if(DEBUG){
			Log.d(TAG,msg);
		}
	}
	/**
	 * The form with no tag logs under APPTAG.
	 */
	public static void d(String msg) {
		if (DEBUG) {
			Log.d(APPTAG, msg);
		}
	}
	
	/**
	 * Class forms tag with the simple name, without the package.
	 */
	public static void i(Class<?> clz, String msg) {
		i(clz.getSimpleName(), msg);
	}

	public static void d(Class<?> clz, String msg) {
		d(clz.getSimpleName(), msg);
	}
	
	public static void v(Class<?> clz, String msg) {
		v(clz.getSimpleName(), msg);
	}
	
	public static void w(Class<?> clz, String msg) {
		w(clz.getSimpleName(), msg);
	}
	
	public static void e(Class<?> clz, String msg) {
		e(clz.getSimpleName(), msg);
	}
	
	/**
	 * Object forms use the runtime class, so a subclass logs under its own name, and an anonymous
	 * class logs under the empty simple name Java gives it.
	 */
	public static void d(Object o, String msg) {
		d(o.getClass(), msg);
	}
	
	public static void i(Object o, String msg) {
		i(o.getClass(), msg);
	}
	
	public static void v(Object o, String msg) {
		v(o.getClass(), msg);
	}
	
	public static void w(Object o, String msg) {
		w(o.getClass(), msg);
	}
	public static void e(Object o, String msg) {
		e(o.getClass(), msg);
	}
}
