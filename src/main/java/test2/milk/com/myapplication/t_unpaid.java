/*
 * Reads one unpaid-item record in the cash layout: a price, quantities for the last three days and
 * a change byte.
 */
package test2.milk.com.myapplication;

public class t_unpaid {

    private Weekfile Weekf;
    /**
     * Every field except quant is static, so all instances share one set of values that each
     * constructor or read overwrites.
     */
    public static long index_to_data;
    public static int itemno;
    public static byte change;
    public static boolean cash;
    public static boolean special;
    public static boolean cash_value;
    public static double price;

    short[] quant = new short[7];

    public t_unpaid(Weekfile weekfile) {
        Weekf = weekfile;
        itemno = 0;
        change = 0;
        cash = false;
        cash_value = false;
        special = false;
        price = 0.0;
        index_to_data = 0L;
        for (int i = 0; i < 7; i++)
            quant[i] = 0;
    }


    /**
     * 18 bytes, the same record length as t_items.sizeof.
     */
    public static short sizeof()

    {
        int x = 0;
        x = 4 * 1;
        // sizeof itemno
        x = x + 7 * 2;
        // sizeof quant
        return ((short) x);
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * index becomes itemno; the price and three shorts pass through ByteSwapper.swap, and
     * quant[0..3] stay as they were.
     */
    public void read(int index) {
        try {
            itemno = index;
            price = ByteSwapper.swap(app().fstream[Weekf.fileno].readDouble());
            for (int i = 4; i < 7; i++)
                quant[i] = ByteSwapper.swap(app().fstream[Weekf.fileno].readShort());
            change = app().fstream[Weekf.fileno].readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading t_unpaid");
        }
    }

}
