/*
 * Lets the user type a decimal value and returns it to the calling activity through the shared
 * GlobalData object. On creation it first makes sure the customer in Weekf[0] matches the current
 * customer number. It then takes the starting value and title either from a customer item's price
 * (for the "Cash Value" and "Weight kg" actions) or from intent extras. Enter stores the parsed
 * number in dialog_Value, marks the customer changed and finishes with RESULT_OK; Back or an empty
 * field finishes with RESULT_CANCELED.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Real_Input extends Activity {
    double input_value;
    double invoice_value;
    EditText Edit;
    int itemno, day;
    String caption, formatted;
    int ft;
    int position, entryvalue, custno;
    Button Back, Enter, Last, Cancel, Plus, Minus;
    TextView vin, cin;
    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    /**
     * Fixed US symbols keep the decimal separator a dot whatever the device locale, so the shown
     * text parses with Double.parseDouble in Enter; for example 3.5 is shown as 3.50.
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        app().log_changes(false);
        // Reload the current customer if a different one is loaded
        if (GlobalData.Weekf[0].savecustno != app().custno) {
            GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0], 0);
            GlobalData.Weekf[0].Read_Data(app().custno);
        }
        Intent intent = getIntent();
        if ("Cash Value".equals(intent.getAction())) {
            ft = intent.getIntExtra("ft", 1);
            itemno = intent.getIntExtra("itemno", -1);
            day = intent.getIntExtra("day", -1);
            position = intent.getIntExtra("ListPos",-1);
            input_value = GlobalData.Weekf[0].customer.week[ft].items[itemno].price;
            invoice_value = 0;
            // The item's stock code is offset by one into the stock array, so code 1 reads its
            // name from stock[0] for the title.
            short itemcode = GlobalData.Weekf[0].customer.week[ft].items[itemno].itemno;
            caption = GlobalData.Weekf[0].stock[itemcode - 1].itm;
        } else if ("Weight kg".equals(intent.getAction())) {
            ft = intent.getIntExtra("ft", 1);
            itemno = intent.getIntExtra("itemno", -1);
            day = intent.getIntExtra("day", -1);
            position = intent.getIntExtra("ListPos",-1);
            input_value = GlobalData.Weekf[0].customer.week[ft].items[itemno].price;
            invoice_value = 0;
            short itemcode = GlobalData.Weekf[0].customer.week[ft].items[itemno].itemno;
            caption = "Kgs of " + GlobalData.Weekf[0].stock[itemcode - 1].itm;
        }
        else {
            // Any other action takes the start value, the last invoice value and the title
            // straight from extras, with both values defaulting to 0.
            input_value = intent.getDoubleExtra("input", 0);
            invoice_value = intent.getDoubleExtra("invoice", 0);
            caption = intent.getStringExtra("Caption");
        }
        setContentView(R.layout.realinput);
        setTitle(caption);
        Edit = (EditText) findViewById(R.id.EditText02);

        // A zero start value shows an empty field rather than 0.00.
        if (input_value!=0)
            formatted = twoPlaces.format(input_value);
        else
            formatted="";
        Edit.setText(formatted);
        Back = (Button) findViewById(R.id.real_back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Last = (Button) findViewById(R.id.lastinv);
        Last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Edit.setText(twoPlaces.format(invoice_value));
                Last.setVisibility(View.GONE);
            }
        });
        // Last appears only when the invoice value is non-zero; pressing it copies that value into
        // the field and hides the button.
        if (invoice_value==0) Last.setVisibility(View.GONE);

        Enter = (Button) findViewById(R.id.real_enter);

        Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = Edit.getText().toString();
                // An empty field counts as a cancel, not as zero.
                if (s.length() == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // If the text does not parse, the exception is swallowed and nothing is
                    // stored, so the activity stays open for the user to correct the entry.
                    try {
                        app().dialog_Value = Double.parseDouble(s);
                        setResult(RESULT_OK);
                        // Setting the changed flag before finish tells the shared customer data
                        // that a value was entered; it is not set on cancel.
                        app().Weekf[0].customer.changed = true;
                        finish();
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
    }
}
