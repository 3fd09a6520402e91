package com.tordetix.common.event;

/**
 * The user picked another city; latitude and longitude are decimal strings.
 */
public class CityChangeEvent {
    public String city;
    public String latitude;
    public String longitude;

    public CityChangeEvent(String city, String latitude, String longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
