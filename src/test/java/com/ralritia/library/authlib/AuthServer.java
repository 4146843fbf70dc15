/*
 * Runs a loopback HTTP server on a port the system picks, for the module tests. Requests are
 * handled on pool threads, so the request log is guarded by its own monitor while codes, sessions
 * and token counters sit behind the synchronized answer method. Tests queue journey replies into
 * steps, swap hook or expiresIn between calls, and read the log back through calls(pathEnd) or
 * await. Each reply is a Reply whose status, body and optional Location header serve writes out.
 */
package com.ralritia.library.authlib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * The sign-in server's part in the tests, on 127.0.0.1: journey steps answer with the replies queued in steps; the
 * session of a finished journey gets a code at authorize (its PKCE challenge is checked at the exchange), codes and
 * refresh tokens get tokens at access_token; anything else answers 200 {}. A test's hook answers first when it
 * returns a reply. Every request is recorded.
 */
final class AuthServer implements AutoCloseable {
  /**
   * One recorded request: the raw query is URL-decoded into a map when it is built, and the
   * headers go into a HashMap that header searches by name.
   */
  static final class Call {
    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, List<String>> headers;
    final String body;

    Call(HttpExchange exchange, String body) {
      method = exchange.getRequestMethod();
      path = exchange.getRequestURI().getPath();
      query = decode(exchange.getRequestURI().getRawQuery());
      headers = new HashMap<>(exchange.getRequestHeaders());
      this.body = body;
    }

    /**
     * Matches the name ignoring case and joins repeated values with commas; returns null when the
     * header is absent, which tests use to assert a header was not sent.
     */
    String header(String name) {
      for (Map.Entry<String, List<String>> e : headers.entrySet()) {
        if (e.getKey().equalsIgnoreCase(name)) return String.join(",", e.getValue());
      }
      return null;
    }

    /**
     * Parses the body as an urlencoded form, the shape the token and revoke requests carry.
     */
    Map<String, String> form() {
      return decode(body);
    }
  }

  /**
   * A non-null location is sent as a Location header; an empty body is sent with no content.
   */
  static final class Reply {
    final int status;
    final String body;
    final String location;

    Reply(int status, String body, String location) {
      this.status = status;
      this.body = body;
      this.location = location;
    }
  }

  /**
   * Consulted before the built-in answers on every request; returning null falls through to them,
   * and a thrown exception becomes a 500 reply.
   */
  interface Hook {
    Reply answer(Call call) throws Exception;
  }

  /**
   * Journey replies, taken one per /authenticate call in the order added; a concurrent deque, so a
   * test can add while a server thread polls.
   */
  final ConcurrentLinkedDeque<String> steps = new ConcurrentLinkedDeque<>();
  /**
   * Every request in arrival order; guarded by synchronizing on the list itself, as serve, calls
   * and await do.
   */
  final List<Call> calls = new ArrayList<>();
  volatile Hook hook = call -> null;
  /**
   * The expires_in put into each token reply; volatile, so a test can change it between requests
   * handled on pool threads.
   */
  volatile long expiresIn = 3600;
  /**
   * Authorization code to the code_challenge it was issued with; the entry is removed on its first
   * exchange, so a code works once.
   */
  private final Map<String, String> codes = new HashMap<>();
  /**
   * tokenIds of finished journeys; /authorize accepts a request whose iPlanetDirectoryPro cookie
   * carries one of them.
   */
  private final List<String> sessions = new ArrayList<>();
  /**
   * Refresh tokens not yet redeemed; redeeming one removes it and adds a fresh one, so each works
   * once.
   */
  private final List<String> refreshTokens = new ArrayList<>();
  /**
   * Both counters start at 0 and are pre-incremented, so the first code is code-1 and the first
   * token set is at-1, rt-1, id-1.
   */
  private int codesIssued;
  private int tokensIssued;
  private final HttpServer server;

  AuthServer() throws IOException {
    // Port 0 lets the system choose a free port, read back by url.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::serve);
    // A cached pool lets a hook that blocks on one request leave other requests free to run.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  /**
   * Base URL including the /am prefix that the module's config is pointed at.
   */
  String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/am";
  }

  /**
   * Copies the matches under the lock, so the caller can index into them while the server keeps
   * adding.
   */
  List<Call> calls(String pathEnd) {
    List<Call> out = new ArrayList<>();
    synchronized (calls) {
      for (Call c : calls) if (c.path.endsWith(pathEnd)) out.add(c);
    }
    return out;
  }

  /** The first recorded call that matches, waiting for it up to 10 seconds. */
  Call await(Predicate<Call> match) throws InterruptedException {
    // 200 polls 50 ms apart make up the limit; meant for requests the module may send after the
    // awaited call has returned.
    for (int i = 0; i < 200; i++) {
      synchronized (calls) {
        for (Call c : calls) if (match.test(c)) return c;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no such request");
  }

  private void serve(HttpExchange exchange) throws IOException {
    // The body is read and recorded before any reply is built, so it is in the log even if
    // building the reply fails.
    Call call = new Call(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    synchronized (calls) {
      calls.add(call);
    }
    Reply reply;
    try {
      reply = hook.answer(call);
      if (reply == null) reply = answer(call);
    } catch (Exception e) {
      // Any failure from the hook or answer becomes a 500 whose message is the exception's
      // toString.
      reply = new Reply(500, "{\"message\":\"" + e + "\"}", null);
    }
    if (reply.location != null) exchange.getResponseHeaders().add("Location", reply.location);
    byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    // A length of -1 tells HttpServer no body follows, as for the 302 from authorize; otherwise
    // the exact length is declared.
    exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * Synchronized so steps, codes, sessions and the counters change together across pool threads;
   * the hook runs outside this lock.
   */
  private synchronized Reply answer(Call call) throws Exception {
    if (call.path.endsWith("/authenticate")) {
      String step = steps.poll();
      // An empty queue answers 401 Login failure, the reply tests rely on for a failed sign-in.
      if (step == null) return new Reply(401, "{\"code\":401,\"message\":\"Login failure\"}", null);
      // A step holding tokenId ends a journey; its id becomes a session that /authorize will
      // accept.
      if (step.contains("\"tokenId\"")) sessions.add(new org.json.JSONObject(step).getString("tokenId"));
      return new Reply(200, step, null);
    }
    if (call.path.endsWith("/authorize")) {
      String cookie = call.header("Cookie");
      for (String session : sessions) {
        // A substring test on the whole Cookie header; the first known session found wins.
        if (cookie != null && cookie.contains("iPlanetDirectoryPro=" + session)) {
          String code = "code-" + (++codesIssued);
          // The code_challenge from the query is stored against the code so the exchange can check
          // the verifier.
          codes.put(code, call.query.get("code_challenge"));
          return new Reply(302, "", call.query.get("redirect_uri") + "?code=" + code + "&state=" + call.query.get("state"));
        }
      }
      return new Reply(400, "{\"message\":\"no session\"}", null);
    }
    if (call.path.endsWith("/access_token")) {
      Map<String, String> form = call.form();
      boolean granted;
      if ("authorization_code".equals(form.get("grant_type"))) {
        String challenge = codes.remove(form.get("code"));
        String verifier = form.get("code_verifier");
        // Grants only when SHA-256 of the ASCII verifier, base64url-encoded without padding,
        // equals the stored challenge; an unknown or reused code gives a null challenge and is
        // refused.
        granted = challenge != null && verifier != null && challenge.equals(Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))));
      } else {
        // Any other grant type is handled as a refresh; remove returns false for a missing,
        // unknown or already used token.
        granted = refreshTokens.remove(form.get("refresh_token"));
      }
      if (!granted) return new Reply(400, "{\"error\":\"invalid_grant\"}", null);
      // One number serves the access, refresh and id token alike, so the second grant returns
      // at-2, rt-2 and id-2.
      int n = ++tokensIssued;
      refreshTokens.add("rt-" + n);
      return new Reply(200, "{\"access_token\":\"at-" + n + "\",\"refresh_token\":\"rt-" + n + "\",\"id_token\":\"id-" + n
          + "\",\"token_type\":\"Bearer\",\"scope\":\"openid profile\",\"expires_in\":" + expiresIn + "}", null);
    }
    // Every other path, such as revoke, logout and the push endpoints, gets 200 with an empty
    // object.
    return new Reply(200, "{}", null);
  }

  /**
   * Splits on & and then on the first =; a pair without = maps to an empty value, a repeated key
   * keeps its last value, and null or empty text gives an empty map.
   */
  static Map<String, String> decode(String text) {
    Map<String, String> out = new HashMap<>();
    if (text == null || text.isEmpty()) return out;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return out;
  }

  @Override
  public void close() {
    // A delay of 0 stops at once; after this the module can no longer connect, which one test
    // relies on.
    server.stop(0);
  }
}
