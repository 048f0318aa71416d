package test2.milk.com.myapplication;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Writes a small week file (see /work/shared/week-file.md) into <sd>/Milk/. Records: 1..502
 * stock (item k = record k; 501 VAT number, 502 telephone), 503 round, 504 round2, 505 email,
 * 506 flag string, 507 types, then one record per order list, then Cust_Min (empty, customer 0)
 * and the customers 1..n.
 */
public class WeekFileWriter {
    public static class Item {
        public String name; public double price; public char flag;
        Item(String name, double price, char flag) { this.name = name; this.price = price; this.flag = flag; }
    }

    public static class Customer {
        public String name, address, details = "", tele = "", mobile = "", email = "";
        public char collection = ' ';
        public double bfwd, paid;
        public int[] cancel1;               // cancel slot 1: {first, last} day, counted from day 1 of the file's week (0)
        public byte[] utfn;                 // cancel slot 2 until further notice from {day, week, year - 2000}
        public byte cOddbits, dOddbits, tokens;
        public byte[] config = new byte[4];
        public short lastPos;               // position in last week's file (tag 21); 0 writes none
        public int lat, lon;                // a stored GPS fix (×1e6, tag 30) when lat != 0
        public byte[] fields = {};          // further fields as written, after the flags
        final List<int[]> orders = new ArrayList<>();   // {week, item, q0..q6}

        /** week 0 standing order, 1 this week, 2..4 alternative orders; one q means every day. */
        public Customer order(int week, int item, int... q) {
            // Pass either one quantity for all seven days or at least seven, with q[0] for day 1
            // of the week. Zero quantities, or two to six, throw. The row is {week, item, q0..q6}.
            int[] o = new int[9];
            o[0] = week; o[1] = item;
            for (int d = 0; d < 7; d++) o[2 + d] = q.length == 1 ? q[0] : q[d];
            orders.add(o);
            return this;
        }
    }

    public static final int FIRST_LIST = 508;
    public int startDay = 1;                // 1 = Sunday
    public String dairy = "Test Dairy", dairy2 = "Farm Lane";
    public String round2 = "07700 900123|DD Name|Acc Name|12-34-56|12345678|Bank";
    public String email = "dairy@example.com", flags = "AB", vatNo = "GB123", tele1 = "01234 567890";
    public boolean runTotals;               // round option DisplayRunTotals (del_charge[7] bit 0)
    public byte headerItem;                 // item number of the types header "Dairy" (0 or below)
    public final List<Item> items = new ArrayList<>();
    public final List<Customer> customers = new ArrayList<>();
    public final List<int[]> lists = new ArrayList<>();    // per list: from,to pairs relative to Cust_Min

    /** Milk, Bread, Eggs (cash); Smith (A, phones, e-mail, 5.50 b/f), Jones (B, cancel 1), Brown (A). */
    public static WeekFileWriter sample() {
        WeekFileWriter w = new WeekFileWriter();
        w.items.add(new Item("Milk", 0.85, ' '));
        w.items.add(new Item("Bread", 1.20, ' '));
        w.items.add(new Item("Eggs", 2.50, 'C'));
        Customer c = w.customer("Smith", "1 High St");
        c.collection = 'A'; c.tele = "01234 111111"; c.mobile = "07700 900001"; c.email = "smith@example.com";
        c.bfwd = 5.50;
        c.order(0, 1, 2).order(0, 2, 1).order(1, 1, 2).order(1, 2, 1);
        c = w.customer("Jones", "2 High St");
        c.collection = 'B'; c.cancel1 = new int[]{7, 13};        // all of next week
        c.order(0, 1, 1).order(1, 1, 1);
        c = w.customer("Brown", "3 Low Rd");
        c.collection = 'A';
        c.order(0, 1, 3).order(1, 1, 1);
        w.lists.add(new int[]{3, 0, 1, 2});
        return w;
    }

    public Customer customer(String name, String address) {
        Customer c = new Customer();
        c.name = name; c.address = address;
        customers.add(c);
        return c;
    }

    /** The round week that contains today, as the app derives it (Calendar_utils with start_day). */
    public static t_day_week_year today(int startDay) {
        // This sets the static t_round.start_day, which stays set after the call returns.
        t_round.start_day = (byte) startDay;
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is 0-based and is passed on unchanged, as day() also does when it hands
        // the month back to Calendar.set.
        return Calendar_utils.date_to_day_week_year(new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)});
    }

    /**
     * name(2030, 7) gives "xx203007".
     */
    public static String name(int year, int week) { return String.format("xx%04d%02d", year, week); }

    /** Writes this week's file (the only one in Milk/) and returns it. */
    public File write() throws IOException {
        t_day_week_year t = today(startDay);
        // The app's week holds the year as year - 2000, hence the + 2000.
        return write(t.year + 2000, t.week);
    }

    public File write(int year, int week) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Milk");
        dir.mkdirs();
        File f = new File(dir, name(year, week));
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes(year, week));
        out.close();
        return f;
    }

    /** Writes this data as the history week <sd>/Milk_History/wkYYYYWW (same format). */
    public File writeHistory(int year, int week) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), String.format("Milk_History/wk%04d%02d", year, week));
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes(year, week));
        out.close();
        return f;
    }

    public byte[] bytes(int year, int week) throws IOException {
        // With the sample's one list and three customers, Cust_Min is 509, top is 512, and the
        // customers are records 510..512.
        int custMin = FIRST_LIST + lists.size();
        int top = custMin + customers.size();
        byte[][] rec = new byte[top + 1][];
        // Item k is record k, so at most 500 items fit before the fixed records from 501 overwrite
        // them.
        for (int i = 0; i < items.size(); i++) rec[i + 1] = stock(items.get(i).name, items.get(i).price, items.get(i).flag);
        rec[501] = stock(vatNo, 0, ' ');
        rec[502] = stock(tele1, 0, ' ');
        rec[503] = round();
        rec[504] = record(103, 0, str(round2));
        rec[505] = record(106, 0, str(email));
        rec[506] = record(12, str(flags));
        Rec types = new Rec();
        // DataOutputStream is big-endian, so the count and these entry bytes go out in that order,
        // unlike the reverseBytes fields.
        types.d.writeShort(1 + items.size());
        // headerItem is a byte, so >> 8 gives 0 for 0..127 and -1 for a negative value.
        types.d.write(new byte[]{0, 0, (byte) (headerItem >> 8), headerItem, -1, -1});
        types.d.write(str("Dairy"));
        for (int i = 0; i < items.size(); i++) {
            types.d.write(new byte[]{1, 0, 0, (byte) (i + 1), 0, 0});
            types.d.write(str(items.get(i).name));
        }
        rec[507] = record(123, types.b.toByteArray());
        for (int l = 0; l < lists.size(); l++) {
            Rec r = new Rec();
            r.d.write(0);
            // reverseBytes before writeShort stores the value little-endian, so 3 becomes 03 00.
            for (int v : lists.get(l)) r.d.writeShort(Short.reverseBytes((short) v));
            rec[FIRST_LIST + l] = record(102, r.b.toByteArray());
        }
        // Customer k, counted from 1, is record Cust_Min + k. Cust_Min itself stays null and is
        // written with no bytes.
        for (int k = 0; k < customers.size(); k++) rec[custMin + 1 + k] = customer(customers.get(k), k + 1, year, week);

        int[] root = new int[100];
        root[2] = top; root[3] = custMin; root[4] = top; root[5] = 1; root[6] = 500; root[8] = 1001;
        // With no lists, root[12] is 507, one below root[11].
        root[11] = FIRST_LIST; root[12] = FIRST_LIST + lists.size() - 1;
        // These entries name records 503..507 by number, so moving one of those records means
        // changing its entry here.
        root[13] = 504; root[16] = 505; root[17] = 503; root[19] = 506; root[25] = 507;
        Rec file = new Rec();
        // This is 100 little-endian ints, a 400-byte header.
        for (int v : root) file.d.writeInt(Integer.reverseBytes(v));
        int off = 0;
        // The offset table starts at 0 and then holds each record's end. Record n runs from entry
        // n-1 to entry n, counted from the start of the data. A null record leaves both entries
        // equal.
        file.d.writeInt(0);
        for (int n = 1; n <= top; n++) {
            off += rec[n] == null ? 0 : rec[n].length;
            file.d.writeInt(Integer.reverseBytes(off));
        }
        file.d.writeInt(0);                                 // spare slot
        for (int n = 1; n <= top; n++) if (rec[n] != null) file.d.write(rec[n]);
        return file.b.toByteArray();
    }

    private byte[] customer(Customer c, int no, int year, int week) throws IOException {
        Rec r = new Rec();
        r.d.write(1); r.d.write(str(c.name));
        r.d.write(2); r.d.write(str(c.address));
        r.d.write(new byte[]{3, 1, 2, (byte) c.collection, ' ', 0, c.cOddbits});        // tc_flags
        r.d.write(new byte[]{9, 0, c.dOddbits, 0, c.tokens});                           // td_flags
        r.d.write(new byte[]{10, 0, 0});                                                // te_flags
        r.d.write(13); r.d.write(c.config);                                             // tg_flags
        r.d.write(c.fields);
        // bfwd and paid are big-endian doubles, unlike the little-endian prices in the stock
        // records.
        r.d.write(4); r.d.writeDouble(c.bfwd); r.d.writeDouble(c.paid);
        String[] s = {c.details, c.tele, c.mobile, c.email};
        int[] tag = {28, 29, 24, 25};
        // Empty strings are left out entirely, and a null one throws.
        for (int i = 0; i < 4; i++) if (!s[i].isEmpty()) { r.d.write(tag[i]); r.d.write(0); r.d.write(str(s[i])); }
        // A lat of 0 means no fix, so lon is then not written even if it is set.
        if (c.lat != 0) { r.d.write(30); r.d.writeInt(c.lat); r.d.writeInt(c.lon); r.d.write(0); }
        if (c.lastPos != 0) { r.d.write(21); r.d.writeShort(Short.reverseBytes(c.lastPos)); }
        if (c.cancel1 != null) {
            r.d.write(51);
            // Each entry becomes three bytes. {7, 13} runs from day 1 to day 7 of the following
            // week.
            for (int n : c.cancel1) r.d.write(day(year, week, n));
            r.d.write(new byte[]{1, 0, 0, 0, 0, 0, 0});
        }
        // utfn needs at least three bytes, and its date is written twice.
        if (c.utfn != null) r.d.write(new byte[]{52, c.utfn[0], c.utfn[1], c.utfn[2], c.utfn[0], c.utfn[1], c.utfn[2], 1, 0, 0, 1, 0, 0, 0});
        for (int[] o : c.orders) {
            // Weeks 0..4 become tags 35..39.
            r.d.write(35 + o[0]);
            r.d.writeShort(o[1]);
            // Item numbers start at 1, so 0 or anything above items.size() throws.
            Item it = items.get(o[1] - 1);
            // 'C' items carry the price and only the last three days, q4..q6.
            if (it.flag == 'C') { r.d.writeDouble(it.price); r.d.writeShort(o[6]); r.d.writeShort(o[7]); r.d.writeShort(o[8]); }
            else for (int d = 0; d < 7; d++) r.d.writeShort(o[2 + d]);
            r.d.write(0);                                   // change
        }
        // The customer number is little-endian, unlike the order fields above.
        r.d.write(96); r.d.writeShort(Short.reverseBytes((short) no));
        return record(r.b.toByteArray());
    }

    /** {day, week, year - 2000} of the day n days after day 1 of this round week, as the app counts them. */
    private byte[] day(int year, int week, int n) {
        // This sets the same static start_day as today(), so week numbers map back to the same
        // days.
        t_round.start_day = (byte) startDay;
        t_day_week_year t = new t_day_week_year();
        t.setvalues((byte) 1, (byte) week, (byte) (year - 2000));
        int[] d = Calendar_utils.day_week_year_to_date(t);
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the month end rolls into the next month or
        // year.
        c.set(d[0], d[1], d[2] + n);
        t = Calendar_utils.date_to_day_week_year(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
        return new byte[]{t.day, t.week, t.year};
    }

    private static byte[] stock(String name, double price, char flag) throws IOException {
        Rec r = new Rec();
        r.d.write(0);
        r.d.write(str(name));
        r.d.writeLong(Long.reverseBytes(Double.doubleToLongBits(price)));
        r.d.writeLong(Long.reverseBytes(Double.doubleToLongBits(price)));
        // Names over three characters give an upper-case three-letter code. Shorter names are kept
        // as given, case included.
        r.d.write(str(name.length() > 3 ? name.substring(0, 3).toUpperCase() : name));
        r.d.write(new byte[]{(byte) flag, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Cutting to fields + 4 drops record()'s trailing pad. For "Milk", 38 field bytes give a
        // 42-byte record, and the size reads 42 after the decrement.
        byte[] b = java.util.Arrays.copyOf(record(100, r.b.toByteArray()), r.b.size() + 4);
        b[1]--;                                             // stock: size = extent = bytes used, no pad
        return b;
    }

    private byte[] round() throws IOException {
        byte[] b = new byte[903];
        b[0] = -1; b[1] = (byte) (866 & 0xFF); b[2] = (byte) (866 >> 8);
        b[3] = 101;
        byte[] n = str(dairy), m = str(dairy2);             // two strings of 51 bytes each
        // Skipping str's first byte puts the length at 6 and the text from 7, so "Test Dairy"
        // gives 10 at 6 and the text at 7..16. This needs text under 32 bytes, where str adds that
        // length byte.
        System.arraycopy(n, 1, b, 6, n.length - 1); b[5] = 50;
        System.arraycopy(m, 1, b, 57, m.length - 1); b[56] = 50;
        b[107] = (byte) startDay;
        if (runTotals) b[818] = 1;
        // mrsid at 172 is an empty string; vat rates at 782, del_charge at 811, Token_item at 840 stay 0
        return b;
    }

    /** str: n, then n bytes; text under 32 chars carries its own length byte first. */
    private static byte[] str(String s) {
        byte[] t = s.getBytes();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Lengths count bytes in the platform charset, not chars. "Milk" gives 05 04 M i l k. At
        // 32 bytes or more only one count byte is written, and above 255 that count wraps.
        if (t.length < 32) { b.write(t.length + 1); b.write(t.length); } else b.write(t.length);
        b.write(t, 0, t.length);
        return b.toByteArray();
    }

    private static byte[] record(int tag, byte[]... parts) throws IOException {
        Rec r = new Rec();
        r.d.write(tag);
        for (byte[] p : parts) r.d.write(p);
        return record(r.b.toByteArray());
    }

    private static byte[] record(int tag, int skip, byte[] s) throws IOException {
        return record(tag, new byte[]{(byte) skip}, s);
    }

    /** FF, size LE16 = bytes used + 1, the fields, one 0 pad. */
    private static byte[] record(byte[] fields) {
        // The length is fields + 4: FF, two size bytes, the fields and one 0 pad. The size equals
        // this whole length.
        byte[] b = new byte[fields.length + 4];
        b[0] = -1;
        // The size is little-endian over two bytes, so a record must stay under 65536 bytes.
        b[1] = (byte) (b.length & 0xFF); b[2] = (byte) (b.length >> 8);
        System.arraycopy(fields, 0, b, 3, fields.length);
        return b;
    }

    private static class Rec {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(b);
    }
}
