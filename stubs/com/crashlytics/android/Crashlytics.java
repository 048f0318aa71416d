// Stand-in for the retired Crashlytics crash-report kit, which no registry serves: it only
// remembers the user name that the app gives it and reports nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {
    private static String userName;

    public static void setUserName(String name) {
        userName = name;
    }
}
