/*
 * A stand-in for the school's web service, which can't be had here. It answers the app's
 * requests (the paths called in util/Util.java) from its own sample data in data.json, over
 * plain HTTP on 127.0.0.1 and a free port. Every answer is computed from that data and the
 * request. Test class path only; the data file is read afresh by each start().
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolWebService {
    private static final String DATA_FILE = "stubs/server/webservice/data.json";
    private static final String BASE = "/webservices/";

    private final HttpServer server;
    private final JSONObject data;
    private final Map<Integer, String> fcmIds = new HashMap<Integer, String>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private SchoolWebService(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Reads data.json (relative to the project root) and starts serving. */
    public static SchoolWebService start() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        SchoolWebService service;
        try {
            service = new SchoolWebService(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad " + DATA_FILE + ": " + e.getMessage(), e);
        }
        service.server.start();
        return service;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves the bus's fix to (lat, lng) and makes it fresh (age 0 minutes). */
    public synchronized void moveBus(int vehId, double lat, double lng) {
        try {
            JSONObject bus = find("buses", "vehId", vehId);
            if (bus == null) {
                throw new IllegalArgumentException("No bus " + vehId);
            }
            bus.put("lat", lat).put("lng", lng).put("ageMin", 0);
            bus.put("location", String.format(Locale.ROOT, "(%.4f,%.4f)", lat, lng));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the speed text that the bus's live rows carry. */
    public synchronized void setSpeed(int vehId, String speed) {
        try {
            find("buses", "vehId", vehId).put("speed", speed);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The push id kept for the user: null if never set, "" once cleared. */
    public synchronized String fcmId(int usrId) {
        return fcmIds.get(usrId);
    }

    /** How many requests came for a path under url(), e.g. "users/authenticateAndroidUser". */
    public synchronized int requests(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
        Object body;
        int code = 200;
        synchronized (this) {
            Integer n = counts.get(name);
            counts.put(name, n == null ? 1 : n + 1);
            try {
                body = path.startsWith(BASE) ? answer(name, query(exchange.getRequestURI().getRawQuery())) : null;
                if (body == null) {
                    code = 404;
                    body = "{\"status\":\"Not Found\"}";
                }
            } catch (JSONException e) {
                code = 500;
                body = "{\"status\":\"Server Error\"}";
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer for one path, or null for an unknown path. */
    private Object answer(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "users/authenticateAndroidUser":
                return signIn(q.get("usrName"), q.get("pwd"));
            case "vehicleTracker/validateToken":
                return validateToken(q.get("token"));
            case "gpstransactionLive/getAllDataForZicom": {
                int org = num(q, "orgId");
                int dep = num(q, "depId");
                JSONArray rows = new JSONArray();
                JSONArray buses = data.getJSONArray("buses");
                for (int i = 0; i < buses.length(); i++) {
                    JSONObject bus = buses.getJSONObject(i);
                    if (bus.getInt("orgId") == org && (dep == 0 || bus.getInt("depId") == dep)) {
                        rows.put(row(bus, find("routes", "vehId", bus.getInt("vehId"))));
                    }
                }
                return new JSONObject().put("data", rows);
            }
            case "gpstransactionLive/getAllDataForAssetV2":
                return assetLive(num(q, "rasId"));
            case "vehicleTracker/vehicleDataByToken": {
                JSONObject token = findText("tokens", "token", q.get("token"));
                JSONArray rows = new JSONArray();
                JSONArray vehIds = token == null ? new JSONArray() : token.getJSONArray("vehIds");
                for (int i = 0; i < vehIds.length(); i++) {
                    JSONObject bus = find("buses", "vehId", vehIds.getInt(i));
                    if (bus != null) {
                        rows.put(row(bus, find("routes", "vehId", bus.getInt("vehId"))));
                    }
                }
                return listAnswer(rows);
            }
            case "vehicle/getLatestLocationByVehId": {
                JSONObject bus = find("buses", "vehId", num(q, "vehId"));
                if (bus == null) {
                    return status("FAILURE");
                }
                JSONArray rows = new JSONArray().put(row(bus, find("routes", "vehId", bus.getInt("vehId"))));
                return status("SUCCESS").put("data", rows);
            }
            case "users/seteTechSchoolBusFcmAndroidId": {
                int usr = num(q, "usr");
                String androidId = q.get("androidId");
                if (usr < 0 || androidId == null) {
                    return status("FAILURE");
                }
                fcmIds.put(usr, androidId);
                return status("SUCCESS");
            }
            case "geofence/getRoutesForZicom":
                return routes(num(q, "org"), num(q, "dep"), null);
            case "geofence/getRoutesForAsset": {
                JSONObject asset = find("assets", "rasId", num(q, "ras"));
                if (asset == null || asset.getInt("orgId") != num(q, "org")) {
                    return listAnswer(new JSONArray());
                }
                return routes(asset.getInt("orgId"), 0, asset.getInt("routeId"));
            }
            case "geofence/getPois":
                return stops(num(q, "org"), num(q, "geg"));
            case "alertSystem/getNotificationsDataV2": {
                String flag = q.get("usrRasFlag");
                String key = "R".equals(flag) ? "ras" : "U".equals(flag) ? "usr" : null;
                if (key == null) {
                    return listAnswer(new JSONArray());
                }
                return newest("notifications", key, num(q, "usr"), num(q, "maxResults"), "message", "date");
            }
            case "alertSystem/getMySms":
                return newest("sms", "ras", num(q, "ras"), num(q, "maxResults"), "sms", "requestDate");
            default:
                return null;
        }
    }

    private JSONObject signIn(String userName, String password) throws JSONException {
        JSONObject user = findText("users", "usrName", userName);
        if (user == null || !user.getString("pwd").equals(password)) {
            return status("Invalid User Name or Password");
        }
        StringBuilder p = new StringBuilder();
        p.append(user.getInt("orgId")).append(':').append(user.getInt("depId")).append(':')
                .append(user.getInt("group")).append(':').append(user.getInt("usrId")).append(':')
                .append(user.getString("usrName")).append(':').append(user.getString("role"));
        JSONObject asset = user.has("rasId") ? find("assets", "rasId", user.getInt("rasId")) : null;
        JSONObject route = asset == null ? null : find("routes", "routeId", asset.getInt("routeId"));
        JSONObject bus = route == null ? null : find("buses", "vehId", route.getInt("vehId"));
        if (bus != null) {
            JSONObject info = routeInfo(route);
            p.append(':').append(asset.getInt("rasId")).append(':').append(route.getInt("routeId"))
                    .append(':').append(route.getString("routeName")).append(':').append(bus.getInt("vehId"))
                    .append(':').append(bus.getString("vehName")).append(':').append(bus.getString("vehNumber"))
                    .append(':').append(info.getString("origin")).append(':').append(info.getString("destination"));
        }
        return status("SUCCESS").put("params", p.toString());
    }

    private JSONObject validateToken(String tokenText) throws JSONException {
        JSONObject token = findText("tokens", "token", tokenText);
        if (token == null) {
            return status("Invalid Token");
        }
        String params = "TOKEN:" + token.getString("token") + ":" + token.getInt("group") + ":" + token.getInt("usrId");
        return status("SUCCESS").put("params", params);
    }

    private JSONObject assetLive(int rasId) throws JSONException {
        JSONObject asset = find("assets", "rasId", rasId);
        if (asset == null) {
            return status("Student not found");
        }
        JSONObject route = find("routes", "routeId", asset.getInt("routeId"));
        JSONObject bus = route == null ? null : find("buses", "vehId", route.getInt("vehId"));
        if (bus == null) {
            return status("No bus is assigned to this student's route");
        }
        return status("SUCCESS").put("data", new JSONArray().put(row(bus, route)));
    }

    /** One live row for a bus; route (may be null) gives RouteName and RouteType. */
    private JSONObject row(JSONObject bus, JSONObject route) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("Lat", bus.getDouble("lat"));
        r.put("Lng", bus.getDouble("lng"));
        r.put("Timestamp", timeAgo(bus.getDouble("ageMin")));
        r.put("VehNumber", bus.getString("vehNumber"));
        r.put("VehName", bus.getString("vehName"));
        r.put("VehId", bus.getInt("vehId"));
        r.put("Speed", bus.getString("speed"));
        r.put("Location", bus.getString("location"));
        r.put("Violations", bus.getString("violations"));
        r.put("Stoppage", bus.getString("stoppage"));
        r.put("Status", bus.getString("status"));
        r.put("RouteName", route == null ? "-" : route.getString("routeName"));
        r.put("RouteType", route == null ? "-" : route.getString("routeType"));
        return r;
    }

    /** Routes whose bus belongs to org (and to dep unless dep is 0); only routeId if not null. */
    private JSONArray routes(int org, int dep, Integer routeId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            JSONObject bus = find("buses", "vehId", route.getInt("vehId"));
            if (bus != null && bus.getInt("orgId") == org && (dep == 0 || bus.getInt("depId") == dep)
                    && (routeId == null || route.getInt("routeId") == routeId)) {
                out.put(routeInfo(route));
            }
        }
        return listAnswer(out);
    }

    /** The route as listed: its bus, and its first and last stop as origin and destination. */
    private JSONObject routeInfo(JSONObject route) throws JSONException {
        JSONObject bus = find("buses", "vehId", route.getInt("vehId"));
        JSONArray ids = route.getJSONArray("stops");
        JSONObject first = find("stops", "gofId", ids.getInt(0));
        JSONObject last = find("stops", "gofId", ids.getInt(ids.length() - 1));
        return new JSONObject().put("routeId", route.getInt("routeId")).put("routeName", route.getString("routeName"))
                .put("vehId", bus.getInt("vehId")).put("vehNumber", bus.getString("vehNumber"))
                .put("origin", first.getString("gofName")).put("destination", last.getString("gofName"))
                .put("originId", first.getInt("gofId")).put("destinationId", last.getInt("gofId"));
    }

    /** The stops of route geg, in route order, if its bus belongs to org. */
    private JSONArray stops(int org, int geg) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject route = find("routes", "routeId", geg);
        JSONObject bus = route == null ? null : find("buses", "vehId", route.getInt("vehId"));
        if (bus != null && bus.getInt("orgId") == org) {
            JSONArray ids = route.getJSONArray("stops");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject stop = find("stops", "gofId", ids.getInt(i));
                out.put(new JSONObject().put("gofId", stop.getInt("gofId"))
                        .put("gofName", stop.getString("gofName")).put("gofPoints", stop.getString("points")));
            }
        }
        return listAnswer(out);
    }

    /** Entries of list whose key equals id, newest first, at most max (all if max < 0). */
    private JSONArray newest(String list, String key, int id, int max, String textKey, String dateKey)
            throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt(key, -1) == id) {
                found.add(all.getJSONObject(i));
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(a.optDouble("ageMin"), b.optDouble("ageMin")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size() && (max < 0 || i < max); i++) {
            JSONObject e = found.get(i);
            out.put(new JSONObject().put(textKey, e.getString(textKey)).put(dateKey, timeAgo(e.getDouble("ageMin"))));
        }
        return listAnswer(out);
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /** [{"status":"SUCCESS"},{"data":[...]}], or [{"status":"FAILURE"}] when nothing was found. */
    private static JSONArray listAnswer(JSONArray rows) throws JSONException {
        if (rows.length() == 0) {
            return new JSONArray().put(status("FAILURE"));
        }
        return new JSONArray().put(status("SUCCESS")).put(new JSONObject().put("data", rows));
    }

    /** The first entry of data[list] whose text key equals value, or null. */
    private JSONObject findText(String list, String key, String value) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The first entry of data[list] whose integer key equals id, or null. */
    private JSONObject find(String list, String key, int id) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt(key, -1) == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Now minus the given minutes, as dd-MM-yyyy HH:mm:ss local time. */
    private static String timeAgo(double minutes) {
        long when = System.currentTimeMillis() - (long) (minutes * 60000);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ROOT).format(new Date(when));
    }

    /** An integer query value, or -1 when it is missing or not a number. */
    private static int num(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(key, value);
            }
        }
        return q;
    }
}
