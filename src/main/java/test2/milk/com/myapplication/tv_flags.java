package test2.milk.com.myapplication;

/**
 * Flags record, tag 14, that the app reads past but does not use (pack_data does not write it).
 * Same payload as tf_flags: a count byte n, then n bytes.
 */
public class tv_flags extends tf_flags
{
    /**
     * It has no state or code of its own; reading is tf_flags.read.
     */
    public tv_flags(Weekfile wkf, int fno){
        super(wkf, fno);
    }
}
