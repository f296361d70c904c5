/*
 * Sets up process-wide state at start: the app-wide preferences, the logged-in account's
 * preferences when a login name is stored, and one OkHttpClient whose interceptor can redirect
 * requests. Other code reaches these through the static getters, so they are null until onCreate
 * has run.
 */
package com.cyneza.geo;

import android.app.Application;
import android.content.SharedPreferences;

import com.cyneza.geo.utils.PrefUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the app-wide OkHttpClient and preferences. When the system property geo.server is set
 * (e.g. http://127.0.0.1:8080), every request goes to that scheme, host and port, keeping its
 * path and query.
 */
public class GEOApplication extends Application {
    private static OkHttpClient mOkHttpClient;
    private static SharedPreferences mDSharedPreferences;
    private static SharedPreferences mUSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mDSharedPreferences = getSharedPreferences("geo", MODE_PRIVATE);
        // Stays null when no login name is stored; setSharedPreferences can replace it later.
        mUSharedPreferences = null;
        String loginName = PrefUtils.getLoginName();
        if (loginName != null) {
            mUSharedPreferences = PrefUtils.getPrefsByName(this, loginName);
        }
        mOkHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The property is read on each request, so changing it redirects later calls
                // without rebuilding the client. A request keeps its path and query and takes only
                // the scheme, host and port from the property; when the property names no port,
                // HttpUrl gives the scheme's default, such as 80 for http.
                String server = System.getProperty("geo.server");
                if (server != null) {
                    // HttpUrl.get throws IllegalArgumentException on a malformed value, which
                    // fails that request.
                    HttpUrl target = HttpUrl.get(server);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port())
                            .build()).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * App-wide preferences.
     */
    public static SharedPreferences getDSharedPreferences() {
        return mDSharedPreferences;
    }

    /**
     * The logged-in account's preferences.
     */
    public static SharedPreferences getUSharedPreferences() {
        return mUSharedPreferences;
    }

    /**
     * Replaces only the account preferences; the app-wide ones are set once in onCreate.
     */
    public static void setSharedPreferences(SharedPreferences sharedPreferences) {
        mUSharedPreferences = sharedPreferences;
    }
}
