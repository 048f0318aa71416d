/*
 * Displays either a stored SMS file or a multi-week customer invoice, and in invoice mode also
 * prepares output for a Bluetooth printer. onCreate reads the intent extras and picks the mode. In
 * file mode it reads the chosen file into the text view. In invoice mode it opens one history week
 * file per earlier week, lowering weekCount at the first missing file. If no file reports an
 * error, it starts LongOperation, which loads the customer and item records, builds the invoice
 * string in the background, then shows it, stores printer output in GlobalData and closes the week
 * files. The static text view and weekCount are shared between the activity and that task.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

public class ScrollPage extends AppCompatActivity {

    private static ProgressDialog progressDialog;
    public static final int WAIT_DIALOG = 10000;
    /**
     * Static so the static nested task can write the finished invoice into it from onPostExecute
     * without holding the activity.
     */
    public static TextView text;
    private static final int REQUEST_ENABLE_BT = 2;
    public LongOperation longOperation = null;
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    int width=0;
    String statusText="";
    char carriageReturn = (char) 13;
    char lineFeed = (char) 10;
    /**
     * Checked in onCreate together with the stored Bluetooth address to decide whether the Print
     * button is offered.
     */
    BluetoothAdapter Bluetooth = BluetoothAdapter.getDefaultAdapter();
    Button SendSMS;
    boolean SMS_Text = false;
    boolean SMS_Log = false;
    private static InputStream mmInStream;
    private static OutputStream mmOutStream;
    ProgressBar progressBar;
    /**
     * Exclusive upper bound of the week indices used by onCreate and the task; index 0 is the week
     * whose totals close the invoice. It is reset from the "wks" extra on every create and may be
     * lowered when a history file is missing.
     */
    private static int weekCount = 1;
    /**
     * Used for every money figure on the invoice, so 12.5 prints as 12.50.
     */
    static DecimalFormat twoPlaces = new DecimalFormat("0.00");
    static DecimalFormat threePlaces = new DecimalFormat("0.000");
    private static boolean KeepActivityAlive = false;

    /**
     * Short accessor used throughout for the shared GlobalData singleton.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrolpage);
        Intent i = getIntent();
        // With no "wks" extra the value is 1, so the history loop below never runs and only week 0
        // is printed.
        weekCount = i.getIntExtra("wks",1);
        SMS_Text = i.getBooleanExtra("SMS_Text", false);
        SMS_Log = i.getBooleanExtra("SMS_Log", false);
        // SMS_Type and SMS_Caption both take the "Type" extra while SMS_Send takes "Caption"; all
        // three are passed on unchanged when the Send SMS button starts the sending screen.
        SMS_Type = i.getStringExtra("Type");
        SMS_Caption = i.getStringExtra("Type");
        SMS_Send = i.getStringExtra("Caption");

        text = (TextView) findViewById(R.id.textView1);
        ((ProgressBar) findViewById(R.id.scrollBar)).setVisibility(View.GONE);

        // If requested permissions have never been granted --> request permissions

        app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ);

        // File mode: the text view shows the log file if SMS_Log is set, otherwise the text file.
        // The outer finally writes whatever message was reached.
        if (SMS_Log || SMS_Text)  {
            boolean found = false;
            String toastText = "";
            File file = null;
            String filename = null;
            try {
                if (SMS_Log) {
                    filename = app().mysdcard + "Milk_SMS/" + "SMS_Log.log";
                } else {
                    filename = app().mysdcard + "Milk_SMS/" + "SMS_Text";
                }
                file = new File(filename);
                if (file.exists()) {
                    found = true;
                }
                // Set before the checks, so a missing path, a directory or a zero-length file all
                // leave this message in place.
                toastText = "File not found! ";
                if (found)  {
                    if (file.isFile()) {
                        if (file.length() > 0) {
                            String Line = "";
                            BufferedReader br = null;
                            // Cleared only once the file is known to hold bytes, so the lines read
                            // below build up from an empty string.
                            toastText = "";
                            try {
                                br = new BufferedReader(new FileReader(filename));
                                // Each line is appended with the platform line separator, so a
                                // two-line file "a" and "b" becomes "a", separator, "b",
                                // separator.
                                while (Line != null) {
                                    Line = br.readLine();
                                    if (Line == null) break;
                                    toastText = toastText + Line + System.getProperty("line.separator");
                                }
                                br.close();
                            }
                            catch(FileNotFoundException e) {
                                toastText = "File not found! ";
                            }
                            catch(IOException e) {
                                toastText = "I/O Error! " + e.getMessage();
                            }
                            // Show a placeholder when the file has no content
                            if(toastText.isEmpty()) {
                                toastText= "No Entries.";
                            }
                        }
                    }
                }

            }
            finally {
                // Runs even if an unchecked exception leaves the try block, so the view always
                // receives the last message that was set.
                text.setText(toastText);
            }
        }
        if (SMS_Text) {
            Button button = (Button) findViewById(R.id.scrollButton);
            button.setText("Send SMS");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finish() after starting the sending screen removes this page, so going back
                    // from that screen does not return here.
                    Intent intent = new Intent(ScrollPage.this, SMSW_send_OLD.class);
                    intent.putExtra("Caption","Send Message");
                    intent.putExtra("SMS_Type", SMS_Type);
                    intent.putExtra("SMS_Caption", SMS_Caption);
                    intent.putExtra("SMS_Send", SMS_Send);
                    intent.putExtra("SMS_Send_Single", true);
                    intent.putExtra("Whileyouwereout", false);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else {
            // Print Top of Invoice
            // Section one - Header
            if (SMS_Log) {  }
            else {
                Button button = (Button) findViewById(R.id.scrollButton);
                // Print is offered only when a device address is stored and the adapter is on;
                // otherwise the button just reads "No Bluetooth".
                if (GlobalData.bt_add.length() > 0 && Bluetooth.isEnabled()) {
                    button.setText("Print");
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                                Intent intent = new Intent(ScrollPage.this, BT_Sender.class);
                                // Request code 123 is the only one onActivityResult acts on; when
                                // BT_Sender returns, this page closes.
                                startActivityForResult(intent, 123);
                        }
                    });
                } else {
                    button.setText("No Bluetooth");
                }

                // Runs before the loop below reads GlobalData.yearno and weekno for each week
                // index.
                front.fill_week_arrays();
                String outFileName;
                String show_week = "";
                // Index 0 is not opened here. For example, with wks=4 and no file for index 2,
                // weekCount becomes 2, so only indices 0 and 1 are processed later.
                for (int whichweek=1; whichweek<weekCount; whichweek++) {
                    outFileName = app().mysdcard + "Milk_History/" + "wk" + GlobalData.yearno[whichweek] + GlobalData.weekno[whichweek];
                    File outfile = new File(outFileName);
                    if (!outfile.exists())    {
                        weekCount = whichweek;
                        break;
                    }
                    else {
                        // An empty file adds a message but does not stop the loop, so later weeks
                        // are still checked.
                        if(outfile.length() == 0) {
                            show_week = show_week + "File Error in wk" + GlobalData.yearno[whichweek] + GlobalData.weekno[whichweek] + "\n\n";
                        }
                        else {
                            // Each existing week file gets its own Weekfile slot at the same
                            // index, and is then checked for database errors.
                            GlobalData.Weekf[whichweek] = new Weekfile(whichweek);
                            GlobalData.Weekf[whichweek].Short_Openfile(outFileName);
                            if (app().DBErrors(this)) {
                                show_week = show_week + "DB Error in wk" + GlobalData.yearno[whichweek] + GlobalData.weekno[whichweek] +" - " + GlobalData.db_error + "\n\n";
                            }
                        }
                    }
                }
                // Any recorded error message stops the invoice: the messages are shown and the
                // background task is never started.
                if (show_week.isEmpty())
                    {
                        longOperation = new LongOperation(this);
                        // The argument is ignored; doInBackground reads everything from GlobalData
                        // and weekCount.
                        longOperation.execute("");
                    }
                else {
                    text.setText(show_week);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is stored at the request code's index, so every request code must be a valid
        // index into permission_granted.
        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app().permission_granted[requestCode] = true;
        } else {
            app().permission_granted[requestCode] =false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ScrollPage ", "Returned from SMS");

        // Only code 123 is handled, and it finishes the page whatever the resultCode was.
        switch (requestCode) {
            case (123) : {
                finish();
            }
        }
    }

    /**
     * Background task that builds the invoice text. The constructor casts its context to
     * ScrollPage, so it must be given a ScrollPage. Only a weak reference to the page is kept.
     */
    private static class LongOperation extends AsyncTask<String, Void, String> {
        static Activity activity;
        private WeakReference<ScrollPage> activityReference;
        private Context context;
        private LongOperation(Context context){
            this.context = context;
            activityReference = new WeakReference<>((ScrollPage) context);
            final ScrollPage activity = activityReference.get();
            KeepActivityAlive = true;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            activity = activityReference.get();
            int tot = 0;
            int thisweeksposition =0;
            // Weeks must go in ascending order, because each week's record position depends on the
            // previous week's customer. For example, Cust_Min() of 5 and a previous
            // c_lastweeksposition of 12 give position 17. A position of zero or less skips that
            // week's reads.
            for (int whichweek=1;whichweek<weekCount;whichweek++) {
                tot = app().Weekf[whichweek].Cust_Min();
                thisweeksposition = tot + app().Weekf[whichweek-1].customer.c_lastweeksposition;
                if (thisweeksposition > 0) {
                    // Now look for thisweeksposition to find delivery items
                    app().Weekf[whichweek].Read_Data(thisweeksposition);
                    // Each delivery item record is read by its item number after the customer
                    // record has been loaded at thisweeksposition.
                    for (int whichitem=0; whichitem < app().Weekf[whichweek].customer.week[1].getN_items(); whichitem++) {
                        app().Weekf[whichweek].Read_Data(app().Weekf[whichweek].customer.week[1].items[whichitem].itemno);
                    }
                    // Read the customer record again after the item lookups
                    app().Weekf[whichweek].savecustno = -1;
                    app().Weekf[whichweek].Read_Data(thisweeksposition);
                }
            }

            // The date uses the device's default locale format and is printed in the invoice
            // header.
            String Date_Today = DateFormat.getDateInstance().format(new Date());
            String CPR = "\n";
            int len = 0;
            int csize = 0;
            int columnWidth;
            String amount = "";
            String invoice_total = "";
            String qty = "";
            // cnt is the height added to the label length for each row and is also used as the ML
            // spacing of the body. It defaults to 10 outside label mode.
            int cnt = 10;
            // Calculate length of the label
            if(GlobalData.print_invoice && app().printer==1) {
                if(app().print_width==2){
                    // csize is the line width in characters: 384 dots of 9-dot font 0
                    csize=42;
                    amount = " 7 1 ";
                    qty = " 0 0 ";
                    cnt = 15;
                    len = 384;
                }
                else {
                    if(app().print_width==3) {
                        // 568 dots of 12-dot font 7
                        csize=47;
                        amount = " 7 1 ";
                        qty = " 7 0 ";
                        cnt = 28;
                        len = 568;
                    }
                }
            }

            // For example, with both name lines shown and two weeks holding 3 and 1 delivered
            // items at cnt 15: 300+50+50+150 = 550, plus (3+4)*15 = 105, plus (1+4)*15 = 75, gives
            // 730.
            int labellen = 300; // Starting length
            if (!app().Weekf[0].customer.getname1().startsWith("*")) {
                labellen = labellen + 50;
            }
            if (!app().Weekf[0].customer.getname2().startsWith("*")) {
                labellen = labellen + 50;
            }
            labellen = labellen + 150;
            for (int whichweek=weekCount-1;whichweek>=0;whichweek--) {
                int inx = 0;
                // A week with no Weekfile still adds 4*cnt to the label length, because inx stays
                // 0.
                if (app().Weekf[whichweek]!= null) {
                    for (int whichitem = 0; whichitem < app().Weekf[whichweek].customer.week[1].getN_items(); whichitem++) {
                        if (app().Weekf[whichweek].customer.week[1].items[whichitem].get_number_Delivered() > 0) {
                            inx = inx + 1;
                        }
                    }
                }
                labellen = labellen + (inx + 4) * cnt;
            }

            // Print company Name at top
            String Company;
            // The company name is the first dairy line up to its first comma, or the whole line
            // when there is no comma.
            if (app().Weekf[0].c_round.dairy[0].indexOf(",") == -1) {Company = app().Weekf[0].c_round.dairy[0];}
            else {
                Company = app().Weekf[0].c_round.dairy[0].substring(0,app().Weekf[0].c_round.dairy[0].indexOf(","));
            }
            // advanced is the vertical position where the body block starts. It is 300 in label
            // mode and grows by 50 for each name line printed, matching the 50 per name added to
            // labellen.
            int advanced= 150;
            if(GlobalData.print_invoice && app().printer==1) {
                //??? Will need to trim name for small width labels
                int Fontsize = 50;
                String Centre = "CENTER\r\n";
                String Left = "LEFT\r\n";
                String EndML = "ENDML\r\n";
                String ML = "ML ";
                String TEXT = "TEXT";
                String Right = "RIGHT\r\n";
                String invoice_title = "I N V O I C E";

                // Label mode: invoice_total begins with printer command lines ending in CR LF. The
                // first line carries the label length computed above, followed by a centred
                // multi-line block holding the company name and title at y 150.
                String imc = "! 0 200 200 " + labellen + " 1\r\n";
                imc = imc + Centre;
                imc = imc + ML + Fontsize + "\r\n";
                imc = imc + TEXT + amount +"0 150\r\n";
                imc = imc + Company + "\r\n";
                imc = imc + invoice_title + "\r\n";
                imc = imc + EndML;
                String lf = "\r\n";
                imc = imc + Right;
                // The date is right-aligned at x = len-2, y 250; for width 2 that is x 382.
                imc = imc + TEXT + amount + (len-2) + " 250 " + Date_Today + lf;
                imc = imc + Left;
                imc = imc + ML + Fontsize + lf;
                // Place customer name and address here
                imc = imc + TEXT + amount + 25 + " 300" + lf;
                invoice_total = imc;
                // From here on every line ends in CR LF in label mode; text mode keeps the single
                // "\n".
                CPR = lf;
                advanced = 300;
                columnWidth = 3;
            }
            else {
                // Plain-text layout: 42-character lines with 3-wide day columns when printer is 2,
                // otherwise 48 characters with 4-wide columns.
                if (GlobalData.printer == 2) {
                    csize=42;
                    columnWidth = 3;
                }
                else {
                    csize=48;
                    columnWidth = 4;
                }
                String invoice_title = app().Justify('C',Company.trim(),csize) + CPR;
                invoice_title = invoice_title + app().Justify('C',"I N V O I C E",csize) +CPR;
                invoice_title = invoice_title + app().Justify('R',Date_Today,csize) + CPR ;
                invoice_total = invoice_total + invoice_title;
            }

            // Now print customer name and address
            if (!app().Weekf[0].customer.getname1().startsWith("*")) {
                invoice_total = invoice_total + app().Weekf[0].customer.getname1() + CPR ;
                if(GlobalData.print_invoice && app().printer == 1)
                    advanced =advanced+50;
            }

            if (!app().Weekf[0].customer.getname2().startsWith("*")) {
                invoice_total = invoice_total + app().Weekf[0].customer.getname2() + CPR;
                if(GlobalData.print_invoice&&app().printer==1) {
                    advanced = advanced + 50;
                }
            }

            if(GlobalData.print_invoice && app().printer==1) {
                // Closes the header block, switches to left alignment and opens the body block at
                // x 1, y = advanced, with line spacing cnt.
                invoice_total = invoice_total + "ENDML" + CPR + "LEFT" + CPR;
                invoice_total = invoice_total + "!U1 " + "BOLD 5" + CPR;
                invoice_total = invoice_total + "ML " + cnt + CPR;
                invoice_total = invoice_total + "TEXT" + qty + 1 + " " + advanced + CPR;
            }

            String ColumnHead;

            for (int whichweek=weekCount-1;whichweek>=0;whichweek--) {
                if (whichweek == weekCount-1) {
                    // Brought Forward is printed once, at the oldest week, because the loop runs
                    // from weekCount-1 down to 0.
                    invoice_total = invoice_total + app().Justify('R', "Brought Forward = " + twoPlaces.format(app().Weekf[whichweek].customer.c_money.bfwd),csize) + CPR ;
                }
                String weekEnding = "Week Ending " + Calendar_utils.EndofWeek_Date(app().this_year[whichweek], app().this_week[whichweek]);
                invoice_total = invoice_total + weekEnding + CPR ;
                if (app().Weekf[whichweek]!= null) {
                    for (int whichitem = 0; whichitem < app().Weekf[whichweek].customer.week[1].getN_items(); whichitem++) {
                        if (app().Weekf[whichweek].customer.week[1].items[whichitem].get_number_Delivered() > 0) {
                            // The item record is read before its name is used; item numbers start
                            // at 1, so item 1 maps to stock[0].
                            short itni = app().Weekf[whichweek].customer.week[1].items[whichitem].itemno;
                            app().Weekf[whichweek].Read_Data(itni);
                            ColumnHead = app().Justify('R', app().Weekf[whichweek].stock[itni-1].itm,20);
                            // The 20-character name plus seven columns fit the line width: 20+7*4
                            // = 48 for csize 48, and 20+7*3 = 41 within csize 42.
                            for (int Index=0; Index < 7; Index++) {
                                ColumnHead = ColumnHead + app().Justify('R', app().Weekf[whichweek].customer.week[1].items[whichitem].display(Index),columnWidth);
                            }
                            invoice_total = invoice_total + ColumnHead  + CPR;
                        }
                    }
                }
                invoice_total = invoice_total + app().Justify('R', "This Week = " + twoPlaces.format(app().Weekf[whichweek].customer.week[1].getThisWeeksTotal()),csize) + CPR ;
                if (app().Weekf[whichweek].customer.c_money.paid > 0) {
                    invoice_total = invoice_total + app().Justify('R', "Less Payments = " + twoPlaces.format(app().Weekf[whichweek].customer.c_money.paid),csize) + CPR ;
                }
                // Every week except index 0 shows bfwd + this week - paid. For example, 10.00 +
                // 7.50 - 5.00 gives 12.50. Index 0 gets the final Total line instead.
                if (whichweek != 0) {
                    double int_total = app().Weekf[whichweek].customer.c_money.bfwd + app().Weekf[whichweek].customer.week[1].getThisWeeksTotal() - app().Weekf[whichweek].customer.c_money.paid;
                    invoice_total = invoice_total + app().Justify('R', "Carried Forward = " + twoPlaces.format(int_total),csize) +CPR;
                }
            }
            invoice_total = invoice_total + app().Justify('R', "Total = " + twoPlaces.format(app().Weekf[0].customer.c_money.bfwd + app().Weekf[0].customer.week[1].getThisWeeksTotal() - app().Weekf[0].customer.c_money.paid), csize) + CPR;
            return invoice_total;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if one exists and is showing.
            if(progressDialog!=null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            ScrollPage page = activityReference.get();
            text.setText(result);
            if (GlobalData.print_invoice) {
                if (app().printer == 2) {
                    // printer 2 output: ESC @ and ESC M 1 go in front of the text. The total is
                    // then repeated in font A with double height and width (mode 0+16+32 = 48),
                    // justified to 16 characters. Five extra newlines feed the paper out.
                    String ep = "\u001b@\u001bM1" + result;
                    ep = ep + EscPos_PrintMode(PFont_A + PDoubleHigh + PDoubleWidt) + app().Justify('R', "Total = " + twoPlaces.format(app().Weekf[0].customer.c_money.bfwd + app().Weekf[0].customer.week[1].getThisWeeksTotal() - app().Weekf[0].customer.c_money.paid), 16) + "\n";
                    app().bt_output = ep + "\n\n\n\n\n";
                } else {
                    // Label output closes the body block opened in doInBackground with ENDML and
                    // adds PRINT. The result is left in bt_output for the print screen.
                    String imc = result + "ENDML\n";
                    imc = imc + "PRINT\n ";
                    app().bt_output = imc;
                }
            }
            cancel(true);
            // Closes exactly the week files opened in onCreate, indices 1 to weekCount-1; week 0
            // is not closed here.
            for (int whichweek = 1; whichweek < weekCount; whichweek++) {
                app().Weekf[whichweek].Closefile();
            }
            final ScrollPage activity = activityReference.get();
            KeepActivityAlive = true;
        }
    
        /**
         * Print-mode bit values that are added together to form the mode byte passed to
         * EscPos_PrintMode.
         */
        int PFont_A = 0, PFont_B = 1, PEmphasized = 8, PDoubleHigh = 16, PDoubleWidt = 32, PUnderline = 128;
        char esc = (char) 27;
    
        /**
         * Returns ESC "!" followed by MODES as a single character, so the value must fit in one
         * byte (0 to 255).
         */
        public String EscPos_PrintMode(int MODES) {
            return esc + "!" + (char) MODES;
        }
    }

    /**
     * Instance fields of ScrollPage, filled in onCreate and read by the Send SMS button listener.
     */
    String SMS_Type = "";
    String SMS_Caption = "";
    String SMS_Send = "";

}
