/*
 * Sends form-encoded POSTs through one shared OkHttp client and moves every outcome back to the
 * main thread, so UcallBack code may touch views; the id passed on is always 0.
 */
package com.dalvarex.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the SDK's server.
 */
public class UhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params as a form, asynchronously; the callback runs on the main thread with the body
     * (any HTTP status), or with the failure.
     */
    public static void post(String url, Map<String, String> params, final UcallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is sent as an empty field rather than left out, so the key still
            // reaches the server.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        // OkHttp runs its callbacks on its own threads, so this handler carries them to the main
        // looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // The body is read on the network thread, before the hop, while the response
                    // is still open; error statuses such as 500 reach onResponse too.
                    final String body = response.body().string();
                    mainHandler.post(() -> callBack.onResponse(body, 0));
                } catch (IOException e) {
                    // A read failure is reported through onError, so the caller gets exactly one
                    // of the two callbacks.
                    onFailure(call, e);
                } finally {
                    // Runs on both the success path and the read-failure path, so the response is
                    // always released.
                    response.close();
                }
            }
        });
    }
}
