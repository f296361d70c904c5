/*
 * Plain data holder of three public string fields and no behavior.
 */
package com.cyneza.geo.model;

public class MP3RecItem {
    public String title;
    public String audio;
    public String coverImage;
}
