/*
 * Keeps the latest GPS fix in one shared instance. getGPSInfo creates it lazily on the first call,
 * setGPSInfo overwrites latitude, longitude and timestamp together, and the getters read them
 * back; all three are zero before the first set.
 */
package com.valvaria.vo;

/**
 * 功能描述：记录GPS位置信息
 */
public class GPSInfo {
    private double lng;
    private double lat;
    private long timestmap;
    private static GPSInfo GPS_INFO;
    private GPSInfo() {}
    public static GPSInfo getGPSInfo()
    {
        if(GPS_INFO==null)
        {
            GPS_INFO = new GPSInfo();
        }
        return GPS_INFO;
    }
    /**
     * Takes latitude first, then longitude, which is the reverse of the field order.
     */
    public void setGPSInfo(double lat, double lng, long timestmap)
    {
        this.lat = lat;
        this.lng = lng;
        this.timestmap = timestmap;
    }
    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public long getTimestmap() {
        return timestmap;
    }
}
