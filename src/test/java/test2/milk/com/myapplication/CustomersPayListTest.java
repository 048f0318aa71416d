/*
 * Robolectric tests that write a sample week file with WeekFileWriter, start the launcher through
 * AppDriver and drive the phone-number screen, the new and edited customer screen and the pay
 * list. They then check the list's header labels or the customer read back from the file. Each
 * child screen is built from the intent the list started, and its result is handed back with
 * receiveResult on that same intent. The helpers share state in fields: start sets launcher, which
 * deliveryList and flagSet need; deliveryList and open set list, which contextMenu and names read;
 * open stores flagIntent, which pick later returns to GetFlagSet.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J17 phone numbers (Get_PN), J18 new / edited customer (New_Cust2), J19 pay list (GetFlagSet, DelList2 pay mode). */
@RunWith(RobolectricTestRunner.class)
public class CustomersPayListTest {
    /**
     * Set by start; list is replaced each time deliveryList or open builds a new DelList2, so the
     * helpers act on the newest list.
     */
    front launcher;
    DelList2 list;

    // J19: Include / Exclude / All by collection letter, an order list, Exclude Paid (kept for next time), Start of Week.
    @Test
    public void payListByFlags() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // Paid is set to the 5.95 total Brown has this week, so he is the one customer Exclude
        // Paid can drop.
        w.customers.get(2).paid = 5.95;                      // Brown owes nothing
        start(w);
        // Grid cell 0 is the first collection letter, A: Include keeps Smith and Brown, and
        // Exclude leaves Jones, whose letter is B.
        assertEquals("[Smith (1A), Brown (3A)]", pick(R.id.flaggrid, 0, R.id.flagincl, false, false));
        assertEquals("[Jones (2B)]", pick(R.id.flaggrid, 0, R.id.flagexcl, false, false));
        assertEquals("[Smith (1A), Jones (2B), Brown (3A)]", pick(0, 0, R.id.flagall, false, false));
        // Tapping the order-list grid's first cell puts Brown ahead of Smith and Jones, so this
        // list is not in customer number order.
        assertEquals("[Brown (3A), Smith (1A), Jones (2B)]", pick(R.id.flaggrid1, 0, 0, false, false));
        // With Exclude Paid ticked, Brown, paid in full above, is left out.
        assertEquals("[Smith (1A), Jones (2B)]", pick(0, 0, R.id.flagall, true, false));
        GetFlagSet g = flagSet();
        // The pick just above ticked this box, and a new GetFlagSet shows it ticked, so the choice
        // outlives the screen.
        assertTrue(((CheckBox) g.findViewById(R.id.Flag_CheckBox01)).isChecked());      // saved Exclude Paid
        GridView grid = g.findViewById(R.id.flaggrid);
        // One cell per distinct collection letter in the sample, A and B; cell 1 shows B.
        assertEquals(2, grid.getAdapter().getCount());                                 // the file's letters
        assertEquals("B", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.flagrow1)).getText().toString());
        // With Start of Week ticked and Exclude Paid cleared, Smith is the only customer listed.
        assertEquals("[Smith (1A)]", pick(0, 0, R.id.flagall, false, true));
    }

    // J19: from the pay list, Search, Enter Phone No., Add New Cust. and Get GPS Fix come back to the list.
    @Test
    public void payListScreensReturn() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // Nonzero coordinates mark Brown as already located, which is why the menu offers another
        // GPS reading and a Yes/No screen comes first.
        w.customers.get(2).lat = 51500000;                   // Brown has a fix: "Get New Fix ?" is asked
        w.customers.get(2).lon = -120000;
        start(w);
        open(0, 0, R.id.flagall, false, false);

        // Options item 5 is Search; its result goes back with the intent that started it, and
        // Brown becomes the last touched row.
        shadowOf(list).clickMenuItem(5);                    // Search
        Intent in = shadowOf(list).getNextStartedActivity();
        Search s = Robolectric.buildActivity(Search.class, in).setup().get();
        ((EditText) s.findViewById(R.id.search_editTextInput)).setText("brown");
        s.findViewById(R.id.search_button1).performClick();
        ListView found = s.findViewById(R.id.search_listView);
        shadowOf(found).populateItems();
        shadowOf(found).performItemClick(0);
        shadowOf(list).receiveResult(in, shadowOf(s).getResultCode(), null);
        assertEquals("Brown (3A)", GlobalData.getInstance().m_orders.get(GlobalData.lasttouched).line[0]);

        in = contextMenu("Brown (3A)", "Enter Phone No.");
        Get_PN pn = Robolectric.buildActivity(Get_PN.class, in).setup().get();
        ((EditText) pn.findViewById(R.id.GPNText2)).setText("07700 900003");
        pn.findViewById(R.id.GPNexit).performClick();
        // The list must take this result before the next context menu is used.
        shadowOf(list).receiveResult(in, shadowOf(pn).getResultCode(), null);

        in = contextMenu("Brown (3A)", "Add New Cust.");
        New_Cust2 nc = Robolectric.buildActivity(New_Cust2.class, in).setup().get();
        ((EditText) nc.findViewById(R.id.CustName)).setText("Green");
        ((EditText) nc.findViewById(R.id.CustAdd)).setText("4 Low Rd");
        nc.findViewById(R.id.GPNexit).performClick();
        shadowOf(list).receiveResult(in, shadowOf(nc).getResultCode(), null);
        // Green goes in before Brown as number 3 with a blank collection letter, and Brown moves
        // from 3 to 4.
        assertEquals("[Smith (1A), Jones (2B), Green (3 ), Brown (4A)]", names());

        in = contextMenu("Brown (4A)", "Get Another GPS Fix");
        Additem_YesNo yes = Robolectric.buildActivity(Additem_YesNo.class, in).setup().get();
        yes.findViewById(R.id.additem_yes).performClick();
        // After Yes the list waits for a location; simulateLocation supplies one, and two seconds
        // of looper time let it arrive and the toast show.
        shadowOf(list).receiveResult(in, shadowOf(yes).getResultCode(), null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.6);
        fix.setLongitude(-0.2);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fixes: Latitude: 51.6"));
        assertFalse(list.isFinishing());
    }

    // J17: Enter Phone No. on Jones (no numbers yet): Swap, Dial, Exit writes the file with only the real
    // changes flagged; Send card writes SMS_Text and ends in an SMS to the mobile.
    @Test
    public void phoneNumbers() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // 27 bytes (1 + 2 + 8 + 8 + 8): tag 194, an invoice number written big-endian because the
        // buffer is switched to little-endian only after it, value and VAT as little-endian
        // doubles, then eight more bytes.
        w.customers.get(1).fields = java.nio.ByteBuffer.allocate(27).put((byte) 194).putShort((short) 7).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putDouble(12.50).putDouble(2.50).put(new byte[]{0, 1, 1, 1, 26, 7, 1, 26}).array();   // Jones: invoice 7, 12.50 with 2.50 VAT
        start(w);
        deliveryList();
        Intent in = contextMenu("Jones", "Enter Phone No.");
        Get_PN pn = Robolectric.buildActivity(Get_PN.class, in).setup().get();
        ((EditText) pn.findViewById(R.id.GPNText1)).setText("07700 900002");
        ((EditText) pn.findViewById(R.id.GPNText2)).setText("01234 222222");
        // Swap exchanges the two fields, so the landline becomes the telephone and 07700 900002
        // the mobile, as Dial and the stored values show.
        pn.findViewById(R.id.GPNSwap).performClick();
        ((CheckBox) pn.findViewById(R.id.GPN_SMSinvoice)).setChecked(true);
        pn.findViewById(R.id.GPNTest1).performClick();              // Dial
        Intent dial = shadowOf(pn).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234 222222", dial.getDataString());
        pn.findViewById(R.id.GPNexit).performClick();
        shadowOf(list).receiveResult(in, shadowOf(pn).getResultCode(), null);

        // Reopens the week file so customer() reads what Exit saved.
        DelList2.OpenFiles(null);
        t_customer c = customer(2);
        assertEquals("01234 222222", c.c_tele);
        assertEquals("07700 900002", c.c_tele2);
        // The SMS box and both numbers are flagged as changed; e-mail and PayPal, untouched, are
        // not.
        assertTrue(c.hasSMSInvoice() && c.wasSMSInvoicesChanged() && c.wasTeleChanged() && c.wasMobileChanged());
        assertFalse(c.wasEmailChanged() || c.wasPaybyPaypalChanged() || c.hasPaybyPaypal());
        assertEquals(12.50, c.c_invoice.value, 0.001);                  // the invoice is written back whole
        assertEquals(2.50, c.c_invoice.vat, 0.001);

        // A second Get_PN from the same intent shows the saved mobile in the second field.
        pn = Robolectric.buildActivity(Get_PN.class, in).setup().get();       // the numbers read back
        assertEquals("07700 900002", ((EditText) pn.findViewById(R.id.GPNText2)).getText().toString());
        // Send card goes through SMSW_send_OLD and ScrollPage to a second SMSW_send_OLD, which
        // sends from a thread.
        pn.findViewById(R.id.GPNTest2).performClick();              // Send card
        SMSW_send_OLD card = Robolectric.buildActivity(SMSW_send_OLD.class, shadowOf(pn).getNextStartedActivity()).setup().get();
        ScrollPage page = Robolectric.buildActivity(ScrollPage.class, shadowOf(card).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.scrollButton).performClick();
        SMSW_send_OLD send = Robolectric.buildActivity(SMSW_send_OLD.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Intent sms = null;
        // Polls up to 100 times, each time running 100 ms of looper time and sleeping 50 ms of
        // real time, until the SMS intent is started.
        for (int i = 0; i < 100 && sms == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);                                           // the sending thread runs in real time
            sms = shadowOf(send).getNextStartedActivity();
        }
        // The mobile's leading 0 is replaced by +44.
        assertEquals("smsto:+447700 900002", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Test Dairy"));
    }

    // J18: a new customer (details, collection letter) goes in once before the chosen one, here the last,
    // whose number shifts, in "[ ]" as he has a GPS fix; then his name and address are edited; the list builds again.
    @Test
    public void newAndEditedCustomer() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // Latitude alone being nonzero is enough for Brown's number to be shown in square
        // brackets.
        w.customers.get(2).lat = 51500000;
        start(w);
        deliveryList();
        // Add New Cust. from Brown's menu inserts the new customer just before Brown.
        Intent in = contextMenu("Brown", "Add New Cust.");
        New_Cust2 nc = Robolectric.buildActivity(New_Cust2.class, in).setup().get();
        ((EditText) nc.findViewById(R.id.CustName)).setText("Green");
        ((EditText) nc.findViewById(R.id.CustAdd)).setText("4 Low Rd");
        ((EditText) nc.findViewById(R.id.CustDetail)).setText("Gate code 12");
        ((EditText) nc.findViewById(R.id.Custflag)).setText("c");
        nc.findViewById(R.id.GPNTest1).performClick();              // Dial saves first
        nc.findViewById(R.id.GPNexit).performClick();
        shadowOf(list).receiveResult(in, shadowOf(nc).getResultCode(), null);
        // Green takes number 3 and collection letter C from the lower-case c; Brown moves to 4 and
        // keeps his brackets.
        assertEquals("[Smith (1A), Jones (2B), Green (3C), Brown [4A]]", names());

        in = contextMenu("Brown", "Edit Cust Details");
        nc = Robolectric.buildActivity(New_Cust2.class, in).setup().get();
        ((EditText) nc.findViewById(R.id.CustName)).setText("Browne-Smythe");
        ((EditText) nc.findViewById(R.id.CustAdd)).setText("3 Low Road, Lower Upton");
        nc.findViewById(R.id.GPNexit).performClick();
        shadowOf(list).receiveResult(in, shadowOf(nc).getResultCode(), null);
        assertEquals("[Smith (1A), Jones (2B), Green (3C), Browne-Smythe [4A]]", names());
        // Back closes the list, and a new Delivery List must rebuild the same numbers from the
        // file.
        list.onBackPressed();
        deliveryList();                                             // built again, with the new numbers
        assertEquals("[Smith (1A), Jones (2B), Green (3C), Browne-Smythe [4A]]", names());

        DelList2.OpenFiles(null);
        // Four customers now: the three in the sample plus Green.
        assertEquals(4, GlobalData.Weekf[0].Cust_Max() - GlobalData.Weekf[0].Cust_Min());
        t_customer c = customer(3);
        assertEquals("Green - 4 Low Rd C Gate code 12", c.getnicename() + " " + c.c_flags.collection + " " + c.c_details);
        c = customer(4);
        assertEquals("Browne-Smythe - 3 Low Road, Lower Upton", c.getnicename());
        // Brown's quantity of 3 is read at his new position 4.
        assertEquals(3, c.getQuantonDay(0, 0, 0));                  // Brown's standing order moved with him
        assertEquals("Jones - 2 High St", customer(2).getnicename());
    }

    /**
     * Reads the customer k places above Cust_Min (1 is Smith, 2 Jones) into the week file's
     * customer, sets custno to the same number and fails the test if Read_Data reports failure.
     */
    t_customer customer(int k) {
        Weekfile wf = GlobalData.Weekf[0];
        GlobalData.getInstance().custno = wf.Cust_Min() + k;
        assertTrue(wf.Read_Data(wf.Cust_Min() + k));
        return wf.customer;
    }

    void deliveryList() throws Exception {
        // Launcher options item 1 is Delivery List; AppDriver waits until the list is built.
        shadowOf(launcher).clickMenuItem(1);            // Delivery List
        list = AppDriver.showList(shadowOf(launcher).getNextStartedActivity());
    }

    /** Long-presses the header row with this text and picks the context menu entry with this title. */
    Intent contextMenu(String row, String title) {
        // Lays the list out so view holders exist for the row that is long-pressed.
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        int pos = 0;
        while (!GlobalData.getInstance().m_orders.get(pos).line[0].startsWith(row)) pos++;
        return AppDriver.contextMenu(list, pos, title);
    }

    void start(WeekFileWriter w) throws Exception {
        // The file is written before launching, since the launcher reads it; location permission
        // is granted for the GPS steps.
        w.write();
        launcher = AppDriver.launch(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    GetFlagSet flagSet() {
        // Launcher options item 2 is Pay List, which opens GetFlagSet.
        shadowOf(launcher).clickMenuItem(2);            // Pay List
        return Robolectric.buildActivity(GetFlagSet.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Pay List from the launcher: the boxes set, a grid cell tapped (grid 0: none), a button (0: none); the customers listed. */
    String pick(int grid, int cell, int button, boolean excludePaid, boolean startOfWeek) throws Exception {
        // After reading the names, Back closes the list and GetFlagSet gets flagIntent back with
        // result code 0, ready for the next pick.
        GetFlagSet g = open(grid, cell, button, excludePaid, startOfWeek);
        String n = names();
        list.onBackPressed();
        shadowOf(g).receiveResult(flagIntent, 0, null);
        return n;
    }

    Intent flagIntent;

    /**
     * Boxes are set before any tap or button, because either can start the list; grid is a view
     * id, or 0 for none, laid out so performItemClick finds a child at cell.
     */
    GetFlagSet open(int grid, int cell, int button, boolean excludePaid, boolean startOfWeek) throws Exception {
        GetFlagSet g = flagSet();
        ((CheckBox) g.findViewById(R.id.Flag_CheckBox01)).setChecked(excludePaid);
        ((CheckBox) g.findViewById(R.id.Flag_CheckBox02)).setChecked(startOfWeek);
        if (grid != 0) {
            GridView v = g.findViewById(grid);
            v.measure(0, 0);
            v.layout(0, 0, 480, 800);
            shadowOf(v).performItemClick(cell);
        }
        if (button != 0) g.findViewById(button).performClick();
        // The activity just started is the pay list; its intent is kept for pick to return.
        flagIntent = shadowOf(g).getNextStartedActivity();
        list = AppDriver.showList(flagIntent);
        return g;
    }

    String names() {
        List<String> n = new ArrayList<>();
        // Only header rows, itemno -1, carry a customer's label.
        for (Order o : GlobalData.getInstance().m_orders) if (o.itemno == -1) n.add(o.line[0]);
        return n.toString();
    }
}
