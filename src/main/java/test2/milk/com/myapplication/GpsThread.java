package test2.milk.com.myapplication;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Polls the listener once a second on the handler's looper and posts elapsedTime, acquired,
 * latitude and longitude to the handler until setState(0) stops it and the location updates.
 */
public class GpsThread implements Runnable {

    private Handler mHandler;
    private LocationManager mLocationManager;
    private GpsLocationListener mListener;
    private int mState;
    private long startTime;

    public GpsThread(Handler handler, LocationManager locationManager, GpsLocationListener listener) {
        mHandler = handler;
        mLocationManager = locationManager;
        mListener = listener;
    }

    public void start() {
        mState = 1;
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(this, 1000);
    }

    public void run() {
        if (mState == 0) return;
        Location loc = mListener.getLocation();
        Bundle b = new Bundle();
        b.putInt("elapsedTime", (int) (SystemClock.uptimeMillis() - startTime));
        b.putBoolean("acquired", loc != null);
        if (loc != null) {
            b.putDouble("latitude", loc.getLatitude());
            b.putDouble("longitude", loc.getLongitude());
        }
        Message msg = mHandler.obtainMessage(0);
        msg.setData(b);
        mHandler.sendMessage(msg);
        mHandler.postDelayed(this, 1000);
    }

    public void setState(int state) {
        mState = state;
        if (state == 0) {
            mHandler.removeCallbacks(this);
            mLocationManager.removeUpdates(mListener);
        }
    }
}
