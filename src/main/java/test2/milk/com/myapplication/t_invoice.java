/*
 * Holds one invoice entry: number, value, VAT, type, week count and two dates. read takes these
 * fields from the open file stream and byte-swaps both doubles. writeBstream writes them into the
 * week file's output stream behind a tag byte, swapping the doubles back so they leave in the same
 * byte order they arrived in.
 */
package test2.milk.com.myapplication;

public class t_invoice
{
    private int fileno = 0;
    private Weekfile Weekf;
    //------------------------------------------------------------
    short no;
    double value;
    double vat;
    byte inv_type;
    byte no_of_weeks;
    t_day_week_year date[];
    public static GlobalData app() {return GlobalData.getInstance();}
public t_invoice(Weekfile wkf, int fno){
    Weekf = wkf;
    fileno = fno;
    no = 0;
    value = 0;
    vat = 0;
    inv_type = 0;
    no_of_weeks = 0;
    date = new t_day_week_year[2];
    date[0] = new t_day_week_year();
    date[1] = new t_day_week_year();
}

    public void read(){

        try {


            // The high byte is read as signed and the low byte as unsigned, so the bytes 0x01 0x2C
            // give 256 + 44 = 300.
            no = (short) ((app().fstream[fileno].readByte()<<8) + app().fstream[fileno].readUnsignedByte());
            value =  ByteSwapper.swap(app().fstream[fileno].readDouble());
            vat =  ByteSwapper.swap(app().fstream[fileno].readDouble());
            inv_type = app().fstream[fileno].readByte();
            no_of_weeks = app().fstream[fileno].readByte();

            for (int i = 0; i < 2; i++)
            {
                if (date[i] == null) date[i] = new t_day_week_year();
                date[i].day = app().fstream[fileno].readByte();
                date[i].week = app().fstream[fileno].readByte();
                date[i].year = app().fstream[fileno].readByte();
            }

        }
        catch(Exception e){front.BIG_ERROR("Error reading T_invoice");  }

    }


    public void writeBstream()
    {

        // 66 + 128 gives 194, which becomes -62 when cast to a byte.
        Weekf.bstream.writeByte((byte)(66+128));
        Weekf.bstream.writeInvNo(no);

        Weekf.bstream.writeDouble(ByteSwapper.swap(value));
        Weekf.bstream.writeDouble(ByteSwapper.swap(vat));
        Weekf.bstream.writeByte(inv_type);
        Weekf.bstream.writeByte(no_of_weeks);

        for (int i = 0; i <2; i++){
         Weekf.bstream.writeByte(date[i].day);
         Weekf.bstream.writeByte(date[i].week);
         Weekf.bstream.writeByte(date[i].year);
        }


    }
}
