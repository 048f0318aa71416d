/*
 * Pairs an item number with a one-byte quantity, both zero at start.
 */
package test2.milk.com.myapplication;

public class t_orderonreturn {
    public short item;
    public byte qty;

    public t_orderonreturn() {
        item = 0;
        qty = 0;
    }

}
