/*
 * Holds a price and seven per-day counts for starting stock, returns, goods bought in and
 * adjustments, all zeroed on creation.
 */
package test2.milk.com.myapplication;

public class t_stock1 {

    double Price;

    int[] Starting = new int[7];

    int[] Returns = new int[7];

    int[] Boughtin = new int[7];

    int[] Adjustments = new int[7];

    public t_stock1()
            {
        Price = 0;
        for (int i = 0; i < 7; i++) {
            Starting[i] = 0;
            Returns[i] = 0;
            Boughtin[i] = 0;
            Adjustments[i] = 0;
        }
    }
}
