/*
 * Shows one customer's order as a grid of eight columns, an item column then seven day columns,
 * for a week picked in a spinner: standing order (index 0), This Week (1) or one of three cancel
 * or alternative-order slots (2 to 4). All order data lives in the GlobalData singleton reached
 * through app(), chiefly Weekf[0].customer. The static index ft chooses which customer.week array
 * the grid, its adapter and the static cancel helpers read. Taps on grid cells, day titles and
 * buttons start input activities with request codes; onActivityResult applies their results and
 * calls redraw, which builds a fresh adapter so the grid rereads the shared data. Static helpers
 * turn cancel periods into day numbers relative to the file week and apply cancellations and
 * orders on return to This Week.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//===================================================================================
//                                 WeekView
//===================================================================================
public class WeekView  extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CHANGE_QUANTITY = 1;
    private static final int CANCEL_DAY = 2;
    private static final int SET_PERIOD_CANCEL = 3;
    private static final int CHANGE_REAL_QUANTITY = 4;
    private static final int ADD_ITEM = 5;
    private static final int MODIFY_ITEM = 6;
    private static final int MAKE_PAYMENT = 7;
    /**
     * Row of the last tapped grid cell (position / 8); static, so onActivityResult and the
     * delivery-line updates read the same row the tap chose.
     */
    public static int Row;
    /**
     * Column of the last tapped cell (position % 8): 0 is the item column, and 1 to 7 map to day
     * index Col - 1.
     */
    public int Col;

    /**
     * Day index, 0 to 6, of the day title tapped for a whole-day cancel; it is kept until the
     * CANCEL_DAY confirmation comes back.
     */
    private int savepos;

    Context context;

    /**
     * Indexed by a weekday number 0 to 6 that the code derives from the round's start day, so
     * index 0 is Sunday's label.
     */
    String[] days = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    private int    custno;

    /**
     * Main order grid, eight cells per item row, refilled by redraw.
     */
    static GridView g2;

    public LinearLayout V;
    TextView selection;
    TextView name1;
    TextView name2;
    //
    ListView g1;
    //
    Button Plus;
    Button Minus;
    Button Down;
    Button up;
    Button alt1;
    Button alt2;
    Button alt3;
    Button so;
    Button th;
    Button AdditemB;
    Button CanDay;
    boolean highlighted = false;
    Calendar Date = Calendar.getInstance();
    DecimalFormat threePlaces = new DecimalFormat("0.000");
    /**
     * Spinner labels, indexed the same way as ft: 0 standing order, 1 This Week, 2 to 4 one cancel
     * line each. The list is static, so onCreate clears it before refilling it.
     */
    private static List<String> list = new ArrayList<String>();
    static ArrayAdapter<String> adapter1;
    static Spinner sp;
    /**
     * Which customer.week array is shown and edited; the grid adapter, the click handlers and the
     * static cancel helpers all read it, and it is kept in step with the spinner position.
     */
    public static int ft = 1; // 1 => This Week
    // 0 => Std Order, 2 => Altern
    static String last_spinner;

    Menu menu;

    /**
     * Every piece of order state this screen reads or writes is reached through this accessor to
     * the GlobalData singleton.
     */
    public static GlobalData app(){
        return GlobalData.getInstance();
    }

    //==========================
    public void onCreate(Bundle iState) {
    //==========================

        super.onCreate(iState);
        // Recover the globalData and the ArrayList Orders
        app();
        // A saved state makes GlobalData reload only when its order list is gone; see
        // RestoreInstanceState.
        if(iState != null){
            RestoreInstanceState(iState);
        }
        this.getIntent();
        // finish() only schedules the close, so the rest of onCreate still runs when the
        // permission is missing.
        if (! app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) finish();

        // The loaded customer is tracked by savecustno. Reading starts from a blank t_customer so
        // that no field of the previous customer carries over.
        if(app().Weekf[0].savecustno != app().custno){
            app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
            app().Weekf[0].Read_Data(app().custno);
        }
        context = this.getApplicationContext();
        this.setContentView(R.layout.weekview);

        selection = (TextView)findViewById(R.id.selection);
        g2=(GridView)findViewById(R.id.grid2);
        g2.setStackFromBottom(false);

        // Title row: an adapter of kind 1 yields eight cells, "Item" and then seven day names
        // starting at the round's start day.
        final GridView titles = (GridView)findViewById(R.id.title2);
        FunnyLookingAdapter adapter = new FunnyLookingAdapter(context, 1); // day titles
        titles.setAdapter(adapter);
        titles.setFocusable(true);
        titles.setFocusableInTouchMode(true);
        titles.setClickable(true);

        sp = (Spinner) findViewById(R.id.Spinner01);
        // The list is static and outlives this activity, so without clearing it each onCreate
        // would append five more labels.
        list.clear();
        list.add("Standing Order");
        list.add("This Week");
        // Positions 2 to 4 show Cancel_Line(1) to Cancel_Line(3). check_can swaps a line beginning
        // with "NO" for a "Reserved for Cancel" label, which the listener refuses to select.
        list.add(check_can(Calendar_utils.Cancel_Line(1)));
        list.add(check_can(Calendar_utils.Cancel_Line(2)));
        list.add(check_can(Calendar_utils.Cancel_Line(3)));
        adapter1 = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, list);
        adapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // An empty label cannot match any list entry, so the first selection event, for position
        // 1, is handled in full rather than taken as a rebound.
        last_spinner = "";
        sp.setAdapter(adapter1);
        sp.setSelection(1);
        ft = 1;
        sp
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    //============
                    public synchronized void onItemSelected(AdapterView<?> view, View selectedItemView,
                                               int position, long id) {
                    //============
                        // Make handler to redraw spinner when a Reserved for Cancel is selected
                        if (list.get(position) != null
                                && list.get(position).startsWith(
                                "Reserved")) {
                            // Choosing a reserved slot is refused: the handler re-attaches the
                            // adapter and puts the spinner back on the current ft without changing
                            // any data.
                            Message msg = new Message();
                            msg.what = 1; // Redraw Spinner
                            msg.obj = "Redraw Spinner";
                            handler.sendMessage(msg);
                            return;
                        }

                        // A callback for the position already in ft whose label still matches
                        // last_spinner comes from the handler's own setSelection(ft), which stores
                        // last_spinner first. Returning here keeps that echo from rerunning the
                        // week setup.
                        if (ft == position
                                && last_spinner
                                .contentEquals(list
                                        .get(ft))) {
                            last_spinner = list.get(ft);
                            return; // Spinner has changed to its default setting
                            // i.e. it has rebounded after a failed setSelection

                        }
                        ft = position;
                        last_spinner = list.get(ft);

                        // Set up a new week:
                        if (app().Weekf[0].customer.week[0] != null && app().Weekf[0].customer.week[0].getN_items() != 0) {
                            // Setup runs only when a standing order with at least one item exists;
                            // otherwise the else branch below starts a blank standing order.
                            // checkforNullweek(ft, 0) is called before week[ft] is read.
                            app().Weekf[0].customer.checkforNullweek(ft, 0);
                            // An empty This Week is filled from the standing order. Each row i of
                            // week[1] becomes clone(0) of standing-order row i, the item count is
                            // set to match, and replace_customer stores the customer. Example: a
                            // three-item standing order gives This Week rows 0 to 2 and N_items 3.
                            if (ft == 1 && app().Weekf[0].customer
                                    .week[ft].getN_items() == 0) {
                                // When there is no This Week, it is
                                // given Std Order data instead of waiting
                                // to put on first item
                                for (int i1 = 0; i1 < app().Weekf[0].customer
                                        .week[0].getN_items(); i1++) {

                                    if (app().Weekf[0].customer.week[1].items[i1] == null)
                                        app().Weekf[0].customer.week[1].items[i1] = new t_items(app().Weekf[0]);
                                    app().Weekf[0].customer.week[1].items[i1]
                                            = app().Weekf[0].customer.week[0].items[i1].clone(0);
                                }
                                app().Weekf[0].customer.week[1]
                                        .setN_items(app().Weekf[0].customer.week[0].getN_items());
                                app().Weekf[0].replace_customer();

                            }
                            // Spinner positions 2, 3 and 4 use cancel slots c_cancel_Data[1] to
                            // [3], that is slot ft - 1.
                            if (ft > 1) {
                                // dd becomes 1 only for a slot that already holds items and is
                                // marked set. Such a slot is shown as it stands, and no
                                // alternative order is made.
                                int dd = 0;
                                if (app().Weekf[0].customer.week[ft].getN_items() != 0) {
                                    if (app().Weekf[0].customer.c_cancel_Data[ft-1] != null && app().Weekf[0].customer.c_cancel_Data[ft-1].cancel_set)
                                        dd = 1;
                                }
                                if (dd == 0) {
                                    // Alternative Orders - number = next one after those used by the other weeks
                                    int num = 1;
                                    // One pass over slots 1 to 3 raises num each time a slot's
                                    // altwkno equals the current num. Example: altwkno values 1,
                                    // 2, 0 take num from 1 to 2 to 3, so the new order becomes
                                    // alternative week 3.
                                    for (int i2 = 1; i2 <= 3; i2++) {
                                        if (app().Weekf[0].customer.c_cancel_Data[i2] != null
                                                &&  app().Weekf[0].customer.c_cancel_Data[i2].altwkno == num){
                                            num++;
                                        }
                                    }

                                    // A missing slot object is created before its flags are set.
                                    if (app().Weekf[0].customer.c_cancel_Data[ft-1] == null) app().Weekf[0].customer.c_cancel_Data[ft-1] = new t_cancel_Data(app().Weekf[0], 0);
                                    // An unset slot becomes a new alternative order. It is marked
                                    // set and takes altwkno num, and it gets both date objects
                                    // with the end year zeroed and index_to_data 0. It is then
                                    // filled by make_alt_Order_data(ft, num), flagged changed and
                                    // stored with replace_customer.
                                    if (!app().Weekf[0].customer.c_cancel_Data[ft-1].cancel_set) {
                                        // Make New Alt Order
                                        app().Weekf[0].customer.cancel_no = ft - 1;
                                        app().Weekf[0].customer.c_cancel_Data[ft-1].cancel_set = true;
                                        app().Weekf[0].customer.c_cancel_Data[ft-1].altwkno = (byte)num;
                                        if (app().Weekf[0].customer.c_cancel_Data[ft-1].date[0] == null) app().Weekf[0].customer.c_cancel_Data[ft-1].date[0] = new t_day_week_year();
                                        if (app().Weekf[0].customer.c_cancel_Data[ft-1].date[1] == null) app().Weekf[0].customer.c_cancel_Data[ft-1].date[1] = new t_day_week_year();
                                        app().Weekf[0].customer.c_cancel_Data[ft-1].date[1].year = 0;
                                        app().Weekf[0].customer.c_cancel_Data[ft-1].index_to_data = 0;

                                        app().Weekf[0].customer.make_alt_Order_data(ft, num);

                                        Log.d("*** Alt Order ***  ", Integer.toString(ft-1));
                                        app().Weekf[0].customer.setCancelChanged(ft-1);
                                        app().Weekf[0].replace_customer();
                                        redraw();
                                    }
                                    else {
                                        // nothing more to do

                                        redraw();
                                    }

                                } // if (dd == 0) ...
                                // The spinner label now shows the slot's line from Cancel_Line(ft
                                // - 1), which matches the Cancel_Line(position - 1) used when the
                                // list was built, without the check_can substitution.
                                list.set(position,
                                        Calendar_utils.Cancel_Line(ft - 1));
                                // The list has changed under the adapter, so the handler
                                // re-attaches it and reselects ft. It also stores last_spinner, so
                                // the echoed callback is ignored.
                                Message msg = new Message();
                                msg.what = 1; // Redraw Spinner
                                msg.obj = "Redraw Spinner";
                                handler.sendMessage(msg);
                            }
                            redraw();
                        } else {
                            // Init Standing Order
                            app().Weekf[0].customer.week[0] // i.e. Week = 0 for Standing Order
                                    = new t_week_data(app().Weekf[0]); // i.e. blank data
                            // With no standing-order items the screen switches to standing-order
                            // entry. week[0] is replaced by blank week data, the user is told by a
                            // toast and a 500 ms vibration, and ft is forced to 0 with the spinner
                            // moved to match.
                            Toast toast = Toast.makeText(context, "Enter Standing Order",
                                    Toast.LENGTH_LONG);
                            toast.show();
                            Vibrator v = (Vibrator) context
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(500);
                            ft = 0; // Original empty customer has no This
                            // Week or Spec Orders
                            sp.setAdapter(adapter1);
                            sp.setSelection(ft);
                            redraw();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        // ignore all this
                    }

                });

        sp
                .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu,
                                                    View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                        // The context menu is offered only while the standing order is shown; its
                        // single item is handled by onContextItemSelected.
                        if (ft == 0) {
                            menu.clear();
                            menu.setHeaderTitle("Option");
                            menu.add(0, 1, 0, "Copy SO to This Week");

                        }

                    }

                });
        Row = 0;
        Calendar date_today = Calendar.getInstance();
        // Col comes from today's weekday. DAY_OF_WEEK runs from 1 (Sunday) to 7, so with start_day
        // 1 a Wednesday gives (4 - 1 + 1) % 7 = 4.
        Col = (date_today.get(Calendar.DAY_OF_WEEK) - 1
                + app().Weekf[0].c_round.start_day) % 7;

        titles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
            //============
             public void onItemClick(AdapterView<?> parent, View v,
                                     int position, long id) {
            //============

                 if (position > 0) {
                     // Cell 0 is the "Item" header and does nothing. For a day title, savepos
                     // holds the day index and weekday picks the name: with start_day 2, position
                     // 1 gives (1 + 2 - 2) % 7 = 1, "Mon". The cancel itself waits for the
                     // Additem_YesNo result under CANCEL_DAY.
                     savepos = position - 1;
                     int weekday = (position + app().Weekf[0].c_round.start_day - 1 - 1) % 7;
                     Intent i = new Intent(context, Additem_YesNo.class);
                     i.putExtra("Caption", "Cancel all Items on " + days[weekday] + "?");
                     startActivityForResult(i, CANCEL_DAY);
                 }

             }
        });

        g2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            //============
            public void onItemClick(AdapterView<?> gridView, View selectedItemView,
                                    int position, long id) {
            //============

                String st;
                // There are eight cells per row, so position 19 is Row 2, Col 3, which is day
                // index 2.
                Row = position / 8;
                Col = position % 8;
                // The label price is the special price plus "kg" for a cash item that has one, the
                // special price plus "(SP)" for other items that have one, or else the normal
                // price. Each is formatted to three decimals.
                if ((app().Weekf[0].customer.week[ft].items[Row].cashItem
                        && app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice))
                    st = String.format("%7.3f",
                            app().Weekf[0].customer.week[ft].items[Row].specialprice) + "kg";
                else if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice)
                    st = String.format("%7.3f",
                            app().Weekf[0].customer.week[ft].items[Row].specialprice) + "(SP)";
                else
                    st = String.format("%7.3f",
                            app().Weekf[0].customer.week[ft].items[Row].price);

                // Stock is indexed by item number minus one; an empty stock entry shows "Bad Item"
                // instead of a name.
                selection.setText((app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno
                            - 1] == null) ? "Bad Item"
                        : "" + app().Weekf[0].customer.week[ft].items[Row].itemno
                            + " - "
                            + app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].itm
                            + "  " + st);

                // A tap on the item column only updates the label above.
                if (Col < 1)
                    return;
                // This is not the edit/display
                // item column

                int weekday = (Col + app().Weekf[0].c_round.start_day - 2) % 7;

                // A cash item tapped on a day other than its cash_day is moved: the old day's
                // changed flag is cleared and the new day's is set. cash_day and putQuant then
                // take the new day index, and redraw runs without opening an input screen. A tap
                // on its current cash day falls through to Real_Input.
                if (app().Weekf[0].customer.week[ft].items[Row].cashItem
                        && app().Weekf[0].customer.week[ft].items[Row].cash_day != Col - 1) {
                    // Changing day if a cash/real item
                    app().Weekf[0].customer.week[ft].items[Row].resetchanged(app().Weekf[0].customer.week[ft].items[Row].cash_day);
                    app().Weekf[0].customer.week[ft].items[Row].setchanged(Col - 1);
                    app().Weekf[0].customer.week[ft].items[Row].cash_day = (short) (Col - 1);
                    app().Weekf[0].customer.week[ft].items[Row]
                            .putQuant((short) (Col - 1),
                                    6);

                    app().Weekf[0].customer.week[ft].items[Row].resetchanged(6);
                    redraw();
                    return;
                }

                // The input screens get the customer, week index, row, zero-based day and
                // weekday-name index through these extras.
                Bundle b = new Bundle();
                b.putInt("custno", app().custno);
                b.putInt("ft", ft);
                b.putInt("itemno", Row);
                b.putInt("day", Col - 1);
                b.putInt("DayName", weekday);

                // Cash items open Real_Input, titled "Weight kg" when a special price is set and
                // "Cash Value" otherwise, and return under CHANGE_REAL_QUANTITY. All other items
                // open Value_Input_Activity under CHANGE_QUANTITY.
                if (app().Weekf[0].customer.week[ft].items[Row].cashItem) {
                    Intent i1 = new Intent(context, Real_Input.class);
                    i1.putExtras(b);
                    if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice) {
                        i1.setAction("Weight kg");
                    }
                    else {
                        i1.setAction("Cash Value");
                    }
                    i1.setType("Value_Input");
                    startActivityForResult(i1, CHANGE_REAL_QUANTITY);
                }
                else {
                    Intent i1 = new Intent(context, Value_Input_Activity.class);
                    i1.putExtras(b);

                    i1.setAction("Get Value");
                    i1.setType("Value_Input");
                    startActivityForResult(i1, CHANGE_QUANTITY);
                }
             }
        });

        g2
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    //============
                    public boolean onItemLongClick(AdapterView<?> gridView, View selectedItemView,
                                            int position, long id) {
                    //============

                        String st = "" ;
                        // A long press sets Row, Col and the label the same way as a tap, except
                        // that a non-cash special price gets no "(SP)" suffix.
                        Row = position / 8;
                        Col = position % 8;
                        if ((app().Weekf[0].customer.week[ft].items[Row].cashItem
                                && app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice))
                            st = String.format("%7.3f",
                                    app().Weekf[0].customer.week[ft].items[Row].specialprice) + "kg";
                        else if (app().Weekf[0].customer.week[ft].items[Row].gotSpecialPrice)
                            st = String.format("%7.3f",
                                    app().Weekf[0].customer.week[ft].items[Row].specialprice);
                        else
                            st = String.format("%7.3f",
                                    app().Weekf[0].customer.week[ft].items[Row].price);

                        selection.setText((app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1] == null) ? "Bad Item" : (""
                                + app().Weekf[0].customer.week[ft].items[Row].itemno + " "
                                + app().Weekf[0].stock[app().Weekf[0].customer.week[ft].items[Row].itemno - 1].itm
                                + "  " + st));


                        // Only a long press on the item column opens Change_Item. Returning true
                        // marks the long press as consumed, so no tap is reported for it.
                        if (Col == 0) {
                            Intent i = new Intent(context, Change_Item.class);
                            startActivityForResult(i,MODIFY_ITEM);
                        }

                        return true;

                    }
                });

        up = (Button) this.findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener() {

            @Override
            //============
            public void onClick(View v) {
            //============

                // The first customer, in the file or in the list, has none before it to go to.
                if (app().custno <= app().Weekf[0].Cust_Min() + 1 || app().lasttouched <= 0) return;
                // Steps back to the nearest lower customer number that Read_Data accepts, starting
                // each attempt from a blank customer.
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                app().custno--;
                while (!app().Weekf[0].Read_Data(app().custno)) {
                    app().Weekf[0].customer =new t_customer(app().Weekf[0], 0);
                    app().custno--;
                }
                // lasttouched, an index into m_orders, moves back one and keeps moving back past
                // entries whose good_item() is true.
                app().lasttouched--;
                while (app().m_orders.get(app().lasttouched).good_item()) app().lasttouched--;


                new ArrayList<Order>();

                // The new customer opens on This Week, and redraw's new adapter rereads the shared
                // customer.
                ft = 1;
                sp.setAdapter(adapter1);
                sp.setSelection(ft);
                redraw();
                app().selected_position = app().get_lasttouched();
            }
        });

        Down = (Button) this.findViewById(R.id.Down);
        Down.setOnClickListener(new View.OnClickListener() {

            @Override
            //============
            public void onClick(View v) {
            //============

                // The last customer has none after it to go to.
                if (app().custno >= app().Weekf[0].Cust_Max()) return;
                // Mirrors the Up button: steps forward to the next customer number that Read_Data
                // accepts, stopping at Cust_Max.
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                app().custno++;
                while (!app().Weekf[0].Read_Data(app().custno)) {
                    app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                    app().custno++;
                }
                // The same walk over m_orders as Up, but forward.
                app().lasttouched++;
                while (app().m_orders.get(app().lasttouched).good_item()) app().lasttouched++;

                new ArrayList<Order>();

                ft = 1;
                sp.setAdapter(adapter1);
                sp.setSelection(ft);
                redraw();
                app().selected_position = app().get_lasttouched();
            }
        });

        AdditemB = (Button) this.findViewById(R.id.Additem);
        AdditemB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Additem gets the current week index and a starting quantity of 0; its result
                // only triggers a redraw.
                Intent i1 = new Intent(context, Additem.class);
                i1.putExtra("ft", ft);
                i1.putExtra("Quant to add", 0);
                startActivityForResult(i1, ADD_ITEM);
            }
        });

    }

    //===========================================================================
    public boolean onCreateOptionsMenu(Menu menu){
    //===========================================================================
        super.onCreateOptionsMenu(menu);
        // Help item with id 0, handled in onOptionsItemSelected.
        menu.add(0,0,0,"Help");
        return true;


    }


    //===========================================================================
    public synchronized boolean onContextItemSelected(MenuItem item){
    //===========================================================================

        item.getItemId();
        // Create This Week from Std Order
        if (app().Weekf[0].customer.week[1] == null) {
            // Handles the only context menu item, "Copy SO to This Week", so the item id is not
            // checked. When This Week is absent, each standing-order row is copied into week[1]
            // with clone(0).
            app().Weekf[0].customer.week[1] = new t_week_data(app().Weekf[0]);
            for (int i = 0; i < app().Weekf[0].customer.week[0].getN_items(); i++) {
                if (app().Weekf[0].customer.week[1].items[i] == null)
                    app().Weekf[0].customer.week[1].items[i] = new t_items(app().Weekf[0]);
                app().Weekf[0].customer.week[1].items[i]
                        = app().Weekf[0].customer.week[0].items[i].clone(0);
            }
        }
        else {
            // Old This Week exists
            for (int i = 0; i < app().Weekf[0].customer.week[0].getN_items(); i++) {
                // When This Week is present, only standing-order rows whose change field is -1 are
                // considered. Each one is appended unless This Week already holds a row with the
                // same item number.
                if (app().Weekf[0].customer.week[0].items[i].change != -1) continue;
                // New item
                boolean found = false;
                for (int im = 0; im < app().Weekf[0].customer.week[1].getN_items(); im++) {
                    if (app().Weekf[0].customer.week[1].items[im].itemno
                            == app().Weekf[0].customer.week[0].items[i].itemno) found = true;
                }
                if (found == false) {
                    // incN_items(1) returns the new item count n, so the appended row goes in slot
                    // n - 1. Example: four rows become five, and the copy lands in slot 4.
                    int n = app().Weekf[0].customer.incN_items(1);
                    if (app().Weekf[0].customer.week[1].items[n-1] == null)
                        app().Weekf[0].customer.week[1].items[n-1] = new t_items(app().Weekf[0]);
                    app().Weekf[0].customer.week[1].items[n-1] = app().Weekf[0].customer.week[0].items[i].clone(0);
                }
            }
        }
        // The customer is stored, and the screen switches to This Week with the spinner moved to
        // match.
        app().Weekf[0].replace_customer();
        ft = 1;
        redraw();
        sp.setAdapter(adapter1);
        sp.setSelection(ft);

        return super.onOptionsItemSelected(item) ;
    }

    //==========================================
    public boolean onOptionsItemSelected(MenuItem item){
    //==========================================
        super.onOptionsItemSelected(item) ;
        // Item 0 opens the bundled help page in HelloWebView with printing turned off.
        switch (item.getItemId()) {
            case 0:
                Intent intent = new Intent(this, HelloWebView.class);
                intent.putExtra("URL", "file:///android_asset/Milk_WeekView_Help.html");
                intent.putExtra("Print", false);
                startActivity(intent);
                break;

        }
        // Always report the selection as handled
        return true;
    }

    //============================
    public boolean isFinishing(){
    //============================
        setResult(RESULT_OK);
        // Each call sets RESULT_OK as the activity result and returns true.
        return true;
    }

    /**
     * Back and D-pad left both leave the screen with RESULT_OK. When DoNot_Show_Email_Invoice is
     * set, an email-invoice customer is first replaced by a blank t_customer. The method returns
     * false for every key.
     */
    @Override
    //============================================
    public boolean onKeyDown(int code,KeyEvent key){
    //============================================
        super.onKeyDown(code, key);
        if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (app().DoNot_Show_Email_Invoice && app().Weekf[0].customer.isEmail_Invoice())
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }

    //==============================================================================
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    //==============================================================================
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning screen, confirmed or not and of any request code, marks the standing order
        // changed while it is shown.
        if (ft == 0) app().Weekf[0].customer.d_flags.setStandingOrderChanged();

        switch (requestCode) {
            case CHANGE_REAL_QUANTITY:
                if (resultCode == RESULT_OK) {
                    // The entered value is read from app().dialog_Value and stored both as the
                    // item's real quantity and as its price, and the cash day is flagged changed.
                    app().Weekf[0].customer.week[ft].items[Row].putReal(app().dialog_Value);
                    app().Weekf[0].customer.week[ft].items[Row].price = app().dialog_Value;
                    app().Weekf[0].customer.week[ft].items[Row].setchanged(app().Weekf[0].customer.week[ft].items[Row].cash_day);
                    // This runs only when the screen was reached from the delivery list and This
                    // Week is shown. The current customer's delivery lines, from lasttouched on
                    // while Custno matches, are rebuilt for the edited row on day Col - 1: line[0]
                    // from delivery_line and line[1] from delivery_line_colour.
                    if (app().from_delivery_list && ft == 1) {
                        // update delivery line
                        for (int i=app().lasttouched; app().m_orders.get(i).Custno == app().custno; i++) {
                            if (app().m_orders.get(i).itemno == Row) {
                                Order next_ord = app().m_orders.get(i);
                                next_ord.line[0] = app().Weekf[0].customer.week[1].items[next_ord.itemno].delivery_line(Col - 1, app().Weekf[0].stock);
                                next_ord.line[1] = app().delivery_line_colour(next_ord.itemno, Col - 1);
                                app().m_orders.set(i, next_ord);
                            }
                        }
                    }
                    redraw();
                }

                break;
            // ################################
            case ADD_ITEM:
                // These screens only need a redraw here.
                if(resultCode == RESULT_OK){
                    redraw();
                }
                break;
            //#############################
            case CHANGE_QUANTITY:
                //#############################
                if(resultCode == RESULT_OK){
                    redraw();
                }
                break;
            //#############################
            case MODIFY_ITEM:
                //#############################
                if(resultCode == RESULT_OK){
                    redraw();
                }
                break;
            case CANCEL_DAY:
                //#############################
                if (resultCode == RESULT_OK) {
                    // savepos from the tapped title is the day cancelled in week[ft]. When the
                    // screen came from the delivery list, the customer's following delivery lines
                    // are then rebuilt for day GetYwd_date().day - 1.
                    app().Weekf[0].customer.week[ft].cancel_day(ft, savepos);
                    if (app().from_delivery_list) {
                        for (int i = app().lasttouched + 1;
                             app().m_orders.get(i).Custno == app().custno; i++) {
                            Order next_ord = app().m_orders.get(i);
                            next_ord.line[0] = app().Weekf[0].customer.week[1].items[next_ord.itemno].delivery_line(app().GetYwd_date().day-1, app().Weekf[0].stock);
                            next_ord.line[1] = app().delivery_line_colour(next_ord.itemno, app().GetYwd_date().day - 1);
                            app().m_orders.set(i, next_ord);
                        }
                    }
                    redraw();
                }
                break;
        }
    } // End onActivityResult

    /**
     * Labels beginning "NO" become "Reserved for Cancel", which the spinner refuses to select. The
     * input needs at least two characters, or substring throws StringIndexOutOfBoundsException.
     */
    public String check_can(String input) {
        if (input.substring(0, 2).equals("NO"))
            return "Reserved for Cancel";
        else
            return input;
    }

    public void redraw(){
        // A new kind 3 adapter replaces the old one on every call, so its getCount reloads the
        // customer if custno has changed and sizes the grid for the current ft. Selection events
        // go to this activity, whose onNothingSelected clears the label.
        setTitle(" " + GlobalData.Weekf[0].customer.getnicename());

        //*******************
        selection.invalidate();
        FunnyLookingAdapter adapter = new FunnyLookingAdapter(context, 3);
        g2.setAdapter(adapter);
        g2.setFocusable(true);
        g2.setFocusableInTouchMode(true);
        g2.setClickable(true);

        g2.setOnItemSelectedListener(this);
        //*******************
        g2.invalidate();
        g2.forceLayout();
    }

    //=========================================
    @Override
    public void onSaveInstanceState(Bundle iState){
    //=========================================
        super.onSaveInstanceState(iState);
        // Both this and onPause write the shared GlobalData out through writeBundle, so it can be
        // read back after the process is recreated.
        Log.d("xxxWeekView", "Save");
        app().writeBundle(this) ;
    }


    //========================================================
    public void RestoreInstanceState(Bundle iState){
    //========================================================
        Log.d("xxxWeekView", "Restore");
        // GlobalData is read back only when m_orders is null, so a live process keeps its
        // in-memory data.
        if(app().m_orders == null) {
            app().readBundle(this);
        }
    }

    //==================================
    @Override
    protected void onPause() {
    //==================================
        super.onPause();
        // Writes the same bundle on every pause, not only when the system saves state.
        Log.d("xxxWeekView", "Save");
        app().writeBundle(this) ;

    }

    /**
     * Grid selection events are ignored; only taps and long presses act on the grid.
     */
    @Override
    //============================================================================
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    //============================================================================
        ;
    }

    //===========================================
    public static boolean get_rel_cancel_day_numbers() {
    //===========================================

        for (int i=0; i<3; i++){
            for (int i2=1; i2<2; i2++) {
                app().cancel_days[i][i2] = 0;
            }
        }

        // Fills app().cancel_days[slot - 1] for slots 1 to 3 with start and end day numbers,
        // counting day 1 of the file week (weekday 1, filewk, fileyr + 2000) as day 1. The method
        // returns whether any two set periods overlap.
        int start_day_of_week = 1;

        // Convert all cancels & alt orders to numbers of days ahead

        long day0 = Calendar_utils.day_number_by_week(start_day_of_week, app().filewk, app().fileyr+2000);
        boolean two_cancel_periods_overlap = false;
        for (int i=1; i<4 ; i++) {
            if (app().Weekf[0].customer.c_cancel_Data[i] == null) continue; ;
            if (app().Weekf[0].customer.c_cancel_Data[i].altwkno != 0) {
                // An alternative order with altwkno n covers days 1 + 7n to 7 + 7n, so altwkno 1
                // gives days 8 to 14, the week after the file week.
                app().cancel_days[i-1][0] = 1 + 7 * app().Weekf[0].customer.c_cancel_Data[i].altwkno;
                app().cancel_days[i-1][1] = 7 + 7 * app().Weekf[0].customer.c_cancel_Data[i].altwkno;
                continue;
            }
            if (!app().Weekf[0].customer.c_cancel_Data[i].cancel_set) continue;
            for (int j = 0; j < 2; j++){
                // For a cancel period, each date becomes its day number minus day0 plus one: a
                // start two days after day0 gives 3.
                int day = app().Weekf[0].customer.c_cancel_Data[i].date[j].day;
                int wk = app().Weekf[0].customer.c_cancel_Data[i].date[j].week;
                int yr = app().Weekf[0].customer.c_cancel_Data[i].date[j].year;
                int abs_day_no = (int) Calendar_utils.day_number_by_week(day, wk, yr + 2000);
                app().cancel_days[i-1][j] = (int)(abs_day_no - day0) + 1; // numeric difference + 1
            }

            // With an order on return, the end is moved one day later for the overlap test, so the
            // return day counts as part of the period; the loop below moves it back. utfn 1 puts
            // the end far beyond any week.
            if (app().Weekf[0].customer.n_order_on_return[i-1] != 0)
                app().cancel_days[i-1][1]++; // Add 1 day if order on returned,
            // then arrives on that day
            if (app().Weekf[0].customer.c_cancel_Data[i].utfn == 1) // no return date set
                app().cancel_days[i-1][1] = 150000; // Make return date outlandishly far ahead
        }
        // Check whether two cancel periods overlap
        for (int i=1; i<4 ; i++) {
            if (app().Weekf[0].customer.c_cancel_Data[i] == null) continue;
            if (!app().Weekf[0].customer
                    .c_cancel_Data[i].cancel_set) continue;
            for (int j=1; j<4 ; j++) {
                if (j == i || app().Weekf[0].customer.c_cancel_Data[j] == null) continue;
                if (!app().Weekf[0].customer.c_cancel_Data[j].cancel_set) continue;
                // Closed ranges [a0, a1] and [b0, b1] overlap when a0 <= b1 and b0 <= a1, so days
                // 3 to 5 and 5 to 9 overlap on day 5. Only slots marked set take part, alternative
                // orders included.
                if (app().cancel_days[i-1][0] <= app().cancel_days[j-1][1] &&
                        app().cancel_days[j-1][0] <= app().cancel_days[i-1][1])
                    two_cancel_periods_overlap = true;
            }
        }
        // Order on return
        for (int i=1; i<4 ; i++) {
            if (app().Weekf[0].customer.c_cancel_Data[i] == null) continue;
            if (!app().Weekf[0].customer
                    .c_cancel_Data[i].cancel_set) continue;
            if (app().Weekf[0].customer.n_order_on_return[i-1] != 0) {
                // Undoes the extra day added above, so callers see the real end day.
                app().cancel_days[i - 1][1]--; // decrement day
            }
        }

        return two_cancel_periods_overlap;
    }; // get_rel_cancel_day_numbers()

    //===========================================================
    static public void apply_order_on_return(int which_cancel, int cancelled_day) {
    //===========================================================
        //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

        Log.d("Apply Oor ", "Got here 1");
        // Cancels day index cancelled_day in This Week, then places the slot's orders on return on
        // the next day, cancelled_day + 1. Only 0 to 5 are accepted, so that next day stays within
        // day indexes 0 to 6. which_cancel is the slot number minus one. A slot with no orders on
        // return changes nothing, not even the cancel.
        if (cancelled_day < 0 || cancelled_day > 5) return;
        if (app().Weekf[0].customer.n_order_on_return[which_cancel] == 0) return;
        // first cancel the cancelled day
        app().Weekf[0].customer.week[1].cancel_day(1, cancelled_day);

        // Now put in the order on return, matched against item no
        for (int i=0; i < app().Weekf[0].customer.n_order_on_return[which_cancel]; i++) {
            // Each return entry overwrites the next-day quantity of every This Week row with its
            // item number.
            boolean match_item = false;
            // Check if item no matches item no in This Week
            for (int i2=0; i2 < app().Weekf[0].customer.week[1].getN_items(); i2++) {
                if (app().Weekf[0].customer.week[1].items[i2].itemno
                        == app().Weekf[0].customer.c_order_on_return[which_cancel][i].item) {
                    app().Weekf[0].customer.week[1].items[i2].quant[cancelled_day+1]
                            = (short)app().Weekf[0].customer.c_order_on_return[which_cancel][i].qty;
                    match_item = true;
                } // if (...
            } // for i2 ...
            // An entry with no matching row and a nonzero quantity is appended as a new valid row
            // priced from stock[item - 1].newprice; entries with quantity zero are dropped.
            if (match_item == false) {
                // Item with different item no from that set in Standing Order
                // must be added on to This Week
                if (app().Weekf[0].customer.c_order_on_return[which_cancel][i].qty == 0)
                    continue; // Skip this one not wanted
                app().Weekf[0].customer.incN_items(1); // Increment no items in This Week
                int i3 = app().Weekf[0].customer.week[1].getN_items() -1; // need new item
                // Store item no and quantity
                if (app().Weekf[0].customer.week[1].items[i3] == null)
                    app().Weekf[0].customer.week[1].items[i3] = new t_items(app().Weekf[0]);

                app().Weekf[0].customer.week[1].items[i3].itemno
                        = app().Weekf[0].customer.c_order_on_return[which_cancel][i].item;
                app().Weekf[0].customer.week[1].items[i3].quant[cancelled_day+1]
                                = (short)app().Weekf[0].customer.c_order_on_return[which_cancel][i].qty;
                app().Weekf[0].customer.week[1].items[i3].price = app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i3].itemno - 1].newprice;

                app().Weekf[0].customer.week[1].items[i3].valid_item = true;

            } // if (match_item = false) ...

        }
        //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
    } // static public void apply_order_on_return(int which_cancel, int cancelled_day)

    //===========================================================
    static public void apply_order_on_return2(int which_cancel, int cancelled_day) {
    //===========================================================
        //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

        if (cancelled_day < 0 || cancelled_day > 5) return;
        // Same steps as apply_order_on_return, but the day is cleared with cancel_day2 instead of
        // cancel_day.
        if (app().Weekf[0].customer.n_order_on_return[which_cancel] == 0) return;
        // first cancel the cancelled day
        app().Weekf[0].customer.week[1].cancel_day2(1, cancelled_day);

        // Now put in the order on return, matched against item no
        for (int i=0; i < app().Weekf[0].customer.n_order_on_return[which_cancel]; i++) {
            boolean match_item = false;
            // Check if item no matches item no in This Week
            for (int i2=0; i2 < app().Weekf[0].customer.week[1].getN_items(); i2++) {
                if (app().Weekf[0].customer.week[1].items[i2].itemno
                        == app().Weekf[0].customer.c_order_on_return[which_cancel][i].item) {
                    app().Weekf[0].customer.week[1].items[i2].quant[cancelled_day+1]
                            = (short)app().Weekf[0].customer.c_order_on_return[which_cancel][i].qty;
                    match_item = true;
                } // if (...
            } // for i2 ...
            if (match_item == false) {

                // Item with different item no from that set in Standing Order
                // must be added on to This Week
                if (app().Weekf[0].customer.c_order_on_return[which_cancel][i].qty == 0)
                    continue; // Skip this one not wanted
                app().Weekf[0].customer.incN_items(1); // Increment no items in This Week
                int i3 = app().Weekf[0].customer.week[1].getN_items() -1; // need new item
                    // Store item no and quantity
                if (app().Weekf[0].customer.week[1].items[i3] == null)
                    app().Weekf[0].customer.week[1].items[i3] = new t_items(app().Weekf[0]);

                app().Weekf[0].customer.week[1].items[i3].itemno
                        = app().Weekf[0].customer.c_order_on_return[which_cancel][i].item;
                app().Weekf[0].customer.week[1].items[i3].quant[cancelled_day+1]
                        = (short)app().Weekf[0].customer.c_order_on_return[which_cancel][i].qty;
                app().Weekf[0].customer.week[1].items[i3].price = app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[i3].itemno - 1].newprice;
                app().Weekf[0].customer.week[1].items[i3].valid_item = true;
            } // if (match_item = false) ...

        }
        //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
    } // static public void apply_order_on_return2(int which_cancel, int cancelled_day)


    //===========================================================
    static public void apply_simple_cancel(int week_offset) {
    //===========================================================

        Log.d("Apply Cancel ", "Got here 1");
        // Recomputes cancel_days first. Then, for each set slot that is not an alternative order,
        // it cancels that slot's days in week[ft] that fall in the week week_offset weeks after
        // the file week, and applies the slot's order on return to This Week.
        get_rel_cancel_day_numbers();
        Log.d("Apply Cancel ", "Got here 2");
        for (int i=1; i<4; i++){
            if (GlobalData.Weekf[0].customer.c_cancel_Data[i] == null) continue;
            if (!GlobalData.Weekf[0].customer
                    .c_cancel_Data[i].cancel_set) continue;
            if (GlobalData.Weekf[0].customer.c_cancel_Data[i].altwkno != 0) continue; // Ignore alt orders
            // Shifts by whole weeks and clamps to days 1 to 7. Example: cancel_days 10 to 20 with
            // week_offset 1 become 3 to 13, then 3 to 7, cancelling day indexes 2 to 6.
            int start_day = GlobalData.cancel_days[i-1][0] - 7 * week_offset;
            int end_day = GlobalData.cancel_days[i-1][1] - 7 * week_offset;
            if (start_day < 1) start_day = 1;
            if (end_day > 7) end_day = 7;
            if (start_day <= end_day) {
                for (int i2=start_day; i2<=end_day; i2++) {
                    GlobalData.Weekf[0].customer.week[ft].cancel_day(ft, i2-1);
                }
            }
            // The order on return goes on the day after the clamped end: end_day 5 gives day 4, so
            // the order lands on index 5. An end of 7 gives 6, and a period ending before this
            // week gives a negative day; apply_order_on_return refuses both.
            int day = end_day - 1; // Array index starts at 0

            apply_order_on_return(i - 1, day);

        }

    }



    //===========================================================
    static public void apply_simple_cancel2(int week_offset) {
    //===========================================================
        //&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

        get_rel_cancel_day_numbers();

        // Unlike apply_simple_cancel, alternative-order slots are not skipped. For each day in
        // range, every row of week[ft] gets constants.cancelled() directly, and a slot with
        // altwkno 1 also calls apply_altorder(i + 1, day index) for that day. Orders on return go
        // through apply_order_on_return2.
        for (int i=1; i<4; i++){ // outer for (int i...
            if (GlobalData.Weekf[0].customer.c_cancel_Data[i] == null) continue;
            if (!GlobalData.Weekf[0].customer
                    .c_cancel_Data[i].cancel_set) continue;

            // Same shift and clamp as apply_simple_cancel: start and end move back seven days per
            // week_offset and are held within 1 to 7.
            int start_day = GlobalData.cancel_days[i-1][0] - 7 * week_offset;
            int end_day = GlobalData.cancel_days[i-1][1] - 7 * week_offset;
            if (start_day < 1) start_day = 1;
            if (end_day > 7) end_day = 7;
            if (start_day <= end_day) {
                for (int i2=start_day; i2<=end_day; i2++) { // i2
                    for (int i3 = 0; i3 < GlobalData.Weekf[0].customer.week[ft].getN_items(); i3++){
                        GlobalData.Weekf[0].customer.week[ft].items[i3].quant[i2-1] = constants.cancelled();
                    }
                    if (GlobalData.Weekf[0].customer.c_cancel_Data[i].altwkno == 1) {
                       // Need to apply alt order 1 on as many days as this cancel period lasts
                        GlobalData.Weekf[0].customer.apply_altorder(i+1, i2-1);
                    }
                } // for (int i2=start_day ...

            } // if (start_day <= end_day) ...
            int day = end_day - 1; // End day for order on return
            // Array index starts at 0
            apply_order_on_return2(i - 1, day);
        } // for (int i ...
    }


    //=================================
    private class FunnyLookingAdapter extends BaseAdapter {
    //=================================

        private Context ctxt;
        /**
         * The cell kind is chosen at construction; getCount and getView both branch on it.
         */
        int swit; // 1 => day titles, 2 => item column, 3 => main grid

        //============================================
        FunnyLookingAdapter(Context ctxt, int swit) {
        //============================================
            this.ctxt = ctxt;
            this.swit = swit;
        }

        /**
         * Builds or reuses one TextView per cell. In the main grid, rows with a negative item
         * number are set to GONE in both the item and day columns.
         */
        @Override
        //=================================================
        public View getView(int position, View v,
                            ViewGroup vg) {
        //=================================================
        TextView tv;

            // Recycled views are reused, so a cell that a hidden row set to GONE is shown again
            // here.
            if (v == null) {
                v = new TextView(ctxt);
            }

            tv = (TextView) v;
            tv.setVisibility(View.VISIBLE);
            tv.setTextSize(18);
            tv.setPadding(0,0,0,0);
            // Row height is 30 density-independent pixels converted to pixels: densityDpi 320
            // gives 30 * 320 / 160 = 60.
            tv.setHeight(30 * GlobalData.densityDpi / 160);
            int weekday;
            if (swit == 1) {
                int start_day = t_round.start_day;
                if (position == 0) {
                    tv.setText("Item");
                } else {
                    // Same mapping as the title click handler, but read from t_round.start_day:
                    // with start_day 3, position 6 gives 6 + 3 - 1 - 1 = 7, which wraps to 0,
                    // "Sun".
                    weekday = position;
                    weekday += start_day - 1;
                    weekday--;
                    if (weekday > 6)
                        weekday -= 7;
                    tv.setText(days[weekday]);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);

                tv.setBackgroundColor(context.getResources().getColor(R.color.cornflowerbluebg));
            } else if (swit == 2) {
                // Cycle items show "Cycl"; other items show their stock mnemonic, or "BAD!" if the
                // stock entry is empty.
                if (GlobalData.Weekf[0].customer.week[ft].items[position]
                        .itemno == constants.cycle_item()) {
                    tv.setText("Cycl");
                } else {
                    if (GlobalData.Weekf[0].stock[GlobalData.Weekf[0].customer.week[ft].items[position].itemno - 1] == null)
                        tv.setText("BAD!");
                    else
                        tv.setText(GlobalData.Weekf[0].stock[GlobalData.Weekf[0].customer.week[ft].items[position].itemno - 1].mnem);
                }

                tv.setGravity(Gravity.RIGHT);
                tv.setPadding(0,0,5,0);
                tv.setTextColor(Color.BLACK);
            } else if (swit == 3) {
                int item, day;

                // Same eight-cell row layout as the click handlers: cell 0 is the item, cells 1 to
                // 7 are day indexes 0 to 6.
                item = position / 8;
                day = position % 8;
                if (day > 0) {
                    if (GlobalData.Weekf[0].customer.week[ft].items[item].itemno < 0) {

                        v.setVisibility(View.GONE);
                    }
                    else {
                        tv.setText(GlobalData.Weekf[0].customer.week[ft].items[item].display(day - 1));
                        tv.setGravity(Gravity.CENTER);
                        tv.setPadding(0, 0, 0, 0);
                        tv.setTextColor(Color.BLACK);
                        // A blank standing order is made if absent, so the comparisons below can
                        // read its item count.
                        if (GlobalData.Weekf[0].customer.week[0] == null)
                            GlobalData.Weekf[0].customer.week[0]
                                    = new t_week_data(GlobalData.Weekf[0]);

                        // The base colour marks the week kind: blue for This Week, white for the
                        // standing order, yellow for cancel or alternative slots.
                        if (ft == 1)
                            v.setBackgroundColor(context.getResources().getColor(R.color.cornflowerbluebg));
                        else if (ft == 0)
                            v.setBackgroundColor(context.getResources().getColor(R.color.white));
                        else if (ft > 1)
                            v.setBackgroundColor(context.getResources().getColor(R.color.yellow));

                        // Draw green if day changed
                        if (GlobalData.Weekf[0].customer.week[ft].items[item].changed(day - 1)) {
                                // Changed days are green. Otherwise a cell is pink when the
                                // standing-order row with the same index has a different quantity
                                // that day, or when the row index is past the end of the standing
                                // order. Rows are matched by index, not by item number.
                                v.setBackgroundColor(context.getResources().getColor(R.color.green));
                        }
                        else if (item < GlobalData.Weekf[0].customer.week[0].getN_items()
                                && (GlobalData.Weekf[0].customer.week[0].items[item].quant[day - 1] != GlobalData.Weekf[0].customer.week[ft].items[item].quant[day - 1])) // Draw
                            // pink if quantity differs from std order
                            v.setBackgroundColor(context
                                    .getResources().getColor(R.color.pink));
                        else if (item >= GlobalData.Weekf[0].customer.week[0].getN_items()) { // Draw
                            // pink if item is not in std order
                            v.setBackgroundColor(context
                                    .getResources().getColor(R.color.pink));
                        }
                    }
                }
                else {
                    // Item title column
                    if (GlobalData.Weekf[0].customer.week[ft].items[item].itemno < 0) {
                        v.setVisibility(View.GONE);
                    } else {
                        if (GlobalData.Weekf[0].customer.week[ft].items[item]
                                .itemno == constants.cycle_item()) {
                            tv.setText("Cycl");
                        } else {
                            if (GlobalData.Weekf[0].stock[GlobalData.Weekf[0].customer.week[ft].items[item].itemno - 1] == null)
                                tv.setText("BAD!");
                            else
                                tv.setText(GlobalData.Weekf[0].stock[GlobalData.Weekf[0].customer.week[ft].items[item].itemno - 1].mnem);

                        }
                        tv.setGravity(Gravity.RIGHT);
                        tv.setPadding(0, 0, 2, 0);
                        tv.setTextColor(Color.BLACK);
                    }
                    // The item column keeps its blue background even on hidden rows.
                    v.setBackgroundColor(context
                            .getResources().getColor(
                                    R.color.cornflowerblue));
                }

            }

            return (v);
        }

        /**
         * The grid asks for the count before drawing, so this is where a customer change from Up
         * or Down gets loaded. Counts are 8 for titles, one per item for kind 2, and eight per
         * item for the main grid, so three items give 24 cells.
         */
        @Override
        //==========================
        public int getCount() {
        //==========================
            int i = 0;

            // Reload the customer if another one has been selected
            if (app().Weekf[0].savecustno != app().custno) {
                app().Weekf[0].customer = new t_customer(app().Weekf[0], 0);
                app().Weekf[0].Read_Data(app().custno);
            }
            // checkforNullweek(ft, 0) runs before week[ft] is counted.
            app().Weekf[0].customer.checkforNullweek(ft, 0);
            if (swit == 1) {
                i = 8;
            } else if (swit == 2) {
                i = app().Weekf[0].customer.week[ft].getN_items();
            } else if (swit == 3) {
                i = 8 * app().Weekf[0].customer.week[ft].getN_items();
            }
            return (i);
        }

        @Override
        //===============================
        public Object getItem(int position) {
        //===============================
            return (null);
        }

        @Override
        //===============================
        public long getItemId(int position) {
        //===============================
            return (0);

        }

        //==============================
        public void contentChanged() {
        //==============================
            notifyDataSetChanged();
        }

    }

    /**
     * Message what 1 re-attaches the spinner adapter and reselects ft. last_spinner is set before
     * setSelection, so the callback that follows matches and returns early.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sp.setAdapter(adapter1);
                last_spinner = list.get(ft);
                sp.setSelection(ft);
            }
        }
    };

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
        selection.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The slot for requestCode ends true only when at least one result came back and the first
        // was granted. requestCode is used directly as the array index.
        app().permission_granted[requestCode] =  true;
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            app().permission_granted[requestCode] =  false;
        }
    }

}
