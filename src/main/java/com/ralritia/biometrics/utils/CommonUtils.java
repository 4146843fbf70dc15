/*
 * Static helpers used across the fingerprint library. checkPermission and getSdcardPath supply the
 * storage permission check and the storage root that FPLog relies on, and a failing storage query
 * switches FPLog file output off. streamToString reads a stream fully into text and reports the
 * result through FPLog.i, so it also runs FPLog's file checks. The three parsers share one rule:
 * an empty input falls back to a default string, and any parse failure yields -1.
 */
package com.ralritia.biometrics.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 公用方法類.
 */
public class CommonUtils {

    /** 網絡模式. */
    public enum NetworkMode {
        // 連接移動網絡
        MOBILE,
        // 連接無線網絡
        WIFI,
        // 無網絡連接
        NO_CONNECT
    }

    /**
     * 檢查是否具有某個權限, 全部包含返回true, 否則返回false.
     *
     * @param context 上下文
     * @param permissions 權限名稱數組
     * @return 全部包含返回true, 否則返回false
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // Starts true, so an empty permissions array gives true; a denied permission clears it,
        // and the loop still checks the remaining names.
        boolean result = true;
        for (String permission : permissions) {
            // Checks against this process's own pid and uid, so the answer reflects what the
            // running app holds.
            int checkPermission =
                    context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 返回sdcard root路徑.
     *
     * @return sdcard root路徑
     */
    public static String getSdcardPath() {
        // Stays null when external storage is not in the MEDIA_MOUNTED state or when the query
        // throws.
        String sdDir = null;

        try {
            boolean sdCardExist =
                    Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (true == sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            // Without a root path no log directory can be built, so a failure here disables FPLog
            // file output.
            FPLog.isWriteToFile = false;
        }

        return sdDir;
    }

    /**
     * InputStream 轉字符串.
     *
     * @param is 輸入流
     * @return 字符串
     */
    public static String streamToString(InputStream is) {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        String json = null;

        try {
            in = new BufferedInputStream(is);
            out = new ByteArrayOutputStream();

            // Reads one byte per call until read() returns -1 at end of stream; the
            // BufferedInputStream keeps these single-byte reads from reaching the underlying
            // stream each time.
            for (int i = in.read(); i != -1; i = in.read()) {
                out.write((byte) i);
            }
        } catch (Exception e) {
            // 讀取失敗時才關閉流並返回null，成功時不關閉傳入的流
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
            // Setting this to null after a failure makes the method return null instead of the
            // partial data already read.
            out = null;
        }
        if (null != out) {
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            json = out.toString();
        }
        FPLog.i("Fingerprint", "streamToString() json= " + json);

        return json;
    }

    /**
     * String 轉float.
     *
     * @param valueJson String value
     * @param defaultValueJson 默認值
     * @return 如果成功則返回 float ，如果失敗則返回 -1
     */
    public static float stringToFloat(String valueJson, String defaultValueJson) {
        // Only a null or empty value falls back to the default. For example, ("", "2.5") gives
        // 2.5, while ("abc", "2.5") gives -1, because the bad value is still parsed and throws.
        valueJson = (TextUtils.isEmpty(valueJson)) ? defaultValueJson : valueJson;
        try {
            return Float.parseFloat(valueJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * String 轉整型.
     *
     * @param valueJson String value
     * @param defaultValueJson 默認值
     * @return 如果成功則返回 int ，如果失敗則返回 -1
     */
    public static int stringToInt(String valueJson, String defaultValueJson) {
        // Same fallback rule as stringToFloat; ("3.0", "7") gives -1 because parseInt rejects a
        // decimal point.
        valueJson = (TextUtils.isEmpty(valueJson)) ? defaultValueJson : valueJson;
        try {
            return Integer.parseInt(valueJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * String 轉long類型.
     *
     * @param valueJson 資料 String value
     * @param defaultValueJson 默認值
     * @return 如果成功則返回 long ，如果失敗則返回 -1
     */
    public static long stringToLong(String valueJson, String defaultValueJson) {
        // Values outside the long range also make parseLong throw, which gives -1.
        valueJson = (TextUtils.isEmpty(valueJson)) ? defaultValueJson : valueJson;
        try {
            return Long.parseLong(valueJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
