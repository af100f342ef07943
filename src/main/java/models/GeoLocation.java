/*
 * Holds one latitude and longitude pair and serializes it with Gson, which takes the JSON keys
 * from the field names.
 */
package models;

import com.google.gson.Gson;

/**
 * A location fix as {"latitude":..,"longitude":..}.
 */
public class GeoLocation {
    public double latitude;
    public double longitude;

    public GeoLocation(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
