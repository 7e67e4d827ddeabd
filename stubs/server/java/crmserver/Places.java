/*
 * Stand-in for the places service the nearby-place picker asks (GET <places base>nearbysearch/json
 * and details/json, the base being the app's "PLACES_API_URL" setting). The places are the CRM
 * records that carry geofence coordinates (geofence_latitude / geofence_longitude), found by their
 * distance from the asked location; a place's address is the record's first address row.
 * Answers follow the public service: "status" OK, ZERO_RESULTS, NOT_FOUND, INVALID_REQUEST or
 * REQUEST_DENIED (no key), "results" / "result".
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Places {
    private Places() {
    }

    /** Answers GET …/place/nearbysearch/json or …/place/details/json with the given query. */
    static JsonObject answer(Store store, String path, Map<String, String> q) {
        if (q.getOrDefault("key", "").isEmpty()) return status("REQUEST_DENIED");
        if (path.endsWith("/nearbysearch/json")) return nearby(store, q);
        if (path.endsWith("/details/json")) return details(store, q.getOrDefault("placeid", ""));
        return status("INVALID_REQUEST");
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject nearby(Store store, Map<String, String> q) {
        String[] at = q.getOrDefault("location", "").split(",");
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(at[0].trim());
            lng = Double.parseDouble(at[1].trim());
            radius = Double.parseDouble(q.getOrDefault("radius", "1500"));
        } catch (RuntimeException e) {
            return status("INVALID_REQUEST");
        }
        List<Object[]> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> module : store.records.entrySet())
            for (Map<String, String> r : module.getValue().values()) {
                double[] p = position(r);
                if (p == null) continue;
                double d = metres(lat, lng, p[0], p[1]);
                if (d <= radius) found.add(new Object[]{d, module.getKey(), r, p});
            }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray results = new JsonArray();
        for (Object[] f : found) {
            @SuppressWarnings("unchecked") Map<String, String> r = (Map<String, String>) f[2];
            double[] p = (double[]) f[3];
            JsonObject place = new JsonObject();
            place.addProperty("place_id", f[1] + ":" + r.get("id"));
            place.addProperty("name", r.getOrDefault("name", ""));
            place.addProperty("vicinity", formatted(firstAddress(r)));
            place.addProperty("icon", "");
            JsonObject location = new JsonObject();
            location.addProperty("lat", p[0]);
            location.addProperty("lng", p[1]);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            place.add("geometry", geometry);
            results.add(place);
        }
        JsonObject out = status(results.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("results", results);
        return out;
    }

    private static JsonObject details(Store store, String placeId) {
        int colon = placeId.indexOf(':');
        Map<String, Map<String, String>> module = colon < 0 ? null : store.records.get(placeId.substring(0, colon));
        Map<String, String> r = module == null ? null : module.get(placeId.substring(colon + 1));
        if (r == null || position(r) == null) return status("NOT_FOUND");
        JsonObject address = firstAddress(r);
        JsonArray components = new JsonArray();
        String[][] parts = {{"street", "route"}, {"city", "locality"}, {"state", "administrative_area_level_1"},
                {"country", "country"}, {"postal_code", "postal_code"}};
        for (String[] part : parts) {
            String value = Store.str(address, part[0]);
            if (value.isEmpty()) continue;
            JsonObject c = new JsonObject();
            c.addProperty("long_name", value);
            c.addProperty("short_name", value);
            JsonArray types = new JsonArray();
            types.add(part[1]);
            c.add("types", types);
            components.add(c);
        }
        JsonObject result = new JsonObject();
        result.addProperty("name", r.getOrDefault("name", ""));
        result.addProperty("formatted_address", formatted(address));
        result.add("address_components", components);
        JsonObject out = status("OK");
        out.add("result", result);
        return out;
    }

    /** The record's geofence point, or null when it has none. */
    private static double[] position(Map<String, String> r) {
        try {
            String lat = r.getOrDefault("geofence_latitude", ""), lng = r.getOrDefault("geofence_longitude", "");
            if (lat.isEmpty() || lng.isEmpty()) return null;
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject firstAddress(Map<String, String> r) {
        JsonArray rows = Store.parseArray(r.get("hiddenAddress"));
        for (JsonElement e : rows) if (e.isJsonObject()) return e.getAsJsonObject();
        return new JsonObject();
    }

    private static String formatted(JsonObject a) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"street", "city", "state", "postal_code", "country"}) {
            String v = Store.str(a, k);
            if (v.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(v);
        }
        return sb.toString();
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
