/*
 * Holds one cancellation record from a week data file: two day/week/year dates, a cancel flag and
 * six single-byte fields. read pulls the record from the open random-access stream and remembers
 * where the record began. The two setters later seek from that position to patch single bytes in
 * place at fixed offsets. writeBstream copies the record, behind a leading tag byte, into the
 * shared static t_file_data buffer.
 */
package test2.milk.com.myapplication;

public class t_cancel_Data
{
    private int fileno = 0;
    private Weekfile Weekf;

    public static GlobalData app() {return GlobalData.getInstance();}
    //------------------------------------------------------------
public t_day_week_year date[];
public boolean cancel_set;
public byte oor_change;
public byte spare3;
public byte utfn;
public byte Altord;
public byte oor;
public byte altwkno;
public int index_to_data;
int cancel_byte;
public static short sizeof() { return 14;}
public t_cancel_Data(Weekfile wkf, int fno)
{
    Weekf = wkf;
    fileno = fno;
    cancel_set  = false;
    oor_change = 0;
        utfn = 0;
        Altord= 0;
        oor = 0;
        altwkno= 0;
index_to_data = 0;

        date = new t_day_week_year[2];
        date[0] = new t_day_week_year();
        date[1] = new t_day_week_year();
    }
    public void read()
    {
        try {
            // set_oor_changed and set_oor seek from this saved start offset, so read must run
            // before either setter.
            index_to_data = (int)app().fstream[Weekf.fileno].getFilePointer();

            for (int i = 0; i < 2 ; i++)
            {
                if (date[i] == null) date[i] = new t_day_week_year();
                date[i].day = app().fstream[Weekf.fileno].readByte();
                date[i].week = app().fstream[Weekf.fileno].readByte();
                date[i].year = app().fstream[Weekf.fileno].readByte();
            }
            cancel_byte = app().fstream[Weekf.fileno].readByte();
            // Any nonzero byte counts as set.
            cancel_set =  (cancel_byte == 0 ? false : true);
            oor_change = app().fstream[Weekf.fileno].readByte();
            spare3 = app().fstream[Weekf.fileno].readByte();
            utfn = app().fstream[Weekf.fileno].readByte();
            Altord = app().fstream[Weekf.fileno].readByte();
            oor = app().fstream[Weekf.fileno].readByte();
            altwkno= app().fstream[Weekf.fileno].readByte();
        }
         catch(Exception e){front.BIG_ERROR("EXCEPT reading T_cancel_data");  }
    }
    public void set_oor_changed(byte value)
    {
        // oor_change follows two 3-byte dates and the cancel flag

        try {
            app().fstream[Weekf.fileno].seek(index_to_data + 7);
            app().fstream[Weekf.fileno].writeByte(value);
            // The cached field is updated only after the write succeeds, so if an exception occurs
            // the value in memory stays as it was.
            oor_change = value;
        }
        catch(Exception e) {front.BIG_ERROR("EXCEPT SET OOR CHANGE");}

    }
    public void set_oor(byte value)
    {
        // oor follows oor_change, spare3, utfn and Altord

        try {
            app().fstream[Weekf.fileno].seek(index_to_data + 11);
            app().fstream[Weekf.fileno].writeByte(value);
            oor = value;
        }
        catch(Exception e) {front.BIG_ERROR("EXCEPT SET OOR");}

    }
    public void writeBstream(int merge)
    {
        // A record is left out of the output entirely when it has no cancel flag and altwkno is
        // zero.
        if(cancel_set || altwkno != 0) {
            // The tag is 50 plus merge, so a merge of 2 gives a tag of 52.
            t_file_data.writeByte((byte) (50 + merge));
            for (int i = 0; i < 2; i++) {
                t_file_data.writeByte(date[i].day);
                t_file_data.writeByte(date[i].week);
                t_file_data.writeByte(date[i].year);
            }

            // The cancel byte is written as the constant 1, not the stored cancel_byte.
            t_file_data.writeByte((byte) 1);

            t_file_data.writeByte(oor_change);
            t_file_data.writeByte(spare3);
            t_file_data.writeByte(utfn);
            t_file_data.writeByte(Altord);
            t_file_data.writeByte(oor);
            t_file_data.writeByte(altwkno);
        }

    }
}
