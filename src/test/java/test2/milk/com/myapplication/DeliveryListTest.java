/*
 * Robolectric tests of the delivery list opened from the launcher: row contents and filters,
 * quantity and cash edits, delivered ticks, cancels, search, added items and who gets them, the
 * change dump and the direct debit link. Each test writes a WeekFileWriter file, or reuses the one
 * on disk when open gets null, launches through AppDriver and reads GlobalData's m_orders, one
 * entry per list row: run start and totals rows have itemno -2, headers -1 and item rows 0 and up.
 * Child screens are started for result; screen builds the requested one and answer returns its
 * result to the caller, after which reread reopens the file to check what was saved.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Delivery list (DelList2 in delivery mode) opened from the launcher: jobs J2-J8, J11 and J29's change dump. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryListTest {
    DelList2 list;
    front f;
    int d;                                          // today's day index in the round week

    static GlobalData app() { return GlobalData.getInstance(); }

    @Before
    public void freshProcess() {
        DelList2.m_adapter = null;                  // statics as a new process has them
        GlobalData.selected_position = -1;
        GlobalData.lasttouched = 0;
        // today(1) gives today's 1-based day in a week starting on day 1; minus one makes the
        // 0-based index, 0 to 6.
        d = WeekFileWriter.today(1).day - 1;
    }

    /**
     * With null the file already on disk is reused, as the restart steps in j5Delivered need.
     */
    DelList2 open(WeekFileWriter w) throws Exception {
        if (w != null) w.write();
        f = AppDriver.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(f).clickMenuItem(1);               // Delivery List
        list = AppDriver.showList(shadowOf(f).getNextStartedActivity());
        return list;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * 4000 pixels is tall enough for every sample row to get a view holder.
     */
    RecyclerView lv() { return lv(4000); }

    RecyclerView lv(int height) {
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        // Exact specs fix the size; lv(150) shows only a few rows, which the scrolling checks rely
        // on.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, height);
        return lv;
    }

    /**
     * Lays the list out first so the holder at pos exists.
     */
    View row(int pos) { return lv().findViewHolderForAdapterPosition(pos).itemView; }

    /** The rows as "itemno|line0|line1", tabs and line ends shown as \t, \n. */
    static List<String> rows() {
        List<String> r = new ArrayList<>();
        for (Order o : app().m_orders)
            r.add((o.itemno + "|" + o.line[0] + "|" + o.line[1]).replace("\t", "\\t").replace("\r\n", "\\n"));
        return r;
    }

    /**
     * Returns the first row whose line[0] starts with the text, skipping rows with no line[0].
     */
    static int find(String start) {
        for (int i = 0; i < app().m_orders.size(); i++)
            if (app().m_orders.get(i).line[0] != null && app().m_orders.get(i).line[0].startsWith(start)) return i;
        throw new AssertionError("no row " + start);
    }

    /** Smith's item row for this stock name (after his header). */
    static int item(String cust, String name) {
        // Starts below the header and walks down to the row ending in a tab and the name; a name
        // the customer lacks walks into the next customer's rows.
        int i = find(cust) + 1;
        while (!app().m_orders.get(i).line[0].endsWith("\t" + name)) i++;
        return i;
    }

    /** Long-presses the row and follows the context menu (and submenu) titles. */
    void contextMenu(int pos, String... path) {
        row(pos).performLongClick();
        for (String title : path) {
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int i = 0;
            while (!menu.getItemAtPosition(i).toString().trim().equals(title)) i++;
            shadowOf(menu).performItemClick(i);
            idle();
        }
    }

    /** Starts the screen the activity asked for (for result). */
    static <A extends Activity> A screen(Activity from, Class<A> cls, ShadowActivity.IntentForResult[] req) {
        // Checks that the requested screen is of class cls and leaves the request in req[0] for
        // answer.
        req[0] = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), req[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, req[0].intent).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it. */
    static void answer(Activity to, ShadowActivity.IntentForResult req, Activity done) {
        // The screen must have finished; its code and data go to the caller with the original
        // request intent.
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(req.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    static t_customer reread(int n) {
        DelList2.OpenFiles(null);                   // copies Milk/<week file> in and reopens it
        // A new t_customer so nothing from an earlier read carries over; n counts from 1, Smith.
        GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0], 0);
        GlobalData.Weekf[0].Read_Data(GlobalData.Weekf[0].Cust_Min() + n);
        return GlobalData.Weekf[0].customer;
    }

    /**
     * The row's background must be a ColorDrawable.
     */
    static int colour(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    @Test
    public void j2TodaysListAndFilters() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // Run totals on: each run ends in a -2 row summing its quantities.
        w.runTotals = true;
        w.customers.get(0).cOddbits = 1;            // Smith and Brown start runs
        w.customers.get(2).cOddbits = 1;
        w.customers.get(1).orders.get(1)[2 + d] = constants.cancelled();     // Jones: today cancelled
        open(w);
        shadowOf(list).clickMenuItem(0);            // Goto Last Cust on the fresh list: row 0, a run start, has no owner
        // Smith's run holds Smith and Jones, whose milk is cancelled today, so its totals row
        // shows Smith's 2 Milk and 1 Bread; Brown's run totals his 1 Milk.
        assertEquals("[-2|RUN START|null, -1|Smith (1A)|1 High St/1uPME - Bfwd 5.50 / Total 25.80, 0|\\t2\\t\\tMilk|b, 1|\\t1\\t\\tBread|b,"
                + " -1|Jones (2B)|2 High St/2u - Bfwd 0.00 / Total 5.10, 0|\\tCan\\t\\tMilk|r, -2|  2   Milk\\n  1   Bread\\n|null,"
                + " -2|RUN START|null, -1|Brown (3A)|3 Low Rd/3u - Bfwd 0.00 / Total 5.95, 0|\\t1\\t\\tMilk|r, -2|  1   Milk\\n|null]", rows().toString());
        // Row 4 is Jones's cancelled milk; line[3] holds the cancel text.
        assertTrue(app().m_orders.get(4).line[3].contains("lastday"));           // Jones's cancel line
        View smith = row(1);
        assertEquals("Smith (1A)", ((TextView) smith.findViewById(R.id.vh_del01)).getText().toString());
        assertEquals(View.VISIBLE, smith.findViewById(R.id.vh_del02).getVisibility());
        assertTrue(((TextView) row(4).findViewById(R.id.vh_delcan01)).getText().toString().contains("lastday"));
        // Row 9, Brown's milk, is drawn pink; row 2, Smith's milk, white.
        assertEquals(list.getResources().getColor(R.color.pink), ((TextView) row(9).findViewById(R.id.vh_itemline)).getCurrentTextColor());
        assertEquals(list.getResources().getColor(R.color.white), ((TextView) row(2).findViewById(R.id.vh_itemline)).getCurrentTextColor());
        // Row 6 is the first run's totals row.
        assertEquals("  2   Milk\r\n  1   Bread\r\n", ((TextView) row(6).findViewById(R.id.directionline)).getText().toString());

        shadowOf(list).clickMenuItem(1);            // Display Names off: the name2/totals line goes
        assertEquals(View.GONE, row(1).findViewById(R.id.vh_del02).getVisibility());
        shadowOf(list).clickMenuItem(1);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.vh_del02).getVisibility());

        // Show Only Deliveries hides Jones's header and cancelled row but keeps Smith.
        shadowOf(list).clickMenuItem(2);            // Show Only Deliveries: Jones (only a cancel) is blanked
        assertEquals(View.GONE, row(4).findViewById(R.id.vh_del01).getVisibility());
        assertEquals(View.GONE, row(5).findViewById(R.id.vh_itemline).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.vh_del01).getVisibility());

        // Turns Show Only Deliveries off and hides cancel rows alone.
        shadowOf(list).clickMenuItem(6);            // Don't Show Cancels: Jones's header back, its cancel row hidden
        assertFalse(DelList2.show_only_deliveries);
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.vh_del01).getVisibility());
        assertEquals(View.GONE, row(5).findViewById(R.id.vh_itemline).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.vh_itemline).getVisibility());

        // With nothing changed, Show Only Changes hides the headers at rows 1, 4 and 8; the second
        // click turns it off.
        shadowOf(list).clickMenuItem(4);            // Show Only Changes: nothing changed yet, all hidden
        assertFalse(DelList2.show_only_delnoCan);
        for (int h : new int[]{1, 4, 8}) assertEquals(View.GONE, row(h).findViewById(R.id.vh_del01).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.vh_itemline).getVisibility());
        shadowOf(list).clickMenuItem(4);

        // Brown's menu makes him selected; in a 150-pixel list scrolled to the top his row 8 has
        // no holder until Goto Last Cust brings it into view and row 0 out.
        contextMenu(8, "Show All Items");           // Brown selected; Goto Last Cust scrolls back to him
        lv().scrollToPosition(0);
        assertNull(lv(150).findViewHolderForAdapterPosition(8));
        shadowOf(list).clickMenuItem(0);
        assertNotNull(lv(150).findViewHolderForAdapterPosition(8));
        assertNull(lv(150).findViewHolderForAdapterPosition(0));

        // Item 19 saves displayHorizontal in the preferences and lets the sensor turn the screen.
        shadowOf(list).clickMenuItem(19);           // Allow ROTATE
        assertTrue(list.getSharedPreferences(app().get_PREF_FILE_NAME(), 0).getBoolean("displayHorizontal", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, list.getRequestedOrientation());
    }

    @Test
    public void j2RecordsReadWhole() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        WeekFileWriter.Customer c = w.customers.get(0);
        // A 130-character address, which must appear whole at the end of Smith's header.
        c.address = new String(new char[130]).replace('\0', 'a');
        byte[] inv = new byte[27];
        inv[0] = (byte) 194; inv[2] = (byte) 200; inv[19] = 1;                  // invoice number 200, type 1
        // 58 bytes of fields in order: 6 for the password, 3 plus 15 for item 600, 27 for the
        // invoice and 7 for the ucn list.
        c.fields = java.nio.ByteBuffer.allocate(58).put(new byte[]{91, 0, 3, 2, 'p', 'w'})    // a password
                .put(new byte[]{35, 2, 88}).put(new byte[15])                        // item 600, beyond the stock
                .put(inv).put(new byte[]{108, 0, 2, 0, 0, 1, (byte) 255}).array();   // ucn list: 1 is Jones (511)
        w.customers.get(1).fields = new byte[]{(byte) 199, 0, 5};                  // Jones: invoice number 5, as pack_data writes it
        // write returns the file, which is patched directly.
        java.io.RandomAccessFile r = new java.io.RandomAccessFile(w.write(), "rw");
        // RandomAccessFile writes big-endian, so the value is byte-reversed to be stored
        // little-endian; offset 104 is 26 four-byte slots from the start.
        r.seek(104); r.writeInt(Integer.reverseBytes(510));                     // root[26]: the ucn list in Smith's record
        // readInt leaves the pointer at slot 513, so writeInt copies slot 512's value into it.
        r.seek(400 + 4 * 512); int end = r.readInt(); r.writeInt(end);           // the spare index slot repeats the end
        r.close();
        open(null);
        assertTrue(rows().get(find("Smith")), rows().get(find("Smith")).endsWith(c.address + "/1uPME - Bfwd 5.50 / Total 25.80"));
        // Equal values in the two slots give Get_Size 0.
        assertEquals(0, app().Weekf[0].Get_Size(513));
        // Invoice bytes 1 and 2, 0 and 200, give number 200; Jones's bytes 0 and 5 after tag 199
        // give 5.
        assertEquals(200, reread(1).c_invoice.no);
        assertEquals(5, reread(2).c_invoice.no);
        // UCN 1 is looked up through the list patched into Smith's record and loads Jones.
        app().Weekf[0].getCustnofromUcn(0, 1);
        assertEquals("Jones", app().Weekf[0].customer.name[0]);
    }

    @Test
    public void j3ItemHeldInMemory() throws Exception {
        open(WeekFileWriter.sample());
        t_items milk = reread(1).week[1].items[0].clone(0);        // a copy that writes nothing to the file
        assertTrue(milk.putQuant((short) 5, d));
        assertEquals(5, milk.getQuant(d));
        // Offset 12 of the header holds Cust_Min, little-endian; 509 there shows the clone's
        // putQuant wrote nothing.
        app().fstream[0].seek(12);
        assertEquals(509, Integer.reverseBytes(app().fstream[0].readInt()));   // the header's Cust_Min stays
        // An item built from the week file alone, with no data read into it, shows Bad Item !!.
        assertEquals("Bad Item !!", new t_items(app().Weekf[0]).delivery_line(d, app().Weekf[0].stock));
    }

    /** Taps an item row and returns the editor it opens (Value_Input_Activity or Real_Input). */
    <A extends Activity> A tap(int pos, Class<A> cls, ShadowActivity.IntentForResult[] req) {
        row(pos).performClick();
        return screen(list, cls, req);
    }

    @Test
    public void j3ChangeQuantity() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customer("Green", "4 Low Rd").order(1, 1, 1);         // no standing order
        open(w);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        Value_Input_Activity v = tap(item("Smith", "Milk"), Value_Input_Activity.class, req);
        EditText e = v.findViewById(R.id.EditText01);
        // The editor opens on Smith's 2; Plus, Plus, Minus leaves 3.
        assertEquals("2", e.getText().toString());
        v.findViewById(R.id.Plus).performClick();
        v.findViewById(R.id.Plus).performClick();
        v.findViewById(R.id.Minus).performClick();
        v.findViewById(R.id.val_enter).performClick();
        answer(list, req[0], v);
        v = tap(item("Smith", "Bread"), Value_Input_Activity.class, req);
        ((EditText) v.findViewById(R.id.EditText01)).setText("5");
        v.findViewById(R.id.val_enter).performClick();
        answer(list, req[0], v);
        v = tap(item("Brown", "Milk"), Value_Input_Activity.class, req);
        // Cancel on Brown's milk makes it Can.
        v.findViewById(R.id.val_cancel).performClick();
        answer(list, req[0], v);
        v = tap(item("Green", "Milk"), Value_Input_Activity.class, req);
        v.findViewById(R.id.Plus).performClick();
        v.findViewById(R.id.val_enter).performClick();
        answer(list, req[0], v);
        // One Plus takes Green's milk to 2.
        assertEquals("0|\\t2\\t\\tMilk|g", rows().get(item("Green", "Milk")));

        assertEquals("0|\\t3\\t\\tMilk|g", rows().get(item("Smith", "Milk")));
        assertEquals("1|\\t5\\t\\tBread|g", rows().get(item("Smith", "Bread")));
        assertEquals("0|\\tCan\\t\\tMilk|g", rows().get(item("Brown", "Milk")));
        assertTrue(rows().toString(), rows().get(find("Smith")).endsWith("Total 31.45"));   // 5.50 + 15 Milk + 11 Bread
        assertEquals(list.getResources().getColor(R.color.green), ((TextView) row(item("Smith", "Milk"))).getCurrentTextColor());
        // Show Only Changes keeps the edited rows and hides Jones, who has none.
        shadowOf(list).clickMenuItem(4);            // Show Only Changes keeps the changed rows
        assertEquals(View.VISIBLE, row(item("Smith", "Milk")).getVisibility());
        assertEquals(View.GONE, row(find("Jones")).findViewById(R.id.vh_del01).getVisibility());

        // Saving an edit first leaves a copy of the week file in Milk_Archive, named after it with
        // an underscore suffix.
        assertTrue(new File(app().mysdcard + "Milk_Archive").list()[0].startsWith(GlobalData.week_filename + "_"));
        // Smith is 1 and Brown 3 from Cust_Min; the file holds the new quantities and Brown's
        // cancel.
        assertEquals(3, reread(1).getQuantonDay(1, 0, d));
        assertEquals(5, GlobalData.Weekf[0].customer.getQuantonDay(1, 1, d));
        assertEquals(constants.cancelled(), reread(3).getQuantonDay(1, 0, d));
    }

    @Test
    public void j4CashValue() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.get(0).order(0, 3, d).order(1, 3, d);       // Smith: Eggs, cash day today
        open(w);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        int eggs = item("Smith", "Eggs");
        // A cash item shows its price, 2.50, where other items show a quantity.
        assertEquals("2|\\t2.50\\t\\tEggs|b", rows().get(eggs));
        Real_Input r = tap(eggs, Real_Input.class, req);
        assertEquals("Eggs", r.getTitle().toString());
        EditText e = r.findViewById(R.id.EditText02);
        assertEquals("2.50", e.getText().toString());
        e.setText("3.20");
        r.findViewById(R.id.real_enter).performClick();
        answer(list, req[0], r);
        // The new price replaces 2.50, and Smith's milk row is left as it was.
        assertEquals("2|\\t3.20\\t\\tEggs|g", rows().get(eggs));
        assertEquals("0|\\t2\\t\\tMilk|b", rows().get(item("Smith", "Milk")));

        r = tap(eggs, Real_Input.class, req);       // an empty entry changes nothing
        ((EditText) r.findViewById(R.id.EditText02)).setText("");
        r.findViewById(R.id.real_enter).performClick();
        answer(list, req[0], r);
        assertEquals("2|\\t3.20\\t\\tEggs|g", rows().get(eggs));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);          // a comma locale: Enter takes the shown value
        try {
            r = tap(eggs, Real_Input.class, req);
            r.findViewById(R.id.real_enter).performClick();
            answer(list, req[0], r);
        } finally {
            Locale.setDefault(locale);
        }
        t_customer c = reread(1);
        // The file keeps 3.20; milk's 0.85 price and quantity 2 are untouched.
        assertEquals(3.20, c.week[1].items[2].price, 0.001);
        assertEquals(0.85, c.week[1].items[0].getActualPrice(), 0.001);
        assertEquals(2, c.getQuantonDay(1, 0, d));
    }

    void tapLeftEdge(View v) {
        // Press and release at x 10, y 10, the row's left edge; laying the list out between them
        // draws frames while the finger is down.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        lv();                                       // frames drawn while the finger is down
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /**
     * Raw bytes of delivered.dat; byte 1 holds Smith's tick in the checks below.
     */
    byte[] deliveredDat() throws Exception { return Files.readAllBytes(new File(app().data_folder, "delivered.dat").toPath()); }

    @Test
    public void j5Delivered() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.get(0).cOddbits = 1;            // Smith starts a run
        open(w);
        // Launcher options item 10 opens System Options, where the Delivered box is switched on.
        shadowOf(f).clickMenuItem(10);              // System Options: enable Delivered
        Activity o = Robolectric.buildActivity(Front_Options.class, shadowOf(f).getNextStartedActivity()).setup().get();
        o.findViewById(R.id.checkBox_enableDelivered).performClick();
        int smith = find("Smith");
        tapLeftEdge(row(smith));
        // 0x3000FF00 is green at alpha 0x30: Smith is ticked and his item row is hidden.
        assertEquals(0x3000FF00, colour(row(smith)));
        assertEquals(View.GONE, row(smith + 1).getVisibility());
        assertNotEquals(0x3000FF00, colour(row(find("Jones"))));
        // The tick is saved to delivered.dat at once.
        assertEquals(1, deliveredDat()[1]);
        tapLeftEdge(row(smith));                    // a second tap unmarks him
        assertNotEquals(0x3000FF00, colour(row(smith)));
        assertEquals(View.VISIBLE, row(smith + 1).getVisibility());
        assertEquals(0, deliveredDat()[1]);
        tapLeftEdge(row(smith));

        // Finishing and clearing the adapter, Del_Flag and m_orders stand for a restart, so the
        // tick must come back from the file.
        list.finish();                              // the app is started again: the tick is read back
        DelList2.m_adapter = null;
        app().Del_Flag = null;
        app().m_orders = null;
        open(null);
        assertEquals(0x3000FF00, colour(row(find("Smith"))));
        assertNotEquals(0x3000FF00, colour(row(find("Brown"))));
        tapLeftEdge(row(find("Smith")));
        // Unticking Smith and ticking Brown leaves the last customer alone set, which anySet still
        // reports.
        tapLeftEdge(row(find("Brown")));            // the last customer alone is ticked
        assertTrue(app().Del_Flag.anySet());

        list.finish();                              // a file saved when the round had fewer customers
        // Two bytes only, for a round that now has three customers: Smith's byte is still read and
        // he shows ticked.
        Files.write(new File(app().data_folder, "delivered.dat").toPath(), new byte[]{0, 1});
        DelList2.m_adapter = null;
        app().Del_Flag = null;
        open(null);
        assertEquals(0x3000FF00, colour(row(find("Smith"))));
    }

    // J2: cancel lines: a UTFN reason code past the eight reasons, a cancel already over; day numbers in summer time
    @Test
    public void j2CancelLines() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // DAY_OF_WEEK runs from 1, Sunday, to 7; (dow + 3) % 7 + 1 sets startDay so today counts
        // as day 4, for example a Monday (2) gives startDay 6.
        w.startDay = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 3) % 7 + 1;    // today is day 4
        t_day_week_year t = WeekFileWriter.today(w.startDay);
        w.customers.get(0).fields = new byte[]{52, 1, t.week, t.year, 1, t.week, t.year, 1, 0, 9, 1, 0, 0, 0};    // Smith: UTFN, reason 9
        // Both cancel days have passed, so his header shows his return.
        w.customers.get(2).cancel1 = new int[]{0, 1};                       // Brown: days 1 and 2, over
        open(w);
        assertTrue(app().m_orders.get(find("Smith")).line[4].endsWith("UTFN"));
        String back = app().m_orders.get(find("Brown")).line[3];
        t_customer c = reread(3);
        // The header's line[3] is the RETURNED text with the last cancel date.
        assertEquals(back, "gRETURNED " + Calendar_utils.Last_Cancel_Date(1));
        assertEquals(2, c.c_cancel_Data[1].date[1].day);

        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        // London is on summer time in July; the day number must not shift with it.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/London"));
        try {
            assertEquals(4, Calendar_utils.day_number(1, 6, 2026));        // 1 July 2026, a Wednesday
        } finally {
            java.util.TimeZone.setDefault(tz);
        }
    }

    @Test
    public void j6CancelADay() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        while (WeekFileWriter.today(w.startDay).day != 7) w.startDay++;     // today is the round week's last day,
        // The last day as a 0-based index.
        d = 6;
        w.customers.get(0).order(0, 3, d).order(1, 3, d);                   // the slot that holds Smith's Eggs' cash day
        open(w);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        contextMenu(find("Smith"), "Cancel->>", "Day");
        Additem_YesNo yn = screen(list, Additem_YesNo.class, req);
        // No leaves the orders as they were.
        yn.findViewById(R.id.additem_no).performClick();
        answer(list, req[0], yn);
        assertEquals("0|\\t2\\t\\tMilk|b", rows().get(item("Smith", "Milk")));

        Value_Input_Activity v = tap(item("Smith", "Milk"), Value_Input_Activity.class, req);
        v.findViewById(R.id.val_back).performClick();           // looked at his milk, left it
        answer(list, req[0], v);
        contextMenu(find("Smith"), "Cancel->>", "Day");         // the menu acts on Smith
        yn = screen(list, Additem_YesNo.class, req);
        assertTrue(yn.getTitle().toString().startsWith("Cancel all Items on "));
        yn.findViewById(R.id.additem_yes).performClick();
        answer(list, req[0], yn);
        // Yes cancels today's Milk and Bread; the cash item Eggs keeps its 2.50.
        assertEquals("0|\\tCan\\t\\tMilk|g", rows().get(item("Smith", "Milk")));
        assertEquals("1|\\tCan\\t\\tBread|g", rows().get(item("Smith", "Bread")));
        assertEquals("2|\\t2.50\\t\\tEggs|b", rows().get(item("Smith", "Eggs")));
        assertTrue(rows().get(find("Smith")).endsWith("Total 25.40"));      // 5.50 + 6 days of 2.90 + 2.50
        assertEquals("0|\\t1\\t\\tMilk|r", rows().get(item("Brown", "Milk")));
        t_customer c = reread(1);
        assertEquals(constants.cancelled(), c.getQuantonDay(1, 0, d));
        assertEquals(constants.cancelled(), c.getQuantonDay(1, 1, d));
        // Eggs' cash day stays today, and Brown below is untouched.
        assertEquals(d, c.week[1].items[2].cash_day);
        assertEquals(1, reread(3).getQuantonDay(1, 0, d));
    }

    /** True when a laid-out TextView under v shows this text. */
    static boolean shows(View v, CharSequence text) {
        // A match needs a TextView that is shown and has been laid out with a width; otherwise a
        // ViewGroup's children are searched depth first.
        if (v instanceof TextView && v.isShown() && v.getWidth() > 0 && text.toString().equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void confirmationShowsItsCaption() throws Exception {
        open(WeekFileWriter.sample());
        contextMenu(find("Smith"), "Cancel->>", "Day");
        Additem_YesNo yn = screen(list, Additem_YesNo.class, new ShadowActivity.IntentForResult[1]);
        View decor = yn.getWindow().getDecorView();
        // The window is laid out at 480 by 800 so its views have a width for shows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        assertTrue(yn.getTitle().toString().startsWith("Cancel all Items on "));
        assertTrue(shows(decor, yn.getTitle()));
    }

    @Test
    public void j7Search() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.runTotals = true;
        w.customers.get(0).cOddbits = 1;            // one run, starting on the first row
        open(w);
        List<String> r = rows();
        // One run over all three: Smith's 2 Milk plus 1 each for Jones and Brown make 4, with
        // Smith's 1 Bread.
        assertEquals("-2|  4   Milk\\n  1   Bread\\n|null", r.get(r.size() - 1));     // its totals close the list
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // Scrolled to the end of a 150-pixel list, Jones's header has no holder.
        lv(150).scrollToPosition(app().m_orders.size() - 1);
        assertNull(lv(150).findViewHolderForAdapterPosition(find("Jones")));
        shadowOf(list).clickMenuItem(5);
        Search s = screen(list, Search.class, req);
        ((EditText) s.findViewById(R.id.search_editTextInput)).setText("high");
        s.findViewById(R.id.search_button1).performClick();
        ListView found = s.findViewById(R.id.search_listView);
        assertEquals(2, found.getAdapter().getCount());
        assertTrue(((AddItemDisplay) found.getAdapter().getItem(0)).line.startsWith("Smith"));
        assertTrue(((AddItemDisplay) found.getAdapter().getItem(1)).line.startsWith("Jones"));
        shadowOf(found).performItemClick(1);
        answer(list, req[0], s);
        int jones = find("Jones");
        // Picking Jones selects his header, scrolls it into view and colours it colorPrimaryDark.
        assertEquals(jones, GlobalData.selected_position);
        assertNotNull(lv(150).findViewHolderForAdapterPosition(jones));
        assertEquals(list.getResources().getColor(R.color.colorPrimaryDark), colour(row(jones)));
        shadowOf(list).clickMenuItem(0);            // Goto Last Cust rebuilds Jones's own rows
        // Goto Last Cust gives back exactly the rows seen before the search.
        assertEquals(r, rows());
    }

    @Test
    public void menuWhileTheListLoads() throws Exception {
        WeekFileWriter.sample().write();
        f = AppDriver.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PausedExecutorService bg = new PausedExecutorService();
        // Background tasks wait in bg until runAll, so the menu is used before the rows exist.
        ShadowPausedAsyncTask.overrideExecutor(bg);             // the list is still being built
        shadowOf(f).clickMenuItem(1);
        list = Robolectric.buildActivity(DelList2.class, shadowOf(f).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(5);                        // Search: nothing to search yet
        assertNull(shadowOf(list).getNextStartedActivity());
        shadowOf(list).clickMenuItem(1);                        // Display Names off, for the list to come
        bg.runAll();
        idle();
        // Smith's header is row 0, and names stay off as chosen while the list loaded.
        assertEquals(0, find("Smith"));
        assertEquals(View.GONE, row(0).findViewById(R.id.vh_del02).getVisibility());
    }

    /** Picks the line (tabs aside) in Additem's list. */
    static void pick(Additem a, String line) {
        // Matches an entry after trim and taps it; the tests pick [+] Dairy before an item in it.
        ListView l = a.findViewById(R.id.list2);
        List<AddItemDisplay> it = ((Additem.FunnyLookingAdapter2) l.getAdapter()).item;
        int i = 0;
        while (!it.get(i).line.trim().equals(line)) i++;
        shadowOf(l).performItemClick(i);
    }

    /**
     * Answers Yes on the confirmation Additem starts and hands the result back to Additem.
     */
    static void yes(Additem a) {
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        Additem_YesNo yn = screen(a, Additem_YesNo.class, req);
        yn.findViewById(R.id.additem_yes).performClick();
        answer(a, req[0], yn);
    }

    /** Cust Who Get Item for this stock name: the text it shows. */
    String whoGets(String name) throws Exception {
        shadowOf(list).clickMenuItem(17);           // Cust Who Get Item
        Additem a = Robolectric.buildActivity(Additem.class, shadowOf(list).getNextStartedActivity()).setup().get();
        pick(a, "[+] Dairy");
        pick(a, name);
        yes(a);
        Cust_Who_Get who = Robolectric.buildActivity(Cust_Who_Get.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView text = who.findViewById(R.id.textView1);
        // Polls up to 100 times at 50 ms until the text is filled.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        return text.getText().toString();
    }

    @Test
    public void j8AddItemAndWhoGetsIt() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        while (WeekFileWriter.today(w.startDay).day != 1) w.startDay++;     // today is the round week's first day,
        d = 0;
        w.customers.get(0).order(0, 3, d).order(1, 3, d);                   // where a cash item (Smith's Eggs) has no quantity
        open(w);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // Each pass adds one item to Brown through a new Additem and returns its result to the
        // list.
        for (String name : new String[]{"Bread", "Eggs"}) {
            contextMenu(find("Brown"), "Add Item");
            Additem a = screen(list, Additem.class, req);
            pick(a, "[+] Dairy");
            pick(a, name);
            yes(a);
            answer(list, req[0], a);
        }
        assertEquals("0|\\t1\\t\\tMilk|r", rows().get(item("Brown", "Milk")));
        assertEquals("1|\\t1\\t\\tBread|g", rows().get(item("Brown", "Bread")));
        // The added Eggs show their 2.50 price.
        assertEquals("2|\\t2.50\\t\\tEggs|g", rows().get(item("Brown", "Eggs")));
        // Each customer's name, then the quantity or cash value and the item name, lines ending in
        // CR LF.
        assertEquals("Smith\r\n      1  Bread\r\nBrown\r\n      1  Bread\r\n", whoGets("Bread"));
        assertEquals("Smith\r\n      2.50  Eggs\r\nBrown\r\n      2.50  Eggs\r\n", whoGets("Eggs"));

        t_customer c = reread(3);
        assertEquals(2, c.week[1].items[1].itemno);
        // Brown's added Bread has 1 for today in the file.
        assertEquals(1, c.getQuantonDay(1, 1, d));
    }

    @Test
    public void j8HeaderNumberedBelowZero() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.headerItem = -1;                                                  // the types header opens and closes all the same
        open(w);
        assertEquals("Smith\r\n      1  Bread\r\n", whoGets("Bread"));
    }

    @Test
    public void j29DumpsEachChangedCustomer() throws Exception {
        open(WeekFileWriter.sample());
        shadowOf(f).clickMenuItem(10);              // System Options: Enable Data Dump
        // Turns on data dumping in System Options.
        Robolectric.buildActivity(Front_Options.class, shadowOf(f).getNextStartedActivity()).setup().get().findViewById(R.id.datadumping).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        for (String cust : new String[]{"Smith", "Brown"}) {
            Value_Input_Activity v = tap(item(cust, "Milk"), Value_Input_Activity.class, req);
            v.findViewById(R.id.Plus).performClick();
            v.findViewById(R.id.val_enter).performClick();
            answer(list, req[0], v);
        }
        row(find("Jones")).performLongClick();      // loading the next customer dumps the changed one
        // The dump is log/<week file>.dump under mysdcard, read as ISO-8859-1.
        String dump = new String(Files.readAllBytes(new File(app().mysdcard + "log/" + GlobalData.week_filename + ".dump").toPath()), "ISO-8859-1");
        assertTrue(dump.contains("Smith") && dump.contains("Brown"));
    }

    @Test
    public void j11DirectDebitEntry() throws Exception {
        open(WeekFileWriter.sample());
        Intent web = AppDriver.contextMenu(list, find("Smith"), "Make GoCardless DD Entry");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The expected parameters go through encodeparams, the same call that builds the link, so
        // the check compares encoded forms.
        String params = "mrsid=&prod=Y&ucn=1&email=smith@example.com&name=Smith&address=1 High St&max=28&payoff=0.0&paynow=0.0"
                + "&head1=VGVzdCBEYWlyeQ==&head2=Farm Lane&tel2=07700 900123&vat=GB123&tel1=01234 567890";
        assertEquals("https://www.billing-portal.example/new_addcust_confirm_170704.php?a=" + app().encodeparams(params), web.getData().toString());

        row(find("Jones")).performLongClick();      // no e-mail address: no entry
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry of Jones's menu is checked.
        for (int i = 0; i < menu.getCount(); i++) assertNotEquals("Make GoCardless DD Entry", menu.getItemAtPosition(i).toString());
    }

    // PopupMenu (no screen shows one yet): closing it tells its dismiss listener.
    @Test
    public void popupMenuTellsItsDismissListener() throws Exception {
        WeekFileWriter.sample().write();
        f = AppDriver.launch();
        // A PopupMenu anchored on the launcher's content view.
        PopupMenu p = new PopupMenu(f, f.findViewById(android.R.id.content));
        p.getMenu().add("Milk");
        boolean[] dismissed = {false};
        p.setOnDismissListener(m -> dismissed[0] = true);
        p.show();
        p.dismiss();
        // idle lets the dismiss notification run before the check.
        idle();
        assertTrue(dismissed[0]);
    }
}
