/*
 * Plain data holder of nine public string fields plus the int fields score and type, with no
 * behavior.
 */
package com.cyneza.geo.model;

public class QuestionItem {
    public String title;
    public String question;
    public String audio;
    public String image;
    public String teacher;
    public String date;
    public String questionId;
    public String answer;
    public String evaluation;
    public int score;
    public int type;
}
