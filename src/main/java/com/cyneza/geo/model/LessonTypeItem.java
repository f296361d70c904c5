/*
 * Plain data holder of two public string fields, cid and cname.
 */
package com.cyneza.geo.model;

public class LessonTypeItem {
    public String cid;
    public String cname;
}
