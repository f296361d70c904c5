package com.cyneza.geo;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric uses this in place of GEOApplication. Android creates the manifest's content
 * providers before the app runs; Robolectric only on first use, so Picasso's is created here.
 */
public class TestGEOApplication extends GEOApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // The authority must match the one the app's merged manifest gives PicassoProvider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyneza.geo.com.squareup.picasso");
    }
}
