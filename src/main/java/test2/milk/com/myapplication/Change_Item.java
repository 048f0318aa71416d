/*
 * Offers delete, change and change-from-today for the item at WeekView.Row in week WeekView.ft of
 * the customer loaded in GlobalData.Weekf[0]. Each button opens a dialog or the item editor for a
 * result. onActivityResult then applies the delete or rebuilds cached delivery lines, passes
 * RESULT_OK up when the dialog succeeded, and closes the screen. When the screen was reached from
 * the delivery list, app().m_orders is kept in step with the customer's item array, scanning from
 * the line after app().lasttouched.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Change_Item extends Activity {

    /**
     * Request codes that tell onActivityResult which dialog returned.
     */
    private static final int MODIFY_ITEM = 6;
    private static final int DELETE_ITEM = 7;
    private static final int FROMTOAY_ITEM = 8;
    Button delete, change, changefrom;
    TextView title;
    int itemtochange;
    public String itemname;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeitem);

        setTitle("Change Item");

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Item numbers are 1-based here, since the stock name is read at itemno - 1; itemno 3
        // shows the name in stock[2].
        itemtochange = GlobalData.Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno;
        itemname = GlobalData.Weekf[0].stock[itemtochange - 1].itm;
        title = findViewById(R.id.changeitem_type);
        title.setText(itemname);

        delete = findViewById(R.id.changeitem_del);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(Change_Item.this, Additem_YesNo.class);
                in.putExtra("Caption", "DELETE " + itemname + " ??");
                // The confirmation dialog opens in mode 2, and its OK result is what triggers the
                // delete in onActivityResult.
                in.putExtra("mode", 2);
                startActivityForResult(in, DELETE_ITEM);
            }
        });


        change = findViewById(R.id.changeitem_chg);
        change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Change_Item.this, Additem.class);
                in.putExtra("mode", 1);
                startActivityForResult(in, MODIFY_ITEM);
            }
        });

        changefrom = findViewById(R.id.changeitem_chgfromtoday);
        // Change-from-today is offered only when week index 1 is shown; for any other week the
        // button is hidden.
        if (WeekView.ft == 1) {
            changefrom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(Change_Item.this, Additem.class);
                    in.putExtra("mode", 3);
                    startActivityForResult(in, FROMTOAY_ITEM);
                }
            });
        } else
            changefrom.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        switch (requestCode) {
            case DELETE_ITEM:
                // Only a confirmed dialog changes anything, and RESULT_OK is passed up so the
                // caller learns a change was made.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);

                    //change the item number to - ve itemno

                    int itno = app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].itemno;
                    // The item is marked deleted by negating its number, so item 4 becomes -4.
                    app().Weekf[0].customer.week[WeekView.ft].items[WeekView.Row].ChangeItem((short) -itno);

                    // From the delivery list, the cached order lines and the item array are also
                    // compacted to match, and the lines of the later items follow them up one place.
                    if (app().from_delivery_list) {                       // remove the item's lines from app.m_orders
                        // start at the next line
                        for (int i = app().lasttouched + 1; i < app().m_orders.size(); i++) {
                            // Scanning stops at the first line of another customer, so only the
                            // run of lines after lasttouched for the saved customer is touched.
                            // With Row 2, lines for item 2 are removed and lines for item 3 become
                            // item 2.
                            if (app().Weekf[0].savecustno != app().m_orders.get(i).Custno)
                                break;
                            else if (app().m_orders.get(i).itemno == WeekView.Row) {
                                // i steps back, so the line that shifts into slot i is checked next.
                                app().m_orders.remove(i--);
                            }
                            else if (app().m_orders.get(i).itemno > WeekView.Row)
                                app().m_orders.get(i).itemno--;
                        }
                        // move the items after the deleted item up one place
                        for (int i = WeekView.Row + 1; i < app().Weekf[0].customer.week[WeekView.ft].getN_items(); i++) {
                            // With 5 items and Row 1, slots 1 to 3 receive clones of items 2 to 4
                            // and the count drops to 4; slot 4 keeps its old contents past the
                            // count.
                            app().Weekf[0].customer.week[WeekView.ft].items[i - 1] =
                                    app().Weekf[0].customer.week[WeekView.ft].items[i].clone(1);
                        }
                        app().Weekf[0].customer.week[WeekView.ft].setN_items(app().Weekf[0].customer.week[WeekView.ft].getN_items() - 1);
                    }
                }
                break;
            case MODIFY_ITEM:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    // The delivery-list lines of the changed item are rebuilt from the week-1 item
                    // for DelList2.day and keep their place in m_orders.
                    if (app().from_delivery_list) {                       // update the delivery lines of this item
                        // start at the next line
                        for (int i = app().lasttouched + 1; i < app().m_orders.size(); i++) {
                            if (app().Weekf[0].savecustno != app().m_orders.get(i).Custno)
                                break;
                            else if (app().m_orders.get(i).itemno == WeekView.Row) {
                                Order ord = app().m_orders.get(i);
                                ord.line[0] = app().Weekf[0].customer.week[1].items[ord.itemno].delivery_line(DelList2.day, app().Weekf[0].stock);
                                ord.line[1] = app().delivery_line_colour(ord.itemno, DelList2.day);
                                app().m_orders.set(i, ord);
                            }
                        }
                    }
                }
                break;
            case FROMTOAY_ITEM:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    if (app().from_delivery_list) {                       // update the delivery lines of this item
                        // start at the next line
                        for (int i = app().lasttouched + 1; i < app().m_orders.size(); i++) {
                            if (app().Weekf[0].savecustno != app().m_orders.get(i).Custno)
                                break;
                            else if (app().m_orders.get(i).itemno == WeekView.Row) {
                                Order ord = app().m_orders.get(i);
                                // The lines are rebuilt the same way as after a modify.
                                ord.line[0] = app().Weekf[0].customer.week[1].items[ord.itemno].delivery_line(DelList2.day, app().Weekf[0].stock);
                                ord.line[1] = app().delivery_line_colour(ord.itemno, DelList2.day);
                                app().m_orders.set(i, ord);
                            }
                        }
                    }
                }
                break;
        }

        // The screen closes after any returning dialog, confirmed or cancelled, so the caller gets
        // RESULT_OK only for a confirmed action and RESULT_CANCELED otherwise.
        finish();
    }
}
