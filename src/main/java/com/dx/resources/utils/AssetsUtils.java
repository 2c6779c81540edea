/*
 * Reads files bundled in the app's assets through one AssetManager held by a lazily created shared
 * instance. getString returns a whole text asset, getJsonObject passes that text to Gson to build
 * an object of the given class, and getAssetsFileIs hands out a raw stream. closeAssets drops the
 * shared instance, so the next getInstance builds a new one from the context it is given.
 */
package com.dx.resources.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Assets操作类
 *
 */
public final class AssetsUtils {
    private static final String Tag = "ResourcesLoad";
    private static AssetsUtils instance;
    private Context mContext;
    private AssetManager assetManager = null;

    /**
     * The context from the first call is kept, and later calls return the same instance whatever
     * context they pass.
     */
    public static AssetsUtils getInstance(Context mContext) {
        if (instance == null) {
            instance = new AssetsUtils(mContext);
        }
        return instance;
    }

    private AssetsUtils(Context mContext) {
        this.mContext = mContext;
        if (assetManager == null) {
            assetManager = this.mContext.getAssets();
        }
    }


    /**
     * readLine drops line endings, so lines are joined with nothing between them; on an
     * IOException the text read so far, possibly empty, is returned.
     */
    public String getString(String filePath) {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = assetManager.open(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static <T> T getJsonObject(String filePath, Context mContext, Class<T> classOfT) {
        AssetsUtils utils = getInstance(mContext);
        String json = utils.getString(filePath);
        if (json == null) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(json, classOfT);
        }
    }

    /**
     * 从Assets中读取文件流
     * @param filePath 文件路径
     * @return 文件流
     */
    public InputStream getAssetsFileIs(String filePath) {
        // The caller owns the returned stream and must close it; null means the asset could not be
        // opened.
        try {
            return assetManager.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关闭assets
     */
    public void closeAssets() {
        // The AssetManager is the app's own and every reader shares it, so it stays open. The
        // shared instance is let go, and the next getInstance takes the assets again.
        if (instance == this)
            instance = null;
    }
}
