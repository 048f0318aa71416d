/*
 * Robolectric tests that launch the front screen through AppDriver and check what it shows with
 * and without a sample week file from WeekFileWriter. They also check that DelList2.OpenFiles
 * parses that file into GlobalData and customer records, and that menu entries start the expected
 * activities. State passes between steps through static fields in GlobalData, t_round and front,
 * which the launch and OpenFiles fill.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrontTest {
    // J1: the launcher finds this week's file, shows it, and the delivery list's OpenFiles parses it.
    @Test
    public void startsOnWeekFile() throws Exception {
        // The file is written before the launch so the launcher can find it, and its name is kept
        // to match the start of the shown text.
        String name = WeekFileWriter.sample().write().getName();
        AppDriver.launch();
        System.out.println("front: " + front.v2.getText());
        assertTrue(front.v2.getText().toString().startsWith("Got file " + name));

        DelList2.OpenFiles(null);
        Weekfile w = GlobalData.Weekf[0];
        assertTrue(GlobalData.fileopen);
        assertEquals("Test Dairy", t_round.dairy[0]);
        assertEquals("Eggs", w.stock[2].itm);
        // Records are addressed relative to Cust_Min(); offsets 1 and 2 pick the two customers
        // checked here, and each successful read replaces w.customer.
        assertTrue(w.Read_Data(w.Cust_Min() + 1));
        t_customer c = w.customer;
        assertEquals("Smith - 1 High St", c.getnicename());
        assertEquals('A', c.c_flags.collection);
        // The current day from GetYwd_date(), less one, is the last argument, so the quantity
        // checked is today's.
        assertEquals(2, c.getQuantonDay(1, 0, GlobalData.getInstance().GetYwd_date().day - 1));
        assertEquals(5.50, c.c_money.bfwd, 0.001);
        assertEquals("07700 900001", c.c_tele2);
        assertTrue(w.Read_Data(w.Cust_Min() + 2));
        assertTrue(w.customer.c_cancel_Data[1].cancel_set);
        assertEquals(0, GlobalData.db_error_severity);
        // Each Milk log message serves as its own failure text, so a BIG_ERROR line shows up in
        // the report.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Milk")) assertTrue(l.msg, !l.msg.startsWith("BIG_ERROR"));
    }

    @Test
    public void showsNoFileWithAnEmptyMilkFolder() {
        // This test writes no week file, so the launcher sees an empty folder.
        AppDriver.launch();
        assertEquals("NO FILE", front.v2.getText().toString());
    }

    // Each menu entry opens its screen, with the extras that screen reads.
    @Test
    public void menuOpensEveryScreen() throws Exception {
        WeekFileWriter.sample().write();
        ShadowActivity launcher = shadowOf(AppDriver.launch());
        Object[][] entries = {{1, DelList2.class}, {2, GetFlagSet.class}, {3, SMSW_send.class},
                {4, CollectList.class}, {5, CollectList.class}, {7, Check_for_changes.class},
                {8, Data_Analysis.class}, {9, CheckCustomerIntergrity.class}, {10, Front_Options.class},
                {11, Select_bluetooth.class}, {12, Steves_Info.class}, {13, View_Auto_Backup.class},
                {14, showRationale.class}, {103, Loading_List.class}, {119, Loading_List.class}};
        // Entries 4 and 5 both open CollectList and differ by the type extra, while 103 and 119
        // both open Loading_List, with 119 carrying Dayno 19.
        for (Object[] e : entries) {
            launcher.clickMenuItem((Integer) e[0]);
            Intent i = launcher.getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            // Entry 1 must set from_delivery_list and entry 2 must clear it, each checked straight
            // after its click.
            if ((Integer) e[0] == 1) assertTrue(GlobalData.getInstance().from_delivery_list);
            if ((Integer) e[0] == 2) assertTrue(!GlobalData.getInstance().from_delivery_list);
            if ((Integer) e[0] == 5) assertEquals(2, i.getIntExtra("type", 0));
            if ((Integer) e[0] == 119) assertEquals(19, i.getIntExtra("Dayno", 0));
        }
    }
}
