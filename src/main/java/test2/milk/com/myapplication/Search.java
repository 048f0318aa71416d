/*
 * Lets the user search orders held in GlobalData for a piece of text and pick one. Clicking the
 * button scans app().m_orders for customer entries whose first or second line contains the
 * upper-cased query. It builds a short display line for each match and shows them through the
 * inner adapter. Choosing a row writes that order's index into app().lasttouched and finishes with
 * RESULT_OK, so the caller reads the selection from GlobalData rather than from an intent.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Search extends AppCompatActivity {
   /**
    * Holds the current search results. Each non-empty search replaces the list, and the row click
    * handler reads it, so it must always be the same list the current adapter was built with.
    */
   private static ArrayList< test2.milk.com.myapplication.AddItemDisplay> items = null;
   Button search_button;
    private EditText editTextInput;
    private ListView lv;
    private GestureDetector detector;
    private FunnyLookingAdapter2 m_adapter1 = null;

    public GlobalData app() {
    return GlobalData.getInstance();
}
   /**
    * Draws each result as a white, multi-line TextView sized from the screen density. It reads
    * from its own item reference, so a new result list needs a new adapter rather than a
    * data-change notice.
    */
   class FunnyLookingAdapter2 extends ArrayAdapter {
    public ArrayList<AddItemDisplay>  item = null;
    Context ctxt;

    FunnyLookingAdapter2(Context ctxt,  ArrayList<AddItemDisplay> item) {
        super(Search.this,  android.R.layout.simple_list_item_1, item);

        Log.d("Add Item ", String.format("Items Size = %s",Integer.toString(item.size())));
        this.ctxt = ctxt;
        this.item = item;
        Log.d("Add Item ", String.format("Items Size = %s",Integer.toString(item.size())));
    }
    public void contentChanged() {
        notifyDataSetChanged();
    }

    public boolean isClickable(int arg0, int arg1) {
        return (true);
    }

    public GlobalData app() { return GlobalData.getInstance(); }

    /**
     * Scales the height by densityDpi/160 using integer division. A density of 480 and a
     * viewHeight of 120 give 120*3 = 360 pixels, and left padding of 480/12 = 40. Densities under
     * 160 give a factor of 0.
     */
    public TextView getGenericView(int viewHeight) {
        int hei = viewHeight * (app().densityDpi / 160);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, hei);
        TextView text = new TextView(ctxt);
        text.setLayoutParams(lp);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        text.setPadding((app().densityDpi / 12), 0, 0, 0);
        text.setTextColor(Color.WHITE);
        text.setClickable(false);
        return (text);
    }

    /**
     * Counts from the list given at construction, not from the static items field.
     */
    public int getCount() {
        return (item.size());
    }

    /**
     * Recycled views are reused as they are, and only new rows get the generic sizing, from a
     * height of densityDpi/4 (120 at density 480). Text size is densityDpi/12 in scaled pixels.
     */
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = getGenericView(app().densityDpi / 4);
        }
        TextView text = (TextView) view;
        text.setText(item.get(position).line);
        text.setTextColor(Color.WHITE);
        text.setTextSize(app().densityDpi / 12);
        text.setSingleLine(false);
        return (text);
    }
}
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search);
    items = new ArrayList< AddItemDisplay>();

    editTextInput = (EditText) findViewById(R.id.search_editTextInput);
    search_button = (Button) findViewById(R.id.search_button1);
    m_adapter1 = new FunnyLookingAdapter2(this,items);
    lv = (ListView) findViewById(R.id.search_listView);
    lv.setAdapter(m_adapter1);
search_button.setOnClickListener(new View.OnClickListener() {

    public void onClick(View v){
        boolean l1,l2;
        String tfind;
        // The query is upper-cased here, and each order line is upper-cased below, so matching
        // ignores case.
        tfind = editTextInput.getText().toString().toUpperCase();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
        // An empty query leaves the previous results on screen.
        if (!tfind.equals("")) {
            items = new ArrayList<AddItemDisplay>();
            for (int i = 0; i < app().m_orders.size(); i++) {
                // Only entries with a positive customer number are searched.
                if (app().m_orders.get(i).Custno > 0) {
                    l1 = (app().m_orders.get(i).line[0] != null && app().m_orders.get(i).line[0].toUpperCase().contains(tfind));
                    l2 = (app().m_orders.get(i).line[1] != null && app().m_orders.get(i).line[1].toUpperCase().contains(tfind));
                    if (l1 || l2) {
                        AddItemDisplay newItem = new AddItemDisplay();
                        newItem.item = (short) app().m_orders.get(i).Custno;
                        String ln1 = "", ln2 = "";
                        if (app().m_orders.get(i).line[0] != null) {
                            // The name is cut before the first '(' if it occurs after position 0,
                            // and otherwise before the first '['. This means '(' wins even when
                            // '[' comes first, so 'SMITH [A] (2)' becomes 'SMITH [A] '. A bracket
                            // at position 0 does not cut the name.
                            int eon1 = app().m_orders.get(i).line[0].indexOf("(");
                            int eon2 = app().m_orders.get(i).line[0].indexOf("[");
                            if (eon1 > 0) {
                                ln1 = app().m_orders.get(i).line[0].substring(0, eon1);
                            } else if (eon2 > 0) {
                                ln1 = app().m_orders.get(i).line[0].substring(0, eon2);
                            } else {
                                ln1 = app().m_orders.get(i).line[0];
                            }
                        }
                        if (app().m_orders.get(i).line[1] != null) {
                            // The second line is trimmed the same way at the first '-', so '12
                            // HIGH ST - REAR' becomes '12 HIGH ST '.
                            int eon = app().m_orders.get(i).line[1].indexOf("-");
                            if (eon > 0)
                                ln2 = app().m_orders.get(i).line[1].substring(0, eon);
                            else {
                                ln2 = app().m_orders.get(i).line[1];
                            }
                        }

                        // The display text joins the trimmed lines with '/'. backlink keeps the
                        // order's index in m_orders, narrowed to short like the customer number.
                        newItem.line = ln1 + "/" + ln2;
                        newItem.backlink = (short) i;
                        items.add(newItem);
                    }
                }
            }
            // A fresh adapter is needed because items now points at a new list the old adapter
            // never saw.
            m_adapter1 = new FunnyLookingAdapter2(Search.this,items);
            lv.setAdapter(m_adapter1);
        }
    }});
    lv.setFocusable(false);
    lv.setFastScrollEnabled(true);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the static items list, which matches the rows shown because it
            // was set together with the adapter. The caller picks up the chosen order through
            // lasttouched.
            app().lasttouched= items.get(position).backlink;
            setResult(RESULT_OK);
            finish();
        }
    });
}
}
