/*
 * Turns Retrofit/OkHttp responses into React Native maps, both for plain requests and for file
 * downloads. A download runs as a task on a shared thread pool: it first deletes stale copies of
 * the target file, then streams the body into a temp file and moves it to its final name, and
 * finally resolves the promise with a map that describes the saved file. Any failed step rejects
 * the promise and returns false, so the task does not resolve it a second time. Both the cleaning
 * and the saving hold the class lock, so those steps never overlap across pool threads, but
 * another task can run between them.
 */
package com.ralritia.library.network.utils;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.ralritia.library.network.Constants;
import com.ralritia.library.network.models.FileNameNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class ResponseDataUtil {
    private static final String TAG = "ResponseDataUtil";
    private static final String HEADER_VALUE_SEPARATOR_COMMA = ",";
    /**
     * Shared by every download task; tasks beyond the pool size wait in the executor's queue.
     */
    private static final ExecutorService mThreadPoolService = Executors.newFixedThreadPool(Constants.TAG_NETWORK_DOWNLOAD_FILE_THREADS_COUNT);

    /**
     * Only static members are used, so instances are not needed.
     */
    private ResponseDataUtil() {

    }

    // clean the old files before saving the new file
    static void cleanOldFiles(ReactApplicationContext reactContext, String directory, FileNameNode fileNameNode, boolean isPersistence, boolean shouldAddReqHeads, String fileType) {
        // Holds the class lock through deleteOldFileByFileName, so no save on another pool thread
        // can run while files are being deleted.
        deleteOldFileByFileName(reactContext, directory, fileNameNode, isPersistence, shouldAddReqHeads, fileType);
    }

    // save Download Response Body
    static boolean saveDownloadResponse(ReactApplicationContext reactContext, Response<ResponseBody> response, String fileType, String directory, FileNameNode fileNameNode, boolean isPersistence, boolean shouldAddReqHeads, Promise promise) {
        // save DownloadResponse Data into file, and then return the result
        return saveDownloadResponseDataToFile(reactContext, response, fileType, directory, fileNameNode, isPersistence, shouldAddReqHeads, promise);
    }

    // 支持 eTag 的 md5 命名方式，增加 _MD5HKJCMD5_eTag, example: 6444b994e1adfe39ec26670c6c6d8f07_MD5HKJCMD5_6122c6b7d2c4b8e5330baf26d976461b
    private static String addETagIntoFileName(Response<ResponseBody> response, FileNameNode fileNameNode) {
        // parse header to json
        String eTag = ResponseDataUtil.parseResponseHeader(response).getString("etag");
        // The eTag suffix is added only when the header is non-empty and the node carries no md5,
        // e.g. base "main", extension ".js" and an eTag give "main_MD5HKJCMD5_" plus 32 hex digits
        // plus ".js"; without an eTag the result is the plain base name and extension. The "etag"
        // lookup matches any casing the server sent, because OkHttp's toMultimap lower-cases
        // header names.
        String newFileName = fileNameNode.getFileNameWithoutExtension();
        if (!TextUtils.isEmpty(eTag)) {
            if (TextUtils.isEmpty(fileNameNode.getMd5())) {
                newFileName += "_MD5HKJCMD5_" + sanitizeETag(eTag);
            }
        }
        return newFileName + fileNameNode.getExtension();
    }

    /**
     * Finds the files that CommonUtil matches to the real file name and deletes those that do not
     * belong to the new download; CMSImage downloads, an empty directory or a null node skip
     * cleaning entirely. When request headers were added, every match is deleted, since the saved
     * name will be rebuilt from the new eTag.
     */
    private static synchronized void deleteOldFileByFileName(ReactApplicationContext reactContext, String directory, FileNameNode fileNameNode, boolean isPersistence, boolean shouldAddReqHeads, String fileType) {
        if (TextUtils.isEmpty(directory) || fileNameNode == null || "CMSImage".equalsIgnoreCase(fileType)) {
            LogUtils.w(TAG, "deleteOldFileByFileName fileType: " + fileType + " not need to delete any files");
            return;
        }
        String fileName = fileNameNode.getRealFileName();
        String newMd5 = fileNameNode.getMd5();
        File[] findResultList = CommonUtil.findTargetFileListByFileName(reactContext, directory, fileName, isPersistence);
        if (findResultList == null || findResultList.length == 0) {
            LogUtils.w(TAG, "deleteOldFileByFileName fileName: " + fileName + " findResultList is empty");
            return;
        }
        for (File file : findResultList) {
            if (shouldAddReqHeads) {
                boolean deleteResult = CommonUtil.fileDelete(file);
                LogUtils.e(TAG, "deleteOldFileByFileName fileName: " + file.getName() + " will be deleted, deleteResult: " + deleteResult);
            } else {
                String tempfileName = file.getName();
                // Example: "main_MD5HKJCMD5_abc.js" has the marker at index 4 and its last dot at
                // 19, so the md5 part is substring(16, 19) = "abc".
                int oldMd5Index = tempfileName.indexOf("_MD5HKJCMD5_");
                int oldDotIndex = tempfileName.lastIndexOf(".");
                LogUtils.d(TAG, "deleteOldFileByFileName fileName: " + fileName + ", oldMD5Index: " + oldMd5Index + ", oldDotIndex: " + oldDotIndex);
                // A marker at index 0 does not count, so such a name falls through to the dot or
                // whole-name checks.
                if (oldMd5Index > 0) {
                    String oldMD5 = "";
                    if (oldDotIndex > oldMd5Index) {
                        // The md5 runs from after the marker up to the last dot, or to the end
                        // when no dot follows the marker.
                        oldMD5 = tempfileName.substring(oldMd5Index + "_MD5HKJCMD5_".length(), oldDotIndex);
                    } else {
                        oldMD5 = tempfileName.substring(oldMd5Index + "_MD5HKJCMD5_".length());
                    }
                    // Case-insensitive compare; a null new md5 never matches, so every marked file
                    // is then deleted.
                    if (!oldMD5.equalsIgnoreCase(newMd5)) {
                        boolean deleteResult = CommonUtil.fileDelete(file);
                        LogUtils.e(TAG, "deleteOldFileByFileName the file will be delete, fileName: " + file.getName() + ", deleteResult: " + deleteResult + ", oldMD5: " + oldMD5 + ", newMD5: " + newMd5);
                    }
                } else if (oldDotIndex > 0) {
                    tempfileName = tempfileName.substring(0, oldDotIndex);
                    if (!tempfileName.equalsIgnoreCase(fileName)) {
                        boolean deleteResult = CommonUtil.fileDelete(file);
                        LogUtils.e(TAG, "deleteOldFileByFileName the file will be deleted, fileName: " + file.getName() + ", deleteResult: " + deleteResult);
                    }
                } else if (!tempfileName.equalsIgnoreCase(fileName)) {
                    boolean deleteResult = CommonUtil.fileDelete(file);
                    LogUtils.e(TAG, "deleteOldFileByFileName the file will be deleted, fileName: " + file.getName() + ", deleteResult: " + deleteResult);
                }
            }
        }
    }


    /**
     * After OkHttp follows redirects, the raw response's request is the last one sent, so this
     * returns the final URL, or an empty string when none is available.
     */
    public static String getRedirectURL(Response<ResponseBody> response) {
        Request rawRequest = response.raw().request();
        if (rawRequest != null && rawRequest.url() != null) {
            return rawRequest.url().toString();
        }
        return "";
    }

    /**
     * Reads the header from that final request; OkHttp returns null for an absent header, while a
     * missing request gives an empty string.
     */
    public static String getRequestHeaderValue(Response<ResponseBody> response, String headKey) {
        Request rawRequest = response.raw().request();
        if (rawRequest == null) {
            return "";
        }
        return rawRequest.header(headKey);
    }

    /**
     * Cleaning must come before saving: parseDownloadFileResponse reports the first file the name
     * lookup finds, so stale copies left behind could be reported instead of the new file.
     */
    public static void handleDownloadSuccessResponse(ReactApplicationContext reactContext, Response<ResponseBody> response, String fileURL, String fileType, String fileDir, FileNameNode nameNode, boolean isPersistence, boolean hasAddRequestHeaders, Promise promise) {
        mThreadPoolService.execute(new Runnable() {
            @Override
            public void run() {
                // must remove old files that has prefix md5 firstly
                cleanOldFiles(reactContext, fileDir, nameNode, isPersistence, hasAddRequestHeaders, fileType);

                // the download and save actions run on the background thread
                boolean isSuccess = saveDownloadResponse(reactContext, response, fileType, fileDir, nameNode, isPersistence, hasAddRequestHeaders, promise);
                // On false the save step has already rejected the promise, so resolving here would
                // be a second settlement.
                if (isSuccess) {
                    WritableMap writableMap = parseDownloadFileResponse(reactContext, response, fileURL, fileDir, nameNode, isPersistence);
                    // to invoke bridge method for callback js
                    promise.resolve(writableMap);
                } else {
                    LogUtils.e(TAG, "handleDownloadSuccessResponse save failed, the promise is already rejected");
                }
            }
        });
    }

    /**
     * Builds the map for a non-download request: code and message as strings, the body text under
     * "data", the headers, and the final URL.
     */
    public static WritableMap handleRequestSuccessResponse(Response<ResponseBody> response) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", String.valueOf(response.code()));
        writableMap.putString("message", response.message());
        String responseBodyStr = "";
        // try-with-resources closes the body on every path; a null body is allowed and then
        // nothing is closed.
        try (ResponseBody responseBodyObj = response.body()) {
			// A 304 carries no content, so its body is not read and "data" stays empty; a read
			// failure also leaves it empty.
			if (responseBodyObj != null && response.code() != 304) {
				try {
					responseBodyStr = responseBodyObj.string();
				} catch (IOException e) {
					// ignore
				}
			}

            writableMap.putString("data", responseBodyStr);
            // to put the response header into map
            Map<String, List<String>> headObj = response.headers().toMultimap();
            WritableMap headerMap = Arguments.createMap();
            // Each putString on the same key overwrites the previous value, so a repeated header
            // keeps only its last value here, while parseResponseHeader joins all of them.
            headObj.entrySet().forEach(headEntrySet -> {
                String[] values = headEntrySet.getValue().toArray(new String[]{});
                for (String val : values) {
                    headerMap.putString(headEntrySet.getKey(), val);
                }
            });
            writableMap.putMap("headers", headerMap);
            // to add redirectURL into promise map
            writableMap.putString("redirectURL", getRedirectURL(response));
        }

        return writableMap;
    }

    /*
    success Promise map
    code: "200",
    message: "Success",
    data: {
	    fileName: fileName,
	    directoryName: directoryName,
	    fullPath: completePath
    },
    headers
     */
    public static WritableMap parseDownloadFileResponse(ReactApplicationContext reactContext, Response<ResponseBody> response, String fileURL, String directoryName, FileNameNode fileNameNode, boolean isPersistence) {
        // These are the same inputs for which saving rejects, so on the download path this null is
        // never resolved.
        if (TextUtils.isEmpty(directoryName) || fileNameNode == null) {
            return null;
        }

        WritableMap returnDataMap = Arguments.createMap();
        returnDataMap.putString("code", String.valueOf(response.code()));
        returnDataMap.putString("message", response.message());

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("fileName", fileNameNode.getWholeFileName());
        writableMap.putString("directoryName", directoryName);
        writableMap.putString("url", fileURL);

        // The parent directory is chosen by isPersistence exactly as in saving, so the composed
        // path points where the file was written.
        String parentDirectory = CommonUtil.getParentDirectory(reactContext, isPersistence);
        String filePath;
        // without md5, look up the saved file, whose name may carry the eTag
        if (TextUtils.isEmpty(fileNameNode.getMd5())) {
            // The saved name may carry the eTag suffix, so the real path comes from a lookup;
            // whichever match comes first is reported, and with no match the plain composed path
            // is used.
            File[] findResultList = CommonUtil.findTargetFileListByFileName(reactContext, directoryName, fileNameNode.getRealFileName(), isPersistence);
            if (findResultList != null && findResultList.length > 0) {
                filePath = findResultList[0].getPath();
            } else {
                filePath = parentDirectory + File.separator + directoryName + File.separator + fileNameNode.getWholeFileName();
            }
        }
        else {
            filePath = parentDirectory + File.separator + directoryName + File.separator + fileNameNode.getWholeFileName();
        }
        writableMap.putString("fullPath", filePath);
        // http header
        WritableMap headerMap = ResponseDataUtil.parseResponseHeader(response);
        // get and put md5 into map
        String md5 = headerMap.getString("x-hkjc-md5");
        if (!TextUtils.isEmpty(md5)) {
            writableMap.putString("md5", md5);
        }
        returnDataMap.putMap("data", writableMap);
        returnDataMap.putMap("headers", headerMap);
        // to add redirectURL into promise map
        returnDataMap.putString("redirectURL", getRedirectURL(response));
        return returnDataMap;
    }

    // get Response head
    private static WritableMap parseResponseHeader(Response<ResponseBody> response) {
        // Joins multiple values of one header with ", ". Example: values "a" and "b" build "a, b,
        // ", trim gives "a, b,", and dropping the last character gives "a, b". A header with no
        // values maps to "".
        Map<String, List<String>> headObj = response.headers().toMultimap();
        WritableMap headerMap = Arguments.createMap();
        for (Map.Entry<String, List<String>> headEntrySet : headObj.entrySet()) {
            String keyStr = headEntrySet.getKey();
            String valueStr = "";
            for (String val : headEntrySet.getValue()) {
                valueStr += val + HEADER_VALUE_SEPARATOR_COMMA + " ";
            }
            if (!TextUtils.isEmpty(valueStr)) {
                valueStr = valueStr.trim();
                // trim removes the trailing space, so the last character removed here is always
                // the trailing comma; trim also strips leading spaces of the first value.
                valueStr = valueStr.substring(0, valueStr.length() - 1);
            }
            headerMap.putString(keyStr, valueStr);
        }
        return headerMap;
    }

    /**
     * Replaces the eTag with the lower-case hex MD5 of its UTF-8 bytes, always 32 characters, so
     * quotes or slashes in an eTag never reach a file name; if MD5 is unavailable, the raw eTag is
     * returned.
     */
    private static String sanitizeETag(String eTag) {
        if (TextUtils.isEmpty(eTag)) {
            return eTag;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(eTag.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // %02x formats a negative byte as its unsigned value, so each byte yields exactly
                // two digits.
                hexString.append(String.format("%02x", b));
            }
            eTag = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        return eTag;
    }

    /**
     * URL-encodes the name as UTF-8, e.g. "a b/c" becomes "a+b%2Fc"; empty or null input and
     * encoding failures return the input unchanged.
     */
    private static String sanitizeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        return fileName;
    }

    /**
     * The whole write runs under the class lock, so two tasks can never stream into the same temp
     * file at once. Rejection codes: -5001 for directory problems, -5002 for a missing or
     * mismatched body and for I/O failures.
     */
    private static boolean saveDownloadResponseDataToFile(ReactApplicationContext reactContext, Response<ResponseBody> response, String fileType, String directory, FileNameNode fileNameNode, boolean isPersistence, boolean shouldAddReqHeads, Promise promise) {
        synchronized(ResponseDataUtil.class) {
            if (TextUtils.isEmpty(directory) || fileNameNode == null) {
                String errorMsg = String.format("directory '%s' create failed", "fileName is empty");
                promise.reject("-5001", errorMsg);
                return false;
            }
            String parentDirectory = CommonUtil.getParentDirectory(reactContext, isPersistence);
            File directoryObj = new File(parentDirectory + File.separator + directory);
            if (!directoryObj.exists()) {
                boolean directoryResult = directoryObj.mkdirs();
                // When the directory cannot be created the body is never read, so it is closed
                // here to release the connection.
                if (!directoryResult) {
                    String errorMsg = String.format("directory '%s' create failed", directory);
                    promise.reject("-5001", errorMsg);
                    ResponseBody unusedBody = response.body();
                    if (unusedBody != null) {
                        unusedBody.close();
                    }
                    return false;
                }

            }
            // the whole file name
            String wholeFileName = fileNameNode.getWholeFileName();
            // file extension,example: .js
            String extension = fileNameNode.getExtension();
            // temp file should not have md5 and eTag prefix, and original extension is needed
            String tempFileName = fileNameNode.getFileNameWithoutExtension() + "_tempFile" + extension;
            // The temp file sits in the target directory and has no md5 or eTag part, so the name
            // lookups used in cleaning and reporting treat it as separate from finished files.
            File destFile = new File(directoryObj.getPath() + File.separator + tempFileName);
            String jsImageString = "";
            ResponseBody responseBodyObj = response.body();

            // The content type is read only when request headers were added, and both type checks
            // below require that flag too, e.g. a CMSImage answered with "image/png" passes, while
            // "text/html" is rejected, as is a CMSFile whose type lacks "json".
            if (shouldAddReqHeads && responseBodyObj != null && responseBodyObj.contentType() != null) {
                jsImageString = responseBodyObj.contentType().toString().toLowerCase();
            }

            // reject when there is no body or the content type does not fit the file type
            if (responseBodyObj == null ||
                    ("CMSImage".equalsIgnoreCase(fileType) && shouldAddReqHeads && !jsImageString.contains("image")) ||
                    ("CMSFile".equalsIgnoreCase(fileType) && shouldAddReqHeads && !jsImageString.contains("json"))
            ) {
                LogUtils.e(TAG, "saveDownloadResponseDataToFile content is empty so CREATE_FILE_FAILED return false, fileName: " + wholeFileName);
                String errorMsg = String.format("file '%s' create failed", wholeFileName);
                promise.reject("-5002", errorMsg);
                if (responseBodyObj != null) {
                    responseBodyObj.close();
                }
                return false;
            }

            // save success response data into file
            boolean saveResult = false;
            InputStream is = null;
            OutputStream os = null;
            try {
                byte[] buffer = new byte[4096];
                long fileSizeDownloaded = 0;
                // contentLength may be -1 when the size is unknown; it is only logged and never
                // limits the copy loop.
                long fileSize = responseBodyObj.contentLength();
                LogUtils.d(TAG, "saveDownloadResponseDataToFile contentLength: " + fileSize + ", contentType: " + responseBodyObj.contentType());

                is = responseBodyObj.byteStream();
                os = Files.newOutputStream(destFile.toPath());
                int read = 0;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                    fileSizeDownloaded += read;
                }
                LogUtils.d(TAG, "saveDownloadResponseDataToFile fileSizeDownloaded: " + fileSizeDownloaded + " of " + fileSize);
                os.flush();

                // The streams are closed before the move so the temp file is complete on disk. The
                // final name comes from addETagIntoFileName when request headers were added,
                // otherwise it is the whole file name, and the temp file is deleted after the move
                // whatever its result.
                try {
                    is.close();
                    os.close();
                } catch (IOException e) {
                    // ignore
                }

                // replace the temp file into the complete name file
                saveResult = CommonUtil.moveTempFileToDestFile(directoryObj, destFile, shouldAddReqHeads ? addETagIntoFileName(response, fileNameNode) : wholeFileName, fileType, shouldAddReqHeads, promise);
                // remove temp file
                CommonUtil.fileDelete(destFile);
            } catch (IOException e) {
                // The promise is rejected with the root cause that CommonUtil extracts, not with
                // the wrapping exception.
                Throwable rootErr = CommonUtil.parseFailureThrowable(e);
                promise.reject("-5002", rootErr.getMessage(), rootErr);
                saveResult = false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            // True only when the move reported success; every path that rejects here returns
            // false.
            return saveResult;
        }
    }
}
