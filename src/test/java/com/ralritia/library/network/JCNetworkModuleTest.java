package com.ralritia.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.ralritia.bet.ReactHost;
import com.ralritia.bet.ReactHost.TestPromise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;

/** JCNetwork as MainApplication registers it, against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class JCNetworkModuleTest {
  /**
   * Robolectric's application; its files and cache directories are where the download and save
   * tests expect files to land.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  private MockWebServer server;
  private JCNetworkModule module;

  /**
   * Feature flags are set up before the module is built, and binding the server to port 0 gives
   * each test a free port and its own queue of responses.
   */
  @Before
  public void setUp() throws IOException {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    module = new ReactHost().module(JCNetworkModule.class);
    server = new MockWebServer();
    server.start(InetAddress.getByName("127.0.0.1"), 0);
  }

  @After
  public void tearDown() throws IOException {
    server.shutdown();
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getPort() + path;
  }

  /**
   * Runs one module request and returns the promise after await, so the caller can read either the
   * resolved value or the rejection code and message.
   */
  private TestPromise request(String method, String path, JavaOnlyMap params, JavaOnlyMap headers, String sequence) {
    TestPromise promise = new TestPromise();
    module.request(method, url(path), params, headers, sequence, promise);
    return promise.await();
  }

  /**
   * Same as request but through the retry-flag entry point, always with empty headers and the
   * parallel sequence; retry picks whether a call is resent after its connection fails.
   */
  private TestPromise requestWithRetry(String method, String path, JavaOnlyMap params, boolean retry) {
    TestPromise promise = new TestPromise();
    module.requestWithRetryEnableOnConnectFailed(method, url(path), params, new JavaOnlyMap(), "parallel", retry, promise);
    return promise.await();
  }

  /**
   * Fails the test with the rejection code and message if the promise was rejected, else casts the
   * resolved value to a map.
   */
  private static ReadableMap map(TestPromise promise) {
    assertFalse(promise.code + " " + promise.message, promise.rejected());
    return (ReadableMap) promise.value;
  }

  /**
   * Lower-case hex MD5 of the UTF-8 bytes, two digits per byte and so 32 characters, used to
   * predict a stored file name from an ETag.
   */
  private static String md5(String text) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  /**
   * Creates the directory if needed, writes size zero bytes and back-dates the modification time
   * by ageMillis, so cleanup tests control both size and age.
   */
  private static File file(File dir, String name, int size, long ageMillis) throws IOException {
    dir.mkdirs();
    File file = new File(dir, name);
    Files.write(file.toPath(), new byte[size]);
    file.setLastModified(System.currentTimeMillis() - ageMillis);
    return file;
  }

  @Test
  public void requestSendsEachMethodAndResolvesTheResponse() throws Exception {
    // Echoes method, path with query, and body, so each row's expected data shows where the params
    // went; HEAD gets no body.
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) {
        MockResponse response = new MockResponse().setHeader("X-Echo", r.getMethod());
        return "HEAD".equals(r.getMethod()) ? response
            : response.setBody(r.getMethod() + " " + r.getPath() + " " + r.getBody().readUtf8());
      }
    });
    JavaOnlyMap json = JavaOnlyMap.of("Content-Type", "application/json");
    // Rows are method, params, headers, sequence and expected echo: GET, DELETE and OPTIONS carry
    // params in the query, body methods send a form body unless the JSON content type is given,
    // and 1.0 is expected to serialize as 1.
    Object[][] calls = {
        {"GET", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "serial", "GET /r?a=1 "},
        {"POST", JavaOnlyMap.of("n", 1.0), json, "parallel", "POST /r {\"n\":1}"},
        {"POST", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "serial", "POST /r a=1"},
        {"PUT", JavaOnlyMap.of("n", 1.0), json, "parallel", "PUT /r {\"n\":1}"},
        {"PUT", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "parallel", "PUT /r a=1"},
        {"DELETE", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "serial", "DELETE /r?a=1 "},
        {"PATCH", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "parallel", "PATCH /r a=1"},
        {"OPTIONS", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "serial", "OPTIONS /r?a=1 "},
        {"HEAD", new JavaOnlyMap(), new JavaOnlyMap(), "parallel", ""},
    };
    for (Object[] call : calls) {
      ReadableMap result = map(request((String) call[0], "/r", (JavaOnlyMap) call[1], (JavaOnlyMap) call[2], (String) call[3]));
      assertEquals("200", result.getString("code"));
      assertEquals("OK", result.getString("message"));
      assertEquals(call[4], result.getString("data"));
      // Header names are expected lower-cased in the resolved headers map.
      assertEquals(call[0], result.getMap("headers").getString("x-echo"));
      assertTrue(result.getString("redirectURL").startsWith(url("/r")));
    }
    assertEquals("POST /r a=1", map(requestWithRetry("POST", "/r", JavaOnlyMap.of("a", "1"), false)).getString("data"));

    // A multipart request takes uri, name and type params and is expected to send the file's bytes
    // in a part named file with the given file name.
    File upload = File.createTempFile("upload", ".txt");
    Files.write(upload.toPath(), "file-body".getBytes(StandardCharsets.UTF_8));
    String sent = map(request("POST", "/up", JavaOnlyMap.of("uri", upload.getPath(), "name", "a.txt", "type", "text/plain"),
        JavaOnlyMap.of("Content-Type", "multipart/form-data"), "parallel")).getString("data");
    assertTrue(sent, sent.contains("name=\"file\"; filename=\"a.txt\"") && sent.contains("file-body"));
  }

  @Test
  public void rejectsWithTheBodyErrorCodeElseTheHttpStatus() throws IOException {
    // Consumed in order by the next three calls: an errorCode field wins, then a nested
    // result.code, then the HTTP status itself.
    server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"errorCode\":\"E1001\"}"));
    server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"result\":{\"code\":\"R2\"}}"));
    server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
    TestPromise errorCode = request("GET", "/e", null, null, "parallel");
    assertEquals("E1001", errorCode.code);
    // The message is expected to join the status reason phrase and the raw body with two bars.
    assertEquals("Client Error||{\"errorCode\":\"E1001\"}", errorCode.message);
    assertEquals("R2", request("GET", "/e", null, null, "serial").code);
    assertEquals("404", request("GET", "/e", null, null, "parallel").code);

    TestPromise promise = new TestPromise();
    module.request("GET", "https://invalidate.com/", null, null, "parallel", promise);
    assertEquals("-5000", promise.await().code);
    // TRACE is expected to reject with -998.
    assertEquals("-998", request("TRACE", "/e", null, null, "parallel").code);
    // A multipart upload whose uri names a path the test never creates is expected to reject with
    // -5000.
    assertEquals("-5000", request("POST", "/e", JavaOnlyMap.of("uri", "/x"), JavaOnlyMap.of("Content-Type", "multipart/form-data"), "parallel").code);

    // Binding port 0 yields a free port and try-with-resources closes it again, so a connect there
    // is refused and the call should reject with -999.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      closedPort = socket.getLocalPort();
    }
    promise = new TestPromise();
    module.request("GET", "http://127.0.0.1:" + closedPort + "/", null, null, "parallel", promise);
    assertEquals("-999", promise.await().code);
  }

  @Test
  public void redirectsAreFollowedOnceUnlessAskedNotAnd304AndGzipResolve() throws IOException {
    // The 302 is followed to /next, and redirectURL reports the final URL rather than the one
    // requested.
    server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/next"));
    server.enqueue(new MockResponse().setBody("next"));
    ReadableMap followed = map(request("GET", "/start", null, null, "parallel"));
    assertEquals("next", followed.getString("data"));
    assertEquals(url("/next"), followed.getString("redirectURL"));

    server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/next"));
    // With the Mobile_No_Redirect header the 302 is not followed and resolves, not rejects, with
    // code 302.
    assertEquals("302", map(request("GET", "/start", null, JavaOnlyMap.of("Mobile_No_Redirect", "1"), "parallel")).getString("code"));

    server.enqueue(new MockResponse().setResponseCode(304));
    // A 304 resolves rather than rejects, with empty data.
    ReadableMap notModified = map(request("GET", "/same", null, null, "parallel"));
    assertEquals("304", notModified.getString("code"));
    assertEquals("", notModified.getString("data"));

    // The body is gzipped by hand and the caller sets Accept-Encoding itself, so the data is
    // expected back already decompressed.
    Buffer zipped = new Buffer();
    try (okio.BufferedSink sink = Okio.buffer(new GzipSink(zipped))) {
      sink.writeUtf8("zipped text");
    }
    server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(zipped));
    ReadableMap unzipped = map(request("GET", "/z", null, JavaOnlyMap.of("Accept-Encoding", "gzip"), "parallel"));
    assertEquals("zipped text", unzipped.getString("data"));
    // the headers describe the unzipped body
    assertFalse(unzipped.getMap("headers").hasKey("content-encoding"));
    assertFalse(unzipped.getMap("headers").hasKey("content-length"));
  }

  @Test
  public void aPostAnswered303IsFollowedWithAGet() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(303).setHeader("Location", "/done"));
    server.enqueue(new MockResponse().setBody("done"));
    assertEquals("done", map(request("POST", "/pay", JavaOnlyMap.of("a", "1"), new JavaOnlyMap(), "parallel")).getString("data"));
    // The first recorded request is the POST itself; the second is the followed one.
    server.takeRequest();
    RecordedRequest followed = server.takeRequest();
    assertEquals("GET /done", followed.getMethod() + " " + followed.getPath());
    // The follow-up GET must carry no body.
    assertEquals(0, followed.getBodySize());
  }

  @Test
  public void headersSetWithANullValueSendTheOthers() throws Exception {
    // The null value is expected to be skipped without dropping the other header.
    module.setHeaders(JavaOnlyMap.of("X-Channel", "MOB", "X-None", null));
    server.enqueue(new MockResponse());
    map(request("GET", "/h", null, null, "parallel"));
    RecordedRequest sent = server.takeRequest();
    assertEquals("MOB", sent.getHeader("X-Channel"));
    assertNull(sent.getHeader("X-None"));
  }

  @Test
  public void retryFlagPicksTheClientAndFormBodiesAreEncoded() throws Exception {
    // The server closes each connection after its first response: a retrying client sends the next
    // call again on a new connection, the other one fails.
    server.enqueue(new MockResponse().setBody("one").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
    server.enqueue(new MockResponse().setBody("two"));
    // With retry on, the second call still succeeds after the first connection was closed.
    assertEquals("one", map(requestWithRetry("GET", "/a", null, true)).getString("data"));
    assertEquals("two", map(requestWithRetry("GET", "/b", null, true)).getString("data"));
    server.enqueue(new MockResponse().setBody("three").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
    server.enqueue(new MockResponse().setBody("four"));
    assertEquals("three", map(requestWithRetry("GET", "/c", null, false)).getString("data"));
    // With retry off, the call after the dropped connection rejects with -999.
    assertEquals("-999", requestWithRetry("GET", "/d", null, false).code);

    // Only success is checked here; the encoded body is read from the server below.
    map(requestWithRetry("POST", "/form", JavaOnlyMap.of("q", "a&b %26"), false));
    RecordedRequest form;
    // Earlier calls left their requests in the server's queue, so requests are drained until the
    // /form one.
    do {
      form = server.takeRequest();
    } while (!"/form".equals(form.getPath()));
    // Worked example: & becomes %26, the space %20 rather than +, and the literal %26 becomes
    // %2526 since % itself is escaped.
    assertEquals("q=a%26b%20%2526", form.getBody().readUtf8());
  }

  @Test
  public void cancelStopsTheKeyedCallAndCancelAllTheRest() throws Exception {
    // NO_RESPONSE keeps both calls hanging; taking both recorded requests waits until each has
    // reached the server before anything is cancelled.
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
    TestPromise first = new TestPromise();
    TestPromise second = new TestPromise();
    module.request("GET", url("/a"), null, JavaOnlyMap.of("requestKey", "k1"), "parallel", first);
    module.request("GET", url("/b"), null, JavaOnlyMap.of("requestKey", "k2"), "parallel", second);
    server.takeRequest();
    server.takeRequest();

    // The upper-case key is still expected to cancel the call keyed k1, while the other call stays
    // pending until cancelAll.
    module.cancel("K1");
    assertEquals("-999", first.await().code);
    assertFalse(second.isSettled());
    module.cancelAll();
    assertEquals("-999", second.await().code);
  }

  @Test
  public void settingsApplyToTheNextRequest() throws Exception {
    // Module-wide headers from setHeaders are merged with per-call ones, and Cache-Control is
    // expected even though no caller set it.
    module.setHeaders(JavaOnlyMap.of("X-Client", "jc"));
    server.enqueue(new MockResponse());
    map(request("GET", "/h", null, JavaOnlyMap.of("Accept", "text/plain"), "parallel"));
    RecordedRequest sent = server.takeRequest();
    assertEquals("jc", sent.getHeader("X-Client"));
    assertEquals("text/plain", sent.getHeader("Accept"));
    assertEquals("no-cache, max-age=0", sent.getHeader("Cache-Control"));

    // A 3 second header delay against a per-call timeout header of 300 is expected to reject with
    // -999.
    server.enqueue(new MockResponse().setHeadersDelay(3, TimeUnit.SECONDS));
    assertEquals("-999", request("GET", "/slow", null, JavaOnlyMap.of("timeout", "300"), "parallel").code);
    // The same limit set module-wide; the finally block restores the default even if the assertion
    // fails.
    module.setTimeoutInterval(300);
    try {
      server.enqueue(new MockResponse().setHeadersDelay(3, TimeUnit.SECONDS));
      assertEquals("-999", request("GET", "/slow", null, null, "parallel").code);
    } finally {
      module.setTimeoutInterval(Constants.NETWORK_CONNECT_TIMEOUT_DEFAULT_VALUE);
    }

    // Log entries are counted under the module's tag: none while logging is off, exactly one for
    // the same call once it is on.
    ShadowLog.clear();
    module.getFilePath("none", "a.txt", false);
    assertTrue(ShadowLog.getLogsForTag(Constants.LOG_TAG).isEmpty());
    module.setLogEnable(true);
    module.getFilePath("none", "a.txt", false);
    module.setLogEnable(false);
    assertEquals(1, ShadowLog.getLogsForTag(Constants.LOG_TAG).size());
  }

  @Test
  public void downloadsNameByEtagAndAnswer304FromTheStoredFile() throws Exception {
    // Answers 304 when the stored ETag is offered back, else a 200 JSON body with an ETag and an
    // MD5 header.
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) {
        if ("\"v1\"".equals(r.getHeader("If-None-Match"))) {
          return new MockResponse().setResponseCode(304).setHeader("ETag", "\"v1\"");
        }
        return new MockResponse().setHeader("ETag", "\"v1\"").setHeader("x-hkjc-md5", "abc")
            .setHeader("Content-Type", "application/json").setBody("{\"k\":1}");
      }
    });
    JavaOnlyMap headers = JavaOnlyMap.of("If-None-Match", "\"v1\"");
    // Expected stored path: the files directory, the cms folder, the name app, the separator key,
    // the MD5 of the ETag including its quotes, then .json.
    String stored = new File(app.getFilesDir(), "HKJC/cms/app" + Constants.TAG_NETWORK_FILE_NAME_SEPARATOR_KEY + md5("\"v1\"") + ".json").getPath();

    TestPromise first = new TestPromise();
    // The first download is expected to resolve 200 with the stored path, the requested file name,
    // and the MD5 header value as md5.
    module.downloadFileWithHeadersAndFileType(url("/app.json"), "CMSFile", headers, "cms", "app.json", true, first);
    ReadableMap data = map(first.await()).getMap("data");
    assertEquals("200", ((ReadableMap) first.value).getString("code"));
    assertEquals(stored, data.getString("fullPath"));
    assertEquals("app.json", data.getString("fileName"));
    assertEquals("abc", data.getString("md5"));
    assertEquals("{\"k\":1}", module.readFileContent(stored));
    // Though the caller passed If-None-Match, the first request is expected to go out without it.
    assertNull(server.takeRequest().getHeader("If-None-Match"));

    TestPromise again = new TestPromise();
    // With the file stored, the header is sent, the server answers 304, and the promise resolves
    // with the same stored path.
    module.downloadFileWithHeaders(url("/app.json"), headers, "cms", "app.json", true, again);
    assertEquals("304", map(again.await()).getString("code"));
    assertEquals(stored, ((ReadableMap) again.value).getMap("data").getString("fullPath"));
    assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));

    TestPromise plain = new TestPromise();
    // With the flag false the file goes under the cache directory and keeps its requested name.
    module.downloadFile(url("/app.json"), "tmp", "plain.json", false, plain);
    String path = map(plain.await()).getMap("data").getString("fullPath");
    assertEquals(new File(app.getCacheDir(), "HKJC/tmp/plain.json").getPath(), path);
    assertEquals("{\"k\":1}", module.readFileContent(path));
  }

  @Test
  public void downloadsKeepTheCurrentMd5FileAndRejectWrongOrFailedFiles() throws Exception {
    // Every path but /gone returns the JSON body new.
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest r) {
        return r.getPath().equals("/gone") ? new MockResponse().setResponseCode(404)
            : new MockResponse().setHeader("Content-Type", "application/json").setBody("new");
      }
    });
    // Both files share the lib prefix and the MD5 separator; the requested name matches the
    // current one, which is a minute older than the other.
    File dir = new File(app.getCacheDir(), "HKJC/lib");
    File older = file(dir, "lib_MD5HKJCMD5_old.js", 3, 0);
    File current = file(dir, "lib_MD5HKJCMD5_abc.js", 3, 60_000);
    long kept = current.lastModified();
    TestPromise promise = new TestPromise();
    // The matching file is returned as it is: the other MD5 variant is deleted and the current
    // file's modification time is unchanged, so it is not rewritten.
    module.downloadFile(url("/lib.js"), "lib", "lib_MD5HKJCMD5_abc.js", false, promise);
    assertEquals(current.getPath(), map(promise.await()).getMap("data").getString("fullPath"));
    assertFalse(older.exists());
    assertEquals(kept, current.lastModified());

    promise = new TestPromise();
    // The server answers with a JSON content type, and a CMSImage download is expected to reject
    // with -5002.
    module.downloadFileWithHeadersAndFileType(url("/pic"), "CMSImage", JavaOnlyMap.of("a", "1"), "img", "pic.png", true, promise);
    assertEquals("-5002", promise.await().code);
    promise = new TestPromise();
    // HTTP errors reject with the status code, and an empty directory name with -5000.
    module.downloadFile(url("/gone"), "lib", "gone.js", false, promise);
    assertEquals("404", promise.await().code);
    promise = new TestPromise();
    module.downloadFile(url("/lib.js"), "", "lib.js", false, promise);
    assertEquals("-5000", promise.await().code);
  }

  @Test
  public void localFilesAreSavedFoundReadMeasuredAndCleaned() throws Exception {
    // Saving with true lands under the files directory and resolves with code 0 and fullPath.
    TestPromise saved = new TestPromise();
    module.saveToFile("note.txt", "web", true, "hello", saved);
    String path = map(saved.await()).getString("fullPath");
    assertEquals(new File(app.getFilesDir(), "HKJC/web/note.txt").getPath(), path);
    assertEquals("0", ((ReadableMap) saved.value).getString("code"));
    assertEquals(path, module.getFilePath("web", "note.txt", true));
    assertEquals("hello", module.readFileContent(path));

    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    // A 3 by 2 JPEG sent as a base64 data URI; its size is expected back as width*height, here
    // 3*2.
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    TestPromise image = new TestPromise();
    module.saveToFile("pic.jpg", "web", true, "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg.toByteArray()), image);
    String picture = map(image.await()).getString("fullPath");
    assertEquals("3*2", module.getImageWidthHeight(picture, true));
    // The directory now holds the note and the picture.
    ReadableArray list = module.getDownloadFileList("web", true);
    assertEquals(2, list.size());
    assertTrue(list.toArrayList().contains(picture));

    // Four cache files: 10 bytes two days old, two of 600 KiB at three and two hours, and 10 bytes
    // one hour old.
    File cache = new File(app.getCacheDir(), "HKJC/c");
    File old = file(cache, "old", 10, TimeUnit.DAYS.toMillis(2));
    File first = file(cache, "first", 600 * 1024, TimeUnit.HOURS.toMillis(3));
    File second = file(cache, "second", 600 * 1024, TimeUnit.HOURS.toMillis(2));
    File recent = file(cache, "recent", 10, TimeUnit.HOURS.toMillis(1));
    // The first clean removes only the two-day-old file; the second removes both 600 KiB files yet
    // keeps the recent small one.
    module.cleanDisk(0d, 1d);
    assertFalse(old.exists());
    assertTrue(first.exists() && recent.exists());
    module.cleanDisk(1d, 0d);
    assertFalse(first.exists() || second.exists());
    assertTrue(recent.exists());
  }

  @Test
  public void saveToFileStaysInsideItsDirectory() {
    TestPromise promise = new TestPromise();
    // A file name that climbs out of its directory is expected to reject with -5002, a directory
    // that does so with -5001, and neither writes a file.
    module.saveToFile("../escape.txt", "web", true, "x", promise);
    assertEquals("-5002", promise.await().code);
    promise = new TestPromise();
    module.saveToFile("escape.txt", "../..", true, "x", promise);
    assertEquals("-5001", promise.await().code);
    assertFalse(new File(app.getFilesDir(), "HKJC/escape.txt").exists());
  }

  @Test
  public void newHostIsFoundByOneProbeAndNetworkStateIsReported() throws Exception {
    // One queued answer per probe: a redirect yields its Location's scheme, host and path without
    // the trailing slash; a 200 yields the probed URL's origin; a 500 yields the URL unchanged.
    server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "http://127.0.0.1:1/api/"));
    server.enqueue(new MockResponse());
    server.enqueue(new MockResponse().setResponseCode(500));
    String[] expected = {"http://127.0.0.1:1/api", "http://127.0.0.1:" + server.getPort(), url("/h?x=1")};
    for (String host : expected) {
      TestPromise promise = new TestPromise();
      module.getNewHost(url("/h?x=1"), promise);
      assertEquals(host, promise.await().value);
    }

    // A network is reported by default; clearing the active network info flips the answer to
    // false.
    TestPromise available = new TestPromise();
    module.isNetworkAvailable(available);
    assertEquals(true, available.await().value);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    TestPromise offline = new TestPromise();
    module.isNetworkAvailable(offline);
    assertEquals(false, offline.await().value);
  }
}
