/*
 * Sends the login request as a JSON POST through RequestCenter.jsonLoginPostRequest, with the
 * outcome reported to the given listener.
 */
package com.cyneza.geo.dao;

import com.cyneza.geo.http.RequestCenter;
import com.cyneza.geo.http.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class UserDao {
    private final static String TAG = "UserDao";

    /**
     * Unlike the other DAO calls, no Authorization header is attached.
     */
    public static void requestLogin(Map<String,String> params, ResponseListener listener){
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        RequestCenter.jsonLoginPostRequest("https://auth.learning.example/api/login",params,headers,listener);
    }
}
