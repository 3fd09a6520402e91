/*
 * Wraps a location result for delivery to listeners, substituting an empty AMapLocation for null
 * so getAmapLocation never returns null; the constructor does not fill the public latitude and
 * longitude strings.
 */
package com.tordetix.map;

import com.amap.api.location.AMapLocation;

public class LocationEvent {
    public String latitude;
    public String longitude;
    private AMapLocation amapLocation;

    /**
     * @param amapLocation 定位结果，为null时使用空的AMapLocation
     */
    public LocationEvent(AMapLocation amapLocation) {
        if (amapLocation == null) {
            amapLocation = new AMapLocation("");
        }
        this.amapLocation = amapLocation;
    }

    public AMapLocation getAmapLocation(){
        return amapLocation;
    }
}
