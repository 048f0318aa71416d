package test2.milk.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeekFileTest {
    // The launcher finds this week's file and the delivery list's OpenFiles parses it.
    @Test
    public void launcherOpensTheWeekFile() throws Exception {
        String name = WeekFileWriter.sample().write().getName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(front.class).setup();
        assertTrue(front.v2.getText().toString().startsWith("Got file " + name));

        DelList2.OpenFiles(null);
        Weekfile w = GlobalData.Weekf[0];
        assertTrue(GlobalData.fileopen);
        assertEquals("Test Dairy", t_round.dairy[0]);
        assertEquals("Eggs", w.stock[2].itm);
        assertTrue(w.Read_Data(w.Cust_Min() + 1));
        t_customer c = w.customer;
        assertEquals("Smith - 1 High St", c.getnicename());
        assertEquals('A', c.c_flags.collection);
        assertEquals(2, c.getQuantonDay(1, 0, GlobalData.getInstance().GetYwd_date().day - 1));
        assertEquals(5.50, c.c_money.bfwd, 0.001);
        assertEquals("07700 900001", c.c_tele2);
        assertTrue(w.Read_Data(w.Cust_Min() + 2));
        assertTrue(w.customer.c_cancel_Data[1].cancel_set);
        assertEquals(0, GlobalData.db_error_severity);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Milk")) assertTrue(l.msg, !l.msg.startsWith("BIG_ERROR"));
    }
}
