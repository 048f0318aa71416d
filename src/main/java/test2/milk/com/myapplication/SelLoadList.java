/*
 * Picks a range of customers for a loading list. Entries in app().m_orders with itemno -1 supply
 * the names for two spinners that share one adapter. The first spinner starts at the entry last
 * touched, and choosing a 'from' moves 'to' to the following entry. On exit the chosen names are
 * mapped back to customer numbers, loading state is reset through init_loading, and Loading_List
 * is started with from, to and the current day number before this screen closes.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SelLoadList extends AppCompatActivity {
    /**
     * Last selected positions, static so they outlive this activity, and refreshed from the
     * spinners on exit.
     */
    public static int spfrom;
    public static int spto;
    public Spinner sp1;
    public Spinner sp2;
    private List<String> list = new ArrayList<String>();
    ArrayAdapter<String> adapter1;
    public Button exit;
    Context context;
    int start=0;

    public static GlobalData app() { return GlobalData.getInstance(); }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.selloadlist);
        setTitle("Between Cust Loading List for " + Calendar_utils.DelDate(false,-1));
        // Scans every entry except the last in m_orders. start becomes the list position of the
        // header at lasttouched, and stays 0 if that index is not a header.
        for (int i=0;i< app().m_orders.size()-1;i++) {
            if (app().m_orders.get(i).itemno==-1){
                list.add(app().m_orders.get(i).line[0]);
            if (i== app().lasttouched)start=list.size()-1;}}
        adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1 = (Spinner) findViewById(R.id.LLspinner1);
        sp1.setAdapter(adapter1);

        sp1.setSelection(start);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                spfrom = position;
                // Preselects the next entry as the end of the range, and leaves 'to' alone when
                // the last entry is chosen. Selection callbacks arrive after onCreate returns, by
                // which time sp2 is assigned.
                if (spfrom<list.size()-1) sp2.setSelection(spfrom+1);
            }
            public void onNothingSelected(AdapterView<?> arg0) { }});
        sp2 = (Spinner) findViewById(R.id.LLspinner2);
        sp2.setAdapter(adapter1);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                spto = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        exit = (Button) findViewById(R.id.LLbutton1);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                int from = 0, to = 0;
                short dayno;
                // Requires a non-empty list: with no header entries the positions are -1 and
                // list.get fails.
                spfrom = sp1.getSelectedItemPosition();
                spto = sp2.getSelectedItemPosition();
                for (int i=0;i< app().m_orders.size()-1;i++) {
                    if (app().m_orders.get(i).itemno==-1){
                        // Names are compared by reference, which matches because list holds the
                        // same String objects read from line[0]. Headers with equal text but
                        // separate objects are therefore still told apart. If nothing matches, the
                        // bound stays 0.
                        if (list.get(spfrom)== app().m_orders.get(i).line[0])
                            from= app().m_orders.get(i).Custno;
                        if (list.get(spto)== app().m_orders.get(i).line[0])
                            to= app().m_orders.get(i).Custno;
                    }
                }
                // The day number is read from GetYwd_date before init_loading runs, and the Intent
                // carries it as an int.
                dayno = app().GetYwd_date().day;
                app().init_loading();
                Intent intent = new Intent(context, Loading_List.class);
                intent.putExtra("from", from);
                intent.putExtra("to", to);
                intent.putExtra("Dayno", (int)dayno);
                startActivity(intent);
                finish();
            }});
    }}
