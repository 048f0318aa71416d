/*
 * Scans every customer record in the current week file on a background task and builds a
 * plain-text report of customers with changed details, payments, cancellations or order items,
 * then shows it in a scrolling text view. onCreate checks read permission, may wire a print
 * button, puts a fresh Weekfile in GlobalData.Weekf[0] and starts LongOperation. doInBackground
 * copies and opens the file, walks customer numbers from Cust_Min to Cust_Max, publishes
 * percentage progress and appends to one string. onPostExecute shows the string, hides the
 * progress bar, calls DBErrors and re-enables rotation, which onPreExecute locked for the length
 * of the scan.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

public class Check_for_changes extends AppCompatActivity{
    Context context;

    TextView text;
    ProgressBar pb;
    /**
     * Formats money with exactly two decimals, so a payment of 3.5 prints as 3.50; used for
     * payments, day payments and cheques.
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    int LLfrom,LLto;

    Button Print;
    /**
     * Line separator for every report line and for the five-line trailer sent to the printer.
     */
    String eol="\n";

    public static final int WAIT_DIALOG=10000;
    /**
     * Built during field initialisation, so its constructor runs before onCreate; an AsyncTask
     * instance can be executed only once, and onCreate executes it once per activity instance.
     */
    public LongOperation longOperation = new LongOperation(this) ;

    /**
     * Shorthand used throughout for the shared GlobalData singleton that holds the week file,
     * stock list, error state and permission flags.
     */
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context=this;

        setContentView(R.layout.scrolpage);

        // Filled by onProgressUpdate during the scan and hidden in onPostExecute once the report
        // is shown.
        pb = (ProgressBar) findViewById(R.id.scrollBar);

        // Without the permission the screen closes before the file copy and the background scan.
        if(!app().alreadyhasPermissions2(this ,GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
            return;
        }


        text = (TextView) findViewById(R.id.textView1);
        // Only when the printer setting is 2 does the button get a click handler; for any other
        // value Print stays unset and the button does nothing.
        if(GlobalData.printer==2) {
            Print = (Button) findViewById(R.id.scrollButton);
            Print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Prefixes the text with ESC @ and ESC M 1 printer control sequences, and
                    // appends five line feeds after it; BT_Sender sends it.
                    GlobalData.bt_output = "\u001b@\u001bM1" + text.getText() + eol + eol + eol + eol + eol;
                    // The text sent is whatever the view holds when pressed, so pressing before
                    // the scan finishes prints the loading contents rather than the report.
                    startActivity(new Intent(Check_for_changes.this, BT_Sender.class));
                }
            });
         }

        // GlobalData.Weekf is reached both through the class here and through app() in the task,
        // so both refer to the same array; a new Weekfile replaces whatever was in slot 0 before
        // the scan starts.
        GlobalData.Weekf[0] = new Weekfile(0);
        // The string argument is never read by doInBackground; the task works only from the shared
        // Weekf[0].
        longOperation.execute("");
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////                     AsyncBackgroundTask                    /////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private class LongOperation extends AsyncTask<String, Integer, String> {

        /**
         * Shadows the activity's own context field; here it is used only to hand to DBErrors after
         * the scan.
         */
        private Context context=null;


        public LongOperation(Context context) {
            super();
            this.context = context;
            // Clears the shared error text and severity so that DBErrors at the end reports only
            // problems raised during this scan.
            GlobalData.db_error = "";
            GlobalData.db_error_severity = 0;

        }

        @Override
        protected void onPreExecute() {
            // Locks the current orientation so a rotation does not recreate the activity while the
            // task still writes into this instance's text view and progress bar.
            allowOrientation(false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result means no customer qualified, or an exception came before anything
            // was appended; a partial report from a failed scan is shown as it stands.
            if (result.length()==0)
                text.setText(" NO CHANGES TO LIST ");
            else
                text.setText(result);
            pb.setVisibility(View.GONE);

            app().DBErrors(context);

            allowOrientation(true);
        }


        @Override
        protected String doInBackground(String... params) {
            // Accumulates the whole report by string concatenation; one block per listed customer,
            // each ended by a dashed separator.
            String How_is="";
            int CUSTNO,icust_no,display_x,no_custs,cust_min,cust_max;
            int idx,n_items,i,day;
            boolean [] section_changed;
            boolean change;
            int nxt_status=729;

            try
            {
               // Copies the week file from the sdcard Milk folder into the data folder, then opens
               // that copy by the same file name.
               app().Weekf[0].CopyfiletoMemory(app().mysdcard+"Milk/"+GlobalData.week_filename);
               app().Weekf[0].Openfile(app().data_folder+GlobalData.week_filename);

                cust_min=app().Weekf[0].Cust_Min();
                cust_max=app().Weekf[0].Cust_Max();
                // Inclusive count of customer numbers, e.g. Cust_Min 1 and Cust_Max 200 give 200,
                // used as the divisor for progress.
                no_custs=cust_max-cust_min + 1 ;
                section_changed=new boolean [5];
                for(CUSTNO=cust_min;CUSTNO<=cust_max;CUSTNO++) {
                    if(CUSTNO==nxt_status) {
                        nxt_status+=10;
                    }
                    // A false return skips that number entirely, with no progress update and no
                    // report entry.
                    if (app().Weekf[0].Read_Data(CUSTNO)) {
                        icust_no=CUSTNO-cust_min;
                        // Percentage of the range passed, truncated: with cust_min 1 and 200
                        // numbers, customer 101 gives icust_no 100 and 100*100/200 = 50; the last
                        // number gives 99, so the bar never reports 100.
                        publishProgress((int) (((float)icust_no * 100) / no_custs));

                        // Customers whose first name line starts with '*' are left out, as are
                        // records with both name lines empty.
                        if (! app().Weekf[0].customer.getname1().startsWith("*") && (! app().Weekf[0].customer.getname1().isEmpty() || ! app().Weekf[0].customer.getname2().isEmpty())) {
                            change = false;

                            // section_changed is allocated once outside the customer loop, so each
                            // of the five flags is reset here for every customer before being set
                            // from that customer's item change values.
                            for (display_x = 0; display_x < 5; display_x++)
                            {
                                section_changed[display_x] = false;
                                if( app().Weekf[0].customer.week[display_x] != null)
                                {
                                    for (idx = 0, n_items = app().Weekf[0].customer.week[display_x].getN_items(); idx < n_items; idx++) {
                                        if (app().Weekf[0].customer.week[display_x].items[idx].change != 0) {
                                            section_changed[display_x] = change = true;
                                        }
                                    }
                                }
                            }

                            // No last-week position and a zero c_ucn is treated as a newly added
                            // customer, which is always listed.
                            if(app().Weekf[0].customer.c_lastweeksposition==0 && app().Weekf[0].customer.c_ucn==0)
                                change=true;

                            if(app().Weekf[0].customer.wasPrintChanged())
                                change=true;

                            if(app().Weekf[0].customer.wasPaymentChanged())
                                change=true;

                            if(app().Weekf[0].customer.wasChequeChanged())
                                change=true;

                            if(app().Weekf[0].customer.wasPaymentReset())
                                change=true;

                            if(app().Weekf[0].customer.wasPaybyPaypalChanged())
                                change=true;

                            if(app().Weekf[0].customer.wasSMSInvoicesChanged())
                                change=true;

                            // Checks cancel slots 1 to 3 only while no other condition has already
                            // marked the customer; once change is true the remaining slots are
                            // skipped.
                            for (idx = 1; idx < 4 ; idx++)
                            {
                                if(change==false)
                                {
                                    if(app().Weekf[0].customer.wasCancelChanged(idx))
                                        change=true;
                                }
                            }

                            if (change) {
                                // Header uses the offset from cust_min, not the record number:
                                // with cust_min 1, customer 5 is printed as 4.
                                How_is+=icust_no+" "+app().Weekf[0].customer.getnicename()+eol;

                                if(app().Weekf[0].customer.c_lastweeksposition==0 && app().Weekf[0].customer.c_ucn==0) // no position last week - newly added customer
                                {
                                  How_is+="     NEW NAME = "+ app().Weekf[0].customer.name[0]+eol;
                                  How_is+="  NEW ADDRESS = "+ app().Weekf[0].customer.name[1]+eol;
                                  How_is+="  NEW DETAILS = "+ app().Weekf[0].customer.c_details+eol;
                                  How_is+="  CollectFlag = "+ app().Weekf[0].customer.c_flags.collection +eol;
                                }

                                if(app().Weekf[0].customer.wasPrintChanged()) {
                                    How_is+="     PRINT NAME/ADDRESS Changed "+eol;
                                }

                               // Name, address, details, phone, mobile, email, collect-flag and
                               // email-invoice changes are printed only here; they do not set
                               // change, so they appear only when one of the conditions above
                               // already listed the customer.
                               if (app().Weekf[0].customer.wasNameChanged())
                                 How_is+="     NEW NAME = "+ app().Weekf[0].customer.name[0]+eol;


                               if(app().Weekf[0].customer.wasAddressChanged())
                                 How_is+="  NEW ADDRESS = "+ app().Weekf[0].customer.name[1]+eol;


                               if(app().Weekf[0].customer.wasDetailsChanged())
                                 How_is+="  NEW DETAILS = "+ app().Weekf[0].customer.c_details+eol;


                               if(app().Weekf[0].customer.wasTeleChanged())
                                 How_is+="   NEW TEL No = "+ app().Weekf[0].customer.c_tele+eol;


                               if(app().Weekf[0].customer.wasMobileChanged())
                                 How_is+="   NEW MOB No = "+ app().Weekf[0].customer.c_tele2+eol;


                               // An email change is reported only while the customer still has a
                               // non-empty address.
                               if (app().Weekf[0].customer.email_address.length() > 0)
                                {
                                   if (app().Weekf[0].customer.wasEmailChanged())
                                     How_is+="   NEW EMAIL  = "+ app().Weekf[0].customer.email_address+eol;

                                }


                              if(app().Weekf[0].customer.wasCollectFlagChanged())
                                How_is+="  CollectFlag = "+ app().Weekf[0].customer.c_flags.collection+eol;


                              if(app().Weekf[0].customer.wasSMSInvoicesChanged())
                                {
                                  if(app().Weekf[0].customer.hasSMSInvoice())
                                    How_is+= "  SMS invoives - Yes"+eol;
                                  else
                                    How_is+= "  SMS invoives - No"+eol;
                                }

                                if(app().Weekf[0].customer.wasPaybyPaypalChanged())
                                {
                                  if(app().Weekf[0].customer.hasPaybyPaypal())
                                    How_is+= "  Via PayPal - Yes"+eol;
                                  else
                                    How_is+= "  Via PayPal - No"+eol;
                                }

                                if(app().Weekf[0].customer.wasEmailInvoicesChanged())
                                {
                                    if(app().Weekf[0].customer.hasEmailInvoices())
                                       How_is+= "  Email Invoice - Yes"+eol;
                                    else
                                       How_is+= "  Email Invoice - No"+eol;
                                }

                                // Reports each changed cancel slot; matches needs the whole
                                // Cancel_Line text to equal Blank, in which case the slot is shown
                                // as reset.
                                for (idx = 1; idx < 4 ; idx++)
                                {

                                    if(app().Weekf[0].customer.wasCancelChanged(idx))
                                    {
                                       if( Calendar_utils.Cancel_Line(idx).matches("Blank") )
                                           How_is+="  Cancel "+ idx +" Reset"+eol;
                                       else
                                       {
                                        How_is+="  "+Calendar_utils.Cancel_Line(idx)+eol;
                                        // Order-on-return lines are printed only when the cancel
                                        // is set and both oor and oor_change are positive; the
                                        // per-slot arrays are zero-based, hence idx-1.
                                        if( app().Weekf[0].customer.c_cancel_Data[idx].cancel_set )
                                        { if( app().Weekf[0].customer.c_cancel_Data[idx].oor > 0 )
                                            if( app().Weekf[0].customer.c_cancel_Data[idx].oor_change > 0 )
                                             {   How_is+="   Order on Return"+eol;
                                                 // Item numbers start at 1, so item-1 indexes the
                                                 // stock list; the name and quantity go through
                                                 // Justify with widths 24 and 5.
                                                 for(int CN=0;CN< app().Weekf[0].customer.n_order_on_return[idx-1];CN++)
                                                     How_is+= app().Justify('R', app().Weekf[0].stock[ app().Weekf[0].customer.c_order_on_return[idx-1][CN].item-1].itm.trim(), 24)+
                                                              app().Justify('R', Integer.toString( app().Weekf[0].customer.c_order_on_return[idx-1][CN].qty),5)+eol;
                                             }
                                        }
                                       }
                                    }
                                }

                                for (idx = 0; idx < 5; idx++)
                                {
                                    if (section_changed[idx]) {
                                        switch (idx) {
                                            case 0:
                                                How_is+="  Standing Order"+eol;
                                                break;
                                            case 1:
                                                How_is+="  This Week"+eol;
                                                break;
                                            case 2:
                                                How_is+="  "+Calendar_utils.Cancel_Line(1)+eol;
                                                break;
                                            case 3:
                                                How_is+="  "+Calendar_utils.Cancel_Line(2)+eol;
                                                break;
                                            case 4:
                                                How_is+="  "+Calendar_utils.Cancel_Line(3)+eol;
                                                break;
                                            default:
                                        }
                                    }

                                    if ( app().Weekf[0].customer.week[idx] != null) {
                                        for (i = 0, n_items = app().Weekf[0].customer.week[idx].getN_items(); i < n_items; i++) {
                                            if ( app().Weekf[0].customer.week[idx].items[i].change != 0) {
                                                // A change value of -1 prints the whole seven-day
                                                // row for the item; any other non-zero value prints
                                                // only the days where changed(day) is true, one line
                                                // per day.
                                                if ( app().Weekf[0].customer.week[idx].items[i].change == -1) {
                                                    // itemno is one-based like the order-on-return
                                                    // items, so itemno-1 selects the stock name, passed
                                                    // to Justify with width 20 for the row.
                                                    How_is+=" "+app().Justify('R', app().Weekf[0].stock[ app().Weekf[0].customer.week[idx].items[i].itemno - 1].itm.trim(), 20)+" ";
                                                    for (day = 0; day < 7; day++)
                                                        How_is+= app().Weekf[0].customer.week[idx].items[i].display(day) + " ";
                                                    How_is+=eol;
                                                } else {
                                                    for (day = 0; day < 7; day++) {

                                                        if( app().Weekf[0].customer.week[idx].items[i].changed(day)) {

                                                            How_is+=app().Justify('R', app().Weekf[0].stock[ app().Weekf[0].customer.week[idx].items[i].itemno - 1].itm.trim(), 20)+" "
                                                                    +Calendar_utils.Week_Day(day)+" ";

                                                            How_is+= app().Weekf[0].customer.week[idx].items[i].display(day)+eol;
                                                        }
                                                    }

                                                }

                                            }
                                        }
                                    }
                                }

                                // The payment-reset banner is printed before the payment block and
                                // independently of it.
                                if(app().Weekf[0].customer.wasPaymentReset())
                                   How_is+="   ****** PAYMENT RESET ******"+eol;

                                if(app().Weekf[0].customer.wasPaymentChanged())
                                {
                                     // c_paydate is stored as a day number and converted to a date
                                     // string by Calendar_utils.
                                     How_is+="       Paid on "+Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate)+eol;
                                     // Multi-day payers get one line per weekday for each non-zero
                                     // day payment, day cheque and day token count; single payers
                                     // get the total paid, the cheque amount if non-zero, and the
                                     // token count.
                                     if(app().Weekf[0].customer.isMulti_Day_Payer())
                                     {
                                         for(idx=0;idx<7;idx++)
                                         {
                                             if(app().Weekf[0].customer.c_daypay[idx]!=0)
                                             {
                                                 How_is+="   "+Calendar_utils.Week_Day(idx)+" "+twoPlaces.format(app().Weekf[0].customer.c_daypay[idx]);
                                                 How_is+=eol;
                                             }

                                             if(app().Weekf[0].customer.c_daychk[idx]!=0)
                                             {
                                                 How_is+="   CK= "+twoPlaces.format(app().Weekf[0].customer.c_daychk[idx]);
                                                 How_is+=eol;
                                             }
                                             if(app().Weekf[0].customer.c_tokens.tokens[idx]!=0)
                                             {
                                                 How_is+="   TK= "+(int)app().Weekf[0].customer.c_tokens.tokens[idx];
                                                 How_is+=eol;
                                             }
                                         }
                                     }
                                     else {
                                        if (app().Weekf[0].customer.c_cheque == 0) {
                                           How_is+= "       Paid = "+twoPlaces.format(app().Weekf[0].customer.c_paid)+eol;
                                        } else {
                                           How_is+="       Paid = "+twoPlaces.format( app().Weekf[0].customer.c_paid) + " By Cheque "
                                                   +twoPlaces.format( app().Weekf[0].customer.c_cheque)+eol;
                                        }
                                        if (app().Weekf[0].customer.d_flags.tokens != 0) {
                                           How_is+="     Tokens = "+ (int) app().Weekf[0].customer.d_flags.tokens;
                                           How_is+=eol;
                                        }
                                     }

                                     // Only reached when the payment also changed; a cheque change
                                     // with no payment change marks the customer but prints
                                     // nothing here.
                                     if(app().Weekf[0].customer.wasChequeChanged())
                                         How_is+="   ***CHEQUE VALUE CHANGED ***"+twoPlaces.format( app().Weekf[0].customer.c_cheque)+eol;
                                }
                                // Ends the customer's block in the report.
                                How_is+="  ---------------------------"+eol;
                            }
                        }
                    }
                }

                // Reached only when the loop finishes; an exception jumps straight to the catch,
                // past this call.
                app().Weekf[0].Closefile();

            }
            catch(Exception e)
            {
                // The exception message is passed to BIG_ERROR with a prefix, and whatever was
                // appended to How_is so far is still returned and shown.
                front.BIG_ERROR("BACKGROUND_PROC "+e.getMessage());
            }

            return How_is;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the truncated percentage from publishProgress.
            pb.setProgress(values[0]);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////                     AsyncBackgroundTask end                /////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void allowOrientation(boolean allow) {
        // SENSOR lets the device rotate again; NOSENSOR keeps the current orientation regardless
        // of the sensor.
        if (allow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }


/////////////////////////////////////////////////////////////////////////
//    /////  PERMISSIONS
/////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

      // Records the outcome by request code, which must be a valid index into permission_granted;
      // it counts as granted only when at least one result exists and the first is
      // PERMISSION_GRANTED.
      app().permission_granted[requestCode]=((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED ));
    }


}
