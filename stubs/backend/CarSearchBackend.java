/*
 * Stand-in for the car-search backend (https://www.carsearch.example) and the assets host
 * (https://assets.carsearch.example) of the app, for running and testing on this machine. The app
 * reaches it when the system property carsearch.server holds its address (see Utils).
 *
 * Start: java stubs/backend/CarSearchBackend.java [port]   (from the repo root, port 8080 by default)
 * Tests: CarSearchBackend.start(0) in-process, then port() and stop().
 *
 * Everything is computed from the plain-text data set stubs/backend/cars.txt (its header says the
 * format): counts, option lists, filters, sorting, paging and currency conversion. JDK only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CarSearchBackend {

    /** When true, every request answers HTTP 503. */
    public volatile boolean unavailable;
    /** The values conf.json gives; the app's versionCode is 150. */
    public volatile int minSupportedVersion = 100, minRecommendedVersion = 150;
    /** The forms received by counter/traffic_logger, counter/ip_search_country and mail/contact. */
    public final List<Map<String, String>> trafficLog = Collections.synchronizedList(new ArrayList<Map<String, String>>()),
            searchCountryLog = Collections.synchronizedList(new ArrayList<Map<String, String>>()),
            feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static final String SERVICE = "/mobile-service/resources/android/";
    // Car values by index: the filter parameters first (same order as PARAMS and TYPES), then the rest.
    private static final String[] PARAMS = {"idCountry", "idState", "idCity", "idMake", "idModel", "idTrim",
            "idBodytype", "idFueltype", "idTransmission", "idColor", "power", "year"};
    private static final String[] TYPES = {"country", "state", "city", "make", "model", "trim",
            "bodytype", "fueltype", "transmission", "color", "power", "year"};
    private static final int COUNTRY = 0, STATE = 1, CITY = 2, MAKE = 3, MODEL = 4, TRIM = 5, BODY = 6, FUEL = 7,
            TRANS = 8, COLOR = 9, POWER = 10, YEAR = 11, PRICE = 12, MILEAGE = 13, KW = 14, DEAL = 15, IMG = 16,
            SAVE = 17, RECORD = 18;
    private static final String[] HEADERS = {"make", "Make", "model", "Model", "trim", "Trim", "state", "State",
            "city", "City", "price", "Price", "year", "Year", "bodytype", "Body type", "fueltype", "Fuel type",
            "color", "Colour", "transmission", "Transmission", "power", "Power"};
    private static final long[] PRICE_STEPS = {1000, 2000, 5000, 10000, 15000, 20000, 30000, 50000};
    private static final long[] MILEAGE_STEPS = {10000, 25000, 50000, 100000, 150000};
    private static final long[][] PRICE_RANGES = {{0, 5000}, {5000, 10000}, {10000, 20000}, {20000, 30000},
            {30000, 50000}, {50000, -1}};
    private static final long[][] YEAR_RANGES = {{-1, 2010}, {2011, 2014}, {2015, 2017}, {2018, 2020}, {2021, -1}};
    private static final String[] DENSITIES = {"mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
    private static final String[] ICONSETS = {"flag_round", "country", "flag", "country", "make", "make",
            "bodytype", "bodytype"};

    /** Table name, then id, then the whole line's fields (field 0 is the table name, 1 the id). */
    private final Map<String, Map<String, String[]>> tables = new LinkedHashMap<>();
    private final List<Car> cars = new ArrayList<>();
    private final Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private static final class Car {
        final long[] v = new long[19];
        String options;
    }

    public static CarSearchBackend start(int port) throws IOException {
        return start(port, Paths.get("stubs", "backend", "cars.txt"));
    }

    public static CarSearchBackend start(int port, Path data) throws IOException {
        return new CarSearchBackend(port, data);
    }

    private CarSearchBackend(int port, Path data) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        load(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "car-search-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        CarSearchBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.minSupportedVersion = Integer.getInteger("minSupportedVersion", backend.minSupportedVersion);
        backend.minRecommendedVersion = Integer.getInteger("minRecommendedVersion", backend.minRecommendedVersion);
        System.out.println("Car search backend on http://127.0.0.1:" + backend.port() + " with " + backend.cars.size() + " cars");
    }

    // ---------------------------------------------------------------- data

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            Map<String, String[]> table = tables.get(f[0]);
            if (table == null) tables.put(f[0], table = new LinkedHashMap<>());
            table.put(f[1], f);
        }
        for (String[] f : table("car").values()) {
            Car c = new Car();
            String[] city = row("city", f[2]), state = row("state", city[3]), trim = row("trim", f[3]);
            long[] v = c.v;
            v[COUNTRY] = num(state[3]);
            v[STATE] = num(city[3]);
            v[CITY] = num(f[2]);
            v[TRIM] = num(f[3]);
            v[MODEL] = num(trim[3]);
            v[MAKE] = num(row("model", trim[3])[3]);
            for (int i = 0; i < 4; i++) v[BODY + i] = num(f[4 + i]);
            v[PRICE] = num(f[8]);
            v[YEAR] = num(f[9]);
            v[MILEAGE] = num(f[10]);
            v[KW] = num(f[11]);
            for (String[] p : table("power").values()) {
                if (v[KW] <= num(p[3])) {
                    v[POWER] = num(p[1]);
                    break;
                }
            }
            v[DEAL] = num(f[12]);
            v[IMG] = num(f[13]);
            v[SAVE] = num(f[14]);
            v[RECORD] = num(f[1]);
            c.options = f[15];
            cars.add(c);
        }
    }

    private Map<String, String[]> table(String name) {
        Map<String, String[]> t = tables.get(name);
        return t == null ? Collections.<String, String[]>emptyMap() : t;
    }

    private String[] row(String table, Object id) {
        String[] r = table(table).get(String.valueOf(id));
        if (r == null) throw new IllegalArgumentException("no " + table + " " + id + " in the data set");
        return r;
    }

    private String name(String table, long id) {
        return row(table, id)[2];
    }

    private Car car(String record) {
        for (Car c : cars) if (String.valueOf(c.v[RECORD]).equals(record)) return c;
        return null;
    }

    // ---------------------------------------------------------------- matching

    /** The parameter's value, or null when absent, empty or "any". */
    private static String val(Map<String, String> q, String key) {
        String s = q.get(key);
        return s == null || s.isEmpty() || s.equals("any") ? null : s;
    }

    private static long num(String s) {
        return Math.round(Double.parseDouble(s.trim()));
    }

    private String[] currency(Map<String, String> q) {
        String[] r = table("currency").get(q.get("idCurrency"));
        return r != null ? r : row("currency", "17");
    }

    /** The car's price in the request's currency. */
    private long price(Car c, Map<String, String> q) {
        return Math.round(c.v[PRICE] * Double.parseDouble(currency(q)[4]));
    }

    /** Distance in the country's unit between the request's zip code and the car, or -1 without a known zip. */
    private double distance(Car c, Map<String, String> q) {
        String zip = val(q, "zipCode");
        String[] z = zip == null ? null : table("zip").get(zip);
        if (z == null || !z[2].equals(q.get("idCountry"))) return -1;
        String[] a = row("city", z[3]), b = row("city", c.v[CITY]);
        double la1 = Math.toRadians(Double.parseDouble(a[4])), la2 = Math.toRadians(Double.parseDouble(b[4]));
        double dLon = Math.toRadians(Double.parseDouble(b[5]) - Double.parseDouble(a[5]));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
        return miles(q) ? km / 1.609344 : km;
    }

    private boolean miles(Map<String, String> q) {
        String[] country = table("country").get(q.get("idCountry"));
        return country != null && country[3].equals("mi");
    }

    private static boolean within(long x, Map<String, String> q, String from, String to) {
        String lo = val(q, from), hi = val(q, to);
        return (lo == null || x >= num(lo)) && (hi == null || x <= num(hi));
    }

    /** Whether the car matches every filter of the request except those of the skipped filter types. */
    private boolean matches(Car c, Map<String, String> q, String... skip) {
        List<String> skipped = Arrays.asList(skip);
        if (c.v[COUNTRY] != num(q.get("idCountry"))) return false;
        for (int i = 1; i < PARAMS.length; i++) {
            String s = skipped.contains(TYPES[i]) ? null : val(q, PARAMS[i]);
            if (s != null && !s.equals(String.valueOf(c.v[i]))) return false;
        }
        if (!skipped.contains("price") && !within(price(c, q), q, "priceFrom", "priceTo")) return false;
        if (!skipped.contains("year") && !within(c.v[YEAR], q, "yearFrom", "yearTo")) return false;
        if (!within(c.v[MILEAGE], q, "mileageFrom", "mileageTo") || !within(c.v[MILEAGE], q, "", "mileage")) return false;
        String radius = val(q, "radius");
        double d = distance(c, q);
        return d < 0 || d <= (radius == null ? 30 : num(radius));
    }

    private List<Car> matching(Map<String, String> q) {
        List<Car> list = new ArrayList<>();
        for (Car c : cars) if (matches(c, q)) list.add(c);
        return list;
    }

    /**
     * Counts per value of one car field, over the request's country (and over the chosen value of
     * the parent field, if any), counting the cars that match all filters except the skipped types.
     * Every value present in that domain is listed, in data-file order, with 0 when nothing matches.
     */
    private Map<String, Integer> counts(Map<String, String> q, int field, int parent, String... skip) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        String table = TYPES[field], parentId = parent < 0 ? null : val(q, PARAMS[parent]);
        for (String id : table(table).keySet()) {
            for (Car c : cars) {
                if (String.valueOf(c.v[field]).equals(id) && c.v[COUNTRY] == num(q.get("idCountry"))
                        && (parentId == null || parentId.equals(String.valueOf(c.v[parent])))) {
                    Integer n = counts.get(id);
                    counts.put(id, (n == null ? 0 : n) + (matches(c, q, skip) ? 1 : 0));
                }
            }
        }
        return counts;
    }

    // ---------------------------------------------------------------- formatting

    static String fmt(long n) {
        return String.format(Locale.GERMANY, "%,d", n);
    }

    private static String money(long amount, String[] currency) {
        return fmt(amount) + " " + currency[5];
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes maps, lists, strings, numbers and null as JSON. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o == null) return "null";
        if (o instanceof Number) return o.toString();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private Map<String, Object> carJson(Car c, Map<String, String> q, String base) {
        long[] v = c.v;
        String[] cur = currency(q), city = row("city", v[CITY]);
        String unit = row("country", v[COUNTRY])[3], rec = String.valueOf(v[RECORD]);
        return obj("record", rec, "make", name("make", v[MAKE]), "idMake", "" + v[MAKE],
                "model", name("model", v[MODEL]), "idModel", "" + v[MODEL], "trim", name("trim", v[TRIM]),
                "idCountry", "" + v[COUNTRY], "idCurrency", "17", "country", name("country", v[COUNTRY]),
                "city", city[2], "state", name("state", v[STATE]), "fueltype", name("fueltype", v[FUEL]),
                "bodytype", name("bodytype", v[BODY]), "price", "" + v[PRICE],
                "displayPrice", cur[1].equals("17") ? "" : money(v[PRICE], row("currency", "17")),
                "displayConvertedPrice", money(price(c, q), cur), "year", "" + v[YEAR],
                "displayMileage", fmt(v[MILEAGE]) + " " + unit, "mileage", "" + v[MILEAGE],
                "transmission", name("transmission", v[TRANS]), "color", name("color", v[COLOR]),
                "power", "" + v[KW], "displayPower", v[KW] + " kW (" + Math.round(v[KW] * 1.35962) + " PS)",
                "displayOptions", c.options,
                "imgUrl", obj("url", base + "/img/" + rec + "/1.png"), "url", obj("url", base + "/used/" + rec + ".html"),
                "imgCnt", (int) v[IMG],
                "deal", v[DEAL] == 0 ? null : obj("idDeal", "" + v[DEAL], "translation", name("deal", v[DEAL])),
                "savePercent", v[SAVE] == 0 ? null : v[SAVE] + " %", "savePercentFloat", v[SAVE] == 0 ? null : v[SAVE] + ".0");
    }

    private List<Object> carsJson(List<Car> list, Map<String, String> q, String base) {
        List<Object> out = new ArrayList<>();
        for (Car c : list) out.add(carJson(c, q, base));
        return out;
    }

    // ---------------------------------------------------------------- endpoints

    /** makes, models or trims: "top" the topN values with most matches, "black" the other matches, "grey" those without. */
    private Map<String, Object> groups(Map<String, String> q, int field, int parent, int topN, String... skip) {
        final Map<String, Integer> counts = counts(q, field, parent, skip);
        List<String> hits = new ArrayList<>(), none = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) (e.getValue() > 0 ? hits : none).add(e.getKey());
        final String table = TYPES[field];
        Comparator<String> byName = new Comparator<String>() {
            public int compare(String a, String b) {
                return name(table, num(a)).compareToIgnoreCase(name(table, num(b)));
            }
        };
        Collections.sort(hits, byName);
        Collections.sort(none, byName);
        List<String> top = new ArrayList<>(hits);
        Collections.sort(top, new Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        top = new ArrayList<>(top.subList(0, Math.min(topN, top.size())));
        hits.removeAll(top);
        String key = PARAMS[field];
        Map<String, Object> out = new LinkedHashMap<>();
        List<List<String>> lists = Arrays.asList(top, hits, none);
        String[] names = {"top", "black", "grey"};
        for (int i = topN > 0 ? 0 : 1; i < 3; i++) {
            List<Object> items = new ArrayList<>();
            for (String id : lists.get(i)) items.add(obj(key, id, "name", name(table, num(id)), "displayCount", fmt(counts.get(id))));
            out.put(names[i], items);
        }
        return out;
    }

    private Object options(Map<String, String> q, int field, String idKey, String nameKey, boolean byName) {
        Map<String, Object> byKey = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts(q, field, -1, TYPES[field]).entrySet()) {
            String name = name(TYPES[field], num(e.getKey()));
            Map<String, Object> item = obj(idKey, e.getKey(), nameKey, name, "displayCount", fmt(e.getValue()));
            list.add(item);
            byKey.put(field == COLOR ? name : name.toLowerCase(Locale.ROOT), item);
        }
        return byName ? byKey : list;
    }

    private Map<String, Object> steps(long[] steps, String key, String displayKey, String unit) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < steps.length; i++)
            out.put(key.charAt(0) + "" + (i + 1), obj(key, "" + steps[i], displayKey, fmt(steps[i]) + " " + unit));
        return out;
    }

    private Map<String, Object> qselements(Map<String, String> q) {
        Map<String, Object> out = obj("status", "1", "count", fmt(matching(q).size()));
        boolean hasZip = false;
        for (String[] z : table("zip").values()) hasZip |= z[2].equals(q.get("idCountry"));
        out.put("qsHasZip", hasZip ? 1 : 0);
        out.put("makes", groups(q, MAKE, -1, 3, "make", "model", "trim"));
        out.put("models", val(q, "idMake") == null ? obj() : groups(q, MODEL, MAKE, 2, "model", "trim"));
        out.put("trims", val(q, "idModel") == null ? obj() : groups(q, TRIM, MODEL, 0, "trim"));
        String symbol = currency(q)[5], unit = miles(q) ? "mi" : "km";
        out.put("pricesFrom", steps(PRICE_STEPS, "price", "displayPrice", symbol));
        out.put("pricesTo", steps(PRICE_STEPS, "price", "displayPrice", symbol));
        List<Object> years = new ArrayList<>();
        for (int y = 2023; y >= 2005; y--) years.add("" + y);
        out.put("yearsFrom", years);
        out.put("yearsTo", years);
        out.put("mileagesFrom", steps(MILEAGE_STEPS, "mileage", "displayMileage", unit));
        out.put("mileagesTo", steps(MILEAGE_STEPS, "mileage", "displayMileage", unit));
        out.put("bodytypes", options(q, BODY, "idBodytype", "displayBodytype", false));
        out.put("fueltypes", options(q, FUEL, "idFueltype", "displayFueltype", false));
        out.put("transmissions", options(q, TRANS, "idTransmission", "displayName", true));
        out.put("colors", options(q, COLOR, "idColor", "displayName", true));
        return out;
    }

    private List<Object> results(final Map<String, String> q, String base) {
        List<Car> list = matching(q);
        Comparator<Car> order = null;
        for (final String sort : new String[]{"sortPrice", "sortYear", "sortMileage", "sortDeal", "sortDistance"}) {
            if (val(q, sort) == null) continue;
            order = new Comparator<Car>() {
                public int compare(Car a, Car b) {
                    return Double.compare(key(a), key(b));
                }

                double key(Car c) {
                    if (sort.equals("sortPrice")) return c.v[PRICE];
                    if (sort.equals("sortYear")) return c.v[YEAR];
                    if (sort.equals("sortMileage")) return c.v[MILEAGE];
                    if (sort.equals("sortDeal")) return c.v[DEAL] == 0 ? 99 : c.v[DEAL];
                    return distance(c, q);
                }
            };
            if (q.get(sort).equals("1")) order = Collections.reverseOrder(order);
            break;
        }
        if (order != null) Collections.sort(list, order); // stable: ties keep the record order
        int per = (int) num(q.containsKey("resultPerPage") ? q.get("resultPerPage") : "20");
        int page = (int) num(q.containsKey("page") ? q.get("page") : "1");
        int from = Math.min(list.size(), Math.max(0, (page - 1) * per));
        return carsJson(list.subList(from, Math.min(list.size(), from + per)), q, base);
    }

    private Object filters(String type, Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        if (type.equals("price") || type.equals("year")) {
            boolean price = type.equals("price");
            long[][] ranges = price ? PRICE_RANGES : YEAR_RANGES;
            String[] cur = currency(q);
            for (int i = 0; i < ranges.length; i++) {
                long lo = ranges[i][0], hi = ranges[i][1];
                int n = 0;
                for (Car c : cars) {
                    long x = price ? price(c, q) : c.v[YEAR];
                    if ((lo < 0 || x >= lo) && (hi < 0 || x <= hi) && matches(c, q, type)) n++;
                }
                String l = price ? money(lo, cur) : "" + lo, h = price ? money(hi, cur) : "" + hi;
                String name = lo <= 0 ? "up to " + h : hi < 0 ? "from " + l : l + " - " + h;
                if (n > 0) out.add(obj("id", "" + (i + 1), "range", (lo < 0 ? "any" : "" + lo) + "_" + (hi < 0 ? "any" : "" + hi),
                        "name", name, "count", fmt(n)));
            }
            return out;
        }
        int field = Arrays.asList(TYPES).indexOf(type);
        if (field < STATE || field > POWER) return type.equals("zipcode") ? out : null;
        if (field == MODEL && val(q, "idMake") == null || field == TRIM && val(q, "idModel") == null) return out;
        String[] skip = field == MAKE ? new String[]{"make", "model", "trim"} : field == MODEL ? new String[]{"model", "trim"}
                : field == STATE ? new String[]{"state", "city"} : new String[]{type};
        int parent = field == MODEL ? MAKE : field == TRIM ? MODEL : -1;
        for (Map.Entry<String, Integer> e : counts(q, field, parent, skip).entrySet())
            if (e.getValue() > 0) out.add(obj("id", e.getKey(), "range", "", "name", name(type, num(e.getKey())), "count", fmt(e.getValue())));
        return out;
    }

    private Map<String, Object> headers(Map<String, String> q) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < HEADERS.length; i += 2)
            if (!((List<?>) filters(HEADERS[i], q)).isEmpty()) out.put(HEADERS[i], HEADERS[i + 1]);
        return out;
    }

    private List<Object> countries() {
        List<Object> out = new ArrayList<>();
        for (String id : table("country").keySet()) {
            int n = 0;
            for (Car c : cars) if (String.valueOf(c.v[COUNTRY]).equals(id)) n++;
            if (n > 0) out.add(obj("idCountry", id, "displayName", name("country", num(id)), "displayCount", fmt(n)));
        }
        return out;
    }

    private Map<String, Object> languages() {
        Map<String, Object> popular = new LinkedHashMap<>(), all = new LinkedHashMap<>();
        for (String[] l : table("language").values()) {
            if (l[3].equals("1")) popular.put(l[1], obj("title", l[2]));
            all.put(l[1], obj("title", l[2]));
        }
        return obj("popular", popular, "all", all);
    }

    private Map<String, Object> currencies() {
        List<Object> popular = new ArrayList<>(), all = new ArrayList<>();
        for (String[] c : table("currency").values()) {
            Map<String, Object> item = obj("idCurrency", c[1], "iso", c[2], "description", c[3]);
            if (c[6].equals("1")) popular.add(item);
            all.add(item);
        }
        return obj("popular", popular, "all", all);
    }

    private static String jsonValue(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}\\]\\s]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** fhc: the JSON body is scanned for params.idCurrency and the idRecord of each list's entries. */
    private Map<String, Object> fhc(String body, String base) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("idCurrency", jsonValue(body, "idCurrency"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String list : new String[]{"history", "favorites", "comparedCars"}) {
            Matcher section = Pattern.compile("\"" + list + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
            List<Car> found = new ArrayList<>();
            Matcher id = Pattern.compile("\"idRecord\"\\s*:\\s*\"?([^\",}\\s]*)").matcher(section.find() ? section.group(1) : "");
            while (id.find()) {
                Car c = car(id.group(1));
                if (c != null) found.add(c);
            }
            out.put(list, carsJson(found, q, base));
        }
        return out;
    }

    /** decode: upper-case hex of the UTF-8 query string → its parameters, or null when it is not such a code. */
    private static Map<String, Object> decode(String code) {
        if (code == null || !code.matches("([0-9A-F]{2})+")) return null;
        byte[] bytes = new byte[code.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        String query;
        try {
            query = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
        if (!query.matches("\\w+=[^&=]*(&\\w+=[^&=]*)*")) return null;
        Map<String, Object> out = new LinkedHashMap<String, Object>(form(query));
        String country = (String) out.get("idCountry");
        return country != null && country.matches("\\d+") && out.containsKey("idPageType") ? out : null;
    }

    private Map<String, Object> conf() {
        List<Object> sets = new ArrayList<>();
        for (int i = 0; i < ICONSETS.length; i += 2) {
            List<Object> res = new ArrayList<>();
            for (String d : DENSITIES)
                res.add(obj("density", d, "url", "https://assets.carsearch.example/android/iconsets/" + ICONSETS[i] + "/" + d + ".zip"));
            sets.add(obj("name", ICONSETS[i], "version", 1, "resolution", res));
        }
        return obj("min_supported_version", minSupportedVersion, "min_recommended_version", minRecommendedVersion, "iconset", sets);
    }

    /** A placeholder PNG: one solid shape (an oval when round, else a rectangle), its colour picked by the seed. */
    private static byte[] png(int w, int h, long seed, boolean round, Color background) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
        }
        g.setColor(Color.getHSBColor((seed * 0.618034f) % 1f, 0.7f, 0.85f));
        if (round) g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        else g.fillRect(w / 8, h / 4, w * 3 / 4, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private byte[] iconZip(String set, String density) throws IOException {
        int i = Arrays.asList(ICONSETS).indexOf(set), d = Arrays.asList(DENSITIES).indexOf(density);
        if (i < 0 || i % 2 == 1 || d < 0) return null;
        int size = new int[]{24, 36, 48, 72, 96}[d];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String id : table(ICONSETS[i + 1]).keySet()) {
            zip.putNextEntry(new ZipEntry(id + ".png"));
            zip.write(png(size, size, num(id), !set.equals("flag"), null));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
            String body = new String(in.toByteArray(), StandardCharsets.UTF_8), path = ex.getRequestURI().getPath();
            boolean fhc = path.equals(SERVICE + "fhc");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (!fhc) q.putAll(form(body));
            System.out.println(ex.getRequestMethod() + " " + path + " " + (fhc ? body : q) + (unavailable ? " -> 503" : ""));
            if (unavailable) {
                send(ex, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Object reply = route(path, q, body, base);
            if (reply instanceof byte[]) send(ex, 200, path.endsWith(".zip") ? "application/zip" : "image/png", (byte[]) reply);
            else if (reply instanceof Integer) send(ex, (Integer) reply, "application/json; charset=UTF-8", "{\"status\":\"0\"}".getBytes(StandardCharsets.UTF_8));
            else if (reply != null) send(ex, 200, (reply instanceof String ? "text/" + (path.endsWith(".html") ? "html" : "plain")
                    : "application/json") + "; charset=UTF-8", (reply instanceof String ? (String) reply : json(reply)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            boolean bad = e instanceof IllegalArgumentException; // e.g. a non-numeric filter value
            if (bad) System.out.println("  -> 400 " + e);
            else e.printStackTrace();
            send(ex, bad ? 400 : 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The reply: a Map or List is sent as JSON, a String as text, bytes as a zip or PNG, an Integer as that error status. */
    private Object route(String path, Map<String, String> form, String body, String base) throws IOException {
        Map<String, String> q = new LinkedHashMap<>(form);
        if (val(q, "idCountry") == null) q.put("idCountry", "10");
        Matcher m;
        if ((m = Pattern.compile("/android/iconsets/(\\w+)/(\\w+)\\.zip").matcher(path)).matches()) {
            byte[] zip = iconZip(m.group(1), m.group(2));
            return zip != null ? zip : (Object) 404;
        }
        if ((m = Pattern.compile("/img/(\\d+)/(\\d+)\\.png").matcher(path)).matches()) {
            byte[] png = images.get(path);
            if (png == null) images.put(path, png = png(320, 240, num(m.group(1)) + num(m.group(2)), true, Color.LIGHT_GRAY));
            return png;
        }
        if ((m = Pattern.compile("/(used|seller)/(\\d+)\\.html").matcher(path)).matches()) {
            Car c = car(m.group(2));
            if (c == null) return 404;
            String title = c.v[YEAR] + " " + name("make", c.v[MAKE]) + " " + name("model", c.v[MODEL]) + " " + name("trim", c.v[TRIM]);
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + (m.group(1).equals("used") ? "Ad" : "Seller page") + " of record " + m.group(2) + ", "
                    + money(c.v[PRICE], row("currency", "17")) + ", " + row("city", c.v[CITY])[2] + ".</p></body></html>";
        }
        if (path.startsWith(SERVICE + "filters/")) {
            String type = path.substring(SERVICE.length() + 8);
            Object f = type.equals("headers") ? headers(q) : filters(type, q);
            return f != null ? f : (Object) 404;
        }
        Car c = car(q.get("idRecord"));
        switch (path) {
            case "/android/conf.json":
                return conf();
            case "/carsearch-services/resources/mail/contact":
                feedback.add(form);
                return obj("status", "1");
            case "/carsearch-services/resources/counter/ip_search_country":
                searchCountryLog.add(form);
                return obj("status", "1");
            case "/mobile-service/resources/counter/traffic_logger":
                trafficLog.add(form);
                return obj("status", "1");
            case SERVICE + "qselements":
                return qselements(q);
            case SERVICE + "results":
                return obj("cars", results(q, base));
            case SERVICE + "fhc":
                return fhc(body, base);
            case SERVICE + "detailcar":
                return c == null ? (Object) 404 : obj("car", carJson(c, q, base),
                        "urls", obj("seller", obj("pageurl", base + "/seller/" + q.get("idRecord") + ".html")));
            case SERVICE + "similar":
                List<Car> same = new ArrayList<>();
                for (int field : new int[]{MODEL, MAKE}) {
                    for (Car o : cars)
                        if (c != null && o != c && o.v[COUNTRY] == c.v[COUNTRY] && o.v[field] == c.v[field]) same.add(o);
                    if (!same.isEmpty()) break;
                }
                return obj("cars", carsJson(same, q, base));
            case SERVICE + "smallimages":
                List<Object> urls = new ArrayList<>();
                int start = q.containsKey("start") ? (int) num(q.get("start")) : 0;
                int end = c == null ? 0 : (int) Math.min(c.v[IMG], start + (q.containsKey("limit") ? num(q.get("limit")) : c.v[IMG]));
                for (int n = Math.max(0, start); n < end; n++) urls.add(obj("imageurl", base + "/img/" + c.v[RECORD] + "/" + (n + 1) + ".png"));
                return obj("urls", urls);
            case SERVICE + "countries":
                return countries();
            case SERVICE + "languages":
                return languages();
            case SERVICE + "currencies":
                return currencies();
            case SERVICE + "zipcheck":
                String[] zip = table("zip").get(q.get("zipCode"));
                return zip != null && zip[2].equals(q.get("idCountry")) ? "1" : "0";
            case SERVICE + "decode":
                Map<String, Object> params = decode(q.get("code"));
                return params != null ? params : (Object) 400;
            default:
                return 404;
        }
    }
}
