/*
 * Exposes HTTP requests, file downloads, file saving and reading, and cache cleanup to JavaScript
 * as a React Native module, and settles each call through a Promise. Requests are built on
 * Retrofit API instances, registered in a static call list under the module's lock so cancel and
 * cancelAll can reach them, then run one at a time on a single-thread executor ("serial") or
 * enqueued in parallel. Downloads build their headers on a fixed thread pool and then enqueue on a
 * separate download client. setHeaders and setTimeoutInterval replace the two request clients, so
 * only calls created afterwards see the new settings.
 */
package com.ralritia.library.network;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.ralritia.library.network.models.FileNameNode;
import com.ralritia.library.network.models.HKJCFormBody;
import com.ralritia.library.network.models.HKJCRequestBody;
import com.ralritia.library.network.models.RequestException;
import com.ralritia.library.network.models.ResponseData;
import com.ralritia.library.network.utils.CommonUtil;
import com.ralritia.library.network.utils.GsonUtils;
import com.ralritia.library.network.utils.LogUtils;
import com.ralritia.library.network.utils.ResponseDataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ReactModule(name = JCNetworkModule.NAME)
public class JCNetworkModule extends ReactContextBaseJavaModule {

  /**
   * Module name under which the JavaScript side looks this module up.
   */
  public static final String NAME = "JCNetwork";
  /**
   * Request calls from handleRequest that have not finished or been cancelled; completion
   * callbacks and cancel remove them. Download calls are never added, so cancel and cancelAll do
   * not stop downloads.
   */
  private static final ArrayList<Call<ResponseBody>> mRequestList = new ArrayList<>();
  /**
   * Scratch list that lets cancel collect matches while iterating mRequestList and remove them
   * afterwards, since removing from an ArrayList inside its forEach would throw
   * ConcurrentModificationException; it is cleared after each use.
   */
  private static final ArrayList<Call<ResponseBody>> needRemovedRequestList = new ArrayList<>();
  /**
   * Zero-length array used only as the monitor for every access to mRequestList.
   */
  private final byte[] lock = new byte[0];
  private final ReactApplicationContext mReactContext;
  /**
   * The single thread runs serial requests and getNewHost in submission order; the pool runs
   * download header preparation, sized by a constant.
   */
  private final ExecutorService mSingleThreadService, mThreadPoolService;
  /**
   * Not final because setHeaders and setTimeoutInterval rebuild both request clients.
   */
  private JCNetworkRequestApi mRequestApi;
  private JCNetworkRequestApi mRequestApiWithoutRetry;
  /**
   * Created once; no method shown rebuilds it, so header and timeout changes do not reach
   * downloads.
   */
  private final JCNetworkRequestApi mDownloadRequestApi;

  public JCNetworkModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
    // Logging starts off until JavaScript calls setLogEnable.
    LogUtils.setLogEnabled(false);
    mSingleThreadService = Executors.newSingleThreadExecutor();
    mThreadPoolService = Executors.newFixedThreadPool(Constants.TAG_NETWORK_DOWNLOAD_FILE_THREADS_COUNT);
    mRequestApi = RetrofitClientGenerator.getInstance().createClient(JCNetworkRequestApi.class);
    mRequestApiWithoutRetry = RetrofitClientGenerator.getInstance().createClientWithOutRetryOnConnectFailed(JCNetworkRequestApi.class);
    mDownloadRequestApi = RetrofitClientGenerator.getInstance().createDownloadClient(JCNetworkRequestApi.class);
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public void invalidate() {
    // shutdown lets already queued tasks finish but rejects new ones.
    mSingleThreadService.shutdown();
    mThreadPoolService.shutdown();
    super.invalidate();
  }

  /**
   * Picks the body encoding for POST and PUT. JSON-typed headers send parameters as an
   * HKJCRequestBody; otherwise the retry flag decides: true sends parameters as a map through
   * postUrlData or putUrlData, false sends them as an HKJCFormBody. For example, a POST with
   * non-JSON headers and retry true goes to postUrlData. Any other method returns null, which
   * handleRequest rejects with "-998".
   */
  private Call<ResponseBody> createRequestCall(String method, String requestUrl, ReadableMap parameters,
                                               ReadableMap headers, boolean retryOnConnectFailed, JCNetworkRequestApi requestApi) {
    if (GsonUtils.isJsonType(headers)) {
      HKJCRequestBody hkjcRequestBody = GsonUtils.convertToRequestBody(parameters, true);
      if ("POST".equalsIgnoreCase(method)) {
        return requestApi.postRequestBodyData(requestUrl, hkjcRequestBody, headers.toHashMap());
      } else if ("PUT".equalsIgnoreCase(method)) {
        return requestApi.putRequestBodyData(requestUrl, hkjcRequestBody, headers.toHashMap());
      }
    } else {
      if (retryOnConnectFailed) {
        if ("POST".equalsIgnoreCase(method)) {
          return requestApi.postUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
        } else if ("PUT".equalsIgnoreCase(method)) {
          return requestApi.putUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
        }
      } else {
        HKJCFormBody hkjcFormBody = GsonUtils.convertToFormBody(parameters, true);
        if ("POST".equalsIgnoreCase(method)) {
          return requestApi.postRequestBodyData(requestUrl, hkjcFormBody, headers.toHashMap());
        } else if ("PUT".equalsIgnoreCase(method)) {
          return requestApi.putRequestBodyData(requestUrl, hkjcFormBody, headers.toHashMap());
        }
      }
    }

    return null;
  }

  /**
   * Header preparation runs on the pool because getRequestHeaders calls getFilePath, which touches
   * the disk; the call is then enqueued, so its callbacks run on the HTTP client's threads and
   * every outcome settles the promise exactly once.
   */
  private void downloadCallEnqueue(String fileURL, String fileType, String fileDirectoryName, String fileName,
                                   boolean encryptFile, boolean updateHeader, ReadableMap headers, Promise promise) {
    mThreadPoolService.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Object> mapHeaders = getRequestHeaders(fileDirectoryName, fileName, headers, updateHeader, encryptFile);
        mDownloadRequestApi.downloadUrlFile(fileURL, mapHeaders).enqueue(new Callback<>() {
          @Override
          public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            RequestException requestException = CommonUtil.parseFailureThrowable(t);
            promise.reject(requestException.getCode(), requestException.getMessage(), requestException);
          }

          @Override
          public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
            // Parsed once for both the success and the 304 branch.
            FileNameNode fileNameNode = FileNameNode.parse(fileName);
            if (response.isSuccessful()) {
              ResponseDataUtil.handleDownloadSuccessResponse(mReactContext, response, fileURL, fileType, fileDirectoryName, fileNameNode,
                  encryptFile, updateHeader, promise);
            } else if (response.code() == 304) {
              WritableMap writableMap = ResponseDataUtil.parseDownloadFileResponse(mReactContext, response,
                  fileURL, fileDirectoryName, fileNameNode, encryptFile);
              promise.resolve(writableMap);
            } else {
              // Any other status rejects with the HTTP status as the code, for example "404", and
              // the combined message text.
              String error = getResponseErrorMsg(response);
              promise.reject(String.valueOf(response.code()), error);
            }
          }
        });
      }
    });
  }

  /**
   * Sends caller headers only when updateHeader is true and the map is non-empty, copying them
   * into a new HashMap so removals do not touch the caller's map. When getFilePath finds no local
   * file, the conditional headers are dropped in both spellings so the server returns the full
   * body rather than a 304 with nothing to fall back on. Otherwise the result is an empty map, as
   * for downloadFile, which passes false and null.
   */
  private Map<String, Object> getRequestHeaders(String directoryName, String fileName, ReadableMap headers, boolean updateHeader, boolean encryptFile) {
    Map<String, Object> mapHeaders;
    if (updateHeader && headers != null && !headers.toHashMap().isEmpty()) { // add request header
      mapHeaders = new HashMap<>(headers.toHashMap());
      String targetFilePath = getFilePath(directoryName, fileName, encryptFile); // check target file is exist?
      if (TextUtils.isEmpty(targetFilePath)) { // target file is not exist
        mapHeaders.remove("If-None-Match"); // remove the request header
        mapHeaders.remove("if-none-match");
        mapHeaders.remove("If-Modified-Since");
        mapHeaders.remove("if-modified-since");
      }
    } else { // not allow add request header
      mapHeaders = Arguments.createMap().toHashMap();
    }

    return mapHeaders;
  }

  /**
   * Reads the error body through peek, which does not consume the source, so getResponseErrorMsg
   * can still read it afterwards; requestResponseHandling depends on calling this method first.
   * Prefers the body's errorCode, then result.code, and returns "" when neither exists or the body
   * could not be read.
   */
  private String getResponseErrorCode(Response<ResponseBody> errorResponse) {
    String errorCode = "", responseBody = "";
    try {
      if (errorResponse.errorBody() != null) {
        responseBody = errorResponse.errorBody().source().peek().readUtf8();
      }
    } catch (IOException ignore) {}
    ResponseData response = GsonUtils.json2Bean(responseBody, ResponseData.class, null);
    if (response != null) {
      if (response.getErrorCode() != null) {
        errorCode = response.getErrorCode();
      } else if (response.getResult() != null && response.getResult().getCode() != null) {
        errorCode = response.getResult().getCode();
      }
    }
    return errorCode;
  }

  /**
   * Joins the status message, the error body text and the regular body text through
   * CommonUtil.combineMessage; string() consumes each body and the try-with-resources closes both,
   * so no later read of this response can follow. A read failure leaves that part empty.
   */
  private String getResponseErrorMsg(Response<ResponseBody> response) {
    String headErrorMsg = response.message(), errorBodyErrorMsg = "", bodyErrorMsg = "";
    try (ResponseBody errorBody = response.errorBody(); ResponseBody responseBody = response.body()) {
      if (errorBody != null) {
        errorBodyErrorMsg = errorBody.string();
      }
      if (responseBody != null) {
        bodyErrorMsg = responseBody.string();
      }
    } catch (IOException ignore) {}

    return CommonUtil.combineMessage((CommonUtil.combineMessage(headErrorMsg, errorBodyErrorMsg)), bodyErrorMsg);
  }

  /**
   * Common path for request and requestWithRetryEnableOnConnectFailed: validates the URL, builds
   * one Call for the method or for a multipart upload, registers it, then dispatches it serially
   * or in parallel. Each early exit rejects the promise and registers nothing.
   */
  private void handleRequest(String method, String requestUrl, ReadableMap parameters, ReadableMap headers,
                             String callSequence, JCNetworkRequestApi requestApi, boolean retryOnConnectFailed, Promise promise) {
    // An empty URL and this exact literal URL are both rejected with "-5000" before any call is
    // built.
    if (TextUtils.isEmpty(requestUrl) || requestUrl.equalsIgnoreCase("https://invalidate.com/")) {
      rejectErrorMsg(promise);
      return;
    }

    // Null maps become empty maps so the getString and toHashMap calls below work on an object.
    if (parameters == null) {
      parameters = Arguments.createMap();
    }
    if (headers == null) {
      headers = Arguments.createMap();
    }

    Call<ResponseBody> requestCall = null;
    // A multipart Content-Type turns the request into a single-file upload regardless of method,
    // taking the file path, part file name and media type from the uri, name and type parameters;
    // all three must be non-empty.
    if (GsonUtils.isMultipartType(headers.getString("Content-Type"))) { // upload header
      String fileUri = parameters.getString("uri");
      String fileName = parameters.getString("name");
      String mediaType = parameters.getString("type");
      if (TextUtils.isEmpty(fileUri) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(mediaType)) {
        rejectErrorMsg(promise);
        return;
      }
      requestCall = uploadSingleFileRequestCall(requestUrl, fileUri, fileName, mediaType, requestApi);
    } else {
      if ("GET".equalsIgnoreCase(method)) {
        requestCall = requestApi.getUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
      } else if ("POST".equalsIgnoreCase(method)) {
        requestCall = createRequestCall(method, requestUrl, parameters, headers, retryOnConnectFailed, requestApi);
      } else if ("PUT".equalsIgnoreCase(method)) {
        requestCall = createRequestCall(method, requestUrl, parameters, headers, retryOnConnectFailed, requestApi);
      } else if ("DELETE".equalsIgnoreCase(method)) {
        requestCall = requestApi.deleteUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
      } else if ("PATCH".equalsIgnoreCase(method)) {
        requestCall = requestApi.patchUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
      } else if ("HEAD".equalsIgnoreCase(method)) {
        // The raw cast lets the HEAD call be stored and handled as a Call<ResponseBody> like every
        // other method.
        requestCall = (Call) requestApi.headUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
      } else if ("OPTIONS".equalsIgnoreCase(method)) {
        requestCall = requestApi.optionsUrlData(requestUrl, parameters.toHashMap(), headers.toHashMap());
      }
    }

    // Null here means the method matched no branch, or createRequestCall had no case for it.
    if (requestCall == null) {
      RequestException requestException = new RequestException("-998", "this http request method not support");
      promise.reject(requestException.getCode(), requestException.getMessage());
      return;
    }

    // Registered before dispatch so cancel can find the call even while it is still queued on the
    // single thread.
    synchronized (lock) {
      mRequestList.add(requestCall);
    }

    // Only "serial", in any letter case, queues on the single thread; any other value, null
    // included, is enqueued in parallel.
    if ("serial".equalsIgnoreCase(callSequence)) {
      serialCallExecute(requestCall, promise);
    } else {
      parallelCallEnqueue(requestCall, promise);
    }
  }

  private void rejectErrorMsg(Promise promise) {
    RequestException requestException = new RequestException("-5000", "request parameters is invalidate");
    promise.reject(requestException.getCode(), requestException.getMessage());
  }

  /**
   * Resolves on 2xx, on 304, and on 302 when the Mobile_No_Redirect value read by ResponseDataUtil
   * is "1"; a 302 without it is an error. Errors prefer a code from the body over the status: a
   * 500 whose body has errorCode "E1" rejects with "E1", and with no body code it rejects with
   * "500". The code must be read before the message because reading the message consumes the body.
   */
  private void requestResponseHandling(Response<ResponseBody> response, Promise promise) {
    if (response.isSuccessful()) {
      WritableMap map = ResponseDataUtil.handleRequestSuccessResponse(response);
      promise.resolve(map);
    } else {
      int responseCode = response.code();
      String mobileRedirect = ResponseDataUtil.getRequestHeaderValue(response, "Mobile_No_Redirect");
      if (("1".equals(mobileRedirect) && responseCode == 302) || responseCode == 304) {
        WritableMap map = ResponseDataUtil.handleRequestSuccessResponse(response);
        promise.resolve(map);
      } else {
        String errorCode = getResponseErrorCode(response);
        String errorMsg = getResponseErrorMsg(response);
        promise.reject(TextUtils.isEmpty(errorCode)? String.valueOf(responseCode) : errorCode, errorMsg);
      }
    }
  }

  /**
   * Runs on Retrofit's asynchronous dispatch. A cancelled call ends in onFailure. Removing a call
   * that cancel or cancelAll already removed leaves the list unchanged.
   */
  private void parallelCallEnqueue(Call<ResponseBody> requestCall, Promise promise) {
    requestCall.enqueue(new Callback<>() {
      @Override
      public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        synchronized (lock) {
          mRequestList.remove(call);
        }

        RequestException requestException = CommonUtil.parseFailureThrowable(t);
        promise.reject(requestException.getCode(), requestException.getMessage(), requestException);
      }

      @Override
      public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        // The promise is settled before the call leaves the list, so a cancel arriving in between
        // can still call cancel on a finished call.
        requestResponseHandling(response, promise);

        synchronized (lock) {
          mRequestList.remove(call);
        }
      }
    });
  }

  /**
   * execute blocks the single executor thread, so serial requests run strictly one after another
   * in submission order. A call cancelled while waiting in the queue fails here with an
   * IOException and is rejected like any network error. Removal follows both outcomes.
   */
  private void serialCallExecute(Call<ResponseBody> requestCall, Promise promise) {
    mSingleThreadService.execute(new Runnable() {
      @Override
      public void run() {
        try {
          Response<ResponseBody> response = requestCall.execute();
          requestResponseHandling(response, promise);
        } catch (IOException e) {
          RequestException requestException = new RequestException(e);
          promise.reject(requestException.getCode(), requestException.getMessage(), requestException);
        }

        synchronized (lock) {
          mRequestList.remove(requestCall);
        }
      }
    });
  }

  /**
   * filePath is read as a local file path; the file becomes the part named "file" with the given
   * file name. OkHttp's MediaType parse returns null for a malformed type, and the body is then
   * created without a content type.
   */
  private Call<ResponseBody> uploadSingleFileRequestCall(String fileUrl, String filePath, String fileName, String mediaType, JCNetworkRequestApi requestApi) {
    File imageFile = new File(filePath);
    MediaType mediaSubtype = MediaType.Companion.parse(mediaType);

    MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, RequestBody.Companion.create(imageFile, mediaSubtype));
    return requestApi.uploadSingleFileByMultiPart(fileUrl, body);
  }

  /**
   * Cancels each tracked call whose request header map holds "requestKey" with a first value equal
   * to the given key, ignoring case. Matched calls end in their own failure path, so their
   * promises are rejected. Matches are removed only after iteration ends, through
   * needRemovedRequestList.
   */
  @ReactMethod
  public void cancel(String requestKey) {
    synchronized (lock) {
      if (!mRequestList.isEmpty()) {
        mRequestList.forEach(requestCall -> {
          Request request = requestCall.request();
          Map<String, List<String>> headerMap = request.headers().toMultimap();
          if (headerMap.get("requestKey") != null && requestKey.equalsIgnoreCase(headerMap.get("requestKey").get(0))) {
            requestCall.cancel();
            needRemovedRequestList.add(requestCall);
          }
        });

        needRemovedRequestList.forEach(mRequestList::remove);
        needRemovedRequestList.clear();
      }
    }
  }

  /**
   * Cancels and forgets every tracked request call; downloads are not tracked and keep running.
   */
  @ReactMethod
  public void cancelAll() {
    synchronized (lock) {
      if (!mRequestList.isEmpty()) {
        mRequestList.forEach(Call::cancel);
        mRequestList.clear();
      }
    }
  }

  /**
   * Each limit applies only when positive, so 0 skips that step. Age is converted from days to
   * seconds, for example 2 days gives 172800; size from MB to bytes, for example 5 MB gives
   * 5242880. Old files are removed before the size limit is enforced.
   */
  @ReactMethod
  public void cleanDisk(Double maxSizeMb, Double maxAgeDays) {
    if (maxAgeDays > 0) {
      CommonUtil.deleteAllCacheOldFiles(mReactContext, maxAgeDays * 24 * 60 * 60); // days to seconds
    }

    if (maxSizeMb > 0) {
      double maxSizeBytes = 1024 * 1024 * maxSizeMb; // convert MB to bytes
      // Arrange all cache directory files by max size
      CommonUtil.deleteCacheFilesByMaxSize(mReactContext, maxSizeBytes);
    }
  }

  @ReactMethod
  public void disableMonitor() {
    // no-op
  }

  /**
   * Sends no headers (updateHeader false) and an empty file type; validation rejects with "-5000"
   * before any thread work.
   */
  @ReactMethod
  public void downloadFile(String fileURL, String directoryName, String targetFileName, boolean encryptFile, Promise promise) {
    if (TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(targetFileName) || TextUtils.isEmpty(fileURL)
        || fileURL.equalsIgnoreCase("https://invalidate.com/")) {
      promise.reject("-5000", "directory name or file name is empty");
      return;
    }

    downloadCallEnqueue(fileURL, "", directoryName, targetFileName, encryptFile, false, null, promise);
  }

  /**
   * Sends the caller's headers, minus conditional ones when no local copy exists, so the server
   * may reply 304 and the existing file is reported.
   */
  @ReactMethod
  public void downloadFileWithHeaders(String fileURL, ReadableMap headers, String directoryName, String targetFileName, boolean encryptFile, Promise promise) {
    if (TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(targetFileName) || TextUtils.isEmpty(fileURL)
        || fileURL.equalsIgnoreCase("https://invalidate.com/")) {
      promise.reject("-5000", "directory name or file name is empty");
      return;
    }

    downloadCallEnqueue(fileURL, "", directoryName, targetFileName, encryptFile, true, headers, promise);
  }

  /**
   * Same as downloadFileWithHeaders, but also passes fileType to the success handler.
   */
  @ReactMethod
  public void downloadFileWithHeadersAndFileType(String fileURL, String fileType, ReadableMap headers, String directoryName,
                                                 String targetFileName, boolean encryptFile, Promise promise) {
    if (TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(targetFileName) || TextUtils.isEmpty(fileURL)
        || fileURL.equalsIgnoreCase("https://invalidate.com/")) {
      promise.reject("-5000", "directory name or file name is empty");
      return;
    }

    downloadCallEnqueue(fileURL, fileType, directoryName, targetFileName, encryptFile, true, headers, promise);
  }

  @ReactMethod
  public void enableMonitor() {
    // no-op
  }

  /**
   * Runs synchronously on the JavaScript thread. Returns null, not an empty array, when the name
   * is empty, the path is missing or not a directory, or it has no entries. Subdirectories are
   * listed too, in whatever order listFiles returns.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray getDownloadFileList(String directoryName, boolean encryptFile) {
    if (TextUtils.isEmpty(directoryName)) {
      return null;
    }

    String directoryPath = CommonUtil.getParentDirectory(mReactContext, encryptFile);
    File childDirectory = new File(directoryPath + File.separator + directoryName);
    if (!childDirectory.exists()) { return null; }
    if (!childDirectory.isDirectory()) { return null; }

    File[] directoryFiles = childDirectory.listFiles();
    if (directoryFiles == null || directoryFiles.length == 0) { return null; }

    WritableArray writableArray = Arguments.createArray();
    for (File targetFile : directoryFiles) {
      writableArray.pushString("" + targetFile.getPath());
    }
    return writableArray;
  }

  /**
   * A name without an md5 part is matched by its real file name and the first match is returned; a
   * name with one must exist at that exact path. Both cases return "" when nothing is found, which
   * getRequestHeaders takes as no local copy.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getFilePath(String directoryName, String fileName, boolean encryptFile) {
    if (TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(fileName)) {
      return "";
    }

    String targetFilePath = "";
    FileNameNode fileNameNode = FileNameNode.parse(fileName);
    if (TextUtils.isEmpty(fileNameNode.getMd5())) { // file name without md5: search by real file name
      File[] targetFiles = CommonUtil.findTargetFileListByFileName(mReactContext, directoryName, fileNameNode.getRealFileName(), encryptFile);
      if (targetFiles == null || targetFiles.length == 0) {
        LogUtils.e(NAME, "getFilePath fileName: " + fileName + " not exist");
        return targetFilePath;
      }

      targetFilePath = targetFiles[0].getPath();
      LogUtils.v(NAME, "getFilePath fileName: " + fileName + ", the first filePath: " + targetFilePath);
    } else { // file name with md5: use the exact path
      String parentDirectory = CommonUtil.getParentDirectory(mReactContext, encryptFile);
      String filePath = parentDirectory + File.separator + directoryName + File.separator + fileName;
      File targetFile = new File(filePath);
      if (targetFile.isFile()) {
        if (targetFile.exists()) {
          targetFilePath += targetFile.getPath();
        }
        LogUtils.v(NAME, "getFilePath fileName: '" + fileName + "', path: " + targetFilePath);
      } else {
        LogUtils.e(NAME, "getFilePath fileName: '" + fileName + "' not a file");
      }
    }

    return targetFilePath;
  }

  /**
   * inJustDecodeBounds reads only the image header without allocating pixels and returns
   * "width*height", for example "640*480". If decoding fails, BitmapFactory leaves the sizes at
   * -1, giving "-1*-1". A path that is not a file returns "".
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getImageWidthHeight(String imageFilePath, boolean encryptFile) {
    if (TextUtils.isEmpty(imageFilePath)) {
      return "";
    }

    String fullFilePath = imageFilePath.replaceFirst("", "");
    File tempFile = new File(fullFilePath);
    if (tempFile.isFile()) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fullFilePath, options);
      return options.outWidth + "*" + options.outHeight;
    }

    return "";
  }

  /**
   * Shares the single executor with serial requests, so it resolves only after the serial calls
   * queued before it have finished.
   */
  @ReactMethod
  public void getNewHost(String oldHost, Promise promise) {
    mSingleThreadService.execute(new Runnable() {
      @Override
      public void run() {
        String apiHost = CommonUtil.getNewHost(oldHost);
        promise.resolve(apiHost);
      }
    });
  }

  @ReactMethod
  public void isNetworkAvailable(Promise promise) {
    boolean isNetWorkAvailable = CommonUtil.isNetworkAvailable(mReactContext);
    promise.resolve(isNetWorkAvailable);
  }

  /**
   * Each byte is appended as a char from 0 to 255, which ISO-8859-1 maps back to the same byte, so
   * the original bytes are recovered and then decoded as UTF-8. For example, bytes C3 A9 become
   * 'Ã' and '©', back to C3 A9, then "é". A missing file or a read error returns "".
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String readFileContent(String fullFilePath) {
    if (TextUtils.isEmpty(fullFilePath)) {
      return "";
    }

    String fileContent = "";
    File file = new File(fullFilePath);
    if (file.exists()) {
      try (FileInputStream in = new FileInputStream(file)) {
        StringBuilder stringBuilder = new StringBuilder();
        int content;
        while ((content = in.read()) != -1) {
          stringBuilder.append((char) content);
        }
        byte[] latin1Content = stringBuilder.toString().getBytes(StandardCharsets.ISO_8859_1);
        fileContent = new String(latin1Content, StandardCharsets.UTF_8);
      } catch (IOException ignore) {
      }
    }

    return fileContent;
  }

  /**
   * Always uses the retrying client with retryOnConnectFailed true, so non-JSON POST and PUT send
   * parameters as a map through postUrlData or putUrlData.
   */
  @ReactMethod
  public void request(String method, String requestUrl, ReadableMap parameters, ReadableMap headers, String callSequence, Promise promise) {
    handleRequest(method, requestUrl, parameters, headers, callSequence, mRequestApi, true, promise);
  }

  /**
   * The flag chooses both the client and, for non-JSON POST and PUT, whether parameters go as a
   * map or as a form body.
   */
  @ReactMethod
  public void requestWithRetryEnableOnConnectFailed(String method, String requestUrl, ReadableMap parameters, ReadableMap headers,
                                                    String callSequence, boolean retryOnConnectFailed, Promise promise) {
    handleRequest(method, requestUrl, parameters, headers, callSequence,
        retryOnConnectFailed ? mRequestApi : mRequestApiWithoutRetry, retryOnConnectFailed, promise);
  }

  /**
   * Only content starting with the JPEG data URL prefix is Base64-decoded; anything else is
   * written as the string's bytes in the platform default charset. Both names are checked to stay
   * inside the storage root before any directory is created. The file is opened with default
   * options, so an existing file is truncated and replaced. Resolves with code "0", the names and
   * the full path.
   */
  @ReactMethod
  public void saveToFile(String targetFileName, String directoryName, boolean encryptFile, String fileContent, Promise promise) {
    boolean isBase64Data = false;
    String prefixJPG = "data:image/jpeg;base64,";
    byte[] fileData;

    if (TextUtils.isEmpty(fileContent) || TextUtils.isEmpty(targetFileName) || TextUtils.isEmpty(directoryName)) {
      promise.reject("-5002", "file '" + targetFileName + "' create failed");
      return;
    }

    if (fileContent.startsWith(prefixJPG)) {
      isBase64Data = true;
      fileContent = fileContent.replaceFirst(prefixJPG, "");
    }
    fileData = isBase64Data? Base64.decode(fileContent, Base64.DEFAULT) : fileContent.getBytes();

    // root file directory
    String directoryPath = CommonUtil.getParentDirectory(mReactContext, encryptFile);
    File webViewFile = new File(directoryPath + File.separator + directoryName);
    File targetFile = new File(webViewFile.getPath() + File.separator + targetFileName);
    try {
      // Canonical paths resolve ".." and symlinks, so a directoryName such as "../x" that leaves
      // the root is rejected with "-5001".
      if (!isInsideDirectory(new File(directoryPath + File.separator), webViewFile)) {
        promise.reject("-5001", "directory '" + directoryName + "' create failed");
        return;
      }
      // Likewise a targetFileName that climbs out of its directory is rejected with "-5002".
      if (!isInsideDirectory(webViewFile, targetFile)) {
        promise.reject("-5002", "file '" + targetFileName + "' create failed");
        return;
      }
    } catch (IOException e) {
      Throwable requestException = CommonUtil.parseFailureThrowable(e);
      promise.reject("-5002", requestException.getMessage(), requestException);
      return;
    }
    // An existing directory is reused; only a failed mkdirs rejects.
    if (!webViewFile.exists() && !webViewFile.mkdirs()) {
      promise.reject("-5001", "directory '" + directoryName + "' create failed");
      return;
    }

    // save a file
    try (OutputStream outputStream = Files.newOutputStream(targetFile.toPath())) {
      outputStream.write(fileData);
      outputStream.flush();
    } catch (IOException e) {
      Throwable requestException = CommonUtil.parseFailureThrowable(e);
      promise.reject("-5002", requestException.getMessage(), requestException);
      return;
    }

    WritableMap responseData = Arguments.createMap();
    responseData.putString("code", "0");
    responseData.putString("fileName", targetFileName);
    responseData.putString("directoryName", directoryName);
    responseData.putString("fullPath", targetFile.getPath());
    promise.resolve(responseData);
  }

  /**
   * Compares canonical paths and appends a separator to the base before the prefix test, so base
   * "/data/a" does not accept "/data/ab": "/data/ab" does not start with "/data/a/". A target
   * equal to the base counts as inside.
   */
  private static boolean isInsideDirectory(File baseDirectory, File target) throws IOException {
    String basePath = baseDirectory.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
  }

  /**
   * Stores headers on the shared generator and rebuilds both request clients; calls already built
   * and the download client keep their previous setup.
   */
  @ReactMethod
  public void setHeaders(ReadableMap headers) {
    RetrofitClientGenerator retrofitClientGenerator = RetrofitClientGenerator.getInstance();
    retrofitClientGenerator.setHeaders(headers);
    mRequestApi = retrofitClientGenerator.createClient(JCNetworkRequestApi.class);
    mRequestApiWithoutRetry = retrofitClientGenerator.createClientWithOutRetryOnConnectFailed(JCNetworkRequestApi.class);
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void setLogEnable(Boolean isVisible) {
    LogUtils.setLogEnabled(isVisible);
  }

  /**
   * Rebuilds both request clients with the new timeout, in whatever unit RetrofitClientGenerator
   * uses; the download client is not rebuilt.
   */
  @ReactMethod
  public void setTimeoutInterval(int timeout) {
    RetrofitClientGenerator retrofitClientGenerator = RetrofitClientGenerator.getInstance();
    retrofitClientGenerator.setTimeoutInterval(timeout);
    mRequestApi = retrofitClientGenerator.createClient(JCNetworkRequestApi.class);
    mRequestApiWithoutRetry = retrofitClientGenerator.createClientWithOutRetryOnConnectFailed(JCNetworkRequestApi.class);
  }
}
