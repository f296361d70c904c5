/*
 * Sends HTTP requests through the shared OkHttp client from GEOApplication and reports each
 * outcome to a ResponseListener. Each public method builds headers from a map with
 * createRequestHeaders, adds a body where one is needed (a JSON object from createRequestBody or a
 * multipart audio file), and enqueues the call, so the callbacks run on OkHttp's worker threads,
 * not the caller's. A transport failure goes to onFailure, an empty body to onSuccess with a null
 * object, a body that parses as a JSON object to onSuccess with the status code, and a body that
 * does not parse to onError. Only jsonGetRequest first runs the body through jsonString to replace
 * stray quotes.
 */
package com.cyneza.geo.http;

import android.text.TextUtils;
import android.util.Log;

import com.cyneza.geo.GEOApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class  RequestCenter {

    private static final String TAG = "RequestCenter";
    // http request method
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    // json类型 传递json数据
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Turns the map into one flat JSON object whose values are all strings, e.g. {user=a, pwd=1}
     * becomes {"user":"a","pwd":"1"}, and a null map gives {}. A put that throws JSONException is
     * printed and skipped, and the remaining entries are still added.
     */
    private static RequestBody createRequestBody(Map<String, String> params){
        // 添加请求体
        JSONObject object = new JSONObject();
        if (params != null){
            for (String key : params.keySet()){
                try {
                    object.put(key, params.get(key));
                    Log.d(TAG, "---" + params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // json方式
        Log.d(TAG, " "+object.toString());
        return RequestBody.create(JSON, object.toString());
    }

    /**
     * Form-encoded counterpart of createRequestBody: each entry becomes a key=value field, and a
     * null map gives an empty form.
     */
    private static RequestBody createFormRequestBody(Map<String, String> params){
        // 表单方式
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null){
            for (String key : params.keySet()){
                builder.add(key, params.get(key));
                Log.d(TAG, "---" + params.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Builds one header per map entry, and a null map gives no headers. Headers.Builder.add throws
     * IllegalArgumentException for names or values with characters a header cannot carry, and that
     * happens before any request is made.
     */
    private static Headers createRequestHeaders(Map<String, String> params){
        //添加请求头
        Headers.Builder builder = new Headers.Builder();
        if (params != null){
            for (String key : params.keySet()){
                builder.add(key, params.get(key));
                Log.d(TAG, "---" + params.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Posts params as a JSON body with the given headers, and the result reaches listener
     * asynchronously.
     */
    public static void jsonPostRequest(String url,
                                       Map<String, String> params,
                                       Map<String, String> headerParams,
                                       final ResponseListener listener){

        RequestBody body = createRequestBody(params);
        // The headers(...) call below replaces every header already set on the builder, so this
        // map is the request's full header list, while Content-Type still comes from the body.
        Headers headers = createRequestHeaders(headerParams);
        // 创建请求
        Request request = new Request.Builder()
                .url(url)
                .method(METHOD_POST, body)
                .headers(headers)
                .build();
        // 发起请求
        GEOApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called on an OkHttp thread for connection, timeout or cancellation errors, when
                // there is no response at all.
                listener.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回为String，如果要返回JSON，则需要将结果转换成JSON类型，然后在进行提取。
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        // The status code is passed whatever its value, so 4xx and 5xx replies
                        // also arrive at onSuccess, here with a null object.
                        listener.onSuccess(response.code(), null);
                    } else {
                        // A body that is not a JSON object goes to listener.onError, as in
                        // jsonGetRequest.
                        JsonObject jsonObject = parseObject(result, listener);
                        if (jsonObject != null) listener.onSuccess(response.code(), jsonObject);
                    }
                } catch (JSONException e) {
                    // Only a JSONException thrown by onSuccess is caught here. An IOException from
                    // reading the body, or a runtime exception from the listener, leaves
                    // onResponse.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void jsonPostRequest(String url,
                                       File audio,
                                       Map<String, String> headerParams,
                                       final ResponseListener listener) {
        // Builds one form part named "audio" that carries the file's name and is typed audio/mpeg.
        // OkHttp reads the file when it writes the body, so the file must still exist after this
        // method returns.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("audio", audio.getName(), RequestBody.create(MediaType.parse("audio/mpeg"), audio))
                .build();
        Headers headers = createRequestHeaders(headerParams);
        Request request = new Request.Builder()
                .url(url)
                .method(METHOD_POST, requestBody)
                .headers(headers)
                .build();

        // The response is handled the same way as in the JSON overload above.
        GEOApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        listener.onSuccess(response.code(), null);
                    } else {
                        JsonObject jsonObject = parseObject(result, listener);
                        if (jsonObject != null) listener.onSuccess(response.code(), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds, sends and handles the request the same way as the JSON jsonPostRequest.
     */
    public static void jsonLoginPostRequest(String url,
                                            Map<String, String> params,
                                            Map<String, String> headerParams,
                                            final ResponseListener listener){
        RequestBody body = createRequestBody(params);
        Headers headers = createRequestHeaders(headerParams);

        // 创建请求
        Request request = new Request.Builder()
                .url(url)
                .method(METHOD_POST, body)
                .headers(headers)
                .build();

        // 发起请求
        GEOApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回为String，如果要返回JSON，则需要将结果转换成JSON类型，然后在进行提取。
                try {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        listener.onSuccess(response.code(), null);
                    } else {
                        JsonObject jsonObject = parseObject(result, listener);
                        if (jsonObject != null) listener.onSuccess(response.code(), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Sends a GET with the given headers and no body.
     */
    public static void jsonGetRequest(String url, 
                                      Map<String, String> headerParams,
                                      final ResponseListener listener) {

        Headers headers = createRequestHeaders(headerParams);
        // 第一步，创建请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .headers(headers)
                .build();
        // 第二步，发起请求
        GEOApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "Request failed!");
                listener.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Log.d(TAG, "Response body: " + result);
                    if (TextUtils.isEmpty(result)) {
                        listener.onSuccess(response.code(), null);
                    } else {
                        try {
                            // Parses the body after jsonString has replaced stray quotes. Unlike
                            // parseObject, this catch also wraps onSuccess, so an exception the
                            // listener throws while handling a good body also ends in onError.
                            JsonObject jsonObject = new JsonParser().parse(jsonString(result)).getAsJsonObject();
                            listener.onSuccess(response.code(), jsonObject);
                        }catch (Exception e){
                            listener.onError();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The body as a JSON object, or null after telling listener.onError that it is not one.
     */
    private static JsonObject parseObject(String result, ResponseListener listener) {
        try {
            // For example "[1]" parses, but getAsJsonObject then throws IllegalStateException, and
            // "{a:" throws JsonParseException. Both end in onError and a null return.
            return new JsonParser().parse(result).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            listener.onError();
            return null;
        }
    }

    // Replaces unescaped quotes inside string values so the body can be parsed
    private static String jsonString(String json) {

        // After each :" pair, every unescaped " not followed by , } or ] (after any whitespace) is
        // replaced with ” until the closing quote. For example, {"a":"x"y"} becomes {"a":"x”y"}.
        // Escapes such as \" and \n are kept. Quotes inside keys, and values that contain ", or
        // "}, are left as they are.
        char[] chars = json.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            // Only a colon directly followed by a quote starts a value, so with a space between
            // them, as in "a": "x", that value is not scanned.
            if (chars[i] == ':' && chars[i + 1] == '\"') {
                for (int k = i + 2; k < len; k++) {
                    // A backslash skips the character after it, so \" and \\ are stepped over and
                    // never taken as a closing quote.
                    if (chars[k] == '\\') {
                        k++;
                        continue;
                    }
                    if (chars[k] == '\"') {
                        // Looks past whitespace to the next significant character, stopping at the
                        // last index.
                        int next = k + 1;
                        while (next < len - 1 && Character.isWhitespace(chars[next])) next++;
                        // Trace for {"a":"x"y"}: the scan starts at x. The quote before y is
                        // followed by y, so it becomes ”. The quote before } is followed by }, so
                        // the loop stops there.
                        if (chars[next] != ',' && chars[next] != '}' && chars[next] != ']') {
                            chars[k] = '”';
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        return new String(chars);
    }
}
