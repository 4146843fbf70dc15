/*
 * Shared constant values for the network module: HTTP header names and values, method names, keys
 * for result maps, media-type fragments, queue and priority labels, a timeout and a log tag. The
 * class cannot be instantiated.
 */
package com.ralritia.library.network;

public class Constants {

    public static final int TAG_NETWORK_DOWNLOAD_FILE_THREADS_COUNT = 5;

    public static final String DOWNLOAD_FILE_TYPE_CMSFILE = "CMSFile";
    public static final String DOWNLOAD_FILE_TYPE_CMSIMAGE = "CMSImage";

    public static final String FILE_NAME_TEMP = "_tempFile";

    public static final String FILE_PATH_PREFIX = "";

    public static final String HTTP_HEADER_KEY_ACCEPT = "Accept";
    public static final String HTTP_HEADER_KEY_CACHE_CONTROL = "Cache-Control";
    public static final String HTTP_HEADER_KEY_ETAG = "etag";
    public static final String HTTP_HEADER_KEY_MD5 = "x-hkjc-md5";
    /**
     * JCHttpHeaderInterceptor follows a redirect itself unless this request header has the value
     * "1".
     */
    public static final String HTTP_HEADER_KEY_NO_REDIRECT = "Mobile_No_Redirect";
    public static final String HTTP_HEADER_VALUE_ACCEPT_CONTENT = "*/*";
    /**
     * JCHttpHeaderInterceptor adds this value and the Accept value above to every request. A
     * request that already has its own non-empty Accept header keeps it.
     */
    public static final String HTTP_HEADER_VALUE_CACHE_CONTROL_CONTENT = "no-cache, max-age=0";

    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_HEAD = "HEAD";
    public static final String HTTP_METHOD_PUT = "PUT";
    public static final String HTTP_METHOD_PATCH = "PATCH";
    public static final String HTTP_METHOD_DELETE = "DELETE";
    public static final String HTTP_METHOD_OPTIONS = "OPTIONS";

    public static final String MAP_KEY_CODE = "code";
    public static final String MAP_KEY_DATA = "data";
    public static final String MAP_KEY_DIRECTORY_NAME = "directoryName";
    public static final String MAP_KEY_FILE_NAME = "fileName";
    public static final String MAP_KEY_FULL_PATH = "fullPath";
    public static final String MAP_KEY_HEADERS = "headers";
    public static final String MAP_KEY_MD5 = "md5";
    public static final String MAP_KEY_MESSAGE = "message";
    public static final String MAP_KEY_URL = "url";
    public static final String MAP_KEY_REDIRECT_URL = "redirectURL";

    public static final String MEDIA_TYPE_APPLICATION = "application";
    public static final String MEDIA_TYPE_AUDIO = "audio";
    public static final String MEDIA_TYPE_JSON = "json";
    public static final String MEDIA_TYPE_IMAGE = "image";
    public static final String MEDIA_TYPE_MULTIPLE_PART_FORM_DATA = "multipart/form-data";
    public static final String MEDIA_TYPE_TEXT = "text";
    public static final String MEDIA_TYPE_VIDEO = "video";

    public static final String REQUEST_BASE_URL = "https://invalidate.com/";

    public static final String REQUEST_PRIORITY_HIGH = "high";
    public static final String REQUEST_PRIORITY_LOW = "low";

    public static final String REQUEST_QUEUE_TYPE_PARALLEL = "parallel";
    public static final String REQUEST_QUEUE_TYPE_SERIAL = "serial";

    /**
     * The value is in milliseconds, which is 60 seconds.
     */
    public static final int NETWORK_CONNECT_TIMEOUT_DEFAULT_VALUE = 60000;

    public static final String SYMBOL_DOT = ".";
    public static final String TAG_NETWORK_FILE_NAME_SEPARATOR_KEY = "_MD5HKJCMD5_";
    public static final String TAG_NETWORK_REQUEST_KEY = "requestKey";
    /**
     * JCHttpHeaderInterceptor reads this request header as a whole number of milliseconds and
     * applies it to the connect, read and write timeouts; for example, "15000" sets each to 15
     * seconds.
     */
    public static final String TAG_NETWORK_TIMEOUT_KEY = "timeout";

    public static final String LOG_TAG = "@jc-func/jc-network";

    /**
     * The constructor is private, so the class serves only as a holder for static values.
     */
    private Constants() {}
}
