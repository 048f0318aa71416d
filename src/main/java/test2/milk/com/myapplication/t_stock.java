/*
 * Holds one stock catalogue entry read field by field from the shared stream; t_items uses its
 * flag to pick the cash layout and its newprice as the line price.
 */
package test2.milk.com.myapplication;

public class t_stock {
    String itm;
    double newprice;
    double oldprice;
    String mnem;
    byte flag;
    byte vat;
    byte bits;
    byte itmtype;
    byte subtype;
    byte spare;
    boolean cashitem = false;
    short read_custno;


    public t_stock(Weekfile weekfile) {
        Weekf = weekfile;
        itm = "";
        newprice = 0.0;
        oldprice = 0.0;
        mnem = "---";
        flag = 0;
        vat = 0;
        bits = 0;
        itmtype = 0;
        subtype = 0;
        spare = 0;
        read_custno = 0;
        cashitem = false;
    }



    private int fileno=0;
    private Weekfile Weekf;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Reads from the current position: a skipped length byte, the name, new and old prices, the
     * mnemonic, six single bytes, one skipped byte, the customer number and a final skipped byte.
     * Prices and customer number go through ByteSwapper.swap. A flag of 'C' also sets cashitem;
     * errors go to front.BIG_ERROR.
     */
    public void read()

    {
        try {
            app().fstream[Weekf.fileno].readByte(); // this is length of string so just skip it
            itm = Weekf.get_string((byte) 0);

            newprice = ByteSwapper.swap(app().fstream[Weekf.fileno].readDouble());

            oldprice = ByteSwapper.swap(app().fstream[Weekf.fileno].readDouble());

            mnem = Weekf.get_string((byte) 0);

            flag = app().fstream[Weekf.fileno].readByte();

            vat = app().fstream[Weekf.fileno].readByte();

            bits = app().fstream[Weekf.fileno].readByte();

            itmtype = app().fstream[Weekf.fileno].readByte();

            subtype = app().fstream[Weekf.fileno].readByte();

            spare = app().fstream[Weekf.fileno].readByte();

            if (flag == 'C')
                cashitem = true;

            app().fstream[Weekf.fileno].readByte();

            read_custno = ByteSwapper.swap(app().fstream[Weekf.fileno].readShort());

            app().fstream[Weekf.fileno].readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_stock");
        }

    }
}
