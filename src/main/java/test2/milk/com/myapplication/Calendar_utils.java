package test2.milk.com.myapplication;

import java.util.Calendar;

public class Calendar_utils {
    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public static String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * index is 1-based from the round's start day and wraps through the week; start_day 3 and
     * index 6 gives 8, which wraps to days[1].
     */
    public static String Week_Day(int index) {
        index = app().Weekf[0].c_round.start_day + index - 1;
        if (index > 6)
            index -= 7;
        return days[index];
    }

    public static Calendar cc;
    public static String DelDate(boolean sw, int dayno) {
        int[] d;
        int day;

        t_day_week_year ywd = new t_day_week_year();
        if (dayno >= 0) {
            ywd.setvalues((byte)dayno, (byte)GlobalData.filewk, (byte)GlobalData.fileyr);
            day = (app().daypos + dayno - app().GetYwd_date().day + 7) % 7;
        } else {
            ywd.setvalues(app().GetYwd_date().day,(byte) GlobalData.filewk, (byte)GlobalData.fileyr);
            day = app().daypos;
        }
        // sw moves the date seven days forward and takes the weekday from start_day instead of
        // daypos.
        if (sw) {
            // same day in the following week
            ywd.day = (byte) (dayno + 7);
            day = (dayno + t_round.start_day - 2) % 7 ;
        }
        d = day_week_year_to_date(ywd);
        String dat;
        if (day >= 0 && day <= 6)
            dat = dayNamesLong[day];
        else
            dat = "???";

        return dat + " " + d[2] + " " + months[d[1]] + " " + d[0];
    }

    public static String EndofWeek_Date(int year, int week) {
        int[] d;             //get the date of the last day of this week
        t_day_week_year ywd = new t_day_week_year();
        ywd.setvalues((byte)7, (byte)week, (byte)year);
        d = day_week_year_to_date(ywd);
        return d[2] + " " + months[d[1]] + " " + d[0];
    }

    public static synchronized String Cancel_Line(int column) {
        int[][] d = new int[2][3];
        String day, mon;

        String[] reason = {"Holiday", "Deceased", "Moving", "Changed Mind", "Bad Debt", "Hospital", "Price", "Service"};
        if (GlobalData.Weekf[0].customer.c_cancel_Data[column] != null && GlobalData.Weekf[0].customer.c_cancel_Data[column].cancel_set){
            t_day_week_year ywd = new t_day_week_year();
            cc = Calendar.getInstance();
            // Alternate-week cancels report the target week number; the full date string built
            // first is replaced before it is returned.
            if (GlobalData.Weekf[0].customer.c_cancel_Data[column].altwkno > 0) {     // if this is an alt order date
                ywd.setvalues((byte)1, (byte) (GlobalData.filewk + GlobalData.Weekf[0].customer.c_cancel_Data[column].altwkno), (byte)GlobalData.fileyr);
                d[0] = day_week_year_to_date(ywd);
                cc.set(d[0][0], d[0][1], d[0][2]);
                day = days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + d[0][2] + " " + months[d[0][1]] + " " + d[0][0] + " ";

                day = Integer.toString(GlobalData.filewk + GlobalData.Weekf[0].customer.c_cancel_Data[column].altwkno);
                if (day.length() == 1)
                    day = "0" + day;
                // If that week falls in the next calendar year, week 01 of that year is shown.
                if (d[0][0] != GlobalData.fileyr + 2000)
                    day = "Alt Order Wk" + d[0][0] + "01";
                else
                    day = "Alt Order Wk" + GlobalData.fileyr + day;
            } else {     // normal cancel order
                for (int i = 0; i < 2; i++)
                    d[i] = day_week_year_to_date(GlobalData.Weekf[0].customer.c_cancel_Data[column].date[i]);
                cc.set(d[0][0], d[0][1], d[0][2]);
                day = "NO DEL\n " + days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + d[0][2] + " " + months[d[0][1]] + " " + d[0][0] + " ";
                if (GlobalData.Weekf[0].customer.c_cancel_Data[column].utfn != 0) {
                    // spare3 picks one of the eight reasons only when it is 1..8.
                    if (GlobalData.Weekf[0].customer.c_cancel_Data[column].spare3 < 1 || GlobalData.Weekf[0].customer.c_cancel_Data[column].spare3 > 8) {
                        if (d[0][1] != 0)
                            day = day + "UTFN";
                        else
                            day = "UTFN";
                    } else {
                        if (d[0][1] != 0)
                            day = day + "UTFN ( " + reason[GlobalData.Weekf[0].customer.c_cancel_Data[column].spare3 - 1] + " )";
                        else
                            day = "UTFN ( " + reason[GlobalData.Weekf[0].customer.c_cancel_Data[column].spare3 - 1] + " )";
                    }
                } else {
                    cc.set(d[1][0], d[1][1], d[1][2]);
                    mon = "lastday " + days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + d[1][2] + " " + months[d[1][1]] + " " + d[1][0] + " ";
                    day += mon;
                }
                if (GlobalData.Weekf[0].customer.c_cancel_Data[column].oor > 0) {
                    // n_order_on_return is indexed with column - 1, so column must be at least 1
                    // here.
                    if (GlobalData.Weekf[0].customer.n_order_on_return[column - 1] == 0)
                        day = day + "OOR-X";
                    else
                        day = day + "OOR-" + Integer.toString(GlobalData.Weekf[0].customer.n_order_on_return[column - 1]);
                }
            }
            return day;
        }
        else
            return "Blank";
    }

    public static synchronized String Last_Cancel_Date(int column) {
        int[][] d = new int[2][3];
        String day;

        // ywd is a copy, so the increment below leaves the saved cancel end date as it is.
        t_day_week_year last = GlobalData.Weekf[0].customer.c_cancel_Data[column].date[1];
        t_day_week_year ywd = new t_day_week_year();
        ywd.setvalues(last.day, last.week, last.year);
        ywd.day++;
        if (ywd.day == 8) {
            ywd.day = 1;
            ywd.week++;
        }
        if (ywd.week == 54) {
            ywd.week = 1;
            ywd.year++;
        }
        cc = Calendar.getInstance();
        d[1] = day_week_year_to_date(ywd);
        cc.set(d[1][0], d[1][1], d[1][2]);
        day = "on " + days[cc.get(Calendar.DAY_OF_WEEK) - 1] + " " + d[1][2] + " " + months[d[1][1]] + " " + d[1][0];
        return day;
    }

    /**
     * Returns the weekday of the first of month as 0..6, with Saturday as 0, because Calendar
     * numbers Sunday as 1 and the result is taken mod 7.
     */
    public static synchronized int CalcFirstOfMonth(int year, int month) {
        int firstDay;
        if (year < 1582)
            return (-1);
        if (month < 0 || month > 11)
            return (-1);
        if (cc == null)
            cc = Calendar.getInstance();
        // Only the date fields are set; the time of day is left from when cc was first created.
        cc.set(year,0,1);
        firstDay = cc.get(Calendar.DAY_OF_WEEK);
        for (int m=0; m < month; m++) {
            cc.set(year,m, 1);
            firstDay+=cc.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        firstDay = firstDay%7;
        return firstDay;
    }

    public static t_day_week_year date_to_day_week_year(int[] date) {
        t_day_week_year ywd = new t_day_week_year();
        date = date.clone();                                            //the caller's date stays as it is

        Calendar c = Calendar.getInstance();
        c.set(date[0], date[1], date[2]);
        int startAllocated;
        int checkday = CalcFirstOfMonth(date[0], 0);                    //day of the week of 1st January
        if (checkday == 0) checkday = 7;                     //Saturday gives 0, count it as 7
        // A round week starts on start_day, so January days before its first occurrence belong to
        // the last round week of the previous year.
        startAllocated = t_round.start_day - checkday + 1;                  //first day of the year's first round week
        if (startAllocated <= 0)
            startAllocated += 7;
        int d;
        if (date[1] == 0 && date[2] < startAllocated) {                         //date falls before the first round week, so it belongs to the previous year
            date[0]--;
            checkday = CalcFirstOfMonth(date[0], 0);
            if (checkday == 0) checkday = 7;
            startAllocated = t_round.start_day - checkday + 1;
            if (startAllocated <= 0)
                startAllocated += 7;
            c.set(date[0], date[1], date[2]);
            d = c.getActualMaximum(Calendar.DAY_OF_YEAR) - startAllocated + date[2];
        } else {                                                                //otherwise must be this year
            d = c.get(Calendar.DAY_OF_YEAR) - startAllocated;
        }
        ywd.week = (byte) ((d / 7) + 1);
        // Day numbering is 1..7 inside a round week; a remainder of 0 is mapped to day 7.
        ywd.day = (byte) ((d + 1) % 7);
        if (ywd.day == 0)
            ywd.day = 7;
        // Years are kept as an offset from 2000 in a byte.
        ywd.year = (byte) (date[0] - 2000);
        return ywd;
    }

    public static synchronized int[] day_week_year_to_date(t_day_week_year ywd) {
        int i, d;
        int[] date = new int[3];
        int year, month;

        year = ywd.year + 2000;
        month = 0;

        i = CalcFirstOfMonth(year, 0);                     //day of the week of 1st January
        if (i == 0) i = 7;                     //Saturday gives 0, count it as 7
        i = t_round.start_day - i + 1;                    //first day of the year's first round week
        if (i <= 0) i += 7;
        // Gives the 1-based day of the year, which the loop below turns into a month and day by
        // subtracting month lengths.
        d = i-1+(ywd.week-1)*7 + ywd.day;                   //day of the year
        // cc must already exist. It is created in CalcFirstOfMonth, which runs just above.
        cc.set(year,0,1);
        while (month!=12) {
            if (d<= cc.getActualMaximum(Calendar.DAY_OF_MONTH)) break;
            d-=cc.getActualMaximum(Calendar.DAY_OF_MONTH);
            month++;
            cc.set(year, month, 1);
        }
        date[0] = year;
        date[1] = month;
        date[2] = d;
        // Days beyond December roll over into January of the following year.
        if (month == 12) {
            date[1] = 0;                        //jan
            date[0]++;                           //of the next year
        }
        return date;
    }

    public static long day_number_by_week(int day, int week, int year) {
        int d, round;
        long absday;

        d = day_number(1, 0, year);      //day of the week for 1 January

        if (d > t_round.start_day) round = 8;
        else round = 1;
        round += t_round.start_day - d;

        absday = abs_day_number(round, 0, year);     //get the absday day number of that day in January
        absday += (week - 1) * 7 + day;              //and add in the weeks, days

        return absday;
    }


    /*returns number of days since 01/01/1978*/

    public static int abs_day_number(int day, int month, int year) {
        // Year 0 is treated as unset and returns 0.
        if (year == 0) return 0;
        Calendar dd, c;
        dd = Calendar.getInstance();
        c= Calendar.getInstance();
        dd.set(1978, 0, 1);
        c.set(year,month,day);
        long f = dd.getTime().getTime();
        long e = c.getTime().getTime();
        long ll = e - f;
        // Whole days since 1 Jan 1978. Each Calendar keeps its time of day from getInstance, so
        // the span is rounded: a daylight-saving hour must not lose a day.
        return (int) Math.round(ll / 86400000.0);
    }

    public static int abs_day_number_fromDate(t_day_week_year ywd) {
        return (int) day_number_by_week(ywd.day, ywd.week, ywd.year + 2000);
    }

    /*return day of week 1->7*/
    public static int day_number(int day, int month, int year) {
        if (year == 0)
            return 0;

        int a = abs_day_number(day, month, year);
        // 1 Jan 1978 is a Sunday, so abs 0 gives 1 for Sunday and the result runs 1..7.
        return a % 7 + 1;
    }

    public static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    public static String[] dayNamesLong = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};


    public static String Get_Date_From_day_number(int day_number) {
        Calendar c = Calendar.getInstance();
        c.set(1978, 0, 1, 12, 0, 0);                    // noon: a daylight-saving hour keeps the date
        c.setTimeInMillis(c.getTimeInMillis() + ((long) day_number) * 86400000);

        int m = c.get(Calendar.MONTH);
        int y = c.get(Calendar.YEAR);
        return c.get(Calendar.DAY_OF_MONTH) + " " + months[m] + " " + y + " ";
    }

    public static short Get_Todays_day_number() {
        Calendar dd, c;
        dd = Calendar.getInstance();
        c= Calendar.getInstance();
        // Day zero starts one second after midnight so that today's count comes out whole when
        // divided down; a daylight-saving hour is added back so that it loses no day.
        dd.set(1978, 0, 1,0,0,1);
        long f = dd.getTimeInMillis();
        long e = c.getTimeInMillis();
        long ll = e - f + c.get(Calendar.DST_OFFSET) - dd.get(Calendar.DST_OFFSET);
        // The cast to short wraps after 32767 days from 1978.
        return (short) (ll / 86400000L);
    }
}
