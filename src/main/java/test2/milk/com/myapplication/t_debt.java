/*
 * Holds a debt entry made of the weeks remaining, an amount and a rate. read takes them from the
 * open file stream as a byte, a double and a byte. writeBstream writes them back into the week
 * file's output stream behind a -59 tag byte.
 */
package test2.milk.com.myapplication;

public class t_debt
{
    public static GlobalData app() {return GlobalData.getInstance();}
    private int fileno = 0;
    private Weekfile Weekf;
    //------------------------------------------------------------
    byte weekstogo;
    double value;
    byte rate;
    public t_debt(Weekfile wkf, int fno){
        Weekf = wkf;
        fileno = fno;
        weekstogo = 0;
        value = 0;
        rate = 0;
    }
    public void read(){

        try {

            weekstogo = app().fstream[fileno].readByte();
            value = app().fstream[fileno].readDouble();
            rate = app().fstream[fileno].readByte();

        }
        catch(Exception e){front.BIG_ERROR("Error reading T_day_week_year");  }

    }

    public void writeBstream(  )
    {
        // A value of zero means no debt, so nothing is written.
        if(value!=0) {
            Weekf.bstream.writeByte((byte) -59);
            Weekf.bstream.writeByte(weekstogo);
            Weekf.bstream.writeDouble(value);
            Weekf.bstream.writeByte(rate);
        }
    }
}
