/*
 * Holds a brought-forward balance and amount paid; writeBstream appends a marker byte 4 then both
 * doubles to Weekf.bstream.
 */
package test2.milk.com.myapplication;

public class t_money {

    private Weekfile Weekf;
    double bfwd;
    double paid;
    long index_to_paid;

    public t_money(Weekfile weekfile) {
        Weekf = weekfile;
        bfwd = 0.0;
        paid = 0.0;
        index_to_paid = 0;
    }


    public void writeBstream() {
        Weekf.bstream.writeByte((byte) 4);
        Weekf.bstream.writeDouble(bfwd);
        Weekf.bstream.writeDouble(paid);
    }

}
