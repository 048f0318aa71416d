/*
 * Builds one customer's delivery note or receipt for the current day from the week data in
 * app().Weekf[0] and sends it the way the "dest" intent extra picks: an SMS text file handed to
 * ScrollPage, an HTML file shown in HelloWebView, or printer text placed in GlobalData.bt_output
 * for BT_Sender. All the work happens in one pass of onCreate, which joins the strings made by the
 * header helpers (SMS_header, print_header, get_html_header) and the HTML table helpers, then
 * closes the activity. Payments and tokens are written with Log_Payment while each note is built.
 * When the customer's payment was reset, an HTML table of the week's quantities is logged as well.
 * The ESC/POS helpers give control bytes only when dest is BLUE_TOOTH, so they depend on dest
 * being set first.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Activity with no screen of its own: onCreate builds and dispatches the note, then finish() runs
 * at the end of onCreate or in onActivityResult.
 */
public class Printdelnote extends AppCompatActivity {
private Context context;
	/**
	 * Line ending for every output built here, including the printer command lines and the SMS
	 * file.
	 */
	String eol = "\r\n";
	/**
	 * Prefix for the payment entries passed to Log_Payment.
	 */
	String Ticket = "Ticket Received With Thanks " ;
	 /**
	  * Balance brought forward, read from the "BFWD" extra. The BT_PRINTER delivery-note path
	  * replaces it with the customer's c_money.bfwd when no payment was taken today.
	  */
	 Double bfwd;
	     /**
	      * dest is compared with BLUE_TOOTH, SMS_TEXT and EMAIL. BT_PRINTER and ZEBRA_PRINTER are
	      * compared with the printer setting, and DELIVERY_NOTE and RECEIPT with Receipt_type.
	      * Equal values such as SMS_TEXT and BT_PRINTER (both 2) don't clash because each is
	      * tested against a different field.
	      */
	     private static final int EMAIL = 3 ;
		 private static final int BT_PRINTER = 2 ;
		 private static final int BLUE_TOOTH = 1 ;
		 private static final int DELIVERY_NOTE = 0 ;
		 private static final int RECEIPT = 1  ;
		 private static final int SMS_TEXT = 2  ;
		/**
		 * Which note to build, from the "Receipt_type" extra; it defaults to DELIVERY_NOTE.
		 */
		int Receipt_type;
		// standard serial port profile UUID
		private static final UUID MY_UUID = UUID
				.fromString("00001101-0000-1000-8000-00805F9B34FB");

		 /**
		  * Output route from the "dest" extra. The default DELIVERY_NOTE (0) matches no case of
		  * the switch in onCreate, so that run only reaches the reset logging and finish().
		  */
		 int dest;

		 // ESC/POS control character and print mode bits
		 char esc = '\u001b';
		 /**
		  * Bit values for the ESC ! print-mode byte sent by EscPos_PrintMode; they can be added
		  * together, e.g. PEmphasized + PDoubleHigh = 24.
		  */
		 int PFont_A = 0;
		 int PFont_B = 1;
		 int PEmphasized = 8;
		 int PDoubleHigh = 16;
		 int PDoubleWidt = 32;
		 int Pwhat = 64;
		 int PUnderline = 128;

		 /**
		  * Shortcut to the GlobalData instance that holds the week files, the customer and the
		  * formatting helpers used throughout.
		  */
		 public static GlobalData app() {
		     return GlobalData.getInstance();
		   }

public static final String DEVICE_NAME = "device_name";
 
/**
 * Compared with the printer setting to choose the label-command layout rather than ESC/POS text.
 */
private static final int ZEBRA_PRINTER = 1;
 private static OutputStream mmOutStream;
 private static InputStream mmInStream; 
 
public static final String TOAST = "toast";
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getApplicationContext();

        Intent mainIntent = this.getIntent();
		// Read before the permission check, because every later branch depends on it.
		dest =  mainIntent.getIntExtra("dest", DELIVERY_NOTE) ;
		// finish() only asks for the activity to close, so onCreate returns after it.
		if (!app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ))
		{
			this.finish();
			return;
		}
		// 0.00 when the caller gives no balance.
		bfwd = mainIntent.getDoubleExtra("BFWD",0.00);
		 DecimalFormat df =  new DecimalFormat("0.00"); 
		 DecimalFormat df3 =  new DecimalFormat("0.000"); 
		 SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM yyyy HH:mm");
		 Date current = Calendar.getInstance().getTime();
		 // Index used in every per-day array here (quant, c_daypay, tokens.tokens), so day 1 of
		 // the week maps to index 0.
		 int day1=  (app().GetYwd_date().day) - 1;  // zero based day index
		 String nice_time = sdf.format(current);
		 String outputs ;
		 Receipt_type = mainIntent.getIntExtra("Receipt_type", DELIVERY_NOTE);
		// Each case builds outputs differently; after the switch only the payment-reset logging
		// and finish() are shared.
		switch (dest)
		{
		case SMS_TEXT :
		outputs = "" ;
	 	// Running money total and delivered-item count for the SMS note.
	 	double wRunningT = 0.0 ;
	 	int  numIt1 = 0 ;
		
		switch (Receipt_type)
		{
		case DELIVERY_NOTE :
		 outputs = SMS_header("DELIVERY NOTE",Receipt_type) + eol ;
		 // week[1] is the customer's current week; stock is indexed by itemno - 1 because item
		 // numbers start at 1.
		 for(int  item=0; item < app().Weekf[0].customer.week[1].getN_items(); item++)
		 {
				// cash item for today
				if ( app().Weekf[0].customer.week[1].items[item].isCash_Item() && app().Weekf[0].customer.week[1].items[item].cash_day == day1)
				{
				 // Cash items are listed only on their own cash_day, with the display text
				 // right-justified to 7 characters.
				 outputs = outputs +  
					app().Justify('R',app().Weekf[0].customer.week[1].items[item].display(day1),7) ;
				  outputs = outputs + "   " + 
				   app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[item].itemno-1].itm + eol;   
				  // A cash item adds 1 to the count whatever its display shows.
				  numIt1 ++ ;
				 
				  // Cash items are priced as their price (times the special price when there is one), not by the day's quant.
				  if (app().Weekf[0].customer.showCashonDelNotes())
				{
					// Left empty when prices are hidden, so the line shows only " = amount".
					String infstringqt1 = "";
					if (!Weekfile.c_round.noPricesOnInvoices())
						infstringqt1 = "@ " +
						df3.format( 
								app().Weekf[0].customer.week[1].items[item].getActualPrice());
					
				  // Example: price 3.00 with gotSpecialPrice and an actual price of 0.90 gives
				  // 3.00 × 0.90 = 2.70; without a special price it stays 3.00.
				  double nett1 =  
			        	 app().Weekf[0].customer.week[1].items[item].price *
			        		 (app().Weekf[0].customer.week[1].items[item].gotSpecialPrice ? app().Weekf[0].customer.week[1].items[item].getActualPrice() : 1);
				  
				  outputs = outputs  + 
				  			 app().Justify('R',infstringqt1 +  " = " + 
				  			 df.format(nett1),32) + eol;
				
				  // Cash items add to the total only when cash is shown, whereas non-cash items
				  // always add to it (see below).
				  wRunningT = wRunningT +  nett1; 
				}
				}
			
			else if (app().Weekf[0].customer.week[1].items[item].quant[day1] > 0)
			{
			  // Non-cash line: quantity right-justified to 4, then the stock name padded to 22.
			  outputs = outputs +  
					app().Justify('R',app().Weekf[0].customer.week[1].items[item].display(day1),4) + " " +
					app().Justify('L',app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[item].itemno-1].itm,22); 
											
				  // Quantities above constants.maxvalid() are left out of the item count, but the
				  // line is still printed and still priced.
				  if (app().Weekf[0].customer.week[1].items[item].getQuant(day1) <=  constants.maxvalid())
					 				  numIt1 = numIt1 + app().Weekf[0].customer.week[1].items[item].getQuant(day1);
					   
				if (app().Weekf[0].customer.showCashonDelNotes())
				  {
					  String infstringqt = "";
						if (!Weekfile.c_round.noPricesOnInvoices())
							infstringqt = "@ " + 
					  app().Justify('R',
					   df3.format( 
							  app().Weekf[0].customer.week[1].items[item].getActualPrice()),
					  	  8);
					  
						// Example: quantity 2 at an actual price of 0.850 gives 1.70.
						double nett =   app().Weekf[0].customer.week[1].items[item].quant[day1] *
					  app().Weekf[0].customer.week[1].items[item].getActualPrice();
					  
					  outputs = outputs  + 
					  			 infstringqt +  " = " + 
					     app().Justify('R',df.format(nett),8);
				  
					}
				  
				  outputs = outputs + eol;
				  // Added even when cash isn't shown; the total is then simply not printed.
				  wRunningT = wRunningT + app().Weekf[0].customer.week[1].items[item].quant[day1] *
					  app().Weekf[0].customer.week[1].items[item].getActualPrice();
	
			}
		 }
		// The item summary appears only when at least one item was counted.
		if (numIt1 > 0)
		{
			outputs = outputs  + 
			 app().Justify('R',"----",5) +  eol + 
			app().Justify('R',String.valueOf(numIt1),5) ;
			
			outputs = outputs +  " " + 
        	app().Justify('L',"Items Delivered",22) + eol;
		}
			
		if (app().Weekf[0].customer.showCashonDelNotes())
		{
			outputs = outputs  +  
		 	app().Justify('R',"--------",37) + eol ;
			outputs = outputs  + 
		 	app().Justify('R',"Todays Total = " + df.format(wRunningT),37) + eol ;
		}
			
			// Payment lines appear only if money was taken on day1. The test uses the bfwd extra,
			// but the printed figure is the customer's c_money.bfwd. A value over 0.005 is one
			// that is non-zero at two decimals.
			if (app().Weekf[0].customer.c_daypay[day1] > 0.00)
			{
				if (Math.abs(bfwd) >  0.005)
				{
					outputs = outputs  +  
	      			app().Justify('R',"Brought Forward = " +
      					 df.format(app().Weekf[0].customer.c_money.bfwd),37)+ eol;
				}
				

				outputs = outputs  +  
						app().Justify('R',
				"Received " +  df.format(app().Weekf[0].customer.c_daypay[day1]),37) + " With Thanks!" + eol;
				// The payment is logged while the text is built, before anything is sent.
				app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[day1]));
			}
			// Token counts are cast to int for both the text and the log.
			if (app().Weekf[0].customer.c_tokens.tokens[day1] > 0)
			{
    		outputs = outputs + "Received " + (int)app().Weekf[0].customer.c_tokens.tokens[day1] + " Tokens With Thanks!" + eol;
    		app().Log_Payment("Ticket Tokens " + (int)app().Weekf[0].customer.c_tokens.tokens[day1]);
			}
    		break;
		case RECEIPT :
			// The receipt starts with the customer's stored brought-forward figure.
			outputs = SMS_header("R E C E I P T",Receipt_type) + eol ;
			outputs = outputs  + 
			app().Justify('R',"Brought Forward = " +
					 df.format(app().Weekf[0].customer.c_money.bfwd),32)+ eol;
			double wThisWeek =0.0;
			// Collection type 'A' skips the This Week and Total lines.
			if (app().Weekf[0].customer.c_flags.collection != 'A'  )
			{
			 wThisWeek = (app().Weekf[0].customer.week[1].getThisWeeksTotal());
			  outputs = outputs  + 
					  app().Justify('R',"This Week = " +
							  df.format(wThisWeek),32) + eol ;
			  // The total adds the bfwd extra, not the c_money.bfwd shown on the line above.
			  double totaln = bfwd + wThisWeek;
		 	
			 outputs = outputs  + 
					 app().Justify('R',"Total = " +
							 df.format(totaln),32) + eol ;
			 	
			}  
		  
			  outputs = outputs  + 
					  app().Justify('R',"Received " +
	    		 df.format(app().Weekf[0].customer.c_money.paid) + " With Thanks!",32)+ eol ;
	    	// When payment wasn't taken today, the stored pay day number is turned into a date
	    	// line.
	    	if (! app().Weekf[0].customer.paid_today())
	    		// date default is today;
	    		outputs = outputs  + 
	    		app().Justify('R',"Received on " +
	    			Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate)
	    		,32)+ eol;
	    	// The log entry uses today's c_daypay, while the printed amount is c_money.paid.
	    	app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[day1]));

			// Five blank lines end the receipt text.
			outputs = outputs + eol + eol + eol + eol + eol;
			break;
		}
		// On the main mobile the text gets a no-reply footer and the contact details.
		if (GlobalData.main_mobile)
	    outputs = outputs + eol + "PLEASE DO NOT REPLY TO THIS TEXT" +eol +"device not monitored." + eol + eol +
				app().Weekf[0].getContactDetails();
	    File root1;
		
	    // Deleting first makes createNewFile return true. If the old file can't be deleted,
	    // createNewFile returns false and nothing is written, with no error shown.
	    root1 = new File(app().mysdcard + "Milk_SMS/SMS_Text");
	    root1.delete();
		 root1 = new File(app().mysdcard + "Milk_SMS/SMS_Text");
		  try {
        
             if(root1.createNewFile())
            { 
                FileOutputStream  fos = null;
				try {
					// The file's first line is ";phone;name" and the note text follows it.
					fos = new FileOutputStream(root1);
           
                    // first line holds the phone number and customer name
                    fos.write((";" + app().Weekf[0].customer.c_tele2 + ";" + 
                    			app().Weekf[0].customer.getname1() + eol).getBytes());
                    
                    fos.write(outputs.getBytes());
                    
                    fos.flush();
                    fos.close();
                
				} catch (FileNotFoundException e1) {
					front.BIG_ERROR( "EXCEPT NEW FILE");
				} catch (IOException e) {
					front.BIG_ERROR( "EXCEPT READFILE");
				}
            }
		 } catch (IOException e3) {
			 	
			 front.BIG_ERROR( "EXCEPT Make SMS_Text");
		 }
		  // The old SMS log is removed before ScrollPage is opened to send the text.
		  root1 = new File( app().mysdcard + "Milk_SMS/SMS_Log.log");
          root1.delete();
          final Intent i = new Intent(this, ScrollPage.class); 
          // ScrollPage gets a flag, a type label chosen by Receipt_type and a button caption; any
          // other Receipt_type adds no "Type" extra.
          i.putExtra("SMS_Text", true);
          switch(Receipt_type)
          {
          case DELIVERY_NOTE : 
        	  i.putExtra("Type", "Delivery Note"); 
        	  break;
          case RECEIPT :  
        	  i.putExtra("Type", "Receipt"); 
        	  break;
          } 
		  i.putExtra("Caption", "Send Now"); 
          startActivity(i);
		
		break;
		// The email route uses the stored c_money.bfwd, not the bfwd extra.
		case EMAIL : 
			
			String html = get_html_header(app().Weekf[0].customer.c_money.bfwd,Receipt_type);
			String outFilename = "";
			    // outFilename stays empty for any Receipt_type other than the two handled.
			    switch (Receipt_type)
				{
				case DELIVERY_NOTE	: 
					outFilename = app().mysdcard + "/delnote.html";
					break;
				case RECEIPT	: 
					outFilename = app().mysdcard + "/receipt.html";
					break;						
				}
			// The file is written before the viewer is opened on it, so the order matters.
			sendtoFile(html, outFilename);
			sendtoScreen(outFilename,Receipt_type);
			
			finish();
			break;
		
		case BLUE_TOOTH : 
				// An empty bt_add means no printer was chosen, so only a toast is shown.
				if(GlobalData.bt_add.length()>0)
				{
			switch(GlobalData.printer){
 			case ZEBRA_PRINTER :
				// Label height: pagelen is 1 plus one per item delivered today. nameheight is 180
				// (135 when name1 starts with "*"), plus 45 if name2 is shown. With two items and
				// both names shown: 84 + 225 + 3×84 = 561, then 763 after adding 202.
				int pagelen = 1;
				for(int  item=0; item < app().Weekf[0].customer.week[1].getN_items(); item++)
					if (app().Weekf[0].customer.week[1].items[item].quant[day1] > 0)
						pagelen++;
				int bottomofpage,topofpage;
				double wRunningT1 = 0.0;
				int nameheight = !app().Weekf[0].customer.getname1().startsWith("*")?45*4:45*3;
				if (!app().Weekf[0].customer.getname2().startsWith("*"))
					nameheight = nameheight + 45;
				bottomofpage = 84 + nameheight + pagelen*42*2;
				int caption_size = 45;
				int bodyoflabel = bottomofpage;
				bottomofpage = bottomofpage + 202;
	    	  // If the label is shorter than print_min_length × 203, the body is centred. Example:
	    	  // min length 4 gives 812, and (812 − 561) / 2 = 125. Otherwise the top is 101. The
	    	  // page height sent is still bottomofpage.
	    	  if (bottomofpage < (app().print_min_length*203))
	    	  {
	    		  topofpage = ((app().print_min_length*203) - bodyoflabel)/2;
	    	  }
	    	  else
	    		  topofpage = 101;
				
			   // The label caption is always DELIVERY NOTE, whatever Receipt_type is.
			   outputs = print_header("DELIVERY NOTE", bottomofpage, topofpage, caption_size);
			// item lines start below the header and name block
			topofpage = topofpage + nameheight ; 

			   // Row counter; each row is 42 units below the one before it.
			   int offset = 1;
				for(int  item=0; item < app().Weekf[0].customer.week[1].getN_items(); item++)
				{
					if (app().Weekf[0].customer.week[1].items[item].quant[day1] > 0)
					{
						
						// Quantity, right-justified against 60, and item name at x 90 share the
						// same y.
						outputs = outputs +   "RIGHT 60" + eol; 
		 		    	outputs = outputs +   
		 				"TEXT 5 1 0 " + (topofpage + (offset*42))  + eol  + 
		 				app().Weekf[0].customer.week[1].items[item].display(day1) + eol +
		 				"LEFT " + eol +
		 				"TEXT 5 1 90 " + (topofpage + (offset*42))  + eol 	+ 
		 				app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[item].itemno-1].itm  + eol
		 				; 
						offset++;
				// The price line goes on the next row, right-justified against 350.
				if (app().Weekf[0].customer.showCashonDelNotes())
					{
						outputs = outputs +   "RIGHT 350" + eol; 
						outputs = outputs +   "TEXT 5 1 0 " + (topofpage + (offset*42))  + eol;
						offset++;
					
					String infstringqt = "";
					if (!Weekfile.c_round.noPricesOnInvoices())
					{
						infstringqt = "@ " + 
							  (df3.format( 
									  app().Weekf[0].customer.week[1].items[item].getActualPrice()));
						
					    outputs = outputs  + infstringqt;
					}
					double nett = app().Weekf[0].customer.week[1].items[item].quant[day1] *
							app().Weekf[0].customer.week[1].items[item].getActualPrice();
					 outputs = outputs  + 
							   " = " + 
						 (df.format(nett));
					
					outputs = outputs + eol ;
					}
					// Every delivered item adds to the total, whether or not prices are shown.
					wRunningT1 = wRunningT1 + app().Weekf[0].customer.week[1].items[item].quant[day1] *
							app().Weekf[0].customer.week[1].items[item].getActualPrice();
					}
				}
				// Unlike the text routes, the Zebra label always prints the dashes and Todays
				// Total.
				outputs = outputs +   "RIGHT 350" + eol ;
		 		    	outputs = outputs +   "TEXT 5 1 0 " + (topofpage + (offset*42))  + eol;
		 		     	outputs = outputs  +
		 		    	"--------" + eol		;
		 		    	offset++;
		 		    	outputs = outputs +   "TEXT 5 1 0 " + (topofpage + (offset*42))  + eol;
		 		    	
					 outputs = outputs  +
							 "Todays Total = " +
	    		 df.format(wRunningT1) + eol ;
					 
					
					 if (app().Weekf[0].customer.c_daypay[day1] > 0.00)
						{
						 	// This path prints the bfwd extra itself.
						 	if (Math.abs(bfwd) >  0.005)
							{
						 		offset++;
						 		outputs = outputs +   "TEXT 5 1 0 " + (topofpage + (offset*42))  + eol;
							
						 		 outputs = outputs  +
								 "Brought Forward = " +
								 df.format(bfwd)
								 + eol     ;
							}
						 		offset++;
						 		outputs = outputs  +  "CENTER" + eol; 
						 		outputs = outputs  +  "CENTER" + eol; 
						 		outputs = outputs  + 	"TEXT 5 1 0 " + (topofpage + (offset*42))  + eol  + 
								"Received " + df.format(app().Weekf[0].customer.c_daypay[day1]) + " With Thanks!" 
								+ eol   ;
							app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[day1]));
						}
				if (app().Weekf[0].customer.c_tokens.tokens[day1] > 0)
						{
						 		outputs = outputs  +  "CENTER" + eol; 
						 		// The tokens line uses offset + 1 without advancing offset, since
						 		// nothing follows it but PRINT.
						 		outputs = outputs  + 	"TEXT 5 1 0 " + (topofpage + ((offset + 1)*42))  + eol  + 
								"Received " + (int)app().Weekf[0].customer.c_tokens.tokens[day1] + " Tokens With Thanks!" 
								+ eol   ;
								app().Log_Payment("Ticket Tokens " + (int)app().Weekf[0].customer.c_tokens.tokens[day1]);
							}
					 
					  // PRINT ends the label command block.
					  outputs = outputs  +
         "PRINT" + eol + " ";
    	// The text reaches BT_Sender through a static field, so it must be set before that
    	// activity starts.
    	GlobalData.bt_output = outputs;
			startActivityForResult(
					new Intent(this, BT_Sender.class),123 );
    		break;

    		
		case BT_PRINTER :  

			// printer initialise
			outputs = esc + "@";
				switch (Receipt_type)
				{
				
				case DELIVERY_NOTE : 
					// The caption is I N V O I C E when prices are shown, otherwise DELIVERY NOTE.
					if (app().Weekf[0].customer.showCashonDelNotes())
						outputs = outputs + print_header("I N V O I C E",0,0,0);
					else
						outputs = outputs + print_header("DELIVERY NOTE",0,0,0);
					double wRunningT2 = 0.0 ;
					int  numIt = 0 ;
					for(int  item=0; item < app().Weekf[0].customer.week[1].getN_items(); item++)
		    		{
						// Same selection rules as the SMS note, but sized for a 32-column printer.
						if (app().Weekf[0].customer.week[1].items[item].isCash_Item() && 
								(app().Weekf[0].customer.week[1].items[item].cash_day) == day1 ) 
		    			{
						 outputs = outputs +  
							app().Justify('R',app().Weekf[0].customer.week[1].items[item].display(day1),7) ;
						  outputs = outputs + "   " + 
							app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[item].itemno - 1].itm + eol;   
											 
						  numIt++;
						  if (app().Weekf[0].customer.showCashonDelNotes())
							{
							  String infstringqt1 = "";
								if (!Weekfile.c_round.noPricesOnInvoices())
									infstringqt1 = "@ " +
									df3.format( 
											app().Weekf[0].customer.week[1].items[item].getActualPrice());
						  double nett1 = app().Weekf[0].customer.week[1].items[item].price *
								(app().Weekf[0].customer.week[1].items[item].gotSpecialPrice ? app().Weekf[0].customer.week[1].items[item].getActualPrice() : 1);
								  outputs = outputs  +
								  			 app().Justify('R', infstringqt1 + 
								" = " +df.format(nett1),32) + eol;
								  wRunningT2 = wRunningT2 +  nett1; 
							}
							
						}
		    		else // not a cash item, print if delivered today
							if (app().Weekf[0].customer.week[1].items[item].quant[day1] > 0)
						{
						  // Quantity is right-justified to 5 here, compared with 4 in the SMS
						  // note.
						  outputs = outputs +  
							app().Justify('R',app().Weekf[0].customer.week[1].items[item].display(day1),5) + "   "+
							app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[item].itemno-1].itm + eol; 
													
						  if (app().Weekf[0].customer.week[1].items[item].getQuant(day1) <= constants.maxvalid())
							 				  numIt = numIt + app().Weekf[0].customer.week[1].items[item].getQuant(day1);
							   
						if (app().Weekf[0].customer.showCashonDelNotes())
						  {
							  String infstringqt = "";
								if (!Weekfile.c_round.noPricesOnInvoices())
									infstringqt = "@ " + 
							  (df3.format( 
									  app().Weekf[0].customer.week[1].items[item].getActualPrice()));
							  
								double nett = app().Weekf[0].customer.week[1].items[item].quant[day1] *
							  app().Weekf[0].customer.week[1].items[item].getActualPrice();
							  
							  outputs = outputs  + app().Justify('R', infstringqt +
							  " = " + df.format((nett)),32);
							  outputs = outputs + eol;
		
						}
						wRunningT2 = wRunningT2 + app().Weekf[0].customer.week[1].items[item].quant[day1] *
							  app().Weekf[0].customer.week[1].items[item].getActualPrice();
		    	}
					}
					
					if (numIt > 0)
    		{
					 	outputs = outputs +  
     			app().Justify('R',"----",5) + eol + 
     			app().Justify('R',String.valueOf(numIt),5)+ " " + 
     			app().Justify('L',"Items Delivered",22)+ 
     			eol ;
			}
			
			
			if (app().Weekf[0].customer.showCashonDelNotes())
			{
				outputs = outputs  +  
			 	app().Justify('R',"--------",32) + eol ;
				outputs = outputs  +  
			 	app().Justify('R',"Todays Total = " + df.format(wRunningT2),32) + eol ;
			}
			
					// With a payment today, the payment lines are printed. Otherwise, if cash is
					// shown, bfwd is reloaded from the customer and a balance block is printed
					// instead.
					if (app().Weekf[0].customer.c_daypay[day1] > 0.00)
					{
					    
						if (Math.abs(bfwd) >  0.005)
					{
					 outputs = outputs +  
     		    	app().Justify('R', "Brought Forward = " +
     		    		 df.format(bfwd),32)+ eol   ;
					}
					outputs = outputs +  
     		    	app().Justify('R',"Received " +
     		    			 df.format(app().Weekf[0].customer.c_daypay[day1]) + " With Thanks!",32)+ eol   ;
				    app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[day1]));
					}
					else if (app().Weekf[0].customer.showCashonDelNotes())
					{
						bfwd = app().Weekf[0].customer.c_money.bfwd;
						outputs = outputs + eol;
						outputs = outputs + 
						app().Justify('R',"Brought Forward = " + 
							 df.format(bfwd),32) + eol; 
						// Collection type 'A' gets a thank-you line instead of This Week and
						// Total.
						if (app().Weekf[0].customer.c_flags.collection != 'A'  )
						{
							double wThisWeek2 = (app().Weekf[0].customer.week[1].getThisWeeksTotal());
							outputs = outputs  +
							app().Justify('R',"This Week = " + 
							 df.format(wThisWeek2),32) + eol; 
							double totaln2 =   bfwd + wThisWeek2;
							outputs = outputs  + 
							app().Justify('R',"Total = " + 
							 df.format(totaln2),32)+ eol; 
						}
						else
							outputs = outputs + eol +
							app().Justify('C',"Thank you for your business!",32) + eol;
					}
					outputs = outputs + eol;
					
					// The big amount line needs more than 0.01 paid, taken today. Its "GBP"
					// follows a code-table reset, and the thanks line after it is set emphasised.
					if (app().Weekf[0].customer.c_money.paid > 0.01 && app().Weekf[0].customer.paid_today())
					{
						outputs = outputs + 
						app().Justify('C',df.format(app().Weekf[0].customer.c_money.paid),16) +
						EscPos_Codetable_0() + "GBP" + eol;
						outputs = outputs + eol + EscPos_PrintMode(PEmphasized) + 
						app().Justify('C',"Received With Thanks!",32) + eol;
						app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_money.paid));
					}
					
					if (app().Weekf[0].customer.c_tokens.tokens[day1] > 0)
					{
    		outputs = outputs + app().Justify('R',"Received " + (int)app().Weekf[0].customer.c_tokens.tokens[day1] + " Tokens With Thanks!",32) + eol;
    		app().Log_Payment("Ticket Tokens " + (int)app().Weekf[0].customer.c_tokens.tokens[day1]);
					}
					
    	break;
    	
			case RECEIPT :  
				outputs = outputs + print_header("R E C E I P T",0,0,0);

    			// The receipt opens with today's payment lines only if money was taken on day1.
    			if (app().Weekf[0].customer.c_daypay[day1] > 0.00)
				{
				 	if (Math.abs(bfwd) >  0.005)
				 		outputs = outputs  + app().Justify('R',"Brought Forward = " + 
						        df.format(bfwd),32) + eol; 
		
					 	outputs = outputs  + 
					 	app().Justify('R',"Received " + df.format(
						app().Weekf[0].customer.c_daypay[day1])
					 	+ " With Thanks!" ,32)+ eol; 
					 	
					 app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[day1]));
				}
				if (app().Weekf[0].customer.c_tokens.tokens[day1] > 0)
				{
					outputs = outputs  + app().Justify('R',"Received " + 
					(int)app().Weekf[0].customer.c_tokens.tokens[day1] + " Tokens With Thanks!",32) + eol ;
					app().Log_Payment("Ticket Tokens " +
						(int)app().Weekf[0].customer.c_tokens.tokens[day1]);
					
				}
				
				 // The balance block is always printed on a receipt, using the bfwd extra.
				 outputs = outputs  + eol + 
						app().Justify('R',"Brought Forward = " + 
							 df.format(bfwd),32) + eol; 
				 if (app().Weekf[0].customer.c_flags.collection != 'A'  )
							{
							 double wThisWeek1 = (app().Weekf[0].customer.week[1].getThisWeeksTotal());
							 outputs = outputs  +
							 app().Justify('R',"This Week = " + 
							 df.format(wThisWeek1),32) + eol; 
							 double totaln1 =   bfwd + wThisWeek1;
							 outputs = outputs  + 
							app().Justify('R',"Total = " + 
							 df.format(totaln1),32)+ eol; 
							}
			 outputs = outputs  + 
				app().Justify('R',"Received " + 
				 df.format(app().Weekf[0].customer.c_money.paid) + " With Thanks!",32)+ eol   ;
				if (! app().Weekf[0].customer.paid_today())
				{
					// date default is today;
					outputs = outputs  + 
					app().Justify('R',"Received on " +
					 Calendar_utils.Get_Date_From_day_number(app().Weekf[0].customer.c_paydate)
					 ,32)+ eol;
				}
			  // As in the SMS receipt, the log uses today's c_daypay rather than c_money.paid.
			  app().Log_Payment(Ticket + df.format(app().Weekf[0].customer.c_daypay[day1]));
    			
    			break;
    	}
    	// Five line ends follow the text for both ESC/POS note types.
    	GlobalData.bt_output = outputs + eol + eol + eol + eol + eol;
			startActivityForResult(
					new Intent(this, BT_Sender.class),123 );
		break;
		}
  				}
				else
	    		{
					Toast.makeText(getApplicationContext(), 
							"BT Device NOT Selected" , 
							Toast.LENGTH_LONG).show();
	    		}
		break;
		}
	    // After any route, a reset payment records an HTML snapshot of the week in the payment
	    // log.
	    if (app().Weekf[0].customer.wasPaymentReset())
	    {
	    	String strDTC = "State on Printing Delivery Note";
			int numIt = 0;
			  	strDTC  = strDTC +"<br>";
				 if (app().Weekf[0].customer.week[1] != null) 
				 {
					 numIt = app().Weekf[0].customer.week[1].getN_items();
					 strDTC  = strDTC +
						"<table>" + 
				                  "<tr><td></td>"; // empty space
				 int  d=0;
	             while (d < 7)
	             {
	                   
	                     // The day labels are rotated by start_day. Example: start_day 3 gives d=0
	                     // → index 2 and d=5 → 7, which wraps to 0.
	                     int day = t_round.start_day + d -1;
	                   if (day> 6 )
	                     day -=  7;
	                     
	                        strDTC = strDTC +
	                           "<td>"+
	                       app().days[day]+
	                       "</td>" ;
	                     d++;
	                     
	              }
	              d=0;
	                 
				// One row per item. Cells use day indexes 0..6 directly, and cells where
				// changed(day) is true get a lime background.
				while ( d < numIt) 
				{
					int day = 0;
				strDTC = strDTC + 
				      "</tr>" +
					"<tr>" +
		                   "<td>" + 
						 app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[d].itemno-1].itm.trim() +
					  "</td>";
	               while (day < 7)  
				{
					if (app().Weekf[0].customer.week[1].items[d].changed(day))
	                                       {
	                       strDTC = strDTC +
	                          "<td bgcolor=\"lime\" >";
	                                       }
	                else
	                	 strDTC = strDTC +
	                	              "<td>" ;
	                      strDTC = strDTC +
	                      app().Weekf[0].customer.week[1].items[d].display(day) +
	                      "</td>" ; 
	                  day++;
					}
				d++;
				strDTC = strDTC +
						"</tr>" ;
				}
				strDTC = strDTC +
				"</table>";	                  
				 // The table and a totals line go to the same log as the payment entries.
				 app().Log_Payment(strDTC);
				app().Log_Payment("Totals = " + app().get_totals_line());
				 }
    	}
	    finish();   
		}

public void sendtoScreen(String filename, int rtyp) {
	
	Intent i = new Intent(this,HelloWebView.class );
	
	i.putExtra("URL", "file://" +  filename);
	i.putExtra("Print", true);
	i.putExtra("Receipt_type", rtyp);
	
	startActivity(i);
}

/**
 * Replaces the file's contents. DataOutputStream.writeBytes writes only the low byte of each char,
 * so text must stay within single-byte characters. Failures go to front.BIG_ERROR and aren't
 * thrown on.
 */
public void sendtoFile(String str, String Filename) {
	
	File file = new File(Filename);

    try {  
    	FileOutputStream write;
         write = new FileOutputStream (file, false);
        DataOutputStream out = new DataOutputStream(write);
    	out.writeBytes(str);
    	out.flush();
    	out.close();
    } catch (FileNotFoundException e) {
        front.BIG_ERROR( e.getMessage());
    } catch (IOException e2) {
        front.BIG_ERROR( e2.getMessage());
    }
	}
    
public static void sendtoEmail(Context context, String filename, int Receipt_type) {

	try
	{
	  Uri uri = Uri.parse("file://" + filename);
	    Intent i = new Intent(Intent.ACTION_SENDTO);
	     i.putExtra(Intent.EXTRA_EMAIL,
	   	       new String[] { GlobalData.Weekf[0].customer.email_address } );
	     i.setData(Uri.parse("mailto:" + GlobalData.Weekf[0].customer.email_address));
	     if (GlobalData.Weekf[0].customer.c_money.paid >  0.01 )  
	     i.putExtra(Intent.EXTRA_SUBJECT, "Receipt from Your Supplier.");  
	     else
	     {
	       if (Receipt_type == DELIVERY_NOTE) 
	    	   i.putExtra(Intent.EXTRA_SUBJECT, "Delivery Note from."); 
	       else
	    	if (Receipt_type == -1) 
	    	   i.putExtra(Intent.EXTRA_SUBJECT, "You were out when your Milk Man called."); 
	     }
	     i.putExtra(Intent.EXTRA_TEXT,  
	        		 "Your delivery note follows:-");
	     if (uri != null)
	        i.putExtra(Intent.EXTRA_STREAM, uri);  

	     context.startActivity(Intent.createChooser(i, "Send mail..."));
	}
	catch(Exception e)
	{
	   Toast.makeText(context, "Request failed try again: "
	     + e.toString(), Toast.LENGTH_LONG).show();
	   }
	}


/**
 * Finishes on any result, whatever the request code.
 */
@Override
protected void onActivityResult( int requestCode,  int resultCode,  Intent data)
{
 super.onActivityResult(requestCode, resultCode, data);

 finish();
}


/**
 * 40-column text header. The company name is dairy[0] cut at its first comma, so "A, B" becomes
 * "A". Names starting with "*" are skipped. Only DELIVERY_NOTE gets the "for Delivery on" line.
 */
public String SMS_header(String acaption,int rtyp)
{
	 String nice_time;
	DateFormat df6 = DateFormat.getDateInstance();
	Date today = new Date();
	 nice_time =    df6.format(today);
    SimpleDateFormat sdfmt2= new SimpleDateFormat("HH:mm ");
    String stime = sdfmt2.format(today);;

	String outputs = eol ;
		int crpos = t_round.dairy[0].indexOf(",");
		String comp ; // drop country for sms ; 
		if (crpos == -1)
			comp = t_round.dairy[0];
		else
			comp = t_round.dairy[0].substring(0,crpos);
		
		outputs = outputs + app().Justify('C', comp.trim(),40) + eol + eol ;
		if (!app().Weekf[0].customer.getname1().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname1().trim() + eol;
		if (!app().Weekf[0].customer.getname2().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname2().trim() + eol;
	 
	 outputs = outputs + app().Justify('R',stime + nice_time ,40) + eol ; 
	
	 outputs = outputs + app().Justify('C',acaption,40) + eol ;
	 if (rtyp == DELIVERY_NOTE)
	 outputs = outputs   + app().Justify('C',"(for Delivery on " +
	Calendar_utils.DelDate(false,-1)
	 + ")",
	40)+ eol + eol;
	return outputs;
}

/**
 * The layout depends on the printer setting. ZEBRA_PRINTER gives label commands using the height,
 * top and caption size passed in. BT_PRINTER gives 32-column ESC/POS text and ignores those three
 * values (callers pass 0). Any other printer gives plain 40-column text.
 */
public String print_header(String acaption,int total_height,int in_topofpage,int caption_size)
{
	 String nice_time;
	DateFormat df6 = DateFormat.getDateInstance();
	Date today = new Date();
	 nice_time =    df6.format(today);
    SimpleDateFormat sdfmt2= new SimpleDateFormat("HH:mm ");
    String stime = sdfmt2.format(today);;
	String outputs = eol ;
		
		int crpos = t_round.dairy[0].indexOf(",");
		String comp ; 
		if (crpos == -1)
			comp = t_round.dairy[0];
		else
			comp = t_round.dairy[0].substring(0,crpos);
		switch (app().printer)
		{
		case ZEBRA_PRINTER :
			String fontsize = " 7 1 ";
			int pagewidth;
			// print_width 2 or 3 sets the width in label units. Any other value drops the font
			// fields and sets pagewidth to 0, so the time is placed at x = -2.
			if (app().print_width == 2)
				pagewidth = 384;
			else if (app().print_width == 3)
				pagewidth = 568;
			else
			{
				fontsize = "";
				pagewidth = 0;
			}
			// The "! 0 200 200 height 1" line opens the label. The company name and caption are
			// printed centred as an ML multi-line block.
			outputs = "! 0 200 200 " + total_height + " 1" + eol +
			"CENTER" + eol +
			"ML " + caption_size + eol +
			"TEXT" + fontsize + "0 " + in_topofpage + eol +
			comp.trim() + eol +
			acaption + eol +
			"ENDML" + eol;
			// time line sits below the two caption lines
			int nametop = in_topofpage + caption_size * 2;
			outputs = outputs + "RIGHT" + eol +
			"TEXT" + fontsize + (pagewidth - 2) + " " + nametop + " " + stime + nice_time + eol +
			"LEFT" + eol +
			"ML " + caption_size + eol +
			"TEXT" + fontsize + "25 " + (nametop + caption_size) + eol;
			if (!app().Weekf[0].customer.getname1().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname1() + eol;
			if (!app().Weekf[0].customer.getname2().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname2() + eol;
			outputs = outputs + "ENDML" + eol;
		break;
		case BT_PRINTER  :
			
			outputs = eol + 
				EscPos_PrintMode(PEmphasized ) +
			app().Justify('C',comp.trim(),32) +
			this.EscPos_Codetable_0() + eol; 
			// The second dairy line is printed only if it fits in 32 columns; otherwise a blank
			// line stands in for it.
			if (t_round.dairy[1].trim().length() <= 32)
			outputs = outputs +
			EscPos_PrintMode(PEmphasized) +
			app().Justify('C',t_round.dairy[1].trim(),32) +
			this.EscPos_Codetable_0() + eol + eol;
			else
				outputs = outputs + eol  ;
			
		outputs = outputs + 
		EscPos_PrintMode(PEmphasized) +
		app().Justify('C',acaption,32)  +
		this.EscPos_Codetable_0()  + eol + eol; 
		outputs = outputs +
		app().Justify('R',stime + nice_time,32 ) + eol;
			outputs = outputs + eol ;
			if (!app().Weekf[0].customer.getname1().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname1() + eol;
		if (!app().Weekf[0].customer.getname2().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname2() + eol ;
		outputs = outputs  + eol;
	break;
		default :
			outputs = eol +
			app().Justify('C',comp.trim(),40) + eol + eol; 
			outputs = outputs +
			app().Justify('C',acaption,40)  + eol + eol + 
			app().Justify('R',stime + nice_time ,40) + eol ; 
			if (!app().Weekf[0].customer.getname1().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname1() + eol;
		if (!app().Weekf[0].customer.getname2().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname2() + eol; 
		break;
		}
  return outputs;
}

/**
 * Older text header: the caption comes before the time, and there is no delivery-date line.
 */
public String SMS_header(String acaption)
{
	String nice_time;
	DateFormat df6 = DateFormat.getDateInstance();
	Date today = new Date();
	 nice_time =    df6.format(today);
   SimpleDateFormat sdfmt2= new SimpleDateFormat("HH:mm ");
   String stime = sdfmt2.format(today);;
		String outputs = eol ;
		int crpos = t_round.dairy[0].indexOf(",");
		String comp ; // drop country for sms ; 
		if (crpos == -1)
			comp = t_round.dairy[0];
		else
			comp = t_round.dairy[0].substring(0,crpos);
		
		outputs = outputs  + app().Justify('C',comp.trim(),40) + eol + eol;  
		outputs = outputs  + app().Justify('C',acaption,40) + 
			eol
			+ eol;
		outputs = outputs  + app().Justify('R',stime + nice_time,40) + eol; 
		if (!app().Weekf[0].customer.getname1().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname1() + eol;
		if (!app().Weekf[0].customer.getname2().startsWith("*"))
		    	outputs = outputs + app().Weekf[0].customer.getname2() + eol;
		   
	return outputs;
}

/**
 * ind is a 1-based item number. A vat code of '1' to '3' picks t_round.vat_rate; any other code
 * means 0. The rate is returned as a fraction, e.g. 20 becomes 0.20.
 */
public double get_vat_rate(int  ind)
{
	double vatrate ;

	switch (app().Weekf[0].stock[ind - 1].vat)
	{
	  case '1' :    vatrate = t_round.vat_rate[1]; break;
	  case '2' :    vatrate = t_round.vat_rate[2]; break;
	  case '3' :    vatrate = t_round.vat_rate[3]; break;
	 	  
	  default : vatrate = 0;  
	}
	return vatrate / 100;
}

/**
 * The columns must match addtableLine: the Price and Vat columns appear only under cash, and Price
 * also needs the price flag.
 */
public String addtableHeader(boolean cash, boolean price, boolean vat)
{
	String table = 
				"<tr>" + 
		        "<th align=center>Item Delivered</th>" + 
		        "<th align=center>Quantity</th>";
	if (cash)
	{
		if (price)
		table =  table +
				 "<th align=center>Price</th>";
		
		table =  table +
		        "<th align=center>Subtotal</th>";
		
		if (vat)
		{
		table =  table + 
		        "<th align=center>Vat</th>";
		}
	}
   table = table +    "</tr>";
return table;
		 
}
/**
 * The empty cell keeps the totals aligned under the Price column. The VAT total cell is left out
 * when it reads "0.00".
 */
public String addtableFooter(boolean cash, boolean price, boolean vat
		,String tq, String tt, String tv)
{
	String table = 
			"<tr><th align=center>Totals</th><th align=center>" + tq + "</th>";
	if (cash)
	{
		if (price)
		table =  table +
				 "<th align=center><" + "/th>";	
			table = table + "<th align=center>" + tt + "</th>";
			if (vat)
			if (!tv.contentEquals("0.00"))
			table = table + "<th align=center>" + tv + "</th>";
	}
	table = table +   "</tr>";
	return table;
}

/**
 * ESC t 0 selects code page 0; outside the BLUE_TOOTH route it returns an empty string.
 */
public String EscPos_Codetable_0() 
{
    if (dest == BLUE_TOOTH)
       return (esc + "t" +(char) 0);
	else 
		return "";
 }

/**
 * ESC ! followed by one byte made from the print-mode bits above.
 */
public String EscPos_PrintMode(int MODES) 
           {
    if (dest == BLUE_TOOTH)
    	return (esc + "!" + (char) MODES);
    else
     	return "";
}
 
/**
 * Cell order matches addtableHeader. A VAT value of "0.00" is shown as a blank cell.
 */
private String addtableLine(String iqf, String item, boolean cash, boolean price, boolean vat,
		String iq, String total ,String vt)        
{
	String inf  =
	"<tr><td style=padding:5px; font-weight:bold>" + item + 
	"</td><td style=padding:5px; font-weight:bold align=right  >" + iqf + "</td>" + eol;
	
	if (cash)
	{
	    if (price)
		inf = inf + "<td align=center>" + iq + "</td>" + eol;
		inf = inf +
		"<td align=center>" + total + "</td>" + eol;
		if (vat)
		{
		if(vt.contentEquals("0.00"))  
			vt = "";
		inf  = inf + 
		"<td align=center>" + vt + "</td>" + eol;
		}
	}
	inf = inf +	 "</tr>";
	return inf;
}

/**
 * Builds the whole HTML page for email: styles, sender details, customer, then a delivery table or
 * a receipt table, depending on rtyp.
 */
public String get_html_header(double bfwdi,int rtyp)
{
	 SimpleDateFormat df = new SimpleDateFormat("EEEE, d MMM yyyy HH:mm");
	 DecimalFormat df2 =  new DecimalFormat("0.00"); 
	 DecimalFormat df3 =  new DecimalFormat("0.000"); 
	 Date current = new Date();
	 String nice_time = df.format(current);
	
	 String output ; 
		output = "<!DOCTYPE html>" + eol + 
				 "<html>" + eol + 
				 "<head>" + eol + 
				 "<title>Web Shop Order</title>" + eol + 
				 "<style media=/screen and (max-width: 650px)' >" + eol + 
					 "#content {" + eol +
					     "width: auto;" + eol +
					     "float: none;" + eol +
					     "margin: 20px 0;}" + eol +

				"</style>" + eol + 
				"<style>" + eol + 
				"table {" +
		    	"padding:3px; background-color: ${framecolour}; border: 1px solid black; line-height:15px;" + eol + 
		    	"font:12px/16px;" +
		    "\tleft: 50px;" +
		    "\ttop: 5px;" +
		    "\tright: 10px; "+ 
		    "\tbottom: 5px; margin-left: auto;" +
		    "\tmargin-right: auto;}" + eol +"tr.head { background-color: ${headcolour}; font:18px/26px verdana, arial, helvetica, sans-serif;" + eol +

		    "font-weight: bold; }" + eol +

			"tr.base { font:18px/22px verdana, arial, helvetica, sans-serif; }" + eol +
		    
		    "td.past {background-color: blue; color:white; font: 24px/24px verdana ref, arial, helvetica, sans-serif;" +
		    "\tmargin: 0px 0px 8px 0px;" +
		    "MARGIN-TOP: 0.42cm;" + eol + 
		    "MARGIN-BOTTOM: 0.1cm;" +
		    "\tpadding:5px;" +
		    "\ttext-align:center;" +
		    "\tfont-weight:700;\t}" + eol +
		    "td.semi {background-color: green; color:white; font: 24px/24px verdana ref, arial, helvetica, sans-serif;" +
		    "\tmargin: 0px 0px 8px 0px;" +
		    "MARGIN-TOP: 0.1cm;" + eol + 
		    "MARGIN-BOTTOM: 0.1cm;" +
		    "\tpadding:5px;" +
		    "\ttext-align:center;" +
		    "\tfont-weight:700;\t}" + eol +
				    
		    "td.skim {background-color: red; color:white; font: 24px/24px verdana ref, arial, helvetica, sans-serif;" +
		    "\tmargin: 0px 0px 8px 0px;" +
		    "MARGIN-TOP: 0.1cm;" + eol + 
		    "MARGIN-BOTTOM: 0.1cm;" +
		    "\tpadding:5px;" +
		    "\ttext-align:center;" +
		    "\tfont-weight:700;\t}" + eol +
		    
		    "td.butt {background-color: yellow; color:black; font: 24px/24px verdana ref, arial, helvetica, sans-serif;" +
		    "\tmargin: 0px 0px 8px 0px;" +
		    "MARGIN-TOP: 0.1cm;" + eol + 
		    "MARGIN-BOTTOM: 0.1cm;" +
		    "\tpadding:5px;" +
		    "\ttext-align:center;" +
		    "\tfont-weight:700;\t}" + eol +
		    
		    "td.none {font: 24px/24px verdana ref, arial, helvetica, sans-serif;" +
		    "\tmargin: 0px 0px 8px 0px;" +
		    "MARGIN-TOP: 0.1cm;" + eol + 
		    "MARGIN-BOTTOM: 0.1cm;" +
		    "\tpadding:5px;" +
		    "\ttext-align:center;\t}" + eol +
			    
		  
			"td.base { font:24px/24px verdana, arial, helvetica, sans-serif; }" + eol +
			"div.page {width:70%; " +
		    "margin-left: auto;" +
		    "\tmargin-right: auto; }" + eol +
		    "div.cent {align:center; }" + eol +

			"P.head {color: blue; font: 24px/28px verdana ref, arial, helvetica, sans-serif;" +
		    "\tmargin: 0px 0px 16px 0px;" +
		    "MARGIN-TOP: 0.42cm;" + eol + 
		    "MARGIN-BOTTOM: 0.1cm;" +
		    "\tpadding:5px;" +
		    "\ttext-align:center;" +
		    "\tfont-weight:700;\t}" + eol +
			"P.cent { font:14px/16px verdana, arial, helvetica, sans-serif;" +
		    "\tmargin:10px 0px 15px 0px;" +
		    "\tpadding:0px;" + eol +
		    "text-align:center;" +
		    "\tmargin-left: 50px;" +
		    "\tmargin-right: 50px;" +
		    "\tfont-weight:500;\t}" + eol +

			"P.right { font:14px/16px verdana, arial, helvetica, sans-serif;" +
		    "\tmargin:10px 0px 15px 0px;" +
		    "\tpadding:0px; " + eol +
		    "text-align:right;" +
		    "\tfont-weight:500; }" + eol +

		    "P.left {      font:14px/16px verdana, arial, helvetica, sans-serif;" +
		    "\tmargin:10px 0px 15px 0px;" +
		    "\tpadding:0px; " + eol +
		    "text-align:left; font-weight:500;\t}" + eol +

		    ".aspectwrapper {" + eol +
			  "display: inline-block; /* shrink to fit */" + eol +
			  "width: auto; /* whatever width you like */" + eol +
			  "position: relative; /* so .content can use position: absolute */" + eol +
			"}" + eol +


			"</style>" + eol + 
			"<body>" + eol +  
			"<div class=page>" ;
			
		// The no-reply notice is shown when this isn't the main mobile, the opposite of the SMS
		// footer.
		if (!GlobalData.main_mobile)
		{
			output = output + "<p class=left>"+
					"<b>PLEASE DO NOT REPLY TO THIS EMAIL</b>"+
					" as the sending device is not monitored for in coming messages.";
			output = output + eol + "</p>" ;	    
		}

		int day1 = (app().GetYwd_date ()).day - 1;
		
		output = output + 
				"<p class=head>" +
				t_round.dairy[0] + "<br>" + t_round.dairy[1] +   "</p>" + 
				eol ;
		output = output + "<p class=cent>" ;
		if (app().Weekf[0].textPresent(app().Weekf[0].c_website_address))
		{
		output = output + 
		"website: <a href=" + "http://" + app().Weekf[0].c_website_address + ">" + app().Weekf[0].c_website_address +
		"</a>" +
		 "<br>" ;
		}
		if (app().Weekf[0].textPresent(app().Weekf[0].c_email_address))
		{
		output = output + 
		"email: <a href=" +	 "mailto://" + app().Weekf[0].c_email_address + ">" + app().Weekf[0].c_email_address +
		"</a>" +
		"<br>" ;
		}
		// Stock slots 500 and 501 are printed as the VAT number and phone number when they hold
		// text.
		if (app().Weekf[0].stock[500] != null)
		if (!app().Weekf[0].stock[500].itm.isEmpty())
		{
			output = output + "Vat No. " + app().Weekf[0].stock[500].itm ;   
			output = output + eol ;
		}
			
		if (app().Weekf[0].stock[501] != null)
		if (!app().Weekf[0].stock[501].itm.isEmpty())
		{
			output = output + " --- Tel No. " + app().Weekf[0].stock[501].itm  ;   
			output = output + eol ;
		}
		  if (!Weekfile.c_round2.telephone2.isEmpty())
				{
		    output = output + " --- Tel No. " + Weekfile.c_round2.telephone2  ;   
			output = output + eol ;
			}
		output = output + 
				"</p>" + 
				eol ;
		output = output + 
				"<p class=left>" + 
				eol ;
		if (!app().Weekf[0].customer.getname1().startsWith("*"))
		output = output + app().Weekf[0].customer.getname1() + eol;

		if (!app().Weekf[0].customer.getname2().startsWith("*"))
					    	output = output + "<br>" + app().Weekf[0].customer.getname2() + eol;
		 
		output = output + "</p>" + eol;
		
			output = output + "<p class=right>" +
					 "Delivered on " + 
					nice_time.toString()
					+ "</p>" + eol;			

		if (rtyp == DELIVERY_NOTE)
		{
		 
	
		output = output + "<p class=head>" +
				"Delivery Note" + 
				"</p>" + eol;
		
		 
		output = output + "<p class=cent>" + 
				"for " +
			
				 Calendar_utils.DelDate(false,-1)
				
				+ "</p>";
		output = output + "<div class=cent>" + eol;	
		output = output + "<table width=50% border=1 cellpadding=2 >" + eol ;
String item;

// Bit 0 of the customer's oddbits is what the footer gets as its VAT flag, while the header and
// lines get printvat.
boolean allvat = app().Weekf[0].checkbit(app().Weekf[0].customer.d_flags.oddbits,0);
// vat column shown only if any item carries a vat rate
boolean printvat = false;
// Any item with a non-zero VAT rate, delivered or not, turns on the VAT column.
for(  int item1=0; item1 < app().Weekf[0].customer.week[1].getN_items(); item1++)
		{
	if (get_vat_rate(app().Weekf[0].customer.week[1].items[item1].itemno) > 0)
		printvat = true;
		}
output = output  + 
addtableHeader(app().Weekf[0].customer.showCashonDelNotes(),!Weekfile.c_round.noPricesOnInvoices(),printvat);
double wRunningT = 0.0 ;
double atotvat = 0.0;
int numIt = 0 ;
for(  int item1=0; item1 < app().Weekf[0].customer.week[1].getN_items(); item1++)
		{
    String totvat = "" ;    
	if (app().Weekf[0].customer.week[1].items[item1].quant[day1] > 0)
	{
	
	item = app().Weekf[0].stock[app().Weekf[0].customer.week[1].items[item1].itemno-1].itm;
 	
 double prices = app().Weekf[0].customer.week[1].items[item1].
 getActualPrice() ;
 String iq = df3.format( prices);

	  double nett = app().Weekf[0].customer.week[1].items[item1].quant[day1] *
			prices;
wRunningT = wRunningT +  nett; 

String total = df2.format((nett));

if (printvat)
		{
// VAT-inclusive amount. Example: nett 1.20 at a rate of 0.20 gives 1.20 × (1 − 1/1.2) = 0.20.
double avat =  nett * (1 - (1/(1 + get_vat_rate(
				   app().Weekf[0].customer.week[1].items[item1].itemno )))) ;	
	totvat = df2.format(avat);
	atotvat = atotvat + avat ;
		}
          
output = output  + addtableLine(app().Weekf[0].customer.week[1].items[item1].display(day1),
		item,app().Weekf[0].customer.showCashonDelNotes(),
				!Weekfile.c_round.noPricesOnInvoices(),printvat,iq, total,totvat);

// Every delivered quantity counts here, with no maxvalid() filter.
numIt = numIt + app().Weekf[0].customer.week[1].items[item1].quant[day1];

		}
	}

output = output  + 
addtableFooter( app().Weekf[0].customer.showCashonDelNotes(),!Weekfile.c_round.noPricesOnInvoices()
		,allvat,Integer.toString(numIt), df2.format(wRunningT), df2.format(atotvat ));		
output = output + "</table>";
		}
else
{
	
	output = output + "<p class=head>" +
			"R E C E I P T" + 
			"</p>" + eol;
	output = output + "<div class=cent>" + eol;	
	output = output + "<table width=50% border=1 cellpadding=2 >" + eol ;

    // tot1 starts at the passed balance; for collection type 'A' it isn't used again.
    double tot1 = bfwdi;
    output = output  + 
    		addReceipttableLine("Brought Forward = ",df2.format(app().Weekf[0].customer.c_money.bfwd));
	if (app().Weekf[0].customer.c_flags.collection != 'A'  )
	{
	tot1 = app().Weekf[0].customer.week[1].getThisWeeksTotal();   
	output = output  +  
		addReceipttableLine("This Week = ",df2.format(tot1));
		tot1 = tot1 + bfwdi;
		output = output  +  
			addReceipttableLine("Total = ",df2.format(tot1));
	}
	
	output = output  + 
	addReceipttableLine("Received ",df2.format(app().Weekf[0].customer.c_money.paid));
	output = output  + 
	"<tr><td colspan=2 style=padding:5px; font-weight:bold align=center > Received With Thanks! </td><tr>" + eol;
}
output = output + "</table>" + "<br>" + "<br>" ;										
output = output + 
"</body>" + 
"</html>" ;
						
return output;
}
/**
 * One receipt row: a label and a value, both right-aligned.
 */
private String addReceipttableLine(String labels,String value)        
{
	String fields = 
	"<tr><td style=padding:5px; font-weight:bold align=right  >" + labels + "</td>" +
    "<td style=padding:5px; font-weight:bold align=right >" + value + "</td>" + eol;
	fields = fields +  "</tr>" + eol;
	return fields;
}

}
