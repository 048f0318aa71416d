/*
 * Shows one week's delivery list or payment list as a RecyclerView of Order rows, choosing between
 * them with GlobalData's from_delivery_list flag. onCreate either reattaches the shared adapter
 * and GlobalData's m_orders list or runs GetOrdersAsyncTask. That task opens the week file in
 * onPreExecute, builds header (itemno -1), directions or run (-2) and item rows in doInBackground,
 * and attaches a new adapter in onPostExecute. Taps, swipes, keys and menu choices start other
 * activities with request codes, and onActivityResult rebuilds the affected customer's rows in
 * m_orders and redraws them. The list, adapter, current customer and open week file live in static
 * and GlobalData state, so the tap, key and context-menu handlers load the touched customer with
 * Read_Data before acting.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

/**
 * Most state is static so that a recreated instance, the adapter and the GPS handler all see the
 * same list, filters and day; cx is repointed to the newest instance in onCreate.
 */
public class DelList2 extends AppCompatActivity {

    /**
     * Context submenus. onCreateContextMenu reassigns fileMenu, fileMenu2 and fileMenu3, and in
     * delivery mode loadMenu, each time the menu opens, so they only describe the latest menu.
     */
    static protected SubMenu sub, fileMenu, fileMenu2, loadMenu, fileMenu3;
    /**
     * Receives messages from GpsThread, which is built with this handler. A what of
     * MESSAGE_STATE_CHANGE is shown as a toast. Any other what is read as a GPS report bundle.
     * Static so that both onActivityResult and the adapter's menu handler can hand it to a new
     * GpsThread, and so that it uses the static cx for toasts.
     */
    public static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == MESSAGE_STATE_CHANGE){
                String text = msg.obj.toString();
                Toast.makeText(cx, text, Toast.LENGTH_LONG).show();
            }
            else {
                // Keys written by the GPS side: elapsedTime, acquired, latitude and longitude. A
                // missing key reads as 0 or false, which counts as neither acquired nor timed out.
                Bundle mBundle = msg.getData();
                int elapsedTime = mBundle.getInt("elapsedTime");
                boolean acquired = mBundle.getBoolean("acquired");
                double lat = mBundle.getDouble("latitude");
                double lng = mBundle.getDouble("longitude");

                // The fix is stored on GlobalData.Weekf[0].customer. That is the customer loaded
                // when the context menu opened, so the menu path must not load another customer
                // before the fix arrives. save_data1 writes it out, and setState(0) stops the
                // thread's reporting.
                if (acquired) {
                    GlobalData.Weekf[0].customer.insert_location(lat, lng);
                    GlobalData.Weekf[0].save_data1();
                    gpsThread.setState(0);
                    if(pd!=null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    Toast.makeText(cx, "Fixes: Latitude: " + lat + " Longitude: " + lng, Toast.LENGTH_LONG).show();
                    Log.d("ACQUIRED", "position acquired");
                } else if (elapsedTime >= 20000) {
                    gpsThread.setState(0);
                    if(pd!=null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    Toast.makeText(cx, "Unable to get GPS fix", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. CHANGE_QUANTITY is
     * shared by the quantity editor, PayView and WeekView, so its result handling must suit all
     * three.
     */
    private static final int CHANGE_QUANTITY = 1;
    private static final int CHANGE_REAL_QUANTITY = 4;
    private static final int CANCEL_DAY = 12;
    private static final int SET_PERIOD_CANCEL = 3;
    private static final int GET_LOCATION = 5;
    Menu menu;
    Timer t = new Timer();
    /**
     * Set true by GetOrdersAsyncTask's constructor and false in its onPostExecute, so it is true
     * only while a list build is in flight.
     */
    private boolean KeepActivityAlive = true;
    RecyclerView lv = null;
    public int xpos = 0;
    public int itemno;
    private static final int NEW_CUST = 6;
    public static final int WAIT_DIALOG = 10000, ADD_ITEM = 7;
    private static final String TAG = "DelList1";

    private Handler handler1 = new Handler();
    /**
     * Once posted, it calls DBErrors and re-posts itself on handler1 every 1500 ms until its
     * callbacks are removed from that handler.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            app().DBErrors(DelList2.this);
            handler1.postDelayed(this, 1500);
        }
    };
    int max = 0;
    /**
     * Progress dialog for a GPS attempt. The static handler dismisses it on a fix or a timeout,
     * and it checks for null because the dialog may never have been created.
     */
    public static ProgressDialog pd;
    /**
     * Static so a recreated activity can reattach the same adapter in onCreate instead of
     * rebuilding the whole list from the week file.
     */
    public static RecyclerViewAdapter m_adapter;
    public GetOrdersAsyncTask GetOrders = null;
    public static boolean contextVisible;
    /**
     * Records which list type (delivery or payment) m_adapter and m_orders were built for.
     * onCreate reuses them only when this matches from_delivery_list, and the flag is saved in the
     * bundle under "from".
     */
    public static boolean OrderfromDelList;
    /**
     * Set by doInBackground when a customer's title begins with "*SKIP" and is turned into a
     * directions row.
     */
    public static boolean includes_directions;
    SwipeController swipeController = new SwipeController();

    /**
     * Zero-based day index into item quant arrays, from GetYwd_date().day - 1, so a date day of 1
     * gives 0. It is saved and restored with the instance state.
     */
    public static int day;
    public static int menuId;
    private static final int SEARCH = 8;

    static GpsThread gpsThread;

    /**
     * Display filters read by the adapter's bind methods. The options menu keeps
     * show_only_deliveries, displaychanges and show_only_delnoCan exclusive of each other, while
     * displaynames is independent.
     */
    public static boolean displaynames, show_only_deliveries, displaychanges, show_only_delnoCan;
    /**
     * Customer number cursor shared by the background build loops; it is static, so only one build
     * should run at a time.
     */
    public static int nextcust;
    static Context cx;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public static Location nowloc;

    /**
     * Builds the run-totals text with one line per nonzero count among the first 500 slots. For
     * example, runstart[3] = 12 adds "  12   " plus stock[3].itm plus CR LF. When all counts are
     * zero the result is empty, and doInBackground then skips the mid-list totals row. The array
     * must have at least 500 entries.
     */
    static String Get_runstart_text(int[] runstart) {
        String ret = "";
        for (int i = 0; i < 500; i++) {
            if (runstart[i] != 0) {
                ret += "  " + runstart[i] + "   " + app().Weekf[0].stock[i].itm + "\r\n";
            }
        }
        return ret;
    }

    /**
     * Replaces Weekf[0] with a new Weekfile, copies the week file from the sd card's Milk folder
     * into memory, then opens the data_folder copy. Only a successful open marks the file open,
     * creates Del_Flag on first use and sets day.
     */
    public static void OpenFiles(Activity act) {
        GlobalData.Weekf[0] = new Weekfile(0);
        GlobalData.Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + GlobalData.week_filename);

        if (GlobalData.Weekf[0].Openfile(app().data_folder + GlobalData.week_filename)) {
            GlobalData.fileopen = true;
            if (app().Del_Flag == null) {
                // Del_Flag needs one flag per customer number in the file's range, so Cust_Min 100
                // and Cust_Max 349 give 250 flags. It is created and loaded only once per process,
                // because it is reused while it is not null.
                app().Del_Flag = new t_DelFlag(GlobalData.Weekf[0].Cust_Max() - GlobalData.Weekf[0].Cust_Min() + 1);
                app().Del_Flag.load();
            }
            DelList2.day = app().GetYwd_date().day - 1;

            // The title is set only when an activity is passed; onCreate passes null and sets the
            // title itself.
            if (act != null) {
                if (app().from_delivery_list) {
                    act.setTitle("Del List for " + Calendar_utils.DelDate(false, -1));
                } else {
                    act.setTitle("Collect List on " + Calendar_utils.DelDate(false, -1));
                }
            }
        }

    }

    static protected ProgressBar pb;

    /**
     * Fills header lines line[3] to line[5] from cancel slots 1 to 3. A "g" prefix makes display()
     * show the text in green with the prefix removed. It returns true only when it wrote the line
     * for a return from last week's cancel.
     */
    public static boolean set_cancel_lines(Order ord, int day) {
        boolean gotreturn = false;
        // These globals are read later by doInBackground's item loop, which colours an item row
        // "r" when ReturnOnDay is before the list day, so they are reset for each customer here.
        app().ReturnOnDay = 0;
        app().Returned_from_ThisWeekCancel = false;
        app().Returned_from_LastWeekCancel = GlobalData.Weekf[0].checkbit(GlobalData.Weekf[0].customer.g_flags.Configbits[1], 6);

        for (int i = 1; i < 4; i++) {
            if (GlobalData.Weekf[0].customer.c_cancel_Data[i] != null && GlobalData.Weekf[0].customer.c_cancel_Data[i].cancel_set) {
                // A cancel counts as already ended when it is a plain one (altwkno 0 and utfn 0)
                // and its end date falls in this file's week on a day before the list day. For
                // example, with day 2 and an end date day of 2 the test 2 < 3 holds, so
                // ReturnOnDay becomes 1 and a green RETURNED line is shown.
                if ((GlobalData.Weekf[0].customer.c_cancel_Data[i].altwkno == 0 && GlobalData.Weekf[0].customer.c_cancel_Data[i].date[1].week == app().get_filewk())
                        && GlobalData.Weekf[0].customer.c_cancel_Data[i].date[1].day < day + 1
                        && GlobalData.Weekf[0].customer.c_cancel_Data[i].utfn == 0) {
                    app().Returned_from_ThisWeekCancel = true;
                    app().ReturnOnDay = GlobalData.Weekf[0].customer.c_cancel_Data[i].date[1].day - 1;
                    ord.line[i + 2] = "gRETURNED " + Calendar_utils.Last_Cancel_Date(i);
                } else {
                    String tx1 = Calendar_utils.Cancel_Line(i);
                    // When "NO DEL" appears in the cancel text, the first seven characters are
                    // dropped before display.
                    if (tx1.contains("NO DEL"))
                        tx1 = tx1.substring(7);

                    // A cancel edited since loading is shown in green and flags the customer in
                    // cust_changed, which "Show Only Changes" relies on.
                    if (GlobalData.Weekf[0].customer.wasCancelChanged(i)) {
                        tx1 = "g" + tx1;
                        GlobalData.cust_changed[ord.Custno] = true;
                    }

                    ord.line[i + 2] = tx1;
                }
            } else {
                // For slots with no cancel set, only the first empty slot gets the note about last
                // week's cancel (config bit 6); gotreturn stops it from repeating in the later
                // slots.
                if (!gotreturn && app().Returned_from_LastWeekCancel) {
                    ord.line[i + 2] = "gRETURNED from Last Weeks Cancel";
                    gotreturn = true;
                }
            }
        }
        return gotreturn;
    }

    /**
     * Message codes; of these, the handler in this class tests only MESSAGE_STATE_CHANGE.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        app();
        // onRestoreInstanceState is called directly here, before any layout exists, so it only
        // touches fields. The framework also calls it after onStart.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        } else {
            Log.d("DelList  onCreate", "savedInstanceState = NULL!!!");
            // Defaults for a fresh start: names shown, no filter, and display_all_items -1 so that
            // no customer's list is expanded to all items.
            displaynames = true;
            show_only_deliveries = false;
            displaychanges = false;
            show_only_delnoCan = false;
            app();
            GlobalData.display_all_items = -1;
        }
        cx = this;
        getActionBar();

        // A payment list started fresh drops any cached list and reads StartofWeek, which later
        // feeds payment_line for the pay rows.
        if (!app().from_delivery_list && savedInstanceState == null) {
            Intent intent = getIntent();
            m_adapter = null;
            app().m_orders = null;
            app().StartofWeek1 = intent.getBooleanExtra("StartofWeek", false);
        }

        setContentView(R.layout.activity_main);

        pb = (ProgressBar) findViewById(R.id.determinateBar);
        lv = (RecyclerView) findViewById(R.id.recyclerview1);
        lv.setLayoutManager(new LinearLayoutManager(this));
        lv.setVerticalScrollBarEnabled(true);

        registerForContextMenu(lv);

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(lv);

        // Without read permission the activity is closed.
        boolean permission_granted = app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ);
        if (!permission_granted) {
            finish();
        }

        if (!app().from_delivery_list) {
            // In pay mode, a change in Flags since the cached list was built throws that list away
            // so it is rebuilt; inputFlagSet remembers the flag set the list was built with.
            if (!app().inputFlagSet.equals(app().Flags)) {

                m_adapter = null;
                app().m_orders = null;
                app().inputFlagSet = app().Flags;
            }
        }

        // Reuse the existing list when it was built for the same list type
        if ((app().from_delivery_list == OrderfromDelList) && m_adapter != null && app().m_orders != null && app().m_orders.size() > 0) {

            // contentChanged points the adapter at the current global list before it is attached
            // again.
            m_adapter.contentChanged();
            lv.setAdapter(m_adapter);
            // After a recreation, the selected customer is reloaded when its week data is gone, so
            // that Move_to_Top rebuilds rows from real data.
            if (savedInstanceState != null) {
                if (GlobalData.selected_position != -1) {
                    if (app().Weekf[0].customer.week == null || app().Weekf[0].customer.week[1] == null) {
                        app().custno = app().m_orders.get(GlobalData.selected_position).Custno;
                        app().Weekf[0].Read_Data(app().custno);
                    }
                    Move_to_Top(GlobalData.selected_position, false); //Scrolls to Selected Position
                }
            }
            pb.setVisibility(ProgressBar.GONE);
        }
        else if ((app().from_delivery_list == OrderfromDelList) && m_adapter != null && m_adapter.orders != null && m_adapter.orders.size() != 0) {
            pb.setVisibility(ProgressBar.GONE);
            app().m_orders = m_adapter.orders;
            lv.setAdapter(m_adapter);
            if (app().Weekf[0].stock == null) {

                DelList2.OpenFiles(null);
                if (app().from_delivery_list) {
                    setTitle("Del List for " + Calendar_utils.DelDate(false, -1));
                } else {
                    setTitle("Collect List on " + Calendar_utils.DelDate(false, -1));
                }
                // A blank customer so the next Read_Data starts from a clean record.
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
            }
        } else {
            // Otherwise the list is built from scratch. This happens on a fresh start, or on a
            // restore when the saved list type matches the current one. An AsyncTask can run only
            // once, so a new one is created when none exists or the last one was cancelled.
            if (savedInstanceState == null || OrderfromDelList == app().from_delivery_list) {

                Log.d("GetOrders ", " execute");
                if (GetOrders == null || GetOrders.isCancelled()) {
                    app().m_orders = null;
                    GetOrders = new GetOrdersAsyncTask(cx);
                    // Record class type
                   OrderfromDelList = app().from_delivery_list;

                }

                GetOrders.execute();
            }
        }
    }


    @Override
    protected void onResume() {

        if (app().from_delivery_list) {
            setTitle("Del List for " + Calendar_utils.DelDate(false, -1));

        } else {
            setTitle("Collect List on " + Calendar_utils.DelDate(false, -1));
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the filters, the list type, cust_changed, day and menuId in the bundle.
        // writeBundle saves the global state, and its counterpart readBundle is called when the
        // list must be recovered.
        super.onSaveInstanceState(savedInstanceState);

        Log.d("xxxDellist", "Save ");

        app().log_changes(false);
        savedInstanceState.putBoolean("displaynames", displaynames);
        savedInstanceState.putBoolean("show_only_deliveries", show_only_deliveries);
        savedInstanceState.putBoolean("show_only_delnoCan", show_only_delnoCan);
        savedInstanceState.putBoolean("displaychanges", displaychanges);
        savedInstanceState.putBoolean("from", app().from_delivery_list);
        savedInstanceState.putBooleanArray("cust_changed", GlobalData.cust_changed);
        savedInstanceState.putInt("day",day);
        savedInstanceState.putInt("menuId", menuId);
        app().writeBundle(this);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("xxxDellist", "Restore");

        displaynames = savedInstanceState.getBoolean("displaynames");
        show_only_deliveries = savedInstanceState.getBoolean("show_only_deliveries");
        show_only_delnoCan = savedInstanceState.getBoolean("show_only_delnoCan");
        displaychanges = savedInstanceState.getBoolean("displaychanges");
        day = savedInstanceState.getInt("day");
        menuId = savedInstanceState.getInt("menuId");
        // The saved list belongs to the saved mode, so a new process rebuilds it in that mode.
        OrderfromDelList = savedInstanceState.getBoolean("from");

        // The global state is read back only when the shared list is gone, so a live list is never
        // replaced by an older saved one.
        if(app().m_orders == null)
            app().readBundle(this);

    } // onRestoreInstanceState

    /**
     * Opens the editor for a tapped item row. Rows whose good_item() is false only update
     * lasttouched. itemno is kept in the activity field because the CHANGE_REAL_QUANTITY result
     * writes to that item.
     */
    public void get_new_value(int lasttouched) {
        if(app().m_orders.get(lasttouched).good_item()) {
            Order o = app().m_orders.get(lasttouched);
            app().custno = o.Custno;
            app().log_changes(false);
            itemno = o.itemno;
            GlobalData.lasttouched = lasttouched;
            // The customer is reloaded from the file into a fresh record, so the editor works on
            // stored data, not on whatever customer was loaded last.
            app().Weekf[0].savecustno = 0;
            app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
            app().Weekf[0].Read_Data(app().custno);

            // A null item slot opens nothing. Cash items go to Real_Input, whose action asks for a
            // weight when the item has a special price and for a cash value otherwise. Other items
            // go to Value_Input_Activity with the list position, so the result can find the row
            // again.
            if (app().Weekf[0].customer.week[1].items[itemno] != null) {
                if (app().Weekf[0].customer.week[1].items[itemno].cashItem) {
                    Intent intent = new Intent(DelList2.cx, Real_Input.class);
                    intent.putExtra("ft", 1);
                    intent.putExtra("itemno", itemno);
                    intent.putExtra("day", app().GetYwd_date().day - 1);
                    if (app().Weekf[0].customer.week[1].items[itemno].gotSpecialPrice)
                        intent.setAction("Weight kg");
                    else
                        intent.setAction("Cash Value");

                    intent.setType("Value_Input");

                    ((Activity) cx).startActivityForResult(intent, CHANGE_REAL_QUANTITY);

                } else {
                    Intent intent = new Intent(DelList2.cx, Value_Input_Activity.class);
                    intent.putExtra("custno", app().custno);
                    intent.putExtra("ft", 1);
                    intent.putExtra("itemno", itemno);
                    intent.putExtra("day", app().GetYwd_date().day - 1);
                    intent.putExtra("DayName", app().daypos);
                    intent.putExtra("ListPos", lasttouched);
                    intent.setAction("Get Value");
                    intent.setType("Value_Input");
                    ((Activity) cx).startActivityForResult(intent, CHANGE_QUANTITY);
                }
            }
        } else {
            GlobalData.lasttouched = lasttouched;
        }

    }


    /**
     * Back logs changes and closes. SwipeController also calls this method with a null event and
     * DPAD codes, so the event must not be dereferenced here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app().custno = 0;
            app().log_changes(true);
            finish();
            return true;
        }

        int lasttouched = GlobalData.lasttouched; // Last Slider Clicked on
        // Navigation needs lasttouched to be a valid list index; the customer on that row is
        // loaded before opening SetCancel (DPAD_LEFT) or PayView (DPAD_RIGHT). Other keys return
        // false so the framework handles them.
        if (lasttouched > -1 && app().m_orders != null && lasttouched < app().m_orders.size()) {
            app().custno = app().m_orders.get(lasttouched).Custno;
            Log.d("Del Keydown ", String.format("custno = %s", Integer.toString(app().custno)));
            app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
            app().Weekf[0].Read_Data(app().custno);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                Log.d("DelList ", "Slide >>> to SET CANCEL");

                app().writeBundle(this);
                Intent intent = new Intent(DelList2.cx, SetCancel.class);
                startActivityForResult(intent, SET_PERIOD_CANCEL);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;

            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                Log.d("DelList ", "Slide <<< to PAY VIEW");
                app().writeBundle(this);

                Intent intent= new Intent(DelList2.cx, PayView.class);
                startActivityForResult(intent, CHANGE_QUANTITY);
                return true;
            }
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        app().custno = 0;
        app().log_changes(false);
        finish();
    }

    @Override
    protected void onDestroy() {

        app().log_changes(true);
        // Final Save to Main Admin Folder IF backup Time Set
        if (GlobalData.fileopen && app().nextbackup_at_time > 0 && GlobalData.Weekf[0] != null) {
            File file = new File(app().data_folder + GlobalData.week_filename);
            GlobalData.Weekf[0].saveFiletoDrive(file);
            app().nextbackup_at_time = 0;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DelList 1", "onActivityResultonActivityResult ");

        if(app() == null)
            Log.d("DelList 1", "app() = NULL!!!");

        // The adapter was lost, for example by recreation, while rows still exist, so the saved
        // global state is read back before the result is applied.
        if(m_adapter == null && app().m_orders != null && app().m_orders.size() > 0)
            app().readBundle(this);

        // Simple Line Cell Display
        if (!app().from_delivery_list && (requestCode == CHANGE_QUANTITY || requestCode == SET_PERIOD_CANCEL)) {

            // In pay mode, quantity and period-cancel results are handled here; the others the pay
            // list offers (Search, phone or customer entry, new GPS fix) use the cases below.
            switch (requestCode) {
                case CHANGE_QUANTITY:
                case SET_PERIOD_CANCEL:
                    int lasttouched = app().lasttouched;
                    if (lasttouched == -1)
                        return;

                    m_adapter.notifyDataSetChanged();

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lv.getLayoutManager();
                    // The touched row is placed half a screen down: with a height of 1920 the
                    // offset is 960 pixels.
                    linearLayoutManager.scrollToPositionWithOffset(lasttouched, GlobalData.height * 1 / 2);
                    app().Weekf[0].customer.changed = true;
                    break;

                default:
                    throw new IllegalStateException("Unexpected value: " + requestCode);
            }

        } else {

            int lasttouched;
            switch (requestCode) {
                case CHANGE_QUANTITY:
                    // A result code of 1 only rebuilds the owner's item rows. Any other result
                    // first refreshes the owner header's totals, in both m_orders and the
                    // adapter's list, then rebuilds the rows.
                    if (resultCode == 1) {
                        lasttouched = app().lasttouched;
                        if (app().getGoodOwner(lasttouched) == -1)
                            return;
                        Move_to_Top(lasttouched, false);
                        app().Weekf[0].customer.changed = true;
                        break;
                    }

                    lasttouched = app().lasttouched;
                    if (lasttouched == -1)
                        return;
                    // getGoodOwner maps the touched row to the row holding the customer, and -1
                    // means there is none, so nothing is updated.
                    int goodOwner = app().getGoodOwner(lasttouched);
                    if (goodOwner == -1)
                        return;
                    Order t = app().m_orders.get(goodOwner);
                    String totals = app().get_totals_line();
                    if (totals.length() >= 0)
                        t.line[1] = totals;
                    app().m_orders.set(goodOwner, t);
                    m_adapter.orders.set(goodOwner,t);
                    m_adapter.notifyItemChanged(goodOwner);
                    Move_to_Top(goodOwner, false);
                    app().Weekf[0].customer.changed = true;
                    break;

                case ADD_ITEM:
                    // Walks back from the touched row past the item rows to the customer's header,
                    // so Move_to_Top shows the newly added item under it.
                    lasttouched = app().lasttouched;
                    if (lasttouched != -1) {
                        while (app().m_orders.get(lasttouched).good_item())
                            lasttouched--;
                    }
                    GlobalData.lasttouched = lasttouched;
                    Move_to_Top(lasttouched, false);
                    break;

                case CANCEL_DAY:
                if (resultCode == RESULT_OK) {

                                    // A whole-day cancel writes the cancelled marker over every
                                    // positive quantity of a non-cash item on the current day.
                                    for (int i = 0; i < app().Weekf[0].customer.week[1].getN_items(); i++) {
                                        if (!app().Weekf[0].customer.week[1].items[i].cashItem && app().Weekf[0].customer.week[1].items[i].quant[day] > 0)
                                            app().Weekf[0].customer.week[1].items[i].putQuant(constants.cancelled(), day);
                                    }
                    // After the day cancel, the header's totals are refreshed. Each following row
                    // of the same customer gets a new delivery line and colour code, and the loop
                    // stops at the first row of another customer or at the end. With the header at
                    // 10, items at 11 to 13 and another customer at 14, rows 11 to 13 are updated.
                    lasttouched = app().lasttouched;
                    if (lasttouched != -1) {
                        Order t_ord = app().m_orders.get(lasttouched);
                        String tx1 = app().get_totals_line();
                        if (tx1.length() >= 0)
                        t_ord.line[1] = tx1;
                        app().m_orders.set(lasttouched, t_ord);
                        // Update the item lines of the same customer
                        int last_cust = app().m_orders.get(lasttouched).Custno;
                        while (lasttouched + 1 < app().m_orders.size() && last_cust == app().m_orders.get(++lasttouched).Custno) {
                            t_ord = app().m_orders.get(lasttouched);
                                    t_ord.line[0] = app().Weekf[0].customer.week[1].items[t_ord.itemno].delivery_line(day, app().Weekf[0].stock); //Delline
                                    t_ord.line[1] = app().delivery_line_colour(t_ord.itemno, day);

                                    // Any colour code other than "b" means the line differs from
                                    // the stored plan, so the customer is flagged as changed.
                                    if (!t_ord.line[1].startsWith("b")) {
                                        GlobalData.cust_changed[app().custno] = true;
                                    }
                            app().m_orders.set(lasttouched, t_ord);
                    }
                    }
                    m_adapter.contentChanged();
                    app().Weekf[0].customer.changed = true;
                }

                    break;

                case SET_PERIOD_CANCEL:
                    if (resultCode == RESULT_OK) {
                        Log.d("DelList ", "Got here 1");
                        if(app() == null)
                            Log.d("DelList 2", "app() = NULL!!!");

                        // The period cancel picked in SetCancel is applied by WeekView's static
                        // apply_simple_cancel, with ft set to 1 beforehand.
                        WeekView.ft = 1;
                        WeekView.apply_simple_cancel(0);
                        lasttouched = app().lasttouched;
                        if (lasttouched != -1) {
                            // Rebuild the header's cancel lines and the customer's delivery lines
                            if (app().from_delivery_list) {
                                // In delivery mode the touched row must be the customer's header.
                                // Its totals and cancel lines are rebuilt, and so is the delivery
                                // text of each item row that follows with the same customer
                                // number.
                                Order t_ord = app().m_orders.get(lasttouched);
                                Log.d("DelList ","Got here 2");

                                String tx1 = app().get_totals_line();
                                Log.d("DelList ", "Got here 3");
                                if (tx1.length() >= 0)
                                    t_ord.line[1] = tx1;
                                set_cancel_lines(t_ord, DelList2.day);

                                app().m_orders.set(lasttouched, t_ord);
                                int last_cust = t_ord.Custno;
                                for (int next = lasttouched + 1; next < app().m_orders.size() && last_cust == app().m_orders.get(next).Custno; next++) {
                                    t_ord = app().m_orders.get(next);
                                    t_ord.line[0] = app().Weekf[0].customer.getDelivery_Line_onDay(1, t_ord.itemno, DelList2.day, app().Weekf[0].stock); //Delline
                                    app().m_orders.set(next, t_ord);
                                }
                            } else {
                                Order t_ord = app().m_orders.get(lasttouched + 1);
                                Log.d("DelList ","Got here 2");
                                t_ord.line[1] = app().Weekf[0].customer.payment_line(app().StartofWeek1);
                                if (app().Weekf[0].customer.wasPaymentChanged()) {
                                    t_ord.line[1] = "g";
                                }
                            }

                            Move_to_Top(lasttouched, false);
                        }
                        m_adapter.contentChanged();
                        app().Weekf[0].customer.changed = true;
                    }
                    break;
                case CHANGE_REAL_QUANTITY:

                    // To change a Value Item in Text Field
                    if (resultCode == Activity.RESULT_OK) {
                        // Uses the activity's itemno field, set by get_new_value to the touched
                        // item.
                        app().Weekf[0].customer.week[1].items[itemno].putReal(GlobalData.dialog_Value);
                        // The entered value becomes both the real amount and the price, and the
                        // change is recorded against the item's cash day.
                        app().Weekf[0].customer.week[1].items[itemno].price = GlobalData.dialog_Value;
                        app().Weekf[0].customer.week[1].items[itemno].setchanged(app().Weekf[0].customer.week[1].items[itemno].cash_day);

                        // The touched row must be the item row, because its itemno picks the item
                        // to redraw. The walk back then reaches the header so its totals show the
                        // new value.
                        lasttouched = app().lasttouched;
                        if (lasttouched != -1) {
                            Order t_ord = app().m_orders.get(lasttouched);
                            t_ord.line[0] = app().Weekf[0].customer.week[1].items[t_ord.itemno].delivery_line(day, app().Weekf[0].stock); //Delline
                            t_ord.line[1] = app().delivery_line_colour(t_ord.itemno, day);
                            if (!t_ord.line[1].startsWith("b")) {
                                GlobalData.cust_changed[app().custno] = true;
                            }
                            app().m_orders.set(lasttouched, t_ord);

                            // Change totals on Header Line
                            while (app().m_orders.get(lasttouched).good_item())
                                lasttouched--;

                            t_ord = app().m_orders.get(lasttouched);
                            String tx = app().get_totals_line();
                            if (tx.length() >= 0) {
                                t_ord.line[1] = tx;
                            }
                            app().m_orders.set(lasttouched, t_ord);
                        }
                        m_adapter.contentChanged();
                        app().Weekf[0].customer.changed = true;
                    }
                    break;


                case NEW_CUST:
                    m_adapter.contentChanged();
                    break;

                case GET_LOCATION:
                {
                    // Reached after "Yes" to "Get New Fix ?". GPS updates are requested every 1000
                    // ms with no minimum distance, and GpsThread reports back through the static
                    // handler. A SecurityException leaves no thread running, and the dialog is
                    // still shown.
                    if (resultCode == RESULT_OK) {
                        boolean hasPermissions = app().alreadyhasPermissions2(this, GlobalData.PERMISSION__FINE_LOCATION);
                        if (hasPermissions) {
                            try {
                                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                // Define a listener that responds to location updates
                                GpsLocationListener locationListener = new GpsLocationListener();
                                // Register the listener with the Location Manager to receive location updates
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                                gpsThread = new GpsThread(handler, locationManager, locationListener);
                                gpsThread.start();
                            } catch (SecurityException se) {
                                //permission denied
                            }
                        }

                        pd = new ProgressDialog(cx);
                        pd.setMessage("Acquiring GPS...");
                        pd.show();

                    }
                    break;
                }

                case SEARCH: {
                    // The Search activity leaves its match in lasttouched; the list scrolls there
                    // and highlights it.
                    lv.scrollToPosition(app().lasttouched);
                    app().setSelectedPosition(app().lasttouched, this.lv);
                    break;
                }
            } //Switch

        } //if delivery list

        // Results that did not return early write the current customer's week data back to the
        // file.
        app().Weekf[0].save_data(this);

    } //Activity Onrsult


    /**
     * Rebuilds the item rows under the customer that owns a row, then scrolls the header near the
     * top. The customer loaded in Weekf[0] must be that row's customer, because the rows are built
     * from it. Without week data the list is only redrawn. In pay mode the rows are left as they
     * are.
     */
    public void Move_to_Top(int lasttouched, boolean save) {

        if(GlobalData.Weekf[0].customer.week[1] == null){
            m_adapter.contentChanged();
            return;
        }

        if (app().from_delivery_list) {
            int no_items = GlobalData.Weekf[0].customer.week[1].getN_items();
            Order o;
            // Walking back stops at the first header or directions row (itemno below 0), so the
            // start index may itself be an item row.
            while (app().m_orders.get(lasttouched).itemno >= 0) {
                lasttouched--;
            }

            if (app().custno == 0) {
                app().custno = app().m_orders.get(lasttouched + 1).Custno;
            }

            // Delete the old item lines of this customer
            while (lasttouched < app().m_orders.size() - 1 && app().m_orders.get(lasttouched + 1).itemno > -1) {
                app().m_orders.remove(lasttouched + 1);
            }

            // Insert the items
            int insertAt = lasttouched;
            for (int i = 0; i < no_items; i++) {
                // Cash items appear only on their cash day. Other items appear when today's
                // quantity is nonzero, or for every item when this customer is display_all_items
                // ("Show All Items"). For example, items A (2), B (0) and cash item C due today
                // give rows A and C, or A, B and C when the list is expanded.
                if ((!app().Weekf[0].customer.week[1].items[i].cashItem || app().Weekf[0].customer.week[1].items[i].cash_day == DelList2.day)
                        && (app().Weekf[0].customer.week[1].items[i].cashItem || app().Weekf[0].customer.week[1].items[i].quant[DelList2.day] != 0 || app().custno == GlobalData.display_all_items)) {
                    o = new Order();
                    o.itemno = i;
                    o.Custno = app().custno;
                    o.line[0] = app().Weekf[0].customer.week[1].items[i].delivery_line(day, app().Weekf[0].stock);
                    o.line[1] = app().delivery_line_colour(i, day);
                    app().m_orders.add(++insertAt, o);
                }
            }
        }


        m_adapter.contentChanged();
            ((LinearLayoutManager) lv.getLayoutManager()).scrollToPositionWithOffset(lasttouched, GlobalData.height * 1 / 8);
    }

    /**
     * Applies the saved rotate preference: sensor rotation when displayHorizontal is set,
     * otherwise a fixed orientation.
     */
    public void allowOrientation(boolean canRotate) {
        if (app().displayHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }


    /**
     * The item ids chosen here are the cases in onOptionsItemSelected. The delivery-mode toggles
     * are checkable and start with the current flag values. A payment list offers only "Goto Last
     * Cust" and "Search".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, "Goto Last Cust");

        if (app().from_delivery_list) {
            menu.add(Menu.NONE, 1, Menu.NONE, "Display Names");
            menu.getItem(menu.size() - 1).setCheckable(true);
            menu.getItem(menu.size() - 1).setChecked(displaynames);
            menu.add(Menu.NONE, 2, Menu.NONE, "Show Only Deliveries");
            menu.getItem(menu.size() - 1).setCheckable(true);
            menu.getItem(menu.size() - 1).setChecked(show_only_deliveries);
            menu.add(Menu.NONE, 6, Menu.NONE, "Don't Show Cancels");
            menu.getItem(menu.size() - 1).setCheckable(true);
            menu.getItem(menu.size() - 1).setChecked(show_only_delnoCan);
            menu.add(Menu.NONE, 4, Menu.NONE, "Show Only Changes");
            menu.getItem(menu.size() - 1).setCheckable(true);
            menu.getItem(menu.size() - 1).setChecked(displaychanges);
            menu.add(Menu.NONE, 17, Menu.NONE, "Cust Who Get Item");
            menu.add(Menu.NONE, 19, Menu.NONE, "Allow ROTATE");
            menu.getItem(menu.size() - 1).setCheckable(true);
            menu.getItem(menu.size() - 1).setChecked(app().displayHorizontal);
            menu.add(Menu.NONE, 3, Menu.NONE, "Help");
        }


        menu.add(Menu.NONE, 5, Menu.NONE, "Search");

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 0:
                // Uses the last touched row, or the selected position when nothing was touched,
                // and stops when that row has no owning customer.
                int owner = app().getGoodOwner(app().get_lasttouched() == -1 ? GlobalData.selected_position : GlobalData.lasttouched);
                if (owner == -1)
                    break;
                app().custno = app().m_orders.get(owner).Custno;
                app().log_changes(false);
                app().Weekf[0].Read_Data(app().custno);
                Move_to_Top(owner, false);
                break;

            case 1:
                displaynames = !displaynames;
                item.setChecked(displaynames);
                if (m_adapter != null)
                    m_adapter.notifyDataSetChanged();
                break;

            case 2:
                // The three list filters exclude each other: turning one on clears the other two,
                // and invalidateOptionsMenu redraws their check marks.
                show_only_deliveries = !show_only_deliveries;
                item.setChecked(show_only_deliveries);
                displaychanges = false;
                show_only_delnoCan = false;
                invalidateOptionsMenu();
                if (m_adapter != null)
                    m_adapter.notifyDataSetChanged();
                break;

            case 19:
                // The rotate choice is applied at once and written to the app's preference file,
                // so it survives restarts.
                app().displayHorizontal = !app().displayHorizontal;
                item.setChecked(app().displayHorizontal);
                allowOrientation(true);
                SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor2 = settings.edit();
                editor2.putBoolean("displayHorizontal", app().displayHorizontal);
                editor2.apply();
                break;

            case 17:
                int dayno = app().GetYwd_date().day;
                Intent intent1 = new Intent(DelList2.cx, Additem.class);
                intent1.putExtra("ft", 1);
                intent1.putExtra("Who Uses", true);
                intent1.putExtra("Day", dayno - 1);
                intent1.putExtra("mode", 4);
                intent1.putExtra("lispos", 2);
                startActivity(intent1);
                break;

            case 3:
                Intent intent = new Intent(DelList2.cx, HelloWebView.class);
                intent.putExtra("URL", "file:///android_asset/Milk_Help_DelList_Test.html");
                intent.putExtra("Print", false);
                startActivity(intent);
                break;
            case 4:

                show_only_deliveries = false;
                show_only_delnoCan = false;
                displaychanges = !displaychanges;
                item.setChecked(displaychanges);
                invalidateOptionsMenu();
                if (m_adapter != null)
                    m_adapter.notifyDataSetChanged();
                break;

            case 5:
                // Search is offered only when there are rows to search.
                if (app().m_orders == null || app().m_orders.size() == 0) {
                    break;
                }
                Intent intent2 = new Intent(DelList2.cx, Search.class);
                startActivityForResult(intent2, SEARCH);
                break;

            case 6:

                show_only_deliveries = false;
                displaychanges = false;
                show_only_delnoCan = !show_only_delnoCan;
                item.setChecked(show_only_delnoCan);
                invalidateOptionsMenu();
                if (m_adapter != null)
                    m_adapter.notifyDataSetChanged();
                break;

            case 16:
            {
                app().display_program_error(this);
                break;
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private Object convertURL(String url) {
        return null;
    }


    /**
     * Binds Order rows to three view types chosen by itemno. orders is normally the same list as
     * app().m_orders, which contentChanged reloads. The context passed in must be a DelList2,
     * because it is cast for the weak activity reference.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Order> orders;
        Context context;
        Resources resources;
        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        private static final int TYPE_ITEM = 1;    // IF the view under inflation and population is header or Item
        private static final int TYPE_DIRECTIONS = 2;    // IF the view under inflation and population is a directions line
        private ViewHolder1 vh1_save;
        private ViewHolder1 vh2_save;
        private ViewHolder1 vh3_save;
        private Float initialX;
        private Float finalX, finalY;
        private Float initialy;
        private WeakReference<DelList2> activityReference;

        public RecyclerViewAdapter(Context context,
                                   ArrayList<Order> orders, Resources resources) {
            super();
            this.orders = orders;
            this.context = context;
            this.resources = resources;
            activityReference = new WeakReference<>((DelList2) this.context);
        }

        /**
         * Handlers edit or replace the global list, so the adapter takes it again before
         * redrawing.
         */
        public void contentChanged() {
            orders = DelList2.app().m_orders;
            notifyDataSetChanged();
        }

        /**
         * Copies delivered flags by index, so orders must have at least as many rows as Del_Flag
         * has flags.
         */
        public void updateDelivered(t_DelFlag Del_Flag){
            for (int i = 0; i < Del_Flag.size(); i++) {
                orders.get(i).delivered = Del_Flag.cust[i];
            }
        }

        public void itemChanged(int position, Order order) {
            orders.set(position, DelList2.app().m_orders.get(position));
            notifyDataSetChanged();
        }

        public void addItem(int position, Order order) {
            orders.add(position, order);
            notifyItemInserted(position);
        }

        public void removeItem(int position) {
            orders.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        // This method is to inflate the layout when views are being created from RecyclerView
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder=null;

            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            switch (viewType) {
                case TYPE_HEADER:
                    View v = mInflater.inflate(R.layout.viewholder1, parent, false);
                    holder = new ViewHolder1(v);
                    break;
                case TYPE_ITEM:
                    View v1 = mInflater.inflate(R.layout.viewholder2, parent, false);
                    holder = new ViewHolder2(v1);
                    break;
                case TYPE_DIRECTIONS:
                    View v2 = mInflater.inflate(R.layout.viewholder3, parent, false);
                    holder = new ViewHolder3(v2);
                    break;
            }
            return holder;
        }

        @Override
        // This method will be called when the view in RecyclerView is visible on screen and requires it data to be populated
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is captured for the click listener. Rows are rebound after the list
            // changes, which sets a new listener with the new position.
            final int pos1 = position;

            switch(getItemViewType(position)) {
                case TYPE_HEADER:
                    configureViewHolder1((ViewHolder1) holder, position);
                    break;
                case TYPE_ITEM:
                    // Main List of Items
                    final ViewHolder2 holder1 = (ViewHolder2) holder;
                    configureViewHolder2(holder1, position);
                    holder1.v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (app().m_orders == null || app().m_orders.size() == 0)
                                return;
                            // Only the delivery list edits quantities, and only for a row whose
                            // owning customer can be found.
                            if (app().from_delivery_list) {
                                if (app().getGoodOwner(pos1) == -1)
                                    return;
                                activityReference.get().get_new_value(pos1);
                            }
                        }
                    });
                    break;
                case TYPE_DIRECTIONS:
                    configureViewHolder3((ViewHolder3) holder, position);
                    break;
            }
        }


        public void display(Order ord, ViewHolder1 vh_saved, boolean blank) {

            if (blank) {
                for (int i = 0; i < 6; i++) {
                    vh_saved.blankv(i);
                }
                return;
            }

            for (int i = 0; i < 6; i++) {
                if ((ord.line[i] == null || ord.line[i].isEmpty()) || (i == 1 && !displaynames)) {
                    vh_saved.blankv(i);
                } else {
                    vh_saved.visablev(i);
                    String tx1 = ord.line[i];
                    if (tx1.startsWith("g")) {
                        vh_saved.getv(i).setText(tx1.substring(1));
                        vh_saved.getv(i).setTextColor(resources.getColor(R.color.green));
                    } else {
                        vh_saved.getv(i).setText(tx1);
                        vh_saved.getv(i).setTextColor(resources.getColor(R.color.white));
                    }
                }
            }
        }

        /**
         * curent_cust is true when this row belongs to the same customer as the selected row, and
         * it exempts that customer from the "Show Only Deliveries" filter.
         */
        public void configureViewHolder1(final ViewHolder1 vh_saved, final int position) {
            final boolean curent_cust = GlobalData.selected_position != -1 && position < orders.size() && GlobalData.selected_position < orders.size()
                    && orders.get(position).Custno == orders.get(GlobalData.selected_position).Custno;
            Order ord = orders.get(position);

            // "Show Only Changes" hides the header unless at least one of the customer's following
            // rows has a line[1] starting with "g".
            if (displaychanges) {
                int gotgood = 0;
                for (int tpos = position + 1; tpos < orders.size(); tpos++) {
                    Order od = orders.get(tpos);
                    if (od.Custno != ord.Custno) {
                        break;
                    }
                    if (od.line[1].startsWith("g"))
                        gotgood++;
                }
                if (gotgood == 0) {
                    display(null, vh_saved, true);
                    return;
                } else {
                    display(ord, vh_saved, false);
                }
            } else if (!curent_cust && show_only_deliveries) {
                // Counts the customer's rows that are neither "\t-" nor "\tCan" lines. A customer
                // whose rows are all of those kinds, for example one item at zero and one
                // cancelled, counts 0, and its header is hidden.
                int no_items = 0;
                for (int tpos = position + 1; tpos < orders.size(); tpos++) {
                    Order od = orders.get(tpos);
                    if (od.Custno != ord.Custno) {
                        break;
                    }
                    if (od.line[0].startsWith("\t-") ||
                            od.line[0].startsWith("\tCan")) continue;
                    no_items++;
                }
                if (no_items == 0){
                 display(null, vh_saved, true);
                } else {
                    display(ord, vh_saved, false);
                }
                vh_saved.itemView.setBackgroundColor(resources.getColor(R.color.greybg));
                return;
            } else {
                display(ord, vh_saved, false);
                if (!displaynames)
                    vh_saved.blankv(1);
                if (ord.delivered) {
                    // 0x3000FF00 is green with an alpha of 0x30, a faint tint marking a delivered
                    // customer.
                    vh_saved.itemView.setBackgroundColor(0x3000FF00);
                } else if (position == GlobalData.selected_position) {
                    vh_saved.itemView.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
                } else {
                    vh_saved.itemView.setBackgroundColor(resources.getColor(R.color.greybg));
                }
            }
        }


        private void configureViewHolder2(ViewHolder2 holder1, int position) {

            boolean curent_cust = GlobalData.selected_position != -1 && orders.size() > position && orders.size() > GlobalData.selected_position
                    && orders.get(position).Custno == orders.get(GlobalData.selected_position).Custno;

            // Cancel lines ("\tCan") are hidden on rows that are not items, and on other
            // customers' rows while "Don't Show Cancels" or "Show Only Deliveries" is on.
            if (orders.get(position).line[0].contains("\tCan") && (orders.get(position).itemno < 0 || !curent_cust && (show_only_delnoCan || show_only_deliveries))) {
                holder1.v1.setVisibility(View.GONE);
            } else if (orders.get(position).line[0].startsWith("\t-") && (!curent_cust && show_only_deliveries || orders.get(position).Custno != GlobalData.display_all_items)) {
                holder1.v1.setVisibility(View.GONE);
            }
            else {
                if (displaychanges && !orders.get(position).line[1].startsWith("g")) {
                    holder1.v1.setVisibility(View.GONE);
                } else {
                    holder1.v1.setVisibility(View.VISIBLE);
                }
                holder1.getv1().setText(orders.get(position).line[0]);
                // The first character of line[1] is the colour code: "g" green, "r" pink, "u"
                // cornflower blue, anything else (such as "b") white.
                if (orders.get(position).line[1].startsWith("g")) {
                    holder1.v1.setTextColor(resources.getColor(R.color.green));
                } else if (orders.get(position).line[1].startsWith("r")) {
                    holder1.v1.setTextColor(resources.getColor(R.color.pink));
                } else if (orders.get(position).line[1].startsWith("u")) {
                    holder1.v1.setTextColor(resources.getColor(R.color.cornflowerblue));
                } else {
                    holder1.v1.setTextColor(resources.getColor(R.color.white));
                }
                // Rows of a customer marked delivered are hidden, leaving only its tinted header.
                if (orders.get(position).delivered) {
                    holder1.v1.setVisibility(View.GONE);
                }
                else {
                    holder1.v1.setBackgroundColor(resources.getColor(R.color.black));
                }
            }
        }

        private void configureViewHolder3(ViewHolder3 vh3, int position) {
            vh3.getv1().setText(orders.get(position).line[0]);
        }


        // This method returns the number of items present in the list
        @Override
        public int getItemCount() {
            return orders.size(); // This method returns the number of items present in the list
        }

        // Header for itemno -1, directions for -2, item lines otherwise
        @Override
        public int getItemViewType(int position) {

            int itemno = orders.get(position).itemno;
            switch(itemno) {
                case -1:
                    return TYPE_HEADER;
                case -2:
                    return TYPE_DIRECTIONS;
                default:
                    return TYPE_ITEM;

            }
        }


        public class ViewHolder3 extends RecyclerView.ViewHolder {
            TextView v1;

            public ViewHolder3(View v) {
                super(v);
                v1 = (TextView) v.findViewById(R.id.directionline);
            }

            public TextView getv1() {
                return v1;
            }
        } // Viewholder

        public class   ViewHolder2 extends RecyclerView.ViewHolder {
            TextView v1;

            public ViewHolder2(View v) {
                super(v);
                v1 = (TextView) v.findViewById(R.id.vh_itemline);
            }

            public TextView getv1() {
                return v1;
            }
        } // Viewholder


        // Stores and recycles views as they are scrolled off screen
        public class ViewHolder1 extends RecyclerView.ViewHolder implements
                View.OnCreateContextMenuListener, View.OnClickListener,
                MenuItem.OnMenuItemClickListener {

            ContextMenu menu;
            /**
             * Three detail lines followed by three cancel lines, matching line[0] to line[5] of a
             * header Order.
             */
            TextView view[] = new TextView[6];

            public ViewHolder1(View itemView) {
                super(itemView);
                view[0] = (TextView) itemView.findViewById(R.id.vh_del01);
                view[1] = (TextView) itemView.findViewById(R.id.vh_del02);
                view[2] = (TextView) itemView.findViewById(R.id.vh_del03);
                view[3] = (TextView) itemView.findViewById(R.id.vh_delcan01);
                view[4] = (TextView) itemView.findViewById(R.id.vh_delcan02);
                view[5] = (TextView) itemView.findViewById(R.id.vh_delcan03);
                itemView.setOnCreateContextMenuListener(this);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (app().m_orders != null && app().m_orders.size() != 0) {

                            // Tapping a header opens PayView for that customer only in pay mode;
                            // in delivery mode, headers are worked through swipes and the context
                            // menu.
                            if (!app().from_delivery_list) {

                                GlobalData.lasttouched = getAdapterPosition();
                                app().setSelectedPosition(app().get_lasttouched(), v);

                                app().custno = m_adapter.orders.get(GlobalData.lasttouched).Custno;
                                Intent intent = new Intent(DelList2.cx, PayView.class);
                                startActivityForResult(intent, CHANGE_QUANTITY);
                            }
                        }
                    }
                }); // On Click ..

                // Toggles the delivered flag when touched at the left edge
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int pos = getAdapterPosition();
                        initialX = event.getX();
                        initialy = event.getY();
                        // Touches in the right eighth of the row (beyond 945 on a width of 1080)
                        // return true, which consumes them so the row's click does not fire.
                        if (initialX > GlobalData.width * 7 / 8)
                            return true;

                        // A touch going down within 50 px of the left edge toggles delivered for
                        // this row and the following rows of the same customer.
                        if (GlobalData.enableDelivered && event.getAction() == MotionEvent.ACTION_DOWN && initialX < 50 && initialy != 0
                                && pos >= 0 && pos < orders.size()) {
                            // The new state is the opposite of the touched row's. It is written to
                            // that row and to each following row with the same customer number,
                            // and the loop stops at the first row of another customer.
                            boolean val = !(orders.get(pos).delivered);
                            if (app().m_orders == null || app().m_orders.size() == 0) {
                                return false;
                            }
                            int custno = orders.get(pos).Custno;
                            int i = pos;
                            while (i < orders.size() && custno == orders.get(i).Custno) {
                                app().m_orders.get(i).delivered = val;
                                configureViewHolder1(ViewHolder1.this, i++);
                            }
                            // Del_Flag keeps the delivered state by customer number and is saved
                            // at once. Returning false lets the normal click handling go on.
                            app().Del_Flag.set(custno, val);
                            app().Del_Flag.save();

                            m_adapter.contentChanged();
                        }
                        return false;
                    }
                });
            }

        public void blankv(int vw) {
            view[vw].setVisibility(View.GONE);
        }

        public void visablev(int vw) {
            view[vw].setVisibility(View.VISIBLE);
        }

        public TextView getv(int i) {
            return view[i];
        }

            @Override
            public void onClick(View v) {
            }

        //on Item/Context/View
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {

            // Opening the menu also selects the row, makes it lasttouched and loads its customer,
            // so every menu action works on this customer.
            final int pos = getAdapterPosition();
            if (app().m_orders == null || app().m_orders.size() == 0) {
                return;
            }

            if(m_adapter.orders.size() > 0) {

                if (-1 < pos && pos < m_adapter.orders.size()) {

                    app().setSelectedPosition(pos, v);
                    GlobalData.lasttouched = pos;
                    m_adapter.notifyItemChanged(pos);

                    String printstat;

                    if (GlobalData.printer == 1) printstat = " to Zebra";
                    else printstat = " to Esc/Pos";

                    app().custno = app().m_orders.get(pos).Custno;
                    app().log_changes(false);
                    app().Weekf[0].Read_Data(app().custno);
                    app().Weekf[0].savecustno = app().custno;

                    // Empty week data is made so the menu's customer checks have a record to read.
                    if (app().Weekf[0].customer.week[1] == null) {
                        app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
                    }
                    menu.setHeaderTitle(app().Weekf[0].customer.getname1());
                    if (app().from_delivery_list) {

                        menu.add(0, 1, 0, "Show All Items").setOnMenuItemClickListener(this);

                        // Delivery-note destinations: a printer name, SMS with a good second
                        // phone, and a good email. With exactly one, a single item is added. With
                        // two or more, a submenu is built. Every entry uses id 7, and
                        // onMenuItemClick tells them apart by their titles.
                        boolean got_printer = GlobalData.bt_name.equals("") ? false : true;
                        boolean got_tele2 = GlobalData.issmsCapable && app().Weekf[0].customer.gotgoodTele2();
                        boolean got_email = app().Weekf[0].customer.gotgoodEmail();

                        MenuItem m2 = null, m3 = null, m4 = null;
                        if (got_printer && !got_tele2 && !got_email) {
                            m2 = menu.add(0, 7, 0, "Print Del Note" + printstat);
                        } else if (!got_printer && got_tele2 && !got_email) {
                            m3 = menu.add(0, 7, 0, "Send Del Note via SMS");
                        } else if (!got_printer && !got_tele2 && got_email) {
                            m4 = menu.add(0, 7, 0, "Send Del Note via Email");
                        } else if (got_printer || got_tele2 || got_email) {
                            fileMenu3 = menu.addSubMenu("Send Del Note by:-");
                            if (got_printer)
                                m2 = fileMenu3.add(0, 7, 1, " via BT Printer" + printstat);
                            if (got_tele2)
                                m3 = fileMenu3.add(0, 7, 2, " via SMS");
                            if (got_email)
                                m4 = fileMenu3.add(0, 7, 3, " via Email");
                            //Dummy to Mark end of List
                            fileMenu3.add(0, 7, 9, " ");
                        }

                        if (m2 != null)
                            m2.setOnMenuItemClickListener(this);

                        if (m4 != null)
                            m4.setOnMenuItemClickListener(this);

                        if (m3 != null)
                            m3.setOnMenuItemClickListener(this);

                        fileMenu = menu.addSubMenu("Cancel->>");
                        fileMenu.add(0, 2, 0, "  Day").setOnMenuItemClickListener(this);
                        fileMenu.add(0, 3, 0, "  Period").setOnMenuItemClickListener(this);
                        //Dummy to Mark end of List
                        fileMenu.add(0, 0, 0, " ");
                        menu.add(0, 4, 0, "Edit Week").setOnMenuItemClickListener(this);
                        menu.add(0, 5, 0, "Add Item").setOnMenuItemClickListener(this);

                    }
                    menu.add(0, 6, 0, "Make Payment").setOnMenuItemClickListener(this);

                    fileMenu2 = null;
                    fileMenu2 = menu.addSubMenu("Print Invoice" + printstat);
                    // Each invoice entry uses id 10 with its menu order as the number of weeks.
                    // no_invoice_files of 2 adds "2 Weeks" and "3 Weeks", and the list stops at 5
                    // weeks.
                    fileMenu2.add(0, 10, 1, "  1 Week").setOnMenuItemClickListener(this);

                    if (GlobalData.no_invoice_files > 0) {
                        if (GlobalData.no_invoice_files >= 1) {
                            fileMenu2.add(0, 10, 2, "  2 Weeks").setOnMenuItemClickListener(this);
                        }
                        if (GlobalData.no_invoice_files >= 2) {
                            fileMenu2.add(0, 10, 3, "  3 Weeks").setOnMenuItemClickListener(this);
                        }
                        if (GlobalData.no_invoice_files >= 3) {
                            fileMenu2.add(0, 10, 4, "  4 Weeks").setOnMenuItemClickListener(this);
                        }
                        if (GlobalData.no_invoice_files >= 4) {
                            fileMenu2.add(0, 10, 5, "  5 Weeks").setOnMenuItemClickListener(this);
                        }
                        //Dummy to Mark end of List
                        fileMenu2.add(0, 10, 9, " ");
                    }

                    // Directions need a stored location. The GPS item's label says whether a fix
                    // already exists.
                    if (app().Weekf[0].customer.c_location[0] != 0) {
                        menu.add(0, 9, 0, "Get Directions").setOnMenuItemClickListener(this);
                    }
                    menu.add(0, 8, 0, app().Weekf[0].customer.c_location[0] != 0 ? "Get Another GPS Fix" : "Get GPS Fix").setOnMenuItemClickListener(this);

                    if (GlobalData.issmsCapable && ((app().Weekf[0].customer.gotgoodTele1()) || (app().Weekf[0].customer.gotgoodTele2()))) {
                        menu.add(0, 11, 0, "Make Call").setOnMenuItemClickListener(this);
                    }
                    menu.add(0, 12, 0, "Enter Phone No.").setOnMenuItemClickListener(this);

                    menu.add(0, 13, 0, "Add New Cust.").setOnMenuItemClickListener(this);

                    menu.add(0, 14, 0, "Edit Cust Details").setOnMenuItemClickListener(this);

                    if (app().from_delivery_list) {

                        loadMenu = null;
                        loadMenu = menu.addSubMenu("Loading Lists");
                        loadMenu.add(0, 15, 0, "Remaining")
                                .setOnMenuItemClickListener(this);
                        loadMenu.add(0, 16, 0, "Between Customers")
                                .setOnMenuItemClickListener(this);
                        loadMenu.add(0, 17, 0, "Cust Who Get Item")
                                .setOnMenuItemClickListener(this);
                        //Dummy to Mark end of List
                        loadMenu.add(0, 30, 0, " ");
                    }

             // The direct-debit entry is offered only when the customer has a good email address.
             if (app().Weekf[0].customer.gotgoodEmail()) {
                 menu.add(0, 18, 0, "Make GoCardless DD Entry").setOnMenuItemClickListener(this);

             }

                    contextVisible = true;
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int day;
            final int pos;

            // pos comes from the last touched row, which onCreateContextMenu set to the row the
            // menu was opened on.
            final DelList2 activity = activityReference.get();
            pos = app().get_lasttouched();
            // This day is one-based from GetYwd_date, unlike DelList2.day. The loading lists
            // receive it as given, and the "who gets item" screen receives it minus one.
            day = app().GetYwd_date().day;

            menuId = item.getItemId();

            switch (item.getItemId()) {

                case 1: // Show Whole week from top and filter
                {
                    if (pos >= 0 && app().m_orders != null && pos < app().m_orders.size()) {
                        // Marks this customer as display_all_items so that Move_to_Top also lists
                        // its zero-quantity items.
                        GlobalData.display_all_items = app().m_orders.get(pos).Custno;
                        activity.Move_to_Top(pos, true);
                    }
                    break;
                }

                case 2: // Set Day Cancel
                {
                    // "Yes" comes back as CANCEL_DAY, and onActivityResult then marks the day's
                    // quantities as cancelled.
                    Intent intent1 = new Intent(cx, Additem_YesNo.class);
                    intent1.putExtra("Caption", "Cancel all Items on " + Calendar_utils.days[app().daypos] + "?");
                    activity.startActivityForResult(intent1, CANCEL_DAY);
                    break;
                }

                case 3: // Set Period Cancel
                {
                    Intent intent1 = new Intent(cx, SetCancel.class);
                    activity.startActivityForResult(intent1, SET_PERIOD_CANCEL);
                    break; //case 3: // Set Period Cancel
                }

                case 4: // Edit Week
                {
                    Intent intent2 = new Intent(cx, WeekView.class);
                    activity.startActivityForResult(intent2, CHANGE_QUANTITY);
                    break; //case 4: // Edit Week
                }

                case 5: // Additem
                {
                    Intent intent3 = new Intent(cx, Additem.class);
                    intent3.putExtra("ft", 1);
                    intent3.putExtra("Quant to add", 1);
                    intent3.putExtra("Day", DelList2.day);
                    intent3.putExtra("lispos", pos);
                    activity.startActivityForResult(intent3, ADD_ITEM);
                    break; //case 5: // Additem
                }

                case 6: // Make Payment
                {
                    Intent intent4 = new Intent(cx, PayView.class);
                    activity.startActivityForResult(intent4, CHANGE_QUANTITY);
                    break;
                }

                case 7: {
                    // Destination: 1 printer, 2 SMS, 3 otherwise
                    int dest = 3;
                    String listoptiontxt = item.toString().trim();
                    if ((listoptiontxt.contains("via BT Printer")) || listoptiontxt.contains("Print Del Note")) {
                        if (GlobalData.bt_add.length() > 0) {
                            dest = 1;
                        } else {
                            Toast.makeText(cx, "BT Device NOT Selected", Toast.LENGTH_LONG).show();
                            dest = 0;
                        }
                    } else if (listoptiontxt.contains("via SMS")){
                        dest = 2;
                    }

                    Intent intent = new Intent(cx, Printdelnote.class);
                    intent.putExtra("dest", dest);
                    intent.putExtra("Receipt_type", 0);
                    activity.startActivity(intent);
                    break; //case 7: // Print SMS Delivery Note
                }

                case 8: // Get GPS fix
                {
                    // A customer that already has a location (offset above 0) is asked first, and
                    // the answer arrives as GET_LOCATION. Otherwise the fix starts at once.
                    if (app().Weekf[0].customer.c_location_offset > 0) {
                        Intent intent_dialog = new Intent(DelList2.cx, Additem_YesNo.class);
                        intent_dialog.putExtra("Caption", "Get New Fix ?");
                        activity.startActivityForResult(intent_dialog, GET_LOCATION);
                    } else {

                        boolean hasPermissions = app().alreadyhasPermissions2(activity, GlobalData.PERMISSION__FINE_LOCATION);
                        if (hasPermissions) {
                            try {
                                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                                // Define a listener that responds to location updates
                                GpsLocationListener locationListener = new GpsLocationListener();
                                // Register the listener with the Location Manager to receive location updates
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                                gpsThread = new GpsThread(handler, locationManager, locationListener);
                                gpsThread.start();
                            } catch (SecurityException se) {
                                //permission denied
                            }
                        }
                        activity.allowOrientation(true);
                        pd = new ProgressDialog(cx);
                        pd.setMessage("Acquiring GPS...");
                        pd.show();
                        // Orientation is applied again after 60000 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Resets Orientation after 60 seconds
                                activity.allowOrientation(true);
                            }
                        }, 60000);
                    }
                    break; //case 8: // Get GPS Coos Now
                }

                    case 9: // LOCATE CUSTOMER
                    {
                        // Locations are stored as whole millionths of a degree, so 51500000
                        // becomes 51.500000. Locale.US keeps a dot as the decimal separator
                        // whatever the device's locale.
                        double dlat = ((double)app().Weekf[0].customer.c_location[0] / 1000000);
                        double dlon = ((double)app().Weekf[0].customer.c_location[1] / 1000000);
                        Uri duri = Uri.parse("https://maps.google.com/maps?daddr="+String.format(Locale.US, "%.6f", dlat)+","+String.format(Locale.US, "%.6f", dlon));
                        activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW,duri));
                        break;
                    }

                case 10:     // Print Invoice
                {
                        GlobalData.print_invoice = true;
                    Intent intent5 = new Intent(cx, ScrollPage.class);
                    // The order given in onCreateContextMenu is the week count, so "3 Weeks" gives
                    // 3.
                    int weeks = item.getOrder();
                    intent5.putExtra("wks", weeks);
                        activity.startActivity(intent5);
                    break;
                }

                case 11:
                {
                    // Make_Call
                    Intent intent = new Intent(cx, Make_Call.class);
                        activity.startActivity(intent);
                    break; //case 11: // Make Call
                }
                case 12:
                {
                    // Enter Phone No
                    Intent intent = new Intent(cx, Get_PN.class);
                        activity.startActivityForResult(intent, NEW_CUST);
                    break;
                }

                case 13:
                {
                    Intent intent = new Intent(cx, New_Cust2.class);
                        activity.startActivityForResult(intent, NEW_CUST);
                    break;
                }


                case 14:
                {
                    // Make Edit
                    Intent intent = new Intent(cx, New_Cust2.class);
                    intent.putExtra("Old", true);
                    activity.startActivityForResult(intent, NEW_CUST);
                    break;
                }

                case 15: {
                    // Initialize the Loading List
                    app().init_loading();
                    Intent intent5 = new Intent(cx, Loading_List.class);
                      intent5.putExtra("Dayno", day);
                      intent5.putExtra("Remaing", true);
                    activity.startActivity(intent5);
                    break;
                }
                    case 16: {
                        Intent intent4 = new Intent(cx, SelLoadList.class);
                        intent4.putExtra("Dayno", day);
                        activity.startActivity(intent4);
                        break;
                    }

                case 17: // Customers who get an item
                {
                    Intent intent = new Intent(cx, Additem.class);
                    intent.putExtra("ft", 1);
                    intent.putExtra("Who Uses", true);
                    intent.putExtra("Day", day - 1);
                    intent.putExtra("mode", 4);
                    intent.putExtra("lispos", 2);
                        activity.startActivity(intent);
                    break;
                }
                case 18:
                {
                    // A round id of "1" offers no sign-up page.
                    if (t_round.mrsid.equals("1"))
                        break;
                    // Direct debit sign-up page opened in the browser
                    String mrsID = t_round.mrsid;
                    // The first header line is Base64-encoded before it is added to the
                    // parameters. addString adds its other text fields. Stock entries 500 and 501,
                    // when present, add their itm text as the vat and tel1 parameters. The whole
                    // string goes through encodeparams before the browser opens it.
                    String Head1Txt = Base64.encodeToString(t_round.dairy[0].trim().getBytes(), Base64.NO_WRAP);
                    String params = "mrsid=" + mrsID + "&prod=" + "Y" + "&ucn=" + GlobalData.Weekf[0].customer.c_ucn + "&email=" + GlobalData.Weekf[0].customer.email_address +
                            "&name=" + GlobalData.Weekf[0].customer.getname1() +
                            "&address=" + GlobalData.Weekf[0].customer.getname2() +
                            "&max=" + "28" + "&payoff=" + 0.0 + "&paynow=" + 0.0 +
                            "&head1=" + Head1Txt +
                            app().addString("&head2=", t_round.dairy[1]) +
                            app().addString("&web=", GlobalData.Weekf[0].c_website_address) +
                            app().addString("&tel2=", GlobalData.Weekf[0].getTele2());
                  if(GlobalData.Weekf[0].stock[500] != null)
                            params = params + app().addString("&vat=", GlobalData.Weekf[0].stock[500].itm);
                  if(GlobalData.Weekf[0].stock[501] != null)
                            params = params + app().addString("&tel1=", GlobalData.Weekf[0].stock[501].itm);
                    Uri uri2 = Uri.parse("https://www.billing-portal.example/new_addcust_confirm_170704.php?a=" + app().encodeparams(params));
                                activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri2));
                    break;
                }
            }
            return true;
       }

    }
    }// Recycleview


    /**
     * Only header rows (itemno -1) can be swiped, in either direction; items, directions and run
     * rows return no flags. pos is stored in getMovementFlags and read later in onSwiped.
     */
    class SwipeController extends ItemTouchHelper.Callback {
        int pos;
        boolean swipeBack;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            pos = viewHolder.getAdapterPosition();

            if (m_adapter == null || m_adapter.orders == null || pos < 0 || pos >= m_adapter.orders.size()) {
                return makeMovementFlags(0, 0);
            }
            else
            if (m_adapter.orders.get(pos).itemno != -1) {
                return makeMovementFlags(0, 0);
            } else
                return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            viewHolder.itemView.invalidate();

            // An empty global list is replaced by the adapter's rows before the swipe is handled.
            if(DelList2.app().m_orders == null || DelList2.app().m_orders.size() == 0) {
                DelList2.app().m_orders = DelList2.m_adapter.orders;
                DelList2.m_adapter.notifyDataSetChanged();
            }

            switch (direction) {
                case ItemTouchHelper.LEFT:
                    GlobalData.lasttouched = pos;
                    DelList2.app().setSelectedPosition(DelList2.app().get_lasttouched(), viewHolder.itemView);
                    SwipeLeft();
                    break;
                case ItemTouchHelper.RIGHT:
                    GlobalData.lasttouched = pos;
                    DelList2.app().setSelectedPosition(DelList2.app().get_lasttouched(), viewHolder.itemView);
                    SwipeRight();
                    break;
            }

        }

        /**
         * A right swipe is handled as DPAD_LEFT, which opens SetCancel.
         */
        public void SwipeRight(){
            GlobalData.KeyEvent = 0;
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        }

        /**
         * A left swipe is handled as DPAD_RIGHT, which opens PayView.
         */
        public void SwipeLeft(){
            GlobalData.KeyEvent = 0;
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }


    }


    /**
     * Builds the order list for the current list type off the main thread. onPreExecute opens the
     * week file, doInBackground fills and publishes the list, and onPostExecute attaches a new
     * adapter. The context must be a DelList2.
     */
    private class GetOrdersAsyncTask extends AsyncTask<Void, Integer, ArrayList<Order>> {

        private Context context;
        private WeakReference<DelList2> activityReference;

        public GetOrdersAsyncTask(Context context) {
            this.context = context;
            activityReference = new WeakReference<>((DelList2)this.context);
            activityReference.get().KeepActivityAlive = true;

            GlobalData.db_error="";
            GlobalData.db_error_severity=0;
        }


        @Override
        protected ArrayList<Order> doInBackground(Void... params) {

            Order ord;
            String txt;
            boolean good;

            int[] run_start = new int[500];
            ArrayList<Order> m_orders = new ArrayList<Order>();

            // A database error recorded before the build makes it return null, and onPostExecute
            // then leaves the list untouched.
            if(GlobalData.db_error_severity>0)
                return null;

            try {
                if (app().from_delivery_list) {
                    Log.d("Milk ", "Starting GetOrders");
                    includes_directions = false;
                    int runstart;
                    runstart = GlobalData.Weekf[0].Cust_Max();
                    int n_records = GlobalData.Weekf[0].Cust_Max() - GlobalData.Weekf[0].Cust_Min() + 1;
                    // Sized Cust_Max + 1 so it can be indexed directly by customer number.
                    GlobalData.cust_changed = new boolean[GlobalData.Weekf[0].Cust_Max() + 1];

                    int beginrun2 = GlobalData.Weekf[0].Cust_Min();
                    nextcust = GlobalData.Weekf[0].Cust_Min();
                    while (nextcust <= GlobalData.Weekf[0].Cust_Max()) {

                        app().custno = nextcust;
                        // Progress as a percentage of the customer range. With Cust_Min 100, 250
                        // records and nextcust 225, it is (125 × 100) / 250 = 50.
                        publishProgress((int) (((float) ((nextcust - GlobalData.Weekf[0].Cust_Min()) * 100) / n_records)));
                        // A warning-level error stops the build and keeps the rows made so far as
                        // the list.
                        if(GlobalData.db_error_severity==1) { // Display Warning + Exit thread
                            app().m_orders = m_orders;
                            return m_orders;
                        }

                        // Customer numbers with no stored data produce no rows.
                        if (GlobalData.Weekf[0].Get_Size(app().custno) > 0) {

                            // Create brand new cust FROM week data
                            GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0], 0);
                            if (GlobalData.Weekf[0].Read_Data(app().custno)) {
                                if(GlobalData.db_error_severity==1) { // Display Warning + Exit thread
                                    app().m_orders = m_orders;
                                    return m_orders;
                                }
                                if (nextcust == runstart)
                                    runstart += 10;
                                app().Returned_from_ThisWeekCancel = false;
                                app().Returned_from_LastWeekCancel = GlobalData.Weekf[0].checkbit(GlobalData.Weekf[0].customer.g_flags.Configbits[1], 6);

                                ord = new Order();
                                ord.Custno = nextcust;
                                ord.delivered = app().Del_Flag.getDelived(nextcust);

                                // A customer that starts a run first closes the previous run with
                                // its totals row (when any count is nonzero). It then adds a "RUN
                                // START" row and clears the counts. The customer's own header
                                // needs a fresh Order, because ord has just been used for the run
                                // row.
                                if (GlobalData.Weekf[0].customer.runstart()) {

                                    if (beginrun2 > -1) {
                                        // Totals of the previous run
                                        Order totals_ord = new Order();
                                        totals_ord.itemno = -2;
                                        totals_ord.Custno = nextcust;

                                        totals_ord.line[0] = Get_runstart_text(run_start); // Delline
                                        totals_ord.delivered = false;

                                        if (!totals_ord.line[0].isEmpty())
                                            m_orders.add(totals_ord);
                                    }

                                    ord.itemno = -2;
                                    ord.line[0] = "RUN START"; // Delline
                                    m_orders.add(ord);
                                    // RunTotals Clear
                                    for (int i = 0; i < 500; i++)
                                        run_start[i] = 0;

                                    beginrun2 = m_orders.size() - 1;

                                    ord = new Order();
                                    ord.Custno = nextcust;
                                    ord.delivered = app().Del_Flag.getDelived(nextcust);
                                }

                                ord.itemno = -1;
                                ord.line[0] = app().get_title_line();
                                // A title beginning with "*SKIP" is not a delivery. It becomes a
                                // directions row holding name1 from its seventh character, plus
                                // name2 on a second line when that is longer than one character.
                                if (ord.line[0].startsWith("*SKIP")) {
                                    ord.line[0] = GlobalData.Weekf[0].customer.getname1().substring(6);
                                    if (GlobalData.Weekf[0].customer.getname2().length() > 1) {
                                        ord.line[0] += "\n" + GlobalData.Weekf[0].customer.getname2();
                                    }
                                    ord.itemno = -2;
                                    includes_directions = true;
                                } else {

                                    if (GlobalData.Weekf[0].customer.week[1] == null) {
                                        GlobalData.Weekf[0].customer.week[1] = new t_week_data(GlobalData.Weekf[0]);
                                    }
                                    txt = app().get_totals_line();

                                    if (txt.length() >= 0) {
                                        ord.line[1] = txt;
                                    }

                                    if (GlobalData.Weekf[0].customer.getdetails().length() != 0)
                                        ord.line[2] = GlobalData.Weekf[0].customer.getdetails();

                                    DelList2.set_cancel_lines(ord, DelList2.day);
                                }
                                m_orders.add(ord);

                                if (GlobalData.Weekf[0].customer.week[1] != null) {
                                    for (int i = 0; i < GlobalData.Weekf[0].customer.week[1].getN_items(); i++) {
                                        good = false;

                                        // Cash items are listed only on their cash day. Other
                                        // items are listed when they have a quantity that day, or
                                        // always when config bit 7 is set.
                                        if (GlobalData.Weekf[0].customer.isCash_Item(1, i)) {
                                            good = GlobalData.Weekf[0].customer.week[1].items[i].cash_day == DelList2.day;
                                        } else {
                                            if (GlobalData.Weekf[0].customer.getQuantonDay(1, i, DelList2.day) != 0)
                                                good = true;
                                            else
                                            if (GlobalData.Weekf[0].checkbit(GlobalData.Weekf[0].customer.g_flags.Configbits[1], 7))
                                                good = true;
                                        }

                                        if (good) {
                                            ord = new Order();
                                            ord.Custno = nextcust;
                                            ord.delivered = app().Del_Flag.getDelived(nextcust);
                                            ord.itemno = i;
                                            ord.line[0] = GlobalData.Weekf[0].customer.getDelivery_Line_onDay(1, i, DelList2.day, GlobalData.Weekf[0].stock);
                                            if (Weekfile.c_round.DisplayRunTotals()) {

                                                // Stock numbers start at 1, so subtracting one
                                                // indexes run_start. Only quantities from 1 up to
                                                // constants.maxvalid() are added, and a cash item
                                                // due that day counts as one.
                                                int mob_stock_pos = GlobalData.Weekf[0].customer.week[1].items[i].itemno;
                                                // Calculate Run Totals at same time
                                                mob_stock_pos--;
                                                if (!GlobalData.Weekf[0].customer.week[1].items[i].cashItem) {
                                                    if (GlobalData.Weekf[0].customer.week[1].items[i].quant[DelList2.day] > 0 && GlobalData.Weekf[0].customer.week[1].items[i].quant[DelList2.day] <= constants.maxvalid())
                                                        run_start[mob_stock_pos] += GlobalData.Weekf[0].customer.week[1].items[i].quant[DelList2.day];
                                                } else {
                                                    if(GlobalData.Weekf[0].customer.week[1].items[i].cash_day == DelList2.day)
                                                        run_start[mob_stock_pos]++;
                                                }
                                            }

                                            ord.line[1] = app().delivery_line_colour(i, DelList2.day);
                                            // A line that differs from plan (a colour code other
                                            // than "b") flags the customer. A plain line is turned
                                            // pink ("r") when the customer is back from last
                                            // week's cancel, or from a cancel that ended before
                                            // this day.
                                            if (!ord.line[1].startsWith("b")) {
                                                GlobalData.cust_changed[app().custno] = true;
                                            } else if ((app().Returned_from_LastWeekCancel) ||
                                                    (app().Returned_from_ThisWeekCancel && app().ReturnOnDay < DelList2.day)) {
                                                ord.line[1] = "r";
                                            }

                                            m_orders.add(ord);
                                        }

                                    }
                                }
                            }

                        }

                        nextcust++;
                    }
                    // Totals of the last run
                    if (beginrun2 > -1) {
                        ord = new Order();
                        ord.line[0] = Get_runstart_text(run_start);// Delline
                        // The final run's totals row is added after the last customer, under
                        // customer number 1.
                        ord.Custno = 1;
                        ord.itemno = -2;
                        ord.delivered = false;
                        m_orders.add(ord);
                    }
                } else {
                    // With no list customer chosen, the payment list covers every customer number
                    // in the file's range. get_Payment_line returns the rows for app().custno.
                    if (GlobalData.orderlistcust == 0) {
                        nextcust = GlobalData.Weekf[0].Cust_Min();
                        while (nextcust <= GlobalData.Weekf[0].Cust_Max()) {
                            app().custno = nextcust;
                            Log.d("PayList ","nextcust=" + nextcust);

                            int no_custs = GlobalData.Weekf[0].Cust_Max() - GlobalData.Weekf[0].Cust_Min() + 1;
                            publishProgress((int) (((float) ((nextcust - GlobalData.Weekf[0].Cust_Min()) * 100) / no_custs)));

                            ArrayList<Order> pay_lines = app().get_Payment_line(true);
                            for (int i = 0; i < pay_lines.size(); i++) {
                                m_orders.add(pay_lines.get(i));
                            }
                            nextcust++;
                        }
                    } else {
                        // List Function Display Requested
                        int lastweekbase = GlobalData.Weekf[0].Cust_Min();

                        app().Weekf[0].Read_Data(GlobalData.orderlistcust);

                        // Each list entry is a pair of offsets from Cust_Min. With Cust_Min 100,
                        // (5,0) is customer 105, (3,6) runs 103 to 106, (6,3) runs 106 down to
                        // 103, and (4,4) falls into the descending branch and gives just 104.
                        for (int list_no = 0; list_no < GlobalData.Weekf[0].list.no_entries; list_no++) {

                            // Do 1 cust From List
                            if (GlobalData.Weekf[0].list.data[list_no][1] == 0) {
                                app().custno = GlobalData.Weekf[0].list.data[list_no][0] + lastweekbase;
                                ArrayList<Order> pay_lines = app().get_Payment_line(true);
                                for (int i = 0; i < pay_lines.size(); i++) {
                                    m_orders.add(pay_lines.get(i));
                                }
                            } else {
                                // do a range of contiguos numbers
                                if (GlobalData.Weekf[0].list.data[list_no][0] < GlobalData.Weekf[0].list.data[list_no][1]) {
                                    nextcust = GlobalData.Weekf[0].list.data[list_no][0];
                                    while (nextcust <= GlobalData.Weekf[0].list.data[list_no][1]) {
                                        app().custno = nextcust + lastweekbase;
                                        ArrayList<Order> pay_lines = app().get_Payment_line(true);
                                        for (int i = 0; i < pay_lines.size(); i++) {
                                            m_orders.add(pay_lines.get(i));
                                        }
                                        nextcust++;
                                    }
                                } else {
                                    // Descending range
                                    nextcust = GlobalData.Weekf[0].list.data[list_no][0];
                                    while (nextcust >= GlobalData.Weekf[0].list.data[list_no][1]) {
                                        app().custno = nextcust + lastweekbase;
                                        ArrayList<Order> pay_lines = app().get_Payment_line(true);
                                        for (int i = 0; i < pay_lines.size(); i++) {
                                            m_orders.add(pay_lines.get(i));
                                        }
                                        nextcust--;
                                    }
                                }

                            }
                        }
                    }
                }

            } catch (Exception e) {
                // On any failure, a share chooser is offered with the week file attached, the
                // error is reported through BIG_ERROR, and the activity finishes. The rows built
                // so far are still stored below.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@vendor.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Dellist Crash - Milk version " + GlobalData.curVersion);
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + app().mysdcard + "Milk/" + GlobalData.week_filename));
                i.setType("application/octet-stream");
                DelList2 activity = activityReference.get();
                activity.startActivity(Intent.createChooser(i, "Emailfile"));
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
                activity.finish();
            }
            Log.d("m_Orders ", String.format("size = %s",Integer.toString(m_orders.size())));
            Log.d("GetOrders ", "Done Read");

            app().m_orders = m_orders;
            Log.d("m_Orders ", String.format("size = %s",Integer.toString(app().m_orders.size())));
            Log.d("GetOrders ", "Done Read");
            return m_orders;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the percentage from doInBackground.
            pb.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {

            DelList2 activity = activityReference.get();
            activity.allowOrientation(false);
            GlobalData.db_error = "";

            // A missing sd-card copy of the week file shows a toast and finishes the activity, and
            // the open below still runs.
            if (!GlobalData.week_filename.isEmpty()) {
                if (!new File(app().mysdcard + "Milk/" + GlobalData.week_filename).exists()) {
                    Toast.makeText(activity, "File does not exist", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                Log.d("DelList async", "Got here 1");
                DelList2.OpenFiles(activity);
                if (GlobalData.fileopen) {
                    GlobalData.orderlists = "";
                    // One letter per usable order list, counted from 'A' at ListBasemin. With
                    // ListBasemin 10 and lists 10 and 12 usable, the result is "AC". It is saved
                    // to the preferences.
                    for (int i = GlobalData.Weekf[0].ListBasemin(); i <= GlobalData.Weekf[0].ListBasemax(); i++) {
                        if (app().check_if_list_good(i) > 0) {
                            GlobalData.orderlists += (char) ((i - GlobalData.Weekf[0].ListBasemin()) + 'A');
                        }
                    }

                    SharedPreferences settings = activity.getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Orderlists",GlobalData.orderlists);
                    if(Weekfile.c_round != null)
                        editor.putString("report_stuff",GlobalData.user+"-"+ t_round.dairy[0].trim());
                    editor.apply();

                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Order> m_orders1) {
            super.onPostExecute(m_orders1);

            DelList2 activity = activityReference.get();
            // Nothing is attached when the activity has gone or is closing.
            if (activity == null || activity.isFinishing())
                return;

            try {
                if(m_orders1 != null) {
                    // The global list set by doInBackground is kept unless it is empty, in which
                    // case the returned rows are used.
                    if (app().m_orders.size() == 0)
                        app().m_orders = m_orders1;
                    m_adapter = new RecyclerViewAdapter(cx, app().m_orders, activity.getResources());

                    if (m_adapter.orders.size() > 0) {
                        activity.lv.setAdapter(m_adapter);
                    }

                    if (GlobalData.selected_position != -1 && GlobalData.selected_position < m_adapter.orders.size())
                        ((LinearLayoutManager) activity.lv.getLayoutManager()).scrollToPositionWithOffset(GlobalData.selected_position, GlobalData.height * 1 / 8);
                }
            }finally{
                // The progress bar is hidden, errors are reported, orientation is applied again
                // and KeepActivityAlive is cleared, even when building the adapter fails.
                pb.setVisibility(View.GONE);
                app().DBErrors(context);
                activity.allowOrientation(true);
                activityReference.get().KeepActivityAlive = false;
            }
        }

    }
}
