package test2.milk.com.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * The launcher: sets the globals only the start can set, finds the week file, shows its status
 * line and opens the other screens from its options menu.
 */
public class front extends AppCompatActivity {

    public static GlobalData app() {return GlobalData.getInstance();}

    public static Context mycontext;
    public static TextView v2;
    private boolean gotfile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        v2 = new TextView(this);
        layout.addView(v2);
        setContentView(layout);

        // curVersion, DeviceId and the screen size are set by GlobalData.onCreate
        app().daypos = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        app().getPermissions();
        if (!storageGranted()) {
            askPermission(GlobalData.PERMISSIONS_REQUEST_READ);
        }
    }

    // Application.onCreate looked for the week file before storage was allowed, and set the date
    // before the file gave the round's start day; both are done again once access is granted.
    @Override
    protected void onResume() {
        super.onResume();
        if (!gotfile && storageGranted()) {
            gotfile = true;
            v2.setText(app().getFilename());
            app().Set_Ywd_date();
            // No_Inv_Files: how many of the four weeks before the week file have a history file,
            // i.e. how many extra weeks an invoice can show; the status line names them.
            fill_week_arrays();
            int n = 0;
            while (n < 4 && new File(app().mysdcard + "Milk_History/wk" + GlobalData.yearno[n + 1] + GlobalData.weekno[n + 1]).exists()) n++;
            if (n != GlobalData.no_invoice_files) {
                getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit().putInt("No_Inv_Files", n).apply();
                GlobalData.no_invoice_files = n;
                v2.setText(app().getFilename());
            }
            invalidateOptionsMenu();
        }
    }

    private boolean storageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermission(int permission) {
        Intent intent = new Intent(this, showRationale.class);
        intent.putExtra("permission", permission);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 1, Menu.NONE, "Delivery List");
        menu.add(Menu.NONE, 2, Menu.NONE, "Pay List");
        menu.add(Menu.NONE, 3, Menu.NONE, "SMS Invoices");
        menu.add(Menu.NONE, 4, Menu.NONE, "Collections since Start of Week");
        menu.add(Menu.NONE, 5, Menu.NONE, "Collections since Last Hotsync");
        SubMenu loading = menu.addSubMenu(Menu.NONE, 6, Menu.NONE, "Loading Lists");
        // Item id 100 + Dayno: 1..7 the days of this round week, 8..11 the first four days of next
        // week, 19 and 20 the whole of this and next week, as Loading_List reads them.
        for (int dayno = 1; dayno <= 11; dayno++) {
            String day = Calendar_utils.days[(dayno + t_round.start_day + 5) % 7];
            loading.add(Menu.NONE, 100 + dayno, Menu.NONE, (dayno > 7 ? "Next Week " : "Loading List ") + day);
        }
        loading.add(Menu.NONE, 119, Menu.NONE, "All This Week");
        loading.add(Menu.NONE, 120, Menu.NONE, "All Next Week");
        menu.add(Menu.NONE, 7, Menu.NONE, "Check for Changes");
        menu.add(Menu.NONE, 8, Menu.NONE, "Data Analysis");
        menu.add(Menu.NONE, 9, Menu.NONE, "Check Customer Integrity");
        menu.add(Menu.NONE, 10, Menu.NONE, "System Options");
        menu.add(Menu.NONE, 11, Menu.NONE, "Printer Settings");
        menu.add(Menu.NONE, 12, Menu.NONE, "Folder Info");
        menu.add(Menu.NONE, 13, Menu.NONE, "Recover Auto Backup");
        menu.add(Menu.NONE, 14, Menu.NONE, "Storage Permission");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id > 100) {
            app().init_loading();
            Intent intent = new Intent(this, Loading_List.class);
            intent.putExtra("Dayno", id - 100);
            startActivity(intent);
            return true;
        }
        Intent intent = null;
        switch (id) {
            case 1:
                app().from_delivery_list = true;
                intent = new Intent(this, DelList2.class);
                break;
            case 2:
                app().from_delivery_list = false;
                intent = new Intent(this, GetFlagSet.class);
                break;
            case 3:
                intent = new Intent(this, SMSW_send.class);
                intent.putExtra("Caption", "SMS Invoices");
                break;
            case 4:
            case 5:
                intent = new Intent(this, CollectList.class);
                intent.putExtra("type", id - 3);
                break;
            case 7:
                intent = new Intent(this, Check_for_changes.class);
                break;
            case 8:
                intent = new Intent(this, Data_Analysis.class);
                break;
            case 9:
                // The check re-reads the loaded customer's record from the open file: the last
                // customer used, or else the first one in the file.
                DelList2.OpenFiles(null);
                if (GlobalData.Weekf[0].customer == null) break;
                for (int cust = Math.max(app().custno, GlobalData.Weekf[0].Cust_Min()); cust <= GlobalData.Weekf[0].Cust_Max(); cust++) {
                    if (GlobalData.Weekf[0].Read_Data(cust)) {
                        app().custno = cust;
                        intent = new Intent(this, CheckCustomerIntergrity.class);
                        break;
                    }
                }
                break;
            case 10:
                intent = new Intent(this, Front_Options.class);
                break;
            case 11:
                intent = new Intent(this, Select_bluetooth.class);
                break;
            case 12:
                intent = new Intent(this, Steves_Info.class);
                break;
            case 13:
                intent = new Intent(this, View_Auto_Backup.class);
                break;
            case 14:
                askPermission(GlobalData.PERMISSIONS_REQUEST_READ);
                break;
        }
        if (intent != null) startActivity(intent);
        return true;
    }

    /** Shows the error as a toast on the main thread and logs it; callable from any thread. */
    public static void BIG_ERROR(final String message) {
        Log.e("Milk", "BIG_ERROR " + message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mycontext != null) Toast.makeText(mycontext, "ERROR " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Copies src to dst; keep false then deletes src. */
    public static void moveFile(File src, File dst, boolean keep) throws IOException {
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        if (!keep) src.delete();
    }

    /**
     * Entry 0 is the week file's week, entries 1..4 the four weeks before it, stepping back by
     * dates so that the weeks before week 1 fall in the previous year. yearno is the 4-digit year
     * and weekno the 2-digit week, as in the week file's name; this_year is the 2-digit year.
     */
    public static void fill_week_arrays() {
        t_day_week_year ywd = new t_day_week_year();
        ywd.setvalues((byte) 1, (byte) GlobalData.filewk, (byte) GlobalData.fileyr);
        int[] d = Calendar_utils.day_week_year_to_date(ywd);
        Calendar c = Calendar.getInstance();
        c.set(d[0], d[1], d[2]);
        for (int i = 0; i < 5; i++) {
            ywd = Calendar_utils.date_to_day_week_year(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
            GlobalData.this_week[i] = ywd.week;
            GlobalData.this_year[i] = ywd.year;
            GlobalData.weekno[i] = String.format("%02d", ywd.week);
            GlobalData.yearno[i] = Integer.toString(2000 + ywd.year);
            c.add(Calendar.DAY_OF_MONTH, -7);
        }
    }

    /** Sends the n-byte request to the PC sync program. */
    public static void sendmess(OutputStream os, byte[] buf, int n) throws IOException {
        os.write(buf, 0, n);
        os.flush();
    }

    /**
     * Receives one file from the PC sync program into
     * Milk_SMS: name length (unsigned 16-bit, big-endian), name (UTF-8), data length (32-bit,
     * big-endian), data. A name length of 0 ends the transfer. Returns 1 after a file, 0 at the
     * end, -1 when the file cannot be written.
     */
    public static int readfile(InputStream socketIn) throws IOException {
        DataInputStream in = new DataInputStream(socketIn);
        int n = in.readUnsignedShort();
        if (n == 0) return 0;
        byte[] name = new byte[n];
        in.readFully(name);
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        File folder = new File(app().mysdcard + "Milk_SMS");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, new String(name, "UTF-8")))) {
            out.write(data);
        } catch (FileNotFoundException e) {
            BIG_ERROR("Cannot write " + new String(name, "UTF-8"));
            return -1;
        }
        return 1;
    }
}
