/*
 * Lets the user pick a from date and an optional to date on a month grid, then writes them into
 * one cancel record of the shared customer data. onCreate reads the record index from the CancelNo
 * extra and wires the buttons and the grid. redraw installs a fresh adapter whenever the shown
 * month changes, and highlight repaints cells directly when a date is picked or cleared. The
 * adapter shows a header row of weekday names followed by the month's days. Accept stores the
 * chosen range, while the UTFN dialog stores a reason number with date1 as both ends; both paths
 * mark the record changed, call replace_customer and finish with RESULT_OK.
 */
package test2.milk.com.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Implements OnItemSelectedListener so redraw can register the activity itself on the grid. Most
 * state lives in fields shared between the click handlers, the adapter and highlight.
 */
public class MyCalendar extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {
    // Variables
    TextView Title1;
    TextView FromDate, ToDate;
    public GridView g;
    Calendar calendar;
    /**
     * Year, 0-based month and day currently shown; month navigation changes mMonth and mYear, and
     * redraw renders from them.
     */
    int mMonth, mYear, mDay;
    /**
     * Date at opening; it marks today's cell in red and is where Reset returns.
     */
    int save_Month, save_Year, save_Day;
    int Row, Col;
    /**
     * Index into customer.c_cancel_Data, taken from the CancelNo extra with a default of 1.
     */
    int cancel_no;
    boolean highlighted = false;
    /**
     * date1 and date2 hold {year, 0-based month, day}. A year of 0 in slot 0 means the date is not
     * set, and every handler tests for that.
     */
    int[] date1 = new int[3];
    int[] date2 = new int[3];
    /**
     * Months are numbered as year*12+month so that ranges crossing a year boundary compare in
     * order; redraw and highlight refresh these values.
     */
    int fromMonthIndex, monthIndex, toMonthIndex;
    /**
     * Set as a side effect by NumberRowsNeeded and highlight, with 0 replaced by 7; day 1 sits at
     * grid position firstDay+6.
     */
    int firstDay;
    /**
     * Length of the shown month, read from calendar in redraw; it bounds valid taps and numbered
     * cells.
     */
    int daysinmonth;
    String days[] = new String[]{
            "Sun",
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat"
    };
    String months[] = new String[]
            {"January",
                    "February",
                    "March",
                    "April",
                    "May",
                    "June",
                    "July",
                    "August",
                    "September",
                    "October",
                    "November",
                    "December"
            };
    int lastpos;

    String months_short[] = new String[]
            {"Jan",
                    "Feb",
                    "March",
                    "April",
                    "May",
                    "June",
                    "July",
                    "Aug",
                    "Sept",
                    "Oct",
                    "Nov",
                    "Dec"
            };
    int[] itemno;
    String[] items;

    t_day_week_year out;

    /**
     * Shortcut to the GlobalData singleton; every read and write of cancel records goes through
     * Weekf[0].customer.
     */
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /* called when the edit cancel screen is opened

    Intent extra: CancelNo

     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        Intent i = getIntent();
        cancel_no = i.getIntExtra("CancelNo", 1);
        setTitle("Set Period Cancel");
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(calendar.MONTH);
        mDay = calendar.get(calendar.DATE);
        save_Year = mYear;
        save_Month = mMonth;
        save_Day = mDay;

        // Calendar_utils.cc must exist before redraw runs, because the adapter's getCount reaches
        // NumberRowsNeeded, which sets and reads it.
        Calendar_utils.cc = Calendar.getInstance();

        Title1 = (TextView) findViewById(R.id.monthyear);
        Title1.setTextColor(0xff000000);
        FromDate = (TextView) findViewById(R.id.candate1);
        ToDate = (TextView) findViewById(R.id.candate2);
        g = (GridView) findViewById(R.id.Calgrid);
        g.setStackFromBottom(false);
        redraw();
        final Button UTFN = (Button) findViewById(R.id.Utfn);
        UTFN.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MyCalendar.this);
                dialog.setContentView(R.layout.reason_list);
                dialog.setTitle("Reasons for UTFN");
                final RadioButton rad1 = (RadioButton) dialog.findViewById(R.id.ReasonButton1);
                final RadioButton rad2 = (RadioButton) dialog.findViewById(R.id.ReasonButton2);
                RadioButton rad3 = (RadioButton) dialog.findViewById(R.id.ReasonButton3);
                RadioButton rad4 = (RadioButton) dialog.findViewById(R.id.ReasonButton4);
                RadioButton rad5 = (RadioButton) dialog.findViewById(R.id.ReasonButton5);
                RadioButton rad6 = (RadioButton) dialog.findViewById(R.id.ReasonButton6);
                RadioButton rad7 = (RadioButton) dialog.findViewById(R.id.ReasonButton7);
                RadioButton rad8 = (RadioButton) dialog.findViewById(R.id.ReasonButton8);

                // set the currently existing value

                t_cancel_Data current = app().Weekf[0].customer.c_cancel_Data[cancel_no];
                // spare3 holds the saved reason number from 1 to 8. A missing record reads as 0,
                // so no button starts checked.
                byte show = current == null ? 0 : current.spare3;
                if (show == 1) {
                    rad1.setChecked(true);
                } else if (show == 2) {
                    rad2.setChecked(true);
                } else if (show == 3) {
                    rad3.setChecked(true);
                } else if (show == 4) {
                    rad4.setChecked(true);
                } else if (show == 5) {
                    rad5.setChecked(true);
                } else if (show == 6) {
                    rad6.setChecked(true);
                } else if (show == 7) {
                    rad7.setChecked(true);
                } else if (show == 8) {
                    rad8.setChecked(true);
                }

                Button Cancel = (Button) dialog.findViewById(R.id.ReasonButton);
                Cancel.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The checks run in order, so if several buttons were checked the highest
                        // number wins; with none checked, 0 is stored.
                        int value = 0;
                        if (rad1.isChecked()) {
                            value = 1;
                        }
                        if (rad2.isChecked()) {
                            value = 2;
                        }
                        if (rad3.isChecked()) {
                            value = 3;
                        }
                        if (rad4.isChecked()) {
                            value = 4;
                        }
                        if (rad5.isChecked()) {
                            value = 5;
                        }
                        if (rad6.isChecked()) {
                            value = 6;
                        }
                        if (rad7.isChecked()) {
                            value = 7;
                        }
                        if (rad8.isChecked()) {
                            value = 8;
                        }
                        // The record is created on demand the first time this index is saved.
                        if (app().Weekf[0].customer.c_cancel_Data[cancel_no] == null) {
                            app().Weekf[0].customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0], 0);
                        }
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].spare3 =
                                (byte) value;
                        // Both ends take date1, so a UTFN entry covers a single day and ignores
                        // any to date.
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].date[0] = Calendar_utils.date_to_day_week_year(date1);
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1] = Calendar_utils.date_to_day_week_year(date1);
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].cancel_set = true;
                        app().Weekf[0].customer.c_cancel_Data[cancel_no].utfn = 1;

                        // The record is marked changed before replace_customer is called, and the
                        // result then tells the caller to refresh.
                        app().Weekf[0].customer.setCancelChanged(cancel_no);
                        app().Weekf[0].replace_customer();

                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialog.show();
            }
        });
        // Hidden until a first date is picked, and hidden again by Reset.
        UTFN.setVisibility(View.INVISIBLE);
        g.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row and Col come from the 7-wide grid, and Col picks the weekday label. Example:
                // with firstDay 3, position 9 gives day 9-(3+7)+2 = 1 and Col 2, so the label is
                // "Tue".
                Row = position / 7;
                Col = position % 7;
                int day = position - (firstDay + 7) + 2;
                // Clears the current highlight in black before the dates change, so a new to date
                // repaints the range from scratch.
                highlight(0xff000000);

                // Header cells and dash cells produce a day of 0 or less, or one past the month,
                // and are ignored.
                if ((day > 0) && (day <= daysinmonth)) {
                    // The first valid tap sets date1; each later tap replaces date2, so the end of
                    // the range can be moved until Reset.
                    if (date1[0] == 0) {
                        date1[0] = mYear;
                        date1[1] = mMonth;
                        date1[2] = day;
                        FromDate.setText("from " + days[Col] + " " + day + " " + months[mMonth] + " " + mYear);
                        highlight(Color.GRAY);
                        UTFN.setVisibility(View.VISIBLE);
                    } else {
                        date2[0] = mYear;
                        date2[1] = mMonth;
                        date2[2] = day;
                        ToDate.setText("to " + days[Col] + " " + day + " " + months[mMonth] + " " + mYear);
                        highlight(Color.GRAY);
                    }
                }
                g.setSelection(position);
                g.setSelected(true);
            }
        });

        ImageButton monthleft = (ImageButton) findViewById(R.id.monthleft);
        monthleft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps January back to December of the previous year. calendar is set to day 1 so
                // redraw reads the new month's length.
                if (mMonth != 0)
                    mMonth -= 1;
                else {
                    mMonth = 11;
                    mYear -= 1;
                }
                calendar.set(mYear, mMonth, 1);
                redraw();
            }
        });

        ImageButton monthright = (ImageButton) findViewById(R.id.monthright);
        monthright.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps December forward to January of the next year, mirroring monthleft.
                if (mMonth != 11) {
                    mMonth += 1;
                } else {
                    mMonth = 0;
                    mYear += 1;
                }
                calendar.set(mYear, mMonth, 1);
                redraw();
            }
        });

        Button Reset = (Button) findViewById(R.id.Resetcan);
        Reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Erases the gray highlight while the dates are still known, before their year
                // slots are cleared.
                highlight(0xff000000);
                UTFN.setVisibility(View.INVISIBLE);
                date1[0] = 0;
                date2[0] = 0;
                // Returns the view to the month that was open at startup.
                calendar.set(save_Year, save_Month, save_Day);
                mYear = save_Year;
                mMonth = save_Month;
                mDay = save_Day;
                FromDate.setText(" ");
                ToDate.setText(" ");
                redraw();
            }
        });

        Button cancel = (Button) findViewById(R.id.Cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Leaves without writing anything to the customer data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button Accept = (Button) findViewById(R.id.Setcan);
        Accept.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With no to date, the period is the single day date1; date2 then refers to the
                // same array as date1.
                if (date2[0] == 0)
                    date2 = date1;

                if (app().Weekf[0].customer.c_cancel_Data[cancel_no] == null) {
                    app().Weekf[0].customer.c_cancel_Data[cancel_no] = new t_cancel_Data(app().Weekf[0], 0);
                }

                // Dates are stored in the form returned by Calendar_utils.date_to_day_week_year,
                // the start in date[0] and the end in date[1].
                app().Weekf[0].customer.c_cancel_Data[cancel_no].date[0] = Calendar_utils.date_to_day_week_year(date1);
                app().Weekf[0].customer.c_cancel_Data[cancel_no].date[1] = Calendar_utils.date_to_day_week_year(date2);
                app().Weekf[0].customer.c_cancel_Data[cancel_no].cancel_set = true;

                app().Weekf[0].customer.setCancelChanged(cancel_no);
                Log.d("*** Add Cancel ***  ", Integer.toString(cancel_no));
                app().Weekf[0].replace_customer();

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Returns the number of day rows needed for year and month, not counting the header row, or -1
     * for a month outside 0-11. It also sets firstDay, which getView and onItemClick read
     * afterward, so getCount must run before them.
     */
    public int NumberRowsNeeded(int year, int month) {
        if ((month < 0) || (month > 11))
            return -1;
        firstDay = Calendar_utils.CalcFirstOfMonth(year, month);
        if (firstDay == 0)
            firstDay = 7;
        if ((month == 1) && (firstDay == 1))
            return 5;
        Calendar_utils.cc.set(year, month, 1);
        // Day 1 lands in row 1, column firstDay-1, so five rows suffice while firstDay plus the
        // month length stays within 35. Example: firstDay 6 with 31 days gives 37, so 6 rows are
        // used.
        if (firstDay + Calendar_utils.cc.getActualMaximum(Calendar.DATE) <= 35)
            return 5;
        return 6;
    }

    // Implement an adapter
    /*
     *
     *       FunnyLookingAdapter and ViewHolder
     *
     * */


    public void save_selection(int clickedView) {
    }


    /**
     * Builds one cell per grid position. A new adapter is created by every redraw, and it reads
     * the activity's fields directly instead of holding its own data.
     */
    private class FunnyLookingAdapter3 extends BaseAdapter {
        Context ctxt;
        public LayoutInflater mInflater;

        FunnyLookingAdapter3(Context ctxt) {
            this.ctxt = ctxt;
            mInflater = LayoutInflater.from(ctxt);
        }
        // inner class for heavy workers
        public class ViewHolder {
            TextView label;
        }
        @Override
        public int getCount() {
            // Adds one row for the weekday header; 5 day rows give 42 cells.
            return 7 * (NumberRowsNeeded(mYear, mMonth) + 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // Text color, base background and the non-clickable state are set once, when a
                // cell is inflated; the holder caches the label so recycled cells skip
                // findViewById.
                convertView = mInflater.inflate(R.layout.calrow, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.edit2);
                holder.label.setTextColor(0xff000000);
                holder.label.setBackgroundColor(ctxt.getResources().getColor(R.color.cornflowerbluebg));
                holder.label.setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same mapping as onItemClick.
            int dayofmonth = position - (firstDay + 7) + 2;

            // Positions 0-6 are the header, then dashes run until position firstDay+6, then day
            // numbers follow, then dashes fill the rest.
            if (position < 7) {
                holder.label.setText(days[position]);
            } else if (position < (firstDay + 7 - 1)) {
                holder.label.setText("-");
            } else if (dayofmonth <= daysinmonth) {
                holder.label.setText(Integer.toString(dayofmonth));
                // The opening date is shown in red and takes precedence over any range shading.
                if ((save_Year == mYear)
                        && (save_Month == mMonth)
                        && (save_Day == dayofmonth)) {
                    holder.label.setBackgroundColor(ctxt.getResources().getColor(R.color.redbg));
                } else if (date1[0] != 0 && date2[0] == 0) {
                    // When only date1 is picked, just that day is grayed, and only if the shown
                    // month is date1's month.
                    if ((fromMonthIndex == monthIndex) && (date1[2] == dayofmonth)) {
                        holder.label.setBackgroundColor(Color.GRAY);
                    }
                } else if (date1[0] != 0 && date2[0] != 0) {
                    // When both dates are set, months strictly between them are greyed in full,
                    // and the end months are greyed only from date1 onward and up to date2.
                    if ((fromMonthIndex < monthIndex) && (monthIndex < toMonthIndex)) {
                        holder.label.setBackgroundColor(Color.GRAY);
                    }
                    if ((fromMonthIndex == monthIndex) && (date1[2] <= dayofmonth) && (monthIndex < toMonthIndex || dayofmonth <= date2[2])) {
                        holder.label.setBackgroundColor(Color.GRAY);
                    }
                    if ((fromMonthIndex < monthIndex) && (monthIndex == toMonthIndex) && (dayofmonth <= date2[2])) {
                        holder.label.setBackgroundColor(Color.GRAY);
                    }
                }
                // Each field is compared separately against the saved date before the cell is
                // marked clickable.
                if ((save_Year >= mYear)
                        && (save_Month >= mMonth)
                        && (save_Day > dayofmonth))
                    holder.label.setClickable(true);

            } else {
                holder.label.setText("-");
            }
            return convertView;
        }
    }


    /**
     * Paints the cells of the picked date or range in the shown month with color, using the grid's
     * child views directly. Callers pass gray to show a selection and black to clear one.
     */
    public void highlight(final int color) {
        firstDay = Calendar_utils.CalcFirstOfMonth(mYear, mMonth);
        if (firstDay == 0) firstDay = 7;
        // Grid position of day 1; day d sits at day1+d-1.
        int day1 = firstDay + 7 - 1;
        if (date1[0] == 0) return; //no dates have been selected;
        if (date2[0] == 0) { // still working on the first date;
            // Returns when the single picked date falls in another month.
            if ((date1[0] != mYear) || (date1[1] != mMonth))
                return;    // date out of this window
            int position = day1 + date1[2] - 1;
            (g.getChildAt(position)).setBackgroundColor(color);
            return;
        }
        // have both dates, highlight days within.  Index months as year * 12 + month so they compare in order.
        fromMonthIndex = (date1[0] * 12) + date1[1];
        toMonthIndex = (date2[0] * 12) + date2[1];
        monthIndex = (mYear * 12) + mMonth;
        // Months outside the range have nothing to paint, and the end months are clipped to the
        // days in date1 and date2. Example: a range from day 20 of month 12Y+11 to day 5 of month
        // 12Y+12 paints days 20 to daysinmonth in the first month and days 1 to 5 in the second.
        if ((fromMonthIndex > monthIndex) || (monthIndex > toMonthIndex))
            return;
        int start = 1;
        int end = daysinmonth;
        if (fromMonthIndex == monthIndex)
            start = date1[2];
        if (monthIndex == toMonthIndex)
            end = date2[2];

        for (int i = start; i <= end; ++i) {
            int position = i + day1 - 1;
            (g.getChildAt(position)).setBackgroundColor(color);
        }
    }

    /**
     * Refreshes the title, the month indices and the month length, then installs a new adapter so
     * every cell is rebuilt for mMonth and mYear. calendar must already be set within the shown
     * month.
     */
    public void redraw() {


        // The indices are computed here because getView reads them while it shades cells.
        fromMonthIndex = (date1[0] * 12) + date1[1];
        toMonthIndex = (date2[0] * 12) + date2[1];
        monthIndex = (mYear * 12) + mMonth;
        daysinmonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Title1.setText(months_short[mMonth] + " " + Integer.toString(mYear));
        // Assign adapter to GridView



        g.setAdapter(
                new FunnyLookingAdapter3(
                        getApplicationContext()));
        g.setOnItemSelectedListener(this);
        g.setClickable(true);


    }


    /**
     * Maps the view back to its list position and forwards it to save_selection.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        position = l.getPositionForView(v);
        save_selection(position);
    }

    /**
     * Called through the listener that redraw registers on the grid; passes the position on to
     * save_selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        save_selection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

}
