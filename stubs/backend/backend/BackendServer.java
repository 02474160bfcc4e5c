// Stand-in for the app's backend server, which can't be had here: a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver) answering every path the app posts to, with state in
// memory and reference data from stubs/backend/data.txt. It also serves the images it stored,
// generated pictures for the specialties, a contract PDF, small web pages, and the reverse
// geocoding path (/maps/api/geocode/json) answered from its own city data. Sign-in codes are
// "sent" by printing the SMS to standard output.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {

    /** A request: its path, its form fields (query and body) and its uploaded files. */
    record Req(String path, Map<String, String> fields, Map<String, byte[]> files) {
        /** The field's value, stripped, or "" when absent. */
        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.strip();
        }
    }

    record Res(int code, String type, byte[] body) {
        static Res json(Object value) {
            return new Res(200, "application/json; charset=utf-8", Json.text(value).getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String title, String body) {
            String page = "<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                    + "<body><h2>" + title + "</h2>" + body
                    + "<p><button onclick=\"ok.finish()\">بستن</button></p></body></html>";
            return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Res notFound() {
            return new Res(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private BackendServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts on 127.0.0.1 at the port (0 takes a free one). */
    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        Api api = new Api(RefData.load());
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            BackendServer server = new BackendServer(http, pool, api);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            api.base = server.url();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Versions posted to /loadApp below this one get the new-version message (mt 2). */
    public void setCurrentVersion(int version) {
        synchronized (api) {
            api.currentVersion = version;
        }
    }

    /** The text of the last SMS sent to the number (any of 09.., +989.., 00989..), or null. */
    public String lastSms(String mobile) {
        synchronized (api) {
            return api.sms.get(Api.mobile(mobile));
        }
    }

    /** The clock behind code expiry and order dates (e.g. an offset clock to expire a code). */
    public void setClock(Clock clock) {
        synchronized (api) {
            api.clock = clock;
        }
    }

    /** Stores a signed contract image for the doctor with this mobile (served at /doctor/contract/{token}). */
    public void setSignedContract(String mobile, byte[] image) {
        synchronized (api) {
            Api.Account d = api.byMob.get(Api.mobile(mobile));
            if (d == null || !d.doctor()) throw new IllegalArgumentException("no doctor with mobile " + mobile);
            d.contract = api.store("contract", image);
        }
    }

    /** The /saveLog entries received so far. */
    public List<String> logs() {
        synchronized (api) {
            return List.copyOf(api.logs);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + server.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = read(ex);
            synchronized (api) {
                res = route(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new Res(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type());
        ex.sendResponseHeaders(res.code(), res.body().length == 0 ? -1 : res.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body());
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), fields, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        return new Req(ex.getRequestURI().getPath(), fields, files);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts into fields (UTF-8), parts with a filename into files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
            int start = all.indexOf("\r\n", pos) + 2;
            int end = all.indexOf("\r\n" + delimiter, start);
            if (start < 2 || end < 0) break;
            String part = all.substring(start, end);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(headers, "name");
                if (name != null && headerParam(headers, "filename") != null) files.put(name, content);
                else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String tail(String path, String prefix) {
        return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
    }

    private Res route(Req r) {
        String p = r.path();
        Object answer = switch (p) {
            case "/loadApp" -> api.loadApp(r);
            case "/saveLog" -> api.saveLog(r);
            case "/sendCode" -> api.sendCode(r);
            case "/verificationMob" -> api.verify(r);
            case "/customer/register" -> api.registerCustomer(r);
            case "/customer/edit" -> api.customerEdit(r);
            case "/order/new" -> api.newOrder(r);
            case "/order/get_best_doctors" -> api.bestDoctors(r);
            case "/order/getListForCustomer" -> api.customerOrders(r, "NEW");
            case "/order/getInProgressList" -> api.customerOrders(r, "IN_PROGRESS");
            case "/order/getListarchiveForCustomer" -> api.customerOrders(r, "DONE", "CANCELED", "FAILED");
            case "/order/getSuggests" -> api.suggests(r);
            case "/order/confirm" -> api.confirm(r);
            case "/doctor/orderLocationInfo" -> api.locationInfo(r);
            case "/order/done" -> api.done(r);
            case "/order/score" -> api.score(r);
            case "/order/cancel" -> api.cancel(r, false);
            case "/order/doctorCancel" -> api.cancel(r, true);
            case "/doctor/register" -> api.registerDoctor(r);
            case "/doctor/changeStatus" -> api.changeStatus(r);
            case "/doctor/updateLocations" -> api.updateLocation(r);
            case "/doctor/logout" -> api.logout(r);
            case "/order/getDoctorInprogressList" -> api.doctorJob(r);
            case "/order/doneWithDoctor" -> api.doneByDoctor(r);
            case "/order/notifications" -> api.notifications(r);
            case "/order/suggest" -> api.suggest(r);
            case "/order/getDoctorOldList" -> api.oldList(r);
            case "/maps/api/geocode/json" -> geocode(r);
            default -> null;
        };
        if (answer != null) return Res.json(answer);
        String t;
        if ((t = tail(p, "/customer/profile/")) != null) return Res.json(api.customerProfile(t));
        if ((t = tail(p, "/customer/profileForDoctor/")) != null) return Res.json(api.customerForDoctor(t, r));
        if ((t = tail(p, "/order/show/")) != null) return Res.json(api.show(t, r));
        if ((t = tail(p, "/doctor/profile/")) != null) return Res.json(api.doctorProfile(t));
        if ((t = tail(p, "/doctor/profileForDoctor/")) != null) return Res.json(api.doctorOwnProfile(t));
        for (String prefix : List.of("/customer/img/", "/doctor/img/", "/order/img/")) {
            if ((t = tail(p, prefix)) != null) return image(api.images.get(t), r);
        }
        if ((t = tail(p, "/doctor/contract/")) != null) {
            Api.Account d = api.sessions.get(t);
            return image(d == null || d.contract.isEmpty() ? null : api.images.get(d.contract), r);
        }
        if (p.startsWith("/img/")) return image(api.ref.picture(p), r);
        if (p.equals("/content/file/contract.pdf")) return new Res(200, "application/pdf", contractPdf());
        return page(p, api.sessions.get(r.get("t")));
    }

    /**
     * The map service's reverse geocoding needs an API key and answers REQUEST_DENIED without one;
     * this stub reads only latlng, so key, language and any result filters change nothing.
     */
    private Map<String, Object> geocode(Req r) {
        String[] latlng = r.get("latlng").split(",");
        double lat = latlng.length == 2 ? Api.numOf(latlng[0], Double.NaN) : Double.NaN;
        double lng = latlng.length == 2 ? Api.numOf(latlng[1], Double.NaN) : Double.NaN;
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Json.m("results", List.of(), "status", "INVALID_REQUEST");
        return api.ref.geocode(lat, lng);
    }

    /** Serves stored bytes; with w and h, a decodable image is scaled to that size as PNG. */
    private static Res image(byte[] data, Req r) {
        if (data == null) return Res.notFound();
        int w = Api.intOf(r.get("w"), 0), h = Api.intOf(r.get("h"), 0);
        if (w > 0 && h > 0 && w <= 2000 && h <= 2000) {
            try {
                BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
                if (src != null) {
                    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    out.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
                    return new Res(200, "image/png", RefData.png(out));
                }
            } catch (IOException e) {
                // not an image the JDK can read: served as it is
            }
        }
        boolean png = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P';
        boolean jpeg = data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
        return new Res(200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", data);
    }

    private static Res page(String path, Api.Account account) {
        String who = account == null ? "<p>نشست شما معتبر نیست؛ لطفاً دوباره وارد شوید.</p>"
                : "<p>کاربر: " + account.name + "</p>";
        return switch (path) {
            case "/about" -> Res.html("درباره ما", "<p>خدمت دامپزشکی در منزل: دامپزشکان نزدیک شما درخواست را"
                    + " می‌بینند، پیشنهاد می‌دهند و پس از پذیرش شما به محل می‌آیند.</p>");
            case "/customerRules" -> Res.html("قوانین کاربران", "<ol><li>نشانی و شرح درخواست را درست وارد کنید.</li>"
                    + "<li>پس از پذیرش پیشنهاد، هزینه را نقدی به دامپزشک بپردازید.</li>"
                    + "<li>لغو درخواست در حال انجام را با ذکر دلیل انجام دهید.</li></ol>");
            case "/doctorRules" -> Res.html("قوانین دامپزشکان", "<ol><li>تنها در تخصص‌های خود پیشنهاد دهید.</li>"
                    + "<li>هنگام آنلاین بودن موقعیت شما برای کاربران نمایش داده می‌شود.</li>"
                    + "<li>کار پذیرفته‌شده را به پایان برسانید یا با ذکر دلیل لغو کنید.</li></ol>");
            case "/customer/question/manage", "/doctor/question/manage" -> Res.html("پرسش‌ها و تیکت‌ها",
                    who + (account == null ? "" : "<p>هنوز پرسشی ثبت نکرده‌اید.</p>"));
            case "/doctor/chargeAccount" -> Res.html("کیف پول", who
                    + (account == null ? "" : "<p>موجودی: " + Api.persianDigits(String.valueOf(account.supply)) + " تومان</p>"));
            default -> Res.notFound();
        };
    }

    /** A one-page PDF (PDF 1.4, Helvetica) with a correct cross-reference table. */
    static byte[] contractPdf() {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 60 780 Td (Home-visit veterinary service contract) Tj ET\n");
        String[] lines = {
            "1. The veterinarian offers only on requests within the chosen specialties.",
            "2. An accepted request is attended at the customer's address, or cancelled with a reason.",
            "3. Fees are paid by the customer in cash when the job is done.",
            "4. Customers rate each finished job; ratings are shown on the public profile.",
            "Signature: ____________________    Date: ____ / __ / __"};
        int y = 740;
        for (String line : lines) {
            text.append("BT /F1 11 Tf 60 ").append(y).append(" Td (").append(line).append(") Tj ET\n");
            y -= 24;
        }
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
