package cn.norrovia.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ULOkhttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends a GET on OkHttp's threads; the callback hears the result there.
     */
    public static void doGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
