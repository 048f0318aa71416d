/*
 * Holds the item lines of one customer week and computes the week's total and day cancellations
 * over the first getN_items entries.
 */
package test2.milk.com.myapplication;

public class t_week_data {

    private Weekfile Weekf;
    private int n_items;

    public t_items[] items;

    public t_week_data(Weekfile weekfile) {
        Weekf = weekfile;
        n_items = 0;
        // Room for 80 lines; n_items counts how many slots are in use.
        items = new t_items[80];
    }

    public int getN_items() {
        if (Weekf != null)
            return n_items;
        else
            return 0;
    }

    public void setN_items(int n) {
        n_items = n;
    }

    public t_items getItem(int index) {
        return (items[index]);
    }

    /**
     * Null slots are skipped. Cash lines add price, or specialprice times price when special;
     * others add delivered count times actual price, so 3 at 0.80 give 2.40.
     */
    public double getThisWeeksTotal() {
        double cost = 0.0;
        double TCost = 0.0;

        for (int z = 0; z < getN_items(); z++)
            if (items[z] != null) {
                if (items[z].isCash_Item())
                {
                    double price = items[z].getActualPrice();
                    if (!items[z].gotSpecialPrice)

                        TCost = items[z].price;


                    else
                        TCost = price * items[z].price;
                } else
                    TCost = items[z].get_number_Delivered() * items[z].getActualPrice();
                cost = cost + TCost;
            }
        return cost;
    }

    /**
     * The first argument is not read. Non-cash lines with a positive quantity on day get the
     * cancelled code; file-backed lines write it and the change bit through putQuant, others set
     * both in memory only. Each line's item needs a stock entry, and days outside 0..6 do nothing.
     */
    public void cancel_day(int unused, int day) {


        if (day >= 0 && day < 7)
            for (int z = 0; z < getN_items(); z++) {
                int item = items[z].itemno;
                if ((Weekf.stock[item - 1].flag != 'C'))
                {
                    if (items[z].quant[day] > 0) // delivered the item on this day
                    {
                        if (items[z].index_to_data != 0)
                        {
                            items[z].putQuant(constants.cancelled(), day);
                        } else {
                            items[z].setQuant(constants.cancelled(), day);
                            items[z].setchangedNoWrite(day);
                        }


                    }
                }
            }


    }

    /**
     * Same selection as cancel_day but changes memory only: no file write and no change bits.
     */
    public void cancel_day2(int unused, int day) {
        if (day >= 0 && day < 7)
            for (int z = 0; z < getN_items(); z++) {
                int item = items[z].itemno;
                if (Weekf.stock[item - 1].flag != 'C')
                {
                    if (items[z].quant[day] > 0) // delivered the item on this day
                    {
                        items[z].quant[day] = constants.cancelled();
                    }
                }
            }


    }

}
