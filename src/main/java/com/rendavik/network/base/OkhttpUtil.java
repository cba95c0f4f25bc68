/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient, with every path appended to
 * BaseUrl.BASE_URL. The GET, form POST and multipart upload methods each build a Request.Builder
 * and pass it to enqueue. enqueue adds the stored login token as a header when one exists, then
 * queues the call. Results reach CallBackUtil on OkHttp's callback thread: I/O failures go to
 * onError, and every received response, whatever its status code, goes to onSeccess.
 */
package com.rendavik.network.base;

import android.text.TextUtils;

import com.rendavik.condition.BaseUrl;
import com.rendavik.datamanager.AppManager;
import com.rendavik.utils.Contants;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp3 封装：接口路径拼在 BaseUrl.BASE_URL 后面，带上登录 token
 */
public class OkhttpUtil {
    /**
     * One client is shared by all calls, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public static void okHttpGet(String url, CallBackUtil callBackUtil) {
        okHttpGet(url, null, callBackUtil);
    }

    public static void okHttpGet(String url, Map<String, String> paramsMap, CallBackUtil callBackUtil) {
        // HttpUrl.parse yields null when the joined string is not a valid http or https URL, and
        // newBuilder then throws a NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(BaseUrl.BASE_URL + url).newBuilder();
        // A null map sends no query string. Each entry is added encoded, so {"page": "2"} gives
        // "?page=2".
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get(), callBackUtil);
    }

    public static void okHttpPost(String url, Map<String, String> paramsMap, CallBackUtil callBackUtil) {
        FormBody.Builder builder = new FormBody.Builder();
        // Unlike GET, paramsMap must not be null here. An empty map posts an empty form body.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(BaseUrl.BASE_URL + url).post(builder.build()), callBackUtil);
    }

    public static void okHttpUploadFile(String url, File file, String fileKey, String fileType, Map<String, String> paramsMap, CallBackUtil callBackUtil) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // paramsMap must not be null. The text fields are added before the file part.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        if (file != null) {
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(fileType + "/*"), file));
        }
        enqueue(new Request.Builder().url(BaseUrl.BASE_URL + url).post(builder.build()), callBackUtil);
    }

    private static void enqueue(Request.Builder builder, final CallBackUtil callBackUtil) {
        // The token is read at send time, so a token saved after login applies to the next
        // request.
        String token = AppManager.getToken();
        // A null or empty token sends the request with no token header.
        if (!TextUtils.isEmpty(token)) {
            builder.header(Contants.TOKEN, token);
        }
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback lets the request run without anyone receiving the result.
                if (callBackUtil != null) {
                    callBackUtil.onError(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callBackUtil != null) {
                    callBackUtil.onSeccess(call, response);
                }
            }
        });
    }
}
