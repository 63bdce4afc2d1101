// Stand-in for the app's backend API and web host (not the real service): the JSON API under /v1/.
// Envelope {code, msg, data, g_code}; lists {list, total}; page is 1-based, limit <= 0 means 10; money in cents;
// times in Unix seconds. Business codes: 0 ok, 100401 login required, 100400 bad request, 100404 unknown path,
// 110006 not found (channel, article, folder, order, clinic...), 110010 doctor not found, 110011 shop not found,
// 110001 already favourited (data = count), 101404 terms not accepted, 110015 booking stopped, 110016 slot full,
// 110019 service stopped, 110020 time changed, 110022 date changed, 110023 clinic changed, 110024 fee changed,
// 110030 payment time over, 140003 order cannot be paid.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Resp;
import stubs.backend.Store.Folder;
import stubs.backend.Store.Order;
import stubs.backend.Store.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Api {
  static final int LOGIN_REQUIRED = 100401, BAD_REQUEST = 100400, NO_PATH = 100404, NOT_FOUND = 110006,
      DOCTOR_NOT_FOUND = 110010, SHOP_NOT_FOUND = 110011, ALREADY = 110001, TERMS = 101404,
      BOOKING_STOPPED = 110015, SLOT_FULL = 110016, SERVICE_STOPPED = 110019, TIME_CHANGED = 110020,
      DATE_CHANGED = 110022, CLINIC_CHANGED = 110023, FEE_CHANGED = 110024, PAY_EXPIRED = 110030, NOT_PAYABLE = 140003;

  static final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;
    final Object data;
    ApiError(int code, String msg) { this(code, msg, null); }
    ApiError(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
  }

  interface Handler { Object run(Req r, String[] p, User u); }

  private record Route(String method, Pattern path, boolean login, Handler h) {}

  private final Store s;
  private final List<Route> routes = new ArrayList<>();

  private void on(String method, String path, boolean login, Handler h) {
    routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), login, h));
  }

  Resp handle(Req r) {
    String path = r.path.substring(BackendServer.API_PREFIX.length()).replaceAll("/+$", "");
    for (Route rt : routes) {
      Matcher m = rt.path.matcher(path);
      if (!rt.method.equals(r.method) || !m.matches()) continue;
      String[] p = new String[m.groupCount()];
      for (int i = 0; i < p.length; i++) p[i] = m.group(i + 1);
      try {
        if (rt.login && r.user == null) throw new ApiError(LOGIN_REQUIRED, "Please sign in first");
        Object data = rt.h.run(r, p, r.user);
        return json(0, "", data, r);
      } catch (ApiError e) {
        return json(e.code, e.getMessage(), e.data, r);
      }
    }
    return Resp.json(404, BackendServer.envelope(NO_PATH, "no such API: " + r.method + " " + path, null));
  }

  private static Resp json(int code, String msg, Object data, Req r) {
    return Resp.json(200, BackendServer.envelope(code, msg, data).replace("{h5}", r.h5));
  }

  // ------------------------------------------------------------------ helpers

  static JSONObject o(Object... kv) {
    JSONObject o = new JSONObject(true);
    for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    return o;
  }

  static String img(String kind, Object id) { return "{h5}/img/" + kind + "-" + id + ".png"; }

  static JSONObject page(List<?> all, Req r) {
    int limit = r.integer("limit", 10), page = r.integer("page", 1);
    if (limit <= 0) limit = 10;
    if (page <= 0) page = 1;
    int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
    return o("list", new ArrayList<>(all.subList(from, to)), "total", all.size());
  }

  static List<String> csv(String v) {
    return v == null ? List.of() : Arrays.stream(v.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
  }

  static boolean has(String hay, String needle) { return hay != null && hay.toLowerCase().contains(needle.toLowerCase()); }

  static double km(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  /** Request position, or null when absent / 0,0. */
  static double[] here(Req r) {
    Double lat = r.dbl("lat"), lon = r.dbl("lon");
    return lat == null || lon == null || (lat == 0 && lon == 0) ? null : new double[]{lat, lon};
  }

  JSONObject channel(String id) {
    JSONObject c = id == null ? null : s.channels.get(id);
    if (c == null) throw new ApiError(NOT_FOUND, "Channel not found");
    return c;
  }

  JSONObject article(String id) {
    JSONObject a = id == null ? null : s.articles.get(id);
    if (a == null) throw new ApiError(NOT_FOUND, "Article not found");
    return a;
  }

  JSONObject doctorById(String id) {
    JSONObject d = id == null ? null : s.doctors.get(id);
    if (d == null) throw new ApiError(DOCTOR_NOT_FOUND, "Doctor not found");
    return d;
  }

  JSONObject shop(String bizId) {
    JSONObject x = bizId == null ? null : s.shops.get(bizId);
    if (x == null) throw new ApiError(SHOP_NOT_FOUND, "Shop not found");
    return x;
  }

  Folder folder(User u, String id) {
    for (Folder f : u.folders) if (String.valueOf(f.id).equals(id)) return f;
    throw new ApiError(NOT_FOUND, "Folder not found");
  }

  // ------------------------------------------------------------------ shapes

  JSONObject articleItem(JSONObject a) {
    return o("article_id", a.getIntValue("id"), "article_title", a.getString("title"),
        "article_image", a.containsKey("image") ? a.getString("image") : img("article", a.get("id")),
        "article_author", a.getString("author"), "publish_time", s.ageTime(a), "type", a.getIntValue("type"),
        "video_time", a.getIntValue("video_time"), "offset", 0, "favors_name", "", "favors_num", 0);
  }

  List<JSONObject> articlesWhere(java.util.function.Predicate<JSONObject> p) {
    return s.articles.values().stream().filter(p).sorted(Comparator.comparingLong(s::ageTime).reversed())
        .map(this::articleItem).collect(Collectors.toList());
  }

  JSONObject banner(JSONObject b) {
    return o("id", b.getString("id"), "ad_id", b.getOrDefault("ad_id", b.getString("id")), "title", b.getString("title"),
        "image_url", b.getOrDefault("image_url", img("banner", b.getString("id"))),
        "jump_type", b.getIntValue("jump_type"), "jump_content", b.getOrDefault("jump_content", ""),
        "param_name", b.getOrDefault("param_name", ""));
  }

  JSONObject banners(String place) {
    JSONObject src = s.seed.getJSONObject("banners").getJSONObject(place);
    JSONObject out = o("banners", new JSONArray(), "icons", new JSONArray(), "ads", new JSONArray(), "icon_setting", null);
    if (src == null) return out;
    for (String k : new String[]{"banners", "icons", "ads"})
      if (src.containsKey(k)) for (Object b : src.getJSONArray(k)) out.getJSONArray(k).add(banner((JSONObject) b));
    out.put("icon_setting", src.get("icon_setting"));
    return out;
  }

  List<String> specNames(JSONObject d) {
    return d.getJSONArray("specialties").stream().map(x -> s.specialties.get(x.toString()).getString("name")).collect(Collectors.toList());
  }

  List<JSONObject> doctorClinics(JSONObject d) {
    return d.getJSONArray("clinics").stream().map(x -> s.clinics.get(((JSONObject) x).getString("c"))).collect(Collectors.toList());
  }

  JSONObject doctorItem(JSONObject d) {
    return o("doctor_id", d.getIntValue("id"), "doctor_code", d.getString("code"), "doctor_name", d.getString("name"),
        "doctor_avatar", img("doctor", d.get("id")), "tag", d.getIntValue("tag"),
        "specialty_names", specNames(d), "clinic_names", doctorClinics(d).stream().map(c -> c.getString("name")).collect(Collectors.toList()));
  }

  JSONObject clinicInfo(JSONObject d, JSONObject link) {
    JSONObject c = s.clinics.get(link.getString("c"));
    String building = "";
    for (Object b : s.seed.getJSONArray("buildings"))
      if (((JSONObject) b).getString("d_key").equals(c.getString("building"))) building = ((JSONObject) b).getString("d_name");
    return o("clinic_id", c.getString("id"), "clinic_name", c.getString("name"), "clinic_image", img("clinic", c.get("id")),
        "address", c.getString("address"), "lat", c.getDoubleValue("lat"), "lon", c.getDoubleValue("lon"),
        "medical_voucher", c.getIntValue("voucher"), "has_insurance", c.getJSONArray("insurances").isEmpty() ? 0 : 1,
        "consultation_time", s.hours(link.getString("hours")).toJSONString(), "doctor_status", s.doctorStatus(d, link),
        "phone_prepare", link.getIntValue("phone_prepare"), "is_open_pay", link.getIntValue("pay"),
        "reserve_fee", link.getLongValue("fee"), "article_id", link.getIntValue("article_id"), "offset", 0,
        "clinic_phone", c.getString("phone"), "partition_name", s.areaName(s.partitionOf(c.getString("area"))),
        "business_name", s.areaName(c.getString("area")), "building_name", building);
  }

  JSONObject shopItem(JSONObject x) {
    return o("biz_id", x.getString("biz_id"), "id", x.getString("biz_id"), "merchant_name", x.getString("name"),
        "merchant_cover", img("shop", x.getString("biz_id")),
        "partition_name", s.areaName(s.partitionOf(x.getString("area"))), "business_name", s.areaName(x.getString("area")),
        "cate_names", x.getJSONArray("cates").stream().map(c -> s.cates.get(c.toString()).getString("name")).collect(Collectors.toList()),
        "fee_range", x.getLongValue("fee"), "lat", x.getDoubleValue("lat"), "lon", x.getDoubleValue("lon"), "tag", x.getIntValue("tag"));
  }

  JSONObject bookItem(Order b) {
    JSONObject c = b.clinic;
    LocalDate d = LocalDate.parse(b.date);
    long start = LocalDateTime.of(d, LocalTime.parse(b.slot.substring(0, 5))).atZone(Store.ZONE).toEpochSecond();
    long end = LocalDateTime.of(d, LocalTime.parse(b.slot.substring(6, 11))).atZone(Store.ZONE).toEpochSecond();
    return o("order_sn", b.sn, "order_status", b.status, "consultation_type", b.consultationType,
        "countdown", b.status == 1 ? Math.max(0, b.endTime - Store.now()) : 0, "create_time", b.created,
        "end_time", b.endTime, "end_type", b.endType, "prepare_start", start, "prepare_end", end,
        "prepare_code", b.status >= 41 && b.status <= 43 || b.status == 5 ? "QR-" + b.sn : "", "price", b.fee,
        "refund_status", b.refundStatus, "is_paid", b.paid,
        "clinic", o("name", c.getString("name"), "address", c.getString("address"), "image", img("clinic", c.get("id")),
            "lat", c.getDoubleValue("lat"), "lon", c.getDoubleValue("lon")),
        "doctor", o("name", b.doctor.getString("name"), "specialty_names", specNames(b.doctor)),
        "patient", b.patient, "refund", b.refundSn == null ? null : o("actual_refund_price", b.fee, "refund_order_sn", b.refundSn));
  }

  JSONObject userWrap(User u) {
    return o("terms_status", u.terms, "user", o("id", u.id, "hk01_user_id", String.valueOf(100000 + u.id), "avatar", u.avatar,
        "phone", u.phone, "phone_code", u.phoneCode, "sex", u.sex, "email", u.email,
        "nick_name", u.lastName + u.firstName, "user_name", u.firstName, "promote_auth", u.promote));
  }

  /** A user's region as the app reads it: unset is id 0 with an empty name. */
  JSONObject region(String id) {
    JSONObject a = area(id);
    return a == null ? o("id", "0", "name", "") : a;
  }

  JSONObject area(String id) {
    JSONObject a = id == null ? null : s.areas.get(id);
    return a == null ? null : o("id", a.getString("id"), "name", a.getString("name"), "parent_id", a.getString("parent_id"),
        "type", a.getIntValue("type"), "sort", a.getIntValue("sort"));
  }

  // ------------------------------------------------------------------ booking rules

  /** Checks a booking request in the order the app's dialogs expect; returns {doctor, link}. */
  JSONObject[] checkBooking(Req r, boolean slot, boolean fee) {
    JSONObject d = doctorById(r.need("doctor_id"));
    if (d.getIntValue("stopped") == 1) throw new ApiError(SERVICE_STOPPED, "This doctor has stopped taking bookings");
    JSONObject link = s.link(d, r.need("clinic_id"));
    if (link == null) throw new ApiError(CLINIC_CHANGED, "The doctor no longer sees patients at this clinic");
    if (!s.bookable(link)) throw new ApiError(BOOKING_STOPPED, "Online booking is closed for this clinic");
    if (slot) {
      LocalDate day;
      try { day = LocalDate.parse(r.need("prepare_date")); } catch (java.time.format.DateTimeParseException e) { throw new ApiError(DATE_CHANGED, "Please pick the date again"); }
      if (!s.window().contains(day) || !s.workDay(link, day)) throw new ApiError(DATE_CHANGED, "The doctor is not available on this date");
      String sl = r.need("prepare_slot");
      if (!s.slots(link, day).contains(sl)) throw new ApiError(TIME_CHANGED, "This time is no longer offered");
      if (s.full(d, link, day, sl)) throw new ApiError(SLOT_FULL, "This time is fully booked");
    }
    if (fee && r.str("reserve_fee") != null && r.num("reserve_fee", -1) != link.getLongValue("fee"))
      throw new ApiError(FEE_CHANGED, "The reserve fee has changed", link.getLongValue("fee"));
    return new JSONObject[]{d, link};
  }

  Order myOrder(Req r, User u) {
    Order o = s.order(r.need("order_sn"));
    if (o == null || o.user != u) throw new ApiError(NOT_FOUND, "Order not found");
    return o;
  }

  // ------------------------------------------------------------------ routes

  Api(Store store) {
    this.s = store;
    JSONObject seed = s.seed;

    // ---- app config
    on("GET", "config", false, (r, p, u) -> o("uuid", java.util.UUID.randomUUID().toString(),
        "partner_app_id", seed.getJSONObject("config").getString("partner_app_id"),
        "domains", o("pc", r.h5, "h5", r.h5, "grant", r.h5.substring(7)),
        "customer", seed.getJSONObject("config").get("customer"), "upgrade", upgrade(r)));
    on("GET", "upgrade", false, (r, p, u) -> upgrade(r));
    on("GET", "tips", false, (r, p, u) -> {
      JSONObject t = seed.getJSONObject("tips");
      return s.tipsAcked.contains(t.getString("value")) ? o("type", 0, "content", "", "need_ok", 0, "value", "") : t;
    });
    on("POST", "tips", false, (r, p, u) -> { s.tipsAcked.add(r.need("value")); return "ok"; });
    on("POST", "user/device", false, (r, p, u) -> {
      s.devices.add(o("one_id", r.str("one_id"), "device_id", r.need("device_id"), "user_id", u == null ? null : u.id, "time", Store.now()));
      return "ok";
    });
    on("GET", "contents", false, (r, p, u) -> {
      List<Object> l = new ArrayList<>();
      for (Object c : seed.getJSONArray("contents")) l.add(o("id", ((JSONObject) c).get("id"), "title", ((JSONObject) c).get("title"), "url", ((JSONObject) c).get("url")));
      return o("list", l, "total", l.size());
    });
    on("GET", "content", false, (r, p, u) -> {
      for (Object c : seed.getJSONArray("contents"))
        if (((JSONObject) c).getString("type").equals(r.need("type"))) return o("id", ((JSONObject) c).get("id"), "title", ((JSONObject) c).get("title"), "url", ((JSONObject) c).get("url"));
      throw new ApiError(NOT_FOUND, "Content not found");
    });
    on("POST", "branch/link", false, (r, p, u) -> {
      int type = r.integer("type", 0);
      String code = r.str("doctor_code");
      if (type == 2) { if (s.doctorsByCode.get(code) == null) throw new ApiError(DOCTOR_NOT_FOUND, "Doctor not found"); }
      else if (type == 13) shop(code);
      else if (type == 1) article(r.need("article_id"));
      else throw new ApiError(BAD_REQUEST, "unknown link type " + type);
      return r.h5 + "/share?type=" + type + (type == 1 ? "&article_id=" + r.str("article_id") : "&code=" + code);
    });

    // ---- user
    on("POST", "user/info", true, (r, p, u) -> {
      if (u.terms != 1) throw new ApiError(TERMS, "Please accept the terms", userWrap(u));
      return userWrap(u);
    });
    on("POST", "user/sync", true, (r, p, u) -> {
      String share = r.str("share_from");
      if (share != null) u.shareFrom = share;
      u.terms = r.integer("terms_status", u.terms);
      if (u.terms == 1) {
        if (r.str("email") != null) u.email = r.str("email");
        if (r.str("user_name") != null) u.firstName = r.str("user_name");
        if (r.str("avatar") != null) u.avatar = r.str("avatar");
        u.sex = r.integer("sex", u.sex);
        u.promote = r.integer("promote_auth", u.promote) == 1 ? 1 : 2;
      }
      return userWrap(u);
    });
    on("POST", "user/config", true, (r, p, u) -> {
      int v = r.integer("promote_auth", 0);
      if (v != 1 && v != 2) throw new ApiError(BAD_REQUEST, "promote_auth must be 1 or 2");
      u.promote = v;
      return "Saved";
    });
    on("GET", "user/personal-info", true, (r, p, u) -> o("age_group", u.ageGroup, "gender", u.gender,
        "partition", region(u.partitionId), "business", region(u.businessId),
        "likes", seed.getJSONArray("interests").stream().filter(i -> u.likes.contains(((JSONObject) i).getInteger("id"))).collect(Collectors.toList())));
    on("PUT", "user/personal-update", true, (r, p, u) -> {
      String part = r.str("partition_id"), bus = r.str("business_id");
      if ("0".equals(part)) { u.partitionId = null; part = null; } // 0: unset
      if ("0".equals(bus)) { u.businessId = null; bus = null; }
      if (part != null && (area(part) == null || !"0".equals(s.partitionOf(part)))) throw new ApiError(BAD_REQUEST, "Unknown region");
      if (bus != null && (area(bus) == null || (part != null && !part.equals(s.partitionOf(bus))))) throw new ApiError(BAD_REQUEST, "Unknown district");
      List<Integer> likes = new ArrayList<>();
      for (String id : csv(r.str("likes"))) {
        boolean ok = seed.getJSONArray("interests").stream().anyMatch(i -> ((JSONObject) i).getString("id").equals(id));
        if (!ok) throw new ApiError(BAD_REQUEST, "Unknown interest " + id);
        likes.add(Integer.parseInt(id));
      }
      if (part != null) u.partitionId = part;
      if (bus != null) { u.businessId = bus; if (part == null) u.partitionId = s.partitionOf(bus); }
      u.ageGroup = r.integer("age_group", u.ageGroup);
      u.gender = r.integer("gender", u.gender);
      if (r.str("likes") != null) u.likes = likes;
      return "Saved";
    });
    on("GET", "user/like", false, (r, p, u) -> seed.getJSONArray("interests"));
    on("GET", "user/vip", true, (r, p, u) -> {
      JSONObject v = seed.getJSONObject("vip");
      boolean vip = u.signDays.size() >= v.getIntValue("min_sign_in_days");
      return o("type", vip ? 1 : 0, "vip_title", vip ? v.getString("title") : "", "vip_desc", vip ? v.getString("desc") : "",
          "expire_time", vip ? Store.now() + v.getLongValue("valid_days") * 86400 : 0);
    });
    on("GET", "user/account-links", false, (r, p, u) -> o("list", seed.getJSONArray("account_links")));
    on("GET", "sign-in/info", true, (r, p, u) -> o("sign_in_days", u.signDays.size(), "is_sign", u.signDays.contains(LocalDate.now(Store.ZONE).toString()) ? 1 : 0));
    on("POST", "sign-in", true, (r, p, u) -> u.signDays.add(LocalDate.now(Store.ZONE).toString()));
    on("GET", "sign-in", true, (r, p, u) -> {
      DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
      LocalDate a, b;
      try { a = LocalDate.parse(r.need("query_start"), f); b = LocalDate.parse(r.need("query_end"), f); }
      catch (java.time.format.DateTimeParseException e) { throw new ApiError(BAD_REQUEST, "dates must be yyyyMMdd"); }
      return o("sign_in_days", u.signDays.size(), "date_list", u.signDays.stream()
          .filter(d -> !LocalDate.parse(d).isBefore(a) && !LocalDate.parse(d).isAfter(b)).collect(Collectors.toList()));
    });
    on("GET", "notifications", true, (r, p, u) -> {
      List<JSONObject> l = new ArrayList<>(u.messages);
      java.util.Collections.reverse(l); // newest first among messages of the same second
      l.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createTime")).reversed());
      return page(l, r);
    });
    on("POST", "image/upload", false, (r, p, u) -> {
      Req.Part f = r.file;
      if (f == null || f.data.length == 0) throw new ApiError(BAD_REQUEST, "No file in part 'file'");
      String fn = f.filename == null ? "" : f.filename;
      String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "bin";
      Store.Upload up = new Store.Upload();
      up.name = "u" + s.nextId() + "." + ext;
      up.type = f.type == null ? "application/octet-stream" : f.type;
      up.data = f.data;
      s.uploads.put(up.name, up);
      return o("url", r.h5 + "/uploads/" + up.name);
    });
    on("POST", "feedback", false, (r, p, u) -> {
      String contact = r.need("contact"), content = r.need("content");
      for (String url : csv(r.str("image_url")))
        if (!s.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1))) throw new ApiError(BAD_REQUEST, "Image was not uploaded here: " + url);
      s.feedback.add(o("contact", contact, "content", content, "doctor_id", r.str("doctor_id"), "image_url", r.str("image_url"),
          "user_id", u == null ? null : u.id, "time", Store.now()));
      return "Thank you. We have received your feedback.";
    });

    // ---- channels, banners, articles
    on("GET", "channel-list", false, (r, p, u) -> s.channels.values().stream().filter(c -> c.getIntValue("level") == 1)
        .map(c -> o("id", c.getIntValue("id"), "name", c.getString("name"), "type", c.getIntValue("type"))).collect(Collectors.toList()));
    on("GET", "index-channel", false, (r, p, u) -> {
      List<Object> l = new ArrayList<>();
      for (Object id : seed.getJSONArray("index_channels")) {
        JSONObject c = channel(id.toString());
        l.add(o("id", c.getIntValue("id"), "name", c.getString("name"), "channel_level", c.getIntValue("level")));
      }
      return o("list", l, "total", l.size());
    });
    on("GET", "banners/home", false, (r, p, u) -> banners("home"));
    on("GET", "banners/doctor", false, (r, p, u) -> banners("doctor"));
    on("GET", "merchant-ad", false, (r, p, u) -> banners("merchant"));
    on("GET", "popular/channel", false, (r, p, u) -> banners("popular"));
    on("GET", "banners/channel/{}", false, (r, p, u) -> { channel(p[0]); return banners("channel/" + p[0]); });
    on("POST", "search/article", false, (r, p, u) -> {
      String name = r.str("name"), ch = r.str("channel_id");
      List<String> tree = ch == null ? null : s.channelTree(channel(ch).getString("id"));
      if (ch != null && channel(ch).getIntValue("type") == 2) tree = null;
      List<String> pop = ch != null && channel(ch).getIntValue("type") == 2 ? channel(ch).getJSONArray("articles").toJavaList(String.class) : null;
      final List<String> t = tree;
      return page(articlesWhere(a -> (name == null || has(a.getString("title"), name) || has(a.getString("author"), name))
          && (t == null || t.contains(a.getString("channel"))) && (pop == null || pop.contains(a.getString("id")))), r);
    });
    on("GET", "article/popular", false, (r, p, u) -> {
      JSONObject c = channel(r.need("ad_id"));
      if (c.getIntValue("type") != 2) {
        List<String> t = s.channelTree(c.getString("id"));
        return page(articlesWhere(a -> t.contains(a.getString("channel"))), r);
      }
      List<JSONObject> l = new ArrayList<>();
      for (Object id : c.getJSONArray("articles")) l.add(articleItem(article(id.toString())));
      return page(l, r);
    });
    on("GET", "article/doctor-relates", false, (r, p, u) -> {
      String id = doctorById(r.need("doctor_id")).getString("id");
      return page(articlesWhere(a -> a.containsKey("doctors") && a.getJSONArray("doctors").contains(Integer.parseInt(id))), r);
    });
    on("GET", "merchant-article", false, (r, p, u) -> {
      String biz = shop(r.need("biz_id")).getString("biz_id");
      return page(articlesWhere(a -> a.containsKey("shops") && a.getJSONArray("shops").contains(biz)), r);
    });
    on("GET", "channel/{}", false, (r, p, u) -> {
      JSONObject c = channel(p[0]);
      List<String> path = new ArrayList<>();
      for (JSONObject x = c; x != null; x = s.channels.get(x.getString("parent"))) path.add(0, x.getString("parent"));
      List<String> tree = s.channelTree(c.getString("id"));
      long n = c.getIntValue("type") == 2 ? c.getJSONArray("articles").size() : s.articles.values().stream().filter(a -> tree.contains(a.getString("channel"))).count();
      return o("id", c.getIntValue("id"), "name", c.getString("name"), "image", img("channel", c.get("id")),
          "desc", c.getString("desc"), "description", c.getString("description"), "parent_id", c.getIntValue("parent"),
          "parent_path", String.join(",", path), "num", n, "sort", c.getIntValue("id"), "tag_ids", "", "tag_time", s.started,
          "create_time", s.started - 86400 * 30, "update_time", s.started);
    });
    on("GET", "channel-child/{}", false, (r, p, u) -> {
      JSONObject root = channel(p[0]);
      while (root.getIntValue("level") > 1) root = s.channels.get(root.getString("parent"));
      List<Object> l = new ArrayList<>();
      for (JSONObject c2 : s.channels.values()) {
        if (!c2.getString("parent").equals(root.getString("id"))) continue;
        List<Object> kids = new ArrayList<>();
        for (JSONObject c3 : s.channels.values())
          if (c3.getString("parent").equals(c2.getString("id")))
            kids.add(o("id", c3.getIntValue("id"), "name", c3.getString("name"), "image", img("channel", c3.get("id")), "parent_id", c2.getIntValue("id")));
        l.add(o("id", c2.getIntValue("id"), "name", c2.getString("name"), "image", img("channel", c2.get("id")), "child", kids));
      }
      return o("title", root.getString("name"), "list", l);
    });

    // ---- followed channels
    on("GET", "favor/channel/{}", true, (r, p, u) -> o("is_favors", u.favChannels.containsKey(channel(p[0]).getIntValue("id"))));
    on("POST", "favor/channel", true, (r, p, u) -> {
      JSONObject c = channel(r.need("channel_id"));
      int id = c.getIntValue("id");
      if (u.favChannels.containsKey(id)) throw new ApiError(ALREADY, "You already follow this channel", s.channelFollowers.get(c.getString("id")));
      u.favChannels.put(id, new long[]{Store.now(), 0});
      return s.channelFollowers.merge(c.getString("id"), 1, Integer::sum);
    });
    on("DELETE", "favor/channel/{}", true, (r, p, u) -> {
      JSONObject c = channel(p[0]);
      boolean had = u.favChannels.remove(c.getIntValue("id")) != null;
      if (had) s.channelFollowers.merge(c.getString("id"), -1, Integer::sum);
      return had;
    });
    on("POST", "favor/channel-top", true, (r, p, u) -> {
      long[] f = u.favChannels.get(channel(r.need("channel_id")).getIntValue("id"));
      if (f == null) throw new ApiError(NOT_FOUND, "You do not follow this channel");
      f[1] = System.nanoTime();
      return true;
    });
    on("GET", "favor/channel", true, (r, p, u) -> {
      List<Map.Entry<Integer, long[]>> l = new ArrayList<>(u.favChannels.entrySet());
      l.sort(Comparator.comparingLong((Map.Entry<Integer, long[]> e) -> e.getValue()[1]).thenComparingLong(e -> e.getValue()[0]).reversed());
      List<JSONObject> out = new ArrayList<>();
      for (Map.Entry<Integer, long[]> e : l) {
        JSONObject c = s.channels.get(String.valueOf(e.getKey()));
        List<String> tree = s.channelTree(c.getString("id"));
        long fresh = s.articles.values().stream().filter(a -> tree.contains(a.getString("channel")) && s.ageTime(a) > Store.now() - 72 * 3600).count();
        out.add(o("id", e.getKey(), "channel_id", e.getKey(), "channel_name", c.getString("name"),
            "channel_image", img("channel", c.get("id")), "update_num", fresh));
      }
      return page(out, r);
    });

    // ---- article folders and saved articles
    on("GET", "favorites", true, (r, p, u) -> page(u.folders.stream().map(f -> o("id", f.id, "name", f.name, "article_num", f.articles.size(), "is_favors", false)).collect(Collectors.toList()), r));
    on("POST", "favorites", true, (r, p, u) -> {
      String name = r.need("name");
      if (u.folders.stream().anyMatch(f -> f.name.equals(name))) throw new ApiError(BAD_REQUEST, "A folder with this name already exists");
      Folder f = new Folder();
      f.id = s.nextId();
      f.name = name;
      u.folders.add(f);
      return String.valueOf(f.id);
    });
    on("PUT", "favorites/{}", true, (r, p, u) -> {
      Folder f = folder(u, p[0]);
      String name = r.need("name");
      if (u.folders.stream().anyMatch(x -> x != f && x.name.equals(name))) throw new ApiError(BAD_REQUEST, "A folder with this name already exists");
      f.name = name;
      return "Renamed";
    });
    on("DELETE", "favorites/{}", true, (r, p, u) -> {
      Folder f = folder(u, p[0]);
      if (u.folders.indexOf(f) == 0) throw new ApiError(BAD_REQUEST, "The default folder cannot be deleted");
      u.folders.remove(f);
      return "Deleted";
    });
    on("GET", "favor/article", true, (r, p, u) -> {
      String fid = r.str("favors_id");
      List<Object[]> rows = new ArrayList<>();
      for (Folder f : u.folders)
        if (fid == null || fid.equals("0") || fid.equals(String.valueOf(f.id)))
          for (Map.Entry<Integer, Long> e : f.articles.entrySet()) rows.add(new Object[]{f, e.getKey(), e.getValue()});
      if (fid != null && !fid.equals("0")) folder(u, fid);
      rows.sort(Comparator.comparingLong((Object[] x) -> (Long) x[2]).reversed());
      return page(rows.stream().map(x -> savedItem(u, (Folder) x[0], (Integer) x[1])).collect(Collectors.toList()), r);
    });
    on("POST", "favor/article", true, (r, p, u) -> {
      JSONObject a = article(r.need("article_id"));
      String fid = r.str("favors_id");
      Folder f = fid == null || fid.equals("0") ? u.folders.get(0) : folder(u, fid);
      int id = a.getIntValue("id");
      if (f.articles.containsKey(id)) throw new ApiError(ALREADY, "Already saved in " + f.name, f.articles.size());
      f.articles.put(id, System.currentTimeMillis() * 1000 + s.nextId() % 1000);
      return "Saved to " + f.name;
    });
    on("GET", "favor/article/{}", true, (r, p, u) -> {
      int id = article(p[0]).getIntValue("id");
      List<JSONObject> l = u.folders.stream().map(f -> o("id", f.id, "name", f.name, "article_num", f.articles.size(), "is_favors", f.articles.containsKey(id))).collect(Collectors.toList());
      return o("list", l, "total", l.size());
    });
    on("DELETE", "favor/article/{}", true, (r, p, u) -> {
      int id = article(p[0]).getIntValue("id");
      String fid = r.str("favors_id");
      boolean any = false;
      for (Folder f : u.folders) if (fid == null || fid.equals("0") || fid.equals(String.valueOf(f.id))) any |= f.articles.remove(id) != null;
      if (!any) throw new ApiError(NOT_FOUND, "This article is not saved");
      return "Removed";
    });
    on("PUT", "favor/article/{}", true, (r, p, u) -> {
      int id = article(p[0]).getIntValue("id");
      if (u.folders.stream().noneMatch(f -> f.articles.containsKey(id))) throw new ApiError(NOT_FOUND, "This article is not saved");
      u.remarks.put(id, r.str("remark") == null ? "" : r.str("remark"));
      return "Remark saved";
    });
    on("GET", "favor/article-latest/{}", true, (r, p, u) -> {
      int id = article(p[0]).getIntValue("id");
      Folder best = null;
      for (Folder f : u.folders) if (f.articles.containsKey(id) && (best == null || f.articles.get(id) > best.articles.get(id))) best = f;
      if (best == null) throw new ApiError(NOT_FOUND, "This article is not saved");
      return savedItem(u, best, id);
    });

    // ---- search options and doctors
    on("GET", "search/params", false, (r, p, u) -> searchParams(r.integer("type", 0)));
    on("GET", "ad-specialty/{}", false, (r, p, u) -> {
      JSONObject a = seed.getJSONObject("ad_specialties").getJSONObject(p[0]);
      if (a == null) throw new ApiError(NOT_FOUND, "Not found");
      return o("title", a.getString("title"), "specialty_list", a.getJSONArray("specialty_ids").stream().map(i -> s.specialties.get(i.toString())).collect(Collectors.toList()));
    });
    on("POST", "search/mini-doctor", false, (r, p, u) -> page(searchDoctors(r), r));
    on("GET", "doctor", false, (r, p, u) -> {
      JSONObject d = s.doctorsByCode.get(r.need("code"));
      if (d == null) throw new ApiError(DOCTOR_NOT_FOUND, "Doctor not found");
      List<JSONObject> clinics = d.getJSONArray("clinics").stream().map(l -> clinicInfo(d, (JSONObject) l)).collect(Collectors.toList());
      List<String> specs = specNames(d);
      return o("doctor_id", d.getIntValue("id"), "doctor_name", d.getString("name"), "doctor_avatar", img("doctor", d.get("id")),
          "specialty_names", specs, "experience", (5 + d.getIntValue("id")) + " years in " + String.join(" and ", specs),
          "qualification", "MBBS (HK); Fellow, Hong Kong Academy of Medicine", "doctor_email", d.getString("code").toLowerCase() + "@clinic.stub.invalid",
          "doctor_phone", clinics.isEmpty() ? "" : clinics.get(0).getString("clinic_phone").replaceAll("(^|\\|)", "$1+"), "show_tip_checkbox", d.getIntValue("tip") == 1,
          "fee_min", d.getJSONArray("fee").getLongValue(0), "fee_max", d.getJSONArray("fee").getLongValue(1), "clinics", clinics);
    });
    on("GET", "favors-ids", true, (r, p, u) -> u.favDoctors.keySet().stream().map(String::valueOf).collect(Collectors.toList()));
    on("POST", "favor", true, (r, p, u) -> {
      JSONObject d = doctorById(r.need("doctor_id"));
      int id = d.getIntValue("id"), type = r.integer("type", 1);
      if (type == 1) {
        if (u.favDoctors.containsKey(id)) throw new ApiError(ALREADY, "You already follow this doctor", u.favDoctors.size());
        u.favDoctors.put(id, System.nanoTime());
        return "Followed";
      }
      if (type != 2) throw new ApiError(BAD_REQUEST, "type must be 1 or 2");
      if (u.favDoctors.remove(id) == null) throw new ApiError(NOT_FOUND, "You do not follow this doctor");
      return "Unfollowed";
    });
    on("GET", "mini-favors", true, (r, p, u) -> {
      List<Map.Entry<Integer, Long>> l = new ArrayList<>(u.favDoctors.entrySet());
      l.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
      return page(l.stream().map(e -> doctorItem(s.doctors.get(String.valueOf(e.getKey())))).collect(Collectors.toList()), r);
    });
    on("GET", "clinic/insurances", false, (r, p, u) -> {
      JSONObject c = s.clinics.get(r.need("clinic_id"));
      if (c == null) throw new ApiError(NOT_FOUND, "Clinic not found");
      List<Object> l = new ArrayList<>();
      for (Object i : seed.getJSONArray("insurances")) if (c.getJSONArray("insurances").contains(((JSONObject) i).getInteger("id"))) l.add(i);
      return o("list", l, "total", l.size());
    });

    // ---- booking
    on("GET", "order/pre-days", false, (r, p, u) -> {
      JSONObject[] dl = checkBooking(r, false, false);
      List<Object> l = s.window().stream().map(d -> o("date", d.toString(), "in_work", s.workDay(dl[1], d) ? 1 : 0)).collect(Collectors.toList());
      return o("list", l, "total", l.size());
    });
    on("GET", "order/distribution", false, (r, p, u) -> {
      JSONObject[] dl = checkBooking(r, false, false);
      LocalDate d;
      try { d = LocalDate.parse(r.need("prepare_date")); } catch (java.time.format.DateTimeParseException e) { throw new ApiError(BAD_REQUEST, "prepare_date must be yyyy-MM-dd"); }
      if (s.holiday(d) || !s.window().contains(d)) return o("is_holiday", s.holiday(d) ? 1 : 0, "list", List.of());
      return o("is_holiday", 0, "list", s.slots(dl[1], d).stream().map(sl -> o("prepare_slot", sl, "is_full", s.full(dl[0], dl[1], d, sl) ? 1 : 0)).collect(Collectors.toList()));
    });
    on("GET", "order/pre-check", true, (r, p, u) -> { checkBooking(r, true, true); return "ok"; });
    on("GET", "order/confirm", true, (r, p, u) -> {
      JSONObject[] dl = checkBooking(r, false, false);
      return o("clinics_info", clinicInfo(dl[0], dl[1]), "show_tip_checkbox", dl[0].getIntValue("tip") == 1);
    });
    on("POST", "order/create", true, (r, p, u) -> {
      if (r.str("reserve_fee") == null) throw new ApiError(BAD_REQUEST, "reserve_fee is required");
      JSONObject[] dl = checkBooking(r, true, true);
      JSONObject pt = patient(r);
      Order b = new Order();
      b.user = u;
      b.doctor = dl[0];
      b.link = dl[1];
      b.clinic = s.clinics.get(dl[1].getString("c"));
      b.date = r.need("prepare_date");
      b.slot = r.need("prepare_slot");
      b.fee = dl[1].getLongValue("fee");
      b.consultationType = r.integer("consultation_type", 1);
      b.patient = pt;
      b.created = Store.now();
      int n = s.nextId();
      b.sn = "SO" + LocalDate.now(Store.ZONE).format(DateTimeFormatter.BASIC_ISO_DATE) + n;
      b.tranId = "TR" + n;
      boolean pay = dl[1].getIntValue("pay") == 1 && b.fee > 0;
      b.status = pay ? 1 : 2;
      b.endTime = b.created + (pay ? s.booking().getLongValue("pay_minutes") * 60 : s.booking().getLongValue("confirm_hours") * 3600);
      s.orders.add(b);
      s.message(u, "Booking received", "Booking " + b.sn + " with " + b.doctor.getString("name") + " on " + b.date + " " + b.slot
          + (pay ? " is waiting for payment." : " is waiting for the clinic to confirm."), 8, b.sn);
      return o("order_sn", b.sn);
    });
    on("POST", "payment", true, (r, p, u) -> {
      Order b = myOrder(r, u);
      if (b.status != 1) {
        if (b.endType == 2) throw new ApiError(PAY_EXPIRED, "The time to pay has passed and the booking was cancelled.");
        throw new ApiError(NOT_PAYABLE, b.paid ? "This booking is already paid" : "This booking does not need payment");
      }
      b.callback = r.str("callback_url");
      return o("payment_entry_url", r.h5 + "/pay?tran_id=" + b.tranId, "tran_id", b.tranId);
    });
    on("GET", "payment/{}", true, (r, p, u) -> {
      Order b = s.order(p[0]);
      if (b == null || b.user != u) throw new ApiError(NOT_FOUND, "Order not found");
      return o("is_paid", b.paid);
    });
    on("GET", "order/list", true, (r, p, u) -> {
      s.expireOrders();
      int tab = r.integer("tab", 0);
      Set<Integer> want = tab == 1 ? Set.of(1, 2, 3) : tab == 2 ? Set.of(41, 42, 43) : null;
      List<JSONObject> l = new ArrayList<>();
      for (int i = s.orders.size() - 1; i >= 0; i--) {
        Order b = s.orders.get(i);
        if (b.user == u && (want == null || want.contains(b.status))) l.add(bookItem(b));
      }
      return page(l, r);
    });
    on("GET", "order/detail", true, (r, p, u) -> bookItem(myOrder(r, u)));
    on("POST", "order/cancel", true, (r, p, u) -> {
      Order b = myOrder(r, u);
      if (!Set.of(1, 2, 3, 41, 42, 43).contains(b.status)) throw new ApiError(BAD_REQUEST, "This booking can no longer be cancelled");
      b.status = 6;
      b.endType = 1;
      if (b.paid) { b.refundStatus = 2; b.refundSn = "RF" + b.sn.substring(2); }
      s.message(u, "Booking cancelled", "Booking " + b.sn + " was cancelled" + (b.paid ? "; the reserve fee will be refunded." : "."), 8, b.sn);
      return "Cancelled";
    });

    // ---- shops
    on("GET", "merchant", false, (r, p, u) -> page(searchShops(r), r));
    on("GET", "merchant/{}", false, (r, p, u) -> {
      JSONObject x = shop(p[0]), item = shopItem(x);
      List<String> imgs = new ArrayList<>();
      for (int i = 1; i <= Math.max(1, x.getIntValue("images")); i++) imgs.add("{h5}/img/shop-" + x.getString("biz_id") + "-" + i + ".png");
      return o("biz_id", item.get("biz_id"), "merchant_name", item.get("merchant_name"), "merchant_cover", item.get("merchant_cover"),
          "partition_name", item.get("partition_name"), "cate_names", item.get("cate_names"), "fee_range", item.get("fee_range"),
          "desc", x.getString("desc"), "address", x.getString("address"), "lat", item.get("lat"), "lon", item.get("lon"), "images", imgs,
          "phone", x.getJSONArray("phone"), "server_time", s.hours(x.getString("hours")).toJSONString(), "show_goods", x.containsKey("goods"));
    });
    on("GET", "merchant-cate", false, (r, p, u) -> {
      JSONObject ads = seed.getJSONObject("merchant_cate_ads"), a = ads.getJSONObject(String.valueOf(r.str("ad_content_id")));
      if (a == null) a = ads.getJSONObject("default");
      return o("title", a.getString("title"), "merchant_cate_list", a.getJSONArray("cate_ids").stream().map(i -> shopCate(s.cates.get(i.toString()))).collect(Collectors.toList()));
    });
    on("GET", "merchant-goods", false, (r, p, u) -> {
      JSONObject x = shop(r.need("biz_id"));
      List<JSONObject> l = new ArrayList<>();
      if (x.containsKey("goods")) for (Object g0 : x.getJSONArray("goods")) {
        JSONObject g = (JSONObject) g0;
        long price = g.getLongValue("price"), ori = g.getLongValue("ori_price");
        l.add(o("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "image", img("goods", g.get("goods_id")),
            "ori_price", ori, "price", price, "pay_type", 1, "point", 0, "point_show", "", "sku_id", g.get("goods_id"),
            "act_info", o("active_flag", ori > price ? 1 : 0, "active_discount", ori > 0 ? price * 100 / ori : 100, "ori_price", ori, "price", price, "pay_type", 1, "point", 0, "point_show", "")));
      }
      return page(l, r);
    });
    on("GET", "favor/merchant/{}", true, (r, p, u) -> o("is_favors", u.favShops.containsKey(shop(p[0]).getString("biz_id"))));
    on("POST", "favor/merchant", true, (r, p, u) -> {
      String biz = shop(r.need("merchant_biz_id")).getString("biz_id");
      if (u.favShops.containsKey(biz)) throw new ApiError(ALREADY, "You already saved this shop", s.shopFollowers.get(biz));
      u.favShops.put(biz, System.nanoTime());
      return s.shopFollowers.merge(biz, 1, Integer::sum);
    });
    on("DELETE", "favor/merchant/{}", true, (r, p, u) -> {
      String biz = shop(p[0]).getString("biz_id");
      boolean had = u.favShops.remove(biz) != null;
      if (had) s.shopFollowers.merge(biz, -1, Integer::sum);
      return had;
    });
    on("GET", "favor/merchant", true, (r, p, u) -> {
      List<Map.Entry<String, Long>> l = new ArrayList<>(u.favShops.entrySet());
      l.sort(Map.Entry.<String, Long>comparingByValue().reversed());
      return page(l.stream().map(e -> shopItem(s.shops.get(e.getKey()))).collect(Collectors.toList()), r);
    });
  }

  // ------------------------------------------------------------------ bigger handlers

  Object upgrade(Req r) {
    JSONObject up = s.seed.getJSONObject("upgrade");
    String v = r.str("version");
    if (v == null) v = r.str("app_version");
    if (v == null) v = r.appVersion;
    if (v == null) return null; // the app does not say its version: nothing to offer
    if (cmpVersion(v, up.getString("version")) >= 0) return null;
    return o("type", cmpVersion(v, up.getString("min_version")) < 0 ? 1 : 2, "version", up.getString("version"), "content", up.getString("content"));
  }

  static int cmpVersion(String a, String b) {
    String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
      if (p != q) return Integer.compare(p, q);
    }
    return 0;
  }

  JSONObject savedItem(User u, Folder f, int articleId) {
    JSONObject it = articleItem(s.articles.get(String.valueOf(articleId)));
    it.put("favors_name", f.name);
    it.put("favors_num", u.folders.stream().filter(x -> x.articles.containsKey(articleId)).count());
    it.put("remark", u.remarks.getOrDefault(articleId, ""));
    return it;
  }

  JSONObject shopCate(JSONObject c) {
    return o("id", c.getIntValue("id"), "name", c.getString("name"), "image", img("cate", c.get("id")), "type", c.getIntValue("type"));
  }

  JSONObject searchParams(int type) {
    JSONObject seed = s.seed, out = new JSONObject(true);
    boolean doctor = type == 31, all = !Set.of(2, 31, 32, 36).contains(type);
    if (doctor || type == 36 || all) out.put("areas", s.areas.keySet().stream().map(this::area).collect(Collectors.toList()));
    if (doctor || all) {
      out.put("buildings", seed.getJSONArray("buildings"));
      out.put("insurances", seed.getJSONArray("insurances"));
      for (String kind : new String[]{"private_hospital", "medical_center"})
        out.put(kind, s.clinics.values().stream().filter(c -> c.getString("kind").equals(kind))
            .map(c -> o("id", c.getIntValue("id"), "name", c.getString("name"))).collect(Collectors.toList()));
    }
    if (type == 36 || all) out.put("merchant_cate", s.cates.values().stream().map(this::shopCate).collect(Collectors.toList()));
    if (type == 32) // shop categories in the specialty shape, for the category page title
      out.put("specialties", s.cates.values().stream().map(c -> o("id", c.getString("id"), "name", c.getString("name"),
          "icon", img("cate", c.get("id")), "type", c.getIntValue("type"))).collect(Collectors.toList()));
    else if (type == 2 || doctor || all) out.put("specialties", seed.getJSONArray("specialties"));
    return out;
  }

  List<JSONObject> searchDoctors(Req r) {
    String name = r.str("doctor_name"), spec = r.str("specialty_id");
    List<String> areas = r.str("business_ids") == null ? null : s.expandAreas(r.str("business_ids"));
    List<String> buildings = r.str("building_ids") == null ? null : csv(r.str("building_ids"));
    List<String> clinicIds = r.str("clinic_ids") == null ? null : csv(r.str("clinic_ids"));
    int tag = r.integer("tag", 0), voucher = r.integer("medicalVoucher", 0);
    long feeMin = r.num("fee_min", 0), feeMax = r.num("fee_max", 0);
    double[] at = here(r);
    List<JSONObject> hits = new ArrayList<>();
    for (JSONObject d : s.doctors.values()) {
      List<JSONObject> cs = doctorClinics(d);
      if (name != null && !has(d.getString("name"), name) && !has(d.getString("code"), name)
          && specNames(d).stream().noneMatch(x -> has(x, name)) && cs.stream().noneMatch(c -> has(c.getString("name"), name))) continue;
      if (spec != null && !d.getJSONArray("specialties").contains(spec)) continue;
      if (areas != null && cs.stream().noneMatch(c -> areas.contains(c.getString("area")))) continue;
      if (buildings != null && cs.stream().noneMatch(c -> buildings.contains(c.getString("building")))) continue;
      if (clinicIds != null && cs.stream().noneMatch(c -> clinicIds.contains(c.getString("id")))) continue;
      if (tag != 0 && (d.getIntValue("tag") & tag) == 0) continue;
      if (voucher == 1 && cs.stream().noneMatch(c -> c.getIntValue("voucher") == 1)) continue;
      long lo = d.getJSONArray("fee").getLongValue(0), hi = d.getJSONArray("fee").getLongValue(1);
      if (hi < feeMin || (feeMax > 0 && lo > feeMax)) continue;
      hits.add(d);
    }
    if (at != null) hits.sort(Comparator.comparingDouble(d -> doctorClinics(d).stream()
        .mapToDouble(c -> km(at[0], at[1], c.getDoubleValue("lat"), c.getDoubleValue("lon"))).min().orElse(1e9)));
    return hits.stream().map(this::doctorItem).collect(Collectors.toList());
  }

  List<JSONObject> searchShops(Req r) {
    String name = r.str("merchant_name"), cate = r.str("cate_id");
    List<String> areas = r.str("business_ids") == null ? null : s.expandAreas(r.str("business_ids"));
    Set<String> cates = new HashSet<>();
    if (cate != null) for (String c : csv(cate)) {
      cates.add(c);
      s.cates.values().stream().filter(x -> x.getString("parent").equals(c)).forEach(x -> cates.add(x.getString("id")));
    }
    int tag = r.integer("tag", 0);
    double[] at = here(r);
    List<JSONObject> hits = new ArrayList<>();
    for (JSONObject x : s.shops.values()) {
      if (name != null && !has(x.getString("name"), name) && !has(x.getString("address"), name)) continue;
      if (areas != null && !areas.contains(x.getString("area"))) continue;
      if (cate != null && x.getJSONArray("cates").stream().noneMatch(c -> cates.contains(c.toString()))) continue;
      if (tag != 0 && (x.getIntValue("tag") & tag) == 0) continue;
      hits.add(x);
    }
    if (at != null) hits.sort(Comparator.comparingDouble(x -> km(at[0], at[1], x.getDoubleValue("lat"), x.getDoubleValue("lon"))));
    return hits.stream().map(this::shopItem).collect(Collectors.toList());
  }

  JSONObject patient(Req r) {
    Object raw = r.json.get("patient");
    JSONObject pt = raw instanceof JSONObject ? (JSONObject) raw : raw instanceof String ? JSON.parseObject((String) raw) : null;
    if (pt != null && pt.get("nameValuePairs") instanceof JSONObject) pt = pt.getJSONObject("nameValuePairs");
    if (pt == null) throw new ApiError(BAD_REQUEST, "patient is required");
    if (pt.getString("name") == null || pt.getString("name").isBlank()) throw new ApiError(BAD_REQUEST, "Please enter the patient's name");
    if (pt.getString("phone") == null || !pt.getString("phone").matches("[0-9 +-]{6,20}")) throw new ApiError(BAD_REQUEST, "Please enter a valid phone number");
    String email = pt.getString("email");
    if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(BAD_REQUEST, "Please enter a valid email");
    if (!Set.of(1, 2, 3).contains(pt.getIntValue("appellation"))) throw new ApiError(BAD_REQUEST, "appellation must be 1, 2 or 3");
    if (pt.getIntValue("is_other") == 1 && (pt.getString("representation") == null || pt.getString("representation").isBlank()))
      throw new ApiError(BAD_REQUEST, "Please say who is booking for the patient");
    return pt;
  }
}
