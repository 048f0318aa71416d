/*
 * Reads and edits a binary round database through the RandomAccessFile held in
 * app().fstream[fileno], and copies that file between the app's data folder and external storage.
 * The file opens with 100 byte-swapped header ints, followed at byte 400 by an index of
 * Data_Top()+2 offsets, relative to Start_of_data, that bound each numbered record. ReadIndexData
 * loads both, and Read_Data seeks to a record so parse_input can decode its tagged fields into
 * customer, stock, the static round objects and lists. Edits grow a record with make_gap, which
 * shifts later bytes and index entries, and then write into the space it opens. savecustno is
 * shared state: Read_Data sets it, and make_gap, replace_customer and add_new_customer act on the
 * record it names, so it must be right before those calls; several methods read or fill
 * GlobalData.Weekf[0] rather than this instance.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * One open database file; the constructor only fixes fileno, so Openfile or Short_Openfile must
 * run before any record access to fill root, rootindex and Start_of_data.
 */
public class Weekfile
{
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Header ints from file offset 0, each passed through ByteSwapper.swap on read; the accessors
     * below name the slots the code uses, and add_new_customer rewrites slots 2 and 4 in place.
     */
    public int[] root=new int[100];
    /**
     * Record n occupies [rootindex[n-1], rootindex[n]) relative to Start_of_data, so a slot's size
     * is the difference of neighbours and zero means empty; make_gap adds one increase to
     * savecustno's entry and every later one, so earlier records keep their offsets.
     */
    public int[] rootindex;
    /**
     * First byte of the record area, (Index_Base() + Data_Top() + 2) * 4; e.g. Data_Top() 500
     * gives (100 + 502) * 4 = 2408.
     */
    public int Start_of_data;
    public t_file_data bstream;
    /**
     * Record numbers filled from a tag 108 field; getCustnofromUcn indexes it by ucn.
     */
    public short [] ucn_list;

    String inputfilename;
    double item_total;
    /**
     * Sized Stock_Max()+2 by the open methods; the record numbered n lands in stock[n-1] when
     * parse_input meets tag 100.
     */
    public t_stock [] stock ;
    /**
     * Static, so every Weekfile instance shares the round header last parsed from a tag 101 field.
     */
    public static t_round c_round;
    /**
     * Static; ReadRoundData creates a fresh one before parsing Round_Data2(), whose tag 103 field
     * fills it.
     */
    public static t_round2 c_round2 ;
    /**
     * Set from the tag 12 field of the last record parsed that had one.
     */
    public String flags;
    public String c_website_address;
    /**
     * Filled by tag 106 fields, always on Weekf[0] whichever instance parses.
     */
    public String c_email_address;
    t_stock1 stock1 ;
    public t_customer customer ;
    public t_order_list[] list_data;
    /**
     * Returns the parsed stock entry, null if its record was empty or not yet read; s must be
     * below the array's length, Stock_Max()+2.
     */
    public t_stock getstock(int s)
    {
        return(stock[s]);
    }


    /**
     * Header slot accessors: each returns root at a fixed index, so their values change only when
     * ReadIndexData reloads root or add_new_customer bumps slots 2 and 4.
     */
    public int DB_type() {return root[0];}
    public int Data_base(){return root[1];}
    public int Data_Top(){return root[2];}
    public int Cust_Min(){return root[3];}
    public int Cust_Max(){return root[4];}
    public int Stock_Min(){return root[5];}
    public int Stock_Max(){return root[6];}
    public int Unpaid(){return root[7];}
    public int Cycleitem(){return root[8];}
    public int TeleNo(){return root[9];}
    public int Vatno(){return root[10];}
    public int ListBasemin(){return root[11];}
    public int ListBasemax(){return root[12];}
    public int Round_Data2(){return root[13];}
    public int DongleInfo(){return root[14];}
    public int website_cust(){return root[15];}
    public int email_cust(){return root[16];}
    public int RoundData(){return root[17];}
    public int Max_index(){return root[18];}
    public int allflagsread(){return root[19];}
    public int MaxCust(){return root[20];}
    public int Data_Size(){return root[21];}
    public int Type_Subtype(){return root[25];}
    public int c_ucn_list(){return root[26];}
    /**
     * Fixed values, not read from the header; Index_Base() is the index's position counted in
     * ints, which puts it at byte offset 400.
     */
    public int Index_Base(){return 100;}
    public int Lines(){return 3105;}
    public int maxrounds(){return 30;}

    Context context ;
    int get_data_size;
    public Activity act;
    public int fileno;
    public int savecustno;
    public boolean data_edit;
    public t_list list  ;
    byte[] DBdata;

    /**
     * Created when the Weekfile is built, so construction needs a thread with a Looper, as
     * Handler's no-argument constructor requires.
     */
    Handler handler1 = new Handler();


    /**
     * fileno selects this instance's slot in app().fstream; list is replaced whenever a tag 102
     * field is parsed.
     */
    public Weekfile(int fileno)
    {
        list = new t_list();
        this.fileno=fileno;
    }

    /**
     * Copies inputfile into app().data_folder under the same name, first deleting every other file
     * there except Del_Flag_filename; returns true after the copy and false when the source is
     * missing or any step throws, which also raises BIG_ERROR.
     */
    public synchronized boolean CopyfiletoMemory( String inputfile)
    {
        try {
            long copied_length = -1;

            File curloc = new File( app().data_folder);
            curloc.mkdir();
            File file = new File(inputfile);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
               deletefiles();

                curloc = new File(app().data_folder);
                curloc.mkdirs();
                // The name keeps its leading slash from lastIndexOf; a path with no "/" makes
                // substring(-1) throw, which ends in the catch and returns false.
                File newfile = new File(app().data_folder + inputfile.substring(inputfile.lastIndexOf("/")));
                if (newfile.exists() == false) newfile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(newfile);
                DataOutputStream out = new DataOutputStream(outputStream);
                // The whole file is buffered in one array and moved with a single read and a
                // single write of file.length() bytes.
                byte[] data = new byte[(int) file.length()];
                in.read(data, 0, (int) file.length());
                out.write(data, 0, (int) file.length());
                out.flush();
                in.close();
                out.close();
                copied_length = newfile.length();
                Log.d("Openfile", String.format("Filename = %s", Long.toString(copied_length)));
                return(true);
            }

        } catch (Exception e) {
            front.BIG_ERROR("File Read/Write Error");
        }
        return(false);
    }


    /**
     * Shorthand for the GlobalData singleton that holds the streams, folders and order lists used
     * throughout.
     */
    public static GlobalData app(){
        return GlobalData.getInstance();
    }

    /**
     * Copies the working file data_folder + week_filename to outputfile, deleting outputfile
     * first, and returns the new file's length, or -1 when any step throws after reporting "NO
     * SDCard".
     */
    public synchronized long CopyfiletoSDCard( String outputfile)
    {
        long copied_length = -1;
        FileInputStream in;
        try {
            File outfile = new File(outputfile);
            outfile.delete();
            File infile = new File(app().data_folder +GlobalData.week_filename);
            in  = new FileInputStream(infile);
            FileOutputStream out = new FileOutputStream(outfile);
            byte [] data = new byte [(int)infile.length()];
            in.read(data,0,(int)infile.length());
            out.write(data,0,(int)infile.length());
            out.flush();
            copied_length = outfile.length();
            in.close();out.close();
        } catch (Exception e) {
            front.BIG_ERROR("NO SDCard");
            copied_length = -1;
        }
        return(copied_length);
    }

    private void listfiles()
    {
        String path = app().data_folder;
        File f = new File(path);
        f.listFiles();
    }

    /**
     * Deletes each entry in data_folder except Del_Flag_filename; listFiles gives null when the
     * folder is missing or unreadable, hence the check.
     */
    private void deletefiles()
    {
       String path = app().data_folder;
        File f = new File(path);
        File file[] = f.listFiles();
        if ( file != null )
            for (int i=0; i < file.length; i++) if (!file[i].getName().equals(app().Del_Flag_filename)) file[i].delete();
    }




    /**
     * Closes this slot's stream and clears GlobalData.fileopen; the closed stream stays in
     * fstream, and write_byte and Read_Data reopen the file when they find it unusable.
     */
    public void Closefile()
    {
        try
        {
            if (app().fstream[fileno] != null) {
                app().fstream[fileno].close();
                GlobalData.fileopen = false;
            }
        }
        catch (IOException e)
        {
            front.BIG_ERROR("File close error");
           }

    }
    /**
     * Returns index entry ind, which is the end of record ind and the start of record ind+1,
     * relative to Start_of_data.
     */
    public int getaddress(int ind){return(rootindex[ind]);}
    /**
     * Size of record n as the gap between neighbouring index entries; e.g. rootindex[4] = 120 and
     * rootindex[5] = 180 give 60. Returns 0 for n 0 or any n past the last record, Data_Top()+1.
     */
    public int Get_Size(int n){

        if (n == 0 || n >= Data_Top()+2) return 0;
       return(rootindex[n] - rootindex[n-1]);
    }


    /**
     * Reads a signed byte as 0..255; e.g. -1 becomes 255 and -128 becomes 128.
     */
    public int Byte_to_Int(byte b)
    {
        int x = b;
        if(x < 0) {
            x += 256;
        }
        return(x);
    }
    /**
     * Tests bit pos of the byte's unsigned value; e.g. b -128 becomes 128, so pos 7 is true and 0
     * to 6 false. Any pos from 8 upward gives false.
     */
    public Boolean checkbit(byte b, int pos)
    {
        int x = b;
        if(x < 0) {
            x += 256;
        }
        return(x & (1 << pos)) > 0;
    }

    boolean open_result;

    /**
     * Treats null, blank text and text whose first non-blank character is "*" as absent.
     */
    public boolean textPresent(String str)
    {
        if (str == null) return false;
        if (str.trim().startsWith("*")) return false;
        if (str.trim().isEmpty()) return false;
        return (true);
    }

    /**
     * Applies the textPresent test to stock slot 501, the slot getTele1 returns.
     */
    public boolean gotgoodTele1()
    {
        if (stock[501]==null) return false;
        if (stock[501].itm.trim().startsWith("*")) return false;
        if (stock[501].itm.trim().isEmpty()) return false;
        return (true);
    }

    public String getTele1()
    {
        // Empty when slot 501 has not been parsed.
        if (stock[501]==null) return "";
        return(stock[501].itm.trim());
    }

    /**
     * c_round2 is only set by ReadRoundData, after a round header has been read.
     */
    public String getTele2()
    {
        return (c_round2.telephone2.trim() ) ;
    }
    /**
     * Builds a CRLF-separated block from Weekf[0], whatever instance it is called on, adding the
     * telephone, second telephone, email and website lines only when textPresent accepts them; the
     * labels are padded so the colons line up.
     */
    public String getContactDetails()
    {
        String contact = "";
        contact += "Contact Details:-";contact += "\r\n";

        if (GlobalData.Weekf[0].textPresent(GlobalData.Weekf[0].getTele1()))
        {
            contact += "    Tel: ";contact += GlobalData.Weekf[0].getTele1();contact += "\r\n";
        }
        if (GlobalData.Weekf[0].textPresent(GlobalData.Weekf[0].getTele2()))
        {
            contact += "    Mob: ";contact += GlobalData.Weekf[0].getTele2();contact += "\r\n";
        }
        if (GlobalData.Weekf[0].textPresent(GlobalData.Weekf[0].c_email_address))
        {
            contact += "  Email: ";contact += GlobalData.Weekf[0].c_email_address;contact += "\r\n";
        }
        if (GlobalData.Weekf[0].textPresent(GlobalData.Weekf[0].c_website_address))
        {
            contact += "Website: ";contact += GlobalData.Weekf[0].c_website_address;contact += "\r\n";
        }
        return(contact);
    }


    /**
     * Inserts the packed customer as a new record numbered savecustno, moving every later record's
     * number up by one. Index bytes from entry savecustno-1 onward, with all record data after
     * them, move up four bytes, leaving entries savecustno-1 and savecustno equal so the new
     * record starts empty; offsets relative to Start_of_data stay valid because index and data
     * both moved by four. Data_Top and Cust_Max then grow, the index is reloaded and make_gap
     * opens data.length bytes.
     */
    public synchronized void add_new_customer()
    {
        byte[] data = GlobalData.Weekf[0].customer.pack_data(false, (short) savecustno);
        try {
            // open a slot in the customer index for the new entry
            int insertadd = (savecustno - 1) * 4 + 400;
            int length = (int) app().fstream[fileno].length();
            if (length > insertadd) {
                // e.g. savecustno 5 gives insertadd (5 - 1) * 4 + 400 = 416; every byte from 416
                // to the end moves to 420, so the old entry 4 now sits at both 416 and 420.
                int bytes_to_get = length - insertadd;
                byte[] dat = new byte[bytes_to_get];
                app().fstream[fileno].seek(insertadd);
                app().fstream[fileno].readFully(dat, 0, bytes_to_get);
                app().fstream[fileno].seek(insertadd + 4);
                app().fstream[fileno].write(dat, 0, bytes_to_get);
            }
            // Kept in step with the moved data; ReadIndexData below recomputes the same value from
            // the new Data_Top.
            Start_of_data += 4;
            // Byte 8 is header slot 2, Data_Top, and byte 16 is slot 4, Cust_Max; both are stored
            // byte-swapped like the rest of the header.
            app().fstream[fileno].seek(8L);
            root[2]++;
            app().fstream[fileno].writeInt(ByteSwapper.swap(root[2]));
            app().fstream[fileno].seek(16L);
            root[4]++;
            app().fstream[fileno].writeInt(ByteSwapper.swap(root[4]));
            // the list's change marks are indexed by customer number up to the new Cust_Max
            if (GlobalData.cust_changed != null) GlobalData.cust_changed = Arrays.copyOf(GlobalData.cust_changed, root[4] + 1);
            // and the delivered ticks by number from Cust_Min: a slot is opened for the new customer
            if (t_DelFlag.cust != null) {
                // e.g. Cust_Min 10 and savecustno 13: entries from index 3 move one place right
                // and index 3 is cleared for the new customer.
                t_DelFlag.cust = Arrays.copyOf(t_DelFlag.cust, t_DelFlag.cust.length + 1);
                System.arraycopy(t_DelFlag.cust, savecustno - Cust_Min(), t_DelFlag.cust, savecustno - Cust_Min() + 1, t_DelFlag.cust.length - 1 - (savecustno - Cust_Min()));
                t_DelFlag.cust[savecustno - Cust_Min()] = false;
            }
            // Reloads root and the now longer index, since make_gap reads rootindex.
            ReadIndexData();
            // With the new record empty, make_gap forces its stored size to 0, moves every later
            // record up by data.length and returns the record's start.
            int offset = make_gap(0, data.length);
            // make_gap returns 0 when it failed: then the header at 0 is not written over
            if (offset != 0) {
                app().fstream[fileno].seek(offset);
                app().fstream[fileno].write(data, 0, data.length);
            }
            // renumber the orders of all customers after the inserted one
            for (int f = 0; f < app().m_orders.size(); f++) {
                if (app().m_orders.get(f).Custno >= savecustno) {
                    Order order = app().m_orders.get(f);
                    order.Custno++;
                    if (order.itemno == -1) {
                        // For header lines (itemno -1) the number inside the last bracket pair is
                        // rewritten as the position from Cust_Min; e.g. "Jones (12)" with new
                        // Custno 23 and Cust_Min 10 becomes "Jones (13)". Non-digit characters
                        // before the closing bracket are kept, and with no closing bracket the
                        // text after the number is dropped.
                        int open = Math.max(order.line[0].lastIndexOf("("), order.line[0].lastIndexOf("["));
                        int close = Math.max(order.line[0].lastIndexOf(")"), order.line[0].lastIndexOf("]"));
                        if (open >= 0) {
                            open++;
                            while (close > open + 1 && !Character.isDigit(order.line[0].charAt(close - 1))) close--;
                            String newline = order.line[0].substring(0, open) + (order.Custno - GlobalData.Weekf[0].Cust_Min());
                            if (close > 0) newline += order.line[0].substring(close);
                            order.line[0] = newline;
                        }
                    }
                    app().m_orders.set(f, order);
                }
            }
            app().custno = savecustno;
            // The new customer's delivery lines are inserted at GlobalData.lasttouched in list
            // order.
            ArrayList lines = app().get_Delivery_line();
            for (int f = 0; f < lines.size(); f++) {
                ((ArrayList) app().m_orders).add(GlobalData.lasttouched + f, lines.get(f));
            }
        } catch (IOException e) {
            front.BIG_ERROR("Error in Add New Cust");
        }
    }

    /**
     * Writes the packed customer over record savecustno, growing the record first when the packed
     * bytes exceed its slot, then re-parses it and swaps its lines in the order list. savecustno
     * must still name the record, usually from the Read_Data that loaded the customer.
     */
    public synchronized void replace_customer()
    {
        byte[] data = GlobalData.Weekf[0].customer.pack_data(false, (short) savecustno);
        app().log_changes(false);
        int start = rootindex[savecustno - 1];
        int maxsize = rootindex[savecustno] - start;
        try {
            int address = Start_of_data + start;
            app().fstream[fileno].seek(address + 1);
            // Stored size from bytes 1-2 of the record; the growth asked of make_gap is the packed
            // length less this.
            short getsize = ByteSwapper.swap(app().fstream[fileno].readShort());
            Log.d("Replace Cust len = ", Integer.toString(data.length));
            // When growth is needed, make_gap leaves the slot exactly data.length long: e.g. slot
            // 100, stored 95, packed 120 asks 25, the slack of 5 is used and later records move
            // 20, giving 120. A shorter packing leaves old bytes at the slot's end, which
            // parse_input skips because it stops at the record's stored size.
            if (maxsize < data.length) {
                GlobalData.Weekf[0].make_gap(address, data.length - getsize);
            }
            // address still holds, since make_gap only changes index entries from savecustno's end
            // onward.
            app().fstream[fileno].seek(address);
            app().fstream[fileno].write(data, 0, data.length);
            // Re-parsing refreshes customer and savecustno from the bytes just written.
            GlobalData.Weekf[0].Read_Data(savecustno);
            app().custno = savecustno;
            ArrayList lines;
            // from_delivery_list picks which builder supplies the replacement lines.
            if (app().from_delivery_list) {
                lines = app().get_Delivery_line();
            } else {
                lines = app().get_Payment_line(true);
            }
            // drop the old lines of this customer and put in the new ones
            while (GlobalData.lasttouched < app().m_orders.size()
                    && app().m_orders.get(GlobalData.lasttouched).Custno == savecustno) {
                // Only the run of entries for this customer starting at lasttouched goes; an entry
                // for another customer ends the removal.
                app().m_orders.remove(GlobalData.lasttouched);
            }
            for (int f = 0; f < lines.size(); f++) {
                ((ArrayList) app().m_orders).add(GlobalData.lasttouched + f, lines.get(f));
            }
        } catch (IOException e) {
            front.BIG_ERROR("Error in Replace Cust");
        }
    }

    /**
     * Parses this instance's ucn list record (header slot 26) into Weekf[file], then the record
     * whose number ucn_list holds at position ucn, leaving that customer loaded.
     */
    public void getCustnofromUcn(int file, int ucn)
    {
        GlobalData.Weekf[file].Read_Data(c_ucn_list());
        GlobalData.Weekf[file].Read_Data(ucn_list[ucn]);
    }

    /**
     * Opens the file with Short_Openfile and checks each customer record 1..Cust_Max() with a
     * non-empty slot: its first byte must be -1 and its stored size no larger than the slot. The
     * first failure closes the stream and returns false; an exception on one record is ignored and
     * the scan goes on. savecustno is left at the last number tried.
     */
    public boolean checkFileIntegrity(String inputfilename)
    {
        Short_Openfile(inputfilename);
        for (int f = 1; f <= GlobalData.Weekf[0].Cust_Max(); f++) {
            savecustno = f;
            if (f > 0 && f < Data_Top() + 2) {
                int start = rootindex[f - 1];
                int size = rootindex[f] - start;
                if (size > 0) {
                    try {
                        app().fstream[fileno].seek(Start_of_data + start);
                        byte first = app().fstream[fileno].readByte();
                        short getsize = ByteSwapper.swap(app().fstream[fileno].readShort());
                        // e.g. a 60-byte slot passes with a stored size of 60 or 55 but fails with
                        // 70.
                        if (first != -1 || getsize > size) {
                            app().fstream[fileno].close();
                            return false;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return true;
    }




    /**
     * Full open: checks the path, opens the stream through setWeekStream, rejects an empty file,
     * then ReadRoundData loads header, index, stock and round data; each failure shows a message
     * and returns false.
     */
    public boolean Openfile(String inputfilename)
    {
        try{
            // Cleared first so errors found during this open are not mixed with earlier ones.
            GlobalData.db_error_severity=0;
            GlobalData.db_error = "";
            File outfile = new File(inputfilename);
            if (!outfile.exists() || outfile.isDirectory()) {
                showMessage("File Error");
                return(false);
            }
             app().setWeekStream(fileno,inputfilename);
            // A zero-length file has no header to read.
            if(this.app().fstream[fileno].length() ==0) {
                showMessage("Zero length File");
                return(false);
            }
            // Kept so write_byte can reopen the same path.
            this.inputfilename=inputfilename;
            if(!this.ReadRoundData())    {
                showMessage("Could not read Round data");
                return(false);
            }
            customer = new t_customer(this,fileno);
            return true;
        } catch (FileNotFoundException e) {
            showMessage("File not found EXCEPTION 2");
        } catch (SecurityException e) {showMessage("File security problem! 2");
        } catch (Exception e) {showMessage("File Error/" + e.getMessage());
        }
        return false;
    }


    /**
     * Light open: sets the stream directly and loads only the header and index, leaving stock
     * empty and no records parsed; errors go to BIG_ERROR, and a false from ReadIndexData is not
     * reported.
     */
    public void Short_Openfile(String inputfilename)
    {
        try{
            this.app().fstream[fileno] = new RandomAccessFile(inputfilename,"rw");
            this.ReadIndexData();
            customer = new t_customer(this,fileno);
            data_edit = false;
            stock = new t_stock[Stock_Max()+2];
        } catch (FileNotFoundException e) {
            front.BIG_ERROR("File not found EXCEPT");

        } catch (SecurityException e) {
            front.BIG_ERROR("File security problem!");
        } catch (Exception e) {front.BIG_ERROR("File input error"); }
    }


    /**
     * Vibrates for 500 ms and shows a long Toast through front.mycontext; vibration needs the
     * VIBRATE permission on Android.
     */
    public void showMessage(String msg)
    {
        Vibrator v = (Vibrator) front.mycontext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        CharSequence text = msg;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(front.mycontext, text, duration);
        toast.show();

    }


    public synchronized void saveFiletoDrive( File outputfile)
    {
    }



    /**
     * No Activity is passed, so this path never sets the drive backup time.
     */
    public void save_data1(){save_data(null);}
    /**
     * Closes the stream before copying and, when the working file's modification time differs from
     * GlobalData.filedate, copies it to mysdcard + "Milk/" and to a time-stamped copy under
     * "Milk_Archive/", then reopens the stream. An unchanged file is not copied.
     */
    public void save_data(Activity act)
    {
        long bytes_read = 0;
        try
        {
            long flen = 0;
            if (app().fstream[fileno] != null) {
              flen = app().fstream[fileno].length();
              app().fstream[fileno].close();
            }
            Log.d("Save data", "fileclosed!");

            Log.d("Save data", app().data_folder);
            Log.d("Save data", GlobalData.week_filename);
            File GDfile =  new File(app().data_folder +GlobalData.week_filename);
            // filedate remembers the modification time of the last copied version, so a second
            // save without edits copies nothing.
            if (GlobalData.filedate != GDfile.lastModified())  {

                // Updated before copying; the copy loop below repeats while it reports 0 bytes, -1
                // or any positive length ends it, and when the file was empty on close (flen 0) no
                // copy runs at all.
                GlobalData.filedate = GDfile.lastModified();
                // retry the copy while nothing has been written


                while (bytes_read == 0  && bytes_read !=-1 && bytes_read != flen)    bytes_read =  CopyfiletoSDCard(app().mysdcard +"Milk/" + GlobalData.week_filename);
                // The copy takes the working file's time, so both carry the same version stamp.
                new File(app().mysdcard + "Milk/" + GlobalData.week_filename).setLastModified(GlobalData.filedate);
                Log.d("Save data", "file copied 1");
                int m_interval = 5*60*1000; //  5 minutes


                Date today = Calendar.getInstance().getTime();
                // Suffix of two-digit year, month, day, hour and minute, so one archive copy is
                // kept per minute and a second save in the same minute replaces it.
                SimpleDateFormat formatter = new SimpleDateFormat("_yyMMdd_HHmm");
                String dateString = formatter.format(today);
                CopyfiletoSDCard(app().mysdcard +"Milk_Archive/"+GlobalData.week_filename+dateString);
                Log.d("Save data", "file copied 1");

                // file is changed, so backup google drive at next opportunity
                if (GlobalData.main_google_drive  && act != null) {
                    Log.i("Milk_Drive", "Creating new contents.");
                    // Only set when no backup is pending, so further saves do not push a pending
                    // backup later.
                    if (app().nextbackup_at_time == 0 ) {
                        app().nextbackup_at_time =  System.currentTimeMillis () + m_interval;
                     }


                }

            }

            // Reopened at the data-folder file, so later access uses that path regardless of the
            // path given to Openfile.
            app().fstream[fileno] = new RandomAccessFile(app().data_folder +GlobalData.week_filename,"rw");
        } catch (IOException e) {front.BIG_ERROR("File close error 2");}

    }



    /**
     * Loads the header and index from the start of the file and rejects a header that cannot
     * describe it: slot 60 must be 0, Cust_Min and Cust_Max within ±15000, Data_Top and Stock_Max
     * non-negative, and the index must end inside the file. The fit test uses long so a huge
     * Data_Top cannot wrap; e.g. Data_Top 1000 needs at least (100 + 1002) * 4 = 4408 bytes. A
     * rejected header sets db_error "ALL!" with severity 1.
     */
    public Boolean ReadIndexData()
    {
        try{


              this.app().fstream[fileno].seek(0L);
              for(int i=0;i<100;i++){root[i] = ByteSwapper.swap(this.app().fstream[fileno].readInt());}
              if (root[60] != 0  ||Math.abs(Cust_Max()) > 15000 || Math.abs(Cust_Min()) > 15000
                      || Data_Top() < 0 || Stock_Max() < 0
                      || (Index_Base() + Data_Top() + 2L) * 4L > this.app().fstream[fileno].length()) {
                  GlobalData.db_error_severity = 1;
                  GlobalData.db_error = "ALL!";

                  return false;
              }
              rootindex = new int[Data_Top() + 2];
              // Reading continues straight after the 100 header ints, at byte 400.
              for (int i = 0 ; i < Data_Top() + 2; i++) rootindex[i] = ByteSwapper.swap(this.app().fstream[fileno].readInt());
              Start_of_data =  (Index_Base() + Data_Top() + 2) *4;
              // try to record the version number on the disc if we can
              int ver = Integer.parseInt((GlobalData.curVersion.substring(0,6)));
              app().fstream[fileno].seek(200L);
              app().fstream[fileno].writeInt(ByteSwapper.swap(ver));
              return(true);
        } catch (IOException e) {
            front.BIG_ERROR("Error reading Index");
        }
        return(false);
    }


 /**
  * Parses record custno into this instance, returning false for numbers outside 1..Data_Top()+1 or
  * an empty slot. savecustno is set before the range check, even for a rejected number. A failed
  * seek reopens the stream at the data-folder file and tries once more. parse_input reports its
  * own errors through db_error and BIG_ERROR rather than throwing, so true means the record was
  * reached, not that it decoded cleanly.
  */
 public Boolean Read_Data(int custno)
    {
        int address = 0;
        int size = 0;
        savecustno = custno;
        if (custno > 0 && custno < Data_Top()+2)
        {
            size = rootindex[custno] - rootindex[custno-1];
            if (size > 0)
            {   try{
                    address = Start_of_data + rootindex[custno-1];
                    app().fstream[fileno].seek(address);}
            catch (Exception e)
            {   {try {app().fstream[fileno] = new RandomAccessFile(app().data_folder + GlobalData.week_filename, "rw");
                    app().fstream[fileno].seek(address);
                } catch (Exception e2) {front.BIG_ERROR("Error reading Data"); return (false);}
                }
            }
                try{
                    parse_input(custno);
                    return true;}
                catch (Exception e) {front.BIG_ERROR("Error reading Data");}
            }
        }
        return (false);

    }

  /**
   * Returns record custno's raw bytes in a 4000-byte buffer with only the first Get_Size(custno)
   * bytes filled; null for an out-of-range or empty record or on any error. A record over 4000
   * bytes makes read throw, which also gives null. savecustno is set as in Read_Data.
   */
  public byte[] Read_Data_asString(int custno)
    {
        int address = 0;
        int size;
        savecustno = custno;
        if (custno > 0 && custno < Data_Top()+2)
        {
            size = rootindex[custno] - rootindex[custno-1];
            if (size > 0)
            {   try{
                address = Start_of_data + rootindex[custno-1];
                app().fstream[fileno].seek(address);}
                catch (Exception e)
                {   {try {app().fstream[fileno] = new RandomAccessFile(app().data_folder + GlobalData.week_filename, "rw");
                    app().fstream[fileno].seek(address);
                } catch (Exception e2) {return (null);}
                }
                }
                try{
                    byte[] data = new byte [4000];
                    app().fstream[fileno].read(data,0,size);
                    return data;}
                catch (Exception e) {}
            }
        }
        return (null);

    }




    /**
     * Diagnostic scan of records 1..Cust_Max()+1 that prints each one whose first byte is not -1
     * or whose stored size differs from its slot; stricter than checkFileIntegrity, which accepts
     * a stored size below the slot. It writes nothing to the file.
     */
    public void check_DB_format()
    {
        long getsize = 0;
        long address;
        for (int f = 1 ; f <= Cust_Max()+1; f++) {
            int size = rootindex[f] - rootindex[f - 1];
            if (size > 0) {
                try {

                    address = Start_of_data + rootindex[f - 1];
                    app().fstream[fileno].seek(address);

                    if (app().fstream[fileno].readByte() != -1) System.out.println("Bad Start = " + f);
                    getsize = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    if (size != getsize) System.out.println("Cust = " + f + " Size = " + size + " Getsiz = " + getsize);
                }
                catch (Exception e) {
                    front.BIG_ERROR("Error Checking DB Data " + f);
                }
            }

        }
        System.out.println("Check Done");

    }

    /**
     * After the index loads, parses every stock record from Stock_Min() to Stock_Max()+2
     * (Read_Data skips empty and out-of-range numbers), then the round record, whose tag 101 field
     * sets c_round. Only with c_round set are Round_Data2() and email_cust() parsed, the first
     * into a fresh c_round2, which must exist before its tag 103 field is read. Any failure sets
     * db_error to "File header".
     */
    public boolean ReadRoundData()
    {
        if(ReadIndexData()) {
            data_edit = false;
            // Record Stock_Max()+2 stores into stock[Stock_Max()+1], the array's last index.
            stock = new t_stock[Stock_Max()+2];
            for (int i = Stock_Min(); i <=Stock_Max()+2; i++) {
                Read_Data(i);
            }
            Read_Data(RoundData());
            if (c_round != null){
                c_round2 = new t_round2();
                Read_Data(Round_Data2());
                Read_Data(email_cust());

                return(true);
            }
        }
        GlobalData.db_error_severity=1;
        GlobalData.db_error = "File header";
        return(false);
    }


    /**
     * Grows record savecustno by gap bytes and returns the file position for the new bytes,
     * address plus the record's stored size, or 0 when savecustno is 0 or an IO step fails. A
     * where above 0 is a file position inside the record where the bytes go; 0 means the end of
     * the used part. rootindex must be current and savecustno must name the record to grow.
     */
    public synchronized int make_gap(int where, int gap)
    {
        int address =0;
        int insertadd = 0;
        int offset = 0;
        int getsize=0;
        int maxsize=0;
        int result = 0;
        if(savecustno !=0) {
            // address is the record's first byte and insertadd the next record's first byte, so
            // maxsize is the slot length.
            address = Start_of_data + rootindex[savecustno - 1];
            insertadd = Start_of_data + rootindex[savecustno];
            maxsize = insertadd - address;

            Log.d("M Gap   MakeGap  = ", Integer.toString(gap));
            Log.d("M Gap   address  = ", Integer.toString(address));
            Log.d("M Gap   fromadd  = ", Integer.toString(insertadd));
            Log.d("M Gap   MaxSize  = ", Integer.toString(maxsize));



            if (where >0) insertadd = where;
            try {
                app().fstream[fileno].seek(address + 1L);
                // Bytes 1-2 of the record hold its used length; for an empty slot they belong to
                // the following record, hence the reset to 0.
                getsize = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                if (maxsize == 0) getsize = 0;
                offset = address + getsize;
                //note getsize may be zero , but there was some data already in,
                // so this code works
                int spaceAtTop = maxsize - getsize;
                Log.d("M Gap   gapattop = ", Integer.toString(spaceAtTop));
                Log.d("M Gap   getsize  = ", Integer.toString(getsize));
                // The gap fits in the slot's unused tail, so only the stored size changes; e.g.
                // slot 100, used 80, gap 10: slack 20, size becomes 90 and address + 80 is
                // returned.
                if (gap > 0 && spaceAtTop >= gap) {
                    // no other record moves; the record's own bytes from where move up into its slack
                    if (where > 0) shift_up(where, offset, gap);
                    app().fstream[fileno].seek(address + 1L);
                    getsize = (short) (getsize + gap);
                    app().fstream[fileno].writeShort(ByteSwapper.swap((short) getsize));
                    Log.d("M Gap newgetsize = ", Integer.toString(getsize));
                    Log.d("M Gap     offset = ", Integer.toString(offset));
                    Log.d("M Gap  MaxSize-Exit = ", Integer.toString(rootindex[savecustno] - rootindex[savecustno - 1]));
                    Log.d("M Gap  EndAdd -Exit = ", Integer.toString((Start_of_data + rootindex[savecustno])));

                    return offset;
                }
                // A stored size larger than the slot counts as no slack.
                if (spaceAtTop < 0) spaceAtTop = 0;
                // e.g. slot 100, used 95, gap 10: slack 5, so later records move up 5, the slot
                // becomes 105 and the size 105. The move below reads everything from insertadd to
                // the end of the file at once, so source and destination may overlap, and the file
                // grows by gapinc; when where is set, insertadd is where and the record's own
                // bytes from there move too.
                int gapinc = gap - spaceAtTop; // amount to increase gap by as it may not fit at the top
                // first move all the pointers
                for (int f = savecustno; f < rootindex.length; f++) {
                    // Each changed entry is rewritten at byte (Index_Base() + f) * 4, so file and
                    // memory agree.
                    rootindex[f] += gapinc;
                    app().fstream[fileno].seek((Index_Base() + f) * 4);
                    app().fstream[fileno].writeInt(ByteSwapper.swap(rootindex[f]));
                }
                //Shift all the data beyond the insert address up by the gap increase
                shift_up(insertadd, (int) app().fstream[fileno].length(), gapinc);
                // and the record's bytes from where, now gapinc up, move on into the slack
                if (where > 0 && gap > 0) shift_up(where + gapinc, offset + gapinc, spaceAtTop);

                // and finally write the new size to the header of the customer,
                if (address <= insertadd) {

                    // Reached when the insertion point is not before the record's start; with
                    // where 0 insertadd is the record's end, so the size is always updated.
                    app().fstream[fileno].seek(address + 1L);
                    // The size is held in a short, so a record past 32767 bytes wraps to a
                    // negative value.
                    getsize = (short) (getsize + gap);
                    app().fstream[fileno].writeShort(ByteSwapper.swap((short) getsize));
                    Log.d("M Gap newgetsize = ", Integer.toString(getsize));
                }
                result = offset;
            } catch (Exception e) { front.BIG_ERROR("Error in Make Gap");}
        }
        Log.d("M Gap     offset = ", Integer.toString(offset));
        if(savecustno !=0) {
            Log.d("M Gap  MaxSize-Exit = ", Integer.toString(rootindex[savecustno] - rootindex[savecustno - 1]));
            Log.d("M Gap  EndAdd -Exit = ", Integer.toString((Start_of_data + rootindex[savecustno])));
        }

        return result;
    }



    /** Moves the file's bytes [from, to) by the given number of bytes. */
    private void shift_up(int from, int to, int by) throws IOException {
        if (to <= from) return;
        // Buffering the whole range before writing lets the destination overlap the source; an
        // empty or reversed range returns early.
        byte[] dat = new byte[to - from];
        app().fstream[fileno].seek(from);
        app().fstream[fileno].readFully(dat);
        app().fstream[fileno].seek(from + by);
        app().fstream[fileno].write(dat);
    }

    /**
     * A stock entry counts when its item text is non-blank and does not start with "*"; unlike
     * textPresent, the "*" test is on the untrimmed text.
     */
    public boolean good_stock(int n){
      return(stock[n] != null && stock[n].itm.trim().length() != 0  && !stock[n].itm.startsWith("*"));
    }

    /**
     * Decodes the record at the stream's current position, which Read_Data sets: byte -1, a
     * byte-swapped short total size, then fields each opened by a tag byte. Fields go to customer,
     * stock, the round objects, list and global lists by tag. A fresh customer is made only for
     * numbers from Cust_Min() on, so stock and round records leave the loaded customer alone.
     */
    public void parse_input(int custno) {
        int c;
        int totl;
        int unpaid;
        int custpos =0;

        try {
            if ( Cust_Min() <= custno) customer = new t_customer(this,fileno);

            long currenthistpos = 0L;
            // custpos marks the record start; each size and position test below is relative to it.
            custpos = (int) app().fstream[fileno].getFilePointer();


            totl = app().fstream[fileno].readByte();

            // A record not opening with -1 is abandoned, its position from Cust_Min put in
            // db_error unless an earlier error is already there.
            if (totl != -1) {
                GlobalData.db_error_severity = 1;
               if (GlobalData.db_error.isEmpty()) GlobalData.db_error = Integer.toString(custno - Cust_Min());
                return;
            }
            totl = ByteSwapper.swap(this.app().fstream[fileno].readShort());
            if (custno == 662) {
                custno = custno+1-1;
            }
            // If the stream was closed underneath, it is reopened and placed just past the 3-byte
            // record head.
            try {
                app().fstream[fileno].getFilePointer();
            } catch (Exception ex) {

                app().setWeekStream(fileno,app().data_folder + GlobalData.week_filename);
                app().fstream[fileno].seek(custpos + 3L);
            }
            // The loop runs while the pointer is before custpos + totl - 1, so the record's last
            // byte is never read as a tag; e.g. custpos 1000 and totl 50 stop once the pointer
            // reaches 1049.
            while (totl > (int)( this.app().fstream[fileno].getFilePointer()-custpos)+1 ) {
                // The tag's position is kept for tags that jump a fixed distance from it.
                currenthistpos = this.app().fstream[fileno].getFilePointer();
                c = Byte_to_Int(app().fstream[fileno].readByte());
                long datapos = this.app().fstream[fileno].getFilePointer();

                // Tags 1 and 2 fill name[0] and name[1], recording where each string starts in the
                // file.
                if (c == 1 || c == 2) {
                    c -= 1;
                    if (c == 0) this.customer.c_name0_offset = datapos;
                    else this.customer.c_name1_offset = datapos;
                    this.customer.name[c] = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 3) {
                    this.customer.c_flags = new tc_flags(this,fileno);
                    this.customer.c_flags.read();
                    continue;
                }

                else if (c == 4) {
                    // These doubles are read without ByteSwapper, unlike tags 7, 95 and 130-137;
                    // index_to_paid keeps the position of paid.
                    this.customer.c_money.bfwd = app().fstream[fileno].readDouble();
                    this.customer.c_money.index_to_paid = app().fstream[fileno].getFilePointer();
                    this.customer.c_money.paid = app().fstream[fileno].readDouble();
                    continue;

                }

                else if (c == 5) {
                    // Read raw like tag 4, with the value's position kept.
                    this.customer.c_cheque_index_to_data = this.app().fstream[fileno].getFilePointer();
                    this.customer.c_cheque = this.app().fstream[fileno].readDouble();
                    continue;
                }

                else if (c == 7) {
                    this.customer.discount =  ByteSwapper.swap(this.app().fstream[fileno].readDouble());
                    this.customer.earlypayment = ByteSwapper.swap(this.app().fstream[fileno].readDouble());
                    continue;
                }

                else if (c == 9) {
                    this.customer.d_flags.read();
                    continue;
                }

                else if (c == 10) {
                    this.customer.e_flags.read();
                    continue;
                }

                else if (c == 11) {
                    this.customer.f_flags.read();
                    continue;
                }

                else if (c == 12) {
                    this.flags = this.get_string((byte) 0);
                    continue;
                }
                else if (c == 13) {
                    this.customer.g_flags.read();
                    continue;
                }
                else if (c == 14) {
                    this.customer.v_flags.read();
                    continue;
                }

                else if (c == 21) {
                    this.customer.c_lastweeksposition =  ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    continue;
                }

                else if (c == 24) {
                    // Tags 24 to 29 and 91 step over one byte before a length-prefixed string.
                    this.app().fstream[fileno].readByte();
                    this.customer.c_tele2_offset = this.app().fstream[fileno].getFilePointer();
                    this.customer.c_tele2 = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 25) {
                    this.app().fstream[fileno].readByte();
                    this.customer.email_address_offset = this.app().fstream[fileno].getFilePointer();
                    this.customer.email_address = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 26) {
                    this.app().fstream[fileno].readByte();
                    this.customer.c_fulladdress = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 27) {
                    this.app().fstream[fileno].readByte();
                    this.customer.c_sageref = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 28) {
                    this.app().fstream[fileno].readByte();
                    this.customer.c_details_offset = this.app().fstream[fileno].getFilePointer();
                    this.customer.c_details = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 29) {
                    this.app().fstream[fileno].readByte();
                    // the first one read is the main telephone, any further one the second
                    if (!this.customer.read_c_tele) {
                        this.customer.c_tele_offset = this.app().fstream[fileno].getFilePointer();
                        this.customer.c_tele = this.get_string((byte) 0);
                        this.customer.read_c_tele = true;
                    } else {
                        this.customer.c_tele2_offset = this.app().fstream[fileno].getFilePointer();
                        this.customer.c_tele2 = this.get_string((byte) 0);
                    }
                    continue;
                }

                else if (c >= 35 && c <= 39)
                {
                    c -= 35;
                    // Read without ByteSwapper. Values up to 0 are read as an unpaid entry that is
                    // not kept, 1000 adds an entry to c_unpaid, and any other value starts an item
                    // for week c (0..4, from tags 35 to 39).
                    unpaid  = this.app().fstream[fileno].readShort();
                    if(unpaid <=0 )
                    {
                        new t_unpaid(this).read((short) unpaid);
                    }
                    else
                    {
                        if (unpaid == 1000)    // multi day payments
                        {
                            this.customer.no_unpaid++;
                            this.customer.c_unpaid[this.customer.no_unpaid-1] = new t_unpaid(this);
                            this.customer.c_unpaid[this.customer.no_unpaid-1].read((short)unpaid);
                        }
                        else {


                            this.customer.checkforNullweek(c, fileno);
                            int n = this.customer.incN_items(c) - 1;
                            if (this.customer.week[c].items[n] == null) {
                                this.customer.week[c].items[n] = new t_items(this);
                            }
                            this.customer.week[c].items[n].read((short) unpaid);

                            // A special read earlier in the record is applied here, while tag 119
                            // applies specials to items read before it, so the order of the two
                            // fields does not matter.
                            if (this.customer.week[c].items[n].valid_item) {
                                for (int f = 0; f < customer.no_special; f++) {
                                    if (customer.c_special[f].item == customer.week[c].items[n].itemno) {
                                        customer.week[c].items[n].gotSpecialPrice = true;
                                        customer.week[c].items[n].specialprice = customer.c_special[f].value;
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }


                 else if (c == 51 || c==52 || c== 53)
                {

                  // Tags 51 to 53 give indexes 1 to 3 in c_cancel_Data.
                  c-=50;
                    if (  customer.c_cancel_Data[c] == null) customer.c_cancel_Data[c] = new t_cancel_Data(this,fileno);
                    customer.c_cancel_Data[c].read();


                    // inUTFN is set when the cancellation is set, utfn is positive and its first
                    // date is not later than app().ywd_date, compared as absolute day numbers.
                    if (customer.c_cancel_Data[c].cancel_set && customer.c_cancel_Data[c].utfn > 0
                            && Calendar_utils.abs_day_number_fromDate(     customer.c_cancel_Data[c].date[0]) <= Calendar_utils.abs_day_number_fromDate(app().ywd_date))
                    {
                        customer.inUTFN=true;
                    }
                    continue;
                }


                else if (c == 61 || c == 62 || c == 63) {
                    c -= 61;
                    this.customer.oor_offsettodata[c] = (int) this.app().fstream[fileno].getFilePointer();
                    // The count byte is the payload length at three bytes per entry, a short item
                    // and a byte qty; e.g. 9 gives 3 entries. oor_offsettodata keeps the position
                    // of that byte.
                    this.customer.n_order_on_return[c] = this.app().fstream[fileno].readByte() / 3;
                    for (int m = 0; m < customer.n_order_on_return[c]; m++) {
                        if (this.customer.c_order_on_return[c][m] == null) {
                            this.customer.c_order_on_return[c][m] = new t_orderonreturn();
                        }
                        this.customer.c_order_on_return[c][m].item = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                        this.customer.c_order_on_return[c][m].qty = this.app().fstream[fileno].readByte();
                    }
                    continue;
                }

                else if (c == 30 || c == 90) {
                    this.customer.c_location_offset = this.app().fstream[fileno].getFilePointer();
                    // Two ints read raw, then a change byte; tags 30 and 90 share the layout.
                    this.customer.c_location[0] = this.app().fstream[fileno].readInt();
                    this.customer.c_location[1] = this.app().fstream[fileno].readInt();
                    this.customer.c_location_change =  this.app().fstream[fileno].readByte();
                    continue;
                }

                else if (c == 91) {
                    this.app().fstream[fileno].readByte();
                    this.customer.c_password = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 95) {
                    this.customer.c_paid_offset = this.app().fstream[fileno].getFilePointer();
                    this.customer.c_paid = ByteSwapper.swap(this.app().fstream[fileno].readDouble());
                    continue;
                }

                else if (c == 96) {
                    this.customer.c_ucn = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    continue;
                }

                else if (c == 97) {
                    this.customer.c_paydate_offset = this.app().fstream[fileno].getFilePointer();
                    this.customer.c_paydate = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    continue;
                }

                else if (c == 100) {
                    // Stock record n goes to stock[n-1], allocated on first use.
                    if (stock[custno-1] == null) stock[custno-1]=new t_stock(this);
                    stock[custno-1].read();
                    continue;

                }

                else if (c == 101) {
                    // Only a record of exactly 866 bytes is read as the round header; the seek 900
                    // bytes past the tag puts the pointer beyond such a record's end, so the loop
                    // stops.
                    if (totl == 866  ) {
                        app().fstream[fileno].readByte();
                        c_round = new t_round(this, fileno); // read the round header
                        c_round.readdata();
                        app().fstream[fileno].seek(currenthistpos+900L);
                    }

                    continue;
                }

                else if (c == 102) {
                    this.app().fstream[fileno].readByte();
                    list = new t_list();
                    // The record holds pairs of shorts after 6 other bytes; e.g. totl 46 gives (46
                    // - 6) / 4 = 10 entries.
                    list.no_entries = (totl - 6) / 4;
                    for (int f = 0; f < list.no_entries; f++) {
                        list.data[f][0] = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                        list.data[f][1] = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    }
                    continue;
                }

                else if (c == 103) {
                    unpaid = this.app().fstream[fileno].readByte();
                    String ln= this.get_string((byte)0);
                    // split drops trailing empty fields, and fields missing from the end leave
                    // c_round2's values as they were. As with tag 101, the 900-byte jump ends the
                    // parse of any record up to 904 bytes, since the tag sits at least 3 bytes in.
                    String[] lines = ln.split("\\|");
                    if (lines.length >=1) c_round2.telephone2 = lines[0];
                    if (lines.length >=2) c_round2.DDaccountname = lines[1];
                    if (lines.length >=3) c_round2.accountname = lines[2];
                    if (lines.length >=4) c_round2.sortcode = lines[3];
                    if (lines.length >=5) c_round2.accountno = lines[4];
                    if (lines.length >=6) c_round2.bank = lines[5];
                    app().fstream[fileno].seek(currenthistpos+900L);

                    continue;
                }

                else if (c == 106) {
                    unpaid = app().fstream[fileno].readByte();
                    // Stored on Weekf[0] whichever instance parses; the same 900-byte jump
                    // follows.
                    GlobalData.Weekf[0].c_email_address = this.get_string((byte) 0);
                    app().fstream[fileno].seek(currenthistpos+900L);
                    continue;
                }
                else if (c == 107) {
                    this.customer.dd_text = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 108) {
                    // Count and entries are read raw; ucn_list is replaced, not extended.
                    short count = this.app().fstream[fileno].readShort();
                    ucn_list = new short[count];
                    for (int i = 0; i < count; i++) ucn_list[i] = this.app().fstream[fileno].readShort();
                    continue;
                }


                else if (c == 119) {
                    // Each special takes 10 bytes, a short item and a double value, so the stored
                    // byte count divided by 10 gives the count; e.g. 30 gives 3. Week items
                    // already read get the price in the loop below.
                    int input_special = ByteSwapper.swap(this.app().fstream[fileno].readShort()) / 10;
                    for (int f = 0; f < input_special; f++) {
                        if (this.customer.c_special[f] == null) this.customer.c_special[f] = new t_special(this);
                        this.customer.c_special[f].item = this.app().fstream[fileno].readShort();
                        this.customer.c_special[f].value = this.app().fstream[fileno].readDouble();

                        // do what whenever we read in  a special
                        for (int q = 0; q < 5; q++) {
                            if (customer.week[q] != null) {
                                for (int w = 0; w < customer.week[q].getN_items(); w++) {
                                    if (customer.c_special[f].item == customer.week[q].items[w].itemno) {
                                        customer.week[q].items[w].specialprice = customer.c_special[f].value ;
                                        customer.week[q].items[w].gotSpecialPrice = true;
                                    }
                                }
                            }
                        }
                    }
                    customer.no_special = input_special;
                    continue;
                }

                else if (c == 123) {
                    int numberofRecords =    this.app().fstream[fileno].readShort();
                    for (int f =0 ; f < numberofRecords ; f++)
                    {
                        TypeSubtype t = new TypeSubtype();
                        t.tabs = this.app().fstream[fileno].readByte();
                        t.open = (this.app().fstream[fileno].readByte() == 1)?true:false;
                        t.item = this.app().fstream[fileno].readShort();
                        t.link = this.app().fstream[fileno].readShort();
                        t.line = this.get_string((byte)0);
                        // Appended to the global list, which this method does not clear.
                        GlobalData.m_typesubtype.add(t);
                    }
                    continue;
                }

                else if (c == 130 || c == 131 || c == 132 || c == 133 || c == 134 || c == 135 || c == 136 || c == 137) {
                    // Tags 131 to 137 give day indexes 0 to 6 and tag 130 also maps to 0. The type
                    // byte picks c_daypay, c_daychk, c_daybnk or c_daycrd for types 0 to 3, each
                    // with the position of its double; any other type stores nothing and the next
                    // byte is read as a tag.
                    c -= 131;
                    if (c == -1) c+=1;
                    int typ = this.app().fstream[fileno].readByte();
                    if (typ==0) {
                        this.customer.c_daypay_offset[c] = app().fstream[fileno].getFilePointer();
                        this.customer.c_daypay[c] = ByteSwapper.swap(app().fstream[fileno].readDouble());
                    } else {
                        if (typ==1) {this.customer.c_daychk_offset[c]= app().fstream[fileno].getFilePointer();
                            this.customer.c_daychk[c] = ByteSwapper.swap(app().fstream[fileno].readDouble());
                        } else {
                            if (typ==2) {this.customer.c_daybnk_offset[c]= app().fstream[fileno].getFilePointer();
                                this.customer.c_daybnk[c] = ByteSwapper.swap(app().fstream[fileno].readDouble());
                            } else {
                                if (typ==3) {this.customer.c_daycrd_offset[c]= app().fstream[fileno].getFilePointer();
                                    this.customer.c_daycrd[c] = ByteSwapper.swap(app().fstream[fileno].readDouble());
                                }
                            }
                        }
                    }
                    continue;
                }

                else if (c == 140) {
                    this.customer.c_tokens.read();
                    continue;
                }

                else if (c == 191) {
                    this.customer.c_weekly_order_Number = this.get_string((byte) 0);
                    continue;
                }

                else if (c == 194) {
                    if (this.customer.c_invoice == null) {
                        this.customer.c_invoice = new t_invoice(this, fileno);
                    }
                    this.customer.c_invoice.read();
                    continue;
                }

                else if (c == 196) {
                    this.customer.c_lastinvoice = this.app().fstream[fileno].readDouble();
                    continue;
                }

                else if (c == 197) {
                    if (this.customer.c_debt == null) this.customer.c_debt = new t_debt(this,fileno);
                    this.customer.c_debt.read();
                    continue;
                }

                else if (c == 198) {
                    this.customer.c_invoice.value = this.app().fstream[fileno].readDouble();
                    continue;
                }

                else if (c == 199) {
                    this.customer.c_invoice.no = (short) this.app().fstream[fileno].readUnsignedShort();
                    continue;
                }

                else if (c == 200) {
                    this.customer.read_custno = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    continue;
                }

                else if (c == 201) {
                    // The value is read only to move past it.
                    unpaid = ByteSwapper.swap(this.app().fstream[fileno].readShort());
                    continue;
                }
                else {		// Unknown string of data -- cut the record short here
                    // The stored size is cut so the loop ends before this tag, now and on later
                    // parses; e.g. custpos 1000 with the unknown tag read at 1040 leaves the
                    // pointer at 1041 and stores 1041 - 1000 - 1 = 40.
                    long lastpos = this.app().fstream[fileno].getFilePointer();
                    GlobalData.db_error_severity = 2;
                    GlobalData.db_error = Integer.toString(custno - Cust_Min());
                    totl = (short) (lastpos - custpos - 1);
                    ByteBuffer b = ByteBuffer.allocate(2);
                    b.putShort((short) totl);
                    this.app().fstream[fileno].seek(custpos+1L);
                    // The short goes out low byte first, matching the byte-swapped sizes
                    // elsewhere.
                    app().fstream[fileno].writeByte(b.array()[1]);
                    app().fstream[fileno].writeByte(b.array()[0]);
                    app().fstream[fileno].seek(lastpos);
                    // The same patch goes to the external-storage copy at the same position.
                    String SDfile = app().mysdcard + "Milk/" + GlobalData.week_filename;
                    RandomAccessFile outfile = new RandomAccessFile(SDfile, "rw");
                    outfile.seek(custpos+1L);
                    outfile.writeByte(b.array()[1]);
                    outfile.writeByte(b.array()[0]);
                    outfile.close();
                    continue;
               }
            }
        }
        catch (Exception e) {
            front.BIG_ERROR("Parseing error @ custno = " + (custno - Cust_Min() + 1));
        }

    }


    /**
     * Reads a length byte when len is 0, then that many bytes; one byte or fewer gives " ". If the
     * first byte is 1..31 and fits in the rest, it is an inner length and the string is the bytes
     * after it; e.g. length 6 with bytes 5,'H','e','l','l','o' gives "Hello". Otherwise all bytes
     * are decoded with the platform charset.
     */
    public String get_string(int len)
    {
        String string;
        try{
            // if len is set, its just the given len
            if (len==0) len=app().fstream[fileno].readUnsignedByte();
            byte[] b = new byte [len];
            for (int  f=0 ;f<=len-1;f++) b[f] = app().fstream[fileno].readByte();
           // Remove any embedded length info
            if (len <=1) return(" ");
            if (b[0] < 32 && b[0] <= len-1 && b[0] > 0 ) string = new String(b, 1, b[0]);
            else string = new String(b);}
        catch (Exception e) {front.BIG_ERROR("GetString error");string="error";}

        return(string);
    }



    /**
     * Writes a length byte then one byte per character at the current position; writeByte keeps
     * only the low 8 bits, so the length must stay below 256 and the text is taken as one byte per
     * character.
     */
    public void put_string(String s )
    {
        byte[] b = s.getBytes();
        try {
            app().fstream[fileno].writeByte(s.length());
            for (int f=0;f<=s.length()-1;f++) app().fstream[fileno].writeByte(b[f]);
        } catch (Exception e) {front.BIG_ERROR("PutString error");}
        return;
    }

    /**
     * Steps over one byte, then writes length and text over what is there; the new text must be no
     * longer than the old or it runs into the next field.
     */
    public void put_sameorshorter_string(String s )
    {
        byte[] b = s.getBytes();
        try {
            app().fstream[fileno].seek(app().fstream[fileno].getFilePointer()+1);
            app().fstream[fileno].writeByte(s.length());
            for (int f=0;f<=s.length()-1;f++) app().fstream[fileno].writeByte(b[f]);
        } catch (Exception e) {front.BIG_ERROR("PutString error");}
        return;
    }


    /**
     * Reopens Weekf[0]'s file when the channel is closed, such as after Closefile, then writes one
     * byte at offset.
     */
    public void write_byte(long offset, byte data)
    {
        try {
            if (!app().fstream[fileno].getChannel().isOpen()) {
                app().fstream[fileno] = new RandomAccessFile(app().Weekf[0].inputfilename, "rw");
                }
                app().fstream[fileno].seek(offset);
                app().fstream[fileno].writeByte(data);} catch (Exception e) {front.BIG_ERROR("Writebyte");}
    }





    /**
     * With offset 0, opens 10 bytes at the end of record savecustno and writes two bytes and a
     * byte-swapped double, returning the double's position; a later call with that position
     * rewrites only the double. Returns 0 on failure.
     */
    public synchronized long write_daypay(long offset, byte pm_type, byte dow, double data)
    {


        if (offset == 0)
        {
            // The Start_of_data test also catches make_gap's 0 for failure.
            offset = make_gap(0,10);
            if (offset < Start_of_data) {front.BIG_ERROR("OFFSET IN WRITE DAYPAY");return(0);}
            try {
                // parse_input never reads a record's last used byte, so writing starts on it: the
                // two bytes land where parse_input reads a tag and a type byte, the double
                // follows, and offset + 9 becomes the new last byte.
                app().fstream[fileno].seek(offset-1L);
                app().fstream[fileno].writeByte(pm_type);
                app().fstream[fileno].writeByte(dow);
                offset = app().fstream[fileno].getFilePointer();
                app().fstream[fileno].writeDouble(ByteSwapper.swap(data));
                return(offset);

            } catch (Exception e) {front.BIG_ERROR("Error in adddaypay_toCust"); }
        }
        else
        {
            try {
                app().fstream[fileno].seek(offset);
                app().fstream[fileno].writeDouble(ByteSwapper.swap(data));
                return(offset);
            } catch (Exception e) {front.BIG_ERROR("Error in daypay_toCust"); }
        }
        return(0);
    }


    /**
     * True when record l is non-empty; l must be at least 1.
     */
    public boolean list_present(int l)
    {
        return(rootindex[l] - rootindex[l-1] > 0);
    }

    public boolean uses_tokens()
    {
        // Token_item must be in 1..500 and its stock entry, at Token_item-1 in Weekf[0], loaded.
        return(t_round.Token_item > 0 && t_round.Token_item < 501 && app().Weekf[0].stock[t_round.Token_item-1] != null);
    }
    /**
     * Lowers one day's quantity by one; a quantity above constants.maxvalid() is cleared to 0
     * instead, and a 0 is left as it is and reported false. E.g. 3 becomes 2 with true.
     */
    public boolean dec_able(int week,int item,int day)
    {
        boolean retval = false;
        int qty = customer.week[week].items[item].quant[day];
        if (qty != 0)
        {
            if (qty > constants.maxvalid()) qty = 0; else qty--;
            retval = true;
        }
        if (retval) customer.week[week].items[item].putQuant((short)qty,day);
        return(retval);
    }




    /**
     * Raises one day's quantity by one while it is below constants.maxvalid(); at or above it
     * nothing changes and false is returned.
     */
    public boolean inc_able(int week,int item,int day)
    {
        int qty = customer.week[week].items[item].quant[day];
        boolean retval = true;
        if (qty < constants.maxvalid() ){
            qty++;
        } else
        {
            retval = false;
        }
        if (retval) customer.week[week].items[item].putQuant((short)qty,day);
        return(retval);
    }


    public void write_stock_vanLoad(int item, short amt)
    {
        // stock[item] comes from record item+1, so its end is rootindex[item+1]; the swapped short
        // goes at end less 3, leaving the record's last byte. An empty record is left alone.
        int tadd = Start_of_data + rootindex[item+1];
        int size = tadd - (Start_of_data + rootindex[item]);
        if (size > 0 )
        {
            try {
                app().fstream[fileno].seek(tadd-3);
                app().fstream[fileno].writeShort(ByteSwapper.swap(amt));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void write_double(long offset, double data)
    {
        // Offsets inside the header or index are refused. The double is written raw, the order
        // tags 4, 5 and 196 are read in, and an IOException is ignored.
        if (offset < Start_of_data) {front.BIG_ERROR("OFFSET IN WRITE DOUBLE");return;}
        try {app().fstream[fileno].seek(offset);
            app().fstream[fileno].writeDouble(data);
        } catch (IOException e) {}
    }






}
