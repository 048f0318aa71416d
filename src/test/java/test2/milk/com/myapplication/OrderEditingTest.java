package test2.milk.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** J13-J15: Edit Week (WeekView), Change_Item, period cancels (SetCancel, MyCalendar). */
@RunWith(RobolectricTestRunner.class)
public class OrderEditingTest {
    DelList2 list;
    RecyclerView lv;

    // J13: Edit Week from the delivery list's context menu
    @Test
    public void editWeek() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.items.add(new WeekFileWriter.Item("Cream", 0.90, ' '));
        w.customers.get(0).order(0, 3, 0, 0, 0, 0, 0, 0, 2);   // Smith's standing order: Eggs, cash day 2
        open(w);
        int smith = cust(1);
        // Edit Week opens with This Week selected, so the grid first shows only the This Week
        // rows.
        WeekView wv = start(AppDriver.contextMenu(list, header(smith), "Edit Week"), WeekView.class);
        Spinner sp = wv.findViewById(R.id.Spinner01);
        assertEquals("Standing Order", sp.getAdapter().getItem(0));
        assertEquals("This Week", sp.getAdapter().getItem(1));
        GridView g2 = wv.findViewById(R.id.grid2);
        assertEquals(16, g2.getAdapter().getCount());          // Milk, Bread: item + 7 days each
        TextView hidden = new TextView(wv);                     // a cell recycled from a hidden row
        hidden.setVisibility(android.view.View.GONE);
        // Position 1 is Milk's day 1. A cell recycled from a hidden row must come back visible, so
        // the adapter has to reset visibility itself.
        assertEquals(android.view.View.VISIBLE, g2.getAdapter().getView(1, hidden, g2).getVisibility());

        // This Week: Milk on day 3 becomes 5; the day 4 title cancels day 4
        Value_Input_Activity vi = start(wv, () -> shadowOf(g2).performItemClick(3), Value_Input_Activity.class);
        ((TextView) vi.findViewById(R.id.EditText01)).setText("5");
        vi.findViewById(R.id.val_enter).performClick();
        back(wv, vi);
        GridView titles = wv.findViewById(R.id.title2);
        // Title cell 4 is the day 4 heading. Confirming it cancels that day for every item of the
        // week.
        Additem_YesNo yes = start(wv, () -> shadowOf(titles).performItemClick(4), Additem_YesNo.class);
        yes.findViewById(R.id.additem_yes).performClick();
        back(wv, yes);

        // Standing Order: Bread on day 2 becomes 4, Eggs moves to day 5 and costs 3.00, Cream added
        sp.setSelection(0);
        idle();
        // There are 24 cells here: Milk, Bread and Eggs, 8 cells each.
        assertEquals(24, g2.getAdapter().getCount());
        // The index 8 + 2 means row 1 (Bread), cell 2 (day 2).
        vi = start(wv, () -> shadowOf(g2).performItemClick(8 + 2), Value_Input_Activity.class);
        ((TextView) vi.findViewById(R.id.EditText01)).setText("4");
        vi.findViewById(R.id.val_enter).performClick();
        back(wv, vi);
        // The first tap on an Eggs day cell moves the cash day there and starts no screen. Only a
        // second tap on that cell opens the price input.
        shadowOf(g2).performItemClick(16 + 5);
        assertTrue(shadowOf(wv).getNextStartedActivity() == null);
        Real_Input ri = start(wv, () -> shadowOf(g2).performItemClick(16 + 5), Real_Input.class);
        ((TextView) ri.findViewById(R.id.EditText02)).setText("3.00");
        ri.findViewById(R.id.real_enter).performClick();
        back(wv, ri);
        Additem add = start(wv, () -> wv.findViewById(R.id.Additem).performClick(), Additem.class);
        pick(add, "\tCream");
        back(wv, add);
        // Adding Cream makes 4 rows of 8 cells.
        assertEquals(32, g2.getAdapter().getCount());

        // Copy SO to This Week (spinner's context menu) brings Cream into This Week
        sp.performLongClick();
        clickEntry("Copy SO to This Week");
        // The copy switches the spinner back to This Week. Its 24 cells are Milk, Bread and Cream.
        assertEquals(1, sp.getSelectedItemPosition());
        assertEquals(24, g2.getAdapter().getCount());

        // Down to Jones and up again
        wv.findViewById(R.id.Down).performClick();
        assertEquals(" Jones - 2 High St", wv.getTitle().toString());
        wv.findViewById(R.id.up).performClick();
        assertEquals(" Smith - 1 High St", wv.getTitle().toString());
        // Up on the first customer and Down on the last keep the same customer.
        wv.findViewById(R.id.up).performClick();                // Smith is the first customer, Brown the last
        assertEquals(" Smith - 1 High St", wv.getTitle().toString());
        for (int i = 0; i < 3; i++) wv.findViewById(R.id.Down).performClick();
        assertEquals(" Brown - 3 Low Rd", wv.getTitle().toString());
        // Two steps up from Brown return to Smith, so the rest of the edits and the saved week
        // belong to Smith.
        for (int i = 0; i < 2; i++) wv.findViewById(R.id.up).performClick();

        // Alternative orders in slots 3 and 1 get different weeks
        sp.setSelection(4);
        idle();
        sp.setSelection(2);
        idle();
        String alt3 = sp.getAdapter().getItem(4).toString(), alt1 = sp.getAdapter().getItem(2).toString();
        assertTrue(alt3, alt3.startsWith("Alt Order Wk"));
        assertTrue(alt1, alt1.startsWith("Alt Order Wk"));
        close(wv);

        // week[1] is This Week and week[0] the Standing Order, matching the spinner order. quant
        // is indexed from 0, so quant[2] is day 3.
        t_customer c = reread(smith);
        assertEquals(5, c.week[1].items[0].quant[2]);
        assertEquals(constants.cancelled(), c.week[1].items[0].quant[3]);
        assertEquals(constants.cancelled(), c.week[1].items[1].quant[3]);
        assertEquals(4, c.week[1].items[2].itemno);
        // Editing This Week left the Standing Order's Milk on day 3 alone.
        assertEquals(2, c.week[0].items[0].quant[2]);
        assertEquals(4, c.week[0].items[1].quant[1]);
        // The Standing Order change to Bread on day 2 did not reach This Week, even after the
        // copy.
        assertEquals(1, c.week[1].items[1].quant[1]);
        t_items eggs = c.week[0].items[2];
        // Day 5 is stored as cash_day 4, counting days from 0.
        assertEquals(4, eggs.cash_day);
        assertEquals(3.00, eggs.price, 0.001);
        assertTrue(eggs.changed(4) && !eggs.changed(2));
        assertEquals(4, c.week[0].items[3].itemno);
        assertEquals(1, c.c_cancel_Data[3].altwkno);
        assertEquals(2, c.c_cancel_Data[1].altwkno);
        noErrors();
    }

    /** The sample week with today as its day 4, and Cream (item 4) and Butter (item 5) in stock. */
    private static WeekFileWriter creamAndButterOnDay4() {
        WeekFileWriter w = WeekFileWriter.sample();
        // This sets startDay to the weekday three days before today. With Calendar's 1 = Sunday, a
        // Wednesday (4) gives (4 + 3) % 7 + 1 = 1, so the week starts on Sunday and Wednesday is
        // day 4.
        w.startDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 3) % 7 + 1;    // today is day 4
        w.items.add(new WeekFileWriter.Item("Cream", 0.90, ' '));
        w.items.add(new WeekFileWriter.Item("Butter", 1.50, ' '));
        return w;
    }

    // J14: Change_Item from a long press on the item column: change from today, change, delete
    @Test
    public void changeOrDeleteItem() throws Exception {
        WeekFileWriter w = creamAndButterOnDay4();
        w.customers.get(0).order(1, 4, 1);                      // Smith this week: Milk 2, Bread 1, Cream 1
        open(w);
        int smith = cust(1);
        WeekView wv = start(AppDriver.contextMenu(list, header(smith), "Edit Week"), WeekView.class);
        GridView g2 = wv.findViewById(R.id.grid2);

        // Milk -> Butter from today
        Change_Item ci = start(wv, () -> g2.getOnItemLongClickListener().onItemLongClick(g2, null, 0, 0), Change_Item.class);
        assertEquals("Milk", ((TextView) ci.findViewById(R.id.changeitem_type)).getText().toString());
        Additem add = start(ci, () -> ci.findViewById(R.id.changeitem_chgfromtoday).performClick(), Additem.class);
        pick(add, "\tButter");
        back(ci, add);
        back(wv, ci);
        // Bread -> Cream
        Change_Item ci2 = start(wv, () -> g2.getOnItemLongClickListener().onItemLongClick(g2, null, 8, 0), Change_Item.class);
        add = start(ci2, () -> ci2.findViewById(R.id.changeitem_chg).performClick(), Additem.class);
        pick(add, "\tCream");
        back(ci2, add);
        back(wv, ci2);
        shadowOf(g2).performItemClick(8);
        assertEquals("4 - Cream    0.900", ((TextView) wv.findViewById(R.id.selection)).getText().toString());
        // Delete the old Cream
        Change_Item ci3 = start(wv, () -> g2.getOnItemLongClickListener().onItemLongClick(g2, null, 16, 0), Change_Item.class);
        Additem_YesNo yes = start(ci3, () -> ci3.findViewById(R.id.changeitem_del).performClick(), Additem_YesNo.class);
        yes.findViewById(R.id.additem_yes).performClick();
        back(ci3, yes);
        back(wv, ci3);
        close(wv);

        int h = header(smith);
        // Smith has only two lines after his header, and the next line is Jones's. The deleted
        // Cream leaves no delivery line.
        assertEquals("\t2\t\tButter", app().m_orders.get(h + 1).line[0]);
        assertEquals("\t1\t\tCream", app().m_orders.get(h + 2).line[0]);
        assertEquals(cust(2), app().m_orders.get(h + 3).Custno);
        t_customer c = reread(smith);
        // The three items are Butter from today, Cream in place of Bread, and Milk kept for the
        // days before today.
        assertEquals(3, c.week[1].getN_items());                // the deleted Cream is gone
        t_items butter = c.week[1].items[0], milk = c.week[1].items[2];
        assertEquals(5, butter.itemno);
        assertEquals(1, milk.itemno);
        // Today is day 4, so Butter covers quant[3] to quant[6] and Milk keeps quant[0] to
        // quant[2].
        assertTrue(java.util.Arrays.equals(new short[]{0, 0, 0, 2, 2, 2, 2}, butter.quant));
        assertTrue(java.util.Arrays.equals(new short[]{2, 2, 2, 0, 0, 0, 0}, milk.quant));
        assertEquals(4, c.week[1].items[1].itemno);
        // "From today" also replaced Milk in the Standing Order.
        assertEquals(5, c.week[0].items[0].itemno);
        noErrors();
    }

    // J14: deleting an item from the delivery list's Edit Week moves the lines of the later items up with them
    @Test
    public void deleteItemKeepsLaterLines() throws Exception {
        WeekFileWriter w = creamAndButterOnDay4();
        w.customers.get(0).order(1, 4, 1);                      // Smith this week: Milk, Bread, Cream
        open(w);
        int h = header(cust(1));
        WeekView wv = start(AppDriver.contextMenu(list, h, "Edit Week"), WeekView.class);
        GridView g2 = wv.findViewById(R.id.grid2);
        Change_Item ci = start(wv, () -> g2.getOnItemLongClickListener().onItemLongClick(g2, null, 0, 0), Change_Item.class);
        Additem_YesNo yes = start(ci, () -> ci.findViewById(R.id.changeitem_del).performClick(), Additem_YesNo.class);
        yes.findViewById(R.id.additem_yes).performClick();
        back(ci, yes);
        back(wv, ci);
        // The itemno of a delivery line is the row within the customer, not the item number.
        // Deleting row 0 moves Bread to 0 and Cream to 1.
        assertEquals(0, app().m_orders.get(h + 1).itemno);     // Bread
        assertEquals(1, app().m_orders.get(h + 2).itemno);     // Cream
    }

    // J14: "from today" on a This Week item changes the Standing Order row of that item, none where it has none
    @Test
    public void changeFromTodayFollowsTheStandingOrderItem() throws Exception {
        WeekFileWriter w = creamAndButterOnDay4();
        w.customers.get(0).orders.subList(2, 4).clear();
        w.customers.get(0).order(1, 2, 1).order(1, 1, 2);      // Smith: Milk, Bread standing; Bread, Milk this week
        open(w);
        WeekView wv = start(AppDriver.contextMenu(list, header(cust(1)), "Edit Week"), WeekView.class);
        GridView g2 = wv.findViewById(R.id.grid2);
        for (int row : new int[]{0, 2}) {                       // Bread -> Butter, then the Bread kept before today -> Cream
            Change_Item ci = start(wv, () -> g2.getOnItemLongClickListener().onItemLongClick(g2, null, 8 * row, 0), Change_Item.class);
            Additem add = start(ci, () -> ci.findViewById(R.id.changeitem_chgfromtoday).performClick(), Additem.class);
            pick(add, row == 0 ? "\tButter" : "\tCream");
            back(ci, add);
            back(wv, ci);
        }
        close(wv);
        t_customer c = reread(cust(1));
        // The second change, on the Bread kept before today, left the Standing Order as it was.
        // Only Bread became Butter (item 5) there.
        assertEquals(1, c.week[0].items[0].itemno);
        assertEquals(5, c.week[0].items[1].itemno);
        noErrors();
    }

    // J15: a period within one month greys only its days, also after the month is paged away and back
    @Test
    public void calendarGreysOnlyThePeriod() throws Exception {
        open(WeekFileWriter.sample());
        SetCancel sc = start(list, longPress(cust(1), "Cancel->>", "  Period"), SetCancel.class);
        MyCalendar cal = start(sc, () -> sc.findViewById(R.id.can1button).performClick(), MyCalendar.class);
        Calendar d = Calendar.getInstance();
        d.add(Calendar.MONTH, 1);
        d.set(Calendar.DAY_OF_MONTH, 10);
        // 864e5 ms is one day. d keeps the current time of day, so rounding absorbs a
        // daylight-saving hour between now and then.
        int off = (int) Math.round((d.getTimeInMillis() - System.currentTimeMillis()) / 864e5);
        tap(cal, off);
        tap(cal, off + 2);                                      // the 10th to 12th of next month
        // Paging away and back rebuilds the month, and the greyed days must survive that.
        cal.findViewById(R.id.monthright).performClick();
        cal.findViewById(R.id.monthleft).performClick();
        GridView g = cal.findViewById(R.id.Calgrid);
        String grey = "";
        // Positions 0 to 6 are the weekday titles.
        for (int p = 7; p < g.getAdapter().getCount(); p++) {
            TextView t = g.getAdapter().getView(p, null, g).findViewById(R.id.edit2);
            if (((android.graphics.drawable.ColorDrawable) t.getBackground()).getColor() == android.graphics.Color.GRAY) grey += t.getText() + " ";
        }
        assertEquals("10 11 12 ", grey);
    }

    // J15: a customer is in UTFN (rows "u") from its first day on, in whichever year that falls
    @Test
    public void utfnAcrossTheYear() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        t_day_week_year t = WeekFileWriter.today(1);
        w.customers.get(0).utfn = new byte[]{1, 52, (byte) (t.year - 1)};     // Smith: since last year's week 52
        w.customers.get(2).utfn = new byte[]{1, 1, (byte) (t.year + 1)};      // Brown: from next year's week 1
        open(w);
        assertEquals("u", app().m_orders.get(header(cust(1)) + 1).line[1]);
        // Brown's UTFN starts next year, so it does not apply yet.
        assertEquals("r", app().m_orders.get(header(cust(3)) + 1).line[1]);            // this week differs from its standing order
    }

    // J15: a one-day cancel on 1 January, when that day ends the round year before, ends on the day it starts
    @Test
    public void oneDayCancelOnNewYearsDay() throws Exception {
        Calendar ny = Calendar.getInstance();
        ny.set(ny.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        WeekFileWriter w = WeekFileWriter.sample();
        // This is the weekday after 1 January, so 1 January is day 7 of a round week. If 1 January
        // is a Thursday (5), startDay is 6, Friday.
        w.startDay = ny.get(Calendar.DAY_OF_WEEK) % 7 + 1;     // round weeks start on the weekday of 2 January
        open(w);
        SetCancel sc = start(list, longPress(cust(1), "Cancel->>", "  Period"), SetCancel.class);
        MyCalendar cal = start(sc, () -> sc.findViewById(R.id.can1button).performClick(), MyCalendar.class);
        tap(cal, (int) Math.round((ny.getTimeInMillis() - System.currentTimeMillis()) / 864e5));
        cal.findViewById(R.id.Setcan).performClick();
        back(sc, cal);
        String t1 = ((TextView) sc.findViewById(R.id.can1)).getText().toString();
        // The back-reference \1 requires the last day to be the same date as the first.
        assertTrue(t1, t1.matches("NO DEL\n (\\w+ 1 Jan \\d+) lastday \\1 "));
    }

    // J15: two period cancels that share days overlap: Smith's in slots 1 and 3; Jones's cancel of next
    // week and a cancel until further notice from today (Edit Week's check)
    @Test
    public void overlappingCancels() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        t_day_week_year t = WeekFileWriter.today(1);
        w.customers.get(0).cancel1 = new int[]{1, 3};                  // Smith: days 2 to 4, and in slot 3 days 3 to 5
        w.customers.get(0).fields = new byte[]{53, 3, t.week, t.year, 5, t.week, t.year, 1, 0, 0, 0, 0, 0, 0};
        w.customers.get(1).utfn = new byte[]{t.day, t.week, t.year};
        open(w);
        // Both overlap checks must report true: Smith's slots 1 and 3, then Jones's cancel against
        // a UTFN from today.
        assertTrue(reread(cust(1)).get_rel_cancel_day_numbers());
        assertTrue(GlobalData.Weekf[0].Read_Data(cust(2)));
        assertTrue(WeekView.get_rel_cancel_day_numbers());
    }

    // J15: period cancels in slots 1-3 (dates, UTFN with a reason), the month arrows, reset
    @Test
    public void periodCancels() throws Exception {
        WeekFileWriter w = WeekFileWriter.sample();
        w.startDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 3) % 7 + 1;    // today is day 4
        open(w);
        int smith = cust(1);
        SetCancel sc = start(list, longPress(smith, "Cancel->>", "  Period"), SetCancel.class);
        // The intent is kept here because every later start() overwrites lastIntent. The result at
        // the exit has to match this request.
        Intent scIntent = lastIntent;
        TextView t1 = sc.findViewById(R.id.can1), t2 = sc.findViewById(R.id.can2), t3 = sc.findViewById(R.id.can3);
        assertEquals(" ", t1.getText().toString());

        // Cancel 1: days 2 to 5 of this week
        MyCalendar cal = start(sc, () -> sc.findViewById(R.id.can1button).performClick(), MyCalendar.class);
        // Today is day 4, so offsets -2 and 1 are days 2 and 5.
        tap(cal, -2);
        tap(cal, 1);
        cal.findViewById(R.id.Setcan).performClick();
        back(sc, cal);
        assertTrue(t1.getText().toString(), t1.getText().toString().startsWith("NO DEL\n ") && t1.getText().toString().contains("lastday"));

        // Cancel 3: the month arrows step through a year, then days 1 to 2 (already over)
        MyCalendar cal3 = start(sc, () -> sc.findViewById(R.id.can3button).performClick(), MyCalendar.class);
        Calendar m = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            cal3.findViewById(R.id.monthright).performClick();
            m.set(Calendar.DAY_OF_MONTH, 1);
            m.add(Calendar.MONTH, 1);
            // Each arrow step must show the full length of the next month, including February.
            assertEquals(m.getActualMaximum(Calendar.DAY_OF_MONTH), lastDay(cal3));
        }
        cal3.findViewById(R.id.Resetcan).performClick();
        // Offsets -3 and -2 are days 1 and 2, both already past. tap() pages back from a year
        // ahead by itself.
        tap(cal3, -3);
        tap(cal3, -2);
        cal3.findViewById(R.id.Setcan).performClick();
        back(sc, cal3);

        // Cancel 2: until further notice from day 6, reason Holiday
        MyCalendar cal2 = start(sc, () -> sc.findViewById(R.id.can2button).performClick(), MyCalendar.class);
        // Offset 2 from day 4 is day 6.
        tap(cal2, 2);
        cal2.findViewById(R.id.Utfn).performClick();
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.ReasonButton1).performClick();
        reasons.findViewById(R.id.ReasonButton).performClick();
        back(sc, cal2);
        assertTrue(t2.getText().toString(), t2.getText().toString().endsWith("UTFN ( Holiday )"));
        // A UTFN cancel has no return day, so its order-on-return button is hidden.
        assertEquals(android.view.View.GONE, sc.findViewById(R.id.can2OrdonReturn).getVisibility());

        sc.findViewById(R.id.canexit).performClick();
        shadowOf(list).receiveResult(scIntent, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
        idle();
        int h = header(smith);
        Order o = app().m_orders.get(h);
        // substring(7) drops the 7 characters of "NO DEL\n". The 'g' marks the line green.
        assertEquals("g" + t1.getText().toString().substring(7), o.line[3]);        // green: changed
        assertTrue(o.line[4], o.line[4].endsWith("UTFN ( Holiday )"));
        Calendar r = Calendar.getInstance();
        // Cancel 3 ran days 1 to 2, so its return day is day 3, which is yesterday.
        r.add(Calendar.DAY_OF_MONTH, -1);                       // cancel 3 ended the day before yesterday
        String returned = "gRETURNED on " + Calendar_utils.days[r.get(Calendar.DAY_OF_WEEK) - 1] + " " + r.get(Calendar.DAY_OF_MONTH)
                + " " + Calendar_utils.months[r.get(Calendar.MONTH)] + " " + r.get(Calendar.YEAR);
        assertEquals(returned, o.line[5]);
        assertEquals("\tCan\t\tMilk", app().m_orders.get(h + 1).line[0]);
        t_customer c = reread(smith);
        short can = constants.cancelled();
        // Cancel 3 covers days 1 to 2, cancel 1 days 2 to 5 and the UTFN from day 6, so all seven
        // days are cancelled.
        assertTrue(java.util.Arrays.equals(new short[]{can, can, can, can, can, can, can}, c.week[1].items[0].quant));
        // c_cancel_Data is indexed by slot number 1 to 3.
        assertEquals(2, c.c_cancel_Data[1].date[0].day);
        assertEquals(5, c.c_cancel_Data[1].date[1].day);
        assertTrue(c.c_cancel_Data[2].cancel_set);
        assertEquals(1, c.c_cancel_Data[2].utfn);
        assertEquals(1, c.c_cancel_Data[2].spare3);
        assertEquals(2, c.c_cancel_Data[3].date[1].day);

        // Reset cancel 1: days 3 to 5 get the standing order back (day 2 stays under cancel 3)
        SetCancel sc2 = start(list, longPress(smith, "Cancel->>", "  Period"), SetCancel.class);
        scIntent = lastIntent;
        Additem_YesNo yes = start(sc2, () -> sc2.findViewById(R.id.can1button).performClick(), Additem_YesNo.class);
        yes.findViewById(R.id.additem_yes).performClick();
        back(sc2, yes);
        assertEquals(" ", ((TextView) sc2.findViewById(R.id.can1)).getText().toString());
        sc2.findViewById(R.id.canexit).performClick();
        shadowOf(list).receiveResult(scIntent, shadowOf(sc2).getResultCode(), shadowOf(sc2).getResultIntent());
        idle();
        assertEquals("\t2\t\tMilk", app().m_orders.get(header(smith) + 1).line[0]);
        assertEquals(returned, app().m_orders.get(header(smith)).line[5]);
        c = reread(smith);
        assertEquals(2, c.c_cancel_Data[3].date[1].day);
        assertTrue(java.util.Arrays.equals(new short[]{can, can, 2, 2, 2, can, can}, c.week[1].items[0].quant));
        assertTrue(java.util.Arrays.equals(new short[]{can, can, 1, 1, 1, can, can}, c.week[1].items[1].quant));
        assertTrue(!c.c_cancel_Data[1].cancel_set);
        noErrors();
    }

    // J15: Reset Cancel confirmed after the screen was recreated (rotated) while it asked
    @Test
    public void resetCancelAfterRecreate() throws Exception {
        open(WeekFileWriter.sample());
        longPress(cust(2), "Cancel->>", "  Period").run();     // Jones has cancel 1
        // The intent is taken straight from the list, because this screen is built with a
        // controller so it can be recreated.
        ActivityController<SetCancel> c = Robolectric.buildActivity(SetCancel.class, shadowOf(list).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.can1button).performClick();
        Intent ask = shadowOf(c.get()).getNextStartedActivity();
        shadowOf(list.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);   // saving the state writes the bundle file
        SetCancel sc = c.recreate().get();
        // The confirmation is asked of the first instance but answered to the recreated one, which
        // must still reset cancel 1.
        shadowOf(sc).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(" ", ((TextView) sc.findViewById(R.id.can1)).getText().toString());
    }

    // ---- helpers ----

    void open(WeekFileWriter w) throws Exception {
        w.write();
        front f = AppDriver.launch();
        shadowOf(f).clickMenuItem(1);                           // Delivery List
        list = AppDriver.showList(shadowOf(f).getNextStartedActivity());
        lv = list.findViewById(R.id.recyclerview1);
        // RecyclerView only makes view holders for laid-out positions. Customers below the
        // laid-out height would give a null holder in longPress.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 4000);                             // taller than AppDriver's 2000, as before
    }

    /** Customer k (1-based) of the file. */
    static int cust(int k) { return GlobalData.Weekf[0].Cust_Min() + k; }

    int header(int custno) {
        // This is the customer's header line: its Custno with itemno -1. If no such line exists,
        // it runs off the list and throws.
        int h = 0;
        while (app().m_orders.get(h).Custno != custno || app().m_orders.get(h).itemno != -1) h++;
        return h;
    }

    /** Long-presses the customer's header and picks the context menu entries by title (a submenu path). */
    Runnable longPress(int custno, String... titles) {
        return () -> {
            lv.findViewHolderForAdapterPosition(header(custno)).itemView.performLongClick();
            for (String t : titles) clickEntry(t);
        };
    }

    Intent lastIntent;

    /** Runs the action on `from` and builds the activity it started. */
    <T extends Activity> T start(Activity from, Runnable action, Class<T> cls) {
        action.run();
        return start(shadowOf(from).getNextStartedActivity(), cls);
    }

    /** Builds the activity this intent starts. */
    <T extends Activity> T start(Intent started, Class<T> cls) {
        lastIntent = started;
        // This fails at once if the action started a different screen than expected.
        assertEquals(cls.getName(), lastIntent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, lastIntent).setup().get();
        // back() hands child.getIntent() to receiveResult, which must be the very intent that was
        // started so the result finds its request.
        a.setIntent(lastIntent);
        return a;
    }

    /** Gives `from` the result that the finished screen `child` set. */
    static void back(Activity from, Activity child) {
        Intent i = shadowOf(child).getResultIntent();
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), i);
        // Lets the work posted while handling the result run before the next check.
        idle();
    }

    /** Back key on the screen, result to the delivery list (which saves the file). */
    void close(Activity a) {
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        back(list, a);
    }

    /** Additem: open the type group, pick the item and confirm. */
    void pick(Additem add, String name) {
        ListView items = add.findViewById(R.id.list2);
        // Row 0 is the group header. Item rows are matched with their leading tab.
        shadowOf(items).performItemClick(0);                    // [+] Dairy
        int i = 0;
        while (!((Additem.FunnyLookingAdapter2) items.getAdapter()).item.get(i).line.equals(name)) i++;
        final int n = i;
        Additem_YesNo yes = start(add, () -> shadowOf(items).performItemClick(n), Additem_YesNo.class);
        yes.findViewById(R.id.additem_yes).performClick();
        back(add, yes);
    }

    /** MyCalendar: taps the day `offset` days from today, moving the month with the arrows first. */
    void tap(MyCalendar cal, int offset) {
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DAY_OF_MONTH, offset);
        // Months are compared as year * 12 + month, so December steps right into January of the
        // next year.
        int want = d.get(Calendar.YEAR) * 12 + d.get(Calendar.MONTH);
        while (cal.mYear * 12 + cal.mMonth < want) cal.findViewById(R.id.monthright).performClick();
        while (cal.mYear * 12 + cal.mMonth > want) cal.findViewById(R.id.monthleft).performClick();
        GridView g = cal.findViewById(R.id.Calgrid);
        // The grid needs a layout before performItemClick can reach its cells.
        g.measure(0, 0);
        g.layout(0, 0, 480, 2000);
        for (int p = 7; p < g.getAdapter().getCount(); p++)
            if (label(g, p).equals(Integer.toString(d.get(Calendar.DAY_OF_MONTH)))) {
                shadowOf(g).performItemClick(p);
                return;
            }
        throw new AssertionError("no day " + d.getTime());
    }

    static String label(GridView g, int p) {
        return ((TextView) g.getAdapter().getView(p, null, g).findViewById(R.id.edit2)).getText().toString();
    }

    static int lastDay(MyCalendar cal) {
        GridView g = cal.findViewById(R.id.Calgrid);
        int max = 0;
        for (int p = 7; p < g.getAdapter().getCount(); p++)
            if (label(g, p).matches("\\d+")) max = Math.max(max, Integer.parseInt(label(g, p)));
        return max;
    }

    static void clickEntry(String title) {
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!menu.getItemAtPosition(i).toString().equals(title)) i++;
        shadowOf(menu).performItemClick(i);
        idle();
    }

    static t_customer reread(int custno) {
        // Reopens the files so the customer is read back from what was saved.
        DelList2.OpenFiles(null);
        assertTrue(GlobalData.Weekf[0].Read_Data(custno));
        return GlobalData.Weekf[0].customer;
    }

    static void noErrors() {
        assertEquals(0, GlobalData.db_error_severity);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Milk")) assertTrue(l.msg, !l.msg.startsWith("BIG_ERROR"));
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static GlobalData app() { return GlobalData.getInstance(); }
}
