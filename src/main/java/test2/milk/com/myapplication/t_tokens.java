/*
 * Tracks seven per-day token counts stored as seven bytes in the file stream, and turns them into
 * a quantity and a money total.
 */
package test2.milk.com.myapplication;

public class t_tokens {
    long offsettodata;
    byte[] tokens;
    private int fileno = 0;
    private Weekfile Weekf;


    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    public t_tokens(Weekfile weekfile, int filenoin) {
        offsettodata = 0;
        tokens = new byte[7];
        Weekf = weekfile;
        fileno = filenoin;

        for (int x = 0; x < 7; x++)
            tokens[x] = 0;
    }


    public void read()
    // Standard method of reading object at current position
    {
        try {
            // Remembers where the seven bytes start; this uses the fileno passed to the
            // constructor, not Weekf.fileno.
            offsettodata = app().fstream[fileno].getFilePointer();
            for (int i = 0; i < 7; i++)
                tokens[i] = app().fstream[fileno].readByte();
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_tokens");
        }

    }

    /**
     * Writes a marker byte at position - 1 and seven zero counts after it, leaving offsettodata
     * just past the marker. When position equals the file length, one more zero byte follows the
     * block.
     */
    public void add_token(long position) {
        boolean Result = false;
        offsettodata = position;
        try {
            Result = (position == app().fstream[Weekf.fileno].length());
            app().fstream[Weekf.fileno].seek((position - 1));
            app().fstream[Weekf.fileno].writeByte(0xFE8C);
            offsettodata = app().fstream[Weekf.fileno].getFilePointer();
            for (int i = 0; i < 7; i++)
                app().fstream[Weekf.fileno].writeByte(0);
            if (Result)
                app().fstream[Weekf.fileno].writeByte(0);
        } catch (Exception e) {
            front.BIG_ERROR("Error reading T_tokens");
        }

    }

    /**
     * Zero unless the round uses tokens. A multi-day payer with c_tokens sums the seven day bytes;
     * any other customer uses d_flags.tokens.
     */
    public int get_quant() {
        int total = 0;
        if (Weekf.uses_tokens()) {
            if (Weekf.customer.isMulti_Day_Payer() && Weekf.customer.c_tokens != null) {
                for (int x = 0; x < 7; x++)
                    total = total + tokens[x];
            } else
                total = Weekf.customer.d_flags.tokens;
        }
        return total;
    }

    /**
     * Quantity times the customer's special price for t_round.Token_item; 4 tokens at 0.50 give
     * 2.00.
     */
    public double get_total() {
        if (Weekf.uses_tokens())
            return get_quant() * (Weekf.customer.get_special_price(t_round.Token_item));
        else
            return 0.0;
    }


}
