// Stand-in for the retired Fabric SDK entry point, which no registry serves: it starts no
// service and only hands back the context that it was given.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * This returns the given context, whereas Fabric's with returns a Fabric instance.
     */
    public static Context with(Context context, Crashlytics... kits) {
        return context;
    }
}
