// Stand-in for the location SDK's fix: one Android Location, with the address that Geocoder found.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location location;
    private final Address address;
    private final String describe;

    BDLocation(Location location, Address address, String describe) {
        this.location = location;
        this.address = address == null ? new Address(null) : address;
        this.describe = describe;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return location.getSpeed() * 3.6f;
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getCountry() {
        return address.getCountryName();
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }

    public String getStreet() {
        return address.getThoroughfare();
    }

    public int getLocType() {
        // This stub only ever gives 61 or 161, decided by the provider alone; the SDK's client
        // also reports other codes, such as those for failed fixes.
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public String getLocationDescribe() {
        return describe;
    }
}
