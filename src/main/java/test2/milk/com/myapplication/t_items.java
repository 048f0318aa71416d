/*
 * Holds one item line of a customer's week: seven per-day quantities, a price and a change byte
 * with one bit per day, all mirrored in a record of the shared file stream Weekf.fileno. read
 * fills the fields and remembers index_to_data, the offset of the data block, which putQuant,
 * ChangeItem, putReal, setchanged and resetchanged then use to write back in place. A record is a
 * day marker byte, a two-byte item number, fourteen data bytes (seven shorts, or for a cash item a
 * double price and three shorts) and a change byte at index_to_data + 14. An index_to_data of 0
 * makes putQuant change memory only.
 */
package test2.milk.com.myapplication;

import java.io.IOException;
import java.text.DecimalFormat;

public class t_items implements Cloneable {

    private Weekfile Weekf;
    short itemno;
    short quant[] = new short[7];
    /**
     * Bit n set means day n changed; 0xFF marks every day.
     */
    byte change;    // current change flag
    boolean cashItem;
    boolean gotSpecialPrice;// If we can't use special price = price of item is only one we care about
    /**
     * For a cash item, the day column that shows the price; read copies it from quant[6].
     */
    short cash_day;
    double price;
    double specialprice;
    /**
     * File offset of the fourteen data bytes, just after the item number; 0 means no file record.
     */
    long index_to_data;
    DecimalFormat twoPlaces = new DecimalFormat("0.00");
    DecimalFormat threePlaces = new DecimalFormat("0.000");
    boolean valid_item;

    public t_items(Weekfile weekfile) {
        Weekf = weekfile;
        itemno = 0;
        change = 0;
        cashItem = false;
        gotSpecialPrice = false;
        cash_day = 0;
        price = 0.0;
        specialprice = 0.0;
        index_to_data = 0;
        valid_item = false;
    }

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    /**
     * keepIndex 0 gives a copy with index_to_data 0, so its putQuant changes memory only; any
     * other value keeps the offset, so writes reach the same record. The formatters are shared,
     * not copied.
     */
    public t_items clone(int keepIndex) {
        t_items ti;
        ti = new t_items(Weekf);
        ti.itemno = itemno;
        System.arraycopy(quant, 0, ti.quant, 0, 7);
        ti.change = change;
        ti.cashItem = cashItem;
        ti.gotSpecialPrice = gotSpecialPrice;
        ti.cash_day = cash_day;
        ti.price = price;
        ti.specialprice = specialprice;
        if (keepIndex == 0) {
            ti.index_to_data = 0;
        } else {
            ti.index_to_data = index_to_data;
        }
        ti.valid_item = valid_item;
        ti.twoPlaces = twoPlaces;
        ti.threePlaces = threePlaces;
        return ti;
    }

    /**
     * 18 bytes: marker, two-byte item number and change byte make 4, plus 7 shorts; a cash record
     * matches, since a double and three shorts also make 14.
     */
    public static short sizeof() {
        int rval;
        rval = 4; // 4 byte item
        rval = rval + 7 * 2;      // sizeof quant
        return ((short) rval);
    }

    /**
     * Expects the stream just after the item number. Item 0 and the cycle item read seven shorts
     * and stay invalid; items 1..Stock_Max read the cash layout or seven shorts and record
     * index_to_data; any other number still reads seven shorts so the stream stays aligned. The
     * change byte follows in every case, and any exception goes to front.BIG_ERROR with fields
     * partly set.
     */
    public void read(short itemN) {
        try {
            itemno = itemN;
            specialprice = 0.0;
            gotSpecialPrice = false;
            if (itemN == 0 || itemN == constants.cycle_item()) {
                valid_item = false;
                for (int i = 0; i < 7; i++) {
                    quant[i] = app().fstream[Weekf.fileno].readShort();
                }

            } else {
                // Don't let users deliver non-existant items
                if (itemN > 0 && itemN <= Weekf.Stock_Max()) {
                    valid_item = true;
                    index_to_data = app().fstream[Weekf.fileno].getFilePointer();
                    // A stock flag of 'C' selects the cash layout; quant[0..3] are not read and
                    // keep earlier values.
                    if (Weekf.stock[itemN - 1] != null && Weekf.stock[itemN - 1].flag == 'C') {
                        // cash items hold a price and only the last three days
                        cashItem = true;
                        price = app().fstream[Weekf.fileno].readDouble();
                        quant[4] = app().fstream[Weekf.fileno].readShort();
                        quant[5] = app().fstream[Weekf.fileno].readShort();
                        quant[6] = app().fstream[Weekf.fileno].readShort();
                        cash_day = quant[6];
                    } else {
                        for (int i = 0; i < 7; i++)
                            quant[i] = app().fstream[Weekf.fileno].readShort();
                        if (Weekf.stock[itemN - 1] != null)
                            price = Weekf.stock[itemN - 1].newprice;
                        cashItem = false;
                    }
                } else {
                    // an item outside the stock still holds seven quantities
                    valid_item = false;
                    for (int i = 0; i < 7; i++)
                        quant[i] = app().fstream[Weekf.fileno].readShort();
                }
            }
            change = app().fstream[Weekf.fileno].readByte();
        } catch (Exception e) {
            front.BIG_ERROR(("EXCEPT reading t_item") + itemN);
        }
    }


    public boolean good_quant(int day)

    {
        if (quant[day] <= constants.maxvalid())
            return (true);
        else
            return (false);
    }

    public short getQuant(int day) {
        return quant[day];
    }

    public void setQuant(short value, int day)

    {
        quant[day] = value;
    }

    public void setAllChanged()

    {
        change = (byte) 0xFF;
    }

    public boolean isCash_Item() {


        return cashItem;
    }

    public boolean isValid_Item() {
        return valid_item;
    }

    /**
     * Returns true only when the value differed and was stored. On a file-backed line the short
     * goes to index_to_data + 2 * day (day 3 at +6) and the change byte is written too; otherwise
     * only the in-memory bit is set. A nonzero index below Start_of_data is reported and nothing
     * changes.
     */
    public boolean putQuant(short qval, int day) {
        boolean Result = false;
        if (index_to_data != 0 && index_to_data < Weekf.Start_of_data) {
            front.BIG_ERROR("INDEX IN PUTQUANT");
            return (Result);
        }
        try {
            if (quant[day] != qval) {
                quant[day] = qval;
                if (index_to_data != 0) {
                    app().fstream[Weekf.fileno].seek(index_to_data + 2 * day);
                    app().fstream[Weekf.fileno].writeShort(qval);
                    setchanged(day);
                } else
                    setchangedNoWrite(day);
                Weekf.customer.changed = true;
                Result = true;
            }

        } catch (IOException e) {
            front.BIG_ERROR("Error wrinting quant");
        }

        return (Result);
    }

    /**
     * Rewrites the item number two bytes before the data block, stores 0xFF as the change byte at
     * index_to_data + 14 and reloads price from the new item's stock entry.
     */
    public void ChangeItem(short newitem) {
        try {
            app().fstream[Weekf.fileno].seek((index_to_data - 2));
            app().fstream[Weekf.fileno].writeShort((newitem));
            setAllChanged();
            app().fstream[Weekf.fileno].seek((index_to_data + 14));
            change = (byte) 0xFF;
            itemno = newitem;
            app().fstream[Weekf.fileno].writeByte(change);
            if (newitem >= 0)
                price = Weekf.stock[itemno - 1].newprice;
            Weekf.customer.changed = true;
        } catch (Exception e) {
            front.BIG_ERROR("EXCEPT in ChangeItem");
        }

    }


    /**
     * Writes a new record at position - 1: a day marker byte (day + 0x23), the item number, seven
     * quantities (a cash item: its stock price and the last three) and the change byte.
     */
    public void AddItem_toCust(int day, int position) {
        boolean atEnd;
        if (position < Weekf.Start_of_data)
            front.BIG_ERROR("OFFSET IN ADDITEM TO CUST");
        else {
            try {
                long where = position;
                index_to_data = where;
                // Checked before writing: when position equals the file length, a second 0xFF byte
                // follows the change byte.
                atEnd = (where == app().fstream[Weekf.fileno].length());
                app().fstream[Weekf.fileno].seek(position - 1);
                app().fstream[Weekf.fileno].writeByte(day + 0x23);
                app().fstream[Weekf.fileno].writeShort(itemno);
                // Position 100 puts the marker at 99, the item number at 100-101, data at 102-115
                // and the change byte at 116.
                index_to_data = app().fstream[Weekf.fileno].getFilePointer();
                if (cashItem) {
                    // Cash records store the stock entry's newprice, not this object's price.
                    app().fstream[Weekf.fileno].writeDouble(Weekf.stock[itemno - 1].newprice);
                    for (int i = 4; i < 7; i++)
                        app().fstream[Weekf.fileno].writeShort(quant[i]);
                } else
                for (int i = 0; i < 7; i++)

                    app().fstream[Weekf.fileno].writeShort(quant[i]);

                change = (byte) 0xFF;
                app().fstream[Weekf.fileno].writeByte(change);
                if (atEnd)
                    app().fstream[Weekf.fileno].writeByte(change);
                if (itemno != constants.cycle_item())
                    price = Weekf.stock[itemno - 1].newprice;
            } catch (Exception e) {
                front.BIG_ERROR("EXCEPT in AddItem_toCust");
            }


        }
    }


    /**
     * A cash item shows its price only on cash_day: 1.5 gives 1.50, or 1.500k when
     * gotSpecialPrice; other days give -. The cycle item shows Cycl on day 0 and ToGo on day 2.
     * Otherwise 0 gives -, counts up to maxvalid print as numbers, four known codes map to words,
     * and any other code returns null.
     */
    public String display(int day)
    {
        String result = "-";

        if (cashItem) {
            if (day == cash_day) {
                if (gotSpecialPrice)
                    result = threePlaces.format(price).trim() + "k";
                else
                    result = twoPlaces.format(price).trim();
            }
        } else {

            if (itemno == constants.cycle_item() && day == 0)

                result = "Cycl";


            else if (itemno == constants.cycle_item() && day == 2)

                result = "ToGo";

            else {
                if (quant[day] == 0)
                    result = "-";
                else if (quant[day] <= constants.maxvalid()) {
                    {
                        result = String.valueOf(quant[day]);

                    }
                } else {

                    if (quant[day] == constants.not_this_week())

                        result = "ntw";

                    else if (quant[day] == constants.this_week())

                        result = "thw";

                    else if (quant[day] == constants.uncertain())

                        result = "??";

                    else if (quant[day] == constants.cancelled())

                        result = "Can";

                    else

                        result = null;
                }

            }
        }
        return (result);
    }

    public String delivery_line(int day, t_stock stock[]) {
        boolean good_item = false;
        String result = "Bad Item !!";


        // Only item numbers 1 to 500 with a stock entry are printed; anything else yields Bad Item
        // !!.
        if (itemno > 0 && itemno <= 500 && (stock[itemno - 1]) != null)
            good_item = true;

        if (good_item) {
            result = "\t" + display(day) + ("\t\t")
                    + stock[itemno - 1].itm;
        }
        return (result);

    }

    public double getActualPrice() {
        double rval;
        rval = price;
        if (gotSpecialPrice)
            rval = specialprice;
        return (rval);
    }

    /**
     * Skips status codes above maxvalid, so 2, 0 and 1 plus codes on the other days total 3.
     */
    public int get_number_Delivered() {
        int total = 0;
        for (int x = 0; x < 7; x++) {
            if (good_quant(x))
                total = total + quant[x];
        }
        return total;
    }

    /**
     * Sets the day's bit and writes the byte to index_to_data + 14; change 0x01 with day 2 becomes
     * 0x05.
     */
    public void setchanged(int day) {
        change = (byte) ((change & 0xFF) | (1 << day));
        change = (byte) (change & 0xFF);

        Weekf.write_byte(index_to_data + 14, (change));
        Weekf.customer.changed = true;

    }

    /**
     * Same bit update with no write and no customer flag, for lines without a file record.
     */
    public void setchangedNoWrite(int day) {

        change = (byte) ((change) | (1 << day));
        change = (byte) (change & 0xFF);

    }

    /**
     * Clears the day's bit, 0x05 with day 0 giving 0x04, and writes the byte back.
     */
    public void resetchanged(int day) {
        change = (byte) ((change) & ~(1 << day));
        change = (byte) (change & 0xFF);
        Weekf.write_byte(index_to_data + 14, (change));
        Weekf.customer.changed = true;

    }

    public boolean changed(int day) {
        return ((1 << day) & change) > 0;
    }

    /**
     * Writes at the start of the data block, the price slot of a cash record; the price field is
     * not updated.
     */
    public void putReal(double rval) {
        try {
            app().fstream[Weekf.fileno].seek(index_to_data);
            app().fstream[Weekf.fileno].writeDouble(rval);
            Weekf.customer.changed = true;
        } catch (IOException e) {
            front.BIG_ERROR("Fail to Write Double");
        }
    }

    /**
     * pos is the data offset; 3 bytes back is the day marker, and make_gap gets minus sizeof(),
     * the 18-byte record length.
     */
    public void Delete_Item(long pos) {
        int offs = (int) pos - 3;
        Weekf.make_gap(offs, -sizeof());
    }


    /**
     * Same layout as AddItem_toCust, but with the in-memory price and change byte.
     */
    public void writeBstream(int day) {
        Weekf.bstream.writeByte((byte) (day + 0x23));
        Weekf.bstream.writeShort(itemno);

        if (isCash_Item()) {

            Weekf.bstream.writeDouble(price);
            Weekf.bstream.writeShort(quant[4]);
            Weekf.bstream.writeShort(quant[5]);
            Weekf.bstream.writeShort(quant[6]);
        } else {
            for (int i = 0; i < 7; i++)

                Weekf.bstream.writeShort(quant[i]);
        }
        Weekf.bstream.writeByte(change);
        Weekf.customer.changed = true;
    }

    /**
     * Compares only the seven quantities; as an overload taking t_items, calls to equals(Object)
     * do not reach it.
     */
    public boolean equals(t_items ti) {
        boolean result = true;
        for (int i = 0; i < 7; i++) {
            if (quant[i] != ti.quant[i]) {
                result = false;
                break;
            }
        }
        return (result);
    }

}
