/*
 * Holds a single instance that reports a usage count of the given type to the server through
 * MP3Dao.geoCount, and the response handler only defers to ResponseListener's own success
 * handling.
 */
package com.cyneza.geo.utils;

import android.content.Context;

import com.cyneza.geo.dao.MP3Dao;
import com.cyneza.geo.http.ResponseListener;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;

public class GEOCount {
	/**
	 * The instance is created when the class loads, so getInstance never returns null.
	 */
	private static GEOCount instance = new GEOCount();
	
	private GEOCount() {}
	
	public static GEOCount getInstance() {
		return instance;
	}
	
	public void count(String type, Context context) {
		MP3Dao.geoCount(type, new ResponseListener(context) {
			@Override
			public void onSuccess(int statusCode, JsonObject response)
					throws IOException, JSONException {
				super.onSuccess(statusCode, response);
			}
		});
	}
	
}
