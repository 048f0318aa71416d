package test2.milk.com.myapplication;

/**
 * Config flags, tag 13. Payload of 4 bytes, Configbits[0..3]: [0] bits 0-2 SMS / PayPal / e-mail
 * invoice changed; [1] bit 0 SMS invoice, 1 PayPal, 5 leave out of pay lists, 6 returned from
 * cancel, 7 show with no delivery; [3] bits 0-7 print / tele / mobile / email / details / name /
 * address / collect changed.
 */
public class tg_flags
{
    public static GlobalData app() {return GlobalData.getInstance();}
    private int fileno = 0;
    private Weekfile Weekf;
    //------------------------------------------------------------
    byte[] Configbits;

    public tg_flags(Weekfile wkf, int fno){
        Weekf = wkf;
        fileno = fno;
        Configbits = new byte[4];
    }
    public void read(){
        try {
            // Reads the four bytes in the order writeBstream writes them, so a record written and
            // read back is unchanged.
            for (int i = 0; i < 4; i++) Configbits[i] = app().fstream[fileno].readByte();
        }
        catch(Exception e){front.BIG_ERROR("Error reading tg_flags");  }
    }

    public void writeBstream()
    {
        // Tag 13, then Configbits[0] to [3].
        Weekf.bstream.writeByte((byte) 13);
        for (int i = 0; i < 4; i++) Weekf.bstream.writeByte(Configbits[i]);
    }

    // Every caller rewrites the customer afterwards (replace_customer, add_new_customer), so only
    // the memory copy changes here.
    public void setConfigbits(int index, int bit, boolean on) {
        // Only the chosen bit changes. For bit 5, setting ORs in 0x20 and clearing ANDs with
        // ~0x20, leaving the other seven bits as they were. index must be 0 to 3.
        if (on) Configbits[index] |= (1 << bit);
        else Configbits[index] &= ~(1 << bit);
    }
}
