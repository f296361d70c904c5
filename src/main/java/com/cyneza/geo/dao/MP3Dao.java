/*
 * Sends authenticated GET requests for the EasyEnglish, Common and MP3 endpoints, building each
 * URL and header map fresh and passing the caller's ResponseListener to
 * RequestCenter.jsonGetRequest. Every method adds an Authorization bearer header read from
 * PrefUtils.getToken() when it runs. The category and class-list methods differ only in the fixed
 * channel and group query values. The three MP3 methods accept optional caller headers, which they
 * change in place.
 */
package com.cyneza.geo.dao;

import com.cyneza.geo.http.RequestCenter;
import com.cyneza.geo.http.ResponseListener;
import com.cyneza.geo.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

public class MP3Dao {
    /**
     * The category and class methods for each section use the same channel value, and the
     * Winter/Summer pair also fixes group=S, so a pair stays consistent only if both URLs are
     * edited together.
     */
    public static void getEasyEnglishCategories(ResponseListener listener){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/EasyEnglish/easy-english-category?channel=c", headers ,listener);
    }

    public static void getEasyEnglishClasses(ResponseListener listener){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/EasyEnglish/class-by-channel?channel=c&group=A",headers,listener);
    }

    /**
     * getEasyEnglishLessonsByCategory, getParentChildLessonsByCategory and
     * getWinSumLessonByCategory have identical bodies and call the same class-by-cid endpoint.
     * Only the caller's params string tells them apart, and it is appended after "?" unencoded.
     */
    public static void getEasyEnglishLessonsByCategory(String params,ResponseListener listener){
        String url = "https://api.learning.example/api/EasyEnglish/class-by-cid?" + params;
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url ,headers,listener);
    }

    public static void getParentChildCategories(ResponseListener listener){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/EasyEnglish/easy-english-category?channel=k", headers ,listener);
    }

    public static void getParentChildLessonsByCategory(String params,ResponseListener listener){
        String url = "https://api.learning.example/api/EasyEnglish/class-by-cid?" + params;
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url ,headers,listener);
    }

    public static void getParentChildClasses(ResponseListener listener){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/EasyEnglish/class-by-channel?channel=k&group=A",headers,listener);
    }

    public static  void getWinSummerCategories(ResponseListener listener){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/EasyEnglish/easy-english-category?channel=s&group=S", headers ,listener);
    }

    public static void getWinSumLessonByCategory(String params,ResponseListener listener){
        String url = "https://api.learning.example/api/EasyEnglish/class-by-cid?" + params;
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url ,headers,listener);
    }

    public static void getWinSumClasses(ResponseListener listener){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/EasyEnglish/class-by-channel?channel=s&group=S",headers,listener);
    }

    /**
     * Despite its name, channel is the whole query fragment before "&group=B", so it must include
     * its own key. For example, "channel=c" produces "...class-by-channel?channel=c&group=B",
     * while a bare "c" produces "?c&group=B".
     */
    public static void getAwesomeGame(String channel,ResponseListener listener){
        String url = "https://api.learning.example/api/EasyEnglish/class-by-channel?" + channel + "&group=B";
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url,headers,listener);
    }

    /**
     * iconCode is the value of the channel parameter, appended without encoding.
     */
    public static void geoCount(String iconCode,ResponseListener listener){
        String url = "https://api.learning.example/api/Common/CountGEO?channel=" + iconCode;
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url,headers,listener);
    }

    /**
     * A non-null headers map is changed in place, so its Authorization entry is replaced. A null
     * map is swapped for a new one. No Content-Type is added, unlike the EasyEnglish calls.
     */
    public static void getMP3Series(Map<String,String> headers,ResponseListener listener){
        if( headers == null )
            headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest("https://api.learning.example/api/MP3/mp3series",headers,listener);
    }

    /**
     * params follows "?" verbatim. Header handling is the same as getMP3Series.
     */
    public static void getMP3BookListBySeriesId(String params,Map<String,String> headers,ResponseListener listener){
        String url = "https://api.learning.example/api/MP3/mp3-book-list?" + params;
        if( headers == null )
            headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url,headers,listener);
    }

    public static void getMP3TracksListByBookId(String params,Map<String,String> headers,ResponseListener listener){
        String url = "https://api.learning.example/api/MP3/tracks-by-bookId?" + params;
        if( headers == null )
            headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + PrefUtils.getToken());
        RequestCenter.jsonGetRequest(url,headers,listener);
    }
}
