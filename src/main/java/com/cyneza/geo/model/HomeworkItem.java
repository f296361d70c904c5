/*
 * Plain data holder with public fields and no behavior, where type and score are ints.
 */
package com.cyneza.geo.model;

public class HomeworkItem {
    public int type;
    public String title;
    public String track;
    public String recorded;
    public String bookName;
    public int score;
    public String homeWorkId;
}
