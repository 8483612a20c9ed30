/*
 * Stand-in for the app's backend server (replacement written for this project): the search. It
 * reads the filter language that the app's Query.buildQueryString writes (clauses joined by AND,
 * "(KAT:a OR KAT:b)" place groups, a bare "KAT:x" object type, "field:[x TO y]" ranges with *,
 * "field:*", "field:v" flags, "id:a OR id:b" / "id: a OR b"), sorts ("field asc|desc"), pages and
 * groups the hits into map locations.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Search {

    /** One term: field, and either a value, a range or "*" (present). */
    static class Term {
        String field;
        String value;
        String low, high;
        boolean group;
    }

    private final Store store;

    Search(Store store) {
        this.store = store;
    }

    /** The clauses of q (all must hold); each clause is a list of terms (one must hold). */
    static List<List<Term>> parse(String q) {
        List<List<Term>> clauses = new ArrayList<List<Term>>();
        if (q == null) return clauses;
        for (String clause : splitTop(q.trim(), " AND ")) {
            clause = clause.trim();
            boolean group = false;
            while (clause.startsWith("(") && clause.endsWith(")") && balanced(clause.substring(1, clause.length() - 1))) {
                clause = clause.substring(1, clause.length() - 1).trim();
                group = true;
            }
            if (clause.isEmpty()) continue;
            List<Term> terms = new ArrayList<Term>();
            String lastField = null;
            for (String t : splitTop(clause, " OR ")) {
                t = t.trim();
                Term term = new Term();
                term.group = group;
                int colon = t.indexOf(':');
                if (colon > 0 && !t.startsWith("[")) {
                    term.field = t.substring(0, colon).trim();
                    t = t.substring(colon + 1).trim();
                } else {
                    term.field = lastField; // "id: 12 OR 34": the field carries on
                }
                lastField = term.field;
                if (t.startsWith("[") && t.endsWith("]")) {
                    String[] lh = t.substring(1, t.length() - 1).split(" TO ");
                    term.low = lh[0].trim();
                    term.high = lh.length > 1 ? lh[1].trim() : "*";
                } else {
                    term.value = t;
                }
                if (term.field != null) terms.add(term);
            }
            if (!terms.isEmpty()) clauses.add(terms);
        }
        return clauses;
    }

    private static boolean balanced(String s) {
        int depth = 0;
        for (char c : s.toCharArray()) {
            if (c == '(') depth++;
            if (c == ')' && --depth < 0) return false;
        }
        return depth == 0;
    }

    /** Splits at the separator outside () and []. */
    private static List<String> splitTop(String s, String sep) {
        List<String> out = new ArrayList<String>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(' || c == '[') depth++;
            else if (c == ')' || c == ']') depth--;
            else if (depth == 0 && s.startsWith(sep, i)) {
                out.add(s.substring(start, i));
                start = i + sep.length();
                i = start - 1;
            }
        }
        out.add(s.substring(start));
        return out;
    }

    boolean matches(Store.Estate e, List<List<Term>> clauses) {
        for (List<Term> clause : clauses) {
            boolean any = false;
            for (Term t : clause) {
                if (matches(e, t)) {
                    any = true;
                    break;
                }
            }
            if (!any) return false;
        }
        return true;
    }

    private boolean matches(Store.Estate e, Term t) {
        String f = t.field;
        if (f.equals("KAT")) {
            int id;
            try {
                id = Integer.parseInt(t.value);
            } catch (NumberFormatException ex) {
                return false;
            }
            // a bracketed group holds places, a bare KAT clause is the object type
            return t.group ? store.placeCategories(e).contains(id) : e.types().contains(id);
        }
        if (f.startsWith("bild-") && "*".equals(t.value)) {
            try {
                return e.imageCount() >= Integer.parseInt(f.substring(5));
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        if (f.equals("id") && t.value != null && t.value.startsWith("e")) t.value = t.value.substring(1); // deep links: e<objid>
        Double v = value(e, f);
        if (t.value != null) {
            if (t.value.equals("*")) return v != null;
            Double want = number(f, t.value);
            return v != null && want != null && v.doubleValue() == want.doubleValue();
        }
        if (v == null) return false;
        Double lo = t.low.equals("*") ? null : number(f, t.low);
        Double hi = t.high.equals("*") ? null : number(f, t.high);
        return (lo == null || v >= lo) && (hi == null || v <= hi);
    }

    /** A term's value as a number; dates (objmodified) as epoch milliseconds. */
    private static Double number(String field, String s) {
        if (field.equals("objmodified") || field.equals("att_objmodified_tdt")) {
            // UTC time, as the 'Z' tells
            try {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                return (double) utc.parse(s).getTime();
            } catch (ParseException ex) {
                return null;
            }
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** The estate's value of a query or sort field as a number, or null when it has none. */
    Double value(Store.Estate e, String f) {
        if (f.equals("id")) return (double) e.objid;
        if (f.equals("att_geo_lat_f")) return store.lat(e);
        if (f.equals("att_geo_long_f")) return store.lng(e);
        if (f.equals("objmodified") || f.equals("att_objmodified_tdt")) return (double) e.modified;
        if (f.equals("balkonterrasse")) {
            Double b = data(e, "balkon"), t = data(e, "terrasse"), tf = data(e, "terrassenflaeche");
            return (b != null && b > 0) || (t != null && t > 0) || (tf != null && tf > 0) ? 1.0 : 0.0;
        }
        if (f.equals("plz")) {
            Store.Place p = store.places.get(e.place);
            return p == null || p.plz == null ? null : number("plz", p.plz);
        }
        if (f.equals("preism2")) {
            Double price = data(e, "kaufpreis");
            if (price == null) price = data(e, "miete-gesamt");
            Double area = data(e, "nutzflaeche");
            if (area == null) area = data(e, "wohnflaeche");
            if (area == null) area = data(e, "grundflaeche");
            return price == null || area == null || area == 0 ? null : price / area;
        }
        return data(e, f);
    }

    private static Double data(Store.Estate e, String key) {
        JsonElement v = e.data.get(key);
        if (v == null || v.isJsonNull() || !v.isJsonPrimitive()) return null;
        try {
            return Double.valueOf(v.getAsString().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** The hits of q in order of sort ("field asc|desc"; newest first without one). */
    List<Store.Estate> find(String q, String sort) {
        List<List<Term>> clauses = parse(q);
        List<Store.Estate> hits = new ArrayList<Store.Estate>();
        for (Store.Estate e : store.estates.values()) {
            if (e.searchable() && matches(e, clauses)) hits.add(e);
        }
        sort(hits, sort);
        return hits;
    }

    void sort(List<Store.Estate> hits, String sort) {
        String field = "att_objmodified_tdt";
        boolean desc = true;
        if (sort != null && !sort.trim().isEmpty()) {
            String[] p = sort.trim().split("\\s+");
            field = p[0];
            desc = p.length > 1 && p[1].equalsIgnoreCase("desc");
        }
        final String f = field;
        final int dir = desc ? -1 : 1;
        Collections.sort(hits, new Comparator<Store.Estate>() {
            @Override
            public int compare(Store.Estate a, Store.Estate b) {
                Double va = value(a, f), vb = value(b, f);
                if (va == null || vb == null) {
                    if (va != vb) return va == null ? 1 : -1; // without a value: last
                } else if (!va.equals(vb)) {
                    return dir * va.compareTo(vb);
                }
                return Long.compare(b.objid, a.objid);
            }
        });
    }

    /** The search reply: header, liste, the page's map locations and results. */
    JsonObject reply(List<Store.Estate> hits, String q, int start, int rows, long uid, int returncode, String base) {
        int from = Math.min(Math.max(start, 0), hits.size());
        int to = Math.min(from + Math.max(rows, 0), hits.size());
        List<Store.Estate> page = hits.subList(from, to);

        JsonObject liste = new JsonObject();
        liste.addProperty("count", hits.size());
        liste.addProperty("start", from);
        liste.addProperty("rows", page.size());
        liste.addProperty("q", q == null ? "" : q);
        JsonObject response = BackendServer.header(returncode, uid);
        response.add("liste", liste);

        JsonArray results = new JsonArray();
        for (Store.Estate e : page) results.add(store.result(e, base));
        JsonObject root = new JsonObject();
        root.add("response", response);
        root.add("location", locations(page));
        root.add("result", results);
        return root;
    }

    /**
     * Groups estates by their map position: exact addresses (radius 1) by coordinates, estates
     * shown only by their place (radius 0) at the place's centre, neighbourhoods (radius > 1) by
     * coordinates and radius.
     */
    JsonArray locations(List<Store.Estate> page) {
        Map<String, List<Store.Estate>> groups = new LinkedHashMap<String, List<Store.Estate>>();
        Map<String, double[]> centres = new LinkedHashMap<String, double[]>();
        for (Store.Estate e : page) {
            Store.Place p = store.places.get(e.place);
            double lat = e.radius == 0 && p != null ? p.lat : store.lat(e);
            double lng = e.radius == 0 && p != null ? p.lng : store.lng(e);
            String key = String.format(Locale.ROOT, "%.5f/%.5f/%d", lat, lng, e.radius);
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Store.Estate>());
                centres.put(key, new double[] {lat, lng, e.radius});
            }
            groups.get(key).add(e);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<Store.Estate>> g : groups.entrySet()) {
            double[] c = centres.get(g.getKey());
            List<Store.Estate> list = g.getValue();
            Store.Place p = store.places.get(list.get(0).place);
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", String.format(Locale.ROOT, "%.6f", c[0]));
            loc.addProperty("long", String.format(Locale.ROOT, "%.6f", c[1]));
            loc.addProperty("radius", (int) c[2]);
            loc.addProperty("maptitle", p == null ? "" : (p.plz == null ? "" : p.plz + " ") + p.ort);
            loc.addProperty("mapsubtitle", list.size() == 1 ? "1 Objekt" : list.size() + " Objekte");
            JsonArray ids = new JsonArray();
            for (Store.Estate e : list) ids.add(e.objid);
            loc.add("objids", ids);
            out.add(loc);
        }
        return out;
    }
}
