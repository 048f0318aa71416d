/*
 * Keeps the most accurate location fix seen so far. Fixes without an accuracy value or worse than
 * 20 m are ignored. After the first accepted fix, only a strictly more accurate one replaces it,
 * and getLocation returns null until a fix is accepted.
 */
package test2.milk.com.myapplication;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class GpsLocationListener implements LocationListener {

    Location loc = null;

    @Override
    public void onLocationChanged(Location location) {
        if (location.hasAccuracy()) {
            Log.d("Loc Changed", "Error dist = " + location.getAccuracy() + " - " + (float) location.getLatitude() +  " - " + (float) location.getLongitude());
            // For example, 25 m is rejected. 15 m is kept, then 8 m replaces it, and a later 12 m
            // fix does not, however much newer it is.
            if (location.getAccuracy() > 20F) {
                return;
            }
            if (loc == null) {
                loc = location;
                return;
            } else {
                if (location.getAccuracy() < loc.getAccuracy()) {
                    loc = location;
                    return;
                }
            }
        }
    }

    public Location getLocation() {
        return loc;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
