/*
 * Holds one date as three signed bytes, day, week and year, which the record classes read and
 * write raw.
 */
package test2.milk.com.myapplication;

public class t_day_week_year {
    public byte day = 0;
    public byte week = 0;
    public byte year = 0;

    public t_day_week_year(){  day = 0; week = 0; year = 0; }
    public void setvalues(byte _day, byte _week, byte _year){
        day = _day; week = _week; year = _year; }

}
