package test2.milk.com.myapplication;

/**
 * Customer flags, tag 3. Payload of 6 bytes: Print, alt, collection, payment, _Man, oddbits.
 */
public class tc_flags
{
    public static GlobalData app() {return GlobalData.getInstance();}
    private int fileno = 0;
    private Weekfile Weekf;
    //------------------------------------------------------------
    byte Print;         // 1 = show by name, 2 = by address (name[Print-1])
    byte alt;           // the other one
    char collection;    // collection letter
    char payment;       // how the last payment was made, 'C' = card
    byte _Man;
    byte oddbits;       // bit 0 run start, bit 4 e-mail invoice
    long index_to_cflags;   // file offset of the payload, 0 when not read from the file

    public tc_flags(Weekfile wkf, int fno){
        Weekf = wkf;
        fileno = fno;
        Print = 1;
        alt = 2;
        collection = ' ';
        payment = ' ';
        _Man = 0;
        oddbits = 0;
        index_to_cflags = 0;
    }
    public void read(){
        try {
            index_to_cflags = app().fstream[fileno].getFilePointer();
            Print = app().fstream[fileno].readByte();
            alt = app().fstream[fileno].readByte();
            collection = (char) app().fstream[fileno].readUnsignedByte();
            payment = (char) app().fstream[fileno].readUnsignedByte();
            _Man = app().fstream[fileno].readByte();
            oddbits = app().fstream[fileno].readByte();
        }
        catch(Exception e){front.BIG_ERROR("Error reading tc_flags");  }
    }

    public void writeBstream()
    {
        Weekf.bstream.writeByte((byte) 3);
        Weekf.bstream.writeByte(Print);
        Weekf.bstream.writeByte(alt);
        Weekf.bstream.writeByte((byte) collection);
        Weekf.bstream.writeByte((byte) payment);
        Weekf.bstream.writeByte(_Man);
        Weekf.bstream.writeByte(oddbits);
    }

    // Print, collection and oddbits are set before replace_customer or add_new_customer writes
    // the whole record, so they change only the memory copy.
    public void setPrint(byte p) { Print = p; }

    public void setCollection(char c) { collection = c; }

    public void setoddbits(int bit, boolean on) {
        if (on) oddbits |= (1 << bit);
        else oddbits &= ~(1 << bit);
    }

    /**
     * Records how the payment was made. Taking a payment patches the file in place
     * (set_LastPaid), so the byte is written there too when the flags came from the file.
     */
    public void setCollect(char c) {
        payment = c;
        if (index_to_cflags != 0) {
            try {
                app().fstream[fileno].seek(index_to_cflags + 3);
                app().fstream[fileno].writeByte(payment);
            } catch (Exception e) {front.BIG_ERROR("EXCEPT writing tc_flags");}
        }
    }
}
