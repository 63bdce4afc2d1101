// Stand-in for the app's backend API and web host (not the real service): HTTP server, request parsing and routing.
//
// One server answers both:
//   API  (JSON, envelope {code,msg,data,g_code}) under  baseUrl() + "v1/"   e.g. http://127.0.0.1:PORT/v1/
//        -> point AppGlobals.baseUrl / apiUrl (real value "https://api.example/v1/") at apiUrl().
//   Web  (H5 pages calling the app's JS bridge) at the root: h5Url() e.g. http://127.0.0.1:PORT
//        -> GET v1/config answers it as domains.h5 (built from the request's Host header), so AppUrls follows it.
// The signed-in user is found from the request header "token" (also accepted: "Authorization: Bearer <t>",
// "X-Token", "access-token", "accessToken"); the value is the `token` the login page hands the app.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
  /** Path prefix of the JSON API; the real base URL is https://api.example/v1/. */
  public static final String API_PREFIX = "/v1/";

  private final HttpServer http;
  private final ExecutorService pool;
  final Store store;
  private final Api api;
  private final Pages pages;

  private BackendServer(HttpServer http) {
    this.http = http;
    this.store = new Store(this);
    this.api = new Api(store);
    this.pages = new Pages(store);
    this.pool = Executors.newFixedThreadPool(8, r -> {
      Thread t = new Thread(r, "stub-backend");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    http.createContext("/", this::handle);
  }

  /** Starts on 127.0.0.1:port (0 = any free port). */
  public static BackendServer start(int port) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    BackendServer s = new BackendServer(http);
    http.start();
    return s;
  }

  public int port() { return http.getAddress().getPort(); }

  /** "http://127.0.0.1:PORT/" */
  public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

  /** What the app's API base URL must be: "http://127.0.0.1:PORT/v1/". */
  public String apiUrl() { return baseUrl() + API_PREFIX.substring(1); }

  /** What the app's H5 host must be (no trailing slash): "http://127.0.0.1:PORT". */
  public String h5Url() { return "http://127.0.0.1:" + port(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** Test hook: the billing stand-in never pays; a test marks an order (order_sn or tran_id) paid here. */
  public void markPaid(String orderIdOrNo) { store.markPaid(orderIdOrNo); }

  /** Test hook: moves an order on, e.g. 41 confirmed, 43 waiting for the visit, 5 finished. */
  public void setOrderStatus(String orderSn, int status) { store.setOrderStatus(orderSn, status); }

  /** Test hook: the feedback received so far (contact, content, doctor_id, image_url, user_id, time). */
  public java.util.List<JSONObject> feedback() { return store.feedbackCopy(); }

  /** Test hook: the devices registered so far (one_id, device_id, user_id, time). */
  public java.util.List<JSONObject> devices() { synchronized (store) { return new java.util.ArrayList<>(store.devices); } }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    BackendServer s = start(port);
    System.out.println("Stand-in backend (not the real service): API " + s.apiUrl() + "  web " + s.h5Url());
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------------------------------

  private void handle(HttpExchange ex) throws IOException {
    try {
      Req r = Req.read(ex, this);
      Resp out;
      if (r.rawPath.startsWith(API_PREFIX)) {
        synchronized (store) { out = api.handle(r); }
      } else {
        synchronized (store) { out = pages.handle(r); }
      }
      send(ex, out);
    } catch (Api.ApiError e) {
      send(ex, Resp.json(200, envelope(e.code, e.getMessage(), e.data)));
    } catch (Throwable t) {
      t.printStackTrace();
      send(ex, Resp.json(500, envelope(100500, "server error: " + t, null)));
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, Resp out) throws IOException {
    out.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
    ex.getResponseHeaders().set("Content-Type", out.type);
    ex.getResponseHeaders().set("Cache-Control", "no-store");
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(out.status, head || out.body.length == 0 ? -1 : out.body.length);
    if (!head && out.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
  }

  static String envelope(int code, String msg, Object data) {
    JSONObject o = new JSONObject(true);
    o.put("code", code);
    o.put("msg", msg == null ? "" : msg);
    o.put("data", data);
    o.put("g_code", 0);
    return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
  }

  // ------------------------------------------------------------------------------------------

  /** A parsed request: query + JSON / form / multipart body, token and the H5 host it came in on. */
  static final class Req {
    String method, rawPath, path, contentType, token, h5, appVersion;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    JSONObject json = new JSONObject();
    byte[] body = new byte[0];
    Part file;
    Store.User user;

    static final class Part { String name, filename, type; byte[] data; }

    static Req read(HttpExchange ex, BackendServer s) throws IOException {
      Req r = new Req();
      r.method = ex.getRequestMethod().toUpperCase();
      r.rawPath = ex.getRequestURI().getRawPath();
      r.path = decode(r.rawPath);
      parseForm(ex.getRequestURI().getRawQuery(), r.query);
      String host = ex.getRequestHeaders().getFirst("Host");
      r.h5 = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + s.port() : host);
      r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
      String text = new String(r.body, StandardCharsets.UTF_8).trim();
      String ct = r.contentType.toLowerCase();
      if (ct.startsWith("multipart/")) r.parseMultipart();
      else if (ct.contains("x-www-form-urlencoded")) parseForm(text, r.form);
      else if (text.startsWith("{")) {
        try { r.json = JSON.parseObject(text); } catch (Exception e) { throw new Api.ApiError(100400, "body is not JSON"); }
      }
      String cookie = ex.getRequestHeaders().getFirst("Cookie");
      if (cookie != null) for (String c : cookie.split(";")) {
        int i = c.indexOf('=');
        if (i > 0) r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
      }
      for (String h : new String[]{"token", "Authorization", "X-Token", "access-token", "accessToken"}) {
        String v = ex.getRequestHeaders().getFirst(h);
        if (v != null && !v.isBlank()) {
          r.token = v.replaceFirst("(?i)^bearer\\s+", "").trim();
          break;
        }
      }
      for (String h : new String[]{"version", "app-version", "App-Version", "versionName"})
        if (r.appVersion == null) r.appVersion = ex.getRequestHeaders().getFirst(h);
      r.user = s.store.userByToken(r.token);
      return r;
    }

    /** A request value from the JSON body, else the query string, else a form field; null if absent/blank. */
    String str(String k) {
      Object v = json.get(k);
      if (v == null) v = query.get(k);
      if (v == null) v = form.get(k);
      if (v == null) return null;
      String s = v.toString().trim();
      return s.isEmpty() || s.equals("null") ? null : s;
    }

    long num(String k, long def) {
      String s = str(k);
      if (s == null) return def;
      try { return (long) Double.parseDouble(s); } catch (NumberFormatException e) { throw new Api.ApiError(100400, k + " is not a number"); }
    }

    int integer(String k, int def) { return (int) num(k, def); }

    Double dbl(String k) {
      String s = str(k);
      try { return s == null ? null : Double.parseDouble(s); } catch (NumberFormatException e) { return null; }
    }

    String need(String k) {
      String s = str(k);
      if (s == null) throw new Api.ApiError(100400, k + " is required");
      return s;
    }

    private void parseMultipart() {
      java.util.regex.Matcher bm = java.util.regex.Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(contentType);
      if (!bm.find()) return;
      String d = "--" + bm.group(1).trim();
      String latin = new String(body, StandardCharsets.ISO_8859_1); // 1 char per byte, so indexes match bytes
      int pos = latin.indexOf(d);
      while (pos >= 0) {
        int start = pos + d.length();
        if (latin.startsWith("--", start)) break;
        int headEnd = latin.indexOf("\r\n\r\n", start);
        int next = headEnd < 0 ? -1 : latin.indexOf("\r\n" + d, headEnd);
        if (next < 0) break;
        Part p = new Part();
        for (String line : latin.substring(start, headEnd).split("\r\n")) {
          String l = line.toLowerCase();
          if (l.startsWith("content-disposition:")) {
            p.name = attr(line, "name");
            p.filename = attr(line, "filename");
          } else if (l.startsWith("content-type:")) p.type = line.substring(13).trim();
        }
        p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
        if (p.filename != null) { if (file == null || "file".equals(p.name)) file = p; }
        else if (p.name != null) form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
        pos = next + 2;
      }
    }

    private static String attr(String line, String name) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(line);
      return m.find() ? m.group(1) : null;
    }

    static void parseForm(String q, Map<String, String> into) {
      if (q == null || q.isEmpty()) return;
      for (String kv : q.split("&")) {
        int i = kv.indexOf('=');
        String k = decode(i < 0 ? kv : kv.substring(0, i));
        if (!k.isEmpty()) into.putIfAbsent(k, i < 0 ? "" : decode(kv.substring(i + 1)));
      }
    }

    static String decode(String s) {
      try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }
  }

  /** A response: status, content type, body bytes and extra headers. */
  static final class Resp {
    int status = 200;
    String type;
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    static Resp of(int status, String type, byte[] body) {
      Resp r = new Resp();
      r.status = status; r.type = type; r.body = body;
      return r;
    }

    static Resp json(int status, String s) { return of(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    static Resp html(int status, String s) { return of(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
  }
}
