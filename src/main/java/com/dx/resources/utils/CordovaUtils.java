/*
 * Answers web resource requests with files bundled under the game folder in assets, guided by a
 * table read from an asset JSON file. getAssetsResJson2Map must run first, because it fills the
 * static resInAppInfo map that getWebResourceResponseISByUrl looks up, and while that map is empty
 * every request gets null.
 */
package com.dx.resources.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cordova 相关工具类
 */

public class CordovaUtils {
    private static final String Tag = "CordovaUtils";
    private static CordovaUtils instance;
    private static Map<String, Object>  resInAppInfo = new HashMap<>();
    public static CordovaUtils getInstance() {
        if (instance == null) {
            instance = new CordovaUtils();
        }
        return instance;
    }

    /**
     * 从应用内加载资源
     *
     * @param mContext 上下文
     * @param url 资源地址
     * @return 应用内资源的文件流，没有时为 null
     */
    public InputStream getWebResourceResponseISByUrl(Context mContext, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        try {
            // The part of the url after the first match of this text becomes the lookup key.
            // String.split reads it as a regular expression, and if it does not occur, index 1 is
            // out of range and the catch below returns null.
            String fix = "" + Utils.getIP(url);
            String suffix = url.split(fix)[1];
            if (resInAppInfo.isEmpty()) {
                return null;
            }
            Object resValue = resInAppInfo.get(suffix);
            if  (resValue == null) {
                return null;
            }
            if (TextUtils.isEmpty(resValue.toString())) {
                return null;
            }
            String inApp = "";
            // Only a value holding double quotes can pass: a value of "1" with its quotes becomes
            // 1, while a bare 1 leaves inApp empty. With suffix /js/a.js and such a value, the
            // asset game/js/a.js is opened.
            if (resValue.toString().contains("\"")) {
                inApp = resValue.toString().replaceAll("\"", "");
            }
            if (!"1".equals(inApp)) {
                return null;
            }
            return AssetsUtils.getInstance(mContext).getAssetsFileIs("game" + suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取 assets 文件夹下面的配置表。并且将其内容保存。
     * @param mContext 上下文
     * @param filePath 配置表路径
     * @return 配置内容，读取为空时为 null
     */
    public Map<String, Object> getAssetsResJson2Map(Context mContext, String filePath ) {
        Log.d(Tag, "读取前，当前应用占用：" + SystemMemory.getMemory());
        AssetsUtils mAssetsUtils = AssetsUtils.getInstance(mContext);

        String jsonString = mAssetsUtils.getString(filePath);
        Log.d(Tag, "读取后，当前应用占用：" + SystemMemory.getMemory());
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        // The old map is cleared before the new one replaces it, so a map returned by an earlier
        // call is emptied as well.
        if (!resInAppInfo.isEmpty()) resInAppInfo.clear();
        resInAppInfo = JsonToMap.toMap(jsonString);
        return resInAppInfo;
    }
}
