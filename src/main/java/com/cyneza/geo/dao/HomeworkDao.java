/*
 * Builds authenticated homework requests and hands them to RequestCenter, which reports the
 * outcome to the caller's ResponseListener. Each method adds an Authorization bearer header read
 * from PrefUtils.getToken() at call time. Four methods send GET requests for lists and details,
 * and one posts an audio file.
 */
package com.cyneza.geo.dao;

import com.cyneza.geo.http.RequestCenter;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.utils.PrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HomeworkDao {
    private static Map<String,String> getHeadersWithToken(){
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        return headers;
    }

    /**
     * A caller-supplied map is changed in place, and any Authorization entry in it is overwritten.
     * Passing null gets a new map.
     */
    public static void getUnfinishedHomework( Map<String,String> headers,ResponseListener listener){
        if( headers == null ) {
            headers = new HashMap<>();
        }
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/Homework/unfinished", headers ,listener);
    }

    /**
     * queryStr is appended after "?" exactly as given, so the caller must supply an already formed
     * and encoded query.
     */
    public static void getUnfinishedQuestions( String queryStr , ResponseListener listener ){
        RequestCenter.jsonGetRequest("https://api.learning.example/api/Homework/question?" + queryStr, getHeadersWithToken(), listener);
    }

    public static  void  getFinishedHomework(Map<String,String> headers,ResponseListener listener){
        if( headers == null )
            headers = new HashMap<>();

        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/Homework/finished", headers ,listener);
    }

    public static void getFinishedQuestions( String queryStr , ResponseListener listener ){
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/Homework/finished-detail?" + queryStr, headers,listener);
    }

    /**
     * homeworkId is concatenated into the URL, and the file goes to jsonPostRequest together with
     * a multipart Content-Type header.
     */
    public static void submitAudioHomework(String homeworkId , File audioFile , ResponseListener listener){
        String url = "https://api.learning.example/api/Homework/do-homework?homeworkId=" + homeworkId;
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        headers.put("Content-Type","multipart/form-data");
        RequestCenter.jsonPostRequest(url,audioFile,headers,listener);
    }

}
