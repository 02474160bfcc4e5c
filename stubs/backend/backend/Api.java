// Part of the backend stand-in (in place of the app's real backend, which can't be had): the
// accounts, sign-in codes, orders, offers and scores kept in memory, and one method for each path
// the app posts to, each answer computed from what was posted before.
package backend;

import backend.BackendServer.Req;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {
    static final int PAGE_SIZE = 10;
    static final double NEAR_KM = 50;
    static final double CITY_SPEED_KMH = 30;
    static final Duration CODE_LIFETIME = Duration.ofMinutes(3);
    static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    static final String NO_SESSION = "نشست شما معتبر نیست؛ لطفاً دوباره وارد شوید.";
    static final String NO_ORDER = "درخواست پیدا نشد.";
    static final Map<String, String> STATUS_TEXT = Map.of("NEW", "جدید", "IN_PROGRESS", "در حال انجام",
            "DONE", "انجام شده", "CANCELED", "لغو شده", "FAILED", "ناموفق");

    static final class Account {
        final int id;
        final int type; // 1 customer, 2 doctor
        final String mob; // ten digits, 9xxxxxxxxx
        String token, pushToken = "", name = "", address = "", phone = "", email = "", birthdate = "";
        String gender = "", avatar = "", resume = "", nationalCode = "", contract = "", device = "";
        String status = "OFFLINE";
        final String[] images = {"", "", "", ""};
        final Set<Integer> specialties = new LinkedHashSet<>();
        final List<Score> scores = new ArrayList<>();
        int cityId, supply;
        double lat, lng;
        Double seenLat, seenLng; // last /doctor/updateLocations

        Account(int id, int type, String mob) {
            this.id = id;
            this.type = type;
            this.mob = mob;
        }

        boolean doctor() {
            return type == 2;
        }

        double locLat() {
            return seenLat != null ? seenLat : lat;
        }

        double locLng() {
            return seenLng != null ? seenLng : lng;
        }

        double average() {
            double avg = scores.stream().mapToInt(Score::score).average().orElse(0);
            return Math.round(avg * 10) / 10.0;
        }
    }

    static final class Order {
        final int id, customerId, specialtyId;
        final String token;
        final LocalDateTime created;
        final String[] images = {"", "", ""};
        final Map<Integer, LocalDateTime> offers = new LinkedHashMap<>(); // doctor id -> time, in order
        String address = "", description = "", status = "NEW", cancelType, cancelReason = "", cancelDescription = "";
        double lat, lng;
        int doctorId;
        LocalDateTime approved, ended;

        Order(int id, int customerId, int specialtyId, String token, LocalDateTime created) {
            this.id = id;
            this.customerId = customerId;
            this.specialtyId = specialtyId;
            this.token = token;
            this.created = created;
        }
    }

    record Score(int id, int orderId, int customerId, int score, String body, LocalDateTime time) {}

    record Code(String code, Instant expires) {}

    final RefData ref;
    final Map<String, Account> byMob = new HashMap<>();
    final Map<Integer, Account> byId = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<String> logs = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAccount = 1, nextOrder = 1, nextScore = 1;
    String base = "";
    Clock clock = Clock.system(ZONE);
    int currentVersion;

    Api(RefData ref) {
        this.ref = ref;
    }

    // ---- helpers ----

    LocalDateTime now() {
        return LocalDateTime.ofInstant(clock.instant(), ZONE);
    }

    String newToken() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Persian and Arabic-Indic digits to ASCII. */
    static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= '۰' && c <= '۹') c = (char) ('0' + c - '۰');
            else if (c >= '٠' && c <= '٩') c = (char) ('0' + c - '٠');
            sb.append(c);
        }
        return sb.toString().strip();
    }

    static String persianDigits(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return sb.toString();
    }

    static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(digits(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double numOf(String s, double fallback) {
        try {
            double v = Double.parseDouble(digits(s));
            return Double.isFinite(v) ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** 09123456789, +989123456789 or 00989123456789 to 9123456789; null if not a mobile. */
    static String mobile(String s) {
        String d = digits(s == null ? "" : s).replace(" ", "");
        return d.matches("^(?:0098|\\+98|0)?9[0-9]{9}$") ? d.substring(d.length() - 10) : null;
    }

    static String opt(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static <T> List<T> page(List<T> all, Req r) {
        int from = (Math.max(1, intOf(r.get("page"), 1)) - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    Account session(Req r) {
        return sessions.get(r.get("token"));
    }

    Account customer(Req r) {
        Account a = session(r);
        return a != null && !a.doctor() ? a : null;
    }

    Account doctor(Req r) {
        Account a = session(r);
        return a != null && a.doctor() ? a : null;
    }

    Order order(Req r) {
        return orders.get(intOf(r.get("orderId"), 0));
    }

    String store(String prefix, byte[] data) {
        String name = prefix + "_" + newToken().substring(0, 12) + (data.length > 1 && data[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(name, data);
        return name;
    }

    void openSession(Account a) {
        a.token = newToken();
        a.pushToken = newToken();
        sessions.put(a.token, a);
    }

    Account newAccount(int type, String mob) {
        Account a = new Account(nextAccount++, type, mob);
        byMob.put(mob, a);
        byId.put(a.id, a);
        return a;
    }

    /**
     * No text message reaches a phone here. The text is kept in sms under the ten-digit mobile,
     * where a newer text replaces the older one, and it is printed to standard output with a
     * leading 0. A sign-in code from sendCode can only be read from there.
     */
    void sendSms(String mob, String text) {
        sms.put(mob, text);
        System.out.println("SMS to 0" + mob + ":\n" + text);
    }

    boolean matches(Account d, int specId) {
        return d.specialties.contains(specId) || d.specialties.contains(ref.groupOf(specId));
    }

    double distance(Account d, Order o) {
        return RefData.km(d.locLat(), d.locLng(), o.lat, o.lng);
    }

    /** A NEW order is offered to ONLINE doctors near its point with its specialty or group. */
    boolean canSee(Account d, Order o) {
        return d.doctor() && d.status.equals("ONLINE") && o.status.equals("NEW")
                && matches(d, o.specialtyId) && distance(d, o) <= NEAR_KM;
    }

    Order currentJob(Account d) {
        return orders.values().stream().filter(o -> o.doctorId == d.id && o.status.equals("IN_PROGRESS"))
                .findFirst().orElse(null);
    }

    void finish(Order o, String status) {
        o.status = status;
        o.ended = now();
        Account d = byId.get(o.doctorId);
        if (d != null && d.status.equals("BUSY")) d.status = "ONLINE";
    }

    List<Object> orderList(Predicate<Order> keep, Comparator<Order> sort, Req r, Account viewer) {
        List<Order> list = orders.values().stream().filter(keep).sorted(sort).toList();
        return page(list, r).stream().map(o -> (Object) orderJson(o, viewer)).toList();
    }

    static Comparator<Order> newestFirst() {
        return Comparator.comparingInt((Order o) -> o.id).reversed();
    }

    Map<String, Object> orderJson(Order o, Account viewer) {
        RefData.Spec s = ref.specs.get(o.specialtyId);
        RefData.Spec g = ref.specs.get(s.parent());
        Account c = byId.get(o.customerId);
        Account d = byId.get(o.doctorId);
        Map<String, Object> j = Json.m("i", o.id, "t", o.token, "a", o.address, "d", o.description,
                "la", o.lat, "l", o.lng, "o", o.status, "po", STATUS_TEXT.get(o.status),
                "ci", o.customerId, "di", o.doctorId, "cd", o.created.toString(),
                "p", RefData.jalaliText(o.created), "st", s.title(), "pst", g.title(),
                "sc", o.offers.size(), "ca", "CASH", "cn", c.name, "cav", c.avatar,
                "ad", o.approved == null ? null : RefData.jalaliText(o.approved),
                "e", o.ended == null ? null : RefData.jalaliText(o.ended),
                "c", o.cancelType, "cr", o.cancelType == null ? null : o.cancelReason,
                "cde", o.cancelType == null ? null : o.cancelDescription);
        for (int i = 0; i < 3; i++) {
            if (!o.images[i].isEmpty()) j.put("i" + (i + 1), o.images[i]);
        }
        if (d != null) { // contacts are exchanged once an offer is accepted
            j.putAll(Json.m("dn", d.name, "ds", d.average(), "da", d.avatar, "dre", d.resume,
                    "dm", Long.parseLong(d.mob), "cm", Long.parseLong(c.mob)));
        }
        if (viewer != null && o.offers.containsKey(viewer.id)) j.put("lt", "REQUEST_SUGGEST_DOCTOR");
        return j;
    }

    Map<String, Object> doctorBrief(Account d) {
        return Json.m("i", d.id, "n", d.name, "s", d.average(), "a", d.avatar, "r", d.resume,
                "la", d.locLat(), "l", d.locLng(), "o", d.status);
    }

    static void putImages(Map<String, Object> j, Account d) {
        for (int i = 0; i < 4; i++) j.put("i" + (i + 1), d.images[i]);
    }

    static String distanceText(double km) {
        if (km < 1) return persianDigits(String.valueOf(Math.round(km * 1000))) + " متر";
        return persianDigits(String.format(Locale.US, "%.1f", km)) + " کیلومتر";
    }

    static String timeText(double km) {
        long minutes = Math.max(1, Math.round(km / CITY_SPEED_KMH * 60));
        return persianDigits(String.valueOf(minutes)) + " دقیقه";
    }

    // ---- start and sign-in ----

    Object loadApp(Req r) {
        String token = r.get("token");
        Account a = sessions.get(token);
        Map<String, Object> data = ref.appData(base);
        Map<String, Object> res = Json.m("mt", 0, "a", 0);
        if (!token.isEmpty() && a == null) {
            res.put("mt", 4);
            res.put("m", NO_SESSION);
        } else if (intOf(r.get("version"), currentVersion) < currentVersion) {
            res.put("mt", 2);
            res.put("m", "نسخه تازه‌ای از برنامه آماده است؛ لطفاً آن را نصب کنید.");
        }
        if (a != null) {
            data.put("su", a.supply);
            if (a.doctor()) data.put("ol", a.status);
        }
        res.put("d", data);
        return res;
    }

    Object saveLog(Req r) {
        String entry = now() + " market=" + r.get("market") + " version=" + r.get("version") + " type="
                + r.get("type") + " imei=" + r.get("imei") + ": " + r.get("description");
        logs.add(entry);
        System.out.println("LOG " + entry);
        return Json.ok(null);
    }

    Object sendCode(Req r) {
        String mob = mobile(r.get("mob"));
        if (mob == null) return Json.fail("شماره موبایل معتبر نیست.");
        Code old = codes.get(mob);
        if (old != null && clock.instant().isBefore(old.expires())) {
            return Json.m("s", false, "d", "R", "r", "کد تایید پیش‌تر فرستاده شده است؛ آن را وارد کنید.");
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(mob, new Code(code, clock.instant().plus(CODE_LIFETIME)));
        sendSms(mob, "کد تایید شما: " + code + "\nاین کد تا " + CODE_LIFETIME.toMinutes() + " دقیقه معتبر است.");
        return Json.ok(null);
    }

    Object verify(Req r) {
        String mob = mobile(r.get("mob"));
        Code code = mob == null ? null : codes.get(mob);
        if (code == null) return Json.fail("ابتدا کد تایید را درخواست کنید.");
        if (!clock.instant().isBefore(code.expires())) {
            codes.remove(mob);
            return Json.m("s", false, "d", "EXPIRE", "r", "کد تایید منقضی شده است؛ دوباره درخواست کنید.");
        }
        if (!code.code().equals(digits(r.get("code")))) return Json.fail("کد تایید درست نیست.");
        codes.remove(mob);
        Account a = byMob.get(mob);
        if (a == null) return Json.ok("");
        if (a.token == null) openSession(a);
        return Json.ok(Json.m("t", a.token, "pt", a.pushToken, "n", a.name, "s", a.supply, "a", a.avatar,
                "ut", a.type, "c", a.cityId, "ol", a.doctor() ? a.status : null));
    }

    static Map<String, Object> accountAnswer(Account a) {
        return Json.ok(Json.m("t", a.token, "pt", a.pushToken, "n", a.name, "s", a.supply, "a", a.avatar));
    }

    // ---- customer ----

    Object registerCustomer(Req r) {
        String mob = mobile(r.get("mob"));
        RefData.City city = ref.cities.get(intOf(r.get("cityId"), 0));
        if (r.get("name").isEmpty()) return Json.fail("نام را وارد کنید.");
        if (mob == null) return Json.fail("شماره موبایل معتبر نیست.");
        if (byMob.containsKey(mob)) return Json.fail("این شماره پیش‌تر ثبت شده است.");
        if (city == null) return Json.fail("استان و شهر را انتخاب کنید.");
        Account a = newAccount(1, mob);
        a.name = r.get("name");
        a.address = r.get("address");
        a.cityId = city.id();
        a.lat = numOf(r.get("lat"), 0);
        a.lng = numOf(r.get("lng"), 0);
        if (a.lat == 0 && a.lng == 0) {
            a.lat = city.lat();
            a.lng = city.lng();
        }
        a.device = r.get("device");
        byte[] avatar = r.files().get("avatar");
        if (avatar != null) a.avatar = store("c", avatar);
        openSession(a);
        return accountAnswer(a);
    }

    Object customerProfile(String token) {
        Account a = sessions.get(token);
        if (a == null || a.doctor()) return Json.m();
        return Json.m("i", a.id, "n", a.name, "m", a.mob, "ad", a.address, "ph", opt(a.phone),
                "pbi", opt(a.birthdate), "e", opt(a.email), "g", opt(a.gender), "a", a.avatar, "c", a.cityId,
                "la", String.valueOf(a.lat), "ln", String.valueOf(a.lng));
    }

    Object customerEdit(Req r) {
        Account a = customer(r);
        if (a == null) return Json.fail(NO_SESSION);
        if (r.get("name").isEmpty()) return Json.fail("نام را وارد کنید.");
        if (r.get("address").isEmpty()) return Json.fail("نشانی را وارد کنید.");
        a.name = r.get("name");
        a.address = r.get("address");
        String phone = digits(r.get("phone"));
        a.phone = phone.startsWith("0") ? phone.substring(1) : phone; // the app shows it with a 0
        a.email = r.get("email");
        a.birthdate = r.get("birthdate");
        if (ref.cities.containsKey(intOf(r.get("cityId"), 0))) a.cityId = intOf(r.get("cityId"), 0);
        if (r.get("gender").matches("MALE|FEMALE")) a.gender = r.get("gender");
        byte[] avatar = r.files().get("avatar");
        if (avatar != null) a.avatar = store("c", avatar);
        return Json.ok(Json.m("a", a.avatar));
    }

    Object customerForDoctor(String token, Req r) {
        Account d = sessions.get(token);
        Order o = order(r);
        if (d == null || !d.doctor() || o == null) return Json.m();
        if (o.doctorId != d.id && !o.offers.containsKey(d.id) && !canSee(d, o)) return Json.m();
        Account c = byId.get(o.customerId);
        return Json.m("i", c.id, "n", c.name, "ad", c.address, "pbi", opt(c.birthdate), "g", opt(c.gender),
                "a", c.avatar);
    }

    // ---- orders, customer side ----

    Object newOrder(Req r) {
        Account c = customer(r);
        if (c == null) return Json.fail(NO_SESSION);
        RefData.Spec spec = ref.specs.get(intOf(r.get("speciality"), 0));
        double lat = numOf(r.get("lat"), Double.NaN), lng = numOf(r.get("lng"), Double.NaN);
        if (spec == null || spec.parent() == 0) return Json.fail("تخصص را انتخاب کنید.");
        if (r.get("address").isEmpty()) return Json.fail("نشانی را وارد کنید.");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Json.fail("موقعیت را روی نقشه انتخاب کنید.");
        Order o = new Order(nextOrder++, c.id, spec.id(), newToken(), now());
        o.address = r.get("address");
        o.description = r.get("description");
        o.lat = lat;
        o.lng = lng;
        for (int i = 0; i < 3; i++) {
            byte[] img = r.files().get("image" + (i + 1));
            if (img != null) o.images[i] = store("o", img);
        }
        orders.put(o.id, o);
        long reached = byId.values().stream().filter(d -> canSee(d, o)).count();
        return Json.ok(Json.m("i", o.id, "t", o.token, "n", reached));
    }

    Object bestDoctors(Req r) {
        double lat = numOf(r.get("lat"), Double.NaN), lng = numOf(r.get("lng"), Double.NaN);
        int spec = intOf(r.get("speciality"), 0);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return List.of();
        Comparator<Account> nearest = Comparator.comparingDouble(d -> RefData.km(d.locLat(), d.locLng(), lat, lng));
        return byId.values().stream()
                .filter(d -> d.doctor() && d.status.equals("ONLINE") && matches(d, spec))
                .filter(d -> RefData.km(d.locLat(), d.locLng(), lat, lng) <= NEAR_KM)
                .sorted(nearest).map(this::doctorBrief).toList();
    }

    Object customerOrders(Req r, String... statuses) {
        Account c = customer(r);
        if (c == null) return List.of();
        List<String> keep = Arrays.asList(statuses);
        return orderList(o -> o.customerId == c.id && keep.contains(o.status), newestFirst(), r, null);
    }

    /**
     * Doctors who offered; minScore is the least average score (0 = any; the filter's least, one
     * star, also lets unrated doctors through), maxDistance in km.
     */
    Object suggests(Req r) {
        Account c = customer(r);
        Order o = order(r);
        if (c == null || o == null || o.customerId != c.id) return List.of();
        double minScore = numOf(r.get("minScore"), 0), maxKm = numOf(r.get("maxDistance"), Double.MAX_VALUE);
        List<Integer> ids = new ArrayList<>(o.offers.keySet()); // earliest offer first (sort 1)
        if (intOf(r.get("sort"), 1) == 2) Collections.reverse(ids); // latest offer first
        List<Account> doctors = ids.stream().map(byId::get)
                .filter(d -> (d.scores.isEmpty() ? minScore <= 1 : d.average() >= minScore) && distance(d, o) <= maxKm).toList();
        return page(doctors, r).stream().map(d -> {
            Map<String, Object> j = doctorBrief(d);
            j.put("km", Math.round(distance(d, o) * 10) / 10.0);
            return (Object) j;
        }).toList();
    }

    Object confirm(Req r) {
        Account c = customer(r);
        Order o = order(r);
        if (c == null) return Json.fail(NO_SESSION);
        if (o == null || o.customerId != c.id) return Json.fail(NO_ORDER);
        if (!o.status.equals("NEW")) return Json.fail("این درخواست دیگر باز نیست.");
        Account d = byId.get(intOf(r.get("doctorId"), 0));
        if (d == null || !o.offers.containsKey(d.id)) return Json.fail("این پزشک پیشنهادی برای این درخواست نداده است.");
        if (currentJob(d) != null) return Json.fail("این پزشک اکنون سرگرم کار دیگری است.");
        o.status = "IN_PROGRESS";
        o.doctorId = d.id;
        o.approved = now();
        d.status = "BUSY";
        return Json.ok(Json.m("t", o.token));
    }

    Object show(String orderToken, Req r) {
        Order o = orders.values().stream().filter(x -> x.token.equals(orderToken)).findFirst().orElse(null);
        return o == null ? Json.m() : orderJson(o, session(r));
    }

    /** Distance and driving time from the doctor's last reported point to the order's point. */
    Object locationInfo(Req r) {
        Account a = session(r);
        Order o = order(r);
        if (a == null || o == null || !o.status.equals("IN_PROGRESS") || (a.id != o.customerId && a.id != o.doctorId)) {
            return Json.m();
        }
        Account d = byId.get(o.doctorId);
        double km = distance(d, o);
        return Json.m("d", distanceText(km), "t", timeText(km), "la", d.locLat(), "l", d.locLng(),
                "km", Math.round(km * 10) / 10.0);
    }

    Object done(Req r) {
        Account c = customer(r);
        Order o = order(r);
        if (c == null) return Json.fail(NO_SESSION);
        if (o == null || o.customerId != c.id) return Json.fail(NO_ORDER);
        if (o.status.equals("DONE")) return Json.ok(null);
        if (!o.status.equals("IN_PROGRESS")) return Json.fail("این درخواست در حال انجام نیست.");
        finish(o, "DONE");
        return Json.ok(null);
    }

    Object score(Req r) {
        Account c = customer(r);
        Order o = order(r);
        int value = intOf(r.get("score"), 0);
        if (c == null) return Json.fail(NO_SESSION);
        if (o == null || o.customerId != c.id) return Json.fail(NO_ORDER);
        if (!o.status.equals("DONE")) return Json.fail("تنها به کار انجام‌شده می‌توان امتیاز داد.");
        if (value < 1 || value > 5) return Json.fail("امتیاز باید از ۱ تا ۵ باشد.");
        Account d = byId.get(o.doctorId);
        d.scores.removeIf(s -> s.orderId() == o.id);
        d.scores.add(new Score(nextScore++, o.id, c.id, value, r.get("scoreText"), now()));
        return Json.ok(Json.m("s", d.average()));
    }

    /** Customer: a NEW or IN_PROGRESS order (c TYPE1); doctor: his IN_PROGRESS job (c TYPE2). */
    Object cancel(Req r, boolean byDoctor) {
        Account a = byDoctor ? doctor(r) : customer(r);
        Order o = order(r);
        if (a == null) return Json.fail(NO_SESSION);
        if (o == null || (byDoctor ? o.doctorId : o.customerId) != a.id) return Json.fail(NO_ORDER);
        if (!o.status.equals("IN_PROGRESS") && (byDoctor || !o.status.equals("NEW"))) {
            return Json.fail("این درخواست را نمی‌توان لغو کرد.");
        }
        o.cancelType = byDoctor ? "TYPE2" : "TYPE1";
        o.cancelReason = r.get("reason");
        o.cancelDescription = r.get("cancelDescription");
        finish(o, "CANCELED");
        return Json.ok(null);
    }

    // ---- doctor ----

    Object doctorProfile(String id) {
        Account d = byId.get(intOf(id, 0));
        if (d == null || !d.doctor()) return Json.m();
        Map<String, Object> doc = Json.m("i", d.id, "n", d.name, "r", d.resume, "ad", d.address, "e", opt(d.email),
                "nc", opt(d.nationalCode), "g", opt(d.gender), "a", d.avatar, "s", d.average(), "o", d.status);
        putImages(doc, d);
        List<Object> scores = new ArrayList<>();
        for (int i = d.scores.size() - 1; i >= 0; i--) {
            Score s = d.scores.get(i);
            scores.add(Json.m("i", s.id(), "ci", s.customerId(), "d", d.id, "s", s.score(),
                    "pc", RefData.jalaliText(s.time()), "cn", byId.get(s.customerId()).name, "b", s.body()));
        }
        return Json.m("d", doc, "s", scores);
    }

    Object doctorOwnProfile(String token) {
        Account d = sessions.get(token);
        if (d == null || !d.doctor()) return Json.m();
        Map<String, Object> doc = Json.m("i", d.id, "n", d.name, "m", Long.parseLong(d.mob), "nc", d.nationalCode,
                "ad", d.address, "e", opt(d.email), "a", d.avatar, "g", opt(d.gender), "la", d.lat, "l", d.lng,
                "c", d.cityId, "ci", opt(d.contract), "r", d.resume, "s", d.average(), "o", d.status,
                "d", "ACTIVE", "su", d.supply);
        putImages(doc, d);
        Set<Integer> groups = d.specialties.stream().map(ref::groupOf).collect(Collectors.toSet());
        return Json.m("d", doc, "s", ref.specialties(base,
                s -> d.specialties.contains(s.id()) || (s.parent() == 0 && groups.contains(s.id()))));
    }

    /** id 0 registers a new doctor; another id updates that doctor (the mobile must match). */
    Object registerDoctor(Req r) {
        int id = intOf(r.get("id"), 0);
        String mob = mobile(r.get("mob"));
        Account d = id == 0 ? null : byId.get(id);
        if (id != 0 && (d == null || !d.doctor())) return Json.fail("پزشک پیدا نشد.");
        if (id == 0 && mob == null) return Json.fail("شماره موبایل معتبر نیست.");
        if (id == 0 && byMob.containsKey(mob)) return Json.fail("این شماره پیش‌تر ثبت شده است.");
        if (d != null && mob != null && !mob.equals(d.mob)) return Json.fail("شماره موبایل را نمی‌توان تغییر داد.");
        if (r.get("name").isEmpty()) return Json.fail("نام را وارد کنید.");
        Set<Integer> specs = new LinkedHashSet<>();
        for (String part : r.get("specialties").split(",")) {
            int spec = intOf(part, 0);
            if (ref.specs.containsKey(spec)) specs.add(spec);
        }
        if (specs.isEmpty()) return Json.fail("دست‌کم یک تخصص را انتخاب کنید.");
        RefData.City city = ref.cities.get(intOf(r.get("cityId"), 0));
        if (city == null) return Json.fail("استان و شهر را انتخاب کنید.");
        if (d == null) d = newAccount(2, mob);
        if (d.token == null) openSession(d);
        d.name = r.get("name");
        d.address = r.get("address");
        d.email = r.get("email");
        d.resume = r.get("resume");
        d.nationalCode = digits(r.get("nationalcode"));
        if (r.get("gender").matches("MALE|FEMALE")) d.gender = r.get("gender");
        d.cityId = city.id();
        d.lat = numOf(r.get("lat"), 0);
        d.lng = numOf(r.get("lng"), 0);
        if (d.lat == 0 && d.lng == 0) {
            d.lat = city.lat();
            d.lng = city.lng();
        }
        d.device = r.get("device");
        d.specialties.clear();
        d.specialties.addAll(specs);
        if (r.files().containsKey("avatar")) d.avatar = store("d", r.files().get("avatar"));
        for (int i = 0; i < 4; i++) {
            byte[] img = r.files().get("image" + (i + 1));
            if (img != null) d.images[i] = store("d", img);
            else if (r.get("imageDel" + (i + 1)).equals("1")) d.images[i] = "";
        }
        return accountAnswer(d);
    }

    Object changeStatus(Req r) {
        Account d = doctor(r);
        if (d == null) return Json.fail(NO_SESSION);
        boolean busy = currentJob(d) != null;
        if (r.get("isOnline").equals("1")) {
            d.status = busy ? "BUSY" : "ONLINE";
        } else {
            if (busy) return Json.fail("نخست کار در حال انجام را به پایان برسانید یا لغو کنید.");
            d.status = "OFFLINE";
        }
        return Json.ok(d.status);
    }

    Object updateLocation(Req r) {
        Account d = doctor(r);
        double lat = numOf(r.get("lat"), Double.NaN), lng = numOf(r.get("lng"), Double.NaN);
        if (d == null) return Json.fail(NO_SESSION);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Json.fail("موقعیت نامعتبر است.");
        d.seenLat = lat;
        d.seenLng = lng;
        return Json.ok(null);
    }

    Object logout(Req r) {
        Account a = session(r);
        if (a == null) return Json.fail(NO_SESSION);
        sessions.remove(a.token);
        a.token = null;
        if (a.doctor() && currentJob(a) == null) a.status = "OFFLINE";
        return Json.ok(null);
    }

    Object doctorJob(Req r) {
        Account d = doctor(r);
        if (d == null) return Json.m("l", Json.m());
        Order o = currentJob(d);
        return Json.m("l", o == null ? Json.m() : orderJson(o, d), "ol", d.status);
    }

    Object doneByDoctor(Req r) {
        Account d = doctor(r);
        Order o = order(r);
        if (d == null) return Json.fail(NO_SESSION);
        if (o == null || o.doctorId != d.id) return Json.fail(NO_ORDER);
        if (o.status.equals("DONE")) return Json.ok(null);
        if (!o.status.equals("IN_PROGRESS")) return Json.fail("این درخواست در حال انجام نیست.");
        finish(o, "DONE");
        return Json.ok(null);
    }

    /** The inbox: NEW orders this ONLINE doctor can see; c counts those he has not offered on. */
    Object notifications(Req r) {
        Account d = doctor(r);
        if (d == null) return Json.m("s", List.of(), "c", 0);
        List<Order> visible = orders.values().stream().filter(o -> canSee(d, o)).sorted(newestFirst()).toList();
        int fresh = (int) visible.stream().filter(o -> !o.offers.containsKey(d.id)).count();
        return Json.m("s", page(visible, r).stream().map(o -> (Object) orderJson(o, d)).toList(), "c", fresh);
    }

    Object suggest(Req r) {
        Account d = doctor(r);
        Order o = order(r);
        if (d == null) return Json.fail(NO_SESSION);
        if (o == null) return Json.fail(NO_ORDER);
        if (o.offers.containsKey(d.id)) return Json.fail("پیشنهاد شما برای این درخواست پیش‌تر ثبت شده است.");
        if (!canSee(d, o)) return Json.fail("این درخواست برای شما در دسترس نیست.");
        o.offers.put(d.id, now());
        return Json.ok(null);
    }

    /** Past (DONE, CANCELED, FAILED) jobs; sort 1 oldest first, else newest; date Jalali y/m/d. */
    Object oldList(Req r) {
        Account d = doctor(r);
        if (d == null) return List.of();
        String[] parts = digits(r.get("date")).split("/");
        int[] date = parts.length == 3 ? new int[] {intOf(parts[0], 0), intOf(parts[1], 0), intOf(parts[2], 0)} : null;
        Comparator<Order> sort = intOf(r.get("sort"), 0) == 1 ? newestFirst().reversed() : newestFirst();
        return orderList(o -> o.doctorId == d.id && List.of("DONE", "CANCELED", "FAILED").contains(o.status)
                && (date == null || Arrays.equals(date, RefData.jalali(o.created.toLocalDate()))), sort, r, d);
    }
}
