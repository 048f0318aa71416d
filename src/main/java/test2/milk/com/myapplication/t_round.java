/*
 * Loads the round's header settings from the shared file stream into static fields, so every
 * instance sees the same values and each constructor resets them. readdata needs the stream at the
 * header start, since it reads and skips fixed-size fields in order; it also sets
 * GlobalData.max_valid, and the flag methods each test one bit of del_charge.
 */
package test2.milk.com.myapplication;

import com.crashlytics.android.Crashlytics;

public class t_round {

    private Weekfile Weekf;
    private int fileno;

    public static String dairy[];
    public static String mrsid;
    public static byte start_day;
    public static byte lines_per_page;
    public static byte del_list_type;
    public static short numberof;
    public static short ends_at[];
    public static String name[];
    public static double vat_rate[];
    public static byte label_horz;
    public static byte label_vert;
    public static byte del_list_width;
    public static short invoicenum;
    public static byte del_charge[];
    public static byte sys_type_byte;
    public static byte del_space_mm;
    public static short Debt_Item;
    public static short Token_item;

    public t_round(Weekfile weekfile, int filenoin)

    {
        Weekf = weekfile;
        fileno = filenoin;
        dairy = new String[2];
        mrsid = "";
        start_day = 0;
        lines_per_page = 0;
        del_list_type = 0;
        numberof = 0;
        ends_at = new short[30];
        name = new String[30];
        vat_rate = new double[3];
        label_horz = 0;
        label_vert = 0;
        del_list_width = 0;
        invoicenum = 0;
        del_charge = new byte[26];
        del_space_mm = 0;
        Debt_Item = 0;
        Token_item = 501;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Order: two strings, start day, 64 skipped, mrsid, 609 skipped, three VAT rates, 5 skipped,
     * 26 del_charge bytes, 3 skipped, token item, 10 skipped. The doubles and the token short pass
     * through ByteSwapper.swap; single bytes are used as read. An exception leaves later fields at
     * their defaults.
     */
    public void readdata() {
        try {
            dairy[0] = Weekf.get_string((byte) 0);
            dairy[1] = Weekf.get_string((byte) 0);
            Crashlytics.setUserName(dairy[0]);
            start_day = app().fstream[Weekf.fileno].readByte();
            app().fstream[Weekf.fileno].skipBytes(4 * 16);
            mrsid = Weekf.get_string((byte) 0).trim();
            app().fstream[Weekf.fileno].skipBytes(609); // ANSWERS
            for (int count = 0; count < 3; count++)
                vat_rate[count] = ByteSwapper.swap(app().fstream[Weekf.fileno].readDouble());
            app().fstream[Weekf.fileno].skipBytes(2 + 1 + 2); // also skip 2 as 2 empty strings
            for (int count = 0; count < 26; count++)
                del_charge[count] = app().fstream[Weekf.fileno].readByte();
            app().fstream[Weekf.fileno].skipBytes(3); // Space mm etc.
            Token_item = ByteSwapper.swap(app().fstream[Weekf.fileno].readShort());
            app().fstream[Weekf.fileno].skipBytes(10); // not needed for the moment
            // Byte 24 holds the system type; bit 1 or 3 set caps valid quantities at 251,
            // otherwise at 36999.
            sys_type_byte = del_charge[24];
            if (Weekf.checkbit(sys_type_byte, 1) || Weekf.checkbit(sys_type_byte, 3))
                GlobalData.max_valid = 251;
            else
                GlobalData.max_valid = 37999 - 1000;
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_round");
        }

    }

    /**
     * Bit 0 of byte 7 here; noPricesOnInvoices tests bit 0 of byte 9 and dontShowCash bit 6 of
     * byte 5.
     */
    public boolean DisplayRunTotals() {
        if (Weekf.checkbit(del_charge[7], 0))
            return true;
        return false;
    }

    public boolean noPricesOnInvoices() {
        if (Weekf.checkbit(del_charge[9], 0))
            return true;
        return false;
    }

    public boolean dontShowCash() {
        if (Weekf.checkbit(del_charge[5], 6))
            return true;
        return false;
    }
}
