/*
 * Holds the app-wide state of the delivery app as static and instance fields of the Application
 * object: the open week file in Weekf[0], the customer number in custno, the row list m_orders
 * with its cursor lasttouched, the preferences and the screen metrics. onCreate sets the storage
 * paths, today's day/week/year and the preferences, and finds the first week file before any
 * screen runs. Screens load a customer into Weekf[0].customer through Read_Data and then build
 * rows from it with get_Payment_line or get_Delivery_line. writeBundle and readBundle save part of
 * this state to a file and restore it once, so a restarted process can carry on. Errors stored in
 * db_error and db_error_severity are shown later by DBErrors, which then clears them.
 */
package test2.milk.com.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class GlobalData extends Application
{
	/**
	 * Only slot 0 is used in this class, and most methods here expect Weekf[0] to be non-null and,
	 * for the row builders, to have its customer loaded.
	 */
	static public Weekfile[] Weekf = new Weekfile[6];
	/**
	 * Set by getFilename from characters 6–7 of the week file name, and saved and restored by the
	 * bundle methods.
	 */
	static public int filewk;
	/**
	 * Set by getFilename from characters 2–5 of the week file name minus 2000, so 2021 gives 21.
	 */
	static public int fileyr;
	/**
	 * Index into m_orders. incdec moves it in steps of two because get_Payment_line adds two rows
	 * for each customer: a header and a payment row.
	 */
	static public int lasttouched;
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	static private GlobalData mInstance;
	static public String user;
	public static SharedPreferences prefs;
	private static final String PREF_FILE_NAME = "PrefFile";
	public static String[] yearno = new String[5];
	public static int hotsync_port = -1;
	public static String[] weekno = new String[5];
	public static int[] this_week = new int[5];
	public static int[] this_year = new int[5];
	public static String report_stuff = "";
	public boolean StartofWeek1 = false;
	public static int print_width = 2;
	public static int print_min_length = 2;
	public static int print_mode = 1;
	public static int printer = 1;
	public static String bt_name;
	public static String bt_add;
	public static String bt_output;
	public static boolean print_invoice = true;
	public static int no_invoice_files = 0;
	public static boolean demo_file = false;
	public static String store_password;
	public static int[][] cancel_days = new int[3][2];
	/**
	 * Indexed by customer number and set true by get_Delivery_line, so it must be allocated larger
	 * than the highest custno before that runs. readBundle restores it from the saved state.
	 */
	public static boolean[] cust_changed; 
	public static ArrayList<TypeSubtype> m_typesubtype = null;  
	static public String orderlists = "";
	static public int orderlistcust;
	static public int display_all_items = -1;
	/**
	 * Defaults only: getPrefs overwrites each of these from the preference file at start-up.
	 */
	public static boolean day_change = false, enableDelivered = false, disable_show_collect = false,
						   main_mobile = false, main_email = false, main_google_drive=false, datadumping = false,
						   disable_edit_all = false, allow_edit_unsets = false, show_all_payments = false, displayHorizontal = false;

	static public boolean log_outgoing_SMS_messages = true, issmsCapable = false;
	public boolean gotTypes = false;
	/**
	 * Reset to the same value by the GlobalData() method. The hot sync port comes from preferences
	 * into hotsync_port.
	 */
	public static int SERVERPORT = 55159;
	public static String week_filename;
	public static boolean IsO2 = false;
	/**
	 * Replaced by the "Print_IP" preference in getPrefs.
	 */
	public static String print_ip = "10.10.0.1";
	public static String syncIP;
	/**
	 * Application context, set in onCreate before data_folder is built from it.
	 */
	public static Context context;
	public static int width;
	public static int height;
	public static float scale;
	public static int minScaledVelocity;
	public static int Scroll_touch_xmin;
	/**
	 * Saved in the bundle. When readBundle finds it true and Weekf[0] empty, it reopens the week
	 * file.
	 */
	public static boolean fileopen = false;  //  to tell if File is Open
	/**
	 * filedate and filesize come from the week file that getFilename picks. A size of 0 makes
	 * getFilename report "Zero Length File" and skip parsing the name.
	 */
	public static long filedate;
	public static long filesize;
	public boolean ExcludePaid1 = false;
	public static int KeyEvent;
	public static int max_valid = 251;
	/**
	 * first and last are read by ensureVisible, which uses last - first + 1 as the number of
	 * visible rows.
	 */
	public static int first = 0;
	public static int last = 0;
	/**
	 * A non-empty db_error makes DBErrors show its dialog. The severity (1 to 3) chooses the title
	 * and text, and get_Payment_line returns no rows while it is above 0.
	 */
	public static String db_error = "";
	public static int db_error_severity = 0;
	public static int selected_position = -1;    // -1 while no row is selected
	public static String result_string;
	/**
	 * Chooses the filter in get_Payment_line: -1 keeps customers whose collection letter is not in
	 * Flags, 1 keeps only those whose letter is, and 0 or 2 keep all of them. Any other value
	 * yields no rows.
	 */
	public byte include;
	public static String DeviceId;
	/**
	 * These codes are passed to requestPermissions, and alreadyhasPermissions2 and getRational use
	 * them as indexes into permissions and as switch cases.
	 */
	public static final int PERMISSIONS_REQUEST_READ = 0;
	public static final int PERMISSIONS_WRITE_CONTACTS = 1;
	public static final int PERMISSIONS_SEND_SMS = 2;
	public static final int PERMISSION_BLUETOOTH_ADMIN = 4;
	public static final int PERMISSION_BLUETOOTH = 5;
	public static final int PERMISSION__FINE_LOCATION = 6;
	public static final int PERMISSIONS_READ_CONTACTS = 7;
	public static final int PERMISSIONS_WAKE_LOCK = 8;
	public static final int PERMISSIONS_READ_PHONE_STATE = 9;
	public static final int PERMISSIONS_GET_ACCOUNTS = 10;
	public static final int PERMISSIONS_READ_EXTERNAL_STORAGE = 11;
	public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 12;
	public static final int PERMISSIONS_INTERNET = 13;
	public static final int PERMISSIONS_REQUEST_WRITE = 14;


	/**
	 * Collection letters matched against each customer's c_flags.collection when include is -1 or
	 * 1.
	 */
	public String Flags;
	public t_DelFlag Del_Flag;
	/**
	 * The customer last written to the payment log. Log_Payment writes a new customer heading only
	 * when custno differs from it.
	 */
	public int log_custno;
	public RandomAccessFile flogstream;
	public static boolean dialog_good;
	public static double dialog_Value;
	public String inputFlagSet = "";
	public String Del_Flag_filename = "delivered.dat";
	public DecimalFormat twoPlaces = new DecimalFormat("0.00");
	public DecimalFormat threePlaces = new DecimalFormat("0.000");
	/**
	 * One stream per file slot, opened by setWeekStream.
	 */
	public RandomAccessFile[] fstream = new RandomAccessFile[5];
	/**
	 * Base path ending in "/". onCreate and getFilename build the Milk, Milk_Archive,
	 * Milk_History, Milk_SMS and log folders under it.
	 */
	public String mysdcard = Environment.getExternalStorageDirectory() + "/";
	public String bundleFilename = mysdcard + "log/Bundledata.dat";
	public String data_folder = "";
	public int custno;
	public boolean Returned_from_ThisWeekCancel = false;
	public boolean Returned_from_LastWeekCancel = false;
	public int partSent = 0;

	public int rows;
	public int lastDay;
	/**
	 * init_loading only resets the rows and nocheese counters and leaves these arrays' contents in
	 * place.
	 */
	public int[][] loading = new int[500][3];
	public int[] cheese_item = new int[100];
	public double[] cheese_weight = new double[100];
	public int nocheese = 0;
	/**
	 * Bound to the looper of the thread that creates the Application, which on Android is the main
	 * thread.
	 */
	Handler handler1 = new Handler();
	public long lastbackup_at_time =0;
	public long nextbackup_at_time =0;

	public int ReturnOnDay = 0;

	/**
	 * Indexed by daypos: 0 is Sunday, as set in onCreate.
	 */
	public String[] days = new String[]{"Sun","Mon","Tue", "Wed", "Thu", "Fri", "Sat"};
	public int daypos;

	/**
	 * It is declared with a return type, so Java treats it as an ordinary method and not a
	 * constructor. It resets these fields only when something calls it; the field initialisers
	 * above set the start values.
	 */
	public void GlobalData(){
		date1 = new int[3];  
		mysdcard = "/sdcard/";
		bundleFilename = mysdcard + "log/Bundle";
		data_folder = "";
		SERVERPORT = 55159;
		hotsync_port = -1;
		report_stuff = "";
		print_width = 2;
		print_min_length = 2;	
		print_mode = 1;
		printer = 1;	
		print_invoice = true;	
		demo_file = false;	
		day_change = false;
		enableDelivered = false;
		disable_show_collect = false;
		main_mobile = false;
		main_email = false;
		main_google_drive = false;
		datadumping = false;
		disable_edit_all = false;
		allow_edit_unsets = false;
		show_all_payments = false;
		displayHorizontal = false;
		log_outgoing_SMS_messages = true;
		issmsCapable = false;
		gotTypes = false;
		no_invoice_files = 0;	
		print_ip = "10.10.0.1";	
		fileopen = false;
		IsO2 = false;
		ExcludePaid1 = false;
		StartofWeek1 = false;
		from_delivery_list = false;
		filedate = 0;
		filesize = 0;
		max_valid = 251;
		twoPlaces = new DecimalFormat("0.00");
		threePlaces = new DecimalFormat("0.000");
		first = 0;
		last = 0;
		db_error = "";
		db_error_severity = 0;
		Returned_from_LastWeekCancel = false;
		ReturnOnDay = 0;
		Flags = "";
		inputFlagSet ="";
		display_all_items = -1;
		DoNot_Show_Email_Invoice = false;
	}
	

	public int get_lasttouched() {
		return lasttouched;
	}

	public int get_filewk() {
		return filewk;
	}

	public  int get_fileyr() {
		return fileyr;
	}

	public int get_hotsync_port() {
		return hotsync_port;
	}

	
	static public char list_char;
	public boolean from_delivery_list = false;
	/**
	 * The last customer image written by log_changes. An identical new image is not appended
	 * again.
	 */
	private byte[] out_copy = null;
	/**
	 * Rows shown by the list screens. A row with itemno -1 is a customer header, 0 is the payment
	 * row in the pay list, and other values are item numbers in the delivery list.
	 */
	public ArrayList<Order> m_orders;
	/**
	 * Copied from ywd_date.day in Set_Ywd_date.
	 */
	public int front_payday;
	public int[] date1 = new int[3];
	public t_day_week_year ywd_date; 

	/**
	 * Inserts at index after. m_orders must be non-null and after must be between 0 and its size,
	 * or ArrayList throws.
	 */
	public void addtolist(Order ord1, int after) {
		m_orders.add(after, ord1);

	}

	/**
	 * If the file cannot be opened, the stack trace is printed and the slot keeps whatever stream
	 * it held before.
	 */
	public void setWeekStream(int filno, String file) {
		try {
			fstream[filno] = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate() {

		mInstance = this;
		// Runs first so that GetYwd_date returns a value for writeBundle and readBundle.
		Set_Ywd_date();
		// Preferences are read before getFilename because no_invoice_files goes into the text it
		// returns.
		getPrefs();
		data_folder = mInstance.getApplicationContext().getFilesDir()
				.toString();

		// The static name survives while the process lives, so getFilename runs only the first
		// time, or after a restart that lost it. It runs before the storage check below and so
		// uses mysdcard's value as it is at that point.
		if (week_filename == null) {
			getFilename();
		}

		// matches takes a regex, but "/sdcard/" has no special characters, so this acts as an
		// equality test. The initial external-storage value only passes it if it is exactly that
		// path.
		if (mysdcard.matches("/sdcard/")) {
			File folder = new File(mysdcard + "Milk");
			if (!folder.exists()) {
				// When no Milk folder exists under /sdcard/, /mnt/sdcard/ is tried, and /sdcard/
				// is used again if that root does not exist. The Milk folder is then created under
				// the chosen root.
				mysdcard = "/mnt/sdcard/";
				File TestDir = new File(mysdcard);
				if (!TestDir.exists()) {
					mysdcard = "/sdcard/";
				}
				folder = new File(mysdcard + "Milk");
				if (!folder.exists())
					folder.mkdir();
			}
			if (!folder.canWrite()) {
				// fall back to the app cache when the data folder is not writable
				mysdcard = mInstance.getApplicationContext().getCacheDir()
						.toString();

			}
		}
		;
		// Set before front.mycontext and before data_folder below, which both read it.
		context = getApplicationContext();
		// what the screens need from the start: Android may restart the process in any screen, not only the launcher
		front.mycontext = context;
		try {
			// The version name goes into the subject of the debug mail that DBErrors can send.
			curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			front.BIG_ERROR("No version name");
		}
		// Null becomes "" so later string use needs no null check.
		DeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (DeviceId == null) DeviceId = "";
		issmsCapable = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).isSmsCapable();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		densityDpi = dm.densityDpi;
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Calendar gives 1 for Sunday through 7 for Saturday, so subtracting 1 gives 0–6 as an
		// index into days.
		daypos = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

		// Replaces the value set above. readBundle opens the week file at data_folder +
		// week_filename.
		data_folder = GlobalData.context.getFilesDir().toString() + "/data/";

		File folder = new File(data_folder);
		folder.mkdirs();
		db_error_severity = 0;

		super.onCreate();

		// Starts the crash reporter after the Application's own set-up has run.
		Fabric.with(this, new Crashlytics());

	}

	/**
	 * Puts the list position, the file state, the orders and the packed current customer into a
	 * Bundle, flattens it with a Parcel and writes the bytes to Bundledata.dat in the app files
	 * folder. Nothing is written unless alreadyhasPermissions2 returns true for the write-storage
	 * code, and that call can show a dialog and return false.
	 */
	public void writeBundle(Activity activity) {
		Bundle tmp = new Bundle();
		byte[] cust = new byte[1];

		// Without a loaded customer a one-byte array is stored. readBundle's length > 1 test
		// treats that as "nothing to compare".
		if (GlobalData.Weekf[0] != null && GlobalData.Weekf[0].customer != null) {
			cust = GlobalData.Weekf[0].customer.pack_data(false, (short) custno);
		} else {
			cust = new byte[1];
		}

		tmp.putBoolean("from", from_delivery_list);
		tmp.putBoolean("fileopen", fileopen);
		tmp.putBooleanArray("cust_changed", cust_changed);
		tmp.putInt("filewk", get_filewk());
		tmp.putInt("fileyr", get_fileyr());
		tmp.putInt("densityDpi", densityDpi);
		tmp.putInt("last_touched", lasttouched);
		tmp.putInt("selected", selected_position);
		tmp.putInt("lastDay", lastDay);
		tmp.putInt("custno", custno);
		// GetYwd_date must be non-null here, which Set_Ywd_date in onCreate ensures.
		tmp.putInt("dayno", GetYwd_date().day);
		tmp.putString("name", week_filename);
		tmp.putParcelableArrayList("list_data", m_orders);
		tmp.putByteArray("customer", cust);
		Parcel tmpParcel = Parcel.obtain();
		tmp.writeToParcel(tmpParcel, 0);
		if(alreadyhasPermissions2(activity,PERMISSIONS_WRITE_EXTERNAL_STORAGE)) {
			try {
				File bundleFilename = new File(getFilesDir(),
						"Bundledata.dat");
				// A directory with the file's name is deleted so that FileOutputStream can create
				// the file.
				if (bundleFilename.exists() && bundleFilename.isDirectory() ) {
					bundleFilename.delete();
					bundleFilename = new File(getFilesDir(),
							"Bundledata.dat");
				}
				FileOutputStream tmpStream = new FileOutputStream(bundleFilename);
				tmpStream.write(tmpParcel.marshall());
				tmpStream.flush();
				tmpStream.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}


	/*
	 * Restores the state saved by writeBundle and reports an error when the
	 * saved customer data differs from the customer in the week file.
	 */
	public void readBundle(Activity activity) {

		// Needs the read-storage grant; alreadyhasPermissions2 may show a dialog and return false,
		// and then nothing is restored.
		if(alreadyhasPermissions2(activity, PERMISSIONS_READ_EXTERNAL_STORAGE)) {
			byte[] mydata = new byte[0];
			File bundleFilename = new File(getFilesDir(), "Bundledata.dat");
			if(bundleFilename.exists() && bundleFilename.isDirectory() ){
				bundleFilename.delete();
				bundleFilename = new File(getFilesDir(),"Bundledata.dat");
			}
			if(!bundleFilename.exists()) return;

			if(bundleFilename.length() > 0) {
				try {
					FileInputStream tmpStream = new FileInputStream(bundleFilename);
					// The whole file is read into one array sized from the channel, so its length
					// must fit in an int.
					final int len = (int) (tmpStream.getChannel().size());
					mydata = new byte[len];
					tmpStream.read(mydata, 0, len);
					tmpStream.close();
					// a zero header means the saved state is unusable
					if (mydata[0] == 0 && mydata[1] == 0) {
						bundleFilename.delete();
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Parcel tmpParcel = Parcel.obtain();
			// unmarshall leaves the Parcel positioned at the end, so the position is reset to 0
			// before reading the Bundle back.
			tmpParcel.unmarshall(mydata, 0, mydata.length);
			tmpParcel.setDataPosition(0);
			Bundle tmp = tmpParcel.readBundle();
			tmp.putAll(tmp);
			tmpParcel.recycle();

			try {
				from_delivery_list = tmp.getBoolean("from");
				fileopen = tmp.getBoolean("fileopen");
				cust_changed = tmp.getBooleanArray("cust_changed");
				filewk = tmp.getInt("filewk");
				fileyr = tmp.getInt("fileyr");
				densityDpi = tmp.getInt("densityDpi");
				lasttouched = tmp.getInt("last_touched");
				selected_position = tmp.getInt("selected");
				lastDay = tmp.getInt("lastDay");
				custno = tmp.getInt("custno");
				week_filename = tmp.getString("name");
				// Resets ywd_date to today and then puts back the saved day, so the restored day
				// index is used even when the process restarts on a later day.
				Set_Ywd_date();
				GetYwd_date().day = (byte) tmp.getInt("dayno");
				m_orders = tmp.getParcelableArrayList("list_data");
				byte[] customer = tmp.getByteArray("customer");
				// Reopens the week file only when it was open before and is not loaded now. It
				// then compares the stored customer bytes with the file, reports when they
				// differ, and loads the customer.
				if (fileopen && Weekf[0] == null) {
					Weekf[0] = new Weekfile(0);
					Weekf[0].Openfile(data_folder + week_filename);
					// Re-read from the Bundle and written to custno. A value of 0 or below skips
					// the customer reload.
					int savedCustno = tmp.getInt("custno");
					custno = savedCustno;
					if (savedCustno > 0) {
						byte[] cust = Weekf[0].Read_Data_asString(savedCustno);
						// Compares the week file's bytes with the saved image. A placeholder image
						// of length 1 is never compared, so only a real saved customer can raise
						// the error.
						if (customer.length > 1 && !Arrays.equals(cust, customer)) {
							front.BIG_ERROR("Customer change not saved");
						}
						Weekf[0].Read_Data(savedCustno);		// the screens find this customer loaded
					}

				}
			}catch (Exception e){

			}finally {
				// Runs after success or after a swallowed exception. The early zero-header return
				// deletes the file itself.
				bundleFilename.delete();
			}
		}
	}

	public static GlobalData getInstance() {
		return mInstance;
	}

	/**
	 * Loads every saved setting from the private "PrefFile". Some defaults differ from the field
	 * initialisers: the hot sync port falls back to 55155 instead of -1, Print_Invoice to false
	 * instead of true, and ExcludePaid to true.
	 */
	public void getPrefs() {
		prefs = getSharedPreferences(get_PREF_FILE_NAME(), MODE_PRIVATE);
		user = prefs.getString("User_Name", "User");
		StartofWeek1 = prefs.getBoolean("StartofWeek", false);
		syncIP = prefs.getString("Sync_IP", "192.168.1.1");
		bt_name = prefs.getString("BT_Name", "");
		bt_add = prefs.getString("BT_Add", "");
		hotsync_port = prefs.getInt("Hotsync_port", 55155);
		print_width = prefs.getInt("Print_width", 2);
		print_min_length = prefs.getInt("Print_min_length", 2);
		print_mode = prefs.getInt("Print_mode", 1);
		printer = prefs.getInt("Print_printer", 1);
		print_ip = prefs.getString("Print_IP", "10.10.0.1");
		print_invoice = prefs.getBoolean("Print_Invoice", false);
		no_invoice_files = prefs.getInt("No_Inv_Files", 0);
		day_change = prefs.getBoolean("Day Change", false);
		enableDelivered = prefs.getBoolean("enableDelivered", false);
		disable_show_collect = prefs.getBoolean("Show_Collect", false);
		orderlists = prefs.getString("Orderlists", "");
		demo_file = prefs.getBoolean("Demo", false);
		report_stuff = prefs.getString("report_stuff", "");
		IsO2 = prefs.getBoolean("IsO2", false);
		main_mobile = prefs.getBoolean("main_mobile", false);
		main_email = prefs.getBoolean("main_email", false);
		main_google_drive = prefs.getBoolean("main_google_drive", false);
		datadumping = prefs.getBoolean("Enable_Data_Dump", false);
		disable_edit_all=prefs.getBoolean("Disable_edit_all", false);
		allow_edit_unsets=prefs.getBoolean("Allow_edit_unsets", false);
		show_all_payments = prefs.getBoolean("show_all_payments", false);

		orderlistcust = prefs.getInt("orderlistcust", 0);

		ExcludePaid1 = prefs.getBoolean("ExcludePaid", true);
		DoNot_Show_Email_Invoice = prefs.getBoolean("DoNot_Show_Email_Invoice", false);   // false does show

		store_password = prefs.getString("StorePassword" , "");
		displayHorizontal = prefs.getBoolean("displayHorizontal" , false);

	}

	public static boolean DoNot_Show_Email_Invoice;

	/**
	 * Creates the storage folders, trims Milk_Archive and picks the week file, then returns a
	 * status text. The file is the first entry listFiles returns in the Milk folder; that list is
	 * not sorted here.
	 */
	public String getFilename() {
		String ret_val = "";
		String files_in_archive = "";

		// For example, 3 gives " + 3 History" at the end of the returned text.
		if (no_invoice_files != 0)
			files_in_archive = " + " + no_invoice_files + " History";
		;

		String FilenameLocation = mysdcard;

		File folder = new File(FilenameLocation + "/" + "log");
		folder.mkdirs();


		folder = new File(FilenameLocation + "Milk_Archive");
		folder.mkdirs();
		File[] AllWeekFiles = folder.listFiles();
		if (AllWeekFiles != null) {
			Arrays.sort(AllWeekFiles);   // sorted by name, the first entries are deleted
			if (AllWeekFiles.length > 0) {
				// With 65 archive files, the loop deletes indexes 0 to 4, the five lowest names,
				// and keeps the last 60 in name order.
				if (AllWeekFiles.length > 60) {
					// keep only the last 60 files
					for (int i = 0; i < AllWeekFiles.length - 60; i++) {
						AllWeekFiles[i].delete();
					}
				}
			}
		}

		folder = new File(FilenameLocation + "Milk_History");
		folder.mkdirs();

		folder = new File(FilenameLocation + "Milk_SMS");
		folder.mkdirs();

		folder = new File(FilenameLocation + "Milk");
		folder.mkdirs();
		AllWeekFiles = folder.listFiles();
		// Without a file, the name is cleared, an empty Weekfile is installed and the start day is
		// set to 1 before returning "NO FILE".
		if (AllWeekFiles == null || AllWeekFiles.length == 0) {
			week_filename = "";
			Weekf[0] = new Weekfile(0);
			t_round.start_day = 1;
			return "NO FILE";
		}

		week_filename = AllWeekFiles[0].getName();

		filedate = AllWeekFiles[0].lastModified();
		filesize = AllWeekFiles[0].length();

		if (filesize == 0) {
			ret_val = "Zero Length File";
		} else {

			// The name needs digits at positions 2–7. A shorter or non-numeric name makes parseInt
			// or substring throw, and nothing here catches it.
			filewk = Integer.parseInt(week_filename.substring(6, 8));
			fileyr = Integer.parseInt(week_filename.substring(2, 6));
			fileyr = fileyr - 2000;
			ret_val = "Got file " + week_filename + files_in_archive;

			// Its return value is ignored. The call matters for setting t_round.start_day and for
			// its error flags, and it replaces Weekf[0] with a fresh Weekfile.
			get_week_start_day();
		}
		return ret_val;

	}

	/**
	 * Returns null until Set_Ywd_date has run.
	 */
	public t_day_week_year GetYwd_date() {
		return ywd_date;
	}


	public void Set_Ywd_date() {

		Calendar cal = Calendar.getInstance();
		// current date
		date1[0] = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and it is passed on unchanged to date_to_day_week_year.
		date1[1] = cal.get(Calendar.MONTH);
		date1[2] = cal.get(Calendar.DAY_OF_MONTH);
		ywd_date = Calendar_utils.date_to_day_week_year(date1);
		front_payday  = ywd_date.day;
	}

	/**
	 * Opens mysdcard/Milk/<week file>, which is a different folder from the data_folder copy that
	 * readBundle uses, and follows offsets in the file header to a single byte that it stores in
	 * t_round.start_day. Every int read is passed through ByteSwapper.swap before use. Any
	 * exception, or counts outside 1–15000, leads to a return of 1.
	 */
	public byte get_week_start_day() {
		int offsets, customers;
		int customer_offset;
		int data_offset;

		try {
			String datafile = mysdcard + "Milk/" + week_filename;

			RandomAccessFile fstream = new RandomAccessFile(datafile, "rw");
			fstream.seek(0x44);
			offsets = fstream.readInt();
			offsets = ByteSwapper.swap(offsets);

			fstream.seek(0x08);
			customers = fstream.readInt();
			customers = ByteSwapper.swap(customers);

			// Either count outside 1 to 15000 sets severity 1 with "ALL!" as the location, and the
			// method falls through to return 1.
			if (customers < 1 || (customers > 15000) || offsets < 1
					|| (offsets > 15000)) {
				db_error_severity = 1;
				db_error = "ALL!";
			} else {

				customers = customers + 100;
				offsets = offsets - 1;
				// offsets is reduced by 1 and used as an index into a table of 4-byte entries at
				// 0x190. A stored value of 3 gives 0x190 + 8 = 0x198.
				customer_offset = 0x190 + 4 * offsets;
				fstream.seek(customer_offset);// position file before offset to
												// start reading

				int off = fstream.readInt();
				data_offset = ByteSwapper.swap(off);

				off = fstream.readInt();
				// The swapped value is discarded. The read only moves the file position on by four
				// bytes.
				ByteSwapper.swap(off);

				// customers already includes the added 100. For 50 customers this seeks to
				// data_offset + 152 * 4 + 3 = data_offset + 611, and after the two bytes and the
				// 102 skipped bytes the start day is read at data_offset + 715.
				fstream.seek(data_offset + (customers + 2) * 4 + 3);

				fstream.readByte();
				fstream.readByte();
				fstream.skipBytes(102);
				// read start day of week
				Weekf[0] = new Weekfile(0);
				byte start_day = fstream.readByte(); // t_round.start_day

				t_round.start_day = start_day;

				fstream.close();
				return t_round.start_day;
			}

		} catch (Exception e) {
		}
		return 1;

	}

	/**
	 * Appends a line with a timestamp and the given text to log/<week file>.html, with a customer
	 * heading only when custno has changed since the last entry. It then forces a log_changes
	 * dump. Write failures are logged and otherwise ignored.
	 */
	public void Log_Payment(String thru) {

		try {
			String logFileName = mysdcard + "/log/" + week_filename + ".html";
			File logFile = new File(logFileName);
			boolean logFileExists = logFile.exists();

			FileWriter tmpStream = new FileWriter(logFileName, true);
			// The HTML preamble is written only when the log file is first created. Later calls
			// append to it.
			if(!logFileExists) {
				tmpStream.write("<!DOCTYPE html><html><body>");
			}

			if (custno != log_custno) {
				// The heading shows the customer number relative to Cust_Min, so Weekf[0].customer
				// must already be loaded.
				tmpStream.write("<br>" + (custno - Weekf[0].Cust_Min()) + " - "
						+ Weekf[0].customer.getnicename() + "<br>");
			}
			log_custno = custno;
			Calendar cal1 = Calendar.getInstance();
			Date currentLocalTime = cal1.getTime();
			// The pattern gives month, day, hour and minute, with an underscore between the date
			// and time parts.
			SimpleDateFormat date = new SimpleDateFormat("MMdd_HHmm");
			String localTime = date.format(currentLocalTime);

			tmpStream.write("          " + localTime + " - " + thru + "<br>");
			tmpStream.flush();
			tmpStream.close();

			log_changes(true);


		} catch (IOException e) {
			Log.e("Log_Payment","Log write failed: " + e.toString());
		}
	}

	/**
	 * Works only while datadumping is set. It appends the packed image of the customer in
	 * savecustno plus an 8-byte millisecond timestamp to log/<week file>.dump. Without forced, it
	 * dumps only when a different customer was saved and changed. Weekf[0] must be non-null.
	 */
	public void log_changes(boolean forced) {

		if(null == Weekf[0].customer) return;
		if (datadumping == true) { // RUNNING auto dump
			if (forced == true
					|| (Weekf[0].savecustno > 0 && Weekf[0].savecustno != custno && Weekf[0].customer.changed)) {

				byte[] tmp = Weekf[0].customer.pack_data(true, (short)Weekf[0].savecustno);
				// Skips the write when the image is identical to the last one written, so repeated
				// forced calls for an unchanged customer add nothing.
				if (out_copy == null || (!Arrays.equals(tmp, out_copy))) {
					try {

						out_copy = tmp;
						flogstream = new RandomAccessFile(mysdcard + "/log/"
								+ week_filename + ".dump", "rw");
						flogstream.seek(flogstream.length());
						flogstream.write(tmp);
						long datetime = Calendar.getInstance()
								.getTimeInMillis();
						flogstream.writeLong(datetime);
						flogstream.close();
					} catch (IOException e) {
						Log.e("Log Changes", "Log write failed: " + e.toString());
					}
				}

			} else {
				return;
			}
		}
	}

	/**
	 * Checks that a two-row step stays inside the list. With 6 rows, lasttouched 0 to 3 can move
	 * forward but 4 cannot, since 4 < 6 - 2 is false.
	 */
	public boolean inBounds(int direction) {
		if (direction == +1) {
			if (lasttouched < (m_orders.size() - 2))
				return true;
		} else if (direction == -1) {
			if (lasttouched >= 1)
				return true;
		}
		return false;
	}

	/**
	 * Steps by two, which keeps lasttouched on header rows when the list alternates header and
	 * payment rows as get_Payment_line builds them.
	 */
	public boolean incdec(int direction) {
		if (inBounds(direction)) {
			if (direction == +1) {
				lasttouched = lasttouched + 2;
			} else
				lasttouched = lasttouched - 2;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous or next customer in the pay list that still owes money.
	 * 
	 * @param direction +1 for next, -1 for previous
	 */
	public void getNextPayListCustomer(int direction) {
		// The loop stops at the first row that is not a header, or at the first customer who owes
		// more than 0.01. When the week is absent only bfwd counts; otherwise it is the week total
		// plus bfwd minus paid. With total 12.50, bfwd 3.00 and paid 15.50 the result is 0, so the
		// search goes on.
		int start = lasttouched;
		while (incdec(direction) == true) {
			if (m_orders.get(lasttouched).itemno != -1) {
				// not a customer header line
				return;
			}
			custno = m_orders.get(lasttouched).Custno;
			Weekf[0].Read_Data(custno);

			if ((Weekf[0].customer.week[1] == null && Weekf[0].customer.c_money.bfwd > 0.01)
					|| (Weekf[0].customer.week[1] != null && Weekf[0].customer.week[1]
							.getThisWeeksTotal() + Weekf[0].customer.c_money.bfwd
							- Weekf[0].customer.c_money.paid > 0.01)) {
				return;
			}

		}
		// nobody further owes: stay on the customer we started from
		lasttouched = start;
		// The loop left another customer loaded, so the start customer is read again.
		custno = m_orders.get(start).Custno;
		Weekf[0].Read_Data(custno);
	}

	/**
	 * Builds the pay-list rows for custno: a header row and a payment row, or an empty list when
	 * the customer is filtered out. A blank t_customer is installed first, so a failed Read_Data
	 * leaves no data from the previous customer. The filters are a leading "*" in the name, a
	 * pending db error, config bit 5, hidden email-invoice customers, the include/Flags test and,
	 * when asked, the paid filters.
	 */
	public ArrayList<Order> get_Payment_line( boolean filterPaid) {
		ArrayList<Order> tmp_order_list = new ArrayList<Order>();

		Weekf[0].customer = new t_customer(Weekf[0], 0);

		if (!Weekf[0].Read_Data(custno) ||
				Weekf[0].customer.getname1().startsWith("*")  // customer is no longer a customer
		   ){

			return tmp_order_list;
		}
		if(db_error_severity > 0){
			return tmp_order_list;
		}

		if (Weekf[0].checkbit(Weekf[0].customer.g_flags.Configbits[1], 5)){
			return tmp_order_list;
		}
		if(DoNot_Show_Email_Invoice && Weekf[0].customer.isEmail_Invoice()){
			return tmp_order_list;
		}

		String custCol = Character.toString(Weekf[0].customer.c_flags.collection);

		boolean retval = false;

		switch (include) {
		case -1:
			retval = !Flags.contains(custCol);
			break;
		case 0:
			retval = true;
			break;
		case 1:
			if (Flags.contains(custCol))
				retval = true;
			else
				return tmp_order_list;
			break;
		case 2:
			retval = true;
			break;
		}

		if ((Weekf[0].customer.week[1] != null)) {

			double total;

			total = (Weekf[0].customer.week[1].getThisWeeksTotal() + Weekf[0].customer.c_money.bfwd)
					- Weekf[0].customer.c_money.paid;

			// The paid filters apply only when this week's data exists. With StartofWeek1 a
			// customer is dropped when bfwd is below 0.01, when the total is below 0.01 or when
			// any payment above 0.01 was made. Otherwise ExcludePaid1 drops totals below 0.01.
			if (filterPaid) {
				if (StartofWeek1) {
					if (Weekf[0].customer.c_money.bfwd < 0.01) {
						return tmp_order_list;
					}
					if (total < 0.01 || Weekf[0].customer.c_money.paid > 0.01) {
						return tmp_order_list;
					}
				} else if (ExcludePaid1 && total < 0.01) {
					// exclude paid from list
					return tmp_order_list;
				}
			}

		}

		// The loop runs once at most: the break at the end stops it, and the break at the top
		// skips row building when the include test failed.
		while (true) {

			if (!retval)
				break;

			Order order = new Order();
			order.Custno = custno;     // stash ref to customer here!!
			order.itemno = -1;
			String tmp_string;

			// Name, then the number relative to Cust_Min and the collection letter. custno 1105
			// with Cust_Min 1000 and letter 'A' gives " (105A)".
			tmp_string = Weekf[0].customer.getname1()
					+ " (" + (custno - Weekf[0].Cust_Min()) + Weekf[0].customer.c_flags.collection + ")"
			;
			order.line[0] = tmp_string;

			tmp_string = Weekf[0].customer.getname2();

			if (tmp_string.startsWith("*")){
				tmp_string = " ";
			}
			tmp_string = tmp_string + Weekf[0].customer.getServices();

			if (tmp_string.length() >= 0) {
				order.line[1] = tmp_string;
			} else {
				order.line[1] = " ";
			}

			// Cancel slots 1 to 3 fill line[3] to line[5]. Text containing "NO DEL" loses its
			// first seven characters, and a leading "g" marks a cancel changed since the file was
			// loaded.
			for (int cancel = 1; cancel < 4; cancel++) {
				if (Weekf[0].customer.c_cancel_Data[cancel] != null) {
					if (Weekf[0].customer.c_cancel_Data[cancel].cancel_set) {
						tmp_string = Calendar_utils.Cancel_Line(cancel);
						if( tmp_string.contains("NO DEL"))
						{
							tmp_string = tmp_string.substring(7);
						}

						if (Weekf[0].customer.wasCancelChanged(cancel)) {
							order.line[cancel + 2] = "g".concat(tmp_string);
						} else {
							order.line[cancel + 2] = tmp_string;
						}
					}
				}
			}

			tmp_order_list.add(order);

			Order order2 = new Order();
			order2.Custno = custno;  // stash ref to customer here!!
			order2.itemno = 0; 		// line showing the payment
			// itemno 0 marks the payment row. Its line[1] holds "g" when the payment was changed
			// and "" otherwise.
			tmp_string = Weekf[0].customer.payment_line(StartofWeek1);
			order2.line[0] = tmp_string;
			if (Weekf[0].customer.wasPaymentChanged()) {
				order2.line[1] = "g";

			} else {
				order2.line[1] = "";
			}

			tmp_order_list.add(order2);
			break;

		}

		return tmp_order_list;

	}

	/**
	 * Returns name2 and services, with a money summary appended unless the customer is a hidden
	 * email-invoice customer or a multi-day payer. Unpaid customers get " - Bfwd x / Total y",
	 * where y is bfwd plus this week's total: bfwd 3 and a week of 12.5 give " - Bfwd 3.00 / Total
	 * 15.50". Otherwise the payment line is appended only if no tab remains in it.
	 */
	public String get_totals_line() {

		// Holds this week's total, not the brought-forward amount, which is read from
		// c_money.bfwd.
		double bfwd;
			Boolean SkipThis = false;


		String tmp_string = Weekf[0].customer.getname2();
		if (tmp_string.startsWith("*")){
			tmp_string = " ";
		}
		tmp_string = tmp_string + Weekf[0].customer.getServices();
		bfwd = 0.;
		if (Weekf[0].customer.week[1] != null) {
			bfwd = Weekf[0].customer.week[1].getThisWeeksTotal();
		}

		if(DoNot_Show_Email_Invoice && Weekf[0].customer.isEmail_Invoice()){
				SkipThis = true;
		}

		if(!SkipThis && Weekf[0].customer.isMulti_Day_Payer()) {
				SkipThis = true;
		}

		if(!SkipThis)
				if (Weekf[0].customer.c_money.paid < 0.01) {
					tmp_string = tmp_string
							+ " - Bfwd "
							+ String.format("%.2f",Weekf[0].customer.c_money.bfwd)
							+ " / Total "
							+ String.format("%.2f",Weekf[0].customer.c_money.bfwd + bfwd);

				} else {
					String sline = Weekf[0].customer.payment_line(false);
					// A payment line containing "\tP" has all its tabs removed, so it passes the
					// no-tab test below; other lines with a tab are left out.
					if (sline.contains("\tP")) {
						sline = sline.replace("\t", "");
					}
					if (!sline.contains("\t")) {
						tmp_string = tmp_string + " - "
								+ sline;
					}
				}

		return tmp_string;

	}

	/**
	 * Uses square brackets when c_location_offset is above 0 and round ones otherwise, around the
	 * number relative to Cust_Min followed by the collection letter.
	 */
	public String get_title_line(){
		String tmp_string ;

		if(Weekf[0].customer.c_location_offset > 0) {
			tmp_string = Weekf[0].customer.getname1()
					+ " [" + (custno - Weekf[0].Cust_Min()) + Weekf[0].customer.c_flags.collection + "]"
			;
		}else{
			tmp_string = Weekf[0].customer.getname1()
					+ " (" + (custno - Weekf[0].Cust_Min()) + Weekf[0].customer.c_flags.collection + ")"
			;
		}

		return(tmp_string);
	}


	/**
	 * Builds the delivery rows for custno on the current day: one header with title, totals,
	 * details and cancel lines, then one row per item due that day. It marks the customer in
	 * cust_changed when a cancel changed or when any item's colour is not "b". Weekf[0].customer
	 * must be loaded and cust_changed must be large enough for custno.
	 */
	public ArrayList<Order> get_Delivery_line() {
		String tmp_string;

		ArrayList<Order> todays_orders = new ArrayList<Order>();

		// ywd_date.day counts from 1, and the quantity and cash-day arrays are zero-based, so 1 is
		// subtracted.
		int dayYmd = GetYwd_date().day - 1;

		Order order = new Order();
		order.Custno = custno;     // stash ref to customer here!!
		order.itemno = -1;

		String tmp_3 = get_title_line();
		order.line[0] = tmp_3;  // TOP LINE 
		order.man = Weekf[0].customer.c_flags._Man;

		if(null == Weekf[0].customer.week[1]){
			// An empty week is created so that get_totals_line and the item loop below have data
			// to read.
			Weekf[0].customer.week[1] = new t_week_data(Weekf[0]);  
		}
		tmp_3 = get_totals_line();
		if (tmp_3.length() >= 0) {
			order.line[1] = tmp_3;
		}

		tmp_3 = Weekf[0].customer.getdetails();

		if(tmp_3.length() != 0){
			order.line[2] = tmp_3;
		}

		for (int i = 1; i < 4; i++) {
			if (Weekf[0].customer.c_cancel_Data[i] != null) {
				if (Weekf[0].customer.c_cancel_Data[i].cancel_set) {
					tmp_string = Calendar_utils.Cancel_Line(i);
					if( tmp_string.contains("NO DEL"))
					{
						tmp_string = tmp_string.substring(7);
					}

					if (Weekf[0].customer.wasCancelChanged(i)) {
						order.line[i + 2] = "g".concat(tmp_string);
						cust_changed[custno] = true;
					} else {
						order.line[i + 2] = tmp_string;
					}
				}
			}
		}

		todays_orders.add(order);

		boolean itemOutputToday;

		if (Weekf[0].customer.week[1] != null) {
			for (int z = 0; z < Weekf[0].customer.week[1].getN_items(); z++) {

				// cash items are shown on their cash day, others when delivered today
				if (Weekf[0].customer.isCash_Item(1, z)) {
					itemOutputToday = Weekf[0].customer.week[1].items[z].cash_day == dayYmd;
				} else {
					itemOutputToday = Weekf[0].customer.getQuantonDay(1, z, dayYmd) != 0;
				}

				if (itemOutputToday) {
					Order itemOrder = new Order();
					itemOrder.Custno = custno;     // stash ref to customer here!!
					// Keeping the item number lets the screen find the item again when its
					// quantity is edited.
					itemOrder.itemno = z; // save item number as will need to have
										// special action if a quantity
										// changes
					order.man = Weekf[0].customer.c_flags._Man;

					itemOrder.line[0] = Weekf[0].customer.getDelivery_Line_onDay(1, z, dayYmd, Weekf[0].stock);

					// line[1] holds a one-letter colour code from delivery_line_colour.
					itemOrder.line[1] = delivery_line_colour(z, dayYmd);

					if (!itemOrder.line[1].startsWith("b")) {
						cust_changed[custno] = true;
					}
					todays_orders.add(itemOrder);
				}
			}
		}

		return todays_orders;

	}


	/**
	 * Returns a colour letter for one item on day dayf. The checks run in order: "u" while inUTFN
	 * is set, "g" when the item changed that day, then "r" when there is no previous week, the
	 * item is beyond last week's items, the day's quantity differs from last week's, the standing
	 * order changed or config bit 6 is set. Otherwise it returns "b". An item with quantity 1 last
	 * week and 2 this week on that day gives "r".
	 */
	public String delivery_line_colour(int item, int dayf) {
		if(Weekf[0].customer.inUTFN) return "u";

		if (Weekf[0].customer.week[1].items[item].changed(dayf)) {
			return "g";
			// changed since original from DB
		}

		if (Weekf[0].customer.week[0] == null)	 
		
			return "r";

		if (item < Weekf[0].customer.week[0].getN_items()) {
			if (Weekf[0].customer.week[0].items[item].quant[dayf] != Weekf[0].customer.week[1].items[item].quant[dayf]) {
				return "r";
			}

		} else {
			// item not in last week
			return "r";
		}

		if (Weekf[0].customer.d_flags.standing_order_changed > 0) {
			return "r";
		}

		if (Weekf[0].checkbit(Weekf[0].customer.g_flags.Configbits[1], 6)) {
			return "r";
		}
		return "b";
	}


	/**
	 * Trims data and adds the prefix only when something is left that does not start with "*".
	 * ("Note: ", " gate ") gives "Note: gate", and null, blank or "*x" give "".
	 */
	public String addString(String prefix, String data) {

		if (data == null)
			return "";
		data = data.trim();
		if (data.length() > 0 && !data.startsWith("*")) {
			return prefix + data;
		} else {
			return "";
		}
	}

	public void init_loading() {
		rows = 0;
		nocheese = 0;
	}

	/**
	 * Scrolls so that pos is shown, posting the work to run after the current layout pass. With 20
	 * rows, first 5 and last 9 (five visible), pos 3 takes the first branch, pos 12 the second (12
	 * < 15), and pos 17 the bottom branch.
	 */
	public static void ensureVisible(final ListView listView, final int pos) {
		if (listView == null)
			return;
		// position out of range
		if ((pos < 0) || (pos >= listView.getCount())) {
			return;
		}
		if (pos < first) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(pos, 10);
				}
			});

		} else if (pos < listView.getCount() - (last - first + 1)) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(pos, 10);
				}
			});
		} else {

			// The bottom branch switches the list to stack from the bottom with always-scroll
			// transcript mode, and nothing here switches it back.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setStackFromBottom(true);

			listView.post(new Runnable() {
				@Override
				public void run() {

					listView.requestFocusFromTouch();
					listView.setSelection(pos);
					listView.requestFocus();
				}
			});

		}

	}


	/**
	 * Fills all with the Milk_Archive files sorted by name in descending order, so all[0] has the
	 * highest name.
	 */
	public void sortFiles() {
		final File folder;

		folder = new File(mysdcard + "Milk_Archive/");

		all = folder.listFiles();
		Arrays.sort(all);
		// reverse so the newest name comes first
		for (int i = 0; i < (all.length / 2); i++) {
			final File temp = all[i];
			all[i] = all[all.length - i - 1];
			all[all.length - i - 1] = temp;
		}
	}


	public File[] all;


	/**
	 * Attaches the current week file and up to three of the highest-named archive files (size - 1)
	 * to a multi-file send intent and opens a chooser. The chooser is started with NEW_TASK from
	 * front.mycontext.
	 */
	public void Email_Steve_Files() {

		int size = 4;
		sortFiles();

		File file = new File(mysdcard + "/Milk/" + week_filename);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(file));

		if (all != null) {
			for (int i = 0; i < size - 1; i++) {
				if (i < all.length)
					uris.add(Uri.fromFile(all[i]));
			}
		}
		Intent newv = new Intent(Intent.ACTION_SEND_MULTIPLE);
		newv.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		newv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newv.setType("*/*");
		newv.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "alex@support.example" });

		newv.putExtra(Intent.EXTRA_SUBJECT,
				"Weekfile from Android" + " - Milk version " + curVersion);
		newv.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		Intent chooser = Intent.createChooser(newv, "Send mail...");
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		front.mycontext.startActivity(chooser);
	}




	/**
	 * Shows a non-cancelable dialog for the pending db error and clears the error. It returns true
	 * when a dialog was shown, and also when the context is null, which shows nothing and keeps
	 * the error. It returns false when there is no error.
	 */
	public boolean DBErrors(Context con){

		 String message = "";
		 String title = "";

		 String backupMessage = "";
		 String hotsyncMarker = "";
		 final Context context = con;
		 if(null == context) return true;

		if (!db_error.isEmpty()) {

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			// Cleared so that sortFiles refills it with the current archive list.
			all = null;

			sortFiles();
			backupMessage = all.length > 0 ? all[0].getName() : "";
			hotsyncMarker = mysdcard + "Milk_SMS/Last_Hotsync";
			// File.lastModified returns 0 when the marker file does not exist, so any archive then
			// counts as newer than the last hot sync.
			long hotsync_datetime = new File(hotsyncMarker).lastModified();
			// A recovery button is offered only when the highest-named archive starts with the
			// same seven characters as the week file, is newer than the hot sync marker and is
			// less than 3 hours old.
			if (backupMessage.length() >= 7 && week_filename.length() >= 7 && week_filename.substring(0, 7).matches(backupMessage.substring(0, 7)) == true) {
				long modDate = all[0].lastModified();
				if (modDate > hotsync_datetime) {
					Calendar now = Calendar.getInstance();
					long milliseconds = now.getTimeInMillis() - modDate;

					// The age is split into whole hours and leftover minutes: 9,300,000 ms is 9300
					// s or 155 min, which gives 2 hours 35 minutes and the button "Recover file
					// from 2 Hours 35 Mins ago".
					long seconds = milliseconds / 1000;
					long minutes = seconds / 60;
					seconds = seconds - 60 * minutes;
					long hours = minutes / 60;
					minutes = minutes - 60 * hours;

					if (hours < 3) {
						backupMessage = "Recover file from " + (int)hours + " Hours " + (int)minutes + " Mins ago";
					}
					else {
						backupMessage = "";
					}
				} else {
					backupMessage = "";
				}
			} else {
				backupMessage = "";
			}

			message =  "";
			switch (db_error_severity) {
				case 0:
					break;
				case 1:
					title = "SEVERE DATA ERROR!";
					message = "If unsure Do Nothing & Record Changes on Paper."
							+ "\r\n"
							+ "\r\n"
							+ "THIS FILE WILL CRASH HOTSYNC but might NOT transfer some changes do check hot sync log."
							+ "\r\n"
							+ "\r\n"
							+ "EMAIL ALEX WEEKFILE - NOW!";
					break;
				case 2:
					title = "Warning DATA ERROR!";
					message = "Did best Efforts repair" + "\r\n" + "Try to redo edits";
					break;
				case 3:
					title = "Program ERROR!";
					message = "Please remember what you did, then send Alex Weekfile and contact him!";
			}

			alert.setCancelable(false);
			alert.setTitle(title);
			// Severity 3 has no corrupt-customer location, so only its message is shown.
			if (db_error_severity != 3) {
				alert.setMessage("Corrupt Data @ Cust = " + db_error + "\r\n\r\n" + message);
			} else {
				alert.setMessage(message);
			}

			alert.setNegativeButton("Email Alex Debug Info", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Email_Steve_Files();
				}

			});
			if(!backupMessage.isEmpty()){
				alert.setNeutralButton(backupMessage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Started from the Application, which has no task of its own, so NEW_TASK
						// is added. The extra asks the backup screen to work on the swap file.
						Intent myvw = new Intent(context,
								View_Auto_Backup.class);
						myvw.putExtra("Swapfile", true);
						myvw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(myvw);
					}

				});
			}

			// Copied now because db_error_severity is reset to 0 below, before the user can tap
			// the button. Severity 1 ends the process on OK.
			final int severity = db_error_severity;
			alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int whichButton) {
					if (severity == 1) {
						System.exit(0);
					} else {
						dialog.cancel();
					}
				}
			});

			AlertDialog alert1 = alert.create();

			alert1.show();
			db_error_severity = 0;
			db_error = "";
			return true;

		}

		return(false);
	}

	/**
	 * Uses severity 3 and "-" as the location so that DBErrors shows the program-error text.
	 */
	public void display_program_error(Context con) {
		db_error_severity = 3;
		db_error = "-";

		DBErrors(con);
	}

	/**
	 * Position -1 or the current position changes nothing. Otherwise the static selection and
	 * lasttouched move to the new row, and both the old and new rows are redrawn in DelList2's
	 * adapter.
	 */
	public void setSelectedPosition(int position, View viewOfError) {

		if (position != -1 && position != GlobalData.selected_position) {
			// -1 leaves the current selection unchanged
			int oldposition = GlobalData.selected_position;
			GlobalData.selected_position = position;
			lasttouched = position;
			if (oldposition != -1) {
				DelList2.m_adapter.notifyItemChanged(oldposition);
			}
			DelList2.m_adapter.notifyItemChanged(position);
		}
	}

	public int getGoodOwner(int position) {
		// walk back to the owning header line (itemno == -1) or return -1
		int retval = -1;  // not a set with an owner

		// Rows [-1, 3, 5, -1, 2] with position 2 walk back to index 0 and return 0, and position 4
		// returns 3. Each success also selects the header found. If row 0 is reached and is not a
		// header, the result is -1.
		if (position == -1 ) return(retval);
		if (m_orders == null) return(retval);
		if (!(0 <= position &&
				position < m_orders.size())) return(retval);

		int item_pos = position;
		while(item_pos > 0) {
			if (m_orders.get(item_pos).itemno != -1) {
				item_pos--;
			} else {
				break;
			}
		}
		if(m_orders.get(item_pos).itemno != -1) {
			retval = -1;
		} else {
			retval = item_pos;
			setSelectedPosition(item_pos, null);
		}

		return(retval);
	}

	/**
	 * Filled lazily by getPermissions and indexed by the PERMISSIONS_* codes.
	 */
	public String[] permissions= new String[15];


	public boolean[] permission_granted = new boolean[15];


    /**
     * Returns true at once below API 23 or when the permission is granted. Otherwise it shows a
     * rationale dialog, waits in a nested loop for the answer and returns false.
     */
    public boolean alreadyhasPermissions2(Activity thisActivity, int PERMISSIONS_REQUESTED) {
        // The table is filled on first use, when the requested slot is still empty.
        if(permissions[PERMISSIONS_REQUESTED] == null) getPermissions() ;

			String _permission;
			_permission  = permissions[PERMISSIONS_REQUESTED];
		    if(Build.VERSION.SDK_INT < 23) { return(true); }

			if (ActivityCompat.checkSelfPermission(thisActivity, _permission )
					!= PackageManager.PERMISSION_GRANTED) {

				AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
				builder.setTitle("Milk 2.3");
				builder.setCancelable(false);

				builder.setIcon(R.drawable.icon);
				builder.setMessage(getRational(PERMISSIONS_REQUESTED ) + "\r\n\r\n" +  "Please accept then retry function.");
				final String perm = _permission;
				final int PERMISSION = PERMISSIONS_REQUESTED;
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(thisActivity,
										new String[]{perm},
										PERMISSION);
								dialog.dismiss();
								// The throw leaves the nested Looper.loop below. The request
								// itself completes later, through the activity's permission
								// callback.
								throw new RuntimeException();
							}

						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								throw new RuntimeException();
							}
						});
				builder.create().show();
				// Looper.loop blocks here while the dialog is up and ends through the
				// RuntimeException that either button throws. The method then returns false, so the
				// caller must retry after the user answers.
				try {
					Looper.loop();
				} catch (RuntimeException e2) {
					;
				}
				return false;
			}
		return true;
	}

	/**
	 * Fills slots 0–13. Slots 0 and 11 hold the same read-storage permission, so code 0 and code
	 * 11 check the same grant.
	 */
	public void getPermissions(){

		permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
		permissions[1] = Manifest.permission.WRITE_CONTACTS;
		permissions[2] = Manifest.permission.SEND_SMS;
		permissions[3] = Manifest.permission.CALL_PHONE;
		permissions[4] = Manifest.permission.BLUETOOTH_ADMIN;
		permissions[5] = Manifest.permission.BLUETOOTH;
		permissions[6] = Manifest.permission.ACCESS_FINE_LOCATION;
		permissions[7] = Manifest.permission.READ_CONTACTS;
		permissions[8] = Manifest.permission.WAKE_LOCK;
		permissions[9] =  Manifest.permission.READ_PHONE_STATE;
		permissions[10] = Manifest.permission.GET_ACCOUNTS;
		permissions[11] = Manifest.permission.READ_EXTERNAL_STORAGE;
		permissions[12] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		permissions[13] = Manifest.permission.INTERNET;

	}

	/**
	 * Returns the rationale for a request code, or "Permission Message not found!" for codes
	 * without a case.
	 */
	public String getRational(int PERMISSIONS){
		String retval = "";
		switch(PERMISSIONS) {
			case PERMISSIONS_REQUEST_READ:
				retval = "You will be asked for permission for READ / WRITE access" + "\r\n" +
						"to the following data folders " + "\r\n" + "\r\n" +
						"/Milk" + "\r\n" +
						"/Milk_Archive" + "\r\n" +
						"/Milk_History" + "\r\n" +
						"/Milk_SMS" + "\r\n" +
						"/log" + "\r\n" +
						"\r\n" +
						"Will not access Photos, Media etc.";
				break;
			case PERMISSIONS_WRITE_CONTACTS:
				retval = "You will be asked for permission for WRITE CONTACTS" + "\r\n" + "\r\n" +
						"When phone is set to business primary mobile - it needs this to add customers to your contacts - so if someone calls you know who's calling.";
				break;
			case PERMISSIONS_SEND_SMS:
				retval = "You will be asked for permission to Send SMS even if you don't have a SIM.";
				break;
			case PERMISSION_BLUETOOTH_ADMIN:
				retval = "You will be asked for permission for ADMIN of BLUETOOTH" + "\r\n" +
						"to the allow the selection of your BT Printer even if you don't have a BT Printer.";
				break;
			case PERMISSION_BLUETOOTH:
				retval = "You will be asked for permission to access your BLUETOOTH Printer even if you don't have a BT Printer.";
				break;
			case PERMISSION__FINE_LOCATION:
				retval = "You will be asked for permission to your GPS FINE LOCATION." + "\r\n" +
						"This is required to get a GPS fix but also" + "\r\n" +
						"has access to WIFI!! WHY?? Don't know.";
				break;
			case PERMISSIONS_READ_CONTACTS:
				retval = "You will be asked for permission for READ CONTACTS" + "\r\n" + "\r\n" + "When phone is set to business primary mobile - it needs this to add customers to your contacts - so if someone calls you know who's calling.";
				break;
			case PERMISSIONS_WAKE_LOCK:
				retval = "You will be asked for permission to keep your Phone Awake whilst your SMSs are sent.";
				break;
			case PERMISSIONS_READ_PHONE_STATE:
				retval = "You will be asked for permission to READ PHONE STATE this is needed to send SMS messages.";
				break;
			case PERMISSIONS_GET_ACCOUNTS:
				retval = "You will be asked for permission to READ PHONE Accounts this is needed send data to Google Drive.";
				break;
			case PERMISSIONS_READ_EXTERNAL_STORAGE:
				retval = "You will be asked for permission to READ_EXTERNAL_STORAGE this is needed to read Saved Data in Folder /log.";
				break;
			case PERMISSIONS_WRITE_EXTERNAL_STORAGE:
				retval = "You will be asked for permission to WRITE_EXTERNAL_STORAGE.  This happens very infrequently but is needed to " +
						"Write App Data into Folder '/log' when more memory is needed by other Apps.";
				break;
			case PERMISSIONS_INTERNET:
				retval = "You will be asked for permission to access the INTERNET.  Is needed to send Debug information to Google " +
						"and to download Demo data.";
				break;
			default: retval =  "Permission Message not found!";
		}

		return(retval);
	}

	/**
	 * Returns cust when Read_Data loads it and 0 otherwise. It also returns 0 when the file's list
	 * has exactly one entry whose first pair is 1 and 10. The Cust_Min result is not used.
	 */
	public int check_if_list_good(int cust) {
		Weekf[0].Cust_Min();
		cust= Weekf[0].Read_Data(cust)?cust:0;
		if ( Weekf[0].list.no_entries == 1){
			if(Weekf[0].list.data[0][0] == 1  ) {
				if( Weekf[0].list.data[0][1] == 10) {
					cust = 0;
				}
			}
		}
		return(cust);
	}

	public String get_PREF_FILE_NAME() {
		return PREF_FILE_NAME;
	}

	/**
	 * encodeparams maps each character at a position in cc0 to the character at the same position
	 * in cc2.
	 */
	String cc0 = "0123456789:@ABCDEFGH.,IJKLMNOP-Q+R*STUVWXYZabcdefghijklmnopqrstuvwxyz&?= ";
	String cc2 = "0A1a2B3b4C5c6D7d8E9e:;@FGH.,IfJgKhLiMjNkOlPm-Q$R*SnToUpVqWrXsYtZuvwxyz~\\/";

	public String encodeparams(String txtbuf){
		// Base64 encode, then map each character from cc0 to cc2; empty result if a character is not in cc0

		byte[] encoded = Base64.encode(txtbuf.getBytes(), Base64.NO_WRAP);
		String tmp2 = "";
		String tmp3 = "";
		for(int j = 0;j < encoded.length; j++) {
			int result = cc0.indexOf(encoded[j]);
			if (result  > -1) {
				tmp3 += cc2.charAt(result);
			} else {
				return(Uri.encode(tmp2,"UTF-8"));
			}
		}
		tmp2 = tmp3;
		return(Uri.encode(tmp2,"UTF-8"));
	}

	/**
	 * Read from the display metrics in onCreate, then saved and restored by the bundle methods.
	 */
	public static int densityDpi;

	/**
	 * Read from the package info in onCreate and used in the debug mail subject.
	 */
	public static String curVersion;

	/**
	 * Pads intxt with spaces to maxl_line_text for 'R' (right) and for any other type (left). 'C'
	 * puts (maxl - length) / 2 spaces in front and adds nothing after. Justify('C', "Milk", 10)
	 * gives three spaces then "Milk", and 'R' gives six.
	 */
	public String Justify(char type, String intxt, int maxl_line_text) {

		if (intxt.length() > maxl_line_text) {
			// Text longer than the limit is cut to one character less than the limit:
			// "ABCDEFGHIJKL" with limit 10 becomes "ABCDEFGHI", which 'R' then pads with one
			// space.
			intxt = intxt.substring(0, maxl_line_text - 1);
		}
		;
		String str = "";
		switch (type) {
		case 'C':
			for (int o = 0; o < (maxl_line_text - intxt.length()) / 2; o++) {
				str += " ";
			}
			str += intxt;
			break;
		case 'R':
			for (int o = 0; o < maxl_line_text - intxt.length(); o++) {
				str += " ";
			}
			str += intxt;
			break;
		default: // left
			str += intxt;
			for (int o = 0; o < maxl_line_text - intxt.length(); o++) {
				str += " ";
			}
			break;

		}
		return str;
	}

}
