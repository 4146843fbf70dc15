/*
 * Static helpers for the networking module: merging error messages, checking connectivity,
 * resolving a host with one HTTP request, wrapping failures in RequestException, and managing
 * downloaded files under a fixed subfolder of the app's files or cache directory. Cache trimming
 * walks that folder recursively in one of two ways: it deletes files older than an age given in
 * seconds, or, once the total size reaches a limit, it deletes the oldest-modified files first
 * until less than half the limit remains. fileDelete and moveTempFileToDestFile are static
 * synchronized, so they share the class lock and calls to them from different threads run one at a
 * time.
 */
package com.ralritia.library.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralritia.library.network.models.RequestException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Separator that combineMessage places between two non-empty messages.
     */
    private static final String SYMBOL_VERTICAL_SEPARATOR = "||";
    /**
     * Subfolder name that getParentDirectory appends to both the files and the cache directory.
     */
    private static final String DIRECTORY_NAME = "HKJC";

    /**
     * Joins two messages and drops an empty side: ("a","b") gives "a||b", ("","b") gives "b", and
     * ("a",null) gives "a". If both are empty, message2 is returned as it is.
     */
    public static String combineMessage(String message1, String message2) {
        String combinedMessage = message1;
        if (TextUtils.isEmpty(message1)) {
            combinedMessage = message2;
        } else if (!TextUtils.isEmpty(message2)) {
            combinedMessage = message1 + SYMBOL_VERTICAL_SEPARATOR + message2;
        }
        return combinedMessage;
    }

    /**
     * Returns true when the last-modified time is more than timestampToCheck seconds from now. The
     * difference is taken as an absolute value, so a future timestamp also counts. Example: a file
     * modified 90 s ago with a limit of 60 gives 90 > 60, so true.
     */
    private static boolean isFileNotModifiedTooLong(File file, double timestampToCheck) {
        long lastModifiedTimestamp = file.lastModified();
        double diffTime = Math.abs(Calendar.getInstance().getTimeInMillis() - lastModifiedTimestamp) / 1000d;
        return diffTime > timestampToCheck;
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * isAvailable() of the active network.
     */
    public static boolean isNetworkAvailable(ReactApplicationContext reactApplicationContext) {
        if (reactApplicationContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }

    public static String getNewHost(String host) {
        if (TextUtils.isEmpty(host) || !host.toLowerCase().contains("http")) {
            return host;
        }

        String newHost = host;
        HttpURLConnection connection = null;

            try {
                URL url = new URL(host);
                connection = (HttpURLConnection) url.openConnection();
                // With redirects turned off, the 3xx code and its Location header reach the branch
                // below instead of being followed.
                connection.setInstanceFollowRedirects(false);
                // The connect timeout and the read timeout are each 10 seconds, so a slow server
                // can hold this call for up to about 20 seconds.
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == 301 || responseCode == 302 || responseCode == 303) {
                    // result for additional redirected host.
                    String redirectedUrl = connection.getHeaderField("Location");
                    // Strips a single trailing slash, so a Location of ".../api/" becomes
                    // ".../api".
                    if (!TextUtils.isEmpty(redirectedUrl) && redirectedUrl.endsWith("/")) {
                        newHost = redirectedUrl.substring(0, redirectedUrl.length() - 1);
                    } else {
                        newHost = redirectedUrl;
                    }
                } else if (responseCode == HttpURLConnection.HTTP_OK) {
                    // remove the additional parameter.
                    newHost = connection.getURL().getProtocol()+ "://" + connection.getURL().getHost();
                    // getPort() returns -1 when the URL has no explicit port, so default ports are
                    // left out of the result.
                    int port = connection.getURL().getPort();
                    if (port > 0) {
                        newHost = newHost + ":" + port;
                    }
                }
            } catch (Exception ignored) {

            } finally {
                // Disconnecting in finally releases the connection whether the request succeeded
                // or threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }


        return newHost;
    }

    /**
     * Wraps any throwable in a RequestException; moveTempFileToDestFile uses it to build its
     * promise rejection.
     */
    public static RequestException parseFailureThrowable(Throwable throwable) {
        return new RequestException(throwable);
    }

    /**
     * Adds only entries that are still regular files at call time, so an entry removed since
     * collection adds nothing.
     */
    private static long getAllCacheFilesSize(ArrayList<File> cacheFileArrayList) {
        long totalSize = 0L;
        for (File file : cacheFileArrayList) {
            if (file.isFile()) {
                totalSize += file.length();
            }
        }
        return totalSize;
    }

    /**
     * Builds "<files or cache dir>/<DIRECTORY_NAME>" as a string only; the directory is neither
     * created nor checked.
     */
    public static String getParentDirectory(ReactApplicationContext reactApplicationContext, boolean isFilesDir) {
        if (isFilesDir) {
            return reactApplicationContext.getFilesDir().getPath() + File.separator + DIRECTORY_NAME;
        } else {
            return reactApplicationContext.getCacheDir().getPath() + File.separator + DIRECTORY_NAME;
        }
    }

    /**
     * Files.delete reports a failure, such as a missing file or a non-empty directory, as an
     * IOException, which this turns into false instead of throwing.
     */
    public synchronized static boolean fileDelete(File file) {
        try {
            Files.delete(file.toPath());
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Walks the tree recursively and deletes files older than maxFileAge seconds. Subdirectories
     * are entered but never removed, even when they end up empty.
     */
    private static void deleteFilesByAge(File directory, double maxFileAge) {
        if (!directory.isDirectory()) {
            return;
        }

        // listFiles returns null on an I/O error, and that case ends this branch quietly.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesByAge(file, maxFileAge);
            } else if (file.exists() && isFileNotModifiedTooLong(file, maxFileAge)) {
                fileDelete(file);
            }
        }
    }

    /**
     * Returns null when the subfolder does not exist. Otherwise it returns files whose names
     * contain realFileName as a substring and do not contain "_tempFile", which leaves out
     * downloads still in progress.
     */
    public static File[] findTargetFileListByFileName(ReactApplicationContext reactApplicationContext, final String fileSubFolder, final String realFileName, boolean isFilesDir) {
        String parentDirectoryPath = CommonUtil.getParentDirectory(reactApplicationContext, isFilesDir);
        File parentDirectory = new File(parentDirectoryPath + File.separator + fileSubFolder);
        if (!parentDirectory.isDirectory()) {
            return null;
        }
        return parentDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(realFileName) && !name.contains("_tempFile");
            }
        });
    }

    /**
     * Deletes files in list order, which the caller sorts oldest first. It adds up the sizes of
     * successful deletes and stops as soon as the running total exceeds totalFileSizeToDelete. A
     * failed delete adds 0 and the loop goes on. Example: with a target of 60 and sizes 30, 20 and
     * 25, all three are deleted, because 30 and 50 do not exceed 60 but 75 does.
     */
    private static void deleteFilesByCreateTimeOrder(ArrayList<File> lastModifiedCacheFileArrayList, double totalFileSizeToDelete) {
        long fileTotalSize = 0L;
        for (File file : lastModifiedCacheFileArrayList) {
            if (file.isFile()) {
                long fileSize = file.length();
                if (!fileDelete(file)) {
                    fileSize = 0;
                }
                fileTotalSize += fileSize;
                if (fileTotalSize > totalFileSizeToDelete) {
                    break;
                }
            }
        }
    }

    /**
     * Gathers every existing regular file under directory, at any depth, into the given list;
     * directories themselves are not added.
     */
    private static void getAllCacheFiles(ArrayList<File> cacheFileArrayList, File directory) {
        if (!directory.isDirectory()) {
            return;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                getAllCacheFiles(cacheFileArrayList, file);
            } else if (file.exists()) {
                cacheFileArrayList.add(file);
            }
        }
    }

    /**
     * Age-based cleanup covers only the cache-directory tree, with maxAge in seconds.
     */
    public static void deleteAllCacheOldFiles(ReactApplicationContext reactApplicationContext, double maxAge) {
        String parentDirectoryPath = getParentDirectory(reactApplicationContext, false);
        deleteFilesByAge(new File(parentDirectoryPath), maxAge);
    }

    /**
     * Trims the cache tree by size. Example: with a limit of 80 and 100 in total, 100 is not below
     * 80, so the target is 100 - 80/2 = 60, and the oldest files are deleted until more than 60 is
     * removed, leaving under 40. A total exactly equal to the limit also triggers trimming.
     */
    public static void deleteCacheFilesByMaxSize(ReactApplicationContext reactApplicationContext, double deleteFileMaxSize) {
        String parentDirectoryPath = getParentDirectory(reactApplicationContext, false);
        File parentDirectory = new File(parentDirectoryPath);
        ArrayList<File> cacheFileArrayList = new ArrayList<>();
        getAllCacheFiles(cacheFileArrayList, parentDirectory);
        if (cacheFileArrayList.isEmpty()) {
            return;
        }

        double totalFileSize = getAllCacheFilesSize(cacheFileArrayList);
        if (totalFileSize < deleteFileMaxSize) {
            return;
        }

        // order by file lastModified time asc
        Collections.sort(cacheFileArrayList, (file1, file2) -> {
            // Compares lastModified values without subtracting them, which keeps the sort
            // ascending (oldest first) and avoids casting a long difference to int.
            long file1Time = file1.lastModified();
            long file2Time = file2.lastModified();
            if (file1Time > file2Time) {
                return 1;
            } else if (file1Time < file2Time) {
                return -1;
            }
            return 0;
        });

        // The division happens before the subtraction, so this is the total minus half the limit,
        // not half of the excess.
        double fileSizeToDelete = totalFileSize - deleteFileMaxSize / 2;
        if (fileSizeToDelete > 0) {
            deleteFilesByCreateTimeOrder(cacheFileArrayList, fileSizeToDelete);
        }
    }

    /**
     * Publishes a finished download by copying tempFile to parentFile/fileName. An existing
     * destination is kept when isMaintainVersion is false, or when fileType is "CMSImage" in any
     * case; otherwise it is overwritten. Skips and copies both return true. On an IOException the
     * promise is rejected with code "-5002" and false is returned. The temp file stays in place
     * because it is copied, not moved.
     */
    public synchronized static boolean moveTempFileToDestFile(File parentFile, File tempFile, String fileName,
                                                              String fileType, boolean isMaintainVersion, Promise promise) {
        File destFile = new File(parentFile.getPath() + File.separator + fileName);
        try {
            // copy "_tempFile" to realFileName when temp file has completed the download cycle.
            if (destFile.exists() && !isMaintainVersion) {
                LogUtils.i(TAG, "moveTempFileToDestFile destFileName: "+ destFile.getName() +" is existing, return directly");
            } else if (destFile.exists() && "CMSImage".equalsIgnoreCase(fileType)) {
                LogUtils.i(TAG, "moveTempFileToDestFile fileType: "+ fileType +", destFileName: "+ destFile.getName() +" is existing, return directly");
            } else {
                // REPLACE_EXISTING lets a newer version overwrite a destination file that already
                // exists.
                Path resultPath = Files.copy(tempFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                LogUtils.w(TAG, "moveTempFileToDestFile copy success, resultPath: "+ resultPath.toString());
            }
            return true;
        } catch (IOException e) {
            RequestException requestException = parseFailureThrowable(e);
            promise.reject("-5002", requestException.getMessage(), requestException);
            return false;
        }
    }
}
