/*
 * Holds a number, an address and a message text, all initially empty.
 */
package test2.milk.com.myapplication;

public class SMS_message {

	String Number, Address, Message;

	public SMS_message() {
		this.Number = "";
		this.Address = "";
		this.Message = "";
	}
}
