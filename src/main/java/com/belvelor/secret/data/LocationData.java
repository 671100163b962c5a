/*
 * Process-wide holder for one latitude and longitude pair, created lazily, with both values
 * starting at 0.0.
 */
package com.belvelor.secret.data;

public class LocationData {
    private Double latitude;
    private Double longitude;

    private static LocationData instance;

    private LocationData() {
        latitude = 0.0;
        longitude = 0.0;
    }

    /**
     * The lock covers only creation, so concurrent first calls get the same instance; the setters
     * take boxed Doubles and accept null.
     */
    public static synchronized LocationData getInstance() {
        if (instance == null) {
            instance = new LocationData();
        }
        return instance;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
