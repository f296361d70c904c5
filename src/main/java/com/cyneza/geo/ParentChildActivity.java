/*
 * Fills in EasyEnglishActivity's hooks with the parent-child type, title, count code and MP3Dao
 * requests, so the inherited screen shows parent-child data.
 */
package com.cyneza.geo;

import com.cyneza.geo.dao.MP3Dao;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.utils.PrefUtils;

/**
 * The parent-child lessons (channel k), on EasyEnglishActivity's screen and layouts.
 */
public class ParentChildActivity extends EasyEnglishActivity {

    @Override
    int getType() {
        return PrefUtils.PARENT_CHILD;
    }

    @Override
    int getTitleId() {
        return R.string.parent_child;
    }

    @Override
    String getCountCode() {
        return "D50";
    }

    /**
     * Each request hook only passes the listener, plus the params for lessons, to the matching
     * parent-child call in MP3Dao.
     */
    @Override
    void requestCategories(ResponseListener listener) {
        MP3Dao.getParentChildCategories(listener);
    }

    @Override
    void requestClasses(ResponseListener listener) {
        MP3Dao.getParentChildClasses(listener);
    }

    @Override
    void requestLessons(String params, ResponseListener listener) {
        MP3Dao.getParentChildLessonsByCategory(params, listener);
    }
}
