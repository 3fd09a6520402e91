package com.tordetix.common.bean;

import java.io.Serializable;

/**
 * A city: cityName/latitude/longitude come from the server list, name/pinyin/lat/lng from the
 * built-in entries (hot cities, "all").
 */
public class CityEntity implements Serializable {

    public String cityName;
    public String latitude;
    public String longitude;

    public String name;
    public String pinyin;
    public double lat;
    public double lng;

    public CityEntity(String name, String pinyin, double lat, double lng) {
        this.name = name;
        this.pinyin = pinyin;
        this.lat = lat;
        this.lng = lng;
    }
}
