/*
 * Totals one week's collections (cash, card or cheque, and tokens) by collection day, and lists
 * the customers behind each day. onCreate reads the "type" extra and starts GetCollectionList.
 * Type 1 selects customers whose config bit is clear, type 2 those whose payment changed, and any
 * other value selects nobody. The task's background pass reads every customer from the week file,
 * adding into the pay, cheque and token arrays and the per-slot ss text. onPostExecute then builds
 * a summary table in list and a detail listing in text. The Print button, wired only when
 * GlobalData.printer is 2, hands both to BT_Sender through GlobalData.bt_output.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

public class CollectList extends AppCompatActivity {
    Context context;
    TextView list,text;
    /**
     * Formats money with exactly two decimals, so 3.5 shows as "3.50".
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    protected ProgressBar pb;
    public final static int WAIT_DIALOG = 10000;
    public static GlobalData app() {return  GlobalData.getInstance();}
    /**
     * cr and lf end each row of the summary and detail text.
     */
    public static char cr = (char) 13;
    public static char lf = (char) 10;
    /**
     * Static printer prefix, rebuilt on each Print press before it is put in front of the output.
     */
    public static String SS = "";
    Button Exit,Print;
    /**
     * Slots 0 to 6 are the round's days in order from its start day; slot 7 is the "Other" bucket
     * for single-day payers without a pay day. pay holds cash, cheque holds card or cheque
     * amounts, and token holds token counts.
     */
    double[] pay = new double [8];
    double[] cheque = new double [8];
    int[] token = new int [8];
    /**
     * The three totals run across all eight slots and feed the Totals row.
     */
    double totpay;
    double totcheque;
    int tot_token;
    int type;
    /**
     * Detail lines per slot, indexed like pay, and appended to during the background pass.
     */
    String[] ss = {"","","","","","","",""};
    /**
     * Holds the summary table until onPostExecute reuses it for the detail listing, which is what
     * Print reads afterwards.
     */
    String tt = "";
    public String eol = "\r\n";
    /**
     * An AsyncTask can be executed only once, so onCreate replaces a cancelled instance before
     * calling execute.
     */
    public GetCollectionList GetCollection = new GetCollectionList(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.collect_list);
        // Returns at once when the read permission is missing, so no views are looked up and the
        // task never starts.
        if ( !app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ) ) { finish(); return; }
        pb = findViewById(R.id.collect_listBar);
        list = findViewById(R.id.textview_Coll1);
        // A missing extra gives 0, which gets the "Last Hotsync" title but matches neither
        // selection branch, so every total stays zero.
        type = getIntent().getIntExtra("type",0);
        if ( type == 1) setTitle("Collections since Start of Week");
        else   setTitle("Collections since Last Hotsync");
        // The Print button is looked up and wired only for printer type 2; otherwise it has no
        // listener.
        if (GlobalData.printer==2) {
        Print = (Button) findViewById(R.id.Collectexit1);
        Print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Removes each line break followed by thirteen spaces, joining a detail entry's
                // amounts line onto its name line wherever that exact sequence occurs.
                String s = tt.replace(eol + "             ","");
                // ESC @ resets the printer, ESC M 1 selects the small font
                SS = (char)27 + "@" + (char)27 + "M" + "1";
                // Printer prefix, then the summary table from list, then the detail listing,
                // followed by five extra line ends.
                GlobalData.bt_output =  SS+ list.getText()+eol+ s +eol+eol+eol+eol+eol;
                Intent in_bt = new Intent(CollectList.this, BT_Sender.class);
                startActivity(in_bt);
            }

        });
        }
        Exit = (Button) findViewById(R.id.Collectexit);
        Exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        text = (TextView) findViewById(R.id.textView_coll);
        // A fresh Weekfile goes into global slot 0, and the background pass reads every customer
        // through it.
        GlobalData.Weekf[0] = new Weekfile(0);

        if ( GetCollection.isCancelled( )) GetCollection = new GetCollectionList(this);
        GetCollection.execute();
    }
    /**
     * Locks the current orientation while the task runs, so a rotation does not recreate the
     * activity whose fields the task writes into.
     */
    public  void allowOrientation(boolean canRotate) {
        if(canRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
    /**
     * Records the outcome in the shared permission_granted array, indexed by request code.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        app().permission_granted[requestCode] = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
    private class GetCollectionList extends AsyncTask<String, Integer, String> {
        private Context context;
        public GetCollectionList(Context context) {
            this.context = context;
            // Runs on construction, so each new task starts with the shared error fields cleared
            // before the week file is read.
            GlobalData.db_error = "";
            GlobalData.db_error_severity = 0;
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
            // The file is first copied from the Milk folder on external storage, then opened from
            // the app's data folder.
            app().Weekf[0].CopyfiletoMemory(app().mysdcard + "Milk/" + app().week_filename);
            app().Weekf[0].Openfile(app().data_folder +app().week_filename);
            // Used for the progress percentage: with customers 100 to 199, needed is 100 and
            // customer 150 reports (50*100)/100 = 50.
            int needed=app().Weekf[0].Cust_Max()-app().Weekf[0].Cust_Min() + 1;
            int ll=2380;
            for (int cust=app().Weekf[0].Cust_Min();cust<=app().Weekf[0].Cust_Max(); cust++) {
                if ( app().Weekf[0].Read_Data (cust)) {
                    Log.d("Milk ", "CollList"+ cust);
                    publishProgress((int)((float)((cust-app().Weekf[0].Cust_Min())*100)/needed));
                    if ( (cust)==ll ) ll+=10;
                    boolean use=false;
                    // Type 1 includes a customer only when bit 5 of Configbits[1] is not set.
                    if ( type == 1 ) { if ( !app().Weekf[0].checkbit(app().Weekf[0].customer.g_flags.Configbits[1], 5) ) use=true;  }
                    if ( type == 2 ) { use = app().Weekf[0].customer.wasPaymentChanged ( ); }
                    if ( use ) {
                        // Multi-day payers are spread over the seven round days from their per-day
                        // arrays; a detail line is written only for days with cash, cheque or
                        // tokens.
                        if (app().Weekf[0].customer.isMulti_Day_Payer()) {
                            for (int dd = 0; dd < 7; dd++) {
                                use=false;
                                double chq = app().Weekf[0].customer.c_daychk[dd];
                                // Cash is the day's payment minus its cheque part: a day payment
                                // of 12.00 with 4.00 by cheque gives 8.00 cash and 4.00 cheque.
                                double pay = app().Weekf[0].customer.c_daypay[dd]-chq;
                                if ( pay != 0) {CollectList.this.pay[dd] += pay; totpay+=pay;use=true;}
                                if (chq != 0) {CollectList.this.cheque[dd] += chq; totcheque+=chq;use=true;}
                                if ( app().Weekf[0].customer.c_tokens!= null )
                                    if ( app().Weekf[0].customer.c_tokens.tokens[dd] > 0 ) {
                                        CollectList.this.token[dd] +=  app().Weekf[0].customer.c_tokens.tokens[dd];
                                        CollectList.this.tot_token +=  app().Weekf[0].customer.c_tokens.tokens[dd];
                                        if ( app().Weekf[0].customer.c_tokens.tokens[dd] != 0 ) use=true;
                                    }
                                if ( use ) {
                                    // Tokens are read here without the null check used above;
                                    // every customer read has a token record (zero counts when the
                                    // file holds none).
                                    ss[dd] += app().Justify('L', "" + (cust - app().Weekf[0].Cust_Min()) + " " + app().Weekf[0].customer.getname1(), 20) +
                                            eol + "          " + app().Justify('R', twoPlaces.format(pay), 10) + app().Justify('R', twoPlaces.format(chq), 8) +
                                            app().Justify('R', Integer.toString( app().Weekf[0].customer.c_tokens.tokens[dd]), 4)  + eol;
                                }
                            }
                        } else {
                            // Pay day 3 lands in slot 2; a pay day of 0 or below is mapped to 8
                            // and lands in slot 7, "Other".
                            int day = app().Weekf[0].customer.d_flags.getPayday();
                            if (day <= 0) day = 8;
                            double chq = 0;
                            if ( day <= 8 && day > 0 ) {
                                token[day-1] += app().Weekf[0].customer.d_flags.tokens;
                                tot_token += app().Weekf[0].customer.d_flags.tokens;
                                chq = app().Weekf[0].customer.c_cheque;
                                double pays = app().Weekf[0].customer.c_money.paid - chq;
                                String Type = "";
                                // For card payers the whole cash part moves to the card/cheque
                                // column. With 20.00 paid and c_cheque 5.00, pays becomes 0 and
                                // chq becomes 15.00.
                                if (  app().Weekf[0].customer.c_flags.payment == 'C' ) {
                                    Type = " (Card)";
                                    chq=pays;
                                    pays=0;
                                }
                                if ( pays != 0) {
                                    CollectList.this.pay[day-1] += pays; totpay+=pays;
                                }
                                // Recomputes the same pay and chq values for the detail line, so
                                // the line shows exactly what was added to the totals.
                                if (app().Weekf[0].customer.d_flags.tokens > 0 || pays != 0 ||chq != 0) {
                                chq = app().Weekf[0].customer.c_cheque;
                                double pay = app().Weekf[0].customer.c_money.paid - app().Weekf[0].customer.c_cheque;
                                if (  app().Weekf[0].customer.c_flags.payment == 'C' ) {
                                    chq=pay; pay=0;
                                }
                                ss[day - 1] += app().Justify('L', "" + (cust - app().Weekf[0].Cust_Min()) + " " + app().Weekf[0].customer.getname1(), 20) +
                                        Type + eol + "          " + app().Justify('R', twoPlaces.format(pay), 10) + app().Justify('R', twoPlaces.format(chq), 8) +
                                        app().Justify('R', Integer.toString( app().Weekf[0].customer.d_flags.tokens), 4)  + eol;}
                            }
                            // chq can only be non-zero after the day-range branch above set it, so
                            // day-1 here is within 0 to 7.
                            if ( chq != 0) {
                                totcheque += chq;
                                cheque[day-1] += chq;
                            }


                        }
                    }
                }
            }
            // Reached only when the loop completes; an exception jumps straight to the catch
            // below.
            app().Weekf[0].Closefile();
            }
            catch (Exception e) {
                // Errors are reported through front.BIG_ERROR. onPostExecute still runs and shows
                // whatever totals were gathered.
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
            // Header columns are right-justified to widths 10, 10, 10 and 6, matching the rows
            // below.
            tt =  app().Justify('R',"Day",10) + app().Justify('R',"Cash",10) +
                    app().Justify('R',"Card/Cheq",10)+ app().Justify('R',"Tokens",6)+cr+lf;
            for ( int i = 0; i < 7; i++) {
                // Rotates weekday names to the round's start day: with start_day 3, i = 5 gives 7,
                // which wraps to 0.
                int day = t_round.start_day+i-1;
                if ( day > 6) day=day-7;
                tt+=app().Justify('R',Calendar_utils.dayNamesLong[day],10) +
                        app().Justify('R',twoPlaces.format(CollectList.this.pay[i]),10) +
                        app().Justify('R',twoPlaces.format(CollectList.this.cheque[i]),10) +
                        app().Justify('R',Integer.toString(CollectList.this.token[i]),6) + cr + lf;
            }
            // Slot 7 is always printed as the "Other" row, even when it is zero.
            tt+=app().Justify('R',"Other",10) +
                    app().Justify('R',twoPlaces.format(CollectList.this.pay[7]),10) +
                    app().Justify('R',twoPlaces.format(CollectList.this.cheque[7]),10) +
                    app().Justify('R',Integer.toString(CollectList.this.token[7]),6) + cr + lf;
            tt+=app().Justify('R',"Totals",10) +
                    app().Justify('R',twoPlaces.format(totpay),10) +
                    app().Justify('R',twoPlaces.format(totcheque),10) +
                    app().Justify('R',Integer.toString(CollectList.this.tot_token),6) + cr + lf;
            list.setText(tt);
            // tt is reset here, so from now on it holds the detail listing rather than the
            // summary.
            tt="";
            for ( int i = 0; i < 7; i++) {
                int day = t_round.start_day+i-1;
                if ( day > 6) day=day-7;
                // Days with no detail lines are left out of the listing entirely.
                if ( ss[i].length() > 0 )
                tt+=app().Justify('C',Calendar_utils.dayNamesLong[day],10) +cr+lf+ss[i]+cr+lf;
            }
            if ( ss[7].length() > 0 )
            tt+=app().Justify('C',"Other",10) +cr+lf+ss[7]+cr+lf;
            text.setText(tt);}
            catch (Exception e) {
                front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
                finish();
            }
            finally {
                // The finally block runs on success and on error alike, so the progress bar is
                // hidden and rotation is unlocked either way.
                pb.setVisibility(View.GONE);
                allowOrientation(true);
                app().DBErrors(context);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            pb.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            allowOrientation(false);
        }

    }
}
