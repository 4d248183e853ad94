/*
 * Plain location holder with latitude and longitude kept as strings, for fastjson to fill through
 * its setters.
 */
package net.ralvalix.connect.thingWorxClass;

/**
 * 设备位置：经纬度（文本形式）
 */
public class Location {
    private String latitude;
    private String longitude;

    public Location() {
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
