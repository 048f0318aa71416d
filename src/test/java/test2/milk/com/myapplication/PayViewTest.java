/*
 * Drives the payment screen end to end under Robolectric. It writes a four-customer week file,
 * opens the pay list from the launcher menu and the flag screen, and enters PayView from the first
 * list row. Each screen is built from the Intent the screen before it started, so the steps must
 * run in this order. The test checks that Next and Prev move only between customers who owe, and
 * that an empty cash entry leaves the week file byte-for-byte unchanged. It then checks that 12.50
 * cash reaches the order line, the HTML log, the saved customer record and the day-by-day pay
 * array.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** J20: pay list -> PayView; Next / Prev skip a customer who owes nothing; an empty entry writes nothing; 12.50 cash is saved. */
@RunWith(RobolectricTestRunner.class)
public class PayViewTest {
    /**
     * Set in the test so that click and cash can reach the same PayView instance.
     */
    PayView pay;

    @Test
    public void cashPaymentIsSaved() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // The sample's own customers and lists are dropped so only the four written below exist.
        w.customers.clear();
        w.lists.clear();
        w.customer("Able", "1 Lane").order(1, 1, 0).bfwd = 12.50;   // owes 12.50
        w.customer("Baker", "2 Lane");                                // owes nothing
        w.customer("Cole", "3 Lane").bfwd = 3.00;
        w.customer("Dunn", "4 Lane");                                 // owes nothing
        w.write();
        front f = AppDriver.launch();
        shadowOf(f).clickMenuItem(2);           // Pay List
        // Robolectric does not start activities itself, so each screen is built from the Intent
        // the screen before it asked to start.
        GetFlagSet g = Robolectric.buildActivity(GetFlagSet.class, shadowOf(f).getNextStartedActivity()).setup().get();
        ((CheckBox) g.findViewById(R.id.Flag_CheckBox02)).setChecked(false);    // not Start of Week
        g.findViewById(R.id.flagall).performClick();
        DelList2 list = AppDriver.showList(shadowOf(g).getNextStartedActivity());
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        // Child 0 is the first row, which PayView opens on.
        lv.getChildAt(0).performClick();        // Able's header
        Intent payIntent = shadowOf(list).getNextStartedActivity();
        pay = Robolectric.buildActivity(PayView.class, payIntent).setup().get();
        assertEquals("Able", pay.getTitle().toString());
        // Next skips Baker, who owes nothing, and lands on Cole.
        click(R.id.pay_next);
        assertEquals("Cole", pay.getTitle().toString());
        click(R.id.pay_next);                   // nobody after Cole owes: stays
        assertEquals("Cole", pay.getTitle().toString());
        // Prev also skips Baker, so it goes straight back to Able.
        click(R.id.pay_prev);
        assertEquals("Able", pay.getTitle().toString());

        File data = new File(GlobalData.getInstance().data_folder + GlobalData.week_filename);
        // Snapshot taken so the empty entry below can be shown to write nothing at all.
        byte[] before = Files.readAllBytes(data.toPath());
        cash("");
        assertArrayEquals(before, Files.readAllBytes(data.toPath()));
        cash("12.50");
        // Index 1 is the row after Able's header; it reads Paid in Full because 12.50 equals what
        // Able owed.
        assertEquals("Paid in Full", GlobalData.getInstance().m_orders.get(1).line[0]);
        String log = new String(Files.readAllBytes(new File(GlobalData.getInstance().mysdcard + "log/" + GlobalData.week_filename + ".html").toPath()));
        assertTrue(log, log.contains("Cash 12.50"));
        click(R.id.pay_tokens);                 // 3 tokens and the Enter key
        Value_Input_Activity v = Robolectric.buildActivity(Value_Input_Activity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        EditText t = v.findViewById(R.id.EditText01);
        t.setText("3");
        // Down and up are both sent as a real key would; the check below then catches a payment
        // logged once per event.
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        log = new String(Files.readAllBytes(new File(GlobalData.getInstance().mysdcard + "log/" + GlobalData.week_filename + ".html").toPath()));
        // Equal first and last positions mean Token 3 appears at most once in the log.
        assertEquals(log, log.indexOf("Token 3"), log.lastIndexOf("Token 3"));

        pay.onBackPressed();
        // Robolectric does not route results, so PayView's result code is handed to DelList2 by
        // hand.
        shadowOf(list).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);   // DelList2 saves the file
        // Files are reopened so the values below are read back from disk rather than from memory.
        DelList2.OpenFiles(null);
        Weekfile wf = GlobalData.Weekf[0];
        GlobalData.getInstance().custno = wf.Cust_Min() + 1;
        assertTrue(wf.Read_Data(wf.Cust_Min() + 1));
        assertEquals(12.50, wf.customer.c_money.paid, 0.001);
        // The day field counts from 1, so day - 1 indexes the pay array; for day 3 the payment
        // sits at index 2.
        assertEquals(12.50, wf.customer.c_daypay[GlobalData.getInstance().GetYwd_date().day - 1], 0.001);
        GlobalData.getInstance().ExcludePaid1 = true;
        // With paid customers excluded, Able now owes nothing and no payment line is expected.
        assertTrue(GlobalData.getInstance().get_Payment_line(true).isEmpty());
    }

    void click(int id) {
        pay.findViewById(id).performClick();
    }

    /** Cash, then the amount typed into Real_Input and Enter. */
    void cash(String amount) {
        // PayView expects its result back from Real_Input, so the helper feeds it in at the end.
        click(R.id.pay_cash);
        Intent in = shadowOf(pay).getNextStartedActivity();
        Real_Input r = Robolectric.buildActivity(Real_Input.class, in).setup().get();
        EditText e = r.findViewById(R.id.EditText02);
        // Both calls see 12.50 here because the empty entry before the second one saved nothing.
        assertEquals("12.50", e.getText().toString());      // prefilled with what is owed
        e.setText(amount);
        r.findViewById(R.id.real_enter).performClick();
        shadowOf(pay).receiveResult(in, shadowOf(r).getResultCode(), null);
    }
}
