/*
 * Stand-in for the app's backend server, which can't be had: a small replacement written for this
 * project on the JDK's HTTP server and Gson. It serves the search over the estates of its data
 * file (stubs/backend/estates.json, or the path in the system property backend.data), users and
 * sessions (cookie), the Merkliste, agent requests, call tracking, the ad meta XML, own offer and
 * search listings with their images and video, place suggestions, images (drawn as solid-colour
 * PNGs) and the app's small web pages. State is kept in memory.
 * Start: java -cp <classes>:<gson> backend.BackendServer [port]   (default 18765, loopback only)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    public static final int DEFAULT_PORT = 18765;
    static final String SESSION_COOKIE = "PHPSESSID";

    private final HttpServer server;
    private final ExecutorService executor;
    final Store store;
    private final Search search;

    private BackendServer(int port, String dataFile) throws IOException {
        store = new Store(dataFile);
        search = new Search(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    Request r = new Request(ex);
                    synchronized (store) {
                        route(r);
                    }
                } catch (RuntimeException | Error e) {
                    e.printStackTrace();
                    byte[] msg = String.valueOf(e).getBytes(Request.UTF8);
                    ex.sendResponseHeaders(500, msg.length);
                    ex.getResponseBody().write(msg);
                } finally {
                    ex.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the loopback port (0: any free port) with the data file of backend.data. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, System.getProperty("backend.data", "stubs/backend/estates.json"));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The agent requests received (their parameters), oldest first. */
    public List<Map<String, String>> getRequests() {
        synchronized (store) {
            return new ArrayList<Map<String, String>>(store.requests);
        }
    }

    /** How often a call to the agent of this estate was tracked. */
    public int getCallCount(long objid) {
        synchronized (store) {
            Integer n = store.calls.get(objid);
            return n == null ? 0 : n;
        }
    }

    /** The search alerts by push token: q, interval, deviceId, search_near and the hit count when last sent. */
    public Map<String, Map<String, String>> getAlerts() {
        synchronized (store) {
            return new LinkedHashMap<String, Map<String, String>>(store.alerts);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend listening on http://localhost:" + s.getPort());
    }

    // --- routing ---

    private void route(Request r) throws IOException {
        String p = r.path;
        long uid = session(r);
        if (p.equals("/api/suche_v13.php") || p.equals("/api/gettreffer_v13.php")) suche(r, uid);
        else if (p.equals("/api/login.php")) login(r);
        else if (p.equals("/api/ping.php")) r.sendJson(rc(0, uid));
        else if (p.equals("/api/register.php")) register(r, uid);
        else if (p.equals("/api/sendpassword.php")) sendPassword(r, uid);
        else if (p.equals("/api/merkliste_v13.php")) merkliste(r, uid);
        else if (p.equals("/api/anfrage.php")) anfrage(r, uid);
        else if (p.equals("/api/track_call.php")) trackCall(r, uid);
        else if (p.equals("/api/iphone_werbung.php")) werbung(r);
        else if (p.equals("/api/immoinserieren.php")) offerListing(r, uid);
        else if (p.equals("/api/immosucheinserieren.php")) searchListing(r, uid);
        else if (p.equals("/api/inserate.php")) inserate(r, uid);
        else if (p.equals("/api/delete_object.php")) deleteObject(r, uid);
        else if (p.equals("/api/deactivate.php")) deactivate(r, uid);
        else if (p.equals("/api/suggest_search.php") || p.equals("/api/suggest.php")) suggest(r);
        else if (p.startsWith("/img/")) r.send(200, "image/png", image(p.substring(5)));
        else if (p.equals("/www/bilder_preview.php")) preview(r);
        else if (p.startsWith("/video/")) video(r);
        else if (!page(r)) r.send(404, "text/plain; charset=UTF-8", "not found".getBytes(Request.UTF8));
    }

    /** The session's user id (0: none); a request without a known session cookie gets a new one. */
    private long session(Request r) {
        String id = r.cookie(SESSION_COOKIE);
        if (id == null || !store.sessions.containsKey(id)) {
            id = store.newSession();
            r.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
        }
        r.ex.setAttribute("session", id);
        return store.sessions.get(id);
    }

    private void setSessionUser(Request r, long uid) {
        store.sessions.put((String) r.ex.getAttribute("session"), uid);
    }

    static JsonObject header(int returncode, long uid) {
        JsonObject h = new JsonObject();
        h.addProperty("returncode", returncode);
        h.addProperty("wnn_uid", uid);
        h.addProperty("version", "13");
        JsonObject response = new JsonObject();
        response.add("responseheader", h);
        return response;
    }

    static String rc(int returncode, long uid) {
        return rcObject(returncode, uid).toString();
    }

    private static JsonObject rcObject(int returncode, long uid) {
        JsonObject root = new JsonObject();
        root.add("response", header(returncode, uid));
        return root;
    }

    // --- search ---

    private void suche(Request r, long uid) throws IOException {
        String q = r.param("q");
        List<Store.Estate> hits = search.find(q, r.param("sort"));
        String token = r.text("android_push_token");
        if (token != null) {
            // the search alert: the device's token, its query and how often it is told
            Map<String, String> alert = new LinkedHashMap<String, String>();
            alert.put("q", q);
            alert.put("interval", r.param("interval"));
            alert.put("deviceId", r.param("deviceId"));
            alert.put("search_near", r.param("search_near")); // 1: around the device's location
            alert.put("count", String.valueOf(hits.size()));
            store.alerts.put(token, alert);
        }
        int rows = r.path.endsWith("gettreffer_v13.php") ? 0 : r.integer("rows", 10);
        r.sendJson(search.reply(hits, q, r.integer("start", 0), rows, uid, 0, r.base()).toString());
    }

    // --- users ---

    private void login(Request r) throws IOException {
        Store.User u = store.check(r.text("email"), r.param("password"));
        if (u == null) {
            setSessionUser(r, 0);
            r.sendJson(rc(0, 0));
            return;
        }
        setSessionUser(r, u.uid);
        JsonObject root = rcObject(1, u.uid);
        JsonObject user = new JsonObject();
        user.addProperty("vorname", u.vorname);
        user.addProperty("nachname", u.nachname);
        user.addProperty("anrede", u.anrede);
        user.addProperty("telefon", u.telefon);
        root.getAsJsonObject("response").add("user", user);
        r.sendJson(root.toString());
    }

    private void register(Request r, long uid) throws IOException {
        String email = r.text("email");
        // the registration is a POSTed form: a password in the URL is not taken
        String password = "POST".equalsIgnoreCase(r.ex.getRequestMethod()) ? r.param("password") : null;
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
            r.sendJson(rc(-1, uid));
        } else if (store.userByEmail(email) != null) {
            r.sendJson(rc(-2, uid));
        } else {
            store.addUser(email, password, "1".equals(r.param("newsletter")));
            r.sendJson(rc(0, uid));
        }
    }

    private void sendPassword(Request r, long uid) throws IOException {
        Store.User u = store.userByEmail(r.text("email"));
        if (u == null) {
            r.sendJson(rc(0, uid));
        } else {
            store.outbox.add(u.email);
            r.sendJson(rc(1, uid));
        }
    }

    // --- Merkliste ---

    private void merkliste(Request r, long uid) throws IOException {
        Store.User u = store.userById(uid);
        String action = r.param("ACTION");
        if ("LIST".equals(action)) {
            List<Store.Estate> list = new ArrayList<Store.Estate>();
            if (u != null) {
                for (Long id : u.merkliste) {
                    Store.Estate e = store.estates.get(id);
                    if (e != null && e.searchable()) list.add(e);
                }
            }
            r.sendJson(search.reply(list, "", 0, list.size(), uid, u == null ? -1 : 0, r.base()).toString());
            return;
        }
        Double oid = r.number("OID");
        if (u == null || oid == null) {
            r.sendJson(rc(-1, uid));
        } else if ("ADD".equals(action) && store.estates.containsKey(oid.longValue())) {
            u.merkliste.add(oid.longValue());
            r.sendJson(rc(0, uid));
        } else if ("DEL".equals(action)) {
            u.merkliste.remove(oid.longValue());
            r.sendJson(rc(0, uid));
        } else {
            r.sendJson(rc(-1, uid));
        }
    }

    // --- agent requests, calls, ads ---

    private void anfrage(Request r, long uid) throws IOException {
        Double oid = r.number("OID");
        String email = r.text("email");
        if (oid == null || !store.estates.containsKey(oid.longValue()) || email == null || !email.contains("@")) {
            r.sendJson(rc(0, uid));
            return;
        }
        Map<String, String> req = new LinkedHashMap<String, String>(r.params);
        req.put("uid", String.valueOf(uid));
        store.requests.add(req);
        r.sendJson(rc(1, uid));
    }

    private void trackCall(Request r, long uid) throws IOException {
        Double oid = r.number("OID");
        if (oid == null || !store.estates.containsKey(oid.longValue())) {
            r.sendJson(rc(0, uid));
            return;
        }
        Integer n = store.calls.get(oid.longValue());
        store.calls.put(oid.longValue(), n == null ? 1 : n + 1);
        r.sendJson(rc(1, uid));
    }

    /** The ad meta XML for a position; each request is one impression of that device and position. */
    private void werbung(Request r) throws IOException {
        String pos = r.text("pos");
        JsonObject ad = pos == null ? null : store.ads.get(pos);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<werbung>");
        if (ad == null) {
            x.append("<maximum_show_times>0</maximum_show_times><counter>0</counter>");
        } else {
            String key = r.param("device_id") + "|" + pos;
            Integer shown = store.adCounter.get(key);
            int counter = shown == null ? 0 : shown;
            store.adCounter.put(key, counter + 1);
            x.append("<media><![CDATA[").append(r.base()).append("/img/ad-").append(pos).append(".png]]></media>");
            x.append("<media_high><![CDATA[").append(r.base()).append("/img/ad-").append(pos).append("@2x.png]]></media_high>");
            String link = ad.get("link").getAsString();
            x.append("<link><![CDATA[").append(link.startsWith("/") ? r.base() + link : link).append("]]></link>");
            x.append("<maximum_show_times>").append(ad.get("maximum_show_times").getAsInt()).append("</maximum_show_times>");
            x.append("<counter>").append(counter).append("</counter>");
            x.append("<hide_if_clicked>").append(ad.get("hide_if_clicked").getAsBoolean()).append("</hide_if_clicked>");
        }
        x.append("</werbung>\n");
        r.send(200, "text/xml; charset=UTF-8", x.toString().getBytes(Request.UTF8));
    }

    // --- own listings ---

    /** The user a listing request acts for: the session, wnn_uid with the e-mail's md5, or e-mail and password. */
    private Store.User actor(Request r, long uid) {
        Store.User u = store.userById(uid);
        if (u != null) return u;
        Double wnn = r.number("wnn_uid");
        if (wnn != null) {
            Store.User w = store.userById(wnn.longValue());
            String md5 = r.text("md5");
            if (w != null && md5 != null && md5.replaceFirst("^0+", "").equals(Store.md5(w.email))) return w;
        }
        return store.check(r.text("email"), r.param("password"));
    }

    private static final String[] OFFER_NUMBERS = {"wohnflaeche", "anzahl-zimmer", "nutzflaeche", "grundflaeche",
        "verbaubare-flaeche", "kaufpreis", "heizkosten", "betriebskosten", "kaltmiete", "miete-gesamt", "kaution"};
    private static final String[] FLAGS = {"kauf", "miete", "pacht"};

    /** POST multipart /api/immoinserieren.php: creates or (with objid) updates an offer listing; 0 = OK. */
    private void offerListing(Request r, long uid) throws IOException {
        Store.User u = actor(r, uid);
        if (u == null) {
            r.sendJson(rc(-2, uid));
            return;
        }
        Store.Estate e = listing(r, u, "offer");
        if (e == null) {
            r.sendJson(rc(-1, u.uid));
            return;
        }
        for (String k : FLAGS) flag(r, e.data, k, k);
        for (String k : OFFER_NUMBERS) {
            Double d = r.number(k);
            if (d != null) e.data.add(k, k.equals("anzahl-zimmer") ? new JsonPrimitive(String.valueOf(d.floatValue())) : Store.num(d));
        }
        text(r, e.data, "name", "name");
        text(r, e.data, "beschreibung", "beschreibung");
        if (r.param("strasse") != null) e.strasse = r.text("strasse");
        e.radius = e.strasse == null ? 0 : 1;
        List<Request.Upload> images = new ArrayList<Request.Upload>();
        for (Map.Entry<String, Request.Upload> f : r.files.entrySet()) {
            if (f.getKey().startsWith("bild-")) images.add(f.getValue());
        }
        if (!images.isEmpty()) e.uploads = images;
        if (r.files.containsKey("video")) e.video = r.files.get("video");
        else if ("1".equals(r.param("video_delete"))) e.video = null;
        kontakt(r, e);
        JsonObject root = rcObject(0, u.uid);
        root.getAsJsonObject("response").addProperty("objid", e.objid);
        r.sendJson(root.toString());
    }

    /** POST /api/immosucheinserieren.php: creates or updates a search listing of the session's user; 1 = OK, -2 = not logged in. */
    private void searchListing(Request r, long uid) throws IOException {
        Store.User u = store.userById(uid);
        if (u == null) {
            r.sendJson(rc(-2, uid));
            return;
        }
        Store.Estate e = listing(r, u, "search");
        if (e == null) {
            r.sendJson(rc(-1, uid));
            return;
        }
        for (String k : FLAGS) flag(r, e.data, k, k);
        flag(r, e.data, "garten", "garten");
        flag(r, e.data, "terrasse", "terrasse");
        flag(r, e.data, "balkon", "balkon");
        String[][] numbers = {{"nutzflaeche-von", "nutzflaeche-von"}, {"nutzflaeche-bis", "nutzflaeche-bis"},
            {"grundflaeche-von", "grundflaeche-von"}, {"grundflaeche-bis", "grundflaeche-bis"},
            {"kaufpreis_bis", "kaufpreis-bis"}, {"miete_bis", "miete-bis"}, {"moebliert", "moebliert"}};
        for (String[] k : numbers) {
            Double d = r.number(k[0]);
            if (d != null) e.data.add(k[1], Store.num(d));
        }
        Double rooms = r.number("anzahl-zimmer_bis");
        if (rooms != null) e.data.addProperty("anzahl-zimmer", String.valueOf(rooms.floatValue()));
        text(r, e.data, "name", "name");
        text(r, e.data, "text", "beschreibung");
        kontakt(r, e);
        JsonObject root = rcObject(1, u.uid);
        root.getAsJsonObject("response").addProperty("objid", e.objid);
        r.sendJson(root.toString());
    }

    /** The listing to write: a new one, or the user's own one named by objid (null when not allowed). */
    private Store.Estate listing(Request r, Store.User u, String kind) {
        Double objid = r.number("objid");
        Store.Estate e;
        long now = System.currentTimeMillis();
        if (objid != null) {
            e = store.estates.get(objid.longValue());
            if (e == null || e.owner != u.uid || !kind.equals(e.kind)) return null;
        } else {
            e = new Store.Estate();
            e.objid = store.nextObjid();
            e.owner = u.uid;
            e.kind = kind;
            e.created = now;
            e.laufzeit = 10;
            e.agent = "";
            e.radius = 0;
            e.data.addProperty("privatangebot-bezahlt", 0);
            store.estates.put(e.objid, e);
        }
        e.modified = now;
        List<String> types = Request.split(r.param("objektartliste"));
        if (!types.isEmpty()) {
            for (Integer t : e.types()) e.data.remove("kat_" + t);
            for (String t : types) e.data.addProperty("kat_" + t, "1");
        }
        Double place = r.number("vkatid");
        if (place != null && store.places.containsKey(place.intValue())) e.place = place.intValue();
        return e;
    }

    private static void flag(Request r, JsonObject data, String param, String key) {
        String v = r.text(param);
        if (v != null) data.addProperty(key, "1".equals(v) ? 1 : 0);
    }

    private static void text(Request r, JsonObject data, String param, String key) {
        if (r.param(param) != null) data.addProperty(key, r.param(param));
    }

    private static void kontakt(Request r, Store.Estate e) {
        if (e.kontakt == null) e.kontakt = new JsonObject();
        for (String k : new String[] {"anrede", "vorname", "nachname", "telefon", "email"}) {
            if (r.param(k) != null) e.kontakt.addProperty(k, r.param(k));
        }
    }

    /** GET /api/inserate.php?type=offer|search: the session user's own listings. */
    private void inserate(Request r, long uid) throws IOException {
        Store.User u = store.userById(uid);
        JsonObject root = rcObject(u == null ? -1 : 0, uid);
        JsonArray result = new JsonArray();
        if (u != null) {
            String kind = "search".equals(r.param("type")) ? "search" : "offer";
            for (Store.Estate e : store.ownListings(u.uid, kind)) result.add(store.result(e, r.base()));
        }
        root.add("result", result);
        r.sendJson(root.toString());
    }

    private void deleteObject(Request r, long uid) throws IOException {
        Double id = r.number("id");
        Store.Estate e = id == null ? null : store.estates.get(id.longValue());
        if (e == null || e.kind == null || e.owner == 0 || e.owner != uid) {
            r.sendJson(rc(-1, uid));
            return;
        }
        store.estates.remove(e.objid);
        for (Store.User u : store.users.values()) u.merkliste.remove(e.objid);
        r.sendJson(rc(0, uid));
    }

    private void deactivate(Request r, long uid) throws IOException {
        Double id = r.number("id");
        Store.Estate e = id == null ? null : store.estates.get(id.longValue());
        if (e == null || !"offer".equals(e.kind)) {
            r.sendJson(rc(-1, uid));
            return;
        }
        Store.User u = store.check(r.text("email"), r.param("password"));
        if (u == null && r.text("email") == null) u = store.userById(uid);
        if (u == null || u.uid != e.owner) {
            r.sendJson(rc(-2, uid));
            return;
        }
        e.status = "0".equals(r.param("activate")) ? "OFF" : "OK";
        e.modified = System.currentTimeMillis();
        r.sendJson(rc(0, uid));
    }

    // --- places ---

    /** Places whose name or postal code starts with the text (any word of the name); popular ones for "". */
    private void suggest(Request r) throws IOException {
        String text = r.param("search") != null ? r.param("search") : r.param("q");
        text = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Store.Place> found = new ArrayList<Store.Place>();
        for (Store.Place p : store.places.values()) {
            boolean hit;
            if (text.isEmpty()) {
                hit = p.popular;
            } else {
                String name = p.ort.toLowerCase(Locale.ROOT);
                hit = (p.plz != null && p.plz.startsWith(text)) || name.startsWith(text)
                        || name.contains(" " + text) || name.contains("," + text);
            }
            if (hit) found.add(p);
        }
        final String t = text;
        Collections.sort(found, new Comparator<Store.Place>() {
            @Override
            public int compare(Store.Place a, Store.Place b) {
                // names that start with the text first, then by name
                int c = Boolean.compare(!a.ort.toLowerCase(Locale.ROOT).startsWith(t), !b.ort.toLowerCase(Locale.ROOT).startsWith(t));
                return c != 0 ? c : a.ort.compareTo(b.ort);
            }
        });
        JsonArray out = new JsonArray();
        for (Store.Place p : found) {
            JsonObject s = new JsonObject();
            s.addProperty("id", p.plz == null ? 0 : Integer.parseInt(p.plz));
            s.addProperty("suggestion", p.ort);
            s.addProperty("location_id", p.id);
            out.add(s);
        }
        JsonObject root = rcObject(0, 0);
        root.add("suggestions", out);
        r.sendJson(root.toString());
    }

    // --- web pages ---

    /** The app's small web pages (data file "pages": path -> title, paragraphs): plain HTML. */
    private boolean page(Request r) throws IOException {
        JsonObject p = store.pages.get(r.path);
        if (p == null) return false;
        String title = esc(p.get("title").getAsString());
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"UTF-8\">");
        h.append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(title).append("</title></head>\n<body><h1>")
                .append(title).append("</h1>\n");
        for (JsonElement t : p.getAsJsonArray("text")) h.append("<p>").append(esc(t.getAsString())).append("</p>\n");
        h.append("</body></html>\n");
        r.send(200, "text/html; charset=UTF-8", h.toString().getBytes(Request.UTF8));
        return true;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // --- images and video ---

    /** GET /www/bilder_preview.php?f=NAME: an uploaded image (upload/<objid>-<n>) or a drawn one. */
    private void preview(Request r) throws IOException {
        String f = r.param("f");
        if (f == null) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        Matcher m = Pattern.compile("upload/(\\d+)-(\\d+)").matcher(f);
        if (m.matches()) {
            Store.Estate e = store.estates.get(Long.valueOf(m.group(1)));
            int i = Integer.parseInt(m.group(2)) - 1;
            if (e == null || i < 0 || i >= e.uploads.size()) {
                r.send(404, "text/plain", new byte[0]);
            } else {
                byte[] b = e.uploads.get(i).bytes;
                boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
                r.send(200, png ? "image/png" : "image/jpeg", b);
            }
            return;
        }
        r.send(200, "image/png", image(f.startsWith("img/") ? f.substring(4) : f));
    }

    private void video(Request r) throws IOException {
        String id = r.path.substring(7).replace(".mp4", "");
        Store.Estate e = id.matches("\\d+") ? store.estates.get(Long.valueOf(id)) : null;
        if (e == null || e.video == null) {
            r.send(404, "text/plain", new byte[0]);
        } else {
            r.send(200, e.video.contentType != null ? e.video.contentType : "video/mp4", e.video.bytes);
        }
    }

    /** Colours that tell images apart: one per name. */
    private static final int[] PALETTE = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0xE53935, 0x00897B,
        0x6D4C41, 0x3949AB, 0xC0CA33, 0x546E7A};

    /** A solid-colour PNG for an image name: ad banners 320x50 (@2x 640x100), others 400x300. */
    static byte[] image(String name) {
        int w = 400, h = 300;
        if (name.startsWith("ad-")) {
            w = name.contains("@2x") ? 640 : 320;
            h = name.contains("@2x") ? 100 : 50;
        } else if (name.startsWith("logo/")) {
            w = 120;
            h = 120;
        }
        String key = name.replaceAll("@2x|\\.png$", "");
        return png(w, h, PALETTE[(key.hashCode() & 0x7fffffff) % PALETTE.length]);
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(Request.LATIN1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
