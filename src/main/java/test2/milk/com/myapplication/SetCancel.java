/*
 * Shows up to three delivery cancellations for the customer in GlobalData.Weekf[0] and lets the
 * user set, reset or attach an order-on-return to each. Each row's Can and Oor buttons start a
 * child screen for a result, and onActivityResult uses the request code and the shared Cancel_no
 * to apply what came back. A reset rebuilds the cancellation's alternate week if it has one,
 * copies week 0 quantities back into week 1 for the days it covered this week, and refreshes the
 * delivery order lines. It then blanks the cancellation and redraws every row. A leftward swipe
 * across the layout exits through onKeyDown.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SetCancel extends AppCompatActivity
{
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult's switch to
     * tell which child screen has returned.
     */
    private static final int   RESET_CANCEL   = 2;
    private static final int   SET_CANCEL     = 1;
    private static final int   SET_OOR        = 3;
    private static final int   EDIT_WEEK      = 4;
    Context context;
    Intent intent;
    Button Exit, Can1, Can2, Can3, Oor1, Oor2, Oor3;
    TextView    Title1, Title2, Title3;
    public LinearLayout V;
    Dialog Cancel;
    /**
     * Indexed by cancellation number 1..3, with slot 0 never written; redraw_Cancel sets each
     * entry to whether that cancellation is currently set.
     */
    boolean[] reset_flag = new boolean[4];
    /**
     * Set by the Can buttons before a dialog starts, and read in onActivityResult to know which
     * cancellation the result is for; kept in the saved state, so a recreated screen still knows.
     */
    int Cancel_no = 0;
    /**
     * One entry per cancellation at index Cancel_no - 1, filled by Cancelations_Affect_This_Week
     * and read in the RESET_CANCEL branch.
     */
    boolean[] Affects_This_Week = new boolean[3];
    /**
     * Shorthand for the GlobalData singleton, which holds the customer weeks, cancel day numbers
     * and delivery orders this screen reads and changes.
     */
    public static GlobalData app() { return GlobalData.getInstance(); }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app();
        // Restoring runs before the layout is built, so Cancel_no is back in place before any
        // pending result arrives; the global orders are reread only when m_orders is null.
        if(savedInstanceState != null)  RestoreInstanceState(savedInstanceState);

        setContentView(R.layout.setcancel);
        context=this;
        V = (LinearLayout)findViewById(R.id.Cancel_layout);

        if(Build.VERSION.SDK_INT > 10) getActionBar();
        // Weekf[0] must already hold a loaded customer here, since the title and every row are
        // read from it.
        setTitle(GlobalData.Weekf[0].customer.getname1());

        Title1=(TextView)findViewById(R.id.can1);
        Title2=(TextView)findViewById(R.id.can2);
        Title3=(TextView)findViewById(R.id.can3);

        // Each Oor button opens OrderonReturn with its own cancellation number 1..3; on return,
        // SET_OOR rereads the customer whatever the result code.
        Oor1=(Button)findViewById(R.id.can1OrdonReturn);
        Oor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                intent = new Intent(context, OrderonReturn.class);
                intent.putExtra("CancelNo", 1);
                startActivityForResult(intent, SET_OOR);
            }
        });
        Oor2=(Button)findViewById(R.id.can2OrdonReturn);
        Oor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                intent = new Intent(context, OrderonReturn.class);
                intent.putExtra("CancelNo", 2);
                startActivityForResult(intent, SET_OOR);
            }
        });
        Oor3=(Button)findViewById(R.id.can3OrdonReturn);
        Oor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                intent = new Intent(context, OrderonReturn.class);
                intent.putExtra("CancelNo", 3);
                startActivityForResult(intent, SET_OOR);
            }
        });

        // Exit always reports RESULT_OK with an empty intent to the caller.
        Exit=(Button)findViewById(R.id.canexit);
        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (app() == null) Log.d("Set Cancel - exit ", "App = NULL!!!") ;
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Cancel_no is set before the child screen starts because onActivityResult reads it. The
        // title is tested against the single-space text that redraw_Cancel writes for an unset
        // row: any other text brings up a Yes/No prompt to reset, otherwise MyCalendar opens to
        // set the cancellation.
        Can1=(Button)findViewById(R.id.can1button);
        Can1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Cancel_no=1;

                if(Title1.getText() != " ")
                {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 1 ?");
                    startActivityForResult(intent, RESET_CANCEL);
                }
                else
                {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 1);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });

        // Same flow as Can1, for cancellation 2.
        Can2=(Button)findViewById(R.id.can2button);
        Can2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Cancel_no=2;

                if(Title2.getText() != " ")
                {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 2 ?");
                    startActivityForResult(intent, RESET_CANCEL);
                }
                else
                {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 2);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });

        // Same flow as Can1, for cancellation 3.
        Can3=(Button)findViewById(R.id.can3button);
        Can3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Cancel_no=3;

                if(Title3.getText() != " ")
                {
                    intent = new Intent(context, Additem_YesNo.class);
                    intent.putExtra("Caption", "Reset Cancel 3 ?");
                    startActivityForResult(intent, RESET_CANCEL);
                }
                else
                {
                    intent = new Intent(context, MyCalendar.class);
                    intent.putExtra("CancelNo", 3);
                    startActivityForResult(intent, SET_CANCEL);
                }
            }
        });

        // Turns horizontal flings into the DPAD key codes that onKeyDown handles, so a swipe
        // behaves like a key press.
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
        {
            /** Swipe horizontally to KeyEvent.KEYCODE_DPAD_LEFT or KeyEvent.KEYCODE_DPAD_RIGHT */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Log.d(null, "Fling");
                // Example: a fling 150 px across with velocityX -800 and velocityY 200 counts as a
                // left swipe and is consumed; an 80 px fling, or one faster vertically than
                // horizontally, returns false.
                if( Math.abs((int) (e2.getX() - e1.getX())) > 100)
                {
                    if( Math.abs(velocityX) > Math.abs(velocityY))
                    {
                        if(velocityX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();

                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // Claiming the down event keeps the rest of the gesture coming to the detector; if
                // it returned false, the touch listener would not get the later events and no
                // fling would be reported.
                return true;
            }

            // A right swipe sends DPAD_LEFT, which onKeyDown passes to the superclass together
            // with the null event.
            public void onSwipeRight() {
                GlobalData.KeyEvent=0;
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
            }

            // A left swipe sends DPAD_RIGHT, which onKeyDown turns into finishing the screen with
            // a slide animation.
            public void onSwipeLeft() {
                GlobalData.KeyEvent=0;
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
            }
        };

        // The gesture detector, with our callbacks.
        final GestureDetector gestureScanner = new GestureDetector(this, simpleOnGestureListener);

        V.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches on the layout are routed through the gesture detector.
                return gestureScanner.onTouchEvent(event);
            }
        });

        // RESULT_OK is set at once, so leaving by the back key also reports success to the caller.
        setResult(RESULT_OK);
        redraw();
    }

    /**
     * Refreshes cancel_days, whose row i holds the start ([0]) and end ([1]) day numbers of
     * cancellation i+1, then marks each row whose range touches days 1..7. It returns true if any
     * row was marked. Examples: start 5 and end 10 falls through to the final else and is marked;
     * start -3 and end 2 passes the second test; start 9 is rejected by the start > 7 test.
     */
    protected boolean Cancelations_Affect_This_Week()
    {
        boolean rc = false;
        WeekView.get_rel_cancel_day_numbers();    // ensure cancelation day nos are set.

        for(int i = 0; i <= 2; i++)
        {
            if(1<= app().cancel_days[i][0] && app().cancel_days[i][1] <=7)
                Affects_This_Week[i] = true;
            else
            if(1<= app().cancel_days[i][1] && app().cancel_days[i][1] <=7)
                Affects_This_Week[i] = true;
            else
            if(1 > app().cancel_days[i][0])
            {
                Affects_This_Week[i] = false;
                // The continue skips rc = true, so only marked rows make the method return true.
                continue;
            }
            else
            if(app().cancel_days[i][0] > 7)
            {
                Affects_This_Week[i] = false;
                continue;
            }
            else
                Affects_This_Week[i] = true;

            rc = true;
        }

        return rc;
    }

    /**
     * For the current cancellation's days this week, copies each item's week 0 quantity into the
     * week 1 item with the same itemno. When the screen was opened from the delivery list, it then
     * rebuilds the display strings of the orders that follow the last touched one.
     */
    protected void Affected_Days(boolean subtitute )
    {
        int start,end;

        // cancel_days rows are zero-based (Cancel_no 1 reads row 0), while c_cancel_Data elsewhere
        // is indexed by Cancel_no directly.
        int cn      = Cancel_no - 1;
        start  = app().cancel_days[cn][0];
        end    = app().cancel_days[cn][1];

        // Clip the range to days 1..7. Example: start -2 and end 3 become days 1..3, which are
        // indexes 0..2 after the decrements; a start of 9 returns without copying anything.
        if(start < 1) start = 1;
        if(end > 7) end = 7;
        if(start > 7 || end <1 ) return;

        /*  for each day, for each item in week 0 that is also in week 1, set the quantity
            of that item in week 1 to the quantity in week 0 on that day.
         */

        start--;
        end--;
        for(int d = start; d<= end; d++)
        {
            // Items are matched by itemno rather than by position, so the two weeks' item lists
            // may differ in order and length.
            for (int m = 0; m < app().Weekf[0].customer.week[0].getN_items(); m++)
            {
                for (int n2 = 0; n2 < app().Weekf[0].customer.week[1].getN_items(); n2++)
                {
                    if (app().Weekf[0].customer.week[1].items[n2].itemno ==
                            app().Weekf[0].customer.week[0].items[m].itemno)
                    {
                        short q = app().Weekf[0].customer.week[0].items[m].quant[d];
                        app().Weekf[0].customer.week[1].items[n2].putQuant(q, d);
                    }
                }
            }
        }
        // The order strings exist only when the screen was reached from the delivery list, so
        // otherwise the work ends here.
        if(! app().from_delivery_list) return;

        // Zero-based weekday of the current date, used to build the delivery line for that day.
        int dlday = app().GetYwd_date().day -1;

        /*
            We now update the delivery dialog order strings for each item affected by this cancellation.

            The deliver strings are stored in the m_orders structure, along with an "itemno" for each order.

            To update them, we must find the item that corresponds to the itemno, and call it's
                                                                                      delivery_line routine,
            then push the updated string back in to the m_orders structure.
         */

        int k = app().lasttouched;  // last touched order on the delivery dialog screen.
        // -1 means no order was touched, so there is nothing to update.
        if(k == -1) return;

        int cur_cust   = app().m_orders.get(k).Custno;

        // update the orders following it that belong to the same customer
        while (k + 1 < app().m_orders.size())
        {
            k++;
            if(cur_cust    != app().m_orders.get(k).Custno) return;
            Order o        = app().m_orders.get(k);
            // Both strings are rebuilt from week 1, which was just updated above.
            o.line[0]      = app().Weekf[0].customer.week[1].items[o.itemno].delivery_line(dlday,app().Weekf[0].stock);
            o.line[1]      = app().delivery_line_colour(o.itemno,dlday);
            app().m_orders.set(k, o);
        }
    }
    //---------------- SaveInstanceState -----------------------------
    //                   Called at orientation change time - portrait/landscape
    //----------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        // Global data is written out through writeBundle, while only Cancel_no goes into this
        // bundle; RestoreInstanceState reads it back.
        super.onSaveInstanceState(savedState);
        Log.d("xxxSetCancel","Save");
        app().writeBundle(this);
        savedState.putInt("Cancel_no", Cancel_no);
    }

    //---------------- RestoreInstanceState -----------------------------
    //                   Called at orientation change time - portrait/landscape
    //----------------------------------------------

    public void RestoreInstanceState(Bundle savedState)
    {
        Log.d("xxxSetCancel","Restore");
        Cancel_no = savedState.getInt("Cancel_no");

        if(app().m_orders == null) app().readBundle(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (! app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ))
        {
            finish();
        }

        switch (requestCode)
        {
            // On a confirmed reset, any alternate week of this cancellation is rebuilt, and the
            // days it covered this week get their week 0 quantities back. The cancellation data is
            // then blanked, marked changed and stored through replace_customer; the day check and
            // copy run first, while the cancellation is still present.
            case RESET_CANCEL:
                if (resultCode == RESULT_OK)
                {
                    if (app().Weekf[0].customer.c_cancel_Data[Cancel_no].altwkno > 0)
                    {
                        app().Weekf[0].customer.week[Cancel_no + 1] = new t_week_data(app().Weekf[0]);
                    }

                    // This call also fills Affects_This_Week, so it must run before that array is
                    // read on the next line.
                    if(Cancelations_Affect_This_Week())
                    {
                        if(Affects_This_Week[Cancel_no-1])
                        {
                            Affected_Days(true);
                        }
                    }

                    app().Weekf[0].customer.c_cancel_Data[Cancel_no] = new t_cancel_Data(app().Weekf[0],0);
                    app().Weekf[0].customer.setCancelChanged(Cancel_no);

                    app().Weekf[0].replace_customer();
                    redraw();
                }
                break;

            // Setting a cancellation only needs a redraw here, and only on RESULT_OK.
            case SET_CANCEL: if (resultCode == RESULT_OK)
            {
                redraw();
            }

            break;

            // The order-on-return screen's result code is ignored: the customer app().custno is
            // always reread, then the rows are redrawn.
            case SET_OOR:
            {
                app().Weekf[0].Read_Data(app().custno);
                redraw();
            }

            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case (KeyEvent.KEYCODE_DPAD_RIGHT):
            {
                Log.d("SET Cancel ", "Slide >>> to EXIT");

                 finish();
                // Set right after finish, this picks the slide animation used as the screen
                // closes.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the row for cancellation i (1..3). When it is set, the row shows its line and a
     * right-aligned ReSet label; the Oor button is hidden when utfn > 0, offers View when oor > 0,
     * and offers Set otherwise. When it is unset, Oor is hidden and the title becomes the single
     * space the Can click handlers test for.
     */
    public void redraw_Cancel(TextView Title, Button Can, Button Oor, int i)
    {
        if( app().Weekf[0].customer.c_cancel_Data[i] != null && app().Weekf[0].customer.c_cancel_Data[i].cancel_set)
        {
            Title.setText(Calendar_utils.Cancel_Line(i));
            Title.setVisibility(View.VISIBLE);

            Can.setText("ReSet Cancel "+i);
            Can.setGravity(Gravity.RIGHT);
            reset_flag[i]=true;

            Oor.setVisibility(View.VISIBLE);

            if(app().Weekf[0].customer.c_cancel_Data[i].utfn > 0)
            {
                Oor.setVisibility(View.GONE);
                Can.forceLayout();
            }
            else if(app().Weekf[0].customer.c_cancel_Data[i].oor > 0)
            {
                Oor.setText("View OoReturn");
                Can.forceLayout();
            }
            else
            {
                Oor.setText("Set OoReturn");
                Can.forceLayout();
            }
        }
        else
        {
            Oor.setVisibility(View.GONE);
            Title.setText(" ");
            Can.setText("Set Cancel "+i);
            Can.setGravity(Gravity.LEFT);
            reset_flag[i]=false;
            Can.forceLayout();
        }
    }

    /**
     * Refreshes all three rows from the current customer data, in cancellation order 1..3.
     */
    public void redraw()
    {
        redraw_Cancel(Title1, Can1, Oor1, 1);
        redraw_Cancel(Title2, Can2, Oor2, 2);
        redraw_Cancel(Title3, Can3, Oor3, 3);
    }

    @Override
    protected  void onPause()
    {
        super.onPause();
        Log.d("xxxSetCancel", "Save");
        // Global data is written on every pause, not only when the system saves instance state.
        app().writeBundle(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // requestCode is used directly as the index into permission_granted; an empty
        // grantResults, as when the request is cancelled, counts as not granted.
        app().permission_granted[requestCode] = (grantResults.length > 0) && grantResults[0]==PackageManager.PERMISSION_GRANTED;
    }

}
