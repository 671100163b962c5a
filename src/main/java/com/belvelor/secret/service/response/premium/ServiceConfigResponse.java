/*
 * Holds premium service configuration that Gson fills from JSON. It has string-keyed maps of
 * points, time token, distance and gender configs, plus one confirm-distance config. Two methods
 * copy the points and time token maps into TreeMaps. Their comparators look up each key's config
 * in the source map and sort by its ordering field, so callers iterate from lowest ordering to
 * highest. Each comparator keeps a reference to the map it sorts, so every key inserted must be
 * present there.
 */
package com.belvelor.secret.service.response.premium;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ServiceConfigResponse {

    /**
     * Gson sets each field from the JSON name given; a name missing from the JSON leaves the field
     * null.
     */
    @SerializedName("pointsConfig")
    private Map<String, PointsConfig> pointsConfig;

    @SerializedName("timeTokenConfig")
    private Map<String, TimeTokenConfig> timeTokenConfig;

    @SerializedName("distanceConfig")
    private Map<String, DistanceConfig> distanceConfig;

    @SerializedName("genderConfig")
    private Map<String, GenderConfig> genderConfig;

    /**
     * A single object rather than a keyed map, so it has no sorted accessor.
     */
    @SerializedName("confirmDistanceConfig")
    private ConfirmDistanceConfig confirmDistanceConfig;

    /**
     * Builds a new map on each call, so changes to it do not reach pointsConfig. A null
     * pointsConfig throws here. Its comparator reports only a key with itself as equal, so lookups
     * by key match.
     */
    public Map<String, PointsConfig> getSortedPointsConfig() {

        PointsComparator pointsComparator = new PointsComparator(pointsConfig);
        Map<String, PointsConfig> sortedMap = new TreeMap<String, PointsConfig>(pointsComparator);
        // Each inserted key is compared through pointsConfig, e.g. a with ordering 2 and b with
        // ordering 1 iterate as b, a.
        sortedMap.putAll(pointsConfig);
        return sortedMap;
    }

    /**
     * Builds a fresh TreeMap on each call; putAll throws NullPointerException when timeTokenConfig
     * is null.
     */
    public Map<String, TimeTokenConfig> getSortedTimeTokenConfig() {

        TimeTokenComparator timeTokenComparator = new TimeTokenComparator(timeTokenConfig);
        Map<String, TimeTokenConfig> sortedMap = new TreeMap<String, TimeTokenConfig>(timeTokenComparator);
        sortedMap.putAll(timeTokenConfig);
        return sortedMap;
    }


    // Orders keys by the ordering of their config; only a key compared with itself is equal.
    class PointsComparator implements Comparator<String> {

        /**
         * Holds the caller's map itself, so later changes to that map change how keys compare.
         */
        Map<String, PointsConfig> pointsConfigs;

        public PointsComparator(Map<String, PointsConfig> base) {
            this.pointsConfigs = base;
        }


        @Override
        public int compare(String token1, String token2) {

            // Using >= instead of > keeps the result away from 0, so keys with the same ordering
            // all stay in the TreeMap; the same key must compare as 0, or get(key) finds nothing.
            if (token1.equals(token2)) {
                return 0;
            }
            // Example: orderings 1 and 2 give -1, so the lower ordering sorts first; a key absent
            // from the map makes get return null and throws here.
            if (pointsConfigs.get(token1).getOrdering() >= pointsConfigs.get(token2).getOrdering()) {
                return 1;
            }
            return -1;
        }
    }

    // Keys with the same product id are equal; others are ordered by their config's ordering.
    class TimeTokenComparator implements Comparator<String> {

        Map<String, TimeTokenConfig> timeTokenConfigs;

        public TimeTokenComparator(Map<String, TimeTokenConfig> base) {
            this.timeTokenConfigs = base;
        }


        @Override
        public int compare(String token1, String token2) {

            // A key compared with itself reaches 0 here through its own product id, which lets
            // get(key) find it; a null product id on token1's config throws.
            if (timeTokenConfigs.get(token1).getProductId().equals(timeTokenConfigs.get(token2).getProductId())) {
                return 0;
            } else if (timeTokenConfigs.get(token1).getOrdering() >= timeTokenConfigs.get(token2).getOrdering()) {
                return 1;
            }

            return -1;
        }
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class PointsConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        /**
         * Points and price are kept as strings, unlike the long pointsRequired in the other
         * configs.
         */
        @SerializedName("points")
        private String points;

        @SerializedName("price")
        private String price;

        @SerializedName("googlePlayProductId")
        private String googlePlayProductId;

        /**
         * Left at 0 when absent from the JSON, so such entries tie with one another in ordering.
         */
        @SerializedName("ordering")
        private int ordering;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class TimeTokenConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("time")
        private long time;

        @SerializedName("pointsRequired")
        private long pointsRequired;

        @SerializedName("ordering")
        private int ordering;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class DistanceConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("pointsRequired")
        private long pointsRequired;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class GenderConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("pointsRequired")
        private long pointsRequired;
    }

    /**
     * Same three fields as DistanceConfig and GenderConfig, read into the single
     * confirmDistanceConfig field.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class ConfirmDistanceConfig {
        @SerializedName("productId")
        private String productId;

        @SerializedName("productDescription")
        private String productDescription;

        @SerializedName("pointsRequired")
        private long pointsRequired;
    }
}
