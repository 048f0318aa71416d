/*
 * Lists the customers who get a chosen stock item, or any stock item sharing its mnemonic, on the
 * current day. onCreate stores the 1-based "item" extra and today's day index in static fields,
 * then starts LongOperation. Its background pass builds the static listing from every customer
 * record in Weekf[0]. onPostExecute shows that listing, or a toast when it is empty. Rotation is
 * locked while the task runs.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class Cust_Who_Get extends Activity {
    Context context;
    /**
     * Static so the background task reads the same day and item that onCreate set; day is
     * zero-based.
     */
    static int day;
    static int item;
    TextView text;
    ProgressBar pb;
    public static GlobalData app() {return  GlobalData.getInstance();}
    public final static int WAIT_DIALOG = 10000;
    /**
     * Built in the background pass and read in onPostExecute; it is cleared at the start of each
     * pass.
     */
    static String listing = "";
    public LongOperation longOperation = new LongOperation();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.scrolpage);
        if ( !app().alreadyhasPermissions2(this,GlobalData.PERMISSIONS_REQUEST_READ) ) { finish();  }
        item = this.getIntent().getIntExtra("item",0);
        pb = (ProgressBar) findViewById(R.id.scrollBar);
        int d = app().GetYwd_date().day;
        // Converts the one-based day from GetYwd_date into the zero-based index passed to
        // gets_Item and display.
        day=d-1;
        // item is 1-based, so stock[item-1] is its entry, and that entry must already exist for
        // the title to be built.
        setTitle("Customers WHo Get - "+ GlobalData.Weekf[0].stock[item-1].itm);
        text = (TextView) findViewById(R.id.textView1);
        longOperation.execute("");
    }
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Writes the shared global data out through writeBundle whenever the activity state is
        // saved.
        app().writeBundle(this);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        // Reloads the shared data only when m_orders is null, so data already in memory is kept.
        if ( app().m_orders == null) app().readBundle(this);
    }
    public  void allowOrientation(boolean canRotate) {
        if(canRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        app().permission_granted[requestCode] = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
    private class LongOperation extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
            // Holds the chosen item first, followed by up to nine other item numbers that share
            // its mnemonic.
            int itemnos[] = new int[10];
            int start = app().Weekf[0].Cust_Min();
            int last = app().Weekf[0].Cust_Max();
            int needed=last-start + 1;
            itemnos[0] = item;
            listing = "";
            String mnem = "";
            int nitems = 1;
            // collect the other stock items sharing this item's mnemonic
            if ( app().Weekf[0].stock[item-1] != null ) {
                mnem = app().Weekf[0].stock[item-1].mnem;
                // An empty or "---" mnemonic is swapped for "&&&", so such items are grouped only
                // with items whose mnemonic matches "&&&". matches treats mnem as a regular
                // expression.
                if ( mnem.matches("---") || mnem.matches("") ) mnem = "&&&";
                // Scans stock slots 0 to 499, skipping the chosen item itself and empty slots.
                for ( int i=0; i<500; i++) {
                    if ( i != (item-1) ) {
                        if ( app().Weekf[0].stock[i] != null ) {
                            if ( app().Weekf[0].stock[i].mnem.matches(mnem)) {
                                itemnos[nitems++] = i+1;
                            }
                        }
                    }
                }
            }
            for ( int i = start; i <= last; i++) {
                if ( app().Weekf[0].Read_Data (i)) {
                        publishProgress((int)((float)((i-start)*100)/needed));
                        boolean got = false;
                        for ( int j = 0; j< nitems; j++) {
                            // A result of 0 or more from gets_Item for any grouped item marks the
                            // customer as getting it on this day.
                            if ( app().Weekf[0].customer.gets_Item(itemnos[j],day) >= 0 ) got = true;
                        }
                        if ( got ) {
                            listing+=app().Weekf[0].customer.getname1()+"\r\n";
                            for ( int j = 0; j< nitems; j++) {
                                // Lists every line in week[1] whose item number is in the group,
                                // showing the day's quantity beside the stock name.
                                for ( int k=0; k<app().Weekf[0].customer.week[1].getN_items();k++) {
                                    if ( app().Weekf[0].customer.week[1].items[k].itemno == itemnos[j]) {
                                        listing+="      "+app().Weekf[0].customer.week[1].items[k].display(day)+
                                                "  "+app().Weekf[0].stock[itemnos[j]-1].itm+"\r\n";
                                    }
                                }
                            }
                        }
                }
            }} catch (Exception e) {
            front.BIG_ERROR("BACKGROUND_PROC " + e.getMessage());
        }
        return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            pb.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty listing, whether from no matches or an early exception, gives a short
                // toast instead of text.
                if ( listing.equals("") ) { Toast.makeText(context,"No Items to List",Toast.LENGTH_SHORT).show(); }
                else text.setText(listing);
            }
            finally {
                pb.setVisibility(View.GONE);
                app().DBErrors(context);
                allowOrientation(true);
            }
        }
        @Override
        protected void onPreExecute() {
            allowOrientation(false);
        }
    }
}
