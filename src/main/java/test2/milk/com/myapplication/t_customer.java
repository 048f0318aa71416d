/*
 * Holds one customer's record from a week data file: names, contact strings, flag groups, money,
 * cancellations, order-on-return lists and up to five weeks of item orders. The working order in
 * week[1] is rebuilt from a source week by roll_forward, or an alternative order is built in
 * week[weekno] from the base week[0] by make_alt_Order_data. After the copy, fortnightly markers
 * are flipped once per week ahead, turned into real quantities, and date cancels and
 * order-on-return quantities are applied to week[1]. Single fields such as pay date, paid amount,
 * cheque and location are written in place into the shared file stream, with a tag byte just
 * before the value and a gap from Weekf when no offset exists yet. pack_data serializes the whole
 * record into Weekf.bstream as tagged fields, and Read_Cust_Input reads a packed record back as
 * raw bytes through the root index.
 */
package test2.milk.com.myapplication;

import java.text.DecimalFormat;

public class t_customer {
    /**
     * Five order weeks: index 0 is the base order that make_alt_Order_data copies, index 1 is the
     * working order that cancels, order-on-return and gets_Item act on, and 1 to 4 are scanned by
     * apply_fortnightly_orders. Slots start null and are created by checkforNullweek.
     */
    public t_week_data[] week = new t_week_data[5];
    public tc_flags c_flags;
    public td_flags d_flags;
    public te_flags e_flags;
    public tf_flags f_flags;
    public tg_flags g_flags;
    public tv_flags v_flags;
    /**
     * Two name strings; getname1 and getname2 choose between them by the 1-based c_flags.Print and
     * c_flags.alt values.
     */
    public String[] name = new String[]{"",""};
    public t_invoice c_invoice;
    public t_debt c_debt;
    public int no_special, no_unpaid;
    public t_unpaid[] c_unpaid;
    public double discount, earlypayment;
    public short c_paydate;
    /**
     * File offset of the stored value; zero means no space has been made in the file yet, so
     * set_LastPaid asks Weekf.make_gap for one and then keeps it.
     */
    public long c_paydate_offset;
    public double c_paid;
    public long c_paid_offset;
    public long c_tele_offset, c_tele2_offset, c_name0_offset, c_name1_offset, c_details_offset;
    public short c_lastweeksposition, c_ucn;
    public long email_address_offset;
    /**
     * Count of order-on-return lines for each of the three cancellations, indexed by cancel number
     * minus one; the constructor replaces this array with one of length 3.
     */
    public int[] n_order_on_return = new int[4];
    /**
     * Order-on-return lines: three lists of up to 80 entries, each with an item number and a
     * quantity.
     */
    public t_orderonreturn [][]c_order_on_return= new t_orderonreturn[3][80];
    public int[] oor_offsettodata = new int[3];
    public t_money c_money;
    boolean read_c_tele;
    public boolean inUTFN;
    /**
     * Per-day amounts for seven days, one array per payment kind; pack_data writes each positive
     * entry with tag p+131 and a kind byte 0 to 3, in the order pay, chk, bnk, crd.
     */
    public double[] c_daypay, c_daychk, c_daybnk, c_daycrd;
    public String c_tele = "", c_tele2 = "", c_details = "", c_sageref = "", c_fulladdress = "", email_address = "", c_weekly_order_Number = "", dd_text ="";
    public int read_custno, cancel_no;
    /**
     * Four slots, of which the cancel code and pack_data read only 1 to 3; make_alt_Order_data
     * writes slot weekno-1.
     */
    public t_cancel_Data[] c_cancel_Data;
    public String c_password = "";
    public double c_cheque = 0;
    /**
     * File offset where AddCheque_toCust wrote the cheque value.
     */
    public long c_cheque_index_to_data = 0;
    private int fileno = 0;
    public t_special[] c_special;
    public long[] c_daypay_offset, c_daychk_offset, c_daybnk_offset, c_daycrd_offset;
    public t_tokens c_tokens;             // acount for each day
    /**
     * Latitude and longitude multiplied by 1,000,000 and truncated to int by insert_location; e.g.
     * 51.5 becomes 51500000.
     */
    public int[] c_location;
    /**
     * insert_location sets this to -1 to mark a change; it is packed as the last byte of the
     * location field.
     */
    public byte c_location_change;
    public long c_location_offset;
    public double c_lastinvoice;
    /**
     * Set true after an in-place write to the file stream succeeds.
     */
    public boolean changed;

    /**
     * Week file this record belongs to; it supplies the file number, data offsets, gap making and
     * the bstream buffer that pack_data fills.
     */
    private Weekfile Weekf;

    /**
     * Builds every flag, invoice, token, debt and money helper against the same week file and file
     * number, and fills cancel slots 0 to 3 so that cancel code can read them. It ends by giving W
     * a new, empty bstream.
     */
    public t_customer(Weekfile W, int filenoin)
    {
        c_special = new t_special[80];
        Weekf = W;
        fileno = filenoin;
        c_flags = new tc_flags(W,fileno);
        d_flags = new td_flags(W,fileno);
        e_flags = new te_flags(W,fileno);
        f_flags = new tf_flags(W,fileno);
        g_flags = new tg_flags(W,fileno);
        v_flags = new tv_flags(W,fileno);
        c_invoice = new t_invoice(W,fileno);
        c_tokens = new t_tokens(W,fileno);
        c_debt = new t_debt(W,fileno);
        cancel_no = 0;
        c_cancel_Data = new t_cancel_Data[4];
        c_cancel_Data[0] = new t_cancel_Data(W,fileno);
        c_cancel_Data[1] = new t_cancel_Data(W,fileno);
        c_cancel_Data[2] = new t_cancel_Data(W,fileno);
        c_cancel_Data[3] = new t_cancel_Data(W,fileno);

        no_special = 0;
        no_unpaid = 0;
        for (int w = 0; w < 5; w++)
            if (week[w] != null)
                week[w].setN_items(0);
        discount = earlypayment = 0;
        c_paydate = 0;
        c_paydate_offset = 0;
        c_paid = 0;
        c_paid_offset = 0;
        name[0] = name[1] = "";
        c_tele = "";
        c_tele2 = "";
        c_tele_offset = c_tele2_offset = 0;
        c_name0_offset = c_name1_offset = 0;
        c_details_offset = 0;
        c_lastweeksposition = c_ucn = 0;
        read_c_tele = false;
        inUTFN = false;
        c_sageref = c_fulladdress = email_address = "";
        c_tele = c_tele2 = c_details = dd_text = "";
        email_address_offset = 0;
        c_flags.collection = ' ';
        c_money = new t_money(Weekf);
        c_cheque = 0;
        c_cheque_index_to_data = 0;
        c_daypay = new double[7];
        c_daychk = new double[7];
        c_daybnk = new double[7];
        c_daycrd = new double[7];
        c_daypay_offset = new long[7];
        c_daychk_offset = new long[7];
        c_daybnk_offset = new long[7];
        c_daycrd_offset = new long[7];
        c_cheque_index_to_data = 0;
        n_order_on_return = new int[3];
        oor_offsettodata = new int[3];
        c_location = new int[2];
        c_location_change = 0;
        c_location_offset = 0;
        c_lastinvoice = 0;
        changed = false;
        Weekf.bstream = new t_file_data();
    }
    /**
     * Shortcut to the GlobalData singleton, which owns the file streams and the per-file Weekf
     * array.
     */
    public static GlobalData app()
    { return GlobalData.getInstance(); }


    /**
     * Creates the week array and slot wn on demand; a new slot is built against GlobalData's week
     * file cno, which need not be this customer's own Weekf.
     */
    public void checkforNullweek(int wn, int cno){
        if (week == null){
            week = new t_week_data[5];
        }
        if (week[wn] == null ){
            week[wn] = new t_week_data(app().Weekf[cno]);
        }
    }
    /**
     * Sets today as the pay date and copies c_money.paid into c_paid, then writes both into the
     * data file. Each field is stored as a tag byte followed by its value, and the stored offset
     * points at the value, so the tag goes at offset-1. make_gap(0,3) reserves room for a tag and
     * a 2-byte short, and make_gap(0,9) for a tag and an 8-byte double. Any I/O error goes to
     * front.BIG_ERROR and leaves changed untouched.
     */
    public synchronized void set_LastPaid() {
	c_paydate = Calendar_utils.Get_Todays_day_number();
	c_paid = c_money.paid;
        d_flags.setPayday();
        try
	{
            if (c_paydate_offset == 0)
                c_paydate_offset = Weekf.make_gap(0, 3);
            GlobalData.getInstance().fstream[Weekf.fileno].seek(c_paydate_offset - 1);
            GlobalData.getInstance().fstream[Weekf.fileno].writeByte(97);
            GlobalData.getInstance().fstream[Weekf.fileno].writeShort(ByteSwapper.swap(c_paydate));
            if (c_paid_offset == 0)
                c_paid_offset = Weekf.make_gap(0, 9);
            GlobalData.getInstance().fstream[Weekf.fileno].seek(c_paid_offset - 1);
            GlobalData.getInstance().fstream[Weekf.fileno].writeByte(95);
            // After the tag byte the position already equals c_paid_offset; seeking there again
            // makes sure the double starts at the stored offset.
            GlobalData.getInstance().fstream[Weekf.fileno].seek(c_paid_offset);
            GlobalData.getInstance().fstream[Weekf.fileno].writeDouble(ByteSwapper.swap(c_paid));
            changed = true;
	} 
	catch (Exception e) 
	{
            front.BIG_ERROR("EXCEPT writing Paydate");
	}
    }

    /**
     * True only when the stored pay date is today's day number, whether it came from set_LastPaid
     * or was loaded.
     */
    public boolean paid_today(){
        return (c_paydate == Calendar_utils.Get_Todays_day_number());
    }

    /**
     * Joins the two chosen names with " - ", leaving out any that starts with "*"; e.g. "North
     * Farm" and "Gate 2" give "North Farm - Gate 2", while "*x" and "Gate 2" give just "Gate 2".
     */
    public String getnicename(){
        String nicename ="";
        if (!getname1().startsWith("*"))nicename = getname1();
        if ((nicename.length() > 0) && (!getname2().startsWith("*")))nicename+=" - " + getname2();
        else if (!getname2().startsWith("*"))nicename+=getname2();
        return nicename;
    }
    /**
     * A number counts as usable only when it is non-null, not empty after trimming, and does not
     * start with "*", the same prefix that getnicename skips.
     */
    public boolean gotgoodTele1(){
        return (( c_tele != null ) && 
                (!c_tele.trim().startsWith("*")) && 
                (!c_tele.trim().matches(""))); 
    }
    public boolean gotgoodTele2(){
        return (( c_tele2 != null ) && 
                (!c_tele2.trim().startsWith("*")) && 
                (!c_tele2.trim().matches("")));
    }
    public boolean gotgoodEmail(){
        return (( email_address != null ) && 
                (!email_address.trim().startsWith("*")) && 
                (!email_address.trim().matches(""))); 
    }
    /**
     * c_flags.Print is 1-based, so it must be 1 or 2; any other value indexes outside the name
     * array.
     */
    public String getname1(){
        return name[c_flags.Print -1];
    }
    public String getname2(){
        return name[c_flags.alt-1];
    }
    public String getdetails(){
        return c_details;
    }
    public int getno_unpaid(){
        return no_unpaid;
    }

    /**
     * These getters each read one fixed bit of c_flags.oddbits or d_flags.oddbits through
     * Weekf.checkbit.
     */
    public Boolean isMulti_Day_Payer() { return Weekf.checkbit(d_flags.oddbits,2); }

    public Boolean isEmail_Invoice() { return Weekf.checkbit(c_flags.oddbits,4); }

    public Boolean showCashonDelNotes() { return Weekf.checkbit(d_flags.oddbits,7); }

    public Boolean runstart() { return Weekf.checkbit(c_flags.oddbits,0); }

    /**
     * Cancel numbers are 1-based here; the bit set is index-1 of e_flags change byte 0.
     */
    public void setCancelChanged(int index) { e_flags.setChangebits(0,index-1); }

    public boolean wasCancelChanged(int index) { 
        return Weekf.checkbit(e_flags.Changebits[0],index-1);
    }

    /**
     * Change byte 1 of e_flags holds payment (bit 0), cheque (bit 1) and payment reset (bit 2).
     */
    public void setPaymentChanged() { e_flags.setChangebits(1,0); }

    /**
     * Builds a short service code, e.g. "/3uPE" for c_ucn 3 with a usable phone and email but no
     * usable mobile. The count and "u" are always present, so the result always starts with "/".
     */
    public String getServices() {
        String services = c_ucn+"u";
        services+=(gotgoodTele1()?"P":"");
        services+=(gotgoodTele2()?"M":"");
        services+=(gotgoodEmail()?"E":"");
        return services.length() > 0 ? "/"+services:services;
    }
    
    /**
     * The null check lets this be called on a record whose flag objects were never built; it then
     * reports no change, as the other was...Changed methods do.
     */
    public boolean wasPaymentChanged() { 
        if (e_flags == null)return false;
        return e_flags.checkChangebits(1,0);
    }

    public void setChequeChanged() { e_flags.setChangebits(1,1); }

    public boolean wasChequeChanged() {
        if (e_flags == null)return false;
        return e_flags.checkChangebits(1,1);
    }

    public void setPaymentReset() { e_flags.setChangebits(1,2); }

    public boolean wasPaymentReset() {
        if (e_flags == null)return false;
         return e_flags.checkChangebits(1,2);
    }

    /**
     * Saves the pay date and amount to the file, marks payment changed, sets the pay-day flag and
     * stores collection code c; set_LastPaid already calls d_flags.setPayday, so the call here
     * sets it a second time.
     */
    public void setPaymentInfo(char c) {
        set_LastPaid();
        setPaymentChanged();
        d_flags.setPayday();
        c_flags.setCollect(c);
    }

    /**
     * Config byte 3 of g_flags holds edit markers: print 0, tele 1, mobile 2, email 3, details 4,
     * name 5, address 6, collect flag 7.
     */
    public void setPrintChanged() { g_flags.setConfigbits(3,0,true); }

    public boolean wasPrintChanged() {
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],0);
    }

    public void setTeleChanged() { g_flags.setConfigbits(3,1,true); }

    public boolean wasTeleChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],1);
    }

    public void setMobileChanged() { g_flags.setConfigbits(3,2,true); }

    public boolean wasMobileChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],2);
    }

    public void setEmailChanged() { g_flags.setConfigbits(3,3,true); }

    public boolean wasEmailChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],3);
    }

    /**
     * Config byte 0 holds change markers for SMS invoice (bit 0), pay by PayPal (bit 1) and email
     * invoice (bit 2); config byte 1 holds the SMS and PayPal settings themselves.
     */
    public void setSMSInvoiceChanged() {
        g_flags.setConfigbits(0,0,true);
    }

    public boolean wasSMSInvoicesChanged() {
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[0],0);
    }


    public void setPaybyPaypalChanged() { g_flags.setConfigbits(0,1,true); }

    public boolean wasPaybyPaypalChanged() {
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[0],1);
    }

    public void setEmailInvoiceChanged() { g_flags.setConfigbits(0,2,true); }

    public boolean wasEmailInvoicesChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[0],2);
    }

    public void setDetailsChanged() { g_flags.setConfigbits(3,4,true); }

    public boolean wasDetailsChanged() {
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],4);
    }

    public void setNameChanged() { g_flags.setConfigbits(3,5,true); }

    public boolean wasNameChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],5);
    }

    public void setAddressChanged() { g_flags.setConfigbits(3,6,true); }

    public boolean wasAddressChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],6);
    }

    public void setCollectFlagChanged() { g_flags.setConfigbits(3,7,true); }

    public boolean wasCollectFlagChanged() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[3],7);
    }

    /**
     * Sets the setting bit and its change marker together, so the change byte records every edit
     * made through this setter.
     */
    public void setSMSInvoice(boolean on) {
        g_flags.setConfigbits(1,0,on);
        setSMSInvoiceChanged();}

    public boolean hasSMSInvoice() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[1],0);
    }

    public void setPaybyPaypal(boolean on) {
        g_flags.setConfigbits(1,1,on);
        setPaybyPaypalChanged(); }

    public boolean hasPaybyPaypal() { 
        if (g_flags == null)return false;
        return Weekf.checkbit(g_flags.Configbits[1],1);
    }

    /**
     * Email invoicing is kept in c_flags.oddbits bit 4 rather than in g_flags, and this setter
     * does not set the email-invoice change marker.
     */
    public void setEmailInvoices(boolean on) {
        c_flags.setoddbits(4,on);
    }

    public boolean hasEmailInvoices() { return Weekf.checkbit(c_flags.oddbits,4); }
    /**
     * Shared formatter with two decimals, e.g. 3.5 as "3.50".
     */
    DecimalFormat twoPlaces = new DecimalFormat("0.00"); 
    /**
     * Builds the payment column text. With nalt the total is bfwd - paid + tokens; otherwise this
     * week's order total from week[1] is added as well. A negative total reads as credit;
     * otherwise the text depends on whether anything was paid and whether the payment exactly
     * matched the brought-forward amount.
     */
    public String payment_line(boolean nalt) {
        double total = 0;
        if (nalt){
            // e.g. bfwd 10, paid 4 and no tokens give 6, shown as "Paid - Owes 6.00"; had paid
            // been 10, the check below returns "Paid Arrears" before the credit test.
            total=
                c_money.bfwd - 
                c_money.paid+ 
                c_tokens.get_total();
            if ( c_money.paid+ 
                c_tokens.get_total()>0 && 
                c_money.bfwd == c_money.paid)
                return "Paid Arrears";
            if (total < 0) return "Incredit";
            if ( c_money.paid> 0){
                    return "\tPaid - Owes "+twoPlaces.format(total);
            }
            else{
                    return "\t\t"+twoPlaces.format(c_money.bfwd);
            }
        }
        else{
            // std payment line
            double TW_paid=0; // this week's order total
            if (week[1] !=null)
                TW_paid = week[1].getThisWeeksTotal();
            // e.g. bfwd 5, an order of 12.40, nothing paid and no tokens give 17.40, so the last
            // branch prints 5.00, 12.40 and 17.40 in tab-separated columns.
            total=
                c_money.bfwd + 
                TW_paid -
                c_money.paid + 
                c_tokens.get_total();
            // A total from 0 up to 0.01 counts as fully paid, so rounding leftovers do not show as
            // owed.
            if (total < 0)return "In Credit";
            else if (total <= .01)
                return "Paid in Full";
            // This test runs after the total tests, so paying exactly the arrears while this
            // week's order is still due gives "Paid Arrears" rather than an amount owed; e.g. bfwd
            // 10, paid 10, order 5.
            if ( c_money.paid> 0 && 
                c_money.bfwd == c_money.paid)
                return "Paid Arrears";
            if ( c_money.paid> 0){
                    return "\tPaid - Owes "+twoPlaces.format(total);
            }
            else{
                return "\t"+twoPlaces.format(c_money.bfwd)+
                "\t\t\t"+twoPlaces.format(TW_paid)+
                "\t\t\t"+twoPlaces.format(TW_paid+c_money.bfwd);
               }
        }
    }

    /**
     * Stores the cheque offset, then writes tag 5 and c_cheque there; an offset below
     * Weekf.Start_of_data is reported through BIG_ERROR and nothing is stored. The double goes out
     * without ByteSwapper.swap, as writeBstream_cheque also writes it.
     */
    public void AddCheque_toCust(int chequeindex) {
        if ( chequeindex < Weekf.Start_of_data) front.BIG_ERROR("Add CHQ Offset");
        else {
		c_cheque_index_to_data = chequeindex ;
		try {
                    GlobalData.getInstance().fstream[Weekf.fileno].seek(chequeindex - 1);
                    GlobalData.getInstance().fstream[Weekf.fileno].writeByte(5);
                    GlobalData.getInstance().fstream[Weekf.fileno].writeDouble(c_cheque);
                    changed = true;

		} catch (Exception e) {
                    front.BIG_ERROR("Add CHQ EXCEPT");
		}
        }
    }

    /**
     * Searches only week[1], whatever weekno is, returning the index of the first item with that
     * item number, or -1.
     */
    public int to_item(int weekno, int item_no) {
        for (int it = 0; it < week[1].getN_items(); it++) {
            if (week[1].items[it].itemno == item_no)
                return it;
        }
        return -1;
    }
    
    /**
     * Copies one day's quantities from week weekno into week[1]: items that already exist get that
     * day overwritten, and unknown items are appended with only that day filled.
     */
    public void apply_altorder(int weekno, int currentDay) {
        if (week[weekno] != null) {
            for ( int pp = 0; pp <  week[weekno].getN_items();pp++) {
                int tp = to_item(weekno,  week[weekno].items[pp].itemno);
                if ( tp  >=0)
                    week[1].items[tp].quant[currentDay] = week[weekno].items[pp].quant[currentDay];
		else {
                    // The new last slot gets a t_items only when empty; a reused slot keeps
                    // whatever other day quantities it already held.
                    incN_items(1);
                    if ( week[1].items[ week[1].getN_items()-1] == null)
                        week[1].items[ week[1].getN_items()-1]= new t_items(Weekf);
                    week[1].items[ week[1].getN_items()-1].itemno  = week[weekno].items[pp].itemno;
                    week[1].items[ week[1].getN_items()-1].quant[currentDay]= week[weekno].items[pp].quant[currentDay];
		} 

            }
        }
    }

    /**
     * Rebuilds week[1] for nweek weeks ahead. It copies week[cno+1] for the cancel slot 1 to 3
     * whose alternative week number equals nweek, or week[0] when no slot matches, since cno is
     * then -1. Fortnightly markers are then flipped once per week ahead, resolved into quantities,
     * and date cancels applied. e.g. nweek 2 with slot 2 holding altwkno 2 copies week[3].
     */
    public void roll_forward(int nweek) {
	boolean fnd = false ;
	int cno;
	for ( cno =1; cno <= 3;cno ++) {
            if (c_cancel_Data[cno] != null) {
                if (c_cancel_Data[cno].altwkno == nweek) {
                    fnd = true ;
                    break ;
                } 
            } 
	}   
        if (!fnd) cno = -1;

        // worry about fortnightly items
	checkforNullweek(1,0);
	week[1].setN_items(week[cno+1].getN_items());
	for ( int pod = 0; pod < week[1].getN_items();pod ++) {
            week[1].items[pod] = week[cno+1].items[pod].clone(0);
            // The change mark is cleared on the source item once it has been copied.
            week[cno+1].items[pod].change = 0;
	}
	for ( int zz=1; zz<=nweek;zz ++)           // rollforward to wk
            flip_fortnightlies(1);
        apply_fortnightly_orders();
	apply_simple_cancel(nweek);
    }

    /**
     * Same steps as apply_order_on_return, except that week[1] is blanked with cancel_day2 and
     * matched items receive the quantity in quant[day+1]; a day outside 0 to 5 or an empty list
     * does nothing.
     */
    public void apply_order_on_return2(int con, int day) {
        if (day < 0||day >= 6 ||  n_order_on_return[con] == 0) return;

        week[1].cancel_day2(1,day) ;
        for (int pp=0; pp< n_order_on_return[con]; pp++) {                      //  go thru oor orders
            boolean fnd = false ;
            for (int p=0; p< week[1].getN_items(); p++) {  //  go thru customer order, find item by catno
                if (week[1].items[p].itemno ==  c_order_on_return[con][pp].item) {
                    week[1].items[p].quant[day+1] = c_order_on_return[con][ pp].qty ;
                    fnd = true ;
                } 
            }
            if (!fnd)
            { // means we havent found a match so add it
                if  ( c_order_on_return[con][pp].qty !=0) {
                    incN_items(1);
                    int p = week[1].getN_items() -1;
                    if (week[1].items[p] == null)
                        week[1].items[p] = new t_items(Weekf);
                    week[1].items[p].itemno =  c_order_on_return[con][ pp].item;
                    week[1].items[p].quant[day] = c_order_on_return[con][ pp].qty ;
                    week[1].items[p].valid_item = true ;
                }
            }
        }
    }
    /**
     * Turns each cancel slot 1 to 3 into a range of relative day numbers in
     * GlobalData.cancel_days[slot-1], where day 1 is the first day of the file's week, and returns
     * true when any two set cancels overlap. An alternative-order slot with altwkno n covers days
     * n*7+1 to n*7+7.
     */
    public boolean get_rel_cancel_day_numbers( ) {
	for (int ii =0; ii <3; ii++)
            {
            for (int jj =1; jj <2; jj++)
                GlobalData.cancel_days[ii][jj]=0;
        }
        // Absolute day number of day 1 of the file's week, with fileyr offset by 2000 to match the
        // cancel dates below.
        long fday=Calendar_utils.day_number_by_week(1,GlobalData.filewk, GlobalData.fileyr+2000);
        for (int zz=1; zz<4; zz++) {
            if (c_cancel_Data[zz] == null) continue;	
            if ( c_cancel_Data[zz].altwkno != 0)
            {
                GlobalData.cancel_days[zz-1][0]=c_cancel_Data[zz].altwkno*7+1;
                GlobalData.cancel_days[zz-1][1]=c_cancel_Data[zz].altwkno*7+7;
            }
            else {
                if (c_cancel_Data[zz].cancel_set) {
                    for (int nd =0; nd < 2; nd++)
                    {
                        int j = (int) Calendar_utils.day_number_by_week(
                                c_cancel_Data[zz].date[nd].day,
                                c_cancel_Data[zz].date[nd].week,
                                c_cancel_Data[zz].date[nd].year+2000);
                        // e.g. a cancel that starts on the third day of the file's week gives j -
                        // fday + 1 = 3.
                        GlobalData.cancel_days[zz-1][nd]=(int) (j - fday+1);
                    }
                    // With an order on return, the end is pushed one day later so the overlap test
                    // counts the return day; the last loop pulls it back.
                    if ( n_order_on_return[zz-1]!= 0)
                    {
                        GlobalData.cancel_days[zz-1][1]++;
                    }
                    // utfn 1 makes the cancel open-ended by setting its end far beyond any week.
                    if (c_cancel_Data[zz].utfn == 1)
                        GlobalData.cancel_days[zz-1][1]=150000;
                }
            }
        }
        boolean overlap = false;
        // Ranges [a0,a1] and [b0,b1] overlap when a0 <= b1 and b0 <= a1; e.g. 3-5 and 5-9 overlap,
        // 3-4 and 5-9 do not.
        for (int zz=1; zz<4; zz++) {
            if (c_cancel_Data[zz] == null || !c_cancel_Data[zz].cancel_set) continue;
            for (int dd=1; dd<4; dd++)
                if (dd != zz && c_cancel_Data[dd]!= null && c_cancel_Data[dd].cancel_set)
                    if (GlobalData.cancel_days[zz-1][0] <= GlobalData.cancel_days[dd-1][1] &&
                        GlobalData.cancel_days[dd-1][0] <= GlobalData.cancel_days[zz-1][1])
                    {
                        overlap = true;
                    }
        }
        // Brings the end back to the last cancelled day, so apply_simple_cancel gets the real
        // range.
        for (int cno =1; cno < 4; cno++)
        {
            if (c_cancel_Data[cno] != null && c_cancel_Data[cno].cancel_set)
                if (n_order_on_return[cno-1] != 0)
                {
                    GlobalData.cancel_days[cno-1][1]--;
                }
        }
        return overlap;
    }
    
    /**
     * For each date cancel (set, with no alternative week), shifts its range by nweek*7 so it is
     * relative to the target week, clips it to days 1 to 7 and blanks those days in week[1]. e.g.
     * days 10 to 16 with nweek 1 become 3 to 9, clipped to 3 to 7, so 0-based days 2 to 6 are
     * cancelled.
     */
    public void apply_simple_cancel(int nweek) {
       get_rel_cancel_day_numbers();

	for (int cno = 1; cno<4; cno++) {
            if (c_cancel_Data[cno] != null && 
                    c_cancel_Data[cno].cancel_set &&
                    c_cancel_Data[cno].altwkno == 0)
            {
                    int fd = GlobalData.cancel_days[cno-1][0]-(nweek*7);
                    int ld = GlobalData.cancel_days[cno-1][1]-(nweek*7);

                    if (fd < 1) fd = 1;
                    if (ld > 7) ld = 7;
                    if (fd <= ld)
                        for (int pod=fd-1; pod <ld;pod++)
                            week[1].cancel_day(1, pod);
                    // The return order goes on ld used as a 0-based day, which is the day after
                    // the last cancelled one; when ld was clipped to 7, apply_order_on_return
                    // ignores it.
                    if( c_cancel_Data[cno].oor > 0)
                    {
                        // alter order on return day
                        apply_order_on_return(cno-1, ld);
                    }
            }
        }
    }
    /**
     * Blanks week[1] on the 0-based day, then sets each order-on-return line's quantity on that
     * day. Every item with a matching item number is overwritten, and unmatched lines with a
     * nonzero quantity are appended as new valid items. day must be 0 to 5 and the list non-empty,
     * or nothing happens.
     */
    public void apply_order_on_return(int con, int day) {
	if (day < 0||day >= 6 ||  n_order_on_return[con] == 0) return;

        week[1].cancel_day(1, day) ;
	for (int pp=0; pp< n_order_on_return[con]; pp++) {                      //  go thru oor orders
            boolean fnd = false ;
            for (int p=0; p< week[1].getN_items(); p++) {  //  go thru customer order, find item by catno
                if (week[1].items[p].itemno ==  c_order_on_return[con][pp].item) {
                    week[1].items[p].quant[day] = c_order_on_return[con][ pp].qty ;
                    fnd = true ;
                }
            }
            if (!fnd)
            { // means we havent found a match so add it
                if  ( c_order_on_return[con][pp].qty !=0) {
                    incN_items(1);
                    int p = week[1].getN_items() -1;
                    if (week[1].items[p] == null)
                        week[1].items[p] = new t_items(Weekf);
                    week[1].items[p].itemno =  c_order_on_return[con][ pp].item;
                    week[1].items[p].quant[day] = c_order_on_return[con][ pp].qty ;
                    week[1].items[p].valid_item = true ;
                }
            }
        }
    }

    /**
     * Moves fortnightly state in week[aweek] on by one week. For the cycle item, quant[3] counts
     * down, and when it is already zero it is reloaded from quant[aweek] minus one. For other
     * valid non-cash items, each day swaps the this_week and not_this_week markers, so an item due
     * this week is off the next and back the week after.
     */
    public void flip_fortnightlies(int aweek){       // fortnightlies
        int cyc =Weekf.Cycleitem();
	for (int i = 0; i < week[aweek].getN_items(); i++)
            if (week[aweek].items[i].itemno == cyc)
            {
                if (week[aweek].items[i].quant[3] > 0)
                    week[aweek].items[i].quant[3]--;
                else 
                    if (week[aweek].items[i].quant[aweek] >0)
                      week[aweek].items[i].quant[3] = (short) (week[aweek].items[i].quant[aweek] -1);
            }
            else 
            {
                if( week[aweek].items[i].valid_item && !week[aweek].items[i].cashItem )
                {
                    for (int dc=0; dc<7; dc++) 
                    {
                        if (week[aweek].items[i] != null)
                        {
                            if (week[aweek].items[i].quant[dc] == constants.not_this_week( ))
                                week[aweek].items[i].setQuant(constants.this_week( ),dc);
                            else if (week[aweek].items[i].quant[dc] ==  constants.this_week())
                                week[aweek].items[i].setQuant(constants.not_this_week( ),dc);
                        }
                    }
                }
            }
        }
    /**
     * Turns markers in weeks 1 to 4 into real quantities: a not_this_week marker on any day zeroes
     * all seven days of that item, and a this_week marker zeroes that day. A cycle item with
     * countdown 0 is removed by shifting later items down; otherwise it and the item after it are
     * removed.
     */
    public void apply_fortnightly_orders( ) {
        for (int aw = 1; aw <= 4; aw++)
            if (week[aw] != null) {
            // normal orders
            for (int i = 0; i < week[aw].getN_items(); i++) {
                if( isValid_Item(aw, i) && !isCash_Item(aw, i))
                {
                    for (int dc=0; dc<7; dc++) 
                    {
                        if (week[aw].items[i].quant[dc] ==  constants.not_this_week())
                            for (int d2=0; d2<7; d2++)
                                week[aw].items[i].quant[d2] = 0;
                        else if (week[aw].items[i].quant[dc] ==  constants.this_week())
                            week[aw].items[i].quant[dc] = 0;
                    }
                }
                else if (week[aw].items[i].itemno == constants.cycle_item( ))
                {    
                    // cycle item
                    if (week[aw].items[i].quant[3] ==0)
                    {
                        // Later items are cloned one slot down and the count is reduced; the last
                        // slot keeps its old object, but it is no longer counted.
                        for (int j = i+1; j < week[aw].getN_items(); j++)
                            week[aw].items[j-1] = week[aw].items[j].clone(0);
                            decN_items(aw);
                            --i;
                    }
                    else 
                    {
                        // Removes the cycle item and the item after it, which waits for a later
                        // week; i is stepped back as above.
                        for (int j = i+1; j < week[aw].getN_items(); j++)
                            if (week[aw].items[j] != null)
                                week[aw].items[j-1] = week[aw].items[j].clone(0);

                        for (int j = i+1; j < week[aw].getN_items(); j++)
                            if (week[aw].items[j]!= null){
                                week[aw].items[j-1] = week[aw].items[j].clone(0);
                            }
                            decN_items(aw);
                            decN_items(aw);
                            --i;
                        }
                    }
            }// next item
        }// next aweek
    }

    /**
     * Builds an alternative order in week[weekno] for week_to_use weeks ahead. It copies the base
     * week[0] with every item marked change -1 and records cancel slot weekno-1 as an alternative
     * order for that week. It then flips fortnightlies week_to_use times, resolves the markers and
     * applies date cancels.
     */
    public void make_alt_Order_data(int weekno, int week_to_use) {
	checkforNullweek(weekno, fileno);
	week[weekno].setN_items(week[0].getN_items());
	for ( int pod = 0; pod < week[weekno].getN_items();pod ++) {
            week[weekno].items[pod] = week[0].items[pod].clone(0);
            week[weekno].items[pod].change = -1;
	}
        cancel_no++;
        c_cancel_Data[weekno-1] = new t_cancel_Data(Weekf,fileno);
        c_cancel_Data[weekno-1].altwkno = (byte) week_to_use;
	    	c_cancel_Data[weekno-1].Altord = 1;
        c_cancel_Data[weekno-1].cancel_set = true;
        if (c_cancel_Data[weekno-1].date[0] == null)
            c_cancel_Data[weekno-1].date[0] = new t_day_week_year();
        if (c_cancel_Data[weekno-1].date[1] == null)
            c_cancel_Data[weekno-1].date[1] = new t_day_week_year();
        c_cancel_Data[weekno-1].date[1].year = 0;
        // A zero data index marks the cancel as not yet saved to the file.
        c_cancel_Data[weekno-1].index_to_data = 0 ;// mean it hasnt yet been saved as cancel data
        setCancelChanged(weekno -1);// set bit for recalcing week for this cno
        for (int ssxx = 0; ssxx< week_to_use; ssxx++)
            flip_fortnightlies(weekno);
        apply_fortnightly_orders();
	apply_simple_cancel(week_to_use);
    }
    /**
     * item_no is a position in the week's item list, not a catalogue number.
     */
    public boolean isCash_Item( int weekno, int item_no){
        return week[weekno].getItem(item_no).isCash_Item();}

    /**
     * Returns the customer's special price when one of the first no_special entries has this item,
     * otherwise the stock price from the first week file's stock table (indexed by item number
     * minus one), otherwise 0.
     */
    public double get_special_price(short item_no) {
        if (no_special > 0) {
            for (int i = 0; i < no_special; i++) 
                if (c_special[i].item == item_no)
                    return c_special[i].value;
        }
        if (GlobalData.Weekf[0].stock[item_no -1] != null)
            return GlobalData.Weekf[0].stock[item_no -1].newprice;
        return 0 ;
    }

    public boolean isValid_Item(int weekno,int item_no){
        return week[weekno].getItem(item_no).isValid_Item();
    }

    /**
     * Returns a real quantity from week[1] only: greater than 0 and below maxvalid, so the
     * fortnightly markers are left out; a cash item counts on its cash day. Returns -1 when there
     * is none.
     */
    public short gets_Item(int prod_no, int day_no) {// will only find results on std.datafile spos=1 
        if (week[1]!= null)
                for (int p =0;p<week[1].getN_items();p++) 
                        if (prod_no == week[1].items[p].itemno && (week[1].items[p].cashItem ? week[1].items[p].cash_day == day_no :
                                (week[1].items[p].quant[day_no]> 0) && 
				(week[1].items[p].quant[day_no]< constants.maxvalid( ))))
                            return week[1].items[p].quant[day_no];
        return (short) -1;
    }
    
    /**
     * index is the item's position in week[spos]; day_no selects the day's quantity.
     */
    public int getQuantonDay(int spos, int index,int day_no){
        return week[spos].getItem(index).getQuant(day_no);
    }
    
    public String getDelivery_Line_onDay(int week_no, int index,int day_no, t_stock[] stock){
        return week[week_no].getItem(index).delivery_line(day_no,stock);
    }
    /**
     * Only changes the count and returns the new value; callers fill or drop the slot themselves.
     */
    public int decN_items(int c){
        week[c].setN_items(week[c].getN_items()-1);
        return week[c].getN_items();
    }
    public int incN_items(int c){
        week[c].setN_items(week[c].getN_items()+1);
        return week[c].getN_items();
    }
    // * insert location data in data file *
    synchronized public void insert_location(double lat, double longit) {
        int loc = (int) Weekf.customer.c_location_offset;
        Weekf.customer.c_location[0] = (int) (lat *1000000);
        Weekf.customer.c_location[1] = (int) (longit *1000000);
        Weekf.customer.c_location_change = -1; // change
        if (loc == 0)loc = Weekf.make_gap(loc, 10);
        if (loc != 0) {
            try {
                // Checked before writing; when the gap ends at the end of the file, an extra zero
                // byte is appended after the field.
                boolean at_end = loc == app().fstream[Weekf.fileno].length(); // writing at end of file
                if (Weekf.customer.c_location_offset == 0 ) {
                    app().fstream[Weekf.fileno].seek(loc -1);
                    app().fstream[Weekf.fileno].writeByte(90);
                }
                app().fstream[Weekf.fileno].seek(loc);
                Weekf.customer.c_location_offset = loc;
                app().fstream[Weekf.fileno].writeInt( Weekf.customer.c_location[0]);
                app().fstream[Weekf.fileno].writeInt( Weekf.customer.c_location[1]);
                // The change byte is written as 255, the same bit pattern as the -1 kept in
                // c_location_change.
                app().fstream[Weekf.fileno].writeByte(255);
                changed = true;
                if (at_end)
                    app().fstream[Weekf.fileno].writeByte(0);
            // Once written, the row for the last touched order gets a new title line and the list
            // adapter is told to redraw.
            Order order = app().m_orders.get(GlobalData.lasttouched);
                order.line[0] = app().get_title_line();
                app().m_orders.set(GlobalData.lasttouched,order);
                DelList2.m_adapter.notifyDataSetChanged();

            } catch (Exception e) {
                    front.BIG_ERROR("Wrt location error");
            }
        }
    }

    /**
     * Tag bytes go through the static t_file_data methods and values through Weekf.bstream;
     * pack_data reads the finished record from the static t_file_data.p and file_data.
     */
    public void writeBstream_lastweeksposition(){
        t_file_data.writeByte( (byte) 21);
        Weekf.bstream.writeShort( ByteSwapper.swap( c_lastweeksposition));
    }

    /**
     * Tag 5 is written only for a nonzero cheque; zero values are left out of the packed record,
     * as with the other optional fields.
     */
    public void writeBstream_cheque(){
        if ( c_cheque != 0) {
            t_file_data.writeByte( (byte) 5);
            Weekf.bstream.writeDouble( c_cheque);
        }
    }

    public void writeBstream_lastinvoice(){
        if ( c_lastinvoice != 0) {
            t_file_data.writeByte( (byte) -60);
            Weekf.bstream.writeDouble(c_lastinvoice);
        }
    }
    
    /**
     * The early-payment value is packed only alongside a nonzero discount.
     */
    public void writeBstream_discount(){
        if (discount != 0) {
            t_file_data.writeByte( (byte) 7);
            Weekf.bstream.writeDouble(ByteSwapper.swap(discount));
            Weekf.bstream.writeDouble(ByteSwapper.swap(earlypayment));
        }
    }
    /**
     * The length word is no_special*10, a 2-byte item plus an 8-byte value for each entry; e.g. 3
     * specials give 30.
     */
    public void writeBstream_special_prices(){
        if (c_special != null && no_special > 0) {
            t_file_data.writeByte((byte) 119); // "w" - Special
            Weekf.bstream.writeShort( ByteSwapper.swap((short) (no_special * 10)));
            for (int p = 0; p < no_special; p++) {
                Weekf.bstream.writeShort( c_special[p].item);
                Weekf.bstream.writeDouble(c_special[p].value);
            }
        }
    }

    /**
     * Tags 61 to 63 stand for lists 0 to 2, each followed by a length byte of 3 bytes per line
     * (2-byte item, 1-byte quantity); e.g. 4 lines give 12.
     */
    public void writeBstream_order_on_return() {
        for (int i = 0; i < 3; i++) {
            if (n_order_on_return[i] > 0) {
                t_file_data.writeByte( (byte) (i + 61));
                t_file_data.writeByte((byte) (n_order_on_return[i] * 3));
                for (int p = 0; p < n_order_on_return[i]; p++) {
                    if (c_order_on_return[i][p] != null) {
                        Weekf.bstream.writeShort( ByteSwapper.swap(c_order_on_return[i][p].item));
                        t_file_data.writeByte( c_order_on_return[i][p].qty);
                    }
                }// next p
            }
        }
    }

    public void writeBstream_invoice(){
        if ( c_invoice != null) {
            // No tag holds a plain invoice's VAT, so an invoice with VAT is written whole.
            if ( c_invoice.inv_type > 0 || c_invoice.vat != 0) {
                c_invoice.writeBstream();
            } else {
                // For type 0 with no VAT, only a nonzero number and a nonzero value are packed.
                if ( c_invoice.no != 0) {
                    t_file_data.writeByte( (byte) -57);
                    Weekf.bstream.writeShort( c_invoice.no);
                }
                if ( c_invoice.value != 0) {
                    t_file_data.writeByte( (byte) -58);
                    Weekf.bstream.writeDouble( c_invoice.value);
                }
                if ( c_invoice.vat != 0) {
                    t_file_data.writeByte( (byte) -58);
                    Weekf.bstream.writeDouble( c_invoice.vat);
                }
            }
        }
    }
    //============
    synchronized public byte[]  pack_data(boolean just_order, short nitms_data)
    {
        // Packs the whole record into a fresh buffer: a 255 start byte, two bytes left for the
        // length, then tagged fields, returned as an array of exactly the packed length.
        // just_order leaves out details, contacts, order number, discount, cancels, specials,
        // order-on-return, DD text and location. Names, flags, money, orders, invoice, debt, day
        // payments and tokens are still packed.
        Weekf.bstream = new t_file_data();
        t_file_data.writeByte((byte) 255);
        // Reserves the length slot, which is filled in once every field has been written and the
        // length is known.
        Weekf.bstream.skipBytes(2);
        Weekf.bstream.writeString((byte) 1, name[0]);
        Weekf.bstream.writeString((byte) 2, name[1]);
        if (!just_order) {
            Weekf.bstream.writeString((byte) 28, c_details);
            Weekf.bstream.writeString((byte) 29, c_tele);
            Weekf.bstream.writeString((byte) 24, c_tele2);
            Weekf.bstream.writeString((byte) 25, email_address);

            Weekf.bstream.writeString((byte) -65, c_weekly_order_Number);

        }
        if (c_flags != null)
            c_flags.writeBstream();
        if (d_flags != null)
            d_flags.writeBstream();
        if (e_flags != null)
            e_flags.writeBstream();
        if (g_flags != null)
            g_flags.writeBstream();
        writeBstream_lastweeksposition();
        if (c_money != null)
            c_money.writeBstream();
        writeBstream_cheque();
        writeBstream_lastinvoice();
        if (!just_order) {
            writeBstream_discount();
            for (int cno = 1; cno < 4; cno++)
                if (c_cancel_Data[cno] != null) {
                    c_cancel_Data[cno].writeBstream(  cno);
                }
            writeBstream_special_prices();
        }
        // Every non-null item of every present week is packed, and each item is told its week
        // index through writeBstream(w).
        for (int w = 0; w < 5; w++) {
            if (week[w] != null) {
                for (int p = 0; p < week[w].getN_items(); p++) {
                    if (week[w].items[p] != null) {
                        week[w].items[p].writeBstream(w);
                    }
                }// next p
            }
        }
        if (!just_order) {
            writeBstream_order_on_return();
        }
        writeBstream_lastweeksposition();
        writeBstream_invoice();
        if (c_debt != null) c_debt.writeBstream() ;
        if (!just_order && dd_text.length() > 5) {
            Weekf.bstream.writeString( (byte) 107, dd_text);  // "k" means DD text
        }
        // For each day 0 to 6, one field per positive amount: tag p+131, a kind byte, then the
        // double; e.g. a cheque of 4.50 on day 2 gives tag 133 and kind 1.
        for (int p = 0; p < 7; p++) {
            if ((c_daypay != null) && (c_daypay[p] > 0)) {
                t_file_data.writeByte((byte) (p + 131));// 0=cash, 1=cheque
                t_file_data.writeByte((byte) 0);
                Weekf.bstream.writeDouble(ByteSwapper.swap(c_daypay[p]));
            }
            if ((c_daychk != null) && (c_daychk[p] > 0)) {
                t_file_data.writeByte((byte) (p + 131));
                t_file_data.writeByte((byte) 1);
                Weekf.bstream.writeDouble(ByteSwapper.swap(c_daychk[p]));
            }

            if ((c_daybnk != null) && (c_daybnk[p] > 0)) {
                t_file_data.writeByte((byte) (p + 131));
                t_file_data.writeByte((byte) (2));
                Weekf.bstream.writeDouble(ByteSwapper.swap(c_daybnk[p]));
            }

            if ((c_daycrd != null) && (c_daycrd[p] > 0)) {
                t_file_data.writeByte((byte) (p + 131));
                t_file_data.writeByte((byte) 3);
                Weekf.bstream.writeDouble(ByteSwapper.swap(c_daycrd[p]));
            }
        }
        // Location is packed only when at least one coordinate is nonzero, followed by its change
        // byte.
        if ((!just_order) && c_location != null && ((c_location[0] != 0) || (c_location[1] != 0))) {																			//// "Z" means LOCATION
            t_file_data.writeByte((byte) 90);
            Weekf.bstream.writeInt(c_location[0]);
            Weekf.bstream.writeInt(c_location[1]);
            t_file_data.writeByte(c_location_change);
        }
        if (c_paid != 0) {
            t_file_data.writeByte((byte) 95);
            Weekf.bstream.writeDouble(ByteSwapper.swap(c_paid));
        }
        // The ucn field is written whether or not it is zero.
        t_file_data.writeByte((byte) 96);
        Weekf.bstream.writeShort(ByteSwapper.swap(c_ucn));

        if (c_paydate != 0){
            t_file_data.writeByte((byte) 97);
            Weekf.bstream.writeShort(ByteSwapper.swap(c_paydate));
        }

        // Token counts go out as tag 140 and seven bytes, and only when the week's sum is above
        // zero.
        if (c_tokens != null) {
            int tots = 0;
            for (int p = 0; p < 7; p++) 
                tots += c_tokens.tokens[p];
            if (tots > 0){
                t_file_data.writeByte((byte) 140 );
                for (int p = 0; p < 7; p++)
                    t_file_data.writeByte(c_tokens.tokens[p]);
            }
        }

        // A closing tag and the caller's nitms_data word end the record.
        t_file_data.writeByte((byte) 200 ); //0xc8
        Weekf.bstream.writeShort(ByteSwapper.swap(nitms_data));
            // Fill in Data Length
        short db_len = (short) (t_file_data.p+1);

        // The length is the write position plus one; it is written at offset 1, right after the
        // start byte, and the array is cut to that length.
        t_file_data.seek(1);
        Weekf.bstream.writeShort(ByteSwapper.swap(db_len));

        byte[] b = new byte[db_len];
        System.arraycopy(t_file_data.file_data, 0, b, 0,db_len);
        return b;
    }	
    
    /**
     * Returns one customer's packed record, or null when cust_no is 0, past the data top, has no
     * data or the read fails. The root index gives each record's start relative to Start_of_data,
     * and a positive gap to the next entry means data exists. The length actually read comes from
     * the short stored one byte into the record, matching the layout pack_data produces.
     */
    public byte[]   Read_Cust_Input(int cust_no)
    {
        byte[] buf = null;
        if (cust_no != 0 && cust_no < Weekf.Data_Top()+2)
        {
            int ind = Weekf.rootindex[cust_no-1];
            int ind2 = Weekf.rootindex[cust_no];

            if (ind2-ind > 0 )  // mean there is data to read
            {
                try {
                    // Reads the length just after the start byte, then goes back to the start to
                    // read the whole record, start byte included.
                    app().fstream[Weekf.fileno].seek(Weekf.Start_of_data + ind +1);
                    short siz = ByteSwapper.swap(app().fstream[Weekf.fileno].readShort());

                    buf = new byte[siz];
                    app().fstream[Weekf.fileno].seek(Weekf.Start_of_data + ind);

                    app().fstream[Weekf.fileno].read(buf,0,siz);
                } catch (Exception e) {
                    front.BIG_ERROR("Testing Error");
                }
            }
        }
        return buf;
    }

    /**
     * Compares only week[1] item by item, the paid amount and d_flags tokens; names and other
     * fields are ignored. It takes a t_customer, so it overloads Object.equals and is chosen only
     * when the argument's static type is t_customer.
     */
    public boolean equals(t_customer c){
        if (week[1].getN_items() !=  c.week[1].getN_items()) return false;
        for(int z=0;z< week[1].getN_items();z++)
            if(week[1].items[z].equals(c.week[1].items[z])==false)return false;
        if (c_money.paid !=  c.c_money.paid) return false;
        if (d_flags.tokens !=  c.d_flags.tokens) return false;
        return true;
    }
    public void fromUcn(int c){}
}
