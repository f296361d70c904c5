/*
 * Plain data holder of four public string fields and no behavior.
 */
package com.cyneza.geo.model;

public class LessonItem {
    public String classID;
    public String url;
    public String coverImage;
    public String className;
}
