/*
 * Tests on the delivery list, opened afresh for each test by the @Before method: Help, a delivery
 * note sent by e-mail, Make Call, and GPS location and directions. Each test long-presses row 0,
 * Smith's header, through AppDriver.contextMenu and builds the next screen from the intent it
 * returns. CALL_PHONE and fine location are granted at launch for the call and the location steps.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** Help, e-mailed delivery note, Make Call and GPS fix / directions from the delivery list. */
@RunWith(RobolectricTestRunner.class)
public class DelListHelpCallGpsTest {
    DelList2 list;

    @Before
    public void openDeliveryList() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // With the mobile blank, Make Call dials the telephone number, 01234 111111.
        w.customers.get(0).mobile = "";          // Smith: telephone and e-mail only
        w.write();
        front f = AppDriver.launch(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(f).clickMenuItem(1);           // Delivery List
        list = AppDriver.showList(shadowOf(f).getNextStartedActivity());   // row 0: Smith's header
    }

    @Test
    public void helpShowsTheHelpPage() {
        shadowOf(list).clickMenuItem(3);
        HelloWebView web = Robolectric.buildActivity(HelloWebView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/Milk_Help_DelList_Test.html", shadowOf(webView(web)).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void deliveryNoteGoesByEmail() throws Exception {
        Intent print = AppDriver.contextMenu(list, 0, "Send Del Note via Email");
        Printdelnote p = Robolectric.buildActivity(Printdelnote.class, print).setup().get();
        HelloWebView web = Robolectric.buildActivity(HelloWebView.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(webView(web)).getLastLoadedUrl().endsWith("/delnote.html"));
        // The e-mail intent is carried inside the one HelloWebView starts, under EXTRA_INTENT.
        Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"smith@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/delnote.html"));
        assertEquals("mailto:smith@example.com", mail.getDataString());
        // Registers an activity for ACTION_SENDTO with mailto data and the default category, so
        // the resolve below shows an ordinary mail app would accept the intent.
        ComponentName app = new ComponentName("org.example.mail", "org.example.mail.Compose");   // an e-mail app
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(list.getPackageManager()).addIntentFilterForActivity(app, mailto);
        assertEquals("org.example.mail.Compose", list.getPackageManager().resolveActivity(mail, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    @Test
    public void makeCallCallsTheCustomer() {
        Make_Call call = Robolectric.buildActivity(Make_Call.class, AppDriver.contextMenu(list, 0, "Make Call")).setup().get();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01234 111111", dial.getData().toString());
        assertTrue(call.isFinishing());
    }

    // J9: the fix is stored, kept when the customer is saved again, and gives directions.
    @Test
    public void gpsFixIsStoredAndGivesDirections() {
        AppDriver.contextMenu(list, 0, "Get GPS Fix");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.125);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        // Two seconds of looper time let the simulated location reach the listener and the toast
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fixes: Latitude: 51.5"));

        // Reopens the file so the stored position is read from it; Cust_Min + 1 is Smith.
        DelList2.OpenFiles(null);
        GlobalData.Weekf[0].Read_Data(GlobalData.Weekf[0].Cust_Min() + 1);
        // Degrees are stored times a million: 51.5 gives 51500000 and -0.125 gives -125000.
        assertEquals(51500000, GlobalData.Weekf[0].customer.c_location[0]);
        assertEquals(-125000, GlobalData.Weekf[0].customer.c_location[1]);

        // the customer saved again (Enter Phone No., Exit with no change) keeps the fix
        Robolectric.buildActivity(Get_PN.class, AppDriver.contextMenu(list, 0, "Enter Phone No.")).setup().get().findViewById(R.id.GPNexit).performClick();
        Intent maps = AppDriver.contextMenu(list, 0, "Get Directions");
        // Six decimal places with dots: 51500000 back to 51.500000.
        assertEquals("https://maps.google.com/maps?daddr=51.500000,-0.125000", maps.getData().toString());
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the address must stay the same.
        Locale.setDefault(Locale.GERMANY);          // a comma locale gives the same address
        try {
            assertEquals(maps.getData(), AppDriver.contextMenu(list, 0, "Get Directions").getData());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noFixIn20SecondsGivesUp() {
        AppDriver.contextMenu(list, 0, "Get GPS Fix");
        // Nineteen seconds without a location is not yet a failure; two more pass the 20-second
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNotEquals("Unable to get GPS fix", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Unable to get GPS fix", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The WebView is the first child of the activity's content view.
     */
    static android.webkit.WebView webView(HelloWebView web) {
        return (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    }
}
