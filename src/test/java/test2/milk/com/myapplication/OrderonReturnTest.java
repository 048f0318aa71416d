/*
 * Drives the app end to end under Robolectric. It writes a sample week file in which Jones's first
 * period cancel covers days 1 to 3, with today as day 4. It then goes from Jones's header in the
 * delivery list through SetCancel into OrderonReturn, adds Milk and Bread, and checks the result
 * on screen, in memory and after reading the file back. Each child screen is built from the intent
 * its parent started, and its result is passed back by hand with receiveResult, so the order of
 * build, click and receiveResult matters.
 */
package test2.milk.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** J16: order on return for Jones's cancel 1, which ended yesterday, so today is the return day. Jones has Milk only. */
@RunWith(RobolectricTestRunner.class)
public class OrderonReturnTest {

    @Test
    public void orderOnReturnIsSavedAndDeliveredOnTheReturnDay() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        // On a Wednesday (DAY_OF_WEEK 4) this gives (4 + 3) % 7 + 1 = 1, Sunday, so Sunday to
        // Wednesday make Wednesday day 4.
        w.startDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 3) % 7 + 1;    // today is day 4
        w.customers.get(1).cancel1 = new int[]{0, 2};          // Jones: cancel 1 on days 1 to 3 of this week
        w.write();

        front f = AppDriver.launch();
        shadowOf(f).clickMenuItem(1);                           // Delivery List
        DelList2 list = AppDriver.showList(shadowOf(f).getNextStartedActivity());
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 4000);                             // taller than AppDriver's 2000, as before
        // The header row is the order with Jones's customer number and itemno -1; the loop has no
        // bound, so a missing header ends with an index error.
        int jones = GlobalData.Weekf[0].Cust_Min() + 2, header = 0;
        while (GlobalData.getInstance().m_orders.get(header).Custno != jones || GlobalData.getInstance().m_orders.get(header).itemno != -1) header++;

        // Long-press Jones, Cancel->> / Period: SetCancel
        lv.findViewHolderForAdapterPosition(header).itemView.performLongClick();
        // The long press opens a context menu dialog whose entries are picked by exact title, so
        // the leading spaces of "  Period" must match.
        clickDialogEntry("Cancel->>");
        clickDialogEntry("  Period");
        Intent setCancelIntent = shadowOf(list).getNextStartedActivity();
        SetCancel setCancel = Robolectric.buildActivity(SetCancel.class, setCancelIntent).setup().get();
        Button oor1 = setCancel.findViewById(R.id.can1OrdonReturn);
        // The button reads "Set OoReturn" while cancel 1 has no order on return and "View
        // OoReturn" once one is saved, as checked after the back press.
        assertEquals("Set OoReturn", oor1.getText().toString());
        oor1.performClick();
        Intent oorIntent = shadowOf(setCancel).getNextStartedActivity();
        OrderonReturn oor = Robolectric.buildActivity(OrderonReturn.class, oorIntent).setup().get();
        assertEquals("Jones", ((TextView) oor.findViewById(R.id.OORCust)).getText().toString());

        addItem(oor, "\tMilk");
        addItem(oor, "\tBread");
        ListView entries = oor.findViewById(R.id.OOrlistView1);
        // Clicking a row opens Value_Input_Activity for that item; Bread keeps the quantity 1 it
        // was added with.
        shadowOf(entries).performItemClick(0);                  // Milk: quantity 2
        Intent valueIntent = shadowOf(oor).getNextStartedActivity();
        Value_Input_Activity value = Robolectric.buildActivity(Value_Input_Activity.class, valueIntent).setup().get();
        assertEquals("Milk", ((TextView) value.findViewById(R.id.Value_Cust)).getText().toString());
        ((EditText) value.findViewById(R.id.EditText01)).setText("2");
        value.findViewById(R.id.val_enter).performClick();
        // Only the result code is forwarded, with a null intent.
        shadowOf(oor).receiveResult(valueIntent, shadowOf(value).getResultCode(), null);
        assertEquals("Milk   2", entries.getAdapter().getItem(0));
        assertEquals("Bread   1", entries.getAdapter().getItem(1));

        // Finishing OrderonReturn sets the result that SetCancel receives next, which relabels the
        // button.
        oor.onBackPressed();
        shadowOf(setCancel).receiveResult(oorIntent, shadowOf(oor).getResultCode(), null);
        assertEquals("View OoReturn", oor1.getText().toString());

        // Exit: the delivery list applies the order on return to today and saves the file
        setCancel.findViewById(R.id.canexit).performClick();
        // The list gets RESULT_OK with an empty intent, not the intent SetCancel set.
        shadowOf(list).receiveResult(setCancelIntent, Activity.RESULT_OK, new Intent());
        assertEquals("\t2\t\tMilk", GlobalData.getInstance().m_orders.get(header + 1).line[0]);
        t_items bread = GlobalData.Weekf[0].customer.week[1].items[1];                 // not in Jones's order: added
        assertEquals(2, bread.itemno);
        // quant index 3 is day 4, today, the return day.
        assertEquals(1, bread.quant[3]);
        String total = GlobalData.getInstance().m_orders.get(header).line[1];
        assertTrue(total, total.endsWith("Total 5.45"));        // Milk 2+1+1+1, Bread 1

        // Reopening the files before Read_Data makes the checks run on the record as read back.
        DelList2.OpenFiles(null);
        GlobalData.Weekf[0].Read_Data(jones);
        t_customer c = GlobalData.Weekf[0].customer;
        // Orders on return are indexed from 0 for cancel 1, while c_cancel_Data uses slot number 1
        // for the same cancel.
        assertEquals(2, c.n_order_on_return[0]);
        assertEquals(1, c.c_order_on_return[0][0].item);
        assertEquals(2, c.c_order_on_return[0][0].qty);
        assertEquals(2, c.c_order_on_return[0][1].item);
        assertEquals(1, c.c_order_on_return[0][1].qty);
        assertEquals(1, c.c_cancel_Data[1].oor);

        // saving a phone number repacks the customer, so the block no longer ends the record, and
        // a shorter number saved after a longer one leaves room at its end: a later addition there
        // keeps what follows the block
        for (String tele : new String[]{"01234 222222 333", "01234 222222"}) {
            Get_PN phone = Robolectric.buildActivity(Get_PN.class).setup().get();
            ((EditText) phone.findViewById(R.id.GPNText1)).setText(tele);
            phone.findViewById(R.id.GPNexit).performClick();
        }
        // The CancelNo extra opens OrderonReturn for cancel 1 directly, without going through
        // SetCancel.
        oor = Robolectric.buildActivity(OrderonReturn.class, new Intent().putExtra("CancelNo", 1)).setup().get();
        addItem(oor, "\tEggs");
        GlobalData.Weekf[0].Read_Data(jones);
        c = GlobalData.Weekf[0].customer;
        assertEquals(3, c.n_order_on_return[0]);
        assertEquals(3, c.c_order_on_return[0][2].item);
        assertEquals("01234 222222", c.c_tele);
        // Reading the next customer proves that the grown block did not overwrite the record after
        // Jones.
        assertTrue(GlobalData.Weekf[0].Read_Data(jones + 1));
        assertEquals("Brown", GlobalData.Weekf[0].customer.getname1());
        assertEquals(0, GlobalData.db_error_severity);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Milk")) assertTrue(l.msg, !l.msg.startsWith("BIG_ERROR"));
    }

    /** Add Item from the menu; open the type group, pick the item and confirm. */
    static void addItem(OrderonReturn oor, String name) {
        // Menu item 1 starts Additem, whose intent is captured so its result can be routed back.
        shadowOf(oor).clickMenuItem(1);
        Intent addIntent = shadowOf(oor).getNextStartedActivity();
        Additem add = Robolectric.buildActivity(Additem.class, addIntent).setup().get();
        ListView items = add.findViewById(R.id.list2);
        shadowOf(items).performItemClick(0);                    // [+] Dairy
        int i = 0;
        while (!((Additem.FunnyLookingAdapter2) items.getAdapter()).item.get(i).line.equals(name)) i++;
        shadowOf(items).performItemClick(i);
        // Additem starts a confirm screen; the test answers it with RESULT_OK directly instead of
        // building it, then forwards Additem's result code.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        shadowOf(oor).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
    }

    /**
     * Picks an entry by title in the latest dialog's list, then idles the main looper so the next
     * dialog or started activity exists before the caller goes on.
     */
    static void clickDialogEntry(String title) {
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!menu.getItemAtPosition(i).toString().equals(title)) i++;
        shadowOf(menu).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
