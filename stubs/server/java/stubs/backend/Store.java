// Stand-in for the app's backend API and web host (not the real service): seed data and in-memory state
// (users, sessions, favourites, sign-ins, messages, feedback, uploads, bookings). Nothing is persisted.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Holds all state in memory, loaded from seed.json on the classpath next to BackendServer and
 * indexed by id into ordered maps. Sign-in creates a user on the first use of a country code and
 * phone pair. Each session puts its main, access and refresh tokens into one map as three keys, so
 * rotate swaps the last two and logout removes all three. Booking slots are built from the seed's
 * opening hours, a window of days starting today and holiday offsets. Seed "prefull" entries add
 * 1000 to a slot's count so the slot reads as full. Orders with status 1 are set to cancelled
 * status 6 when read after their end time, and markPaid is the only method here that sets paid.
 */
final class Store {
  static final ZoneId ZONE = ZoneId.systemDefault();

  final BackendServer server;
  final JSONObject seed;
  final long started = now();
  final Map<String, JSONObject> channels = new LinkedHashMap<>(), articles = new LinkedHashMap<>(),
      doctors = new LinkedHashMap<>(), doctorsByCode = new LinkedHashMap<>(), clinics = new LinkedHashMap<>(),
      shops = new LinkedHashMap<>(), areas = new LinkedHashMap<>(), cates = new LinkedHashMap<>(),
      specialties = new LinkedHashMap<>();

  // ---- state ----
  final Map<Integer, User> users = new LinkedHashMap<>();
  final Map<String, User> usersByPhone = new LinkedHashMap<>();
  final Map<String, Session> sessions = new LinkedHashMap<>(); // any of token / accessToken / refreshToken -> session
  final List<Order> orders = new ArrayList<>();
  final Map<String, Upload> uploads = new LinkedHashMap<>();
  final List<JSONObject> feedback = new ArrayList<>(), devices = new ArrayList<>();
  final TreeSet<String> tipsAcked = new TreeSet<>();
  final Map<String, Integer> channelFollowers = new LinkedHashMap<>(), shopFollowers = new LinkedHashMap<>();
  int seq = 1000;

  static final class User {
    int id, terms, promote = 2, sex, ageGroup, gender;
    String phone, phoneCode, firstName = "", lastName = "", email = "", avatar, partitionId, businessId, shareFrom;
    List<Integer> likes = new ArrayList<>();
    final TreeSet<String> signDays = new TreeSet<>();                       // yyyy-MM-dd
    final Map<Integer, Long> favDoctors = new LinkedHashMap<>();            // doctor id -> time
    final Map<Integer, long[]> favChannels = new LinkedHashMap<>();         // channel id -> [followed, pinned]
    final Map<String, Long> favShops = new LinkedHashMap<>();               // biz id -> time
    final List<Folder> folders = new ArrayList<>();
    final Map<Integer, String> remarks = new LinkedHashMap<>();             // saved article id -> remark
    final List<JSONObject> messages = new ArrayList<>();
  }

  static final class Folder {
    int id;
    String name;
    final Map<Integer, Long> articles = new LinkedHashMap<>();              // article id -> time added
  }

  static final class Session { String token, access, refresh; User user; }

  static final class Upload { String name, type; byte[] data; }

  static final class Order {
    String sn, tranId, date, slot, callback;
    User user;
    JSONObject doctor, clinic, link, patient;
    int status, consultationType = 1, refundStatus, endType;
    long fee, created, endTime, paidAt;
    boolean paid;
    String refundSn;
  }

  Store(BackendServer server) {
    this.server = server;
    try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
      if (in == null) throw new IllegalStateException("seed.json not on the classpath next to stubs.backend.BackendServer");
      seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), com.alibaba.fastjson.parser.Feature.OrderedField);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    index("channels", "id", channels);
    index("articles", "id", articles);
    index("doctors", "id", doctors);
    index("doctors", "code", doctorsByCode);
    index("clinics", "id", clinics);
    index("shops", "biz_id", shops);
    index("areas", "id", areas);
    index("shop_cates", "id", cates);
    index("specialties", "id", specialties);
  }

  private void index(String key, String idKey, Map<String, JSONObject> into) {
    for (Object o : seed.getJSONArray(key)) into.put(((JSONObject) o).getString(idKey), (JSONObject) o);
  }

  static long now() { return System.currentTimeMillis() / 1000; }

  long ageTime(JSONObject o) { return started - o.getLongValue("age_h") * 3600; }

  synchronized int nextId() { return ++seq; }

  // ---------------------------------------------------------------- users and sessions

  User userByToken(String token) {
    if (token == null || token.isEmpty()) return null;
    synchronized (this) {
      Session s = sessions.get(token);
      return s == null ? null : s.user;
    }
  }

  Session sessionOf(String token) { return token == null ? null : sessions.get(token); }

  /** Signs in (creating the user on first use) by phone number; returns a new session. */
  Session login(String phoneCode, String phone, String name) {
    User u = usersByPhone.get(phoneCode + " " + phone);
    if (u == null) {
      u = new User();
      u.id = users.size() + 1;
      u.phone = phone;
      u.phoneCode = phoneCode;
      u.avatar = "{h5}/img/avatar-" + u.id + ".png";
      Folder f = new Folder();
      f.id = nextId();
      f.name = "My favourites";
      u.folders.add(f);
      for (Object m : seed.getJSONArray("messages")) {
        JSONObject msg = new JSONObject(true);
        msg.putAll((JSONObject) m);
        msg.put("createTime", ageTime(msg));
        msg.remove("age_h");
        u.messages.add(msg);
      }
      users.put(u.id, u);
      usersByPhone.put(phoneCode + " " + phone, u);
    }
    if (name != null && !name.isBlank()) u.firstName = name.trim();
    Session s = new Session();
    s.user = u;
    s.token = "tk-" + UUID.randomUUID();
    s.access = "at-" + UUID.randomUUID();
    s.refresh = "rt-" + UUID.randomUUID();
    sessions.put(s.token, s);
    sessions.put(s.access, s);
    sessions.put(s.refresh, s);
    return s;
  }

  /** New access and refresh tokens; the main token stays valid. */
  void rotate(Session s) {
    sessions.remove(s.access);
    sessions.remove(s.refresh);
    s.access = "at-" + UUID.randomUUID();
    s.refresh = "rt-" + UUID.randomUUID();
    sessions.put(s.access, s);
    sessions.put(s.refresh, s);
  }

  void logout(Session s) {
    sessions.values().removeIf(x -> x == s);
  }

  /** The payload the web login hands the app: {token, refreshToken, accessToken, userInfo{...}}. */
  JSONObject loginPayload(Session s) {
    User u = s.user;
    JSONObject info = new JSONObject(true);
    info.put("accountId", String.valueOf(100000 + u.id));
    info.put("avatar", u.avatar);
    info.put("email", u.email);
    info.put("firstName", u.firstName);
    info.put("lastName", u.lastName);
    info.put("gender", u.sex);
    JSONObject login = new JSONObject(true);
    login.put("method", "phone");
    login.put("nationalNumber", u.phone);
    login.put("countryCode", u.phoneCode);
    info.put("logins", List.of(login));
    JSONObject o = new JSONObject(true);
    o.put("token", s.token);
    o.put("refreshToken", s.refresh);
    o.put("accessToken", s.access);
    o.put("userInfo", info);
    return o;
  }

  void message(User u, String title, String content, int type, String param) {
    JSONObject m = new JSONObject(true);
    m.put("title", title);
    m.put("content", content);
    m.put("createTime", now());
    m.put("type", type);
    m.put("param", param);
    m.put("param_name", "");
    u.messages.add(m);
  }

  synchronized List<JSONObject> feedbackCopy() { return new ArrayList<>(feedback); }

  // ---------------------------------------------------------------- channels and areas

  /** The channel and every channel under it. */
  List<String> channelTree(String id) {
    List<String> out = new ArrayList<>();
    out.add(id);
    for (int i = 0; i < out.size(); i++)
      for (JSONObject c : channels.values())
        if (c.getString("parent").equals(out.get(i))) out.add(c.getString("id"));
    return out;
  }

  /** Area ids expanded with their children (a partition id stands for all its districts). */
  List<String> expandAreas(String csv) {
    List<String> out = new ArrayList<>();
    for (String id : csv.split(",")) {
      id = id.trim();
      if (id.isEmpty()) continue;
      out.add(id);
      for (JSONObject a : areas.values()) if (a.getString("parent_id").equals(id)) out.add(a.getString("id"));
    }
    return out;
  }

  String areaName(String id) { JSONObject a = areas.get(id); return a == null ? "" : a.getString("name"); }

  String partitionOf(String areaId) { JSONObject a = areas.get(areaId); return a == null ? "" : a.getString("parent_id"); }

  // ---------------------------------------------------------------- booking calendar

  JSONObject booking() { return seed.getJSONObject("booking"); }

  JSONObject link(JSONObject doctor, String clinicId) {
    if (doctor == null || clinicId == null) return null;
    for (Object o : doctor.getJSONArray("clinics"))
      if (((JSONObject) o).getString("c").equals(clinicId)) return (JSONObject) o;
    return null;
  }

  /** Opening hours as the app's JSON: [{w:1..7, t:[{b:"09:00", e:"12:00"}]}], from the seed's "1,3,5 09:00-12:00; 2 ..." form. */
  JSONArray hours(String name) {
    JSONObject[] days = new JSONObject[8];
    String spec = seed.getJSONObject("hours").getString(name);
    for (String part : spec == null ? new String[0] : spec.split(";")) {
      String[] f = part.trim().split("\\s+");
      for (String w : f[0].split(",")) {
        int d = Integer.parseInt(w);
        if (days[d] == null) { days[d] = new JSONObject(true); days[d].put("w", d); days[d].put("t", new JSONArray()); }
        for (int i = 1; i < f.length; i++) {
          JSONObject t = new JSONObject(true);
          t.put("b", f[i].substring(0, 5));
          t.put("e", f[i].substring(6, 11));
          days[d].getJSONArray("t").add(t);
        }
      }
    }
    JSONArray out = new JSONArray();
    for (JSONObject d : days) if (d != null) out.add(d);
    return out;
  }

  boolean bookable(JSONObject link) { return link.getIntValue("book") != 0 || !link.containsKey("book"); }

  List<LocalDate> window() {
    List<LocalDate> out = new ArrayList<>();
    LocalDate d = LocalDate.now(ZONE);
    for (int i = 0; i < booking().getIntValue("days"); i++) out.add(d.plusDays(i));
    return out;
  }

  boolean holiday(LocalDate d) {
    for (Object o : booking().getJSONArray("holiday_offsets"))
      if (LocalDate.now(ZONE).plusDays(((Number) o).longValue()).equals(d)) return true;
    return false;
  }

  List<String> slots(JSONObject link, LocalDate d) {
    List<String> out = new ArrayList<>();
    int step = booking().getIntValue("slot_minutes");
    for (Object o : hours(link.getString("hours"))) {
      JSONObject day = (JSONObject) o;
      if (day.getIntValue("w") != d.getDayOfWeek().getValue()) continue;
      for (Object p : day.getJSONArray("t")) {
        LocalTime b = LocalTime.parse(((JSONObject) p).getString("b")), e = LocalTime.parse(((JSONObject) p).getString("e"));
        for (LocalTime t = b; !t.plusMinutes(step).isAfter(e); t = t.plusMinutes(step))
          out.add(t + "~" + t.plusMinutes(step));
      }
    }
    return out;
  }

  boolean workDay(JSONObject link, LocalDate d) { return !holiday(d) && !slots(link, d).isEmpty(); }

  List<LocalDate> workDays(JSONObject link) {
    List<LocalDate> out = new ArrayList<>();
    for (LocalDate d : window()) if (workDay(link, d)) out.add(d);
    return out;
  }

  int taken(String doctorId, String clinicId, String date, String slot) {
    expireOrders();
    int n = 0;
    for (Order o : orders)
      if (o.status != 6 && o.doctor.getString("id").equals(doctorId) && o.clinic.getString("id").equals(clinicId)
          && o.date.equals(date) && o.slot.equals(slot)) n++;
    for (Object p : booking().getJSONArray("prefull")) {
      JSONObject f = (JSONObject) p;
      if (!f.getString("doctor_id").equals(doctorId) || !f.getString("clinic_id").equals(clinicId) || !f.getString("slot").equals(slot)) continue;
      List<LocalDate> days = workDays(link(doctors.get(doctorId), clinicId));
      int i = f.getIntValue("work_day");
      if (i < days.size() && days.get(i).toString().equals(date)) n += 1000;
    }
    return n;
  }

  boolean full(JSONObject doctor, JSONObject link, LocalDate d, String slot) {
    LocalDateTime start = LocalDateTime.of(d, LocalTime.parse(slot.substring(0, 5)));
    if (!start.isAfter(LocalDateTime.now(ZONE))) return true;
    return taken(doctor.getString("id"), link.getString("c"), d.toString(), slot) >= link.getIntValue("cap");
  }

  /** 1 bookable, 2 fully booked, 0 not bookable online. */
  int doctorStatus(JSONObject doctor, JSONObject link) {
    if (doctor.getIntValue("stopped") == 1 || !bookable(link)) return 0;
    for (LocalDate d : workDays(link)) for (String s : slots(link, d)) if (!full(doctor, link, d, s)) return 1;
    return 2;
  }

  // ---------------------------------------------------------------- orders

  void expireOrders() {
    long now = now();
    for (Order o : orders)
      if (o.status == 1 && now > o.endTime) {
        o.status = 6;
        o.endType = 2;
        message(o.user, "Booking cancelled", "Payment for " + o.sn + " was not received in time.", 8, o.sn);
      }
  }

  Order order(String snOrTran) {
    expireOrders();
    for (Order o : orders) if (o.sn.equals(snOrTran) || o.tranId.equals(snOrTran)) return o;
    return null;
  }

  synchronized void markPaid(String snOrTran) {
    Order o = order(snOrTran);
    if (o == null) throw new IllegalArgumentException("no order " + snOrTran);
    if (o.status != 1) throw new IllegalStateException("order " + o.sn + " is not waiting for payment (status " + o.status + ")");
    o.paid = true;
    o.paidAt = now();
    o.status = 2;
    o.endTime = now() + booking().getLongValue("confirm_hours") * 3600;
    message(o.user, "Payment received", "We received the reserve fee for " + o.sn + ". The clinic will confirm soon.", 8, o.sn);
  }

  synchronized void setOrderStatus(String sn, int status) {
    Order o = order(sn);
    if (o == null) throw new IllegalArgumentException("no order " + sn);
    o.status = status;
    message(o.user, "Booking updated", "Booking " + sn + " changed status.", 8, sn);
  }
}
