/*
 * Reads one special-price record, an item number and a value, and applies it to every matching
 * line across the customer's five weeks.
 */
package test2.milk.com.myapplication;

public class t_special {

    private Weekfile Weekf;
    short item;
    double value;

    public t_special(Weekfile weekfile) {
        Weekf = weekfile;
        item = 0;
        value = 0.0;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * Customer weeks must already be loaded: null weeks and absent items are skipped, and the same
     * item in several weeks gets the same price. The double is read without ByteSwapper.swap,
     * unlike t_stock.
     */
    public void read()

    {
        try {
            item = app().fstream[Weekf.fileno].readShort();
            value = app().fstream[Weekf.fileno].readDouble();
            for (int nweek = 0; nweek < 5; nweek++)
                if ((Weekf.customer.week[nweek]) != null)
                    for (int x = 0; x < ((Weekf.customer.week[nweek].getN_items())); x++)
                        if (item == Weekf.customer.week[nweek].items[x].itemno) {
                            Weekf.customer.week[nweek].items[x].specialprice = value;
                            Weekf.customer.week[nweek].items[x].gotSpecialPrice = true;
                        }
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_special");
        }

    }

}
