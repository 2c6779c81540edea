/*
 * Static helpers that report memory figures: free system memory from ActivityManager, total device
 * memory parsed from /proc/meminfo, and the current process's usage from Debug.MemoryInfo. The
 * first two return sizes formatted by Formatter.formatFileSize, while getMemory returns a raw sum.
 */
package com.dx.resources.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 系统内存相关类
 */

public class SystemMemory {

    /**
     * 获取系统当前可用内存大小。
     * @param context 上下文
     * @return 格式化后的可用内存大小
     */
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化 将字节大小转换为B/K/M
    }

    /**
     * 从 /proc/meminfo 获取手机总内存大小。
     * @param context 上下文
     * @return 格式化后的手机总内存大小
     */
    public static String getTotalMemory(Context context) {
        // 系统内存信息文件
        String strPath = "/proc/meminfo";
        String strContent = "";
        // Stays 0 if the file cannot be read, and that 0 bytes is then formatted and returned.
        long memory = 0;

        FileReader localFileReader = null;    //文件读取器
        BufferedReader localBufferedReader = null;    //缓存读取器

        try {
            localFileReader = new FileReader(strPath);
            localBufferedReader = new BufferedReader(localFileReader, 8192);

            // 读取meminfo第一行的一些系统参数
            strContent = localBufferedReader.readLine();
            // 按空白字符将strContent分割后存放在数组arrayOfString中
            String[] arrayOfString = strContent.split("\\s+");

            // Each token is logged with the whole line as its tag. A first line such as MemTotal:
            // 3809036 kB splits into three tokens, so token 1 is 3809036 and the result is 3809036
            // × 1024 = 3900452864 bytes; the long literal keeps that product from overflowing int.
            for (String num : arrayOfString) {
                Log.i(strContent, num + "\t");
            }

            // arrayOfString的第二个元素是系统总内存，以KB为单位，转换为字节
            memory = Integer.parseInt(arrayOfString[1]) * 1024L;
            localBufferedReader.close();

        } catch (IOException e) {

        }
        /**
         * Formatter.formatFileSize (context, memory) 将得到的系统内存从B转换为K/M
         * */
        return Formatter.formatFileSize(context, memory);
    }

    /**
     * 获取当前应用进程的各项内存数值之和。
     * @return 当前占用内存大小
     */
    public static int getMemory() {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        // Adds six Debug.MemoryInfo totals, which that class reports in kilobytes; CordovaUtils
        // uses this figure in its before and after log lines.
        int memory = mi.getTotalPrivateClean()+mi.getTotalPrivateDirty()+mi.getTotalPss()+mi.getTotalSharedClean()+mi.getTotalSharedDirty()+mi.getTotalSwappablePss();
        return memory;
    }
}
