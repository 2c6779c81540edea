package com.dx.resources.utils;

import android.net.Uri;

public class Utils {

    /**
     * The host of a URL with its port, e.g. "127.0.0.1:8650" for "http://127.0.0.1:8650/js/a.js".
     */
    public static String getIP(String url) {
        return Uri.parse(url).getEncodedAuthority();
    }
}
