/*
 * Lets the user pick a stock item, then applies the choice to the customer data held in the
 * GlobalData singleton. The list is either a collapsible tree built from app().m_typesubtype or a
 * flat list of numbered entries from Weekf[0].stock. onCreate reads the caller's extras, builds
 * `items` and binds it to FunnyLookingAdapter2. Clicking a heading row opens or closes it and
 * rebuilds the list. Clicking an item row records savepos and starts Additem_YesNo. On RESULT_OK,
 * onActivityResult acts according to `mode` and `ft`: it edits a week's items, adds an
 * order-on-return entry to memory and file, or opens Cust_Who_Get.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Additem extends AppCompatActivity {
    ListView itemList;

    private ArrayList<AddItemDisplay> items;
    /**
     * ft is the week index that new items go into; -1 selects the order-on-return branch in
     * onActivityResult.
     */
    int count,ft;
    int quanttoaddonday,day,mode;
    /**
     * List position passed in as "lispos"; in the order-on-return branch it is the slot index
     * within c_order_on_return and also sets the file offset of the entry.
     */
    int position;
    Context context;
    TextView selection;
    boolean got_type_info=false;
    private FunnyLookingAdapter2 m_adapter;
    /**
     * Static, so it keeps its value across instances; it is only assigned when ft is -1, which is
     * the only case that reads it.
     */
    public static int cancel_no;
    /**
     * Index into `items` of the last item row clicked; onActivityResult reads items.get(savepos)
     * to learn which item was confirmed.
     */
    int savepos;
    boolean who_uses=false;
    public GlobalData app(){return GlobalData.getInstance();}

    /**
     * A row is included when its entry has link -1 or the entry at index `link` is open. Each row
     * is indented with one tab per `tabs`, so tabs=2 gives "\t\t" before the label. backlink keeps
     * the m_typesubtype index so a click can toggle that entry.
     */
    public void make_item_list_for_types()
    {
        int i,n;
        short link;
        String line1;

        items= new ArrayList<>();
        Boolean open;
        for(i=0;i<app().m_typesubtype.size();i++) {
            open=false;
            link=app().m_typesubtype.get(i).link;
            // `link` indexes the same m_typesubtype list, so it must be a valid index whenever it
            // isn't -1.
            if (link!=-1)open=app().m_typesubtype.get(link).isOpen();
            if(app().m_typesubtype.get(i).link==-1 || open) {
                AddItemDisplay newItem = new AddItemDisplay();
                newItem.item=app().m_typesubtype.get(i).item;
                line1="";
                for(n=0;n<app().m_typesubtype.get(i).tabs;n++)line1+="\t";
                newItem.backlink=(short)i;
                // item > 0 marks a selectable item; zero or negative marks a heading, shown with
                // "[+] " when closed and "[-] " when open.
                if(newItem.item>0)newItem.line=line1+app().m_typesubtype.get(i).line;
                else if(app().m_typesubtype.get(i).isClosed())newItem.line=line1+"[+] "+app().m_typesubtype.get(i).line;
                else newItem.line=line1+"[-] "+app().m_typesubtype.get(i).line;

                items.add(newItem);
            }
        }

    }
    /**
     * Flat list fallback. It skips the last three stock slots, null slots, names starting with '*'
     * or a space, and empty names. backlink is left unset, which is harmless because got_type_info
     * stays false on this path.
     */
    public void make_item_list_for_notypes()
    {
        int i;
       items= new ArrayList<>();

        for(i=0;i<app().Weekf[0].stock.length-3;i++)
            if(app().Weekf[0].stock[i]!=null && app().Weekf[0].stock[i].itm.startsWith("*")==false
                    && app().Weekf[0].stock[i].itm.startsWith(" ")==false) {
                if(app().Weekf[0].stock[i].itm.length()!=0)
                {
                    AddItemDisplay newItem=new AddItemDisplay();

                    // Rows are labelled and numbered 1-based. For example, stock[4] named "Milk"
                    // becomes "5   Milk" with item 5, so later code finds the stock slot again as
                    // item-1.
                    newItem.line=(i+1)+"   "+app().Weekf[0].stock[i].itm;
                    newItem.item=(short)(i+1);
                    items.add(newItem);
                }
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemlist);
        // finish() only schedules the close; onCreate still runs to the end.
        if (!app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ))finish();

        Intent intent = getIntent();
        ft=intent.getIntExtra("ft",1);
        quanttoaddonday=intent.getIntExtra("Quant to add",0);
        day=intent.getIntExtra("Day",0);
        position=intent.getIntExtra("lispos",-1);
        mode=intent.getIntExtra("mode",-1);
        who_uses=intent.getBooleanExtra("Who Uses",false);

        context=getApplicationContext();
       // cancel_no is read only for the order-on-return path (ft == -1), which indexes it as
       // cancel_no-1.
       if(ft==-1)cancel_no=intent.getIntExtra("cancelno",0);

        if(mode==-1)setTitle("Select Item to Add");
        else if(mode==4)setTitle("Select Item");
        else setTitle("Select New Item");

        // The customer number is captured before the type/subtype data is read. It is written back
        // to both app().custno and Weekf[0].savecustno afterwards, so both hold their earlier
        // value after the read.
        int savecustno=app().Weekf[0].savecustno;
        app().m_typesubtype= new ArrayList<>();
        if(app().Weekf[0].Read_Data(app().Weekf[0].Type_Subtype()))
        {
            // The tree is used only when the read succeeds and yields more than one entry;
            // otherwise the numbered stock list is shown.
            if(app().m_typesubtype.size()>1) {
                make_item_list_for_types();
                got_type_info = true;
            }
            else make_item_list_for_notypes();
        }
        else make_item_list_for_notypes();
        Log.d("Add Item ",String.format("Items Size = %s",Integer.toString(items.size())));
        app().custno=savecustno;
        app().Weekf[0].savecustno=savecustno;

        selection = (TextView) findViewById(R.id.selection);

        // Rows come from the adapter's own getView layout; the adapter keeps a reference to
        // `items` for counting and lookup.
        m_adapter = new FunnyLookingAdapter2(context, android.R.layout.list_content,items);

    itemList = (ListView)findViewById(R.id.list2);
    itemList.setAdapter(m_adapter);
        itemList.setFocusable(false);
        itemList.setFastScrollEnabled(true);

    itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
            selection.setText(items.get(position).line);

            savepos=position;
            short backlink=items.get(position).backlink;
           // Heading rows (item <= 0) only toggle their entry. make_item_list_for_types then
           // assigns a new list, so the new reference must be handed to the adapter through
           // contentChanged, and ensureVisible keeps the clicked row in view.
           if(got_type_info && items.get(position).item <= 0) {
              if( app().m_typesubtype.get(backlink).isOpen())
                   app().m_typesubtype.get(backlink).setClosed();
              else
                  app().m_typesubtype.get(backlink).setOpen();
              make_item_list_for_types();

              m_adapter.contentChanged(items);
               app().ensureVisible(itemList,position);
            }
            else {
                // Every item-row click asks for confirmation first; the answer returns to
                // onActivityResult with request code 1, and savepos says which row it was.
                Intent i = new Intent(context, Additem_YesNo.class);
                if (mode == -1) {
                    i.putExtra("Caption", "Add " + items.get(position).line + " ??");
                    // The price uses the customer's special-price lookup for the item number and
                    // is shown to three decimals, e.g. 1.25 becomes "1.250".
                    i.putExtra("Lin1", "Price = " + String.format("%.3f", app().Weekf[0].customer.get_special_price(items.get(position).item)));
                } else if (mode == 4) {
                    i.putExtra("Caption", "Find Who Gets " + items.get(position).line + " ??");
                } else i.putExtra("Caption", "Change to " + items.get(position).line + " ??");
                startActivityForResult(i, 1);
            }
            }


    });
           }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
       // Saving goes through GlobalData.writeBundle rather than the Bundle; restore reloads only
       // when app().m_orders is null.
       app().writeBundle(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

          if (app().m_orders== null)app().readBundle(this);
    }



    /**
     * getCount and getView read the adapter's own `item` reference instead of the superclass's
     * list, so contentChanged can swap in a rebuilt list.
     */
    static class FunnyLookingAdapter2 extends ArrayAdapter<AddItemDisplay> {

        public class ViewHolder {
            public TextView item1;

        }

        private Context ctxt;
        public LayoutInflater mInflater;
        public ArrayList<AddItemDisplay> item;

        private FunnyLookingAdapter2(Context context, int resource, ArrayList<AddItemDisplay> items) {

            super(context, resource, items);
            this.ctxt=context;
            item=items;

            mInflater=LayoutInflater.from(context);
            Log.d("Add Item ",String.format("Items Size = %s",Integer.toString(items.size())));
        }
        /**
         * Replaces the list the adapter reads and redraws; it must be called after every rebuild
         * of `items`.
         */
        public void contentChanged(ArrayList<AddItemDisplay> items)
        {item= items;
        notifyDataSetChanged();}

        public int getCount() {
            return item.size();
        }

        /**
         * Row ids are simply positions, so an id stays meaningful only until the list is rebuilt.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AddItemDisplay user = item.get(position);
            // A fresh holder is created for each call but replaced by the tagged one whenever a
            // recycled view is passed in.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.additem, parent, false);
               holder.item1 = (TextView) convertView.findViewById(R.id.additemxx);

                convertView.setTag(holder);

            } else
                holder = (ViewHolder) convertView.getTag();

            holder.item1.setText(user.line);
                // The row's TextView is tagged with the item number, so it goes with any recycled
                // view.
                holder.item1.setTag(user.item);
              holder.item1.setTextColor(Color.BLACK);
            return (convertView);
        }
        public boolean isClickable(int row, int column) {



            return true;
        }
    }
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selection.setText(items.get(position).line);
    }


    /**
     * The customer number is reset from savecustno first, so every branch works on the same
     * customer. Nothing happens unless the user confirmed with RESULT_OK.
     */
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app().custno=app().Weekf[0].savecustno;

        if(resultCode==RESULT_OK) {


            // Mode 1 replaces the item in the row WeekView.Row of week WeekView.ft.
            if (mode == 1) {
               app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem(items.get(savepos).item);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (mode == 2) {
                        setResult(Activity.RESULT_OK);
                    finish();
            } else if (mode == 3) {
                // Mode 3 splits an item at the current day. A clone of the row goes in slot n =
                // count+1, the original row and any matching week-0 entry become the new item, and
                // quantities are cleared so the new item covers today onward while the clone keeps
                // earlier days.
                day=app().GetYwd_date().day-1;
                t_items item;
                int n = app().Weekf[0].customer.week[WeekView.ft].getN_items() + 1;
                if (app().Weekf[0].customer.week[WeekView.ft].items[n] ==null)app().Weekf[0].customer.week[WeekView.ft].items[n] =new t_items(app().Weekf[0]);
                app().Weekf[0].customer.week[WeekView.ft].items[n]=app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].clone(0);
                int offset = app().Weekf[0].make_gap(0, 18);
                if (offset != 0)
                {
                    item=app().Weekf[0].customer.week[WeekView.ft].items[n];

                    item.AddItem_toCust(WeekView.ft, offset);
                }
                for (int j = 0; app().Weekf[0].customer.week[0] != null && j < app().Weekf[0].customer.week[0].getN_items(); j++)
                    if (app().Weekf[0].customer.week[0].items[j].itemno == app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno) {
                        app().Weekf[0].customer.week[0].items[j].ChangeItem(items.get(savepos).item);
                        break;
                    }
                app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem(items.get(savepos).item);
                // For example, if GetYwd_date().day is 4, days 0 to 2 are zeroed on the changed
                // row and days 3 to 6 on the clone.
                for (int j = 0; j < app().GetYwd_date().day-1; j++)
                    app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].putQuant((short) 0, j);
                for (int j = app().GetYwd_date().day-1; j < 7; j++)
                    app().Weekf[0].customer.week[WeekView.ft].items[n].putQuant((short) 0, j);


                        app().log_changes(false);
                        app().Weekf[0].savecustno = 0;
                        app().Weekf[0].Read_Data(app().custno);
                        setResult(Activity.RESULT_OK);
                        finish();
            } else if (mode == 4) {
                // Mode 4 hands the chosen item number to Cust_Who_Get instead of changing any
                // data.
                Intent intent=new Intent(context,Cust_Who_Get.class);
                intent.putExtra("item",(int)items.get(savepos).item);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }
            else if(ft>-1) {
                int i;
               int n = app().Weekf[0].customer.week[ft].getN_items();
                boolean got=false;
               // stock is indexed item-1 because item numbers are 1-based. Cash items always get a
               // new entry, so the search for an existing entry runs only for non-cash items.
               if(!app().Weekf[0].stock[items.get(savepos).item-1].cashitem) {
                   // The loop doesn't stop at the first match; each matching non-cash entry with
                   // quantity 0 on `day` gets 1, and existing quantities are left alone.
                   for (i = 0; i < n; i++) {
                       if (app().Weekf[0].customer.week[ft].items[i].itemno == items.get(savepos).item) {
                           if (!app().Weekf[0].customer.week[ft].items[i].cashItem) {
                               if (app().Weekf[0].customer.week[ft].items[i].quant[day] == 0)
                                   app().Weekf[0].customer.week[ft].items[i].putQuant((short) 1, day);
                           }
                           got = true;
                           // Result code 1, not RESULT_OK, tells the caller that an existing entry
                           // was reused.
                           setResult(1);
                       }

                   }
               }
                if(got==false) {
                    // incN_items returns the new count k, so the new entry lives at index k-1.
                    int k= app().Weekf[0].customer.incN_items(ft);
                    Log.d("*** Add Item ***  ",Integer.toString(cancel_no));
                    if (app().Weekf[0].customer.week[ft].items[k - 1] == null)
                        app().Weekf[0].customer.week[ft].items[k - 1] = new t_items(app().Weekf[0]);
                    app().Weekf[0].customer.week[ft].items[k-1].itemno = items.get(savepos).item;
                    if (app().Weekf[0].stock[items.get(savepos).item-1].cashitem) {
                        app().Weekf[0].customer.week[ft].items[k-1].cashItem = true;
                        app().Weekf[0].customer.week[ft].items[k-1].cash_day = (short) day;

                        // For cash items, quant[6] holds the day rather than a quantity, and
                        // change is a one-bit day mask: day 2 gives 1<<2 = 4.
                        app().Weekf[0].customer.week[ft].items[k-1].quant[6] = (short) day;
                        app().Weekf[0].customer.week[ft].items[k-1].change = (byte) (1 << day);
                        app().Weekf[0].customer.week[ft].items[k-1].gotSpecialPrice=false;
                        // Scans every special price for this customer; if more than one matches
                        // the item, the last one's value is kept.
                        for(i=0;i<app().Weekf[0].customer.no_special;i++)
                        {
                            if(app().Weekf[0].customer.c_special[i].item==app().Weekf[0].customer.week[ft].items[k-1].itemno)
                            {
                                app().Weekf[0].customer.week[ft].items[k-1].gotSpecialPrice=true;
                                app().Weekf[0].customer.week[ft].items[k - 1].specialprice=app().Weekf[0].customer.c_special[i].value;

                            }
                        }

                    } else {
                        // Non-cash items start with quantity 1 on `day` only when the caller
                        // passed a nonzero "Quant to add"; otherwise all days stay at their
                        // initial values.
                        if (quanttoaddonday != 0) {
                            app().Weekf[0].customer.week[ft].items[k-1].quant[day] = 1;
                            app().Weekf[0].customer.week[ft].items[k - 1].change = (byte) (1 << day);
                        }
                    }
                    int offset = app().Weekf[0].make_gap(0, 18);
                    // A zero offset from make_gap is treated as failure and reported as
                    // RESULT_CANCELED. On success the customer is reread after the change is
                    // logged.
                    if (offset != 0) {
                        app().Weekf[0].customer.week[ft].items[k-1].AddItem_toCust(ft, offset);
                        app().log_changes(false);
                        app().Weekf[0].savecustno = 0;
                        app().Weekf[0].Read_Data(app().custno);
                        setResult(Activity.RESULT_OK);
                    } else setResult(Activity.RESULT_CANCELED);
                }
               // The activity closes in every case of this branch, whatever result was set.
               finish();
            }

            else
            {
                // Order-on-return slots are indexed [cancel_no-1][position]; a slot object is
                // created only when missing and then overwritten with quantity 1 and the chosen
                // item.
                if (app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position]==null) {
                    app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position] = new t_orderonreturn();
                }

                app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].qty = 1;
                app().Weekf[0].customer.c_order_on_return[cancel_no - 1][position].item = items.get(savepos).item;
                app().Weekf[0].customer.n_order_on_return[cancel_no - 1]++;
                try {
                    // The stored count byte is three times the number of entries. Through
                    // writeByte's low-8-bit write it stays correct up to 85 entries, and 86
                    // entries (258) wraps to 2.
                    byte n_bytes = (byte) (app().Weekf[0].customer.n_order_on_return[cancel_no - 1] * 3);
                    int end = app().Weekf[0].customer.oor_offsettodata[cancel_no - 1];
                    app().fstream[0].seek(end);
                    app().fstream[0].writeByte(n_bytes);
                    // Entry for position p ends at offset + (p+1)*3. A 3-byte gap is opened
                    // at end-2, the first byte after the list, and the entry is written there.
                    end += (position+1) * 3;
                    app().Weekf[0].make_gap(end - 2, 3);
                    app().fstream[0].seek(end - 2);
                    short  item_no = items.get(savepos).item;
                    // Each entry is three bytes: the item number byte-swapped by ByteSwapper.swap,
                    // then a quantity byte of 1, which matches the times-three count above.
                    app().fstream[0].writeShort(ByteSwapper.swap(item_no));
                    app().fstream[0].writeByte(1);

                    app().Weekf[0].customer.c_cancel_Data[cancel_no].set_oor_changed((byte)1);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    // On any I/O or index failure an error is shown and RESULT_CANCELED is set,
                    // but the activity isn't finished, so the list stays open.
                    front.BIG_ERROR("Error in Add Oor_toCust");
                    setResult(RESULT_CANCELED);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
               // The grant flag is stored at the request code used as an array index, so request
               // codes must fit permission_granted.
               app().permission_granted[requestCode]
                        = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
