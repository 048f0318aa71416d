/*
 * Robolectric tests of the delivery note, receipt, invoice, loading list and collection paths that
 * end at a Bluetooth printer or an SMS. start writes the week file, pairs two fake printers and
 * launches the app; choosePrinter goes through Printer Settings; openList opens the delivery list;
 * menu and contextMenu walk its long-press dialogs. Each print is captured by AppDriver.print and
 * checked as text. The fields f, list and printers are filled by start and openList, so those must
 * run before the menu helpers. Work done off the main thread is awaited with waitFor, which idles
 * the main looper between sleeps.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** J21, J22, J24-J26: notes, receipts, invoices, loading lists and collections to the Bluetooth printer and SMS. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * Launcher activity set by start; the menu items used throughout are clicked on it.
     */
    front f;
    /**
     * Delivery list set by openList; menu, contextMenu and rowOf read its rows.
     */
    DelList2 list;
    BluetoothDevice[] printers;

    /** Writes the week file, pairs a Zebra and an Esc/Pos printer and starts the launcher. */
    void start(WeekFileWriter w) throws Exception {
        // The file is written before launch so the launcher reads this data.
        w.write();
        printers = AppDriver.pairPrinters("QLn220 (Zebra)", "MTP-II (Esc/Pos)");
        f = AppDriver.launch(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.SEND_SMS,
                Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE);
    }

    /** Printer Settings: picks the paired device and Zebra (print0) or Esc/Pos (print1), then Save. */
    void choosePrinter(int device, int type) {
        shadowOf(f).clickMenuItem(11);
        Select_bluetooth s = Robolectric.buildActivity(Select_bluetooth.class, shadowOf(f).getNextStartedActivity()).setup().get();
        ((Spinner) s.findViewById(R.id.bt_device)).setSelection(device);
        // Idling lets the spinner's selection listener run before the printer type is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(type).performClick();
        s.findViewById(R.id.button2).performClick();
        // Save is expected to close the screen.
        assertTrue(s.isFinishing());
    }

    void openList() throws Exception {
        // Menu item 1 opens the delivery list.
        shadowOf(f).clickMenuItem(1);
        list = AppDriver.showList(shadowOf(f).getNextStartedActivity());
    }

    /** Long-presses the row, clicks the entries of path in turn; returns the titles of the menu shown last. */
    String menu(int row, String... path) {
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        // A long press on the row opens its first context-menu dialog.
        lv.getChildAt(row).performLongClick();
        StringBuilder all = new StringBuilder();
        for (String title : path) {
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The buffer is refilled for each level, so a failed lookup reports the entries of the
            // menu actually shown.
            all.setLength(0);
            for (int i = 0; i < menu.getCount(); i++) all.append(menu.getItemAtPosition(i)).append('|');
            int i = 0;
            while (i < menu.getCount() && !menu.getItemAtPosition(i).toString().equals(title)) i++;
            assertTrue("no menu entry " + title + " in " + all, i < menu.getCount());
            shadowOf(menu).performItemClick(i);
            // Idling lets the click's handler show the next dialog before the next round reads the
            // latest one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        all.setLength(0);
        for (int i = 0; i < menu.getCount(); i++) all.append(menu.getItemAtPosition(i)).append('|');
        return all.toString();
    }

    Intent contextMenu(int row, String... path) {
        menu(row, path);
        // After the last entry is clicked, any activity the list started is returned; when none
        // was started the result is null.
        return shadowOf(list).getNextStartedActivity();
    }

    int rowOf(String name) {
        for (int i = 0; i < GlobalData.getInstance().m_orders.size(); i++)
            if (GlobalData.getInstance().m_orders.get(i).itemno == -1 && GlobalData.getInstance().m_orders.get(i).line[0].contains(name)) return i;
        throw new AssertionError(name);
    }

    /** Widest line of a printer job, leaving out the ESC sequences. */
    static int widest(String job) {
        int w = 0;
        for (String line : job.replaceAll("\u001b(@|..)", "").split("\r?\n")) w = Math.max(w, line.length());
        return w;
    }

    /** Make Payment from the row's context menu, Cash, the amount typed into Real_Input. */
    PayView payCash(int row, String amount) {
        PayView pay = Robolectric.buildActivity(PayView.class, contextMenu(row, "Make Payment")).setup().get();
        pay.findViewById(R.id.pay_cash).performClick();
        Intent in = shadowOf(pay).getNextStartedActivity();
        Real_Input r = Robolectric.buildActivity(Real_Input.class, in).setup().get();
        ((EditText) r.findViewById(R.id.EditText02)).setText(amount);
        r.findViewById(R.id.real_enter).performClick();
        // Robolectric does not route results, so Real_Input's result code is handed to PayView by
        // hand.
        shadowOf(pay).receiveResult(in, shadowOf(r).getResultCode(), null);
        return pay;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; on timeout it returns quietly and the
        // caller's assert reports the failure.
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // J21: no printer, no print entry; Zebra CPCL and Esc/Pos notes; Esc/Pos receipt from PayView; the printer stays chosen.
    @Test
    public void deliveryNoteAndReceiptArePrinted() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.get(0).dOddbits = (byte) 0x80;         // Smith: show cash on delivery notes
        start(w);
        openList();
        // Before any printer is chosen, the Send Del Note menu has no BT Printer entry.
        assertFalse(menu(0, "Send Del Note by:-").contains("BT Printer"));
        choosePrinter(0, R.id.print0);
        // The menu entry starts Printdelnote, which starts the print job; AppDriver.print sends
        // that job to the fake device and returns the bytes as text.
        String job = AppDriver.print(printers[0], shadowOf(Robolectric.buildActivity(Printdelnote.class,
                contextMenu(0, "Send Del Note by:-", " via BT Printer to Zebra")).setup().get()).getNextStartedActivity());
        // A Zebra job opens with the CPCL header and ends with PRINT.
        assertTrue(job, job.startsWith("! 0 200 200 ") && job.endsWith("PRINT\r\n \n"));
        assertTrue(job, job.contains("\r\nSmith\r\n") && job.contains("\r\n2\r\nLEFT \r\nTEXT 5 1 90 368\r\nMilk\r\n")
                && job.contains("\r\n1\r\nLEFT \r\nTEXT 5 1 90 452\r\nBread\r\n") && job.contains("Todays Total = 2.90"));

        choosePrinter(1, R.id.print1);
        job = AppDriver.print(printers[0], shadowOf(Robolectric.buildActivity(Printdelnote.class,
                contextMenu(0, "Send Del Note by:-", " via BT Printer to Esc/Pos")).setup().get()).getNextStartedActivity());
        // An Esc/Pos job starts with the printer reset sequence and prints the quantity and item
        // on one line.
        assertTrue(job, job.startsWith("\u001b@") && job.contains("    2   Milk\r\n") && job.contains("    1   Bread\r\n")
                && job.contains("Todays Total = 2.90"));

        PayView pay = payCash(0, "10.00");
        pay.findViewById(R.id.pay_receipt).performClick();
        // The receipt goes through the same Printdelnote path, started this time from PayView's
        // receipt button.
        job = AppDriver.print(printers[0], shadowOf(Robolectric.buildActivity(Printdelnote.class, shadowOf(pay).getNextStartedActivity()).setup().get()).getNextStartedActivity());
        assertTrue(job, job.startsWith("\u001b@") && job.contains("R E C E I P T") && job.contains("Received 10.00 With Thanks!"));

        shadowOf(f).clickMenuItem(11);                      // Printer Settings again: Save keeps the printer
        // Save is pressed without touching the spinner, to show that the earlier choice is kept.
        Robolectric.buildActivity(Select_bluetooth.class, shadowOf(f).getNextStartedActivity()).setup().get().findViewById(R.id.button2).performClick();
        assertEquals("MTP-II (Esc/Pos)", GlobalData.bt_name);
    }

    // J22: note by SMS: Milk_SMS/SMS_Text, shown by ScrollPage, Send SMS ends in an SMS intent to the mobile
    // and hides the progress bar.
    @Test
    public void deliveryNoteBySms() throws Exception {
        start(WeekFileWriter.sample());
        openList();
        // The SMS route writes its text to Milk_SMS/SMS_Text, whose first line is ";mobile;name".
        Printdelnote p = Robolectric.buildActivity(Printdelnote.class, contextMenu(0, "Send Del Note by:-", " via SMS")).setup().get();
        String sms = new String(Files.readAllBytes(new File(GlobalData.getInstance().mysdcard + "Milk_SMS/SMS_Text").toPath()));
        assertTrue(sms, sms.startsWith(";07700 900001;Smith\r\n") && sms.contains("DELIVERY NOTE") && sms.contains("   2 Milk"));
        ScrollPage page = Robolectric.buildActivity(ScrollPage.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertTrue(ScrollPage.text.getText().toString().contains("   1 Bread"));
        page.findViewById(R.id.scrollButton).performClick();
        SMSW_send_OLD send = Robolectric.buildActivity(SMSW_send_OLD.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Idling two seconds lets the send screen's delayed work start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent i = null;
        // The SMS intent is started away from the main thread, so it is polled for up to about
        // five seconds.
        for (int n = 0; n < 100 && (i = shadowOf(send).getNextStartedActivity()) == null; n++) Thread.sleep(50);
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        // The mobile's leading 0 is replaced by +44.
        assertEquals("+447700 900001", i.getData().getSchemeSpecificPart());
        assertTrue(i.getStringExtra("sms_body").contains("DELIVERY NOTE") && i.getStringExtra("sms_body").contains("   2 Milk"));
        waitFor(() -> send.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals(View.GONE, send.findViewById(R.id.progressBar1).getVisibility());
    }

    // J22: Send SMS skips a mobile in the send log, whose entries may end short.
    @Test
    public void smsSkipsLoggedMobile() throws Exception {
        start(WeekFileWriter.sample());
        File dir = new File(GlobalData.getInstance().mysdcard + "Milk_SMS");
        dir.mkdirs();
        // Two queued messages, Jones first and Smith second.
        Files.write(new File(dir, "SMS_Text").toPath(), ";07700900002;Jones\nJones owes\n;07700900001;Smith\nSmith owes\n".getBytes());
        // Jones's number is already in the log; the final header has no numbers after it, which is
        // the short ending this test covers.
        Files.write(new File(dir, "SMS_Log.log").toPath(), "_261201_090000\n07700900002\n07700900002\n\n_261201_090100\n".getBytes());
        ScrollPage page = Robolectric.buildActivity(ScrollPage.class, new Intent(f, ScrollPage.class).putExtra("SMS_Text", true)).setup().get();
        page.findViewById(R.id.scrollButton).performClick();
        SMSW_send_OLD send = Robolectric.buildActivity(SMSW_send_OLD.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> send.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals("+447700900001", shadowOf(send).getNextStartedActivity().getData().getSchemeSpecificPart());
        // Only Smith is sent; Jones produces no intent.
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    // J21: a printer reply longer than 1024 bytes is read up to its newline.
    @Test
    public void longPrinterReplyIsRead() throws Exception {
        start(WeekFileWriter.sample());
        BT_Sender s = Robolectric.buildActivity(BT_Sender.class).setup().get();
        // Eleven hundred bytes come before the newline, more than one 1024-byte read.
        s.mmInputStream = new java.io.ByteArrayInputStream(("x".repeat(1100) + "\n").getBytes());
        s.beginListenForData();
        // The title lists the reply's byte values separated by commas, and 120 is the code for
        // 'x'.
        waitFor(() -> s.getTitle().toString().startsWith("[120"));
        // Stops the listening thread so it does not outlive the test.
        s.stopWorker = true;
        // 1100 values means every byte before the newline was gathered into one reply.
        assertEquals(1100, s.getTitle().toString().split(",").length);
    }

    // J21, J22: a cash item delivered today counts its price once on the Esc/Pos and SMS notes.
    @Test
    public void cashItemOnNotes() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.get(0).dOddbits = (byte) 0x80;         // Smith: show cash on delivery notes, Eggs 2.50 today
        w.customers.get(0).order(1, 3, 0, 0, 0, 0, 0, 0, WeekFileWriter.today(1).day - 1);
        start(w);
        choosePrinter(1, R.id.print1);
        openList();
        String job = AppDriver.print(printers[0], shadowOf(Robolectric.buildActivity(Printdelnote.class,
                contextMenu(0, "Send Del Note by:-", " via BT Printer to Esc/Pos")).setup().get()).getNextStartedActivity());
        Robolectric.buildActivity(Printdelnote.class, contextMenu(0, "Send Del Note by:-", " via SMS")).setup();
        String sms = new String(Files.readAllBytes(new File(GlobalData.getInstance().mysdcard + "Milk_SMS/SMS_Text").toPath()));
        for (String note : new String[]{job, sms})
            assertTrue(note, note.contains("2.50   Eggs") && note.contains(" = 2.50") && note.contains("Todays Total = 5.40"));
    }

    // J24: invoice for 2 weeks with last week's history file, shown, printed Esc/Pos and Zebra within the paper width.
    @Test
    public void invoiceForTwoWeeks() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.get(0).lastPos = 1;
        start(w);
        // Fills GlobalData.yearno and weekno, whose index 1 names the week the history file is
        // written for.
        front.fill_week_arrays();
        WeekFileWriter h = WeekFileWriter.sample();
        h.customers.get(0).bfwd = 4.00;
        h.customers.get(0).paid = 3.00;
        h.customers.get(0).orders.clear();
        h.customers.get(0).order(1, 1, 1);
        h.writeHistory(Integer.parseInt(GlobalData.yearno[1]), Integer.parseInt(GlobalData.weekno[1]));
        // A fresh launcher recounts the history files.
        Robolectric.buildActivity(front.class).setup();   // the launcher counts the history weeks
        assertTrue(front.v2.getText().toString().endsWith(" + 1 History"));
        choosePrinter(1, R.id.print1);
        openList();
        for (String printer : new String[]{"Esc/Pos", "Zebra"}) {
            if (printer.equals("Zebra")) choosePrinter(0, R.id.print0);
            ScrollPage page = Robolectric.buildActivity(ScrollPage.class, contextMenu(0, "Print Invoice to " + printer, "  2 Weeks")).setup().get();
            // The invoice text is built in the background, so the test waits for its total line.
            waitFor(() -> ScrollPage.text.getText().toString().contains("Total ="));
            String shown = ScrollPage.text.getText().toString();
            // Carried Forward follows from the other figures: 4.00 brought forward + 5.95 this
            // week − 3.00 paid = 6.95.
            assertTrue(shown, shown.contains("Brought Forward = 4.00") && shown.contains("Milk  1  1  1  1  1  1  1")
                    && shown.contains("This Week = 5.95") && shown.contains("Less Payments = 3.00") && shown.contains("Carried Forward = 6.95")
                    && shown.contains("Milk  2  2  2  2  2  2  2") && shown.contains("Bread  1  1  1  1  1  1  1")
                    && shown.contains("This Week = 20.30") && shown.contains("Total = 25.80"));
            page.findViewById(R.id.scrollButton).performClick();
            String job = AppDriver.print(printers[0], shadowOf(page).getNextStartedActivity());
            // A Zebra invoice ends with PRINT and a bare LF, not the CRLF the Zebra note uses.
            assertTrue(job, printer.equals("Zebra") ? job.startsWith("! 0 200 200 ") && job.endsWith("PRINT\n \n") : job.startsWith("\u001b@"));
            assertTrue(job.contains("Carried Forward = 6.95"));
            // widest leaves out escape sequences, so only printed characters count against the
            // width.
            assertTrue(job, widest(job) <= 42);              // 2" paper
        }
    }

    // J25: Remaining, Between Customers, the launcher's lists, store-man van load and Clear Load, Print to BT.
    @Test
    public void loadingLists() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        int today = WeekFileWriter.today(1).day;
        int[] q = {1, 1, 1, 1, 1, 1, 1};
        // q is indexed by day - 1, so Green gets no Bread today and one on each other day.
        q[today - 1] = 0;
        w.customer("Green", "4 Low Rd").order(1, 2, q);     // last customer, no standing order, one-off Bread on the other days
        start(w);
        shadowOf(f).clickMenuItem(10);                      // System Options: storeman password
        // Sets the store-man password; the van-load steps below ask for it.
        Robolectric.buildActivity(Front_Options.class, shadowOf(f).getNextStartedActivity()).setup().get().findViewById(R.id.StoreManPassword).performClick();
        password("van");
        openList();
        // Remaining is taken from Jones's header.
        Loading_List l = loading(contextMenu(rowOf("Jones"), "Loading Lists", "Remaining"));
        assertEquals("Dairy;Milk 2;", rows(l));
        SelLoadList sel = Robolectric.buildActivity(SelLoadList.class, contextMenu(0, "Loading Lists", "Between Customers")).setup().get();
        // Spinner position 1 starts the range at Jones.
        sel.sp1.setSelection(1);                            // Jones .. Green, the last customer
        shadowOf(Looper.getMainLooper()).idle();
        sel.sp2.setSelection(sel.sp2.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        sel.findViewById(R.id.LLbutton1).performClick();
        l = loading(shadowOf(sel).getNextStartedActivity());
        assertTrue(l.getTitle().toString().startsWith("Loading List from Cust= 2 to Cust= 4"));
        assertEquals("Dairy;Milk 2;", rows(l));
        String[] expect = {"Dairy;Milk 4;Bread 1;", "Dairy;Milk 5;Bread 1;", "Dairy;Milk 28;Bread 13;", "Dairy;Milk 35;Bread 7;"};
        // 100 + today opens today's list; 120 opens All Next Week, the list left in l for printing
        // below.
        int[] ids = {100 + today, 108, 119, 120};
        for (int i = 0; i < 4; i++) {
            shadowOf(f).clickMenuItem(ids[i]);
            l = loading(shadowOf(f).getNextStartedActivity());
            assertEquals(expect[i], rows(l));
        }
        // l is the All Next Week list from the last loop round.
        shadowOf(l).clickMenuItem(2);                       // Print to BT, no printer chosen
        BT_Sender s = Robolectric.buildActivity(BT_Sender.class, shadowOf(l).getNextStartedActivity()).setup().get();
        assertEquals("BT Device NOT Selected", s.getTitle().toString());
        choosePrinter(1, R.id.print1);
        shadowOf(l).clickMenuItem(2);
        String job = AppDriver.print(printers[0], shadowOf(l).getNextStartedActivity());
        // Esc/Pos loading lines are tab-indented and padded between name and count.
        assertTrue(job, job.startsWith("\u001b@") && job.contains("All Next Week") && job.contains("\tMilk   35\r\n\tBread    7\r\n"));

        // The first round loads 12 Milk; the second clears it, so the rounds must run in this
        // order.
        for (String load : new String[]{"12", null}) {      // store-man: van load for Milk (4 needed), then Clear Load
            shadowOf(f).clickMenuItem(100 + today);
            l = loading(shadowOf(f).getNextStartedActivity());
            boolean[] told = {false};
            ((ListView) l.findViewById(R.id.Loadlist)).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
                @Override public void onChanged() { told[0] = true; }
            });
            l.findViewById(R.id.StoreMan).performClick();
            password("van");
            assertTrue(told[0]);                            // the list is told its rows are now the stock items
            if (load != null) {
                ListView lv = l.findViewById(R.id.Loadlist);
                // Row 0 is Milk, the first stock item.
                lv.performItemClick(null, 0, 0);
                Intent in = shadowOf(l).getNextStartedActivity();
                Value_Input_Activity v = Robolectric.buildActivity(Value_Input_Activity.class, in).setup().get();
                assertEquals("Enter Load (del quant=4)", v.getTitle().toString());
                ((EditText) v.findViewById(R.id.EditText01)).setText("40000");
                v.findViewById(R.id.val_enter).performClick();      // too big: the screen stays
                assertFalse(v.isFinishing());
                ((EditText) v.findViewById(R.id.EditText01)).setText(load);
                v.findViewById(R.id.val_enter).performClick();
                // Robolectric does not route results, so the load is handed back to Loading_List
                // by hand.
                shadowOf(l).receiveResult(in, shadowOf(v).getResultCode(), null);
                // Stock rows show number, name, the quantity needed and then any load.
                assertEquals("1 Milk 4 12;2 Bread 1;3 Eggs;", rows(l));
            } else {
                assertEquals("1 Milk 4 12;2 Bread 1;3 Eggs;", rows(l));
                l.findViewById(R.id.Clear_Load).performClick();
                assertEquals("1 Milk 4;2 Bread 1;3 Eggs;", rows(l));
            }
            // Leaving the list saves the load; the files are then reopened so the check reads from
            // disk.
            l.onBackPressed();
            DelList2.OpenFiles(null);
            // stock[0] holds 12 after the load and 0 after Clear Load.
            assertEquals(load == null ? 0 : 12, GlobalData.Weekf[0].stock[0].read_custno);
        }
    }

    // J25: the screen turned while the list is built shows the list once; a types header numbered below 0
    // is a heading too.
    @Test
    public void loadingListTurnedWhileBuilt() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.headerItem = -1;
        start(w);
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        // AsyncTask work is collected in held instead of run, so the list build is still pending
        // when the screen turns.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(f).clickMenuItem(100 + WeekFileWriter.today(1).day);
        org.robolectric.android.controller.ActivityController<Loading_List> c =
                Robolectric.buildActivity(Loading_List.class, shadowOf(f).getNextStartedActivity()).setup();
        // Destroys the activity and builds a new one while the held work has not run.
        c.recreate();
        // A copy is iterated because running a task can add more to held.
        for (Runnable r : new java.util.ArrayList<>(held)) r.run();
        shadowOf(Looper.getMainLooper()).idle();
        // A single Dairy heading with single counts shows the rows were not added twice.
        assertEquals("Dairy;Milk 4;Bread 1;", rows(c.get()));
    }

    // J25: a day list is titled with the day's weekday and date, also when today's weekday comes before the round's start day
    @Test
    public void dayListTitle() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.startDay = 7;                                     // Saturday: each other weekday comes before it
        start(w);
        shadowOf(f).clickMenuItem(101);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so % 7 gives the days since the last
        // Saturday; a Wednesday (4) goes back four days.
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) % 7));      // day 1, the last Saturday
        assertEquals("Loading List for Saturday " + c.get(java.util.Calendar.DAY_OF_MONTH) + " " + Calendar_utils.months[c.get(java.util.Calendar.MONTH)]
                + " " + c.get(java.util.Calendar.YEAR), loading(shadowOf(f).getNextStartedActivity()).getTitle().toString());
    }

    // J25: All Next Week keeps the items after a cycle item whose turn comes, and drops the one item after a cycle item still counting down
    @Test
    public void nextWeekCycles() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.clear();
        w.lists.clear();
        // The two customers differ only in byte 10 of fields, which is the loop's countdown, 1
        // then 2.
        for (int countdown = 1; countdown <= 2; countdown++)           // every 2 weeks; next week counts down to 0, and to 1
            w.customer("C" + countdown, "Farm").order(0, 2, 1).order(0, 1, 2).fields =
                    new byte[]{35, 3, (byte) 0xE9, 0, 0, 0, 2, 0, 0, 0, (byte) countdown, 0, 0, 0, 0, 0, 0, 0};
        start(w);
        // Menu item 120 opens All Next Week.
        shadowOf(f).clickMenuItem(120);
        assertEquals("Dairy;Milk 28;Bread 7;", rows(loading(shadowOf(f).getNextStartedActivity())));
    }

    Loading_List loading(Intent i) throws Exception {
        Loading_List l = Robolectric.buildActivity(Loading_List.class, i).setup().get();
        // The wait ends when rows are set or the screen finishes, so a list that closes early does
        // not stall the test.
        waitFor(() -> ((ListView) l.findViewById(R.id.Loadlist)).getAdapter() != null || l.isFinishing());
        return l;
    }

    /** The list's rows as "name qty [loaded]" separated by ';'. */
    static String rows(Loading_List l) {
        ListView lv = l.findViewById(R.id.Loadlist);
        StringBuilder b = new StringBuilder();
        // A list with no adapter gives an empty string.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Columns are read in the order list1, list3, list2 to give name, quantity, then load.
            for (int id : new int[]{R.id.list1, R.id.list3, R.id.list2})
                b.append(' ').append(((TextView) v.findViewById(id)).getText().toString().trim());
            b.append(';');
        }
        // Collapses the padding; " Milk  4  ;" becomes "Milk 4;".
        return b.toString().replaceAll(" +;", ";").replaceAll(" +", " ").replace("; ", ";").trim();
    }

    /** Types the password into the dialog and presses OK. */
    static void password(String text) {
        // The password dialog is the androidx AlertDialog, unlike the context-menu dialogs.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pass1)).setText(text);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK handler run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J26: collections since start of week and since last hotsync, printed Esc/Pos.
    @Test
    public void collections() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.get(1).paid = 4.00;                     // Jones paid earlier, 2 tokens
        w.customers.get(1).tokens = 2;
        start(w);
        choosePrinter(1, R.id.print1);
        openList();
        PayView pay = payCash(0, "10.00");                  // Smith pays now
        pay.onBackPressed();
        // The payment is handed back to the list, which saves it before the collections are read.
        shadowOf(list).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        // Since start of week counts Jones's 4.00 and Smith's 10.00, 14.00 with Jones's 2 tokens;
        // since the last hotsync only Smith's 10.00 counts.
        String[] totals = {"    Totals     14.00      0.00     2", "    Totals     10.00      0.00     0"};
        for (int type = 1; type <= 2; type++) {             // since start of week, since last hotsync
            // Menu items 4 and 5 are the two collection lists.
            shadowOf(f).clickMenuItem(type + 3);
            CollectList c = Robolectric.buildActivity(CollectList.class, shadowOf(f).getNextStartedActivity()).setup().get();
            // The collection text is built in the background.
            waitFor(() -> c.list.getText().length() > 0);
            assertTrue(c.list.getText().toString(), c.list.getText().toString().contains(totals[type - 1]));
            assertTrue(c.text.getText().toString().contains("1 Smith"));
            // Jones appears only in the list since start of week.
            assertEquals(type == 1, c.text.getText().toString().contains("2 Jones"));
            // The exit button starts the print job, which is then sent to the fake printer.
            c.findViewById(R.id.Collectexit1).performClick();
            String job = AppDriver.print(printers[0], shadowOf(c).getNextStartedActivity());
            assertTrue(job, job.startsWith("\u001b@\u001bM1") && job.contains(totals[type - 1]));
        }
    }
}
