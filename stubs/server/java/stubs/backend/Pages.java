// Stand-in for the app's backend API and web host (not the real service): the H5 pages the app loads.
// Pages talk to the app through its JS bridge: window.<bridge>.send(JSON.stringify({status, type, message, res})).
// The bridge object is looked up under these names, first with a send() method wins:
//   android, Android, DDWebView, JsBridge, jsBridge, AppBridge, NativeBridge, bridge, App
// ("App" last: WebActivity overwrites window.App with its own script). Every message a page sends on load is also
// embedded as <script type="application/json" id="app-message"> so tests without a JS engine can read it.
// Pages: /appAuth?type=login|refresh|check_status|logout, POST /appAuth/login (form), POST /appAuth/session (JSON),
// /article/{id}, /pay?tran_id= (billing stand-in: never pays), /paymentResult?orderId=, /account/agreement,
// /account/pravicy and the other seed pages, /share, /img/*.png (generated), /uploads/* (feedback images).
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Resp;
import stubs.backend.Store.Order;
import stubs.backend.Store.Session;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the HTML pages, generated PNGs and uploaded files of the HTTP server. handle routes the
 * request, then replaces every "{h5}" in HTML and JSON bodies with the request's h5 value. Every
 * HTML page is built by raw, which inlines the bridge script and, when given a message, embeds it
 * as JSON and sends it to the app on load. Session pages look for a session in this order: the
 * body token, the query token, the request's token and the sid cookie. When none is offered, the
 * page asks the app for its token and posts it to /appAuth/session. Sign-in accepts any phone
 * number of 4 to 15 digits without checking a code, and the payment page never marks a booking
 * paid. Each image is drawn once per name, coloured from the name's hash, and cached in memory.
 */
final class Pages {
  private final Store s;
  private final Map<String, byte[]> images = new HashMap<>();

  Pages(Store s) { this.s = s; }

  private static final String BRIDGE_JS = String.join("\n",
      "function bridge(){var n=['android','Android','DDWebView','JsBridge','jsBridge','AppBridge','NativeBridge','bridge','App'];",
      " for(var i=0;i<n.length;i++){var o=window[n[i]];if(o&&typeof o.send==='function')return o;}return null;}",
      "function send(type,res,ok,message){var m=JSON.stringify({status:ok!==false,type:type,message:message||'',res:res===undefined?null:res});",
      " (window.__sent=window.__sent||[]).push(m);var b=bridge();",
      " if(b){b.send(m);}else{var d=document.getElementById('bridge');if(d)d.textContent='No app bridge here. Message: '+m;}}",
      "function appToken(){var b=bridge(),t='';try{if(b&&b.saveTicket)t=JSON.parse(b.saveTicket()).token||'';}catch(e){}",
      " if(!t){try{if(b&&b.appRefreshToken){var x=JSON.parse(b.appRefreshToken());t=x.accessToken||x.refreshToken||'';}}catch(e){}}return t;}",
      "function say(t){document.getElementById('note').textContent=t;}");

  Resp handle(Req r) throws IOException {
    Resp out = route(r);
    if (out.type.startsWith("text/html") || out.type.startsWith("application/json"))
      out.body = new String(out.body, java.nio.charset.StandardCharsets.UTF_8).replace("{h5}", r.h5).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    return out;
  }

  private Resp route(Req r) throws IOException {
    String p = r.path;
    if (p.startsWith("/img/")) return image(p.substring(5));
    if (p.startsWith("/uploads/")) {
      Store.Upload u = s.uploads.get(p.substring(9));
      return u == null ? notFound() : Resp.of(200, u.type, u.data);
    }
    if (p.equals("/appAuth") && r.method.equals("GET")) return appAuth(r);
    if (p.equals("/appAuth/login") && r.method.equals("POST")) return login(r);
    if (p.equals("/appAuth/session") && r.method.equals("POST")) return session(r);
    if (p.matches("/article/[^/]+")) return article(r, p.substring(9));
    if (p.equals("/pay")) return pay(r);
    if (p.equals("/paymentResult")) return payResult(r);
    if (p.equals("/share")) return page("Shared from Selrazo", "<p>Open this link in the Selrazo app to see "
        + esc(r.query.getOrDefault("type", "").equals("2") ? "the doctor" : r.query.getOrDefault("type", "").equals("13") ? "the shop" : "the article") + ".</p>", null, null);
    JSONObject seedPage = s.seed.getJSONObject("pages").getJSONObject(p);
    if (seedPage != null) return page(seedPage.getString("title"), seedPage.getString("html"), null, null);
    if (p.equals("/")) return page("Stand-in web host", "<p>Stand-in for the app's backend API and web host (not the real service).</p>"
        + "<ul><li><a href='/appAuth?type=login'>Sign in</a></li><li><a href='/article/1'>Article 1</a></li>"
        + "<li><a href='/account/agreement'>Agreement</a></li><li><a href='/account/pravicy'>Privacy</a></li></ul>", null, null);
    return notFound();
  }

  // ------------------------------------------------------------------ sign-in pages

  private Session sessionFrom(Req r, String bodyToken) {
    for (String t : new String[]{bodyToken, r.query.get("token"), r.token, r.cookies.get("sid")}) {
      Session x = s.sessionOf(t);
      if (x != null) return x;
    }
    return null;
  }

  /** Runs refresh / check_status / logout for a session; returns the res the app expects (null = signed out). */
  private JSONObject act(String type, Session x) {
    if (x == null) return null;
    switch (type) {
      case "refresh": s.rotate(x); return s.loginPayload(x);
      case "logout": s.logout(x); return null;
      default: return s.loginPayload(x);
    }
  }

  private Resp appAuth(Req r) {
    String type = r.query.getOrDefault("type", "");
    if (type.equals("login")) return loginForm(null);
    if (!type.equals("refresh") && !type.equals("check_status") && !type.equals("logout"))
      return html(400, page("Unknown request", "<p>type must be login, refresh, check_status or logout.</p>", null, null));
    Session x = sessionFrom(r, null);
    boolean offered = r.query.get("token") != null || r.token != null || (r.cookies.get("sid") != null && !r.cookies.get("sid").isEmpty());
    if (x != null || offered || type.equals("logout")) {
      JSONObject res = act(type, x);
      Resp out = page(title(type), "<p id='note'>" + (res != null ? "Signed in." : "Signed out.") + "</p>", type, res);
      if (type.equals("logout")) out.headers.put("Set-Cookie", "sid=; Path=/; Max-Age=0");
      return out;
    }
    // No session the server can see: ask the app for its token through the bridge, then check it here.
    String js = "window.addEventListener('load',function(){var t=appToken();if(!t){send('" + type + "',null);say('Not signed in.');}else{"
        + "fetch('/appAuth/session',{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify({op:'" + type + "',token:t})})"
        + ".then(function(r){return r.json();}).then(function(j){send('" + type + "',j.res);say(j.res?'Signed in.':'Signed out.');})"
        + ".catch(function(){send('" + type + "',null);});}});";
    return raw(title(type), "<p id='note'>Checking your session...</p>", js, null);
  }

  private static String title(String type) {
    return type.equals("logout") ? "Signing out" : type.equals("refresh") ? "Refreshing session" : "Checking session";
  }

  private Resp loginForm(String error) {
    String body = "<h2>Sign in</h2><p>Stand-in sign-in: any phone number signs in (no code is sent).</p>"
        + (error == null ? "" : "<p class='err' id='error'>" + esc(error) + "</p>")
        + "<form method='post' action='/appAuth/login'>"
        + "<label>Country code <input name='phone_code' value='852' size='4' inputmode='numeric'></label><br>"
        + "<label>Phone <input name='phone' id='phone' inputmode='numeric' required></label><br>"
        + "<label>Name <input name='name' id='name'></label><br>"
        + "<button type='submit' id='submit'>Sign in</button></form>";
    return page("Sign in", body, null, null);
  }

  private Resp login(Req r) {
    String code = r.form.getOrDefault("phone_code", "852").replaceAll("[+\\s]", ""), phone = r.form.getOrDefault("phone", "").replaceAll("\\s", "");
    if (code.isEmpty()) code = "852";
    if (!code.matches("[0-9]{1,4}")) return loginForm("The country code must be 1 to 4 digits.");
    if (!phone.matches("[0-9]{4,15}")) return loginForm("Enter a phone number of 4 to 15 digits.");
    Session x = s.login(code, phone, r.form.get("name"));
    Resp out = page("Signed in", "<p id='note'>Signed in as +" + esc(code) + " " + esc(phone) + ".</p>", "login", s.loginPayload(x));
    out.headers.put("Set-Cookie", "sid=" + x.token + "; Path=/; HttpOnly");
    return out;
  }

  private Resp session(Req r) {
    String op = r.json.getString("op");
    if (op == null || !op.matches("refresh|check_status|logout")) throw new Api.ApiError(Api.BAD_REQUEST, "op must be refresh, check_status or logout");
    JSONObject res = act(op, sessionFrom(r, r.json.getString("token")));
    JSONObject o = new JSONObject(true);
    o.put("res", res);
    return Resp.json(200, JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
  }

  // ------------------------------------------------------------------ article

  private Resp article(Req r, String id) {
    JSONObject a = s.articles.get(id);
    if (a == null) return notFound();
    JSONObject c = s.channels.get(a.getString("channel"));
    StringBuilder docs = new StringBuilder();
    if (a.containsKey("doctors")) for (Object d : a.getJSONArray("doctors"))
      docs.append("<li>").append(esc(s.doctors.get(d.toString()).getString("name"))).append("</li>");
    String title = a.getString("title");
    String body = "<h2 id='title'>" + esc(title) + "</h2><p class='meta'>" + esc(a.getString("author")) + " &middot; "
        + esc(c == null ? "" : c.getString("name")) + " &middot; " + Instant.ofEpochSecond(s.ageTime(a)).atZone(Store.ZONE).toLocalDate() + "</p>"
        + "<img alt='' src='/img/article-" + esc(id) + ".png' width='96' height='96'>"
        + "<p id='body'>" + esc(a.getString("body")) + "</p>" + (docs.length() > 0 ? "<p>Doctors:</p><ul>" + docs + "</ul>" : "")
        + "<p><button id='save' onclick='save()'>Save</button> <button id='share' onclick='share()'>Share</button> "
        + "<button id='back' onclick=\"send('backToList',null)\">Back to list</button></p><p id='note'></p>";
    String js = "var ID=" + a.getIntValue("id") + ",TITLE=" + JSON.toJSONString(title) + ";"
        + "function share(){send('share',{url:location.origin+'/article/'+ID,title:TITLE,id:String(ID)});}"
        + "function save(){var t=appToken();if(!t){location.href='/appAuth?type=login';return;}"
        + "fetch('" + BackendServer.API_PREFIX + "favor/article',{method:'POST',headers:{'Content-Type':'application/json','token':t},body:JSON.stringify({article_id:ID})})"
        + ".then(function(r){return r.json();}).then(function(j){if(j.code===0||j.code===" + Api.ALREADY + "){"
        + "send('articleStatusChange',{articleId:ID,favorsId:0,type:1});say('Saved.');}else{say(j.msg);}});}";
    JSONObject res = new JSONObject();
    res.put("content", title);
    return raw(title, body, js, msg("articleTitle", res, true, ""));
  }

  // ------------------------------------------------------------------ payment

  private Resp pay(Req r) {
    Order o = s.order(r.query.getOrDefault("tran_id", ""));
    if (o == null) return notFound();
    String back = o.callback != null && !o.callback.isEmpty() ? o.callback : "/paymentResult?orderId=" + o.sn;
    String body = "<h2>Billing stand-in</h2><p>This page stands in for the payment gateway. It does not take money, "
        + "so the booking stays unpaid.</p><p>Booking <b id='order'>" + esc(o.sn) + "</b><br>Reserve fee <b id='amount'>HK$"
        + String.format("%d.%02d", o.fee / 100, o.fee % 100) + "</b><br>Status <b id='status'>" + (o.paid ? "paid" : "unpaid") + "</b></p>"
        + "<p><a id='back' href='" + esc(back) + "'>Return to the app</a></p>";
    return page("Payment", body, null, null);
  }

  private Resp payResult(Req r) {
    String sn = r.query.getOrDefault("orderId", "");
    Order o = s.order(sn);
    if (o == null) return html(404, page("Payment result", "<p id='note'>Booking not found.</p>", "payResult", null, false, "Booking not found"));
    JSONObject res = new JSONObject(true);
    res.put("orderId", o.sn);
    res.put("status", o.paid ? "SUCCESS" : "UNPAID");
    return page("Payment result", "<p id='note'>" + (o.paid ? "Payment received." : "Not paid.") + "</p>", "payResult", res);
  }

  // ------------------------------------------------------------------ plumbing

  private static String msg(String type, Object res, boolean ok, String message) {
    JSONObject m = new JSONObject(true);
    m.put("status", ok);
    m.put("type", type);
    m.put("message", message);
    m.put("res", res);
    return JSON.toJSONString(m, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
  }

  /** A page that, when type != null, sends {status:true, type, res} to the app on load. */
  private Resp page(String title, String body, String type, Object res) { return page(title, body, type, res, true, ""); }

  private Resp page(String title, String body, String type, Object res, boolean ok, String message) {
    return raw(title, body, null, type == null ? null : msg(type, res, ok, message));
  }

  /** js runs at the end of the body; a message (if any) is embedded and sent to the app on load. */
  private Resp raw(String title, String body, String js, String message) {
    String html = "<!doctype html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
        + "<!-- Stand-in for the app's backend API and web host (not the real service) -->"
        + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}.err{color:#b00}.meta{color:#666}</style>"
        + "<script>" + BRIDGE_JS + "</script>"
        + (message == null ? "" : "<script type='application/json' id='app-message'>" + message.replace("</", "<\\/") + "</script>")
        + "</head><body>" + body + "<pre id='bridge'></pre>"
        + (js == null ? "" : "<script>" + js + "</script>")
        + (message == null ? "" : "<script>window.addEventListener('load',function(){"
        + "var M=JSON.parse(document.getElementById('app-message').textContent);send(M.type,M.res,M.status,M.message);});</script>")
        + "</body></html>";
    return Resp.html(200, html);
  }

  private static Resp html(int status, Resp r) { r.status = status; return r; }

  private Resp notFound() { return html(404, page("Not found", "<p>Page not found.</p>", null, null)); }

  static String esc(String v) {
    if (v == null) return "";
    return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /** A small solid PNG whose colour comes from the name, so every image URL in the data resolves. */
  private Resp image(String name) throws IOException {
    if (!name.matches("[A-Za-z0-9_.-]+\\.png")) return notFound();
    byte[] png = images.get(name);
    if (png == null) {
      BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
      int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f);
      for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? rgb : rgb & 0xe0e0e0);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      png = out.toByteArray();
      images.put(name, png);
    }
    return Resp.of(200, "image/png", png);
  }
}
