/*
 * Re-reads one customer's record straight from the first open data file and checks that the offset
 * of each field it finds matches the offset held by the customer already loaded in the shared
 * GlobalData. The record is located through the root index for the current customer number, then
 * walked one tagged block at a time into a scratch t_customer until the pointer reaches the
 * record's end. Names and every offset mismatch are collected into a text log and shown in the
 * scrolling page's text view. Any exception during the walk is reported through front.BIG_ERROR
 * with the customer number relative to Cust_Min.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CheckCustomerIntergrity extends AppCompatActivity{

    Context context;
    /**
     * Receives the finished log; it is looked up in onCreate before the scan starts.
     */
    TextView text;

    /**
     * Shortcut to the GlobalData singleton; every file handle, index and loaded customer used
     * below is reached through it.
     */
    public static GlobalData app()
    {
        return GlobalData.getInstance();
    }

    /**
     * The whole check runs here, once, as the activity is created; nothing is kept after the log
     * is displayed.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrolpage);

        text = (TextView)findViewById(R.id.textView1);

        // getaddress is called for the previous and the current saved customer numbers before the
        // scan; the scan itself relies only on rootindex and the stream position it seeks to.
        app().Weekf[0].getaddress(app().Weekf[0].savecustno - 1);

        app().Weekf[0].getaddress(app().Weekf[0].savecustno);

        // A fresh scratch customer receives the re-read values, so the loaded customer in
        // Weekf[fn].customer stays untouched and can serve as the reference for every offset
        // comparison.
        t_customer tempcus = new t_customer(app().Weekf[0],0);

        // fn stays 0, so fstream[fn] and fstream[0] below are the same stream and Weekf[fn] is
        // Weekf[0].
        int fn=0;
        long pos;


        try {
            // custno must be at least 1 and below the length of rootindex, because both
            // rootindex[custno - 1] and rootindex[custno] are read.
            int custno = app().custno;

            // The record starts at rootindex[custno - 1] + Start_of_data; its fields end before
            // the pad byte, at the record start + the size read below - 1.
            long start = app().Weekf[0].rootindex[custno - 1] + app().Weekf[0].Start_of_data + 1;
            long end =  app().Weekf[0].rootindex[custno]  + app().Weekf[0].Start_of_data;

            app().fstream[fn].seek(start); /* start of this customer's record */

            // This read moves the file pointer past the record size, so the first tag read is
            // the first data block.
            short recsize = ByteSwapper.swap(app().fstream[fn].readShort());      /* record size */
            // The end is recomputed from the stored size rather than from the next index entry;
            // for example start 1000 and recsize 50 give end 1048, and the loop stops once the
            // pointer reaches 1048.
            end = start - 2 + recsize;

            String type;
            String log;

            int slot,val;
            int lastval=0;

            log="";
            /* Re-read every data block of the customer and compare the offsets
             * with those held by the currently loaded customer */
            while (app().fstream[0].getFilePointer() < end) {

                // Each block begins with one tag byte, which Byte_to_Int turns into the int that
                // the switch selects on.
                val = app().fstream[0].readByte();
                val = app().Weekf[0].Byte_to_Int((byte) val);

                // Position of the byte after the tag, counted from the record start; with start
                // 1000 and the tag at 1002 the pointer is 1003 and pos is 4. It is only used in
                // the error printout.
                pos = Weekfile.app().fstream[0].getFilePointer() - start + 1;

                switch (val) {

                    case 1:
                    case 2:
                        // The offset is taken before get_string so that it points at the first
                        // byte of the name, the same place the loaded customer's offset is
                        // expected to point.
                        if (val == 1)
                            tempcus.c_name0_offset = app().fstream[fn].getFilePointer();
                        else
                            tempcus.c_name1_offset = app().fstream[fn].getFilePointer();

                        tempcus.name[val - 1] = app().Weekf[fn].get_string((byte)0);
                        log += val + "  " + tempcus.name[val - 1] + "\n";

                        if (val == 1) {
                            if (tempcus.c_name0_offset != app().Weekf[fn].customer.c_name0_offset)
                                log += "BAD POINTER\n";
                        }
                        else if (tempcus.c_name1_offset != app().Weekf[fn].customer.c_name1_offset)
                            log += "BAD POINTER\n";
                        break;
                    case 3:
                        tempcus.c_flags = new tc_flags(app().Weekf[fn],0);
                        tempcus.c_flags.read();
                        break;
                    case 51:
                    case 52:
                    case 53:
                        // Tags 51 to 53 select cancel slots 1 to 3.
                        slot = val - 50;
                        if(tempcus.c_cancel_Data[slot] == null)
                            tempcus.c_cancel_Data[slot] = new t_cancel_Data(app().Weekf[0],0);
                        tempcus.c_cancel_Data[slot].read();

                        // A cancel block marks the customer inUTFN only when it is set, utfn is
                        // positive and its first date falls on or before the current ywd_date,
                        // compared as absolute day numbers.
                        if(tempcus.c_cancel_Data[slot].cancel_set && tempcus.c_cancel_Data[slot].utfn >0){
                            if (Calendar_utils.abs_day_number_fromDate(tempcus.c_cancel_Data[slot].date[0])
                                    <= Calendar_utils.abs_day_number_fromDate(
                                    app().ywd_date))
                                tempcus.inUTFN = true;
                        }

                        break;

                    case 5:
                        tempcus.c_cheque_index_to_data = app().fstream[fn].getFilePointer();
                        tempcus.c_cheque = app().fstream[fn].readDouble();
                        // Only the cheque offset is compared; the amount read is not checked.
                        if(tempcus.c_cheque_index_to_data!=app().Weekf[fn].customer.c_cheque_index_to_data)
                            log+="BAD CHEQUE POINTER\n";
                        break;
                    case 4:
                        // Money blocks are re-read for the scratch customer but not compared
                        // against the loaded one.
                        tempcus.c_money.bfwd = app().fstream[fn].readDouble();
                        tempcus.c_money.index_to_paid = app().fstream[fn].getFilePointer();
                        tempcus.c_money.paid = app().fstream[fn].readDouble();
                        break;
                    case 90:
                    // Tags 90 and 30 share one layout: two ints and a change byte, with the offset
                    // taken before the first int.
                    case 30:
                        tempcus.c_location_offset = app().fstream[fn].getFilePointer();
                        tempcus.c_location[0] = app().fstream[fn].readInt();
                        tempcus.c_location[1] = app().fstream[fn].readInt();
                        tempcus.c_location_change = app().fstream[fn].readByte();
                        if(tempcus.c_location_offset!=app().Weekf[fn].customer.c_location_offset)
                            log+="BAD LOCATION POINTER\n";
                        break;
                    case 96:
                        tempcus.c_ucn = ByteSwapper.swap(app().fstream[fn].readShort());
                        break;
                    case 97:
                        tempcus.c_paydate_offset = app().fstream[fn].getFilePointer();
                        tempcus.c_paydate = ByteSwapper.swap(app().fstream[fn].readShort());

                        if(tempcus.c_paydate_offset!=app().Weekf[fn].customer.c_paydate_offset)
                            log+="BAD PAYDATE POINTER\n";
                        break;
                    case 130:
                    case 131:
                    case 132:
                    case 133:
                    case 134:
                    case 135:
                    case 136:
                    case 137:
                        // Tags 130 to 137 map to slots 0 to 6: 130 gives -1, corrected to 0 below,
                        // so 130 and 131 share slot 0, and 137 gives 6.
                        slot = val - 131;

                        if (slot == -1)
                            slot++;

                        // The type byte is turned into its decimal text and compared with "0" to
                        // "3", choosing pay, cheque, bank or card amounts for that slot; any other
                        // type byte reads no amount here.
                        type = Byte.toString(app().fstream[fn].readByte());   /* kind of day amount */

                        if(type.compareTo("0")==0) {
                            // Each day amount's offset points at its 8-byte double, just after the
                            // type byte.
                            tempcus.c_daypay_offset[slot] = app().fstream[fn].getFilePointer();
                            tempcus.c_daypay[slot] = ByteSwapper.swap(app().fstream[fn].readDouble());

                            if(tempcus.c_daypay_offset[slot]!=app().Weekf[fn].customer.c_daypay_offset[slot])
                                log+="BAD DAYPAY POINTER\n";
                        }

                        else if(type.compareTo("1")==0) {
                            tempcus.c_daychk_offset[slot] = app().fstream[fn].getFilePointer();
                            tempcus.c_daychk[slot] = ByteSwapper.swap(app().fstream[fn].readDouble());

                            if(tempcus.c_daychk_offset[slot]!=app().Weekf[fn].customer.c_daychk_offset[slot])
                                log+="BAD DAYCHK POINTER\n";
                        }


                        else if(type.compareTo("2")==0) {
                            tempcus.c_daybnk_offset[slot] = app().fstream[fn].getFilePointer();
                            tempcus.c_daybnk[slot] = ByteSwapper.swap(app().fstream[fn].readDouble());

                            if(tempcus.c_daybnk_offset[slot]!=app().Weekf[fn].customer.c_daybnk_offset[slot])
                                log+="BAD DAYBNK POINTER\n";
                        }
                        else if(type.compareTo("3")==0) {
                            tempcus.c_daycrd_offset[slot] = app().fstream[fn].getFilePointer();
                            tempcus.c_daycrd[slot] = ByteSwapper.swap(app().fstream[fn].readDouble());

                            if(tempcus.c_daycrd_offset[slot]!=app().Weekf[fn].customer.c_daycrd_offset[slot])
                                log+="BAD DAYCRD POINTER\n";
                        }
                        break;
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        // Tags 35 to 39 select week slots 0 to 4.
                        slot = val - 35;

                        short orderflag2;

                        // This flag is read without a byte swap and decides the block's form:
                        // negative means an unpaid entry that is parsed only to move past it,
                        // exactly 1000 adds an unpaid entry to the customer, and anything else is
                        // an order item for the week slot.
                        orderflag2 = app().fstream[0].readShort();

                        if (orderflag2 < 0) {
                            /* read and discarded */
                            new t_unpaid(app().Weekf[fn]).read(orderflag2);
                        }
                        else if (orderflag2 == 1000) {
                            tempcus.no_unpaid++;
                            tempcus.c_unpaid[tempcus.no_unpaid - 1] = new t_unpaid(app().Weekf[fn]);
                            tempcus.c_unpaid[tempcus.no_unpaid - 1].read(orderflag2);
                        }
                        else {
                            // The week slot is created if absent before an item index is taken
                            // from incN_items, which returns the new count, so minus one is the
                            // index just reserved.
                            tempcus.checkforNullweek(slot,0);

                            int itemnum2= tempcus.incN_items(slot) - 1;
                            if(tempcus.week[slot].items[itemnum2] == null)
                                tempcus.week[slot].items[itemnum2] = new t_items(app().Weekf[fn]);

                            tempcus.week[slot].items[itemnum2].read(orderflag2);

                            // Special prices read earlier in the record are applied here; specials
                            // read later are applied to existing items by the 119 case, so either
                            // block order ends with the same prices.
                            if (tempcus.week[slot].items[itemnum2].valid_item) {
                                for (int s = 0; s < tempcus.no_special; s++) {
                                    if (tempcus.c_special[s].item == tempcus.week[slot].items[itemnum2].itemno) {
                                        tempcus.week[slot].items[itemnum2].gotSpecialPrice = true;
                                        tempcus.week[slot].items[itemnum2].specialprice = tempcus.c_special[s].value;
                                    }
                                }
                            }
                        }

                        break;

                    case 61:
                    case 62:
                    case 63:

                        slot = val - 61;
                        // The offset is taken before the count byte, so it points at the count and
                        // not at the first entry.
                        tempcus.oor_offsettodata[slot] = (int)app().fstream[fn].getFilePointer();
                        tempcus.n_order_on_return[slot] = app().fstream[fn].readByte();
                        // The stored byte counts bytes, three per entry (a 2-byte item and a
                        // 1-byte quantity); a byte of 9 gives 3 entries.
                        tempcus.n_order_on_return[slot] /= 3;

                        int savenorder_on_return,i;
                        savenorder_on_return = tempcus.n_order_on_return[slot];
                        for (i = 0; i < tempcus.n_order_on_return[slot]; ++i) {
                            if(tempcus.c_order_on_return[slot][i] == null)
                                tempcus.c_order_on_return[slot][i] = new t_orderonreturn();

                            tempcus.c_order_on_return[slot][i].item = ByteSwapper.swap(app().fstream[fn].readShort());
                            tempcus.c_order_on_return[slot][i].qty = app().fstream[fn].readByte();
                        }
                        if(tempcus.oor_offsettodata[slot]!=app().Weekf[fn].customer.oor_offsettodata[slot])
                            log+="BAD OOR POINTER\n";
                        break;

                    case 119:
                        int nspecial;

                        nspecial = ByteSwapper.swap(app().fstream[fn].readShort());
                        // The stored short counts bytes, ten per special (a 2-byte item and an
                        // 8-byte value); 30 gives 3 specials.
                        nspecial /= 10;
                        for (i = 0; i < nspecial; ++i) {
                            if(tempcus.c_special[i] == null)
                                tempcus.c_special[i] = new t_special(app().Weekf[fn]);

                            // Item and value are read here without the byte swap that the length
                            // above uses.
                            tempcus.c_special[i].item = app().fstream[fn].readShort();
                            tempcus.c_special[i].value = app().fstream[fn].readDouble();
                            // Each special is pushed into all five week slots that already exist,
                            // marking every matching item with the special price.
                            for(int w =0; w< 5; w++)
                            {
                                if (tempcus.week[w] != null) {
                                    for (int l = 0; l < tempcus.week[w].getN_items(); l++) {
                                        if (tempcus.c_special[i].item == tempcus.week[w].items[l].itemno) {
                                            tempcus.week[w].items[l].specialprice = tempcus.c_special[i].value;
                                            tempcus.week[w].items[l].gotSpecialPrice = true;
                                        }
                                    }
                                }
                            }
                        }
                        // The count is stored only after all specials are read, so the 35 to 39
                        // case sees the full list on later blocks.
                        tempcus.no_special = nspecial;
                        break;
                    case 24:
                    case 29:
                        int teletype;
                        // Only the first tag 29 fills c_tele; any later 29, and every 24, fills
                        // c_tele2 instead.
                        if(val==29 &&tempcus.read_c_tele==false)
                            teletype=29;
                        else
                            teletype=24;

                        // One byte before the string is read and dropped; tags 25 to 28 and 91 do
                        // the same, while 12, 107 and 191 read their string at once.
                        app().fstream[fn].readByte();
                        if(teletype==29){
                            tempcus.read_c_tele=true;
                            tempcus.c_tele_offset = app().fstream[fn].getFilePointer();
                            tempcus.c_tele = app().Weekf[fn].get_string((byte)0);

                            if(tempcus.c_tele_offset!=app().Weekf[fn].customer.c_tele_offset) {
                                log += "BAD TELE POINTER\n";
                            }

                        }
                        if(teletype==24) {
                            tempcus.c_tele2_offset = app().fstream[fn].getFilePointer();
                            tempcus.c_tele2 = app().Weekf[fn].get_string((byte)0);

                            if(tempcus.c_tele2_offset!=app().Weekf[fn].customer.c_tele2_offset)
                                log+="BAD TELE2 POINTER\n";

                        }
                        break;
                    case 25:
                        app().fstream[fn].readByte();
                        tempcus.email_address_offset = app().fstream[fn].getFilePointer();
                        tempcus.email_address = app().Weekf[fn].get_string((byte)0);

                        if(tempcus.email_address_offset!=app().Weekf[fn].customer.email_address_offset)
                            log+="BAD EMAIL POINTER\n";
                        break;
                    case 26:
                        app().fstream[fn].readByte();
                        // The full address and, below, the reference are read but have no offset
                        // to compare.
                        tempcus.c_fulladdress = app().Weekf[fn].get_string((byte)0);
                        break;
                    case 27:
                        app().fstream[fn].readByte();
                        tempcus.c_sageref = app().Weekf[fn].get_string((byte)0);
                        break;
                    case 28:
                        app().fstream[fn].readByte();
                        tempcus.c_details_offset = app().fstream[fn].getFilePointer();
                        tempcus.c_details = app().Weekf[fn].get_string((byte)0);

                        if(tempcus.c_details_offset!=app().Weekf[fn].customer.c_details_offset)
                            log+="BAD DETAILS POINTER\n";
                        break;
                    case 7:
                        // Discount and early payment doubles are byte swapped, unlike the money
                        // and cheque doubles above.
                        tempcus.discount = ByteSwapper.swap(app().fstream[fn].readDouble());
                        tempcus.earlypayment = ByteSwapper.swap(app().fstream[fn].readDouble());


                        break;
                    case 12:
                        // Read only to move the pointer past the string.
                        app().Weekf[fn].get_string((byte)0);
                        break;
                    case 13:
                        // These flag groups are read into objects the scratch customer already
                        // holds; none of them is compared.
                        tempcus.g_flags.read();
                        break;
                    case 14:
                        tempcus.v_flags.read();
                        break;
                    case 9:
                        tempcus.d_flags.read();
                        break;
                    case 10:
                        tempcus.e_flags.read();
                        break;
                    case 11:
                        tempcus.f_flags.read();
                        break;
                    case 21:
                        tempcus.c_lastweeksposition = ByteSwapper.swap(app().fstream[fn].readShort());
                        break;
                    case 91:
                        app().fstream[fn].readByte();
                        tempcus.c_password = app().Weekf[fn].get_string((byte)0);
                        break;
                    case 95:
                        tempcus.c_paid_offset = app().fstream[fn].getFilePointer();
                        // The offset is taken before the double so it points at the stored amount
                        // itself.
                        tempcus.c_paid = ByteSwapper.swap(app().fstream[fn].readDouble());

                        if(tempcus.c_paid_offset!=app().Weekf[fn].customer.c_paid_offset)
                            log+="BAD PAID POINTER\n";
                        break;
                    case 140:
                        tempcus.c_tokens.read();
                        break;
                    case 107:
                        tempcus.dd_text = app().Weekf[fn].get_string((byte)0);
                        break;
                    case 191:
                        tempcus.c_weekly_order_Number = app().Weekf[fn].get_string((byte)0);
                        break;
                    case 194:
                        if(tempcus.c_invoice == null)
                            tempcus.c_invoice = new t_invoice(app().Weekf[fn],0);
                        tempcus.c_invoice.read();
                        break;
                    case 196:
                        tempcus.c_lastinvoice = app().fstream[fn].readDouble();
                        break;
                    case 197:
                        if(tempcus.c_debt == null)
                            tempcus.c_debt = new t_debt(app().Weekf[fn],0);
                        tempcus.c_debt.read();
                        break;
                    case 198:
                        // These two tags write into c_invoice without creating it; if it is still
                        // null the exception ends the scan through the catch below.
                        tempcus.c_invoice.value = app().fstream[fn].readDouble();
                        break;
                    case 199:
                        tempcus.c_invoice.no = (short)app().fstream[fn].readUnsignedShort();
                        break;
                    case 200:
                        // The customer number stored in the record is kept on the scratch
                        // customer; it is not checked against custno.
                        tempcus.read_custno = ByteSwapper.swap(app().fstream[fn].readShort());
                        break;
                    case 201:
                        /* skipped */
                        ByteSwapper.swap(app().fstream[fn].readShort());
                        break;
                    default:
                        System.out.println("*** last val = " + lastval);
                        // The printed number is custno shifted so that Cust_Min counts as customer
                        // 1.
                        System.out.println("*** BAD data type = " + val + " - " + pos + " custno = " + (app().custno - app().Weekf[0].Cust_Min() + 1));
                        // The next ten bytes are dumped to help locate the damage; reading them
                        // moves the pointer, and the loop carries on from there with the next byte
                        // taken as a tag.
                        for (int p = 1; p < 11; ++p) {
                            byte badval = app().fstream[0].readByte();
                            System.out.println("*** BAD data type = " + (pos + p) + " val = " + (int) badval);
                        }
                }
                // Remembered only so the next unknown tag can report which block came before it.
                lastval=val;
            }
            // The log holds the names read plus one line for each offset that did not match; an
            // empty view means no names and no mismatches were found.
            text.setText(log);

        } catch(Exception e)
        {
            // Any read or parse failure, including reading past the end of the file, lands here,
            // and the log built so far is not shown.
            front.BIG_ERROR("Parseing error @ custno = " + (app().custno - app().Weekf[fn].Cust_Min() + 1));
        }
    }


}
