/*
 * Robolectric tests drive the SMS invoice screen from download to send. Each test can write
 * SMS_TEXT into a temporary folder and serve it with a SyncServer on the loopback address. It then
 * registers a stub SMS binder, launches the app through AppDriver and builds SMSW_send from the
 * intent the launcher menu started. Helpers click the screen's buttons, then sleep and idle the
 * main looper in a loop until an activity start appears or the send task ends, so background work
 * is finished before assertions run. Sends are read back from ShadowSmsManager and log entries
 * from SMS_Log.log, and stopServer runs after each test.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pcsync.SyncServer;

/** J27: SMS invoices from the PC (pcsync.SyncServer on 127.0.0.1), sent with SmsManager. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Three records, each a header line that starts with ';' and holds the destination number,
     * followed by one text line. The last two records share a number, so sendMergesLogsAndShowsLog
     * expects two log entries and a single message that holds both of their texts.
     */
    static final String SMS_TEXT = ";07700900002;Jones;2 Low Rd\nJones owes 3.40\n"
            + ";07700900001;Smith;1 High St\nSmith week 1 owes 5.50\n"
            + ";07700900001;Smith;1 High St\nSmith week 2 owes 7.00\n";
    /**
     * The PC side's folder that SyncServer serves from; JUnit's rule deletes it after each test.
     */
    @Rule public TemporaryFolder pc = new TemporaryFolder();
    /**
     * Stays null when open is called with serve false, which is why stopServer checks before
     * stopping it.
     */
    SyncServer server;
    /**
     * The SMS screen built by open; getList and send click its buttons, and send polls its
     * KeepActivityAlive flag.
     */
    SMSW_send sms;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
        // Clears the recorded multipart send, so lastSms() in a later test sees only that test's
        // own sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /** Serves SMS_Text from the PC folder (unless serve is false) and opens "SMS Invoices" from the launcher. */
    void open(boolean serve, String syncIp) throws Exception {
        if (serve) {
            // The file is written before the server starts, so it is already there when the screen
            // first asks for the list.
            Files.write(new File(pc.getRoot(), "SMS_Text").toPath(), SMS_TEXT.getBytes(StandardCharsets.UTF_8));
            server = new SyncServer(pc.getRoot(), "127.0.0.1", 55155);
            server.start();
        }
        Context app = RuntimeEnvironment.getApplication();
        // The phone's SMS service, which Robolectric does not register; ShadowSmsManager records the sends.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override public IBinder asBinder() { return new Binder(); }
        });
        if (syncIp != null) {
            // commit() writes synchronously, so Sync_IP is stored before getPrefs reads the
            // preferences back into GlobalData on the next line.
            app.getSharedPreferences(GlobalData.getInstance().get_PREF_FILE_NAME(), Context.MODE_PRIVATE).edit().putString("Sync_IP", syncIp).commit();
            GlobalData.getInstance().getPrefs();
        }
        // The launcher is started with these four permissions already granted.
        front f = AppDriver.launch(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.SEND_SMS);
        shadowOf(f).clickMenuItem(3);
        // Building from the intent the menu click started gives SMSW_send the same extras the
        // launcher passed it.
        sms = Robolectric.buildActivity(SMSW_send.class, shadowOf(f).getNextStartedActivity()).setup().get();
    }

    Intent waitForStart() throws Exception {
        // Polls up to 200 times with a 25 ms sleep, about 5 s of real time. Each round idles the
        // main looper so that results posted by background work can start the activity. If nothing
        // is started, the method returns null.
        for (int n = 0; n < 200 && shadowOf(sms).peekNextStartedActivity() == null; n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(sms).getNextStartedActivity();
    }

    /** "Get SMS list": the list comes into Milk_SMS and ScrollPage shows it. */
    String getList() throws Exception {
        sms.findViewById(R.id.sms_Button01).performClick();
        // ScrollPage keeps its text view in a static field, which is read once setup has run.
        Robolectric.buildActivity(ScrollPage.class, waitForStart()).setup();
        return ScrollPage.text.getText().toString();
    }

    /** "Send", then waits until the task has ended. */
    void send() throws Exception {
        sms.findViewById(R.id.sms_Button02).performClick();
        // KeepActivityAlive stays true while the send task runs. The loop gives it up to 200
        // rounds of 25 ms, and the assert after it fails if the task is still running.
        for (int n = 0; n < 200 && sms.KeepActivityAlive; n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(sms.KeepActivityAlive);
    }

    ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** The entries of SMS_Log.log (each is followed by an empty line). */
    List<String> log() throws Exception {
        File f = new File(GlobalData.getInstance().mysdcard + "Milk_SMS/SMS_Log.log");
        // A missing log file gives an empty list rather than an exception, so a test can assert
        // zero entries before anything was logged.
        List<String> log = f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<>();
        // Drops the blank separator lines, leaving one element per entry.
        log.removeIf(String::isEmpty);
        return log;
    }

    /**
     * Runs r on its own thread and waits for it. Queued AsyncTask bodies therefore run off the
     * main thread but have finished before the test goes on.
     */
    static void runInBackground(Runnable r) throws Exception {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    static int count(String s, String part) {
        // Pattern.quote makes part a literal, and the limit -1 keeps trailing empty strings, so
        // the number of pieces minus one equals the number of matches. For example, "abab" split
        // on "b" gives ["a","a",""], which counts 2.
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void syncIpMenuStoresTheAddress() throws Exception {
        // This test needs no server; it only stores the address.
        open(false, null);
        shadowOf(sms).clickMenuItem(1);
        Intent i = shadowOf(sms).getNextStartedActivity();
        String_input_Activity in = Robolectric.buildActivity(String_input_Activity.class, i).setup().get();
        ((EditText) in.findViewById(R.id.EditText02)).setText("127.0.0.1");
        in.findViewById(R.id.real_enter).performClick();
        // Hands the input screen's result code and intent back to sms, as onActivityResult would
        // receive them.
        shadowOf(sms).receiveResult(i, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
        assertEquals("127.0.0.1", sms.getSharedPreferences(GlobalData.getInstance().get_PREF_FILE_NAME(), Context.MODE_PRIVATE).getString("Sync_IP", ""));
        assertEquals("Sync_IP = 127.0.0.1", ((TextView) sms.findViewById(R.id.sms_ip)).getText().toString());
    }

    @Test
    public void getListFromThePc() throws Exception {
        open(true, "127.0.0.1");
        String shown = getList();
        // The downloaded copy in Milk_SMS must match the served text byte for byte.
        assertEquals(SMS_TEXT, new String(Files.readAllBytes(new File(GlobalData.getInstance().mysdcard + "Milk_SMS/SMS_Text").toPath()), StandardCharsets.UTF_8));
        assertEquals(SMS_TEXT, shown);
    }

    @Test
    public void getListWithNoServerShowsAnError() throws Exception {
        open(false, "127.0.0.1");
        getList();
        // The toast text is also the assertion message, so a failure shows what the toast actually
        // said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("ERROR "));
    }

    // Send merges the two Smith texts, puts "*0# " in front with O2, paces the texts, logs each
    // and Show log shows the log; a second Send skips the numbers already sent to.
    @Test
    public void sendMergesLogsAndShowsLog() throws Exception {
        open(true, "127.0.0.1");
        getList();
        sms.findViewById(R.id.SMScheckBox).performClick();
        long start = SystemClock.uptimeMillis();
        send();
        // 4 s before each text, and the two texts 37 s apart (whole seconds)
        assertTrue(SystemClock.uptimeMillis() - start >= 40000);
        List<String> log = log();
        // Two entries, not three, because the two records with the same number go out as one
        // message.
        assertEquals(2, log.size());
        assertTrue(log.get(0), log.get(0).endsWith(" 07700900002 - ;2 Low Rd"));
        assertTrue(log.get(1), log.get(1).endsWith(" 07700900001 - ;1 High St"));
        String text = String.join("", lastSms().getParts());
        assertEquals("07700900001", lastSms().getDestinationAddress());
        assertTrue(text, text.startsWith("*0# ;1 High St\n"));
        assertEquals(1, count(text, "Smith week 1 owes 5.50"));
        assertEquals(1, count(text, "Smith week 2 owes 7.00"));

        // Cleared so that the null check after the second send proves that no new message was
        // sent.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        send();
        assertNull(lastSms());
        assertEquals(2, log().size());

        assertEquals(View.VISIBLE, sms.findViewById(R.id.sms_Button03).getVisibility());
        sms.findViewById(R.id.sms_Button03).performClick();
        Robolectric.buildActivity(ScrollPage.class, shadowOf(sms).getNextStartedActivity()).setup();
        // The shown log is the entries joined by blank lines, with a blank line after the last
        // entry.
        assertEquals(String.join("\n\n", log) + "\n\n", ScrollPage.text.getText().toString());
    }

    // Back while sending stops it; Send again, tapped twice, then sends each number once, each text once.
    @Test
    public void backStopsSending() throws Exception {
        open(true, "127.0.0.1");
        getList();
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is collected in queued instead of running, which lets the test choose
        // when the send body runs.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        sms.findViewById(R.id.sms_Button02).performClick();
        // Back during the send leaves the screen open (asserted next) but stops the queued send.
        sms.onBackPressed();
        assertFalse(sms.isFinishing());
        // The stopped task still runs its body here; it must send nothing and log nothing.
        runInBackground(queued.remove(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastSms());
        assertEquals(0, log().size());
        assertEquals(View.GONE, sms.findViewById(R.id.progressBar1).getVisibility());

        sms.findViewById(R.id.sms_Button02).performClick();
        // The second tap comes while the first task is still queued and must not queue another
        // one, as the size check shows.
        sms.findViewById(R.id.sms_Button02).performClick();
        assertEquals(1, queued.size());
        runInBackground(queued.remove(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, log().size());
        String text = String.join("", lastSms().getParts());
        assertEquals(1, count(text, "Smith week 1 owes 5.50"));
        assertEquals(1, count(text, "Smith week 2 owes 7.00"));
    }

    // A send log that cannot be written gives a toast, and the texts after it still go.
    @Test
    public void logWriteFailureKeepsSending() throws Exception {
        open(true, "127.0.0.1");
        getList();
        // A directory at the log file's path makes every write to the log fail.
        new File(GlobalData.getInstance().mysdcard + "Milk_SMS/SMS_Log.log").mkdir();
        send();
        // The message to the last number still goes out after the log write failed.
        assertEquals("07700900001", lastSms().getDestinationAddress());
        assertEquals("SMS Log Write Failure", ShadowToast.getTextOfLatestToast());
    }
}
