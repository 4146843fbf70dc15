/*
 * Logging for the library. Every logging overload passes down a chain that fills missing arguments
 * with null until it reaches one of six full methods (developerMsg plus d, i, v, w and e). Each
 * full method builds the text, sends it to android.util.Log when isPrintLog is set, and hands it
 * to writeLogFile, which appends it to a file on external storage when isWriteToFile is set. Each
 * full call first runs checkLog, which creates the file on first use; on later calls it renames
 * the file to a timestamped backup and starts a fresh one once the file passes LOGFILE_LIMIT
 * bytes. Appends run on one new thread per message and share a lock on LOG_FILENAME with the
 * create and rotate step. Both file steps get the Context from the Fingerprint singleton and stop
 * if WRITE_EXTERNAL_STORAGE is not granted.
 */
package com.ralritia.biometrics.utils;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ralritia.biometrics.Fingerprint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 打印日誌信息類，可以打印到控制台以及寫入到sdcard file. */
public class FPLog {

    /** 日誌文件路徑. */
    private static final String LOG_FILEPATH = "hkjc/fplog/";

    /** 日誌文件名稱. */
    private static final String LOG_FILENAME = "hkjc_tv_fp_log";

    /** 日誌文件擴展名. */
    private static final String LOG_FILE_EXT = ".txt";

    /** 日誌TAG. */
    private static final String TAG = "HKJCFingerprintLib";

    /** 日誌文件對象. */
    private static File mLogFile;

    /** 日誌文件大小限制100M. */
    private static final long LOGFILE_LIMIT = 100000000L;

    /** sdcard根路徑. */
    private static String mSdcardRootPath = CommonUtils.getSdcardPath() + "/";

    /** 日期格式1. (yyyy_MM_dd_HH) */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH");

    /** 日期格式2. (yyyy-MM-dd HH:mm:ss) */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** 是否顯示日誌信息. */
    public static boolean isPrintLog;

    /** 是否將日誌信息寫入到本地文件. */
    public static boolean isWriteToFile = false;

    private static boolean isFirst = true;

    /**
     * 打印開發者日志.
     *
     * @param message message
     */
    public static void developerMsg(String message) {
        // The null passed here ends up as an empty method part, so the logged text is a single
        // space followed by the message.
        developerMsg(null, message);
    }

    /**
     * The single-argument forms log under the class TAG; each overload below fills the next
     * missing argument with null.
     */
    public static void d(String message) {
        d(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    /**
     * With no method and no message, the text is a single space, then a newline and the stack
     * trace.
     */
    public static void e(Throwable t) {
        e(TAG, null, null, null, t);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void d(String tag, String message) {
        d(tag, null, message);
    }

    public static void developerMsg(String tag, String message) {
        // The tag argument lands in the method slot, so it prints as a method name with "()"
        // appended and the record still goes under TAG. For example, ("Net", "ok") prints "Net()
        // ok".
        developerMsg(null, tag, message);
    }

    public static void e(String tag, String message) {
        e(tag, null, message);
    }

    /**
     * Unlike e(String, String), the string here is the message, and the record goes under TAG
     * rather than a caller tag.
     */
    public static void e(String message, Throwable t) {
        e(TAG, null, null, message, t);
    }

    public static void i(String tag, String message) {
        i(tag, null, message);
    }

    public static void v(String tag, String message) {
        v(tag, null, message);
    }

    public static void w(String tag, String message) {
        w(tag, null, message);
    }

    public static void d(String tag, String method, String message) {
        d(tag, null, method, message);
    }

    /**
     * 打印開發者日志.
     *
     * @param clazz clazz
     * @param method method
     * @param message message
     */
    public static void developerMsg(Class clazz, String method, String message) {
        developerMsg(clazz, method, message, null);
    }

    public static void e(String tag, String method, String message) {
        e(tag, null, method, message);
    }

    public static void i(String tag, String method, String message) {
        i(tag, null, method, message);
    }

    public static void v(String tag, String method, String message) {
        v(tag, null, method, message);
    }

    public static void w(String tag, String method, String message) {
        w(tag, null, method, message);
    }

    public static void d(String tag, Class clazz, String method, String message) {
        d(tag, clazz, method, message, null);
    }

    public static void e(String tag, Class clazz, String method, String message) {
        e(tag, clazz, method, message, null);
    }

    public static void i(String tag, Class clazz, String method, String message) {
        i(tag, clazz, method, message, null);
    }

    public static void v(String tag, Class clazz, String method, String message) {
        v(tag, clazz, method, message, null);
    }

    public static void w(String tag, Class clazz, String method, String message) {
        w(tag, clazz, method, message, null);
    }

    /**
     * 打印開發者日志.
     *
     * @param clazz clazz
     * @param method method
     * @param message message
     * @param t t
     */
    public static void developerMsg(Class clazz, String method, String message, Throwable t) {
        // Runs before the isPrintLog test, so file creation and rotation happen even when console
        // output is off.
        checkLog();

        // When console output is off, the message is neither formatted nor given its stack trace,
        // so the file line holds only the raw message.
        if (isPrintLog) {
            message = getLogMsg(clazz, method, message);

            if (null != t) {
                message += ("\n" + Log.getStackTraceString(t));
            }
            // Always logs under TAG, because developerMsg takes no tag parameter.
            Log.d(TAG, message);
        }

        // The file uses the same DEBUG label as d().
        writeLogFile("DEBUG", TAG, message);
    }

    public static void d(String tag, Class clazz, String method, String message, Throwable t) {
        checkLog();

        if (isPrintLog) {
            message = getLogMsg(clazz, method, message);

            if (null != t) {
                message += ("\n" + Log.getStackTraceString(t));
            }
            Log.d(tag, message);
        }

        // In each full method, the level label written to the file matches the Log method called
        // above it.
        writeLogFile("DEBUG", tag, message);
    }

    public static void i(String tag, Class clazz, String method, String message, Throwable t) {
        checkLog();

        if (isPrintLog) {
            message = getLogMsg(clazz, method, message);

            if (null != t) {
                message += ("\n" + Log.getStackTraceString(t));
            }
            Log.i(tag, message);
        }

        writeLogFile("INFO", tag, message);
    }

    public static void v(String tag, Class clazz, String method, String message, Throwable t) {
        checkLog();

        if (isPrintLog) {
            message = getLogMsg(clazz, method, message);

            if (null != t) {
                message += ("\n" + Log.getStackTraceString(t));
            }
            Log.v(tag, message);
        }

        writeLogFile("VERBOSE", tag, message);
    }

    public static void w(String tag, Class clazz, String method, String message, Throwable t) {
        checkLog();

        if (isPrintLog) {
            message = getLogMsg(clazz, method, message);

            if (null != t) {
                message += ("\n" + Log.getStackTraceString(t));
            }
            Log.w(tag, message);
        }

        writeLogFile("WARN", tag, message);
    }

    public static void e(String tag, Class clazz, String method, String message, Throwable t) {
        checkLog();

        // Unlike the other levels, error text is formatted and given its stack trace before the
        // isPrintLog test, so the file receives the full text even when console output is off.
        message = getLogMsg(clazz, method, message);

        if (null != t) {
            message += ("\n" + Log.getStackTraceString(t));
        }

        if (isPrintLog) {
            Log.e(tag, message);
        }

        writeLogFile("ERROR", tag, message);
    }

    /**
     * 获取 SimpleDateFormat 对象.
     *
     * @return SimpleDateFormat 对象
     */
    static SimpleDateFormat getTimestampFormat() {
        // SimpleDateFormat is not thread-safe; both uses, in the writer thread and in
        // createLogFile's rotation, run while holding the LOG_FILENAME lock.
        return TIMESTAMP_FORMAT;
    }

    /**
     * 获取 日志文件 对象.
     *
     * @return 日志文件 对象
     */
    static File getLogFile() {
        // Returns null until createLogFile has made a file; writeLogFile skips writing in that
        // case.
        return mLogFile;
    }

    /** 检查是否已经创建日志文件. */
    private static void checkLog() {
        if (isFirst) {
            isFirst = false;
        }
        // Called on every log call, not just the first; createLogFile decides whether to create
        // the file, rotate it or do nothing.
        createLogFile();
    }

    /** 创建日志文件. */
    private static void createLogFile() {
        // While file output is off, no permission check, storage check or file work takes place.
        if (!isWriteToFile) {
            return;
        }

        // Fingerprint.getInstance() must hold a Context before the first log call with file output
        // on, because the permission check calls a method on it.
        Context context = Fingerprint.getInstance().getContext();

        boolean checkPermission =
                CommonUtils.checkPermission(
                        context,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (!checkPermission) {
            System.out.println(
                    "ResponseLogManager create Log file lacks permissions");
            return;
        }

        // Locking on an interned string constant makes this block and the writer threads in
        // writeLogFile exclude each other, so a rotation never overlaps an append.
        synchronized (LOG_FILENAME) {
            if (null == mLogFile) {
                try {
                    boolean sdCardExist =
                            Environment.getExternalStorageState()
                                    .equals(Environment.MEDIA_MOUNTED);
                    if (false == sdCardExist) {
                        // File output then stays off for the rest of the process unless
                        // isWriteToFile is set again.
                        isWriteToFile = false;
                        System.out.println("Sdcard no mounted, Log didn't write to file");
                        return;
                    }
                    // The root is recomputed here, so paths never depend on the value computed
                    // when the class loaded.
                    mSdcardRootPath = CommonUtils.getSdcardPath() + File.separator;
                    File dir = new File(mSdcardRootPath + LOG_FILEPATH);
                    System.out.println("Log file path= " + dir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // The name is LOG_FILENAME, an underscore, the creation time in DATE_FORMAT
                    // (year, month, day, hour) and .txt. Later calls keep appending to this same
                    // file after the hour changes, until a rotation.
                    String fileName =
                            new StringBuffer(mSdcardRootPath)
                                    .append(LOG_FILEPATH)
                                    .append(LOG_FILENAME)
                                    .append("_")
                                    .append(DATE_FORMAT.format(new Date()))
                                    .append(LOG_FILE_EXT)
                                    .toString();

                    mLogFile = new File(fileName);
                    System.out.println("mLogFile.exists()= " + mLogFile.exists());
                    // An existing file with the same name is reused and appended to, not
                    // truncated.
                    if (!mLogFile.exists()) {
                        mLogFile.createNewFile();
                    }

                } catch (Exception ioe) {
                    System.out.println("create file line 95 error: " + ioe.getMessage());
                    ioe.printStackTrace();
                }
            } else {
                // If mLogFile is not a regular file, no size check or rotation takes place.
                if (mLogFile.isFile()) {
                    // LOGFILE_LIMIT is 100,000,000 bytes, so only a file of 100,000,001 bytes or
                    // more is rotated.
                    if (mLogFile.length() > LOGFILE_LIMIT) {
                        // 超過大小限制時，將當前日誌文件改名備份並新建日誌文件
                        String backuplog =
                                new StringBuffer(mSdcardRootPath)
                                        .append(LOG_FILEPATH)
                                        .append(LOG_FILENAME)
                                        .append(TIMESTAMP_FORMAT.format(new Date()).replace(':', '-'))
                                        .append(LOG_FILE_EXT)
                                        .toString();
                        // The backup name is LOG_FILENAME followed directly by the "yyyy-MM-dd
                        // HH-mm-ss" timestamp and .txt.
                        mLogFile.renameTo(new File(backuplog));

                        // The fresh file has no date part, so after a first rotation the active
                        // name is LOG_FILENAME plus .txt, and a later rotation renames that file
                        // in turn.
                        String fileName =
                                new StringBuffer(mSdcardRootPath)
                                        .append(LOG_FILEPATH)
                                        .append(LOG_FILENAME)
                                        .append(LOG_FILE_EXT)
                                        .toString();
                        mLogFile = new File(fileName);
                        // This createNewFile is outside the outer try, so its IOException is
                        // caught here.
                        if (!mLogFile.exists()) {
                            try {
                                mLogFile.createNewFile();
                            } catch (IOException ioe) {
                                System.out.println(
                                        "create file line 119 error: " + ioe.getMessage());
                                ioe.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 獲取打印的日志信息.
     *
     * @param clazz 對象，用於獲取類名
     * @param method 当前运行的方法名
     * @param msg 日志信息
     * @return 拼接後的日志信息
     */
    private static String getLogMsg(Class clazz, String method, String msg) {
        // Builds "Class method() message", or "method() message" with no class; empty parts keep
        // their spaces. For example, (null, "run", "ok") gives "run() ok" and (Foo.class, null,
        // "x") gives "Foo  x" with two spaces.
        String log;
        String tMsg = "";
        String tMethod = "";
        if (TextUtils.isEmpty(msg)) {
            tMsg = "";
        } else {
            tMsg = msg;
        }
        if (TextUtils.isEmpty(method)) {
            tMethod = "";
        } else {
            // A name already containing "()" is kept, so "run" and "run()" both print as "run()".
            if (method.contains("()")) {
                tMethod = method;
            } else {
                tMethod = method + "()";
            }
        }
        if (null != clazz) {
            // getSimpleName drops the package, and for an anonymous class it is empty.
            String className = clazz.getSimpleName();
            log = className + " " + tMethod + " " + tMsg;
        } else {
            log = tMethod + " " + tMsg;
        }

        return log;
    }

    /**
     * 将日志信息写入到本地对应文件.
     *
     * @param type 日志级別
     * @param tag TAG
     * @param msg 日志信息
     */
    private static void writeLogFile(final String type, final String tag, final String msg) {
        if (!isWriteToFile) {
            return;
        }

        Context context = Fingerprint.getInstance().getContext();

        boolean checkPermission =
                CommonUtils.checkPermission(
                        context,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (!checkPermission) {
            System.out.println(
                    "ResponseLogManager Log write to sdcard file lacks permissions");
            return;
        }

        // Each message starts its own thread. The line is built when that thread holds the lock,
        // so its timestamp is the write time, and the order in which threads get the lock sets the
        // line order in the file.
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOG_FILENAME) {
                                    // Nothing is written if no file was created, for example after
                                    // an unmounted card or a creation failure.
                                    if (null != getLogFile()) {
                                        // 时间戳 : 日志级别: TAG: 日志信息
                                        StringBuilder logs = new StringBuilder();
                                        logs.append(getTimestampFormat().format(new Date()))
                                                .append(": ")
                                                .append(type)
                                                .append(": ")
                                                .append(tag)
                                                .append(": ")
                                                .append(msg)
                                                .append("\n");
                                        RandomAccessFile raf = null;
                                        try {
                                            // Mode "rw" creates a missing file, and seeking to the
                                            // current length makes each write an append.
                                            raf = new RandomAccessFile(getLogFile(), "rw");
                                            raf.seek(getLogFile().length());
                                            // Encoded as UTF-8 whatever the platform default
                                            // charset is.
                                            raf.write(logs.toString().getBytes(StandardCharsets.UTF_8));
                                        } catch (UnsupportedEncodingException e) {
                                            System.out.println(
                                                    "create file line 159 error: "
                                                            + e.getMessage());
                                            e.printStackTrace();
                                        } catch (IOException ioe) {
                                            System.out.println(
                                                    "create file line 162 error: "
                                                            + ioe.getMessage());
                                            ioe.printStackTrace();
                                        } finally {
                                            // Closed on every path, so each thread releases its
                                            // file handle before it gives up the lock.
                                            if (null != raf) {
                                                try {
                                                    raf.close();
                                                } catch (IOException ioe) {
                                                    ioe.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        })
                .start();
    }
}
