/*
 * Public string fields for a book name, series id and book id, with no behavior.
 */
package com.cyneza.geo.model;

public class BookItem {
    public String bookName;
    public String seriesId;
    public String bookId;
}
