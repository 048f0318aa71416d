/*
 * Edits one number and writes it back to the customer data, in one of four modes picked from the
 * intent extras: a token count, a weekly item quantity, an order-on-return line quantity, or a van
 * load count. onCreate copies the extras into static fields and reloads Weekf[0] if it holds
 * another customer. It then fills the title, label and edit box for the mode and wires the
 * buttons. Enter updates the in-memory records and, for tokens and order-on-return lines, writes
 * bytes into the open RandomAccessFile fstream[f] at computed offsets. It then sets the result and
 * finishes; weekly quantities go through change_quantity, which also keeps the delivery list
 * m_orders in step.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class Value_Input_Activity extends Activity {
    Button Back, Enter, Cancel;
    TextView vin;
    TextView cin;
    static EditText Edit;
    ImageButton Minus, Plus;
    /**
     * Static, so the listeners and change_quantity read the same mode and position values; they
     * also outlive this activity instance.
     */
    static int entryvalue, item, ft, itemno, day, daypos, pos, lispos, cancelno, tokens;
    static boolean tokeninput;
    DecimalFormat threePlaces = new DecimalFormat("0.000");
    Context context;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent passed = getIntent();
        app().custno = passed.getIntExtra("custno", 0);
        ft = passed.getIntExtra("ft", 1);
        itemno = passed.getIntExtra("itemno", 0);
        day = passed.getIntExtra("day", 1);
        daypos = passed.getIntExtra("DayName", 0);
        // The -1 default tells change_quantity to search m_orders for the row itself, starting at
        // lasttouched.
        lispos = passed.getIntExtra("ListPos", -1);  //must be minus one
        tokens = passed.getIntExtra("tokens", 0);
        cancelno = passed.getIntExtra("cancelno", 0);
        tokeninput = passed.getBooleanExtra("tokeninput", false);
        if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }
        app().log_changes(false);
        // Customer data is reloaded only when Weekf[0] holds a different customer; a fresh
        // t_customer is built before Read_Data fills it.
        if (GlobalData.Weekf[0].savecustno != app().custno) {
            GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0], 0);
            GlobalData.Weekf[0].Read_Data(app().custno);
        }
        context = this;   //Create a Context for the Application's current state.
        setContentView(R.layout.iteminput);  // Associate layout file
        Cancel = (Button) this.findViewById(R.id.val_cancel);
        cin = (TextView) findViewById(R.id.Value_Cust);
        Edit = (EditText) findViewById(R.id.EditText01);
        // Pressing the keyboard Enter key reuses the Enter button handler; returning false lets
        // the EditText process the key as well.
        Edit.setOnKeyListener(// will not be called if value is changed by buttons
                new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                            Enter.performClick();
                        }
                        return false;
                    }
                });

        String str = "-";
        if (tokeninput) {
            setTitle("Token Input");
            cin.setText("");
            str = tokens == 0 ? "" : Integer.toString(tokens);
        } else {
            // Converts the round-relative day into a weekday index 0..6 with wrap-around, e.g. day
            // 3 with start_day 6 gives 3+6-1=8, then 8-7=1, which is MON.
            pos = day + GlobalData.Weekf[0].c_round.start_day - 1;
            if (pos > 6) pos = pos - 7;
            String[] DayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
            // ft > -1 edits a weekly item; otherwise a customer number selects an order-on-return
            // row, and customer 0 means load entry.
            if (ft > -1) {
                item = app().Weekf[0].customer.week[ft].items[itemno].itemno;

                setTitle(app().Weekf[0].customer.getname1() + " / " + DayNames[pos]);
                cin.setText(app().Weekf[0].stock[item - 1].itm.trim() + " / " + threePlaces.format(app().Weekf[0].customer.week[ft].items[itemno].getActualPrice()));
                str = app().Weekf[0].customer.week[ft].items[itemno].display(day);
                entryvalue = app().Weekf[0].customer.week[ft].items[itemno].quant[day];
            } else if (app().custno > 0) {
                item = app().Weekf[0].customer.c_order_on_return[cancelno - 1][lispos].item;
                setTitle(app().Weekf[0].customer.getname1());
                cin.setText(app().Weekf[0].stock[item - 1].itm);
                entryvalue = app().Weekf[0].customer.c_order_on_return[cancelno - 1][lispos].qty;
                str = Integer.toString(entryvalue);
            } else {
                setTitle("Enter Load (del quant=" + tokens + ")");
                cin.setText(app().Weekf[0].stock[itemno - 1].itm);
                Cancel.setVisibility(View.GONE);
                str = "-";
            }
        }
        // The placeholder displays "-", "Can" and "??" leave the box empty so a fresh number can
        // be typed.
        if (str == "-" || str == "Can" || str == "??")
            Edit.setText("");
        else
            Edit.setText(str);

        Minus = (ImageButton) findViewById(R.id.Minus);  //create + and - buttons that work on edit text.
        // Decrements only positive values, so the button never takes the number below zero; an
        // empty box stays empty and non-numeric text is cleared.
        Minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String quant;
                try {
                    quant = Edit.getText().toString();
                    if (quant.length() > 0) {
                        int newval = Integer.valueOf(quant);
                        if (newval > 0) {
                            --newval;
                            quant = Integer.toString(newval);
                            Edit.setText(quant);
                        }
                    }
                } catch (NumberFormatException e) {
                    Edit.setText("");
                }
            }
        });

        Plus = (ImageButton) findViewById(R.id.Plus);
        Plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String quant;
                try {
                    quant = Edit.getText().toString();
                    // An empty box counts as 0, so the first press shows 1.
                    if (quant.length() == 0) quant = "0";
                    int newval = Integer.valueOf(quant);
                    ++newval;
                    quant = Integer.toString(newval);
                    Edit.setText(quant);
                } catch (NumberFormatException e) {
                    Edit.setText("");
                }
            }
        });

        Back = (Button) this.findViewById(R.id.val_back);
        Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        if (tokeninput) Cancel.setVisibility(View.GONE);
        Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When ft is -1 it puts 0 in the box and only shows Enter as pressed, without
                // running its handler; for weekly items it stores the cancelled() marker at once.
                if (ft == -1) {
                    Edit.setText("0");
                    Enter.setPressed(true); // graphical;
                    Enter.invalidate();
                } else change_quantity(lispos, ft, itemno, constants.cancelled(), day);
            }
        });

        Enter = (Button) this.findViewById(R.id.val_enter);
        Enter.setOnClickListener(new View.OnClickListener() {
            public synchronized void onClick(View v) {
                long offset = 0;
                int f = app().Weekf[0].fileno;
                short quantity;
                String quant1 = Edit.getText().toString();
                // An empty box is stored as 0.
                if (quant1.length() == 0) quant1 = "0";
                app().Weekf[0].customer.changed = true;
                if (tokeninput) {
                    app().Log_Payment("Token " + quant1);
                    int tokenval = Integer.valueOf(quant1);
                    // Values above max_valid are refused with a 500 ms vibration and a cleared
                    // box, and the activity stays open.
                    if (tokenval > GlobalData.max_valid) {
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                        Edit.setText("");
                        return;
                    }
                    // Multi-day payers keep one token byte per weekday, indexed by today's day
                    // minus one. When no block exists yet (offsettodata is 0), make_gap reserves 8
                    // bytes and add_token records where they are. The byte is then written at that
                    // offset plus the day index.
                    if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                        app().Weekf[0].customer.c_tokens.tokens[app().GetYwd_date().day - 1] = Int_to_Byte(tokenval);
                        offset = app().Weekf[0].customer.c_tokens.offsettodata;
                        if (offset == 0) {
                            offset = app().Weekf[0].make_gap((int) offset, 8);
                            app().Weekf[0].customer.c_tokens.add_token(offset);
                        }
                        app().Weekf[0].customer.setPaymentChanged();
                        app().Weekf[0].customer.d_flags.setPayday();
                        try {
                            app().fstream[f].seek(offset + app().GetYwd_date().day - 1);
                            app().fstream[f].writeByte(app().Weekf[0].customer.c_tokens.tokens[app().GetYwd_date().day - 1]);
                        } catch (IOException e) {
                            front.BIG_ERROR("EXCEPT SETPAYDAY");
                        }
                    } else { // single day payer
                        // Single-day payers keep one token byte, stored 4 bytes past the d_flags
                        // index in the file.
                        app().Weekf[0].customer.d_flags.tokens = Int_to_Byte(tokenval);
                        try {
                            app().fstream[f].seek(app().Weekf[0].customer.d_flags.index_to_dflags + 4);
                            app().fstream[f].writeByte(app().Weekf[0].customer.d_flags.tokens);
                            app().Weekf[0].customer.setPaymentChanged();
                            app().Weekf[0].customer.d_flags.setPayday();
                        } catch (IOException e) {
                            front.BIG_ERROR("EXCEPT SETPAYDAY");
                        }
                    }
                    setResult(RESULT_OK);  //changed
                    finish();
                } else if (ft > -1) {
                    try {
                        // Text outside the short range throws here and is swallowed, so the
                        // activity stays open with no change.
                        quantity = Short.valueOf(quant1);
                        if (quantity > GlobalData.max_valid) {
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                            Edit.setText("");
                            return;
                        }
                        change_quantity(lispos, ft, itemno, quantity, day);
                        setResult(RESULT_OK);  //changed
                    } catch (NumberFormatException e) {
                    } //default return is 0 aka no change;
                } else {
                    if (app().custno == 0) {
                        // Load mode stores the count against the stock item and also in column 2
                        // of the loading list row. A count outside the short range changes nothing.
                        try {
                            quantity = Short.valueOf(quant1);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // The load count goes into the stock record's read_custno field and
                        // through write_stock_vanLoad, then Read_Data runs with itemno.
                        app().Weekf[0].stock[itemno - 1].read_custno = quantity;
                        app().Weekf[0].write_stock_vanLoad(itemno - 1, quantity);
                        app().Weekf[0].Read_Data(itemno);
                        app().loading[lispos][2] = quantity;
                        setResult(RESULT_OK);  //changed
                        finish();
                    } else {
                        try {
                            offset = app().Weekf[0].customer.oor_offsettodata[cancelno - 1];
                            // Byte.valueOf accepts only -128..127; anything else throws, falls to
                            // the outer catch and returns RESULT_CANCELED without finishing.
                            app().Weekf[0].customer.c_order_on_return[cancelno - 1][lispos].qty = Byte.valueOf(quant1);

                            // Each row takes 3 bytes after the block start, and the quantity byte
                            // is written at offset plus (lispos+1)*3, e.g. row 0 at offset+3 and
                            // row 2 at offset+9.
                            offset = offset + (lispos + 1) * 3; // item-3, qty-2,dow-1,nline-0
                            try {
                                app().fstream[f].seek(offset);
                                app().fstream[f].writeByte(app().Weekf[0].customer.c_order_on_return[cancelno - 1][lispos].qty);
                                // c_cancel_Data is indexed by cancelno itself, while the
                                // order-on-return arrays use cancelno-1.
                                app().Weekf[0].customer.c_cancel_Data[cancelno].set_oor_changed((byte) 1);
                                app().Weekf[0].customer.setCancelChanged(cancelno);
                                setResult(RESULT_OK);  //changed
                                finish();
                            } catch (NumberFormatException e) {
                            }
                        } catch (Exception e) {
                            front.BIG_ERROR("EXCEPT in Add Oor_toCust");
                            setResult(RESULT_CANCELED);
                        }
                    }
                }
            }
        });
    }

    /**
     * putQuant decides the result: true gives RESULT_OK, false gives RESULT_CANCELED, and the
     * activity finishes either way. Only when opened from the delivery list, and only for today's
     * day in week 1, is the matching m_orders row rewritten or a new one inserted.
     */
    private void change_quantity(int listpos, int ft, int itemno, short quantity, int day) {
        if (app().Weekf[0].customer.week[ft].items[itemno].putQuant(quantity, day)) {
            if (app().from_delivery_list) {
                if (listpos == -1) {
                    listpos = app().lasttouched;
                    // Scans forward from lasttouched over this customer's rows until the item
                    // matches; it stops at the list end or at another customer's row, which then
                    // becomes the insert position.
                    while (listpos < app().m_orders.size() && app().custno == app().m_orders.get(listpos).Custno && app().m_orders.get(listpos).itemno != itemno)
                        ++listpos;
                }
                // day is zero-based here, so it is compared with today's day number minus one.
                if (day == (app().GetYwd_date().day - 1) && ft == 1) {

                    // A row is reused only if the scan stopped inside the list on a good_item;
                    // otherwise a new Order is inserted at listpos.
                    if (listpos != app().m_orders.size() && app().m_orders.get(listpos).good_item()) {
                        Order ord = app().m_orders.get(listpos);
                        short itemn = app().Weekf[0].customer.week[1].items[itemno].itemno;
                        if (app().Weekf[0].stock[itemn - 1] == null)
                            ord.line[0] = "Report Bad Item";
                        else {
                            ord.line[0] = "\t" + app().Weekf[0].customer.week[1].items[itemno].display(day) + "\t\t" + app().Weekf[0].stock[itemn - 1].itm;
                            // Marks the row with "g" when the week 1 quantity for the day differs
                            // from week 0, or when week 0 has no such item.
                            if (app().Weekf[0].customer.week[0] != null && app().Weekf[0].customer.week[0].items[itemno] != null) {
                                if (app().Weekf[0].customer.week[ft].items[itemno].quant[day] != app().Weekf[0].customer.week[0].items[itemno].quant[day])
                                    ord.line[1] = "g";
                            } else ord.line[1] = "g";

                            app().cust_changed[app().custno] = true;
                        }
                    } else { // need to insert one
                        Order ord = new Order();
                        ord.Custno = app().custno;
                        ord.itemno = itemno;
                        ord.line[0] = "\t" + app().Weekf[0].customer.week[1].items[itemno].display(day) + "\t\t" + app().Weekf[0].stock[item - 1].itm;
                        ord.line[1] = "g";
                        app().cust_changed[app().custno] = true;
                        app().m_orders.add(listpos, ord);
                    }
                }
            }
            setResult(RESULT_OK);  //changed
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Records per request code whether the first requested permission was granted; an empty
        // result counts as not granted.
        app().permission_granted[requestCode] = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps 128..255 onto -128..-1 so the value fits a signed byte, e.g. 200 becomes -56; values up
     * to 127 are cast unchanged.
     */
    public byte Int_to_Byte(int b) {
        if (b > 127) return (byte) (b - 256);
        else return (byte) b;
    }
}
