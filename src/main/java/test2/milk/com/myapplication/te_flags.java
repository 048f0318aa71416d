package test2.milk.com.myapplication;

/**
 * Change flags, tag 10. Payload of 2 bytes: Changebits[0] (bit s-1: cancel slot s changed) and
 * Changebits[1] (bit 0 payment, 1 cheque, 2 payment reset).
 */
public class te_flags
{
    public static GlobalData app() {return GlobalData.getInstance();}
    private int fileno = 0;
    private Weekfile Weekf;
    //------------------------------------------------------------
    byte[] Changebits;
    long index_to_eflags;   // file offset of the payload, 0 when not read from the file

    public te_flags(Weekfile wkf, int fno){
        Weekf = wkf;
        fileno = fno;
        Changebits = new byte[2];
        index_to_eflags = 0;
    }
    public void read(){
        try {
            // The offset is taken before the two bytes are read, so setChangebits can seek back to
            // Changebits[index] at index_to_eflags + index.
            index_to_eflags = app().fstream[fileno].getFilePointer();
            Changebits[0] = app().fstream[fileno].readByte();
            Changebits[1] = app().fstream[fileno].readByte();
        }
        catch(Exception e){front.BIG_ERROR("Error reading te_flags");  }
    }

    public void writeBstream()
    {
        // The tag byte comes first, then the payload in the order read() takes it.
        Weekf.bstream.writeByte((byte) 10);
        Weekf.bstream.writeByte(Changebits[0]);
        Weekf.bstream.writeByte(Changebits[1]);
    }

    /**
     * Sets the bit. The payment callers patch the file in place instead of rewriting the
     * customer, so the byte is written too when the flags came from the file.
     */
    public void setChangebits(int index, int bit) {
        // index must be 0 or 1; any other value throws here, outside the try, before the file is
        // touched.
        Changebits[index] |= (1 << bit);
        // Flags built in memory keep offset 0 and are not written here; they reach the file only
        // through writeBstream.
        if (index_to_eflags != 0) {
            try {
                app().fstream[fileno].seek(index_to_eflags + index);
                app().fstream[fileno].writeByte(Changebits[index]);
            } catch (Exception e) {front.BIG_ERROR("EXCEPT writing te_flags");}
        }
    }

    public boolean checkChangebits(int index, int bit) {
        return Weekf.checkbit(Changebits[index], bit);
    }
}
