/*
 * Builds an HTML report of the week's logged customer changes and shows it in a full-screen
 * WebView. onCreate sets up two Weekfile slots in GlobalData.Weekf and starts a background task.
 * The task loads the week file into slot 0 and lends its root and stock to slot 1. It then reads
 * the log dump twice: once to note each record's offset and customer number, and again in customer
 * order to render one table per customer with a dated block per record. Cells that differ from the
 * same customer's previous record are tinted magenta, and the finished page is loaded into the
 * WebView on the UI thread.
 */
package test2.milk.com.myapplication;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Data_Analysis extends AppCompatActivity {

        /**
         * Formats each record's time value as weekday, month, day and 24-hour time for the date
         * row built in add_date.
         */
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d HH:mm");
        /**
         * Renders money with exactly two decimals, for example 3.5 becomes "3.50".
         */
        DecimalFormat twoPlaces = new DecimalFormat("0.00");
        /**
         * Holds the finished page once the task ends, but add_table also uses it as its working
         * buffer, so while records are being rendered it holds only the latest table fragment.
         */
        String ss;
    /**
     * A single task instance belongs to each activity; an AsyncTask can be executed only once, so
     * onCreate starts it exactly once.
     */
    public Data_Analysis.LongOperation longOperation = new Data_Analysis.LongOperation();
    WebView webview;

    /**
     * Shortcut to the shared GlobalData singleton, which supplies the card and data paths, the
     * file streams and the day names used below.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The WebView is built in code and becomes the whole content view; the report is loaded
        // into it later by onPostExecute.
        webview = new WebView(this);
        setContentView(webview);

        // Both slots are replaced on every creation: slot 0 reads the week file, while slot 1
        // parses log records into a fresh customer object each time.
        GlobalData.Weekf[0] = new Weekfile( 0);
        GlobalData.Weekf[1] = new Weekfile(1);

        // doInBackground never reads these arguments.
        longOperation.execute("", null, "");

    }

    /**
     * Builds a one-line money summary for the customer currently held in slot 1. With nothing paid
     * it shows the brought-forward balance and that balance plus this week's total; otherwise it
     * appends the amount owing when that is above 1. Example: bfwd 5.00, week total 12.40, paid
     * 10.00 and tokens 0 give owing 7.40, appended as " (Owing 7.40".
     */
    public String get_totals_line() {
        String temp_line = GlobalData.Weekf[1].customer.getname2() + GlobalData.Weekf[1].customer.getServices();

        Weekfile.c_round.dontShowCash();


        double total_amount = 0;

        // When week[1] is absent the week total stays 0.
        if (GlobalData.Weekf[1].customer.week[1] != null) {
            total_amount = GlobalData.Weekf[1].customer.week[1].getThisWeeksTotal();
        }

        // Customers who are not multi-day payers and whose name line starts with an asterisk lose
        // the name part, leaving only the money text.
        if (GlobalData.Weekf[1].customer.isMulti_Day_Payer() == false && temp_line.startsWith("*")) {
            temp_line = "";
        }



        // if nothing paid this week
        if (GlobalData.Weekf[1].customer.c_money.paid < 0.01) {

            temp_line = temp_line + " - Bfwd " + String.format("%.2f", GlobalData.Weekf[1].customer.c_money.bfwd) + " / Total " + String.format("%.2f", total_amount + GlobalData.Weekf[1].customer.c_money.bfwd);
        } else {

            double owing;
            owing = GlobalData.Weekf[1].customer.c_money.bfwd + GlobalData.Weekf[1].customer.week[1].getThisWeeksTotal() - GlobalData.Weekf[1].customer.c_money.paid + GlobalData.Weekf[1].customer.c_tokens.get_total();

            // if still owes some cash
            if (owing > 1) {
                temp_line = temp_line + " (Owing " + String.format("%.2f", owing);
            }

        }

        return temp_line;

    }



    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            int n_records, unitcustnum;
            int[][] order = new int[1000][2];

            String ss = "<!DOCTYPE html><html><body>";




            try {

                // The week file is first taken from the card's Milk folder through
                // CopyfiletoMemory, then slot 0 opens the same name under the app's data folder.
                String new_week_filename = app().mysdcard + "Milk/" + GlobalData.week_filename;
                GlobalData.Weekf[0].CopyfiletoMemory(new_week_filename);
                GlobalData.Weekf[0].Openfile(app().data_folder + GlobalData.week_filename);

                try {

                    // Slot 1 shares slot 0's root and stock, so item numbers parsed from the log
                    // resolve against the same stock list that add_table reads through slot 0.
                    GlobalData.Weekf[1].root = GlobalData.Weekf[0].root;
                    GlobalData.Weekf[1].stock = GlobalData.Weekf[0].stock;

                    try {

                        //Now the reading code from the log
                        String logfile =  app().mysdcard + "/log/"  + GlobalData.week_filename + ".dump";
                        // parse_input(-1) of Weekf[1] reads through fstream[1].
                        RandomAccessFile file = app().fstream[1] = new RandomAccessFile(logfile, "rw");


                        n_records = 0;
                        // Each record is whatever parse_input consumes, then one skipped separator
                        // byte, then an 8-byte time value; the loop stops once two or fewer bytes
                        // remain.
                        while (file.getFilePointer() < file.length() - 2) {
                            n_records++;
                            // The record's start offset is kept so the second pass can seek back
                            // to it.
                            order[n_records - 1][0] = (int) file.getFilePointer();
                            // A new customer object for each record keeps parse_input from
                            // carrying fields over from an earlier record.
                            GlobalData.Weekf[1].customer = new t_customer(GlobalData.Weekf[1],1);

                            GlobalData.Weekf[1].parse_input(-1);
                            file.seek(file.getFilePointer() + 1);

                            long sec = file.readLong();
                            // The order array has 1000 rows, so a longer log throws
                            // ArrayIndexOutOfBoundsException, which the surrounding catch passes
                            // to front.BIG_ERROR.
                            order[n_records-1][1] = GlobalData.Weekf[1].customer.c_ucn;

                        }


                        // now do a bubble sort on order to get a line order for the customer; it
                        // swaps only neighbours, so each customer's entries stay in time order

                        for(int j  = 0; j < n_records - 1; j++)
                            for(int k = 0; k < n_records - 1 - j; k++) {
                                // Equal numbers are never swapped; for example customer numbers 7,
                                // 3, 7 become 3, 7, 7, with the two 7s still in log order.
                                if (order[k][1] > order[k + 1][1]) {
                                    int tmpsh1 = order[k][0];
                                    int tmpsh2 = order[k][1];
                                    order[k][0] = order[k + 1][0];
                                    order[k][1] = order[k + 1][1];
                                    order[k + 1][0] = tmpsh1;
                                    order[k + 1][1] = tmpsh2;
                                }
                            }

                        t_customer last_customer =   null;
                        int last_ucn = 0;


                        for(unitcustnum  = 0; unitcustnum < n_records; unitcustnum++) {


                            GlobalData.Weekf[1].customer =  new t_customer(GlobalData.Weekf[1],1);
                            file.seek(order[unitcustnum][0]);

                            // parse input
                            GlobalData.Weekf[1].parse_input(-1);

                            file.seek(file.getFilePointer() + 1);

                            long sec = file.readLong();

                            // A new customer number closes the previous table (skipped for the
                            // first, while last_ucn is still 0) and opens one titled with the new
                            // name. last_customer is reset to a fresh object so the first record
                            // is compared with that and not with another customer's data.
                            if (last_ucn != GlobalData.Weekf[1].customer.c_ucn) {
                                if (last_ucn != 0)
                                    ss = ss + "</table>";
                                ss = ss + start_table();
                                last_customer = new t_customer(GlobalData.Weekf[1], 1);
                            }

                            ss = ss + add_date(sec);
                            ss = ss + add_table(GlobalData.Weekf[1].customer,last_customer);

                            last_ucn = order[unitcustnum][1];

                            // The parsed record becomes the baseline that the next record of the
                            // same customer is compared against.
                            last_customer =  GlobalData.Weekf[1].customer;



                        }

                        ss = ss + "</table></body></html>";



                        file.close();

                    } catch (IOException e) {
                        Log.e("Log Changes", "Log write failed: " + e.toString());


                    }

                } catch (Exception e) {
                    front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
                }

            } finally { // Always close files
                // Runs even when loading or parsing fails, so both week files are closed before
                // the page is returned.
                GlobalData.Weekf[1].Closefile();
                GlobalData.Weekf[0].Closefile();
            }

            // After a failure caught inside, whatever HTML was built up to that point is still
            // stored and returned, giving a partial page.
            Data_Analysis.this.ss = ss;
            return ss;

        }





        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the WebView may be touched here; the HTML string is passed
            // directly with a null encoding argument.
            webview.loadData(result, "text/html", null);

            webview.invalidate();

        }


         /**
          * Renders one record as rows: seven day-name headers, one row per item delivered this
          * week, then day-payment, token and total-paid rows when present. A cell is magenta when
          * it differs from the same slot in last_list, otherwise lime when the item reports a
          * change for that day. Items are paired by index i, so both lists must hold items in the
          * same order.
          */
         public String add_table(t_customer current_list , t_customer last_list){

             int n_items = current_list.week[1].getN_items();
            ss = "<td></td>";

            int day_position;

            for (int d = 0; d < 7; d++) {
                // Write out column headers
                day_position = t_round.start_day + d - 1;
                if (day_position > 6) {
                    day_position = day_position - 7;
                }

                ss = ss + "<td>" +  app().days[day_position] + "</td>";
            }

            for (int i = 0; i < n_items; i++) {
                // if item not delivered then do not print (for those who take so little they do not get something each week!)

                if (current_list.week[1].items[i].get_number_Delivered() != 0) {

                    // Item numbers are 1-based, hence the minus one when indexing slot 0's stock.
                    ss = ss + "</tr><tr><td>" + GlobalData.Weekf[0].stock[current_list.week[1].items[i].itemno - 1].itm.trim() + "</td>";

                    for (int d = 0; d < 7; d++) {

                        if ((last_list.week[1] != null) && (last_list.week[1].getN_items()!= 0) && (current_list.week[1].items[i].quant[d] != last_list.week[1].items[i].quant[d])) {
                            ss = ss + "<td bgcolor=\"magenta\" >";
                        } else {

                            if (current_list.week[1].items[i].changed(d)) {

                                ss = ss + "<td bgcolor=\"lime\" >";
                            } else {
                                ss = ss + "<td>";
                            }
                        }


                        ss = ss + current_list.week[1].items[i].display(d) + "</td>";
                    }
                    ss = ss + "</tr>";
                }
            }

            // The payments row appears only when the seven day amounts sum above zero, yet its
            // closing tag is appended whenever c_daypay exists.
            if (current_list.c_daypay != null) {
                Double sumdays = 0.0;

                for (int i = 0; i < 7; i++)
                    sumdays = sumdays + current_list.c_daypay[i];
                if (sumdays > 0) {

                    ss = ss + "<td>Payments</td>";

                    for (int d = 0; d < 7; d++) {


                        // A day whose previous amount was zero is never tinted, even if it now
                        // holds a payment.
                        if ((last_list.c_daypay != null) && (last_list.c_daypay[d] != 0) && (current_list.c_daypay[d] != last_list.c_daypay[d]))
                        {
                            ss = ss + "<td bgcolor=\"magenta\" >";
                        }
                        else{
                            ss = ss + "<td>";
                        }

                        if (current_list.c_daypay[d] > 0) {

                            ss = ss + twoPlaces.format(current_list.c_daypay[d]) + "</td>";
                        }
                        else {
                            ss = ss + " - </td>";
                        }
                    }

                }
                ss = ss + "</tr>";
            }



            // print out the tokens
            if (current_list.c_tokens != null) {

                // Token counts are summed the same way; their row also uses the Payments label and
                // prints counts as whole numbers.
                int sumdays = 0;

                for (int d = 0; d < 7; d++)
                    sumdays += current_list.c_tokens.tokens[d];

                if (sumdays > 0) {

                    ss = ss + "<td>Payments</td>";

                    for (int d = 0; d < 7; d++) {


                        if ((last_list.c_tokens != null) && (last_list.c_tokens.tokens[d] != 0) && (current_list.c_tokens.tokens[d] != last_list.c_tokens.tokens[d]))
                        {
                            ss = ss + "<td bgcolor=\"magenta\" >";
                        }
                        else{
                            ss = ss + "<td>";
                        }

                        if (current_list.c_tokens.tokens[d] > 0) {

                            ss = ss + (int)current_list.c_tokens.tokens[d] + "</td>";
                        }
                        else {
                            ss = ss + " - </td>";

                        }
                    }

                }

                // The total-paid row sits inside the tokens check, so it shows only when c_tokens
                // exists and more than 0.01 has been paid; its single cell spans all seven day
                // columns.
                if (current_list.c_money.paid > .01) {

                    ss = ss + "<td>Total Paid</td>";

                    if ((last_list.c_money != null) && (last_list.c_money.paid != 0) && (current_list.c_money.paid != last_list.c_money.paid))
                    {
                        ss = ss + "<td colspan=\"7\" bgcolor=\"magenta\" >";
                    }
                    else{
                        ss = ss + "<td colspan=\"7\">";
                    }

                    ss = ss + twoPlaces.format(current_list.c_money.paid) + "</td>";
                }

                ss = ss + "</tr>";
            }
            return ss;
        }


        public String start_table(){

            // The heading spans the label column plus seven days and names the customer most
            // recently parsed into slot 1.
            return "<br><table><tr><th colspan=\"8\">" + GlobalData.Weekf[1].customer.getnicename() + "</th></tr>";
        }

         public String add_date(long seconds) {

             // DateFormat.format accepts a Number and reads it as milliseconds since the epoch.
             return "<tr><td colspan=\"8\"><b>" + formatter.format(seconds) + "</b></td></tr>";
        }

        @Override
        protected void onPreExecute () {
        }
    }

}
