/*
 * Stand-in for the app's backend server (replacement written for this project): the data it
 * serves, read from estates.json, and the state it keeps in memory (users, sessions, Merkliste,
 * own listings, requests, call and ad counters).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static final long HOUR = 3600L * 1000L;
    static final long DAY = 24L * HOUR;

    /** A place or area: areas have parent 0, their places name the area as parent. */
    static class Place {
        int id;
        int parent;
        String plz;
        String ort;
        double lat;
        double lng;
        boolean popular;
    }

    static class User {
        long uid;
        String email;
        String password;
        boolean newsletter;
        String anrede, vorname, nachname, telefon;
        final Set<Long> merkliste = new LinkedHashSet<Long>();
    }

    /** An estate of the data file, or an own listing (kind "offer" or "search") of a user. */
    static class Estate {
        long objid;
        long created, modified;
        int place;
        String agent;
        JsonObject data = new JsonObject();
        String strasse;
        Double lat, lng;
        long radius;
        Float accuracy;
        int genImages, floorplans;
        List<Request.Upload> uploads = new ArrayList<Request.Upload>();
        Request.Upload video;
        long owner;
        String kind;
        String status = "OK";
        int laufzeit;
        JsonObject kontakt;

        /** Object type ids: the kat_<id> keys of the data. */
        Set<Integer> types() {
            Set<Integer> t = new LinkedHashSet<Integer>();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if (e.getKey().startsWith("kat_") && !e.getValue().isJsonNull()) {
                    try {
                        t.add(Integer.valueOf(e.getKey().substring(4)));
                    } catch (NumberFormatException ignored) {
                        // not a type key
                    }
                }
            }
            return t;
        }

        int imageCount() {
            return uploads.isEmpty() ? genImages : uploads.size();
        }

        boolean searchable() {
            return !"search".equals(kind) && "OK".equals(status);
        }
    }

    final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
    final Map<String, JsonObject> agents = new HashMap<String, JsonObject>();
    final Map<Long, Estate> estates = new LinkedHashMap<Long, Estate>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Map<String, JsonObject> ads = new HashMap<String, JsonObject>();
    final Map<String, JsonObject> pages = new HashMap<String, JsonObject>();
    final Map<String, Integer> adCounter = new HashMap<String, Integer>();
    final Map<Long, Integer> calls = new HashMap<Long, Integer>();
    final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    final List<String> outbox = new ArrayList<String>();
    final Map<String, Map<String, String>> alerts = new HashMap<String, Map<String, String>>();
    private long nextUid = 4711;
    private long nextObjid = 5001;

    Store(String dataFile) throws IOException {
        JsonObject root;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), Request.UTF8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : root.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = o.get("id").getAsInt();
            p.parent = o.has("parent") ? o.get("parent").getAsInt() : 0;
            p.plz = o.has("plz") ? o.get("plz").getAsString() : null;
            p.ort = o.get("ort").getAsString();
            p.lat = o.get("lat").getAsDouble();
            p.lng = o.get("long").getAsDouble();
            p.popular = o.has("popular") && o.get("popular").getAsBoolean();
            places.put(p.id, p);
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("agents").entrySet()) {
            agents.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("ads").entrySet()) {
            ads.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("pages").entrySet()) {
            pages.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : root.getAsJsonArray("estates")) {
            JsonObject o = e.getAsJsonObject();
            Estate es = new Estate();
            es.objid = o.get("objid").getAsLong();
            es.created = now - (long) (o.get("created_hours_ago").getAsDouble() * HOUR);
            es.modified = now - (long) (o.get("modified_hours_ago").getAsDouble() * HOUR);
            es.place = o.get("place").getAsInt();
            es.agent = o.get("agent").getAsString();
            es.data = o.getAsJsonObject("data");
            JsonObject a = o.getAsJsonObject("adresse");
            es.strasse = a.has("strasse") ? a.get("strasse").getAsString() : null;
            es.lat = a.has("lat") ? a.get("lat").getAsDouble() : null;
            es.lng = a.has("long") ? a.get("long").getAsDouble() : null;
            es.radius = a.get("radius").getAsLong();
            es.accuracy = a.has("accuracy") ? a.get("accuracy").getAsFloat() : null;
            es.genImages = o.get("images").getAsInt();
            es.floorplans = o.has("floorplans") ? o.get("floorplans").getAsInt() : 0;
            if (o.has("video")) es.video = new Request.Upload(o.get("video").getAsString(), "video/mp4", new byte[0]);
            estates.put(es.objid, es);
        }
        if (root.has("users")) {
            for (JsonElement e : root.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                User u = addUser(o.get("email").getAsString(), o.get("password").getAsString(), false);
                u.anrede = str(o, "anrede");
                u.vorname = str(o, "vorname");
                u.nachname = str(o, "nachname");
                u.telefon = str(o, "telefon");
            }
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    // --- users and sessions ---

    User addUser(String email, String password, boolean newsletter) {
        User u = new User();
        u.uid = nextUid++;
        u.email = email;
        u.password = password;
        u.newsletter = newsletter;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    User userByEmail(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    User userById(long uid) {
        for (User u : users.values()) {
            if (u.uid == uid) return u;
        }
        return null;
    }

    /** The user whose e-mail and password these are, or null. */
    User check(String email, String password) {
        User u = userByEmail(email);
        return u != null && password != null && u.password.equals(password) ? u : null;
    }

    String newSession() {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, 0L);
        return id;
    }

    /** MD5 of the e-mail's UTF-8 bytes as hex without leading zeros (compared with the app's, its zeros stripped). */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Request.UTF8));
            return new java.math.BigInteger(1, d).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- estates ---

    long nextObjid() {
        return nextObjid++;
    }

    /** Place categories an estate matches: its place and the area that holds it. */
    Set<Integer> placeCategories(Estate e) {
        Set<Integer> c = new LinkedHashSet<Integer>();
        Place p = places.get(e.place);
        if (p != null) {
            c.add(p.id);
            if (p.parent != 0) c.add(p.parent);
        }
        return c;
    }

    double lat(Estate e) {
        Place p = places.get(e.place);
        return e.lat != null ? e.lat : p != null ? p.lat : 0;
    }

    double lng(Estate e) {
        Place p = places.get(e.place);
        return e.lng != null ? e.lng : p != null ? p.lng : 0;
    }

    List<Estate> ownListings(long uid, String kind) {
        List<Estate> out = new ArrayList<Estate>();
        for (Estate e : estates.values()) {
            if (e.owner == uid && kind.equals(e.kind)) out.add(e);
        }
        Collections.reverse(out);
        return out;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** One entry of a result list: {"header":{..},"data":{..}} with address, agent and images. */
    JsonObject result(Estate e, String base) {
        JsonObject header = new JsonObject();
        header.addProperty("objid", e.objid);
        Set<Integer> types = e.types();
        header.addProperty("objtypeid", types.isEmpty() ? 0 : types.iterator().next());
        header.addProperty("created", date(e.created));
        header.addProperty("modified", date(e.modified));
        if (e.kind != null) header.addProperty("status", e.status);

        JsonObject data = e.data.deepCopy();
        Place p = places.get(e.place);
        JsonObject adr = new JsonObject();
        if (e.strasse != null) adr.addProperty("strasse", e.strasse);
        if (p != null) {
            if (p.plz != null) adr.addProperty("plz", p.plz);
            adr.addProperty("ort", p.ort);
            adr.addProperty("geodataid", p.id);
        }
        adr.addProperty("lat", lat(e));
        adr.addProperty("long", lng(e));
        adr.addProperty("radius", e.radius);
        if (e.accuracy != null) adr.addProperty("accuracy", e.accuracy);
        data.add("adresse", adr);
        data.add("makler", makler(e));
        data.addProperty("website_link", "/immobilie/" + e.objid); // a path: the app puts its host in front

        JsonArray bild = new JsonArray();
        for (int i = 0; i < e.imageCount(); i++) {
            JsonObject b = new JsonObject();
            b.addProperty("url", e.uploads.isEmpty() ? "img/" + e.objid + "-" + (i + 1) + ".png"
                    : "upload/" + e.objid + "-" + (i + 1));
            b.addProperty("text", "Bild " + (i + 1));
            bild.add(b);
        }
        data.add("bild", bild);
        JsonArray grundriss = new JsonArray();
        for (int i = 0; i < e.floorplans; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("url", "img/" + e.objid + "-plan-" + (i + 1) + ".png");
            b.addProperty("text", "Grundriss " + (i + 1));
            grundriss.add(b);
        }
        data.add("grundriss", grundriss);
        if (e.video != null) data.addProperty("video", base + "/video/" + e.objid); // the app appends ".mp4"
        if (e.kind != null) {
            data.addProperty("laufzeit", e.laufzeit);
            data.addProperty("laufzeit-bis", date(e.created + e.laufzeit * DAY));
            if (e.kontakt != null) data.add("kontakt", e.kontakt);
        }
        return wrap(header, data);
    }

    private static JsonObject wrap(JsonObject header, JsonObject data) {
        JsonObject r = new JsonObject();
        r.add("header", header);
        r.add("data", data);
        return r;
    }

    private JsonObject makler(Estate e) {
        JsonObject a = agents.get(e.agent);
        if (a != null) return a;
        // an own listing: the private owner is the contact
        JsonObject m = new JsonObject();
        m.addProperty("maid", 0);
        m.addProperty("objid", e.owner);
        m.addProperty("firma", "Privatanbieter");
        m.addProperty("logo", "logo/privat.png");
        m.addProperty("ma_imageurl", "logo/privat-person.png");
        if (e.kontakt != null) {
            copy(e.kontakt, "vorname", m, "ma_vorname");
            copy(e.kontakt, "nachname", m, "ma_nachname");
            copy(e.kontakt, "telefon", m, "ma_telefon");
            copy(e.kontakt, "telefon", m, "telefon");
        }
        return m;
    }

    private static void copy(JsonObject from, String k, JsonObject to, String k2) {
        if (from.has(k)) to.add(k2, from.get(k));
    }

    static JsonPrimitive num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }
}
