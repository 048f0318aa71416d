/*
 * Builds and shows a loading list: the total quantity of each stock item that customers have
 * ordered for one day, a whole week, a range of customers or the remaining customers, plus weighed
 * cheese entries. onCreate reads the intent extras to set the day and the title. It then either
 * reuses rows already held in the shared app().loading table or starts LongOperation, which reads
 * each customer record in the background, sums quantities per item and fills app().loading, the
 * static list/nolist index and the cheese arrays. onPostExecute then attaches FunnyLookingAdapter4
 * to show them. Entering the store password switches to store mode, which shows every valid stock
 * item with needed, loaded and shortage columns and writes the week file back on back press. The
 * menu builds a printable text version of the rows and hands it to BT_Sender through
 * GlobalData.bt_output.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Loading_List extends AppCompatActivity {

    private boolean KeepActivityAlive = true;
    /**
     * Request code passed to startActivityForResult from the item click handler and matched in
     * onActivityResult.
     */
    private static final int CHANGE_QUANTITY = 1;
    DecimalFormat twoPlaces = new DecimalFormat("0.00");

    Button Print_Load, StoreMan, ClearLoad;
    public static ArrayList<TypeSubtype> m_typesubtype;

    /**
     * Static so it survives activity recreation; each entry is an index of a row worth showing
     * outside store mode (headings, and items with a non-zero total), and nolist counts them.
     */
    static int[] list = new int[500];

    ListView listView;
    public static final int WAIT_DIALOG = 10000;
    private static ProgressBar pb;
    public static FunnyLookingAdapter4 fun;

    double[] pay = new double[7];
    double[] cheque = new double[7];
    int[] token = new int[7];
    double totpay, totcheque;
    int tot_token;


    /**
     * Per-stock-index totals from the last scan; the scan replaces it with its own temp array, and
     * store mode copies used[i] into the needed column.
     */
    static int[] used = new int[500];

    /**
     * Static, so both the adapter and a recreated activity see it; getCount and getView switch
     * between the normal and the store layout on it.
     */
    static boolean StoreMan_enabled;
    boolean Next_Week = false;

    public LinearLayout V;
    Context context;
    static int rowHeight;

    /**
     * Number of valid entries in list, and the adapter's row count outside store mode.
     */
    static int nolist;

    String Title = "";

    public static GlobalData app() {
        return GlobalData.getInstance();
    }


    /**
     * Static so that an activity recreated during a scan can find the running task and re-point it
     * at itself.
     */
    public static LongOperation longOperation = null;
    int mSomeMemberVariable = 123;
    int daypos, dayno, LLfrom, LLto;
    boolean remaining = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.loading_list);
        pb = findViewById(R.id.loadingBar);
        V = findViewById(R.id.LoadList_layout);

        // Without read permission the activity finishes and returns before any view or data work.
        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
            return;
        }

        // Only a fresh start clears the index; after recreation the static list and nolist from
        // the earlier scan are kept for the new adapter.
        if (savedInstanceState == null) {
            list = new int[500];
            nolist = 0;
        }
        Intent i = getIntent();
        dayno = i.getIntExtra("Dayno", 1);
        LLfrom = i.getIntExtra("from", 0);
        LLto = i.getIntExtra("to", 0);
        remaining = i.getBooleanExtra("Remaing", false);

        // Day codes: 19 is this whole week, 20 is next whole week, and 8 to 11 are next week's
        // days moved back by 7, so dayno 9 becomes next week's day 2.
        if (dayno == 19) {
            Next_Week = false;
            Title = " All This Week";
        } else if (dayno == 20) {
            Next_Week = true;
            Title = " All Next Week (Any Public Holidays??)";
        } else if (dayno == 8 || dayno == 9 || dayno == 10 || dayno == 11) {
            Next_Week = true;
            Title = " Next Week - ";
            dayno -= 7;
        } else {
            Title = "";
        }
        // Example: with t_round.start_day 3 and dayno 2, daypos is (2 + 3 - 2) % 7 = 3.
        daypos = ((dayno + t_round.start_day - 2) % 7);
        // Title priority is whole week, then remaining customers, then customer range, then single
        // day. Range numbers are shown relative to Cust_Min, so LLfrom 1005 with Cust_Min 1000
        // shows "Cust= 5".
        if (dayno >= 19) {
            // whole-week titles are already set
        } else if (remaining) {
            Title = "Remaining List Including " + GlobalData.Weekf[0].customer.getnicename() + " for " + Calendar_utils.DelDate(false, -1);
        } else if (LLfrom > 0) {
            Title = "Loading List from Cust= " + (LLfrom - GlobalData.Weekf[0].Cust_Min()) + " to Cust= " + (LLto - GlobalData.Weekf[0].Cust_Min()) + " for " + Calendar_utils.DelDate(false, -1);
        } else {
            Title = "Loading List for " + Calendar_utils.DelDate(Next_Week, dayno);
        }
        setTitle(Title);

        // This may call finish() when the stored start day changed; the rest of onCreate still
        // runs.
        reset_start_day();

        listView = findViewById(R.id.Loadlist);
        listView.setStackFromBottom(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act only in store mode, where the list shows loading rows directly, so
                // position is the row index. The item number is sent 1-based, and the row's needed
                // count is sent as "tokens".
                if (StoreMan_enabled) {
                    int itemno = app().loading[position][0];
                    String itm = GlobalData.Weekf[0].stock[itemno].itm;
                    app().custno = 0;
                    Intent intent = new Intent(Loading_List.this, Value_Input_Activity.class);
                    intent.putExtra("itemno", itemno + 1);
                    intent.putExtra("ListPos", position);
                    intent.putExtra("ft", -1);
                    intent.putExtra("tokens", app().loading[position][1]);
                    intent.setAction("Get Value");
                    intent.setType("Value_Input");
                    startActivityForResult(intent, CHANGE_QUANTITY);
                }
            }
        });

        Print_Load = findViewById(R.id.Print_Load);
        Print_Load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        StoreMan = findViewById(R.id.StoreMan);
        ClearLoad = findViewById(R.id.Clear_Load);
        // Store buttons are hidden when no store password is set, and otherwise shown only for
        // today or tomorrow; with GetYwd_date().day 3 they appear for dayno 3 or 4.
        if (GlobalData.store_password.length() == 0) {
            StoreMan.setVisibility(View.GONE);
            ClearLoad.setVisibility(View.GONE);
        } else if ((app().GetYwd_date().day <= dayno) && (dayno <= app().GetYwd_date().day + 1)) {
            StoreMan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LayoutInflater inflater = LayoutInflater.from(Loading_List.this);
                    View subView = inflater.inflate(R.layout.text_input, null);
                    final EditText pass = subView.findViewById(R.id.pass1);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Loading_List.this);
                    builder.setTitle("Type Store Password");
                    builder.setMessage("Password:");
                    builder.setView(subView);
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String inputText = pass.getText().toString();
                                    // A matching password enters store mode. The week file is
                                    // copied from the sdcard path and opened from the data folder,
                                    // then the loading table is rebuilt from row 0 with every good
                                    // stock item: its needed total from used and its loaded count
                                    // from read_custno.
                                    if (inputText.contentEquals(GlobalData.store_password)) {
                                        StoreMan_enabled = true;
                                        V.setBackgroundColor(getResources().getColor(R.color.dullgreen));
                                        GlobalData.Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + GlobalData.week_filename);
                                        GlobalData.Weekf[0].Openfile(app().data_folder + GlobalData.week_filename);
                                        GlobalData.fileopen = true;
                                        app().rows = 0;
                                        // these rows hold stock items, not type entries
                                        app().gotTypes = false;
                                        for (int i = 0; i < 500; i++) {
                                            if (GlobalData.Weekf[0].good_stock(i)) {
                                                app().loading[app().rows][0] = i;
                                                app().loading[app().rows][1] = used[i];
                                                app().loading[app().rows][2] = GlobalData.Weekf[0].stock[i].read_custno;
                                                app().rows++;
                                            }
                                        }
                                        // fun is null when the scan found nothing to list, so no
                                        // adapter exists yet to refresh.
                                        if (fun != null) fun.notifyDataSetChanged();
                                    } else {
                                        StoreMan_enabled = false;
                                    }
                                }
                            });
                    builder.show();
                }
            });
            ClearLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StoreMan_enabled) {
                        // Writes a van load of 0 for every item from Stock_Min to Stock_Max,
                        // passing item - 1 as the index. It then zeroes the loaded column of each
                        // row, so getView blanks the loaded and shortage cells.
                        for (int item = GlobalData.Weekf[0].Stock_Min(); item <= GlobalData.Weekf[0].Stock_Max(); item++) {
                            GlobalData.Weekf[0].write_stock_vanLoad(item - 1, (short) 0);
                        }
                        for (int i = 0; i < app().rows; i++) {
                            app().loading[i][2] = 0;
                        }
                        fun.notifyDataSetChanged();

                        V.setBackgroundColor(context.getResources().getColor(R.color.dullgreen));
                    }
                }
            });
        } else {
            StoreMan.setVisibility(View.GONE);
            ClearLoad.setVisibility(View.GONE);
        }

        // A non-zero row count means the table is already filled by an earlier scan or by store
        // mode. A new adapter is then built on this activity's context only if one existed before.
        if (app().rows > 0) {
            pb.setVisibility(View.GONE);
            if (fun != null) {
                // call after orientation change, but only if statics exist after orientation change
                fun = new FunnyLookingAdapter4(context, app().nocheese, app().cheese_item, app().cheese_weight);
                listView.setAdapter(fun);
            }
        } else if (savedInstanceState != null && longOperation != null && longOperation.getStatus() == AsyncTask.Status.RUNNING) {
            // Recreated (e.g. rotated) while the scan runs: that scan fills this screen's list.
            longOperation.activityReference = new WeakReference<>(this);
            longOperation.context = this;
        } else {
            // This branch is reached only with app().rows at 0, so the scan's rows start at 0 and,
            // with types, each row number equals its type entry index.
            longOperation = new LongOperation(this, remaining, LLfrom, LLto, Next_Week, dayno);
            longOperation.execute();
        }
    }


    @Override
    public void onBackPressed() {
        // write the week file back after store mode
        if (StoreMan_enabled && GlobalData.fileopen && GlobalData.Weekf[0] != null) {
            GlobalData.Weekf[0].Closefile();
            GlobalData.Weekf[0].CopyfiletoSDCard(app().mysdcard + "Milk/" + GlobalData.week_filename);
            StoreMan_enabled = false;
            fun = null;
            list = null;
            app().rows = 0;

        }
        finish();
    }

    public static void allowOrientation(boolean allow) {
        // orientation is not locked
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the rows after the value input activity returns, and repaints the store mode
        // background.
        if (requestCode == CHANGE_QUANTITY) {
            // just collected adjustment
            fun.notifyDataSetChanged();
            if (StoreMan_enabled) {
                V.setBackgroundColor(context.getResources().getColor(R.color.dullgreen));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The print entry appears only when a Bluetooth device id is known.
        if (GlobalData.DeviceId != null) {
            menu.add(0, 2, 0, "Print to BT"); // groupId, itemId, order, title
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();
        switch (id) {

            case 2:
                // Printing via BT
                int item_len = 26;
                // Each printed line is 32 characters wide; the item name column is 26, of which 3
                // hold the item number.
                int total_length = 32;

                String line = "";
                // ESC @ initialises the printer
                line += (char) 27;
                line += "@";
                line += app().Justify('C', this.getTitle().toString(), total_length);
                line += "\r\n\r\n";
                for (int i = 0; i < app().rows; i++) {
                    if (i < app().rows) {
                        if (app().gotTypes) {
                            // The type entry's tabs value sets how many tab characters indent the
                            // line. Entries whose item is 0 or below are headings, so they print no
                            // quantity and no line break.
                            for (int tab = 0; tab < GlobalData.m_typesubtype.get(app().loading[i][0]).tabs; tab++) {
                                line += "\t";
                            }
                            line += GlobalData.m_typesubtype.get(app().loading[i][0]).line;
                            if (GlobalData.m_typesubtype.get(app().loading[i][0]).item <= 0) {
                                line += " ";
                            } else {
                                line += app().Justify('R', Integer.toString(app().loading[i][1]), 5);
                                line += "\r\n";
                            }
                        } else {
                            // no types
                            line += app().Justify('R', Integer.toString(app().loading[i][0] + 1), 3);
                            line += app().Justify('R', " " + GlobalData.Weekf[0].stock[app().loading[i][0]].itm, item_len - 3);
                            line += app().Justify('R', Integer.toString(app().loading[i][1]), 5);
                            line += "\r\n";
                        }
                    } else {
                        line += app().Justify('L', GlobalData.Weekf[0].stock[app().cheese_item[i - app().rows] - 1].itm, item_len);
                        line += app().Justify('R', String.format("%.2f", app().cheese_weight[i - app().rows]), 5);
                        line += "\r\n";
                    }
                }
                // The text is handed over through a static field, and BT_Sender is started to send
                // it.
                GlobalData.bt_output = line;
                Intent intent = new Intent(this, BT_Sender.class);
                startActivity(intent);
        }

        return true;
    }

    /**
     * The current start day is always saved. A change from the stored value (none is stored, -1,
     * on the first run) finishes the activity with RESULT_OK.
     */
    public void reset_start_day() {
        // Get the stored preferences if any
        SharedPreferences uiState = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);
        // The new start day is stored before the comparison, so the next opening compares against
        // this value and does not finish again.
        int old_start_day = uiState.getInt("start_day", -1);
        SharedPreferences.Editor editor = uiState.edit();
        editor.putInt("start_day", t_round.start_day);
        editor.apply();
        if (old_start_day != -1 && old_start_day != t_round.start_day) {
            Toast.makeText(this, "Resetting Start Day", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Shows app().loading rows. Positions from app().rows upward are cheese entries, indexed from
     * pos - rows into the cheese arrays; these positions are reached when getCount adds nocheese
     * in store mode.
     */
    private static class FunnyLookingAdapter4 extends BaseAdapter {
        private LayoutInflater mInflater;
        Context ctxt;
        int nocheese;
        int[] cheese_items;
        double[] cheeseweight = new double[100];

        FunnyLookingAdapter4(Context con, int nocheese, int[] cheese_items, double[] cheeseweight) {
            super();
            ctxt = con;
            this.cheeseweight = cheeseweight;
            this.nocheese = nocheese;
            this.cheese_items = cheese_items;
            mInflater = LayoutInflater.from(ctxt);
        }


        @Override
        public int getCount() {
            if (StoreMan_enabled) {
                return app().rows + nocheese;
            } else {
                return nolist;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Each row fills four TextViews: item name, loaded count or cheese weight, needed
            // quantity, and shortage.
            TextView item_name, loaded, qnty, act_tokens;

            // Only inflate a new View when the convertView supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.loaditem, null);

                item_name = convertView.findViewById(R.id.list1); // holds item name
                loaded = convertView.findViewById(R.id.list2);   // holds cheese weight or loaded count
                qnty = convertView.findViewById(R.id.list3);   // holds quantity needed
                act_tokens = convertView.findViewById(R.id.list4);   // holds shortage
            } else {
                item_name = convertView.findViewById(R.id.list1);
                loaded = convertView.findViewById(R.id.list2);
                qnty = convertView.findViewById(R.id.list3);
                act_tokens = convertView.findViewById(R.id.list4);
            }
            int k;
            // Cheese rows show the item name and a weight to two decimals, and hide the shortage
            // cell.
            if (pos >= app().rows) {
                // we are dealing with cheese
                k = pos - app().rows;
                item_name.setText(GlobalData.Weekf[0].stock[app().cheese_item[k] - 1].itm);
                loaded.setText(String.format("%.2f", cheeseweight[k]));
                qnty.setText("");
                act_tokens.setVisibility(View.GONE);
            } else {
                // Store mode shows every row in order; otherwise the display position goes through
                // list to reach the row to show.
                if (StoreMan_enabled) {
                    k = pos;
                } else {
                    k = list[pos];
                }

                // With types, the entry's tabs value indents the name. Headings (item 0 or below)
                // and zero quantities show a blank quantity.
                if (app().gotTypes) {
                    String line = "";
                    for (int i = 0; i < GlobalData.m_typesubtype.get(app().loading[k][0]).tabs; i++) {
                        line += "\t";
                    }
                    item_name.setText(line + GlobalData.m_typesubtype.get(app().loading[k][0]).line);
                    if ((GlobalData.m_typesubtype.get(app().loading[k][0]).item <= 0) || (app().loading[k][1] == 0.)) {
                        qnty.setText(" ");
                    } else {
                        qnty.setText(Integer.toString(app().loading[k][1]));
                    }
                } else {
                    // Without types the row is read at pos, and the 1-based item number is put
                    // before the stock name.
                    item_name.setText(Integer.toString(app().loading[pos][0] + 1) + " " + GlobalData.Weekf[0].stock[app().loading[pos][0]].itm);
                    if (app().loading[pos][1] == 0.) {
                        qnty.setText(" ");
                    } else {
                        qnty.setText(Integer.toString(app().loading[pos][1]));
                    }
                }
                // Shortage is loaded minus needed: needed 12 and loaded 10 shows -2. Rows with
                // nothing loaded show blank loaded and shortage cells.
                if (StoreMan_enabled) {
                    if (app().loading[k][2] == 0) {
                        loaded.setText(" ");
                        act_tokens.setText(" ");
                    } else {
                        int shortage = app().loading[k][2] - app().loading[k][1];
                        if ((app().loading[k][2] == 0)) {
                            loaded.setText(" ");
                        } else {
                            loaded.setText(Integer.toString(app().loading[k][2]));
                        }
                        act_tokens.setText(Integer.toString(shortage));
                        // Made visible again because a recycled view may have been hidden by a
                        // cheese row.
                        act_tokens.setVisibility(View.VISIBLE);
                    }
                }
            }
            return convertView;
        }

        public void contentChanged() {
            this.notifyDataSetChanged();
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // records whether the first requested permission was granted
            app().permission_granted[requestCode] = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Background scan that totals the orders. The constructor casts its context to Loading_List,
     * so it must be given the activity. It clears the database error fields that onPostExecute
     * reports through DBErrors.
     */
    private static class LongOperation extends AsyncTask<String, Integer, String> {

        private WeakReference<Loading_List> activityReference;
        private int LLfrom, LLto, dayno;
        private boolean remaining, Next_Week;
        private Context context;

        // only retain a weak reference to the activity
        public LongOperation(Context context, boolean remaining, int from, int to, boolean next_week, int dayno) {
            this.context = context;
            this.remaining = remaining;
            this.LLfrom = from;
            this.LLto = to;
            this.Next_Week = next_week;
            this.dayno = dayno;
            activityReference = new WeakReference<>((Loading_List) context);
            GlobalData.db_error = "";
            GlobalData.db_error_severity = 0;
            activityReference.get().KeepActivityAlive = true;  // default
        }

        @Override
        protected void onPreExecute() {
            allowOrientation(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Totals per stock index, 0 to 499; item numbers in orders are 1-based and go in at
            // itemno - 1.
            int[] temp = new int[500];
            int ix, qty;

            try {
                int start, end;
                // Customer range: from app().custno to the last customer for the remaining list,
                // LLfrom to LLto for a range, otherwise every customer. Only the full list copies
                // and opens the week file here.
                if (remaining) {
                    start = app().custno;
                    end = GlobalData.Weekf[0].Cust_Max();
                } else if (LLfrom > 0) {
                    start = LLfrom;
                    end = LLto;
                } else {
                    GlobalData.Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + GlobalData.week_filename);
                    GlobalData.Weekf[0].Openfile(app().data_folder + GlobalData.week_filename);
                    start = GlobalData.Weekf[0].Cust_Min();
                    end = GlobalData.Weekf[0].Cust_Max();
                }
                // gotTypes is set only when the type record reads and fills a non-empty list; it
                // is cleared later if the list has one entry or fewer.
                GlobalData.m_typesubtype = new ArrayList<>();
                if (GlobalData.Weekf[0].Read_Data(GlobalData.Weekf[0].Type_Subtype())) {
                    if (!GlobalData.m_typesubtype.isEmpty()) {
                        app().gotTypes = true;
                    }
                }

                int last_customer = 1780;
                int no_customers = end - start + 1;

                for (int j = start; j <= end; j++) {
                    if (j >= last_customer) last_customer = j + 1;

                    // copy database file row into memory
                    if (!GlobalData.Weekf[0].Read_Data(j)) {
                        continue;
                    }

                    // Percent done: with customers 1000 to 1199 (200 of them), j = 1100 gives 50.
                    float tmp_f = (float) ((j - start) * 100) / no_customers;
                    publishProgress((int) tmp_f);

                    // Customers whose first name starts with "*" are left out of the totals.
                    if (GlobalData.Weekf[0].customer.getname1().startsWith("*")) {
                        continue; // ignore
                    }

                    if (Next_Week) {
                        // For next week the customer's weeks are rolled forward, so week[1] holds
                        // next week's orders. With no week[0] the standing order is empty.
                        GlobalData.Weekf[0].customer.checkforNullweek(0, 0);
                        GlobalData.Weekf[0].customer.roll_forward(1);
                    }

                    // week[1] holds the orders being totalled; after roll_forward it holds next
                    // week's.
                    if (GlobalData.Weekf[0].customer.week[1] != null) {
                        int thisdayno = dayno;
                        int no = GlobalData.Weekf[0].customer.week[1].getN_items();
                        for (int i = 0; i < no; i++) {
                            if (!GlobalData.Weekf[0].customer.week[1].items[i].cashItem) {
                                // Single day: only that day's quantity is added, and quantities
                                // below 1 or above maxvalid are ignored. Example: itemno 5 with 3
                                // on day 2 adds 3 to temp[4].
                                if (dayno < 19) {
                                    ix = GlobalData.Weekf[0].customer.week[1].items[i].itemno;
                                    qty = GlobalData.Weekf[0].customer.week[1].items[i].quant[thisdayno - 1];
                                    if ((qty <= 0) || (qty > constants.maxvalid())) {
                                        continue;
                                    }
                                    temp[ix - 1] += qty;
                                    continue;
                                }
                                // all days of the week
                                ix = GlobalData.Weekf[0].customer.week[1].items[i].itemno;
                                for (int ii = 0; ii < 7; ii++) {
                                    qty = GlobalData.Weekf[0].customer.week[1].items[i].quant[ii];
                                    if ((qty <= 0) || (qty > constants.maxvalid())) {
                                        continue;
                                    }
                                    temp[ix - 1] += qty;
                                }
                            } else {
                                // cash ie cheese
                                if (dayno != (GlobalData.Weekf[0].customer.week[1].items[i].cash_day + 1)) {
                                    continue;
                                }
                                GlobalData.Weekf[0].customer.week[1].items[i].getActualPrice();
                                if (!GlobalData.Weekf[0].customer.week[1].items[i].gotSpecialPrice) {
                                    continue;
                                }
                                app().cheese_item[app().nocheese] = GlobalData.Weekf[0].customer.week[1].items[i].itemno;
                                app().cheese_weight[app().nocheese] = GlobalData.Weekf[0].customer.week[1].items[i].price;
                                app().nocheese++;
                            }
                        }
                    }

                }

                int itm;
                // combine quantities of items sharing a mnemonic
                for (int i = 0; i < 499; i++) {
                    if (!GlobalData.Weekf[0].good_stock(i)) {
                        continue;
                    }
                    String mnem = GlobalData.Weekf[0].stock[i].mnem;
                    // Items with mnemonic "---" are renamed for the match, so they never absorb
                    // other "---" items.
                    if (mnem.matches("---")) {
                        mnem = "&&&";
                    }
                    for (int ii = i + 1; ii < 500; ii++) {
                        if (temp[ii] != 0 && GlobalData.Weekf[0].stock[ii].flag != 'C' && GlobalData.Weekf[0].good_stock(ii)) {
                            if (mnem.matches(GlobalData.Weekf[0].stock[ii].mnem)) {
                                temp[i] += temp[ii];
                                temp[ii] = 0;
                            }
                        }
                    }
                }
                // used now shares this array, so store mode reads these merged totals.
                used = temp;    // the day's totals, the needed column of store mode

                if (!(GlobalData.m_typesubtype.size() > 1)) {
                    app().gotTypes = false;
                }

                // load values into loading
                if (app().gotTypes) {
                    for (int ii = 0; ii < GlobalData.m_typesubtype.size(); ii++) {
                        itm = GlobalData.m_typesubtype.get(ii).item;
                        if (itm <= 0) {
                            app().loading[app().rows][0] = ii;
                            app().rows++;
                            list[nolist] = ii;
                            nolist++;
                        } else {
                            itm--;
                            app().loading[app().rows][0] = ii;
                            app().loading[app().rows][1] = temp[itm];
                            app().rows++;
                            if (temp[itm] != 0) {
                                list[nolist] = ii;
                                nolist++;
                            }
                        }
                    }
                } else {
                    // Without types, normal mode adds only items with a non-zero total, while
                    // store mode adds every good stock item with its loaded count; list still
                    // takes only non-zero totals.
                    for (int ii = 0; ii < 500; ii++) {
                        if ((((!StoreMan_enabled) && (temp[ii] != 0)) || (StoreMan_enabled && GlobalData.Weekf[0].good_stock(ii)))) {
                            app().loading[app().rows][0] = ii;
                            app().loading[app().rows][1] = temp[ii];
                            app().loading[app().rows][2] = GlobalData.Weekf[0].stock[ii].read_custno;
                            app().rows++;
                            if (temp[ii] != 0) {
                                list[nolist] = ii;
                                nolist++;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure is reported through front.BIG_ERROR; rows added before it stay in
                // the table.
                front.BIG_ERROR("BACKGROUND_PROC " + ex.getMessage());
                return null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // pb is static and replaced in each onCreate, so progress reaches the bar of the
            // current screen.
            pb.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // get a reference to the activity if it is still there
            Loading_List activity = activityReference.get();
            // Returning here comes before the try, so the finally block does not run and the
            // progress bar and database errors are left as they are.
            if (activity == null || activity.isFinishing()) return;
            try {
                if (app().rows == 0) {
                    Toast.makeText(context, "No Items to List", Toast.LENGTH_SHORT).show();
                } else {
                    if (app().nocheese > 0) {
                        // Sorts the cheese entries by item number, moving each weight with its
                        // item; items [7, 3] with weights [1.5, 0.8] become [3, 7] with [0.8,
                        // 1.5]. Entries with item number 0 are never moved forward.
                        for (int i = 0; i < app().nocheese - 1; i++) {
                            // crudely bubble sort
                            for (int j = i + 1; j < app().nocheese; j++) {
                                if ((app().cheese_item[j] != 0) && (app().cheese_item[j] < app().cheese_item[i])) {
                                    int s = app().cheese_item[i];
                                    app().cheese_item[i] = app().cheese_item[j];
                                    app().cheese_item[j] = s;
                                    double r = app().cheese_weight[i];
                                    app().cheese_weight[i] = app().cheese_weight[j];
                                    app().cheese_weight[j] = r;
                                }
                            }
                        }
                    }

                    // The list view is taken from the activity behind the weak reference, which
                    // may be a recreated one.
                    ListView listView = activity.findViewById(R.id.Loadlist);

                    fun = new FunnyLookingAdapter4(context, app().nocheese, app().cheese_item, app().cheese_weight);
                    listView.setAdapter(fun);
                }
            } finally {
                // Runs even if building the adapter throws: the bar is hidden and any database
                // errors collected during the scan are shown.
                pb.setVisibility(View.GONE);
                app().DBErrors(context);
                allowOrientation(true);
                activityReference.get().KeepActivityAlive = true;  // default
            }
        }

    }

}
