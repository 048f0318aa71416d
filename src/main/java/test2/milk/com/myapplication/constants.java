/*
 * Fixed marker values stored in short quantity fields, placed just above maxvalid, plus a cycle
 * item number.
 */
package test2.milk.com.myapplication;

public class constants {
	
	public static short cancelled()  {
	 return 32755;
	}
	
	public static short uncertain()  {
     return 32754;
	}
	
	public static short this_week()   {
	 return 32753;
	}
	
	public static short not_this_week()   {
     return 32752;
	}
	
	public static short maxvalid() {
     return 32751;
	}
	
	public static short cycle_item()   {
	 return 1001;
	}
}
