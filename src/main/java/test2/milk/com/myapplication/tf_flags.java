package test2.milk.com.myapplication;

/**
 * Flags record, tag 11, that the app reads past but does not use (pack_data does not write it).
 * Payload: a count byte n, then n bytes.
 */
public class tf_flags
{
    public static GlobalData app() {return GlobalData.getInstance();}
    private int fileno = 0;
    private Weekfile Weekf;

    public tf_flags(Weekfile wkf, int fno){
        Weekf = wkf;
        fileno = fno;
    }
    public void read(){
        try {
            // The count is read unsigned, so 0 to 255 bytes are skipped; a count of 0 skips
            // nothing.
            int n = app().fstream[fileno].readUnsignedByte();
            // The bytes are discarded; only the file pointer moves past the record.
            app().fstream[fileno].skipBytes(n);
        }
        catch(Exception e){front.BIG_ERROR("Error reading flags record");  }
    }
}
