/*
 * Prepares and sends a batch of text messages, one per phone number, from a text file the app
 * reads from storage, pacing the sends and logging each one. GetInvoiceData fetches the files from
 * a sync server over a socket and clears the send log. Send_invoices then fills the shared message
 * list through readDeliveredNumbers and getSMS_messages. It sends each entry at a fixed pace under
 * a wake lock and appends every send to SMS_Log.log. That log is read back next time, so numbers
 * already texted are skipped until a new download deletes it.
 */
package test2.milk.com.myapplication;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Screen holding the batch-send controls; the static fields (pB, pd, mWakeLock, count, pos) are
 * shared with the static nested tasks, which reach the activity otherwise only through a weak
 * reference.
 */
@SuppressLint("SimpleDateFormat")
public class SMSW_send extends AppCompatActivity {

    /**
     * Set when the instance is built and handed to Send_invoices, whose constructor casts it back
     * to SMSW_send.
     */
    public Context context = SMSW_send.this;

    private static final int GET_IP_ADDRESS = 1;
    public TextView IP;
    public TextView Port;
    public TextView Title;
    public TextView SMS_Sent;
    public Button SMS_Getlist;
    public Button SMS_Send;
    public Button SMS_Log;
    public CheckBox SMScheckBox;

    Menu menu;

    /**
     * Saved and restored across recreation with pos, but not otherwise read in the shown code.
     */
    private static int count;
    /**
     * Static, so it refers to the most recently started download task across activity instances.
     */
    public static GetInvoiceData getInvoiceData;
    /**
     * Kept so a later tap or Back press can check the running task's status or set its CancelTask
     * flag.
     */
    public Send_invoices send_invoices = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is used directly as an index, so every code passed when asking for a
        // permission must fit inside GlobalData's permission_granted array.
        app().permission_granted[requestCode] = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Read from the launching intent and defaults to true; it decides whether the title view shows
     * or hides in "Send Message" mode.
     */
    boolean whileyou = false;
    /**
     * Null until readDeliveredNumbers runs; getSMS_messages tolerates null and then skips nothing.
     */
    ArrayList<String> delivered_numbers = null;

    private static int pos;
    private int n;

    static PowerManager.WakeLock mWakeLock;

    /**
     * The task reads its own CancelTask, not this one; onBackPressed sets the task's flag.
     */
    boolean counting = false;
    boolean CancelTask = false;
    /**
     * Raised by the sending task's constructor and cleared in its onPostExecute;
     * KeepActivityAlive2 does the same for the download task.
     */
    public boolean KeepActivityAlive = true;
    public boolean KeepActivityAlive2 = true;
    /**
     * Static so the static nested task can drive it; onBackPressed treats a visible bar as a send
     * in progress.
     */
    private static ProgressBar pB;
    protected static ProgressDialog pd;

    String[] permissions = new String[2];

    public static GlobalData app() {
        return GlobalData.getInstance();
    }
    private String caption = "";
    private String SMS_Type = "";

    /**
     * Appends a stamped line to SMS_Log.log and also shows it at the top of the on-screen list;
     * the file is opened in append mode and closed on every call.
     */
    public void sms_log(long ms, String message) {
        try {
            BufferedWriter w = new BufferedWriter(new FileWriter(app().mysdcard + "Milk_SMS/SMS_Log.log", true));
            // The 13-character "yyMMdd HHmmss" stamp plus one space puts the message at index 14,
            // which readDeliveredNumbers depends on.
            String dd = (new SimpleDateFormat("yyMMdd HHmmss")).format(ms);
            w.write(dd + " " + message
                    + System.getProperty("line.separator")
            );
            // On screen the stamp gets its own line and the message is indented below it.
            postSent(dd + eol + "     " + message
                    + System.getProperty("line.separator"));

            w.flush();
            w.close();

        } catch (IOException ex) {
            // sms_log runs on the sending thread, so the failure toast must be posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getBaseContext(), "SMS Log Write Failure", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private static int oldpos;

    /**
     * Only read in the task's onCancelled, which cancels each pending intent stored here.
     */
    ArrayList<PendingIntent> sentPendings = new ArrayList<>(10);

    /**
     * Fills delivered_numbers from SMS_Log.log so numbers already sent to are skipped. A missing
     * log just means nothing is skipped.
     */
    public void readDeliveredNumbers() {
        int x;

        // Always rebuilt from scratch, so a log deleted by a fresh download clears the skip list.
        delivered_numbers = new ArrayList<>();
        try {
            //open the file
            final BufferedReader reader = new BufferedReader(new FileReader(app().mysdcard + "Milk_SMS/SMS_Log.log"));
            String LineRead;
            String phoneNumber;

            // Start reading text
            while ((LineRead = reader.readLine()) != null) {

                // sms_log writes "yyMMdd HHmmss number - address": the number follows the
                // date and time, up to the next space.
                x = LineRead.indexOf(" ", 14);
                // Skips lines with no space after the number (x is -1) and lines with an empty
                // number (x is 14).
                if (x > 14) {
                    phoneNumber = LineRead.substring(14, x);

                    // One fixed number is never put on the skip list, so it is texted again on
                    // every run.
                    if (!phoneNumber.matches("07700900123")) {
                        if (!delivered_numbers.contains(phoneNumber)) {
                            delivered_numbers.add(phoneNumber);
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
            Log.d("do_SMS_Invoice", "Log File not Found");
            return;
        }
    }

    /**
     * Downloads the message files from the sync server in the background, then opens the viewer on
     * the SMS text.
     */
    public static class GetInvoiceData extends AsyncTask<Void, Void, String> {
        private WeakReference<SMSW_send> activityReference;
        int type;
        Context context;
        /**
         * The context must be an SMSW_send; the cast and the flag write fail otherwise.
         */
        public GetInvoiceData(Context context) {
            this.context = context;
            activityReference = new WeakReference<>((SMSW_send) context);
            activityReference.get().KeepActivityAlive2 = true;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... unused) {
            OutputStream os;
            byte mess[];

            try {
                // Connects to GlobalData.syncIP on fixed port 55155; reads time out after 30
                // seconds and close lingers up to 30 seconds to flush output.
                Socket clientSocket = new Socket(GlobalData.syncIP, 55155);
                clientSocket.setSoTimeout(30000);
                clientSocket.setSoLinger(true, 30);

                os = clientSocket.getOutputStream();
                InputStream socketIn = clientSocket.getInputStream();
                // A five-byte request whose first byte is 'Y' and the rest zero.
                mess = new byte[5];
                mess[0] = 'Y';

                front.sendmess(os, mess, 5);
                int fn = 1;
                // front.readfile is called until it returns zero or less; each call handles one
                // incoming file.
                while (fn > 0) {
                    fn = front.readfile(socketIn);
                }
                clientSocket.close();
                // Deleting the send log after a successful download means every number in the new
                // list will be texted.
                File file = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
                file.delete();
            } catch (FileNotFoundException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "File Not Found!!", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (IOException e1) {
                front.BIG_ERROR(e1.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs even after a failed download, so the viewer opens on whatever SMS_Text is on
            // storage.
            Intent i1 = new Intent(context, ScrollPage.class);
            i1.putExtra("SMS_Text", true);
            context.startActivity(i1);
            // Reads the weak reference without a null check, so the activity must still exist when
            // the download finishes.
            activityReference.get().KeepActivityAlive2 = false;
        }
    }

    // SMS Messages //
    private ArrayList<SMS_message> listOfMessages = new ArrayList<>();

    /**
     * Line break used in message bodies and in the on-screen log.
     */
    String eol = "\n";

    /**
     * Parses SMS_Text into listOfMessages, merges entries that share a number and drops numbers on
     * the skip list; run from the sending task's onPreExecute after readDeliveredNumbers.
     */
    public void getSMS_messages() {
        int x;
        int p;

        try {

            //open the file
            final BufferedReader reader = new BufferedReader(new FileReader(app().mysdcard + "Milk_SMS/SMS_Text"));
            String LineRead;
            String phoneNumber;
            SMS_message smsMessage = new SMS_message();

            // Clears the same list object the sending task holds, so the task sees the fresh
            // contents.
            listOfMessages.clear();
            // Start reading text
            while ((LineRead = reader.readLine()) != null) {
                // A header line ";number;...;tail" starts a new message; the previous one is saved
                // only if its number is non-empty.
                if (LineRead.startsWith(";")) {

                    if (!smsMessage.Number.isEmpty()) {
                        listOfMessages.add(smsMessage);
                    }
                    smsMessage = new SMS_message();
                    // Each header must hold a second ';' after the number. For ";123;A;B", Number
                    // is "123" and the message starts with ";B".
                    phoneNumber = LineRead.substring(1);
                    x = phoneNumber.indexOf(";");
                    smsMessage.Number = phoneNumber.substring(0, x);
                    // Message and Address both start with the header's tail from its last ';',
                    // that ';' included, followed by eol.
                    x = LineRead.lastIndexOf(";");
                    smsMessage.Message = LineRead.substring(x) + eol;
                    smsMessage.Address = LineRead.substring(x) + eol;
                    continue;
                }
                // Every non-header line adds to the body of the current message.
                smsMessage.Message += LineRead + eol;
            }
            // Saves the last message, since no later header follows it to trigger the add.
            if (!smsMessage.Number.isEmpty()) {
                listOfMessages.add(smsMessage);
            }
            reader.close();

            // Merge messages for the same number.
            for (x = 0; x < listOfMessages.size() - 1; x++) {
                if (listOfMessages.get(x).Number.isEmpty()) {
                    continue;
                }

                for (p = x + 1; p < listOfMessages.size(); p++) {
                    if (listOfMessages.get(x).Number.isEmpty()) {
                        continue;
                    }
                    // A later entry with the same number has its body appended to the earlier one
                    // after a blank line, then its number is blanked so the next pass removes it.
                    if (listOfMessages.get(x).Number.equals(listOfMessages.get(p).Number)) {
                        listOfMessages.get(x).Message += eol + listOfMessages.get(p).Message;
                        listOfMessages.get(p).Number = "";
                    }
                }
            }

            // Remove merged entries and numbers already sent to.
            for (x = listOfMessages.size() - 1; x >= 0; x--) {
                // Walks backwards so removing an entry does not shift the indices still to be
                // checked.
                if (listOfMessages.get(x).Number.isEmpty() ||
                        (delivered_numbers != null && delivered_numbers.contains(listOfMessages.get(x).Number))) {
                    listOfMessages.remove(x);
                }
            }

        } catch (IOException ex) {
            Log.d("do_SMS_Invoice", "File not Found");
        }
    }
    ////////////////////////////////////////////////////////////////////////////

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 1 hides the progress bar, plays the default notification sound and vibrates
            // for one second; message 3 dismisses the progress dialog; message 2 does nothing.
            if (msg.what == 1) {
                pB.setVisibility(View.GONE);
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                }
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
            } else if (msg.what == 2) {
            } else if (msg.what == 3) { // Progress Message.
                pd.dismiss();
            }
        }
    };

    /**
     * Sleeps the calling (sending) thread for secs seconds.
     */
    public void waitfor(final int secs) {
        // Blocks the calling thread, so it must only run on the sending thread, never on the UI
        // thread.
        Log.d("do_SMS_Invoice", "Wait for " + secs);
        SystemClock.sleep(secs * 1000L);
    }


    /**
     * Called from the sending thread; the dialog update is posted to the UI thread and re-shows
     * the dialog with the new text.
     */
    public void setpdMessage(final String title, final String message) {
        if (pd == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle(title);
                pd.setMessage(message);
                pd.show();
            }
        });
    }

    public void postSent(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Puts new text before the old, so the latest send appears first.
                SMS_Sent.setText(message + SMS_Sent.getText());
            }
        });
    }

    /**
     * Sends each prepared message in turn on a background thread, about one every 37 seconds.
     * Cancellation is checked before and after every wait.
     */
    private static class Send_invoices extends AsyncTask<String, Integer, String> {
        /**
         * Set to true by onBackPressed in the activity; the loop checks it between the waits and
         * the sends.
         */
        private boolean CancelTask = false;
        private Context context;
        private ArrayList<SMS_message> listOfMessages;
        SMSW_send activity;
        private WeakReference<SMSW_send> activityReference;

        /**
         * Keeps the activity's list by reference; onPreExecute refills that same list before
         * sending starts.
         */
        public Send_invoices(Context context, ArrayList<SMS_message> listOfMessages) {
            this.context = context;
            this.listOfMessages = listOfMessages;
            activityReference = new WeakReference<>((SMSW_send) this.context);
            activityReference.get().KeepActivityAlive = true;
        }

        /**
         * Runs on the UI thread with the percentage passed to publishProgress.
         */
        protected void onProgressUpdate(Integer... params) {
            pB.setProgress(params[0]);
        }


        protected String doInBackground(String... params) {

            // A partial wake lock keeps the CPU running through the long waits while the screen is
            // off.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "for_sms:");
            try {
                // Released in the finally block, so the lock is dropped even if a send throws.
                mWakeLock.acquire();

                Log.d("Milk ", "Start Sending Invoices");

                publishProgress(1);
                int x;
                int lenmessage = listOfMessages.size();
                long starttime;
                long timetaken;
                int secs_2_go ;
                int total_secs;
                int mins;
                int secs;

                // Send all text messages.
                x = 0;
                // An empty list skips the loop, so the percentage below never divides by zero.
                while (x < lenmessage && !isCancelled() && !CancelTask) {
                    // Percentage of messages started: the third of ten gives 3 * 100 / 10 = 30.
                    publishProgress((x + 1) * 100 / lenmessage);
                    starttime = System.currentTimeMillis();

                    activity.setpdMessage("Sending to ->", listOfMessages.get(x).Number + "\n" + listOfMessages.get(x).Address);

                    // The four-second pause before each send gives a Back press time to stop this
                    // message going out.
                    activity.waitfor(4);
                    if (isCancelled() || CancelTask) {
                        break;
                    }

                    Send_SMS(x);

                    activity.sms_log(System.currentTimeMillis(), listOfMessages.get(x).Number + " - " + listOfMessages.get(x).Address);

                    // Waits only between messages, never after the last one.
                    if (lenmessage > 1 & x < lenmessage - 1) {

                        timetaken = System.currentTimeMillis() - starttime;
                        // Pads each message slot to 37 seconds. If the send took 5200 ms, (37000 -
                        // 5200) / 1000 gives 31 seconds to wait. A slot that already ran past 37 s
                        // gives zero or less, so the wait is skipped.
                        secs_2_go = (int) ((37000 - timetaken) / 1000);
                        // Estimate for the messages still to go. With 5 messages after the second
                        // send (x = 1), 3 * 37 = 111 seconds, shown as 1 min and 51 secs.
                        total_secs = (lenmessage - x - 1) * 37;

                        mins = total_secs / 60;
                        secs = total_secs - mins * 60;

                        if (secs_2_go > 0) {
                            activity.setpdMessage("Waiting for ->", secs_2_go +
                                    " seconds.\n" + (x + 1) + " Sent / " + (listOfMessages.size() - x - 1) + " to Send\n"
                                    + "Time left - " + mins + "mins. " + secs + "secs. ");
                            activity.waitfor(secs_2_go);
                        }
                        if (isCancelled() || CancelTask) {
                            break;
                        }
                        Log.d("do_SMS_Invoice", "Wait for next send" + secs_2_go);
                    }
                    ++x;
                }
            } finally {
                mWakeLock.release();
            }
            return "done";
        }

        @Override
        protected void onCancelled() {
            pd.dismiss();
            pB.setVisibility(View.GONE);

            // Cancel sendpendings.
            for (int x = 0; x < activity.sentPendings.size(); ++x) {
                // Cancels each pending intent the activity holds for the batch.
                activity.sentPendings.get(x).cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the loop ends or the list is empty.
            pB.setVisibility(View.GONE);
            pd.dismiss();

            File file = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
            // Buttons
            if (file.exists() && file.isFile() && file.length() > 0) {
                activity.SMS_Log.setVisibility(View.VISIBLE);
            }

            // Sound and vibration mark the end only for batches of more than 30 messages.
            if (listOfMessages.size() > 30) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    r.play();
                } catch (Exception e) {
                }

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
            }
            // The weak reference is read without a null check, so the activity must still exist
            // here.
            activityReference.get().KeepActivityAlive = false;
        }

        @Override
        protected void onPreExecute() {
            // The activity is taken from the weak reference here, on the UI thread, and held for
            // the rest of the run.
            if (activity == null) {
                activity = activityReference.get();
            }
            // Order matters: the skip list must be read before the messages are parsed, or numbers
            // already sent to are not removed.
            activity.readDeliveredNumbers();
            activity.getSMS_messages();
            if (listOfMessages.size() > 0) {
                activity.SMS_Sent.setText("Number to Send = " +
                        (listOfMessages.size()));
            }

            pB.setVisibility(View.VISIBLE);
            // Replaces the max of 101 set by the Send button with the message count minus one.
            pB.setMax(listOfMessages.size() - 1);
            CancelTask = false;
        }

        // Send SMS code.
        public void Send_SMS(int s) {
            // Sends message s as a multipart SMS to its number, split by SmsManager into pieces
            // that each fit one message.
            int numparts;
            String number;
            String message;

            number = listOfMessages.get(s).Number;
            message = listOfMessages.get(s).Message;
            Log.d("Send SMS", number + " - " + listOfMessages.get(s).Address);

            SmsManager smsManager = SmsManager.getDefault();
            // define the parts.
            if (activity.SMScheckBox.isChecked()) {
                // When the checkbox is ticked, a fixed prefix is added to the text before it is
                // split.
                message = "*0# " + message;
            }
            ArrayList<String> messageparts = smsManager.divideMessage(message);
            numparts = messageparts.size();
            // Records how many parts the message was split into in the shared GlobalData.
            app().partSent = numparts;
            // No sent or delivery intents are passed, so nothing reports back whether each part
            // went out.
            smsManager.sendMultipartTextMessage(number, null, messageparts, null, null);

           }

    }

    @Override
    public void onBackPressed() {
        // While a send is running, Back only asks the task to stop and the screen stays open.
        if (pB.isShown()) {
            send_invoices.CancelTask = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        File file;

        super.onCreate(savedInstanceState);

        // Only count and the old position are restored; the message list is rebuilt when the next
        // send starts.
        if (savedInstanceState != null) {
            RestoreInstanceState(savedInstanceState);
        }
        Intent i = getIntent();

        // Defaults to true when the launching intent omits the extra.
        whileyou = i.getBooleanExtra("Whileyouwereout", true);

        SMS_Type = i.getStringExtra("SMS_Type");

        setContentView(R.layout.sms_send);

        IP = findViewById(R.id.sms_ip);
        IP.setText("Sync_IP = " + GlobalData.syncIP);

        Port = findViewById(R.id.sms_port);
        Port.setText("Port = 55155");

        pB = findViewById(R.id.progressBar1);
        pB.setVisibility(View.GONE);

        pd = new ProgressDialog(this);
        if (Build.VERSION.SDK_INT > 20) {
            pd.create();
        }

        SMS_Getlist = findViewById(R.id.sms_Button01);

        // Get the SMS list from the sync server.
        SMS_Getlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each permission check returns early when it reports false, so the download
                // starts only when both pass.
                if (!app().alreadyhasPermissions2(SMSW_send.this, GlobalData.PERMISSIONS_REQUEST_READ)) {
                    return;
                }
                if (!app().alreadyhasPermissions2(SMSW_send.this, GlobalData.PERMISSION__FINE_LOCATION)) {
                    return;
                }

                getInvoiceData = new GetInvoiceData(SMSW_send.this);
                getInvoiceData.execute();
            }
        });

        SMScheckBox = findViewById(R.id.SMScheckBox);
        SMScheckBox.setChecked(GlobalData.IsO2);
        SMScheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Writes to preferences only when the box disagrees with the stored flag, and
                // keeps GlobalData's copy in step.
                if (GlobalData.IsO2 == SMScheckBox.isChecked()) {
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
                editor.putBoolean("IsO2", SMScheckBox.isChecked());
                editor.apply();
                GlobalData.IsO2 = SMScheckBox.isChecked();
            }
        });
        SMS_Send = findViewById(R.id.sms_Button02);

        // Send SMS messages.
        SMS_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!app().alreadyhasPermissions2(SMSW_send.this, GlobalData.PERMISSIONS_READ_PHONE_STATE)) {
                    return;
                }

                if (!app().alreadyhasPermissions2(SMSW_send.this, GlobalData.PERMISSIONS_WAKE_LOCK)) {
                    return;
                }

                pB.setVisibility(View.VISIBLE);
                // Set for percentage progress before the task's onPreExecute resets it to the
                // message count.
                pB.setMax(101);
                Log.d("Milk ", "Start Sending Invoices");
                // A new task is built and run only when none is running, so a tap while a batch
                // is being sent starts no second one.
                if (send_invoices == null ||
                        send_invoices.isCancelled() ||
                        send_invoices.getStatus() == AsyncTask.Status.FINISHED ||
                        send_invoices.getStatus() == AsyncTask.Status.PENDING) {
                    send_invoices = new Send_invoices(context, listOfMessages);
                    send_invoices.execute();
                }
            }
        });
        SMS_Log = findViewById(R.id.sms_Button03);
        SMS_Log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SMSW_send.this, ScrollPage.class);
                i.putExtra("SMS_Log", true);
                startActivity(i);
            }
        });

        SMS_Sent = findViewById(R.id.SMS_Sent);

        // Hides the log button until the log file exists and holds data.
        file = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
        // Buttons
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            SMS_Log.setVisibility(View.GONE);
        }
        // The launching intent must supply "Caption"; a null would fail on the following call.
        caption = getIntent().getStringExtra("Caption");
        // "Send Card" and "Send Message" hide the server address, port and download controls; any
        // other caption leaves them visible.
        if (caption.equalsIgnoreCase("Send Card")) {
            Title = findViewById(R.id.sms_TextView01);
            Title.setText("Send SMS Business Card");
            SMS_Send.setText("Send SMS Card");
            IP.setVisibility(View.GONE);
            Port.setVisibility(View.GONE);
            SMS_Getlist.setVisibility(View.GONE);
        } else if (caption.equalsIgnoreCase("Send Message")) {
            Title = findViewById(R.id.sms_TextView01);
            if (whileyou) {
                Title.setText("Send You Were Out");
            } else {
                Title.setVisibility(View.GONE);
            }
            if (SMS_Type != null && !SMS_Type.isEmpty()) {
                setTitle("Send SMS " + SMS_Type);
            } else {
                setTitle("Send SMS " + "Message");
            }
            SMS_Send.setText("Send Message");
            IP.setVisibility(View.GONE);
            Port.setVisibility(View.GONE);
            SMS_Getlist.setVisibility(View.GONE);
        }
    }

    // Save state so it can be restored if destroyed.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only count and pos are saved; both are static and read back by RestoreInstanceState.
        savedInstanceState.putInt("count", count);
        savedInstanceState.putInt("pos", pos);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The saved position goes to oldpos, not pos.
     */
    public void RestoreInstanceState(Bundle savedInstanceState) {
        count = savedInstanceState.getInt("count");
        oldpos = savedInstanceState.getInt("pos");
    }

    // Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        super.onCreateOptionsMenu(menu1);

        // Item ids 1, 2 and 3 match the cases in onOptionsItemSelected.
        menu1.add(0, GET_IP_ADDRESS, 0, "SyncIP= " + GlobalData.syncIP);
        menu1.add(0, 2, 0, "Show SMS Text to Go");
        menu1.add(0, 3, 0, "Show SMS Log");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Read only by the address item, which loads the stored Sync_IP with a default.
        SharedPreferences prefs = getSharedPreferences(app().get_PREF_FILE_NAME(), 0);

        switch (item.getItemId()) {

            // Display SMS Text File.
            case 2:
                Intent i1 = new Intent(SMSW_send.this, ScrollPage.class);
                i1.putExtra("SMS_Text", true);
                startActivity(i1);
                break;
            // Display SMS Log.
            case 3:
                Intent i2 = new Intent(SMSW_send.this, ScrollPage.class);
                i2.putExtra("SMS_Log", true);
                startActivity(i2);
                break;
            // Get IP Address
            case GET_IP_ADDRESS:

                // get Sync IP Address
                GlobalData.syncIP = prefs.getString("Sync_IP", "192.168.1.1");
                // Opens the text-input screen prefilled with the current address and a phone-style
                // keyboard; the result comes back in onActivityResult.
                i1 = new Intent(SMSW_send.this, String_input_Activity.class);
                i1.putExtra("Caption", "Sync_IP Address");
                i1.putExtra("input", GlobalData.syncIP);
                i1.putExtra("keyboard", "phone");

                startActivityForResult(i1, GET_IP_ADDRESS);
                break;
        }

        return true;
    }

    //////////////////////////////// Get Input String Results ///////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences.Editor editor;

        switch (requestCode) {
            case GET_IP_ADDRESS:
                // On success, takes the new address from GlobalData.result_string, stores it as
                // Sync_IP and refreshes the address label; a cancelled input changes nothing.
                if (resultCode == RESULT_OK) {
                    //when the request succeed
                    editor = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE).edit();
                    editor.putString("Sync_IP", GlobalData.result_string);
                    GlobalData.syncIP = GlobalData.result_string;
                    editor.apply();
                    IP = findViewById(R.id.sms_ip);
                    IP.setText("Sync_IP = " + GlobalData.syncIP);
                }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
}
