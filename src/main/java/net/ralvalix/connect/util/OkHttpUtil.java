/*
 * Runs a blocking GET on server + path through one shared OkHttpClient and returns the body text.
 * It returns the literal ERROR for a non-2xx status, a missing body or any exception, so callers
 * must compare results against that string.
 */
package net.ralvalix.connect.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步 GET 请求：返回应答内容，请求失败或应答不成功时返回 "ERROR"（须在子线程调用）
 */
public class OkHttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    public static String getFromServer(String server, String path) {
        try {
            Request request = new Request.Builder().url(server + path).build();
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return "ERROR";
                }
                return response.body().string();
            } finally {
                // Closing in finally frees the connection even on the early ERROR return; by this
                // point body().string() has already read the body.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }
}
