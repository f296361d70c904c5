/*
 * Plain data holder of four public string fields and no behavior.
 */
package com.cyneza.geo.model;

public class MP3SeriesItem {
    public String seriesId;
    public String converImage;
    public String title;
    public String url;
}
