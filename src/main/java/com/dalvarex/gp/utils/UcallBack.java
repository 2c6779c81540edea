package com.dalvarex.gp.utils;

import okhttp3.Call;

/**
 * The answer to a UhttpUtil request, delivered on the main thread.
 */
public abstract class UcallBack {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
