/*
 * One entry of MP3PlayerManager's playing list, and its audio field is the path or URL handed to
 * MP3Player.
 */
package com.cyneza.geo.model;

public class MP3TracksItem {
    public String trackName;
    public String audio;
    public String bookId;
    public String bookName;
    public String courseName;
}
