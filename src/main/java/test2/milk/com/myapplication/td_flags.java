package test2.milk.com.myapplication;

/**
 * Customer flags, tag 9. Payload of 4 bytes: payday, oddbits, standing_order_changed, tokens.
 * index_to_dflags is the file offset of the tag byte, so the tokens byte is at index_to_dflags + 4
 * (Value_Input_Activity rewrites it there).
 */
public class td_flags
{
    public static GlobalData app() {return GlobalData.getInstance();}
    private int fileno = 0;
    private Weekfile Weekf;
    //------------------------------------------------------------
    byte payday;        // day 1..7 of the round week of the last payment, 0 none
    byte oddbits;       // bit 0 all VAT, bit 2 multi-day payer, bit 7 show cash on delivery notes
    byte standing_order_changed;
    byte tokens;
    long index_to_dflags;

    public td_flags(Weekfile wkf, int fno){
        Weekf = wkf;
        fileno = fno;
        payday = 0;
        oddbits = 0;
        standing_order_changed = 0;
        tokens = 0;
        index_to_dflags = 0;
    }
    public void read(){
        try {
            index_to_dflags = app().fstream[fileno].getFilePointer() - 1;
            payday = app().fstream[fileno].readByte();
            oddbits = app().fstream[fileno].readByte();
            standing_order_changed = app().fstream[fileno].readByte();
            tokens = app().fstream[fileno].readByte();
        }
        catch(Exception e){front.BIG_ERROR("Error reading td_flags");  }
    }

    public void writeBstream()
    {
        Weekf.bstream.writeByte((byte) 9);
        Weekf.bstream.writeByte(payday);
        Weekf.bstream.writeByte(oddbits);
        Weekf.bstream.writeByte(standing_order_changed);
        Weekf.bstream.writeByte(tokens);
    }

    public int getPayday() { return payday; }

    // The payment and standing order callers patch the file in place rather than rewriting the
    // customer, so these two setters write their byte too when the flags came from the file.
    public void setPayday() {
        payday = app().GetYwd_date().day;
        write(1, payday);
    }

    public void setStandingOrderChanged() {
        standing_order_changed = 1;
        write(3, standing_order_changed);
    }

    private void write(int pos, byte value) {
        if (index_to_dflags != 0) {
            try {
                app().fstream[fileno].seek(index_to_dflags + pos);
                app().fstream[fileno].writeByte(value);
            } catch (Exception e) {front.BIG_ERROR("EXCEPT writing td_flags");}
        }
    }
}
