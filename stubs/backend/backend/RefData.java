// Stand-in for the reference data of the app's backend and for the map service's reverse
// geocoding: provinces, cities, neighbourhoods and specialties read from stubs/backend/data.txt,
// plus the geometry, Jalali dates and generated pictures the stand-in needs.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

final class RefData {
    record Province(int id, String title) {}
    record City(int id, int provinceId, String title, double lat, double lng) {}
    record District(int cityId, String title, double lat, double lng) {}
    record Spec(int id, int parent, String title, String img) {}

    final Map<Integer, Province> provinces = new LinkedHashMap<>();
    final Map<Integer, City> cities = new LinkedHashMap<>();
    final List<District> districts = new ArrayList<>();
    final Map<Integer, Spec> specs = new LinkedHashMap<>();

    /** Reads the data file: system property backend.data, the class path, or stubs/backend. */
    static RefData load() {
        try {
            String prop = System.getProperty("backend.data");
            if (prop != null) return parse(Files.readString(Path.of(prop)));
            try (InputStream in = RefData.class.getResourceAsStream("/backend/data.txt")) {
                if (in != null) return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
                Path file = dir.resolve("stubs/backend/data.txt");
                if (Files.exists(file)) return parse(Files.readString(file));
            }
            throw new IllegalStateException("stubs/backend/data.txt not found (set -Dbackend.data)");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static RefData parse(String text) {
        RefData d = new RefData();
        for (String line : text.split("\n")) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "province" -> d.provinces.put(i(f[1]), new Province(i(f[1]), f[2]));
                case "city" -> d.cities.put(i(f[1]), new City(i(f[1]), i(f[2]), f[3], n(f[4]), n(f[5])));
                case "district" -> d.districts.add(new District(i(f[1]), f[2], n(f[3]), n(f[4])));
                case "group" -> d.specs.put(i(f[1]), new Spec(i(f[1]), 0, f[2], f[3]));
                case "specialty" -> d.specs.put(i(f[1]), new Spec(i(f[1]), i(f[2]), f[3], f[4]));
                default -> throw new IllegalArgumentException("bad data line: " + line);
            }
        }
        return d;
    }

    private static int i(String s) {
        return Integer.parseInt(s.strip());
    }

    private static double n(String s) {
        return Double.parseDouble(s.strip());
    }

    /** The group a specialty belongs to (a group is its own group). */
    int groupOf(int specId) {
        Spec s = specs.get(specId);
        return s == null ? 0 : s.parent() == 0 ? s.id() : s.parent();
    }

    /** The /loadApp data: c cities, p provinces, s specialties. */
    Map<String, Object> appData(String base) {
        List<Object> c = new ArrayList<>();
        for (City city : cities.values())
            c.add(Json.m("i", city.id(), "t", city.title(), "la", city.lat(), "ln", city.lng(), "pi", city.provinceId()));
        List<Object> p = new ArrayList<>();
        for (Province pr : provinces.values()) p.add(Json.m("i", pr.id(), "t", pr.title()));
        return Json.m("c", c, "p", p, "s", specialties(base, s -> true));
    }

    /** Specialties as the app parses them: groups without p, children with p and pt. */
    List<Object> specialties(String base, Predicate<Spec> keep) {
        List<Object> list = new ArrayList<>();
        for (Spec s : specs.values()) {
            if (!keep.test(s)) continue;
            Spec parent = specs.get(s.parent());
            list.add(Json.m("i", s.id(), "t", s.title(), "is", base + s.img(),
                    "p", parent == null ? null : parent.id(), "pt", parent == null ? null : parent.title()));
        }
        return list;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Reverse geocoding answered from the nearest city (and its nearest neighbourhood). */
    Map<String, Object> geocode(double lat, double lng) {
        // Unlike the map service, which may return several results from most to least specific,
        // each with a place_id and a geometry holding location_type and viewport, this stub gives
        // one result built from the nearest city, with only location in its geometry and types
        // fixed to neighborhood.
        City city = cities.values().stream()
                .min(Comparator.comparingDouble(c -> km(lat, lng, c.lat(), c.lng()))).orElseThrow();
        String area = districts.stream().filter(d -> d.cityId() == city.id())
                .filter(d -> km(lat, lng, d.lat(), d.lng()) < 5)
                .min(Comparator.comparingDouble(d -> km(lat, lng, d.lat(), d.lng())))
                .map(District::title).orElse("مرکز شهر");
        String province = provinces.get(city.provinceId()).title();
        String code = String.format(Locale.US, "%.5f,%.5f", lat, lng);
        List<Object> parts = List.of(
                component(code, code, "plus_code"),
                component(area, area, "neighborhood"),
                component(city.title(), city.title(), "locality"),
                component(province, province, "administrative_area_level_1"),
                component("ایران", "IR", "country"));
        String formatted = area + "، " + city.title() + "، " + province + "، ایران";
        Map<String, Object> result = Json.m("address_components", parts, "formatted_address", formatted,
                "geometry", Json.m("location", Json.m("lat", lat, "lng", lng)), "types", List.of("neighborhood"));
        return Json.m("results", List.of(result), "status", "OK");
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        return Json.m("long_name", longName, "short_name", shortName, "types", List.of(type, "political"));
    }

    /** Gregorian to Jalali (solar hijri), by the 33-year cycle day count: {year, month, day}. */
    static int[] jalali(LocalDate date) {
        int gy = date.getYear(), gm = date.getMonthValue(), gd = date.getDayOfMonth();
        int[] daysBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBefore[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[] {(int) jy, jm, jd};
    }

    /** e.g. "1403/05/12 14:30". */
    static String jalaliText(LocalDateTime t) {
        int[] j = jalali(t.toLocalDate());
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], t.getHour(), t.getMinute());
    }

    /** A generated picture for an /img/ path named in the data file, or null. */
    byte[] picture(String path) {
        if (specs.values().stream().noneMatch(s -> s.img().equals(path))) return null;
        int hash = path.hashCode();
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
