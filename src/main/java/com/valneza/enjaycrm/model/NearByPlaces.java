/*
 * Gson fills these classes from the JSON by their @SerializedName keys, and the nested classes
 * follow the answer's own nesting: each entry of results has a geometry, which has a location.
 * Keys missing from the answer leave object fields null, so a null geometry or location is passed
 * on unchanged by the getters.
 */
package com.valneza.enjaycrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A nearby-search answer of the places service: "status" ("OK", "ZERO_RESULTS",
 * "OVER_QUERY_LIMIT", …) and the places found.
 */
public class NearByPlaces {
    @SerializedName("status")
    private String status;

    /**
     * This is null when the answer has no "results" key, because Gson does not put in an empty
     * list.
     */
    @SerializedName("results")
    private List<ResultsItem> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsItem> getResults() {
        return results;
    }

    /**
     * One place found. Its coordinates are reached through getGeometry().getLocation().
     */
    public static class ResultsItem {
        @SerializedName("place_id")
        private String placeId;

        @SerializedName("name")
        private String name;

        @SerializedName("vicinity")
        private String vicinity;

        @SerializedName("icon")
        private String icon;

        @SerializedName("geometry")
        private Geometry geometry;

        public String getPlaceId() {
            return placeId;
        }

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getIcon() {
            return icon;
        }

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        @SerializedName("location")
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        @SerializedName("lat")
        private double lat;

        @SerializedName("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
