// Stand-in server (not the real services): the water-data server, the binding function and the alerts backend, on loopback.
package au.gov.pelvedex.water.waterlive.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in (not the real services) for the outside hosts the app talks to, on loopback: the
 * water-data server under "/" (production) and "/test/" (test), the binding function and the
 * alerts backend. It answers from its own small data set and records every request.
 */
public class StandInServer {

    /** One request: root is "prod" or "test", endpoint the path below the root. */
    public record Received(String root, String method, String endpoint, String function, String query, String body, int status) {}

    record Var(int from, int to, double base, double amp, double periodDays, int kind) {}

    record Site(String id, String name, String shortName, double lat, double lon, String type, String basin,
                String flood, int lagMinutes, int crossSection, String[] photos, Var... vars) {
        Var var(int from, int to) {
            for (Var v : vars) {
                if (v.from == from && v.to == to) {
                    return v;
                }
            }
            return null;
        }
    }

    static final int INSTANT = 0, DAILY = 1, STATUS = 2;
    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, STEP = 15 * MINUTE;
    static final String[] NO_PHOTOS = {};

    static Var level(double base, double amp) {
        return new Var(100, 100, base, amp, 9, INSTANT);
    }

    static Var flow(double base, double amp) {
        return new Var(100, 141, base, amp, 12, INSTANT);
    }

    static Var rain() {
        return new Var(10, 10, 1.5, 6, 5, DAILY);
    }

    static Var[] dam(double level, double volume, double percent, double amp) {
        return new Var[] {new Var(130, 130, level, 2, 30, INSTANT), new Var(130, 134, volume, volume * 0.05, 30, INSTANT),
                new Var(130, 448, percent, amp, 30, INSTANT), new Var(422, 422, 800, 600, 7, DAILY),
                new Var(459, 459, 1500, 500, 10, DAILY), rain()};
    }

    // River flood levels are minor,moderate,major; each river's level stays within base +- 1.1 * amp.
    static final Site[] SITES = {
        new Site("410001", "MURRUMBIDGEE RIVER AT WAGGA WAGGA", "MURRUMBIDGEE @ WAGGA WAGGA", -35.1008, 147.3686, "RIV",
                "410 Murrumbidgee River", "7.3,8.5,9.6", 0, 1, new String[] {"Wagga Wagga gauge.png", "Wagga bridge & river.png"},
                level(3.2, 0.6), flow(4500, 1500), new Var(154, 154, 3800, 1200, 20, DAILY), rain()),
        new Site("410004", "MURRUMBIDGEE RIVER AT GUNDAGAI", "MURRUMBIDGEE @ GUNDAGAI", -35.0702, 148.1053, "RIV",
                "410 Murrumbidgee River", "6.1,7.6,8.8", 0, 2, new String[] {"Gundagai - Prince Alfred Bridge.png"},
                level(6.8, 0.3), flow(6200, 900)),
        new Site("412002", "LACHLAN RIVER AT FORBES (IRON BRIDGE)", "LACHLAN @ FORBES", -33.3853, 148.0107, "RIV",
                "412 Lachlan River", "7.0,8.0,9.0", 0, 1, NO_PHOTOS,
                level(8.5, 0.3), flow(12000, 2000), new Var(156, 156, 300, 100, 6, INSTANT), new Var(2009, 2009, 40, 10, 8, INSTANT)),
        new Site("416001", "BARWON RIVER AT MUNGINDI", "BARWON @ MUNGINDI", -28.9781, 148.9894, "RIV",
                "416 Border Rivers", "5.0,6.0,7.0", 0, 2, NO_PHOTOS, level(7.6, 0.3), flow(25000, 5000)),
        new Site("421001", "MACQUARIE RIVER AT DUBBO", "MACQUARIE @ DUBBO", -32.2432, 148.6063, "RIV",
                "421 Macquarie-Bogan Rivers", "5.5,7.0", 0, 0, NO_PHOTOS, level(2.1, 0.2), flow(700, 200)),
        new Site("418001", "GWYDIR RIVER AT PALLAMALLAWA", "GWYDIR @ PALLAMALLAWA", -29.4742, 150.1380, "RIV",
                "418 Gwydir River", null, 0, 0, new String[] {"Pallamallawa O'Connell St.png"},
                level(1.8, 0.4), flow(900, 300), new Var(2010, 2010, 450, 80, 6, INSTANT), new Var(2080, 2080, 18, 4, 11, INSTANT),
                new Var(2351, 2351, 8, 1, 4, INSTANT), new Var(2030, 2030, 25, 15, 3, INSTANT), new Var(2100, 2100, 7.6, 0.3, 5, INSTANT),
                new Var(189, 189, 1, 1.5, 2, STATUS), rain()),
        new Site("410102", "BLOWERING DAM", "BLOWERING DAM", -35.4019, 148.2478, "STO", "410 Murrumbidgee River", null, 0, 0,
                new String[] {"Blowering Dam wall.png"}, dam(375, 1400, 86, 3)),
        new Site("412010", "WYANGALA DAM", "WYANGALA DAM", -33.9667, 148.9550, "STO", "412 Lachlan River", null, 0, 0,
                NO_PHOTOS, dam(290, 850, 70, 4)),
        new Site("418026", "COPETON DAM", "COPETON DAM", -29.9086, 150.9272, "STO", "418 Gwydir River", null, 0, 0,
                NO_PHOTOS, dam(335, 550, 40, 5)),
        new Site("421078", "BURRENDONG DAM", "BURRENDONG DAM", -32.6667, 149.1167, "STO", "421 Macquarie-Bogan Rivers", null, 0, 0,
                NO_PHOTOS, dam(320, 140, 12, 3)),
        // No storage percentage (so no storage band) and no reading for the last ten days.
        new Site("210117", "GLENNIES CREEK DAM", "GLENNIES CREEK DAM", -32.3500, 151.2667, "STO", "210 Hunter River", null, 14400, 0,
                NO_PHOTOS, new Var(130, 130, 150, 1, 30, INSTANT), new Var(130, 134, 240, 8, 30, INSTANT)),
        new Site("GW036001", "BORE GW036001 NEAR NARRABRI", "GW036001 NARRABRI", -30.3250, 149.7830, "GWP", "419 Namoi River", null, 0, 0,
                new String[] {"Bore GW036001 head.png"}, new Var(110, 110, 12.4, 0.5, 40, INSTANT), new Var(110, 115, 198.3, 0.5, 40, INSTANT)),
        // Readings stop five hours ago, so its values are late.
        new Site("GW273001", "BORE GW273001 AT MOREE", "GW273001 MOREE", -29.4650, 149.8440, "GWP", "418 Gwydir River", null, 300, 0,
                NO_PHOTOS, new Var(121, 121, 210, 5, 20, INSTANT), new Var(110, 110, 35, 1, 40, INSTANT)),
    };

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final List<String> FUNCTIONS = Arrays.asList("register-binding-prod", "register-device", "init-alerts", "update-alert");

    record Reply(int status, String type, byte[] body) {}

    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean log;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private final Map<String, Long> holds = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> bindings = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, JsonNode>> alerts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        server.log = true;
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 18480);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " (test root /test)");
    }

    /** Starts on loopback; port 0 picks a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every request so far, oldest first. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Requests whose endpoint (e.g. "wgen/dwrcache.zip") or web-service function equals key. */
    public List<Received> received(String key) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (key.equals(r.endpoint) || key.equals(r.function)) {
                list.add(r);
            }
        }
        return list;
    }

    public int count(String key) {
        return received(key).size();
    }

    /** "prod" or "test" for the last request matching key, or null. */
    public String lastRoot(String key) {
        List<Received> list = received(key);
        return list.isEmpty() ? null : list.get(list.size() - 1).root;
    }

    /** Bindings by identity (fields identity, Address, BindingType). */
    public Map<String, JsonNode> bindings() {
        return new LinkedHashMap<>(bindings);
    }

    /** Registered devices: deviceid to registrationresult. */
    public Map<String, String> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** Stored alerts: deviceid to (alertid to alert). */
    public Map<String, Map<Integer, JsonNode>> alerts() {
        Map<String, Map<Integer, JsonNode>> copy = new LinkedHashMap<>();
        alerts.forEach((device, map) -> copy.put(device, new LinkedHashMap<>(map)));
        return copy;
    }

    /**
     * Makes requests fail with this HTTP status, or status 0 to close the connection unanswered.
     * key is a full path ("/test/wgen/dwrcache.zip"), an endpoint ("wgen/dwrcache.zip"), its first
     * segment ("wgen", "photos") or a function ("get_ts_traces").
     */
    public void setFailing(String key, int status) {
        failing.put(key, status);
    }

    /** Holds the next request matching key (as for setFailing) for millis before answering it. */
    public void holdNext(String key, long millis) {
        holds.put(key, millis);
    }

    public void clearFailing() {
        failing.clear();
    }

    /** Forgets requests, bindings, devices, alerts and failures. */
    public void reset() {
        received.clear();
        bindings.clear();
        devices.clear();
        alerts.clear();
        failing.clear();
        holds.clear();
    }

    /** The series value the server answers with for a site and variable (varto) at a time. */
    public double valueAt(String siteId, int varTo, long millis) {
        Site site = site(siteId);
        for (Var v : site.vars) {
            if (v.to == varTo) {
                return value(site, v, millis);
            }
        }
        throw new IllegalArgumentException("No variable " + varTo + " at " + siteId);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean test = path.startsWith("/test/");
        String endpoint = path.substring(test ? 6 : 1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String function = null;
        if (endpoint.equals("cgi/webservice.pl")) {
            try {
                function = MAPPER.readTree(body).path("function").asText(null);
            } catch (IOException notJson) {
                // answered as a bad request below
            }
        }
        Integer fail = null;
        for (String key : new String[] {path, endpoint, endpoint.split("/")[0], function}) {
            if (fail == null && key != null) {
                fail = failing.get(key);
            }
            Long hold = key == null ? null : holds.remove(key);
            if (hold != null) {
                try {
                    Thread.sleep(hold);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (fail != null && fail == 0) {
            received.add(new Received(test ? "test" : "prod", ex.getRequestMethod(), endpoint, function,
                    ex.getRequestURI().getQuery(), body, 0));
            ex.close();
            return;
        }
        Reply reply;
        try {
            reply = fail != null ? text(fail, "Stand-in failure") : route(ex, test, endpoint, body);
        } catch (Exception e) {
            reply = text(500, e.toString());
        }
        received.add(new Received(test ? "test" : "prod", ex.getRequestMethod(), endpoint, function,
                ex.getRequestURI().getQuery(), body, reply.status));
        if (log) {
            System.out.println((test ? "test " : "prod ") + ex.getRequestMethod() + " " + endpoint
                    + (function != null ? " " + function : "") + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, boolean test, String endpoint, String body) throws Exception {
        String method = ex.getRequestMethod();
        boolean post = method.equals("POST");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + (test ? "/test" : "");
        if (endpoint.equals("wgen/dwrcache.zip") || endpoint.equals("wgen/dwrcache.md5.txt")) {
            if (post) {
                return text(405, "GET only");
            }
            byte[] zip = zips.computeIfAbsent(base, b -> zip(b, test));
            return endpoint.endsWith(".zip") ? new Reply(200, "application/zip", zip) : text(200, md5(zip) + "\n");
        } else if (endpoint.equals("cgi/webservice.pl")) {
            if (!post || !"ver=2".equals(ex.getRequestURI().getQuery())) {
                return text(400, "POST with ver=2 expected");
            }
            return new Reply(200, "application/json", MAPPER.writeValueAsBytes(webService(body)));
        } else if (endpoint.startsWith("photos/")) {
            String[] parts = endpoint.split("/", 3);
            Site site = parts.length == 3 ? site(parts[1]) : null;
            if (post || site == null || !Arrays.asList(site.photos).contains(parts[2])) {
                return text(404, "No such photo");
            }
            return new Reply(200, "image/png", png(parts[2]));
        } else if (!test && FUNCTIONS.contains(endpoint)) {
            if (!post) {
                return text(405, "POST only");
            }
            JsonNode json;
            try {
                json = MAPPER.readTree(body);
            } catch (IOException e) {
                return message(400, "Body is not JSON");
            }
            return json == null || !json.isObject() ? message(400, "Body is not a JSON object") : function(endpoint, json);
        }
        return text(404, "Not found");
    }

    // ---- site list

    private byte[] zip(String base, boolean test) {
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode parts = root.putArray("return");
        ArrayNode sites = parts.addObject().putObject("return").putArray("rows");
        ArrayNode floods = parts.addObject().putObject("return").putArray("rows");
        ArrayNode surveys = parts.addObject().putArray("return");
        ArrayNode images = parts.addObject().putArray("return");
        ArrayNode basins = parts.addObject().putArray("return");
        ArrayNode points = parts.addObject().putObject("return").putArray("sites");
        ObjectNode gauges = parts.addObject().putObject("return").putObject("rows");
        Map<String, ArrayNode> basinStations = new LinkedHashMap<>();
        for (Site s : SITES) {
            String mark = test ? " (TEST)" : "";
            sites.addObject().put("station", s.id).put("stname", s.name + mark).put("shortname", s.shortName + mark)
                    .put("latitude", s.lat).put("longitude", s.lon).put("stntype", s.type);
            if (s.flood != null) {
                floods.addObject().put("station", s.id).put("text", s.flood);
            }
            if (s.photos.length > 0) {
                ArrayNode files = images.addObject().put("station", s.id).putObject("tables").putArray("site");
                for (String photo : s.photos) {
                    files.addObject().put("filename", base + "/photos/" + s.id + "/" + photo);
                }
                files.addObject().put("caption", "entry without a file");
            }
            basinStations.computeIfAbsent(s.basin, b -> MAPPER.createArrayNode()).add(s.id);
            if (s.crossSection > 0) {
                String[] levels = s.flood.split(",");
                double max = Double.parseDouble(levels[levels.length - 1]) + 1.5;
                double min = Math.max(0, s.var(100, 100).base - 2.5);
                ArrayNode slices = s.crossSection == 1
                        ? surveys.addObject().put("station", s.id + " ").putObject("sections").putArray("1")
                        : points.addObject().put("site", s.id).putArray("points");
                for (int i = 0; i <= 12; i++) {
                    double chain = i * 5 + (s.crossSection == 1 ? 0 : 0.5);
                    double rl = round(min + (max - min) * Math.pow((i - 6) / 6.0, 2));
                    if (s.crossSection == 1) {
                        slices.addObject().put("chain", chain).put("rl", rl);
                    } else {
                        slices.addObject().put("vt", chain).put("vf", rl);
                    }
                }
                gauges.putObject(s.id).putObject("GAUGE100").putObject("0")
                        .put("text", "max=" + round(max) + ",min=" + round(min));
            }
        }
        basinStations.forEach((name, stations) -> basins.addObject().put("value_decode", name).set("stations", stations));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("dwrcache.json");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(MAPPER.writeValueAsBytes(root));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] png(String name) throws IOException {
        int width = 160, height = 120;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, name.hashCode() & 0xffffff);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- web service

    private ObjectNode webService(String body) {
        ObjectNode answer = MAPPER.createObjectNode();
        try {
            JsonNode request = MAPPER.readTree(body);
            JsonNode params = request.path("params");
            String function = request.path("function").asText();
            if (function.equals("get_latest_ts_values")) {
                answer.put("error_num", 0).set("return", latest(params));
            } else if (function.equals("get_ts_traces")) {
                answer.put("error_num", 0).putObject("return").putArray("traces").add(traces(params));
            } else {
                throw new IllegalArgumentException("Unknown function " + function);
            }
        } catch (Exception e) {
            answer.removeAll();
            answer.put("error_num", 1).put("error_msg", e.getMessage());
        }
        return answer;
    }

    private ObjectNode latest(JsonNode params) {
        ObjectNode result = MAPPER.createObjectNode();
        long now = System.currentTimeMillis();
        for (String id : params.path("site_list").asText().split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            Site site = site(id);
            ArrayNode traces = result.putArray(id);
            for (JsonNode trace : params.path("trace_list")) {
                int to = trace.path("varto").asInt();
                Var v = site == null ? null : site.var((int) trace.path("varfrom").asDouble(), to);
                ObjectNode out = traces.addObject().put("site", id).put("varfrom", trace.path("varfrom").asText()).put("varto", to);
                if (v == null) {
                    out.put("error_num", 126).put("error_msg", site == null ? "Site not found" : "No data for variable " + to);
                    continue;
                }
                ArrayNode values = out.putArray("values");
                long end = now - site.lagMinutes * MINUTE;
                if (v.kind == DAILY) {
                    int dayStart = Integer.parseInt(trace.path("daystart").asText(v.to == 154 ? "0000" : "0900").substring(0, 2));
                    ZonedDateTime endTime = Instant.ofEpochMilli(end).atZone(ZONE);
                    ZonedDateTime start = endTime.truncatedTo(ChronoUnit.DAYS).withHour(dayStart);
                    if (start.isAfter(endTime)) {
                        start = start.minusDays(1);
                    }
                    long boundary = start.toInstant().toEpochMilli();
                    addLatest(values, "time_end", boundary, value(site, v, boundary - 1), value(site, v, boundary - 1 - DAY), "100");
                    if ("1".equals(trace.path("accum_partial").asText()) && end > boundary) {
                        double sofar = round(value(site, v, end) * (end - boundary) / DAY);
                        addLatest(values, "time_end", end, sofar, sofar, "151");
                    }
                } else {
                    long t = Math.floorDiv(end, STEP) * STEP;
                    addLatest(values, "time", t, value(site, v, t), value(site, v, t - HOUR), "100");
                }
            }
        }
        return result;
    }

    private static void addLatest(ArrayNode values, String timeKey, long time, double v, double before, String quality) {
        double change = v - before;
        String trend = Math.abs(change) < 0.0005 ? "0" : change > 0 ? "+" : "-";
        values.addObject().put("v", v).put("p", quality).put("trend", trend).put(timeKey, format(time));
    }

    private ObjectNode traces(JsonNode params) {
        String id = params.path("site_list").asText();
        Site site = site(id);
        int from = params.path("varfrom").asInt(), to = params.path("varto").asInt();
        Var v = site == null ? null : site.var(from, to);
        if (v == null) {
            throw new IllegalArgumentException("No trace for site " + id + " variable " + from + "->" + to);
        }
        long start = parse(params.path("start_time").asText());
        long end = parse(params.path("end_time").asText());
        long dataEnd = Math.min(end, System.currentTimeMillis() - site.lagMinutes * MINUTE);
        String dataType = params.path("data_type").asText("point");
        ObjectNode out = MAPPER.createObjectNode().put("site", id).put("varfrom", from).put("varto", to);
        ArrayNode trace = out.putArray("trace");
        if (dataType.equals("point")) {
            checkSize(end - start, STEP);
            for (long t = Math.floorDiv(start + STEP - 1, STEP) * STEP; t <= dataEnd; t += STEP) {
                trace.addObject().put("t", format(t)).put("v", value(site, v, t)).put("p", 100);
            }
            return out;
        }
        if (!Arrays.asList("mean", "max", "min").contains(dataType)) {
            throw new IllegalArgumentException("Unsupported data_type " + dataType);
        }
        ChronoUnit unit = ChronoUnit.valueOf(params.path("interval").asText().toUpperCase() + "S");
        int multiplier = Math.max(1, params.path("multiplier").asInt(1));
        checkSize(end - start, unit.getDuration().toMillis() * multiplier);
        ZonedDateTime bucket = Instant.ofEpochMilli(start).atZone(ZONE);
        while (bucket.toInstant().toEpochMilli() < end) {
            ZonedDateTime next = bucket.plus(multiplier, unit);
            long from0 = bucket.toInstant().toEpochMilli();
            long to0 = Math.min(next.toInstant().toEpochMilli(), end);
            double sum = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
            int n = 0;
            for (long t = Math.floorDiv(from0 + STEP - 1, STEP) * STEP; t < to0 && t <= dataEnd; t += STEP, n++) {
                double value = value(site, v, t);
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
            ObjectNode point = trace.addObject().put("t", format(from0));
            if (n == 0) {
                point.put("v", 0).put("p", 255);
            } else {
                point.put("v", round(dataType.equals("mean") ? sum / n : dataType.equals("max") ? max : min)).put("p", 100);
            }
            bucket = next;
        }
        return out;
    }

    private static void checkSize(long range, long step) {
        if (range < 0 || range / step > 100000) {
            throw new IllegalArgumentException("Time range too large or reversed");
        }
    }

    /** Smooth deterministic series; DAILY variables hold their day's total all day long. */
    static double value(Site site, Var v, long t) {
        double phase = ((site.id + v.to).hashCode() & 0xffff) / 65536.0 * 2 * Math.PI;
        if (v.kind == DAILY) {
            long local = t + ZONE.getRules().getOffset(Instant.ofEpochMilli(t)).getTotalSeconds() * 1000L;
            long day = Math.floorDiv(local - (v.to == 154 ? 0 : 9) * HOUR, DAY);
            return round(Math.max(0, v.base + v.amp * Math.sin(2 * Math.PI * day / v.periodDays + phase)));
        }
        double x = v.base + v.amp * (Math.sin(2 * Math.PI * t / (v.periodDays * DAY) + phase) + 0.1 * Math.sin(2 * Math.PI * t / DAY + phase));
        return v.kind == STATUS ? Math.max(0, Math.min(2, Math.floor(x))) : round(x);
    }

    static double round(double x) {
        return Math.round(x * 1000) / 1000.0;
    }

    static String format(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    static long parse(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZONE).toInstant().toEpochMilli();
    }

    static Site site(String id) {
        for (Site s : SITES) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    // ---- binding function and alerts backend

    private Reply function(String endpoint, JsonNode body) {
        String device = textField(body, "deviceid");
        switch (endpoint) {
            case "register-binding-prod": {
                String identity = textField(body, "identity");
                String type = textField(body, "BindingType");
                if (identity == null || textField(body, "Address") == null || type == null) {
                    return message(400, "identity, Address and BindingType are required");
                }
                if (!Arrays.asList("fcm", "gcm", "apn").contains(type)) {
                    return message(400, "Unknown BindingType " + type);
                }
                bindings.put(identity, body);
                return message(200, "Binding created for " + identity);
            }
            case "register-device": {
                String result = textField(body, "registrationresult");
                if (device == null || result == null) {
                    return message(400, "deviceid and registrationresult are required");
                }
                devices.put(device, result);
                return message(200, "Device " + device + " registered");
            }
            case "init-alerts": {
                if (device == null || !body.path("alerts").isArray()) {
                    return message(400, "deviceid and alerts are required");
                }
                Map<Integer, JsonNode> map = new LinkedHashMap<>();
                for (JsonNode alert : body.path("alerts")) {
                    String problem = checkAlert(alert);
                    if (problem != null) {
                        return message(400, problem);
                    }
                    map.put(alert.get("alertid").asInt(), alert);
                }
                alerts.put(device, new ConcurrentHashMap<>(map));
                return message(200, map.size() + " alerts stored for " + device);
            }
            default: {
                String method = textField(body, "method");
                JsonNode alert = body.path("watchItem");
                String problem = device == null || method == null ? "deviceid, method and watchItem are required" : checkAlert(alert);
                if (problem != null) {
                    return message(400, problem);
                }
                Map<Integer, JsonNode> map = alerts.computeIfAbsent(device, d -> new ConcurrentHashMap<>());
                int id = alert.get("alertid").asInt();
                if (method.equals("insert")) {
                    if (map.putIfAbsent(id, alert) != null) {
                        return message(409, "Alert " + id + " already exists");
                    }
                } else if (method.equals("update") || method.equals("delete")) {
                    if (!map.containsKey(id)) {
                        return message(404, "No alert " + id + " for " + device);
                    }
                    if (method.equals("update")) {
                        map.put(id, alert);
                    } else {
                        map.remove(id);
                    }
                } else {
                    return message(400, "Unknown method " + method);
                }
                return message(200, "Alert " + id + (method.equals("insert") ? " inserted" : " " + method + "d"));
            }
        }
    }

    private static String checkAlert(JsonNode alert) {
        for (String key : new String[] {"alertid", "from", "to"}) {
            if (!alert.path(key).isInt()) {
                return "Alert needs an integer " + key;
            }
        }
        if (!alert.path("value").isNumber()) {
            return "Alert needs a numeric value";
        }
        if (!Arrays.asList(">", "<").contains(alert.path("operator").asText())) {
            return "Alert operator must be > or <";
        }
        // The site name is optional: the app sends none for a watch edited or deleted from its list.
        if (textField(alert, "siteid") == null || alert.has("sitename") && !alert.path("sitename").isTextual()) {
            return "Alert needs a siteid and a text sitename";
        }
        return null;
    }

    private static String textField(JsonNode node, String key) {
        JsonNode value = node.get(key);
        return value == null || !value.isTextual() || value.asText().isBlank() ? null : value.asText();
    }

    private static Reply message(int status, String message) {
        try {
            return new Reply(status, "application/json", MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("message", message)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
