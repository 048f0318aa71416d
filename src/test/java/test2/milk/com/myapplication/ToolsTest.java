/*
 * Robolectric tests drive the launcher's tool screens through the real activities. Most tests call
 * start, which writes a week file with WeekFileWriter, pairs two shadow Bluetooth printers and
 * launches the app. menu then clicks a launcher item and builds the activity from the started
 * intent after checking its class. Edits go through the delivery list (openList, changeQuantity,
 * contextMenu), which reads rows from GlobalData's static state. Printer output is captured by
 * AppDriver.print, and waitFor idles the main looper until background work shows a result. Some
 * tests rewrite the week file's bytes directly, and some install a SecurityManager so that the
 * app's process exit cannot end the test run.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

/** J28-J38: check for changes, change dump, integrity, options, printer settings, folders, backups, errors, restart, payment log. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The launcher activity from start; menu clicks its items, and the screens it opens are built
     * from its started intents.
     */
    front f;
    /**
     * The delivery list from the latest openList; row, changeQuantity and contextMenu act on it.
     */
    DelList2 list;
    /**
     * The week file written by start; several tests read, alter and rewrite its bytes.
     */
    File week;
    /**
     * The index into this array is the printer's spinner position in printerSettings and the
     * device index passed to print.
     */
    BluetoothDevice[] printers = new BluetoothDevice[2];

    GlobalData app() { return GlobalData.getInstance(); }

    /** Writes the week file, pairs two printers, grants storage and starts the launcher. */
    void start(WeekFileWriter w) throws Exception {
        // Written before launch, so the launcher finds the week file when it starts.
        week = w.write();
        // paired here, not by AppDriver.pairPrinters: these printers are at 00:11:22:33:44:6i (printerSettingsSavedAndUsed checks it)
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        String[] names = {"QLn220", "PT-210 (Esc/Pos)"};
        for (int i = 0; i < 2; i++) {
            printers[i] = ShadowBluetoothDevice.newInstance("00:11:22:33:44:6" + i);
            shadowOf(printers[i]).setName(names[i]);
        }
        // A LinkedHashSet keeps the insertion order. printerSettingsSavedAndUsed relies on that
        // order when it picks position 1 and expects the second printer's name and address to be
        // saved.
        shadowOf(bt).setBondedDevices(new LinkedHashSet<>(Arrays.asList(printers)));
        f = AppDriver.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    <T extends Activity> T open(Activity from, Class<T> c) {
        // getNextStartedActivity consumes the intent. Checking the class first makes a wrong menu
        // id fail here, not in setup.
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(c, in).setup().get();
    }

    <T extends Activity> T menu(int id, Class<T> c) {
        shadowOf(f).clickMenuItem(id);
        return open(f, c);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Gives up after 200 rounds of 50 ms, about 10 s. The final assert then fails with "timed
        // out" if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Printer Settings: device, Esc/Pos, width and minimum length, Save. */
    Select_bluetooth printerSettings(int device, String width, String min) {
        Select_bluetooth s = menu(11, Select_bluetooth.class);
        ((Spinner) s.findViewById(R.id.bt_device)).setSelection(device);
        // Idles so the spinner's selection is handled before the rest of the form is filled in.
        shadowOf(Looper.getMainLooper()).idle();
        s.findViewById(R.id.print1).performClick();
        ((EditText) s.findViewById(R.id.printwidth)).setText(width);
        ((EditText) s.findViewById(R.id.minlength)).setText(min);
        // This click saves the settings and finishes the screen, which the next line asserts.
        s.findViewById(R.id.button2).performClick();
        assertTrue(s.isFinishing());
        return s;
    }

    /**
     * Kept so that stateAcrossRestart can pause the list and save its instance state.
     */
    ActivityController<DelList2> listController;

    void openList() throws Exception {
        shadowOf(f).clickMenuItem(1);
        listController = Robolectric.buildActivity(DelList2.class, shadowOf(f).getNextStartedActivity()).setup();
        list = listController.get();
        // m_adapter is static and is set only after the list has loaded, so openList waits for it.
        // stateAcrossRestart resets it to null before building the list again.
        waitFor(() -> DelList2.m_adapter != null);
    }

    /** The list row of the k-th customer's header (1 = first). */
    int header(int k) {
        // Customer numbers are counted from Cust_Min, so k = 1 means Cust_Min() + 1. The loop
        // scans m_orders for that customer's row whose itemno is -1, which is the header row. It
        // has no bound, so a missing customer ends in an index exception.
        int cust = GlobalData.Weekf[0].Cust_Min() + k, row = 0;
        while (app().m_orders.get(row).Custno != cust || app().m_orders.get(row).itemno != -1) row++;
        return row;
    }

    android.view.View row(int row) {
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        // A fixed measure and layout make the RecyclerView bind view holders. A row outside the
        // 2000 px height would have no holder, and the next line would throw on null.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        return lv.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Taps the item row and types the quantity into Value_Input_Activity. */
    void changeQuantity(int row, String q) {
        row(row).findViewById(R.id.vh_itemline).performClick();
        Intent in = shadowOf(list).getNextStartedActivity();
        Value_Input_Activity v = Robolectric.buildActivity(Value_Input_Activity.class, in).setup().get();
        ((EditText) v.findViewById(R.id.EditText01)).setText(q);
        v.findViewById(R.id.val_enter).performClick();
        // Only the result code is passed back, with no result data.
        shadowOf(list).receiveResult(in, shadowOf(v).getResultCode(), null);
    }

    /** Lays the list out again (its rows may have changed), then long-presses the row and picks the entry. */
    Intent contextMenu(int row, String title) {
        row(row);
        return AppDriver.contextMenu(list, row, title);
    }

    /** The bytes BT_Sender (started by `from`) sends to the paired device. */
    String print(Activity from, int device) throws Exception {
        Intent sender = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started, so a missing print start
        // fails here with a clear message.
        assertNotNull("no BT_Sender started", sender);
        return AppDriver.print(printers[device], sender);
    }

    Check_for_changes checkForChanges() throws Exception {
        Check_for_changes c = menu(7, Check_for_changes.class);
        // The check has finished once its progress bar is no longer visible.
        waitFor(() -> c.pb.getVisibility() != android.view.View.VISIBLE);
        return c;
    }

    static String dialogText(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void noBigErrors() {
        // Fails on any log line under the "Milk" tag that starts with BIG_ERROR.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Milk")) assertFalse(l.msg, l.msg.startsWith("BIG_ERROR"));
    }

    /** Offset in the file of the record that holds the customer's name. */
    static int record(byte[] b, String name) {
        byte[] n = name.getBytes();
        // Matches a 1 byte, then the name length plus one, then the length, then the name bytes.
        // It returns the offset three bytes before that 1 byte, and throws if no record matches.
        // The name is encoded with getBytes() and the platform default charset.
        for (int i = 0; i < b.length - n.length; i++)
            if (b[i] == 1 && b[i + 1] == n.length + 1 && b[i + 2] == n.length && new String(b, i + 3, n.length).equals(name)) return i - 3;
        throw new AssertionError(name);
    }

    // J28: a quantity and a phone number changed in the delivery list are listed; Print sends them to the Esc/Pos printer.
    @Test
    public void checkForChangesListsAndPrints() throws Exception {
        start(WeekFileWriter.sample());
        // Printer 0, with width 2 and minimum length 2.
        printerSettings(0, "2", "2");
        openList();
        changeQuantity(1, "3");                         // Smith's Milk today
        // Row 0 is the first customer's header row.
        Get_PN pn = Robolectric.buildActivity(Get_PN.class, contextMenu(0, "Enter Phone No.")).setup().get();
        ((EditText) pn.findViewById(R.id.GPNText1)).setText("01234 999999");
        pn.findViewById(R.id.GPNexit).performClick();
        list.onBackPressed();

        Check_for_changes c = checkForChanges();
        String text = c.text.getText().toString();
        assertTrue(text, text.startsWith("1 Smith - 1 High St\n"));
        assertTrue(text, text.contains("   NEW TEL No = 01234 999999\n"));
        assertTrue(text, text.contains("  This Week\n"));
        // The day name is built as the app builds it, with Week_Day of the current day minus one.
        assertTrue(text, text.contains("Milk " + Calendar_utils.Week_Day(app().GetYwd_date().day - 1) + " 3"));
        assertFalse(text, text.contains("Brown"));
        c.findViewById(R.id.scrollButton).performClick();
        String out = print(c, 0);
        // The printed bytes are a fixed printer prefix followed by exactly the text the screen
        // shows.
        assertTrue(out, out.startsWith("\u001b@\u001bM1" + text));
        noBigErrors();
    }

    // J29: with Enable Data Dump on, each saved change is dumped; Data_Analysis shows the customer's records in time order, changes marked.
    @Test
    public void dataDumpAnalysis() throws Exception {
        start(WeekFileWriter.sample());
        Front_Options o = menu(10, Front_Options.class);
        o.findViewById(R.id.datadumping).performClick();
        assertTrue(GlobalData.datadumping);
        // Each pair is a customer number for header() and a new quantity. The third pair changes
        // the first customer again, so that customer has two changes to order in time.
        for (String[] change : new String[][]{{"1", "3"}, {"3", "2"}, {"1", "4"}}) {     // Smith, Brown, Smith
            openList();
            // One row below a header is the customer's first item row.
            changeQuantity(header(Integer.parseInt(change[0])) + 1, change[1]);
            list.onBackPressed();
        }
        File dump = new File(app().mysdcard + "log/" + GlobalData.week_filename + ".dump");
        assertTrue(dump.length() > 0);

        Data_Analysis d = menu(8, Data_Analysis.class);
        waitFor(() -> shadowOf(d.webview).getLastLoadData() != null);
        String html = shadowOf(d.webview).getLastLoadData().data;
        // Splitting on "<table>" gives the text before the first table plus one piece per table,
        // so a length of 3 means two customer tables.
        String[] tables = html.split("<table>");
        assertEquals(html, 3, tables.length);
        assertTrue(html, tables[1].contains("Smith - 1 High St") && tables[2].contains("Brown - 3 Low Rd"));
        int first = tables[1].indexOf("<td bgcolor=\"lime\" >3</td>"), second = tables[1].indexOf("<td bgcolor=\"magenta\" >4</td>");
        // The first change, marked lime, comes before the later one, marked magenta, in the same
        // table.
        assertTrue(html, first > 0 && second > first);
        assertTrue(html, tables[2].contains("<td bgcolor=\"lime\" >2</td>"));

        byte[] one = Files.readAllBytes(dump.toPath());             // a dump past 32767 bytes is read to its end
        // Writes copies while n × length is below 40000, so the file ends at 40000 bytes or more.
        // For example, a 5000-byte dump is written 8 times, giving 40000 bytes.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(dump)) { for (int n = 0; n * one.length < 40000; n++) out.write(one); }
        Data_Analysis big = menu(8, Data_Analysis.class);
        waitFor(() -> shadowOf(big.webview).getLastLoadData() != null);
        html = shadowOf(big.webview).getLastLoadData().data;
        // The copies repeat the same records, so the page still has only two customer tables.
        assertEquals(3, html.split("<table>").length);
        // The closing tags show that the large dump was read to its end.
        assertTrue(html.endsWith("</table></body></html>"));
        noBigErrors();
    }

    // J30: a sound customer lists its fields with no bad pointer; a damaged pointer is shown where it is,
    // also after a collection-letter string, v_flags, a DD text, an invoice value and a password (tags 12, 14, 107, 198, 91).
    @Test
    public void customerIntegrity() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.customers.subList(0, 2).clear();              // Brown alone: first and last record
        w.lists.clear();
        w.customers.get(0).details = "Side door";
        w.customers.get(0).fields = new byte[]{12, 2, 1, 'A', 14, 1, 0, 107, 7, 6, 'D', 'D', ' ', 'r', 'e', 'f', (byte) 198, 64, 20, 0, 0, 0, 0, 0, 0, 91, 0, 3, 2, 'p', 'w'};
        start(w);
        CheckCustomerIntergrity c = menu(9, CheckCustomerIntergrity.class);
        String text = c.text.getText().toString();
        assertTrue(text, text.startsWith("1  Brown\n2  3 Low Rd\n"));
        assertFalse(text, text.contains("BAD"));
        // a loaded pointer that no longer matches the file is shown at its field
        GlobalData.Weekf[0].customer.c_name1_offset++;
        GlobalData.Weekf[0].customer.c_details_offset++;
        // A new activity instance runs the check again, this time against the altered offsets held
        // in memory.
        text = Robolectric.buildActivity(CheckCustomerIntergrity.class).setup().get().text.getText().toString();
        assertTrue(text, text.contains("2  3 Low Rd\nBAD POINTER\n"));
        assertTrue(text, text.endsWith("\nBAD DETAILS POINTER\n"));
        noBigErrors();
    }

    // J31: each box sets its preference and the running value; the storeman password is stored; Help shows its page.
    @Test
    public void systemOptions() throws Exception {
        start(WeekFileWriter.sample());
        Front_Options o = menu(10, Front_Options.class);
        // The boxes, the keys below and the static flags checked after them are matched by
        // position, so the three lists must stay in the same order.
        int[] boxes = {R.id.disable_change_day, R.id.checkBox_enableDelivered, R.id.collect_totals, R.id.main_mobile, R.id.main_email,
                R.id.datadumping, R.id.disable_edit_all, R.id.allow_show_all_payments, R.id.DoNot_Show_Email_Invoice};
        for (int id : boxes) o.findViewById(id).performClick();
        // "PrefFile" is the preference file that the options screen writes to.
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
        String[] keys = {"Day Change", "enableDelivered", "Show_Collect", "main_mobile", "main_email", "Enable_Data_Dump",
                "Disable_edit_all", "show_all_payments", "DoNot_Show_Email_Invoice"};
        for (int i = 0; i < boxes.length; i++) {
            assertTrue(keys[i], ((CheckBox) o.findViewById(boxes[i])).isChecked());
            assertTrue(keys[i], p.getBoolean(keys[i], false));
        }
        assertTrue(GlobalData.day_change && GlobalData.enableDelivered && GlobalData.disable_show_collect && GlobalData.main_mobile
                && GlobalData.main_email && GlobalData.datadumping && GlobalData.disable_edit_all && GlobalData.show_all_payments
                && GlobalData.DoNot_Show_Email_Invoice);

        o.findViewById(R.id.StoreManPassword).performClick();
        // The latest dialog is the password prompt opened by the click.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pass1)).setText("4321");
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper before the stored value is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4321", GlobalData.store_password);
        assertEquals("4321", p.getString("StorePassword", ""));

        // Menu item 0 on the options screen starts the help page.
        shadowOf(o).clickMenuItem(0);
        Intent help = shadowOf(o).getNextStartedActivity();
        assertEquals(HelloWebView.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/Front_Options_Help.html", help.getStringExtra("URL"));
    }

    // J32: the chosen printer, width, minimum length and type are saved, shown again, and used by the next print.
    @Test
    public void printerSettingsSavedAndUsed() throws Exception {
        start(WeekFileWriter.sample());
        // Printer 1, with width 3 and minimum length 5.
        printerSettings(1, "3", "5");
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
        assertEquals("PT-210 (Esc/Pos)", p.getString("BT_Name", ""));
        assertEquals("00:11:22:33:44:61", p.getString("BT_Add", ""));
        assertEquals(3, p.getInt("Print_width", 0));
        assertEquals(5, p.getInt("Print_min_length", 0));
        assertEquals(2, p.getInt("Print_printer", 0));

        Select_bluetooth s = menu(11, Select_bluetooth.class);      // opened again: as saved
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((Spinner) s.findViewById(R.id.bt_device)).getSelectedItemPosition());
        assertEquals("3", ((EditText) s.findViewById(R.id.printwidth)).getText().toString());
        // Saving again without changes must keep the stored printer name.
        s.findViewById(R.id.button2).performClick();
        assertEquals("PT-210 (Esc/Pos)", p.getString("BT_Name", ""));

        Check_for_changes c = checkForChanges();
        c.findViewById(R.id.scrollButton).performClick();
        // The print goes to device 1, so the next print uses the saved printer.
        assertTrue(print(c, 1).startsWith("\u001b@\u001bM1"));
    }

    // J33: Folder Info shows the folders in use.
    @Test
    public void folderInfo() throws Exception {
        start(WeekFileWriter.sample());
        Steves_Info s = menu(12, Steves_Info.class);
        String text = ((TextView) s.findViewById(R.id.textview_Coll1)).getText().toString();
        // Folder Info ends each line with \r\n.
        assertTrue(text, text.contains("sdcard  = " + app().mysdcard + "\r\n"));
        assertTrue(text, text.contains("/Milk_Archive\r\n"));
        assertTrue(text, text.contains("datadir = " + app().data_folder + "\r\n"));
    }

    /** A copy of the week file in Milk_Archive, as save_data names it. */
    File backup(String suffix, byte[] data, long age) throws Exception {
        // Named as the week file name plus a suffix, inside Milk_Archive.
        File b = new File(app().mysdcard + "Milk_Archive/" + GlobalData.week_filename + suffix);
        Files.write(b.toPath(), data);
        // The age in milliseconds is subtracted from now, which gives the backups a known order by
        // modification time.
        b.setLastModified(System.currentTimeMillis() - age);
        return b;
    }

    // J34: the list is newest first; another week's backup is refused; No leaves the kept delivery list as it was;
    // Yes replaces the week file with this week's backup, and the delivery list opened next shows it.
    @Test
    public void recoverAutoBackup() throws Exception {
        start(WeekFileWriter.sample());
        openList();
        int milk = header(3) + 1;                                               // Brown's Milk row
        list.onBackPressed();
        byte[] good = Files.readAllBytes(week.toPath());
        byte[] older = Arrays.copyOf(good, good.length);
        for (int d = 0; d < 7; d++) older[older.length - 18 + 2 * d] = 5;      // Brown's Milk this week: 5 a day
        // Two hours old.
        backup("_250101_0900", older, 7200_000);
        // The name does not start with this week's file name, so it stands for another week's
        // backup.
        File other = new File(app().mysdcard + "Milk_Archive/xx299901_250101_0800");
        Files.write(other.toPath(), good);
        Files.write(week.toPath(), new byte[]{1, 2, 3});            // the week file is spoilt

        View_Auto_Backup v = menu(13, View_Auto_Backup.class);
        ListView lv = v.findViewById(R.id.OOrlistView1);
        // The other week's file was just written, so it is newer than the two-hour-old backup and
        // is listed first.
        assertEquals("xx299901_250101_0800", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
        assertEquals(GlobalData.week_filename + "_250101_0900", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        // Long-pressing position 0, the other week's file, is refused with "Not Allowed".
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Intent no = shadowOf(v).getNextStartedActivity();
        assertEquals("Not Allowed", no.getStringExtra("Caption"));
        // Answers No first and then Yes, reopening the list after each answer to see which data it
        // loaded.
        for (int answer : new int[]{R.id.additem_no, R.id.additem_yes}) {
            lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
            Intent yes = shadowOf(v).getNextStartedActivity();
            assertEquals("Replace File with:-", yes.getStringExtra("Caption"));
            Additem_YesNo y = Robolectric.buildActivity(Additem_YesNo.class, yes).setup().get();
            y.findViewById(answer).performClick();
            shadowOf(v).receiveResult(yes, shadowOf(y).getResultCode(), null);
            openList();
            // After No, the row still shows 1 from the current data. After Yes, it shows the 5
            // written into the backup.
            assertEquals(answer == R.id.additem_no ? "\t1\t\tMilk" : "\t5\t\tMilk", app().m_orders.get(milk).line[0]);
            row(milk).findViewById(R.id.vh_itemline).performClick();            // the row opens its editor
            assertEquals(Value_Input_Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            list.onBackPressed();
        }
        assertTrue(v.isFinishing());
        // The week file now holds the backup's bytes exactly.
        assertArrayEquals(older, Files.readAllBytes(week.toPath()));
        assertEquals("Got file " + GlobalData.week_filename, front.v2.getText().toString());
    }

    /** Keeps the test run alive where the app ends its process. */
    static class NoExit extends SecurityManager {
        /**
         * Counts calls to System.exit, so a test can assert how many happened.
         */
        int exits;
        /**
         * All other permission checks pass, so only exit is blocked.
         */
        @Override public void checkPermission(Permission perm) { }
        /**
         * Throwing stops System.exit from ending the JVM; the exception surfaces in the code that
         * called exit.
         */
        @Override public void checkExit(int status) { exits++; throw new SecurityException("exit " + status); }
    }

    // J35: a record without FF is a SEVERE error (also with no backup yet), an unknown tag a Warning; Email sends the files;
    // J34: "Recover file" restores the newest sound backup.
    @Test
    public void dataErrorDialog() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        start(w);
        byte[] good = Files.readAllBytes(week.toPath());
        byte[] bad = Arrays.copyOf(good, good.length);
        // The byte at the start of the second customer's record is set to 0.
        bad[record(bad, "Jones")] = 0;
        Files.write(week.toPath(), bad);
        checkForChanges();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("SEVERE DATA ERROR!", dialogText(d, androidx.appcompat.R.id.alertTitle));
        assertTrue(dialogText(d, android.R.id.message).startsWith("Corrupt Data @ Cust = 2"));
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is started from the application context, and the mail intent travels inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first attachment is the week file under /Milk.
        assertEquals(Uri.fromFile(new File(app().mysdcard + "/Milk/" + GlobalData.week_filename)), files.get(0));
        NoExit ok = new NoExit();                               // ok on a SEVERE error ends the app
        // Installed only around the click, so the app's exit throws instead of ending the run; the
        // finally block removes it again.
        System.setSecurityManager(ok);
        try {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(1, ok.exits);

        File sound = backup("_250101_0900", good, 600_000);     // sound, older
        backup("_250101_1000", bad, 60_000);                    // newest, damaged
        byte[] warn = Arrays.copyOf(good, good.length);
        warn[record(warn, "Jones") + 23] = 77;                  // after name and address: tag 3 becomes unknown
        Files.write(week.toPath(), warn);
        checkForChanges();
        d = ShadowDialog.getLatestDialog();
        assertEquals("Warning DATA ERROR!", dialogText(d, androidx.appcompat.R.id.alertTitle));
        android.widget.Button recover = ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(recover.getText().toString(), recover.getText().toString().startsWith("Recover file from 0 Hours 1 Mins ago"));
        recover.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // View_Auto_Backup, started by the recover button, restores the file and exits. The
            // "exit 0" is caught either here or by waitFor through the exit counter.
            Robolectric.buildActivity(View_Auto_Backup.class, in).setup();
            waitFor(() -> noExit.exits > 0);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertArrayEquals(Files.readAllBytes(sound.toPath()), Files.readAllBytes(week.toPath()));
        // The restored week file also takes the backup's modification time.
        assertEquals(sound.lastModified(), week.lastModified());
    }

    // J36: showRationale gives the reason, then asks the system, and closes.
    @Test
    public void permissionRationale() throws Exception {
        // Only the week file is written, with no permissions granted, so the launcher starts
        // showRationale.
        WeekFileWriter.sample().write();
        f = Robolectric.buildActivity(front.class).setup().get();
        showRationale r = open(f, showRationale.class);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(d, android.R.id.message).startsWith("You will be asked for permission for READ / WRITE access"));
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(r).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission result is delivered straight to the activity, which then finishes.
        r.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(r.isFinishing());
    }

    // J37: the delivery list's state is saved when another screen opens and restored in a new process.
    @Test
    public void stateAcrossRestart() throws Exception {
        start(WeekFileWriter.sample());
        openList();
        int row = header(3);
        Intent pay = contextMenu(row, "Make Payment");                        // Brown
        int brown = app().custno;
        Bundle saved = new Bundle();
        // Pause, save into saved, then stop, as happens when another screen opens over the list.
        listController.pause().saveInstanceState(saved).stop();
        ArrayList<String> lines = new ArrayList<>();
        for (Order o : app().m_orders) lines.add(o.line[0]);

        GlobalData.Weekf[0] = null;                                             // a new process
        app().m_orders = null;
        app().custno = 0;
        GlobalData.fileopen = false;
        GlobalData.selected_position = -1;
        DelList2.m_adapter = null;
        DelList2.OrderfromDelList = false;
        GlobalData.week_filename = null;
        GlobalData.curVersion = null;
        front.mycontext = null;
        app().onCreate();                                                       // the Application starts, not the launcher
        // setup(saved) restores the list from the bundle saved before the restart.
        list = Robolectric.buildActivity(DelList2.class, list.getIntent()).setup(saved).get();
        // No "File Error" toast was shown, so the week file reopened from the restored state.
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("File Error"));
        waitFor(() -> DelList2.m_adapter != null);
        ArrayList<String> now = new ArrayList<>();
        for (Order o : app().m_orders) now.add(o.line[0]);
        assertEquals(lines, now);
        // The selected row is restored from saved state, not recomputed.
        assertEquals(row, GlobalData.selected_position);
        assertEquals(brown, app().m_orders.get(row).Custno);
        assertTrue(GlobalData.fileopen);
        noBigErrors();

        // Opens Edit Week on the third customer's header row.
        ActivityController<WeekView> week = Robolectric.buildActivity(WeekView.class, contextMenu(row, "Edit Week")).setup();
        week.pause().saveInstanceState(saved).stop();                         // Edit Week on Brown, then a new process
        GlobalData.Weekf[0] = null;
        app().m_orders = null;
        app().custno = 0;
        app().onCreate();
        // After this second restart, WeekView has to rebuild custno and the loaded customer from
        // its saved state.
        Robolectric.buildActivity(WeekView.class, week.getIntent()).setup(saved);
        assertEquals(brown, app().custno);
        assertEquals("Brown", GlobalData.Weekf[0].customer.name[0]);
    }

    // J38: each payment goes into log/<week>.html under the customer's heading.
    @Test
    public void paymentLog() throws Exception {
        start(WeekFileWriter.sample());
        openList();
        // Row 0 is the first customer's header row.
        PayView pay = Robolectric.buildActivity(PayView.class, contextMenu(0, "Make Payment")).setup().get();
        for (String amount : new String[]{"2.00", "3.00"}) {
            pay.findViewById(R.id.pay_cash).performClick();
            Intent in = shadowOf(pay).getNextStartedActivity();
            Real_Input r = Robolectric.buildActivity(Real_Input.class, in).setup().get();
            ((EditText) r.findViewById(R.id.EditText02)).setText(amount);
            r.findViewById(R.id.real_enter).performClick();
            // Each result makes the payment screen record one cash payment, which adds one line to
            // the log.
            shadowOf(pay).receiveResult(in, shadowOf(r).getResultCode(), null);
        }
        String log = new String(Files.readAllBytes(new File(app().mysdcard + "log/" + GlobalData.week_filename + ".html").toPath()));
        assertTrue(log, log.startsWith("<!DOCTYPE html><html><body><br>1 - Smith - 1 High St<br>"));
        // matches needs the whole string to match. Each payment line is spaces, two four-digit
        // groups joined by '_', then " - Cash" and the amount, in the order the payments were
        // made.
        assertTrue(log, log.matches(".*<br> +\\d{4}_\\d{4} - Cash 2.00<br> +\\d{4}_\\d{4} - Cash 3.00<br>"));
    }
}
