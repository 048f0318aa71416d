/*
 * Edits the phone numbers, email address and invoice or payment options of
 * GlobalData.Weekf[0].customer. The fields are loaded in onCreate. Each action button first calls
 * save_phone_data, which copies changed values back, marks them changed and calls
 * replace_customer. Test1 opens the dialer. Test2 builds a contact-card text from round and bank
 * details, writes it to Milk_SMS/SMS_Text and starts SMSW_send_OLD. Exit also calls save_data and
 * closes the screen.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Get_PN extends Activity {
	
	EditText Phone1, Phone2, Email;
	CheckBox SMSinv, EmailInv, PayPal;
	Button Test1, Test2, exit, swap;

	public static final GlobalData app() {
		return GlobalData.getInstance();
	}

	public void onCreate (Bundle savedInstanceState) {
		
	super.onCreate(savedInstanceState);
	setContentView(R.layout.get_phone_nos);
        if (!this.app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ)) {
            finish();
        }
	
	setTitle("Enter Phone Numbers");
	
	Phone1 = (EditText) findViewById(R.id.GPNText1);
	Phone2 = (EditText) findViewById(R.id.GPNText2);
	Email = (EditText) findViewById(R.id.GPNText3);
    Email.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    });
	SMSinv = (CheckBox) findViewById(R.id.GPN_SMSinvoice);
	// Checkboxes start from the customer's stored options, so save_phone_data can detect a change
	// by comparison.
	SMSinv.setChecked(app().Weekf[0].customer.hasSMSInvoice());
	PayPal = (CheckBox) findViewById(R.id.GPN_SMSPayPal);
	PayPal.setChecked(app().Weekf[0].customer.hasPaybyPaypal());
	EmailInv = (CheckBox) findViewById(R.id.GPN_Emailinvoice);
	EmailInv.setChecked(app().Weekf[0].customer.hasEmailInvoices());

	Phone1.setText(app().Weekf[0].customer.c_tele);

	Phone2.setText(app().Weekf[0].customer.c_tele2);

	Email.setText(app().Weekf[0].customer.email_address);

	Test1 = (Button) findViewById(R.id.GPNTest1);
	Test1.setOnClickListener(new android.view.View.OnClickListener() {

		public void onClick(View arg0) {

			save_phone_data();

			// ACTION_DIAL only opens the dialer with the number filled in. A SecurityException
			// from startActivity is swallowed.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + Phone1.getText().toString()));
			try { 
				startActivity(intent);
			} 
			catch (SecurityException e) {
			} 
		}
	});

	Test2 = (Button) findViewById(R.id.GPNTest2);
	Test2.setOnClickListener(new android.view.View.OnClickListener() {

		public void onClick(View arg0) {
			int display_paypal = 0;

			save_phone_data();

			app().Weekf[0].customer.c_tele2 = Phone2.getText().toString();

			// PayPal text is added only when the week file has a PayPal address and the customer
			// pays by PayPal.
			if (app().Weekf[0].c_email_address != null && app().Weekf[0].customer.hasPaybyPaypal()) {
				display_paypal = 1;
			}

			String round = app().Weekf[0].c_round.dairy[0];
			String mob = "    Mob: ";
			String cdriver = "Del_Man: ";
			String dairy_tel = app().Weekf[0].c_round.dairy[1];
			String tel = "    Tel: ";
			String RWmobile = app().Weekf[0].stock[501].itm;
			String StartShort = "Your Milk Delivery";
			String address = "Address: ";
			String From = "   From: ";
			String bankdet = "Bank Details:-";
			String bank_name = " Bank Name: ";
			String accountname = "Accnt Name: ";
			String sortcode = " Sort Code: ";
			String accountno = " Accnt No.: ";
			String please = "Please use ";
			String paytag = " as reference.";
			String pat1 = "Pay by PayPal to: ";
			String pat2 = "\r\nOR\r\n\r\n";
			String pat3 = "";

			String RWaccountname = app().Weekf[0].c_round2.accountname;
			String RWsortcode = app().Weekf[0].c_round2.sortcode;
			String RWaccountno = app().Weekf[0].c_round2.accountno;
			String RWbank = app().Weekf[0].c_round2.bank;
			String paypal = app().Weekf[0].c_email_address;

			// Lines are joined with CRLF. The optional parts that follow are added only when their
			// source text is long enough.
			String SMS_Message = StartShort + "\r\n" + From + round + "\r\n" + address + dairy_tel + "\r\n" + tel + RWmobile + "\r\n";

			// A mobile line is added only when telephone2 is longer than 6 characters. The driver
			// line uses the same test on DeviceId.
			if (app().Weekf[0].c_round2.telephone2.length() > 6) {
				SMS_Message = SMS_Message + mob + app().Weekf[0].c_round2.telephone2 + "\r\n";
			}
			if (app().DeviceId.length() > 6) {
				SMS_Message = SMS_Message + cdriver + app().DeviceId + "\r\n";
			}
			// The bank block is added only when the account name is longer than 4 characters; a
			// 5-character name qualifies. When PayPal is also shown, an "OR" separator is inserted
			// between them.
			if (app().Weekf[0].c_round2.accountname.length() > 4) {
				SMS_Message = SMS_Message + bankdet + "\r\n" + bank_name + RWbank
						+ "\r\n" + accountname + RWaccountname + "\r\n"
						+ sortcode + RWsortcode + "\r\n" + accountno
						+ RWaccountno + "\r\n" + please
						+ app().Weekf[0].customer.getname1() + paytag;
				if (display_paypal != 0) {
					SMS_Message = SMS_Message + pat2 + pat3;
				}
			}
			if (display_paypal != 0) {
				SMS_Message = SMS_Message + pat1 + paypal;
			}

			File SMSfil = new File(app().mysdcard + "Milk_SMS/SMS_Text");
			// The file is deleted first so that createNewFile succeeds. If the file still exists,
			// createNewFile returns false and nothing is written.
			SMSfil.delete();

			SMSfil = new File(app().mysdcard + "Milk_SMS/SMS_Text");
			try {
				FileOutputStream os;
				if (SMSfil.createNewFile()) {
					try {
						os = new FileOutputStream(SMSfil);
						// The first line is ";mobile;name VCARD" and the message body follows.
						// getBytes uses the platform default charset.
						os.write(";".concat(app().Weekf[0].customer.c_tele2 + ";"
								+ app().Weekf[0].customer.getname1() + " VCARD" + "\r\n").getBytes());
						os.write(SMS_Message.getBytes());
						os.flush();
						os.close();

					} catch (FileNotFoundException e) {
						front.BIG_ERROR("EXCEPT NEW FILE");
					} catch (IOException e) {
						front.BIG_ERROR("EXCEPT READFILE");
					}
				}
			} catch (IOException e) {
				front.BIG_ERROR("EXCEPT Make SMS_Text");
			}

			SMSfil = new File(app().mysdcard + "Milk_SMS/SMS_Log.log");
			// The old send log is removed before the sender starts.
			SMSfil.delete();

			// Not started for a result, so this screen stays underneath the sender.
			Intent MyIntent = new Intent(Get_PN.this, SMSW_send_OLD.class);
			MyIntent.putExtra("Caption", "Send Card");
			startActivity(MyIntent);
		}

	});

	swap = (Button) findViewById(R.id.GPNSwap);
	swap.setOnClickListener(new android.view.View.OnClickListener() {

		public void onClick(View arg0) {
			// temp still holds Phone1's old content after setText, because setText installs a new
			// Editable.
			Editable temp = Phone1.getText();
			Phone1.setText(Phone2.getText());
			Phone2.setText(temp);
		}
	});

	exit = (Button) findViewById(R.id.GPNexit);
	exit.setOnClickListener(new android.view.View.OnClickListener() {

		public void onClick(View arg0) {
			save_phone_data();
			// save_phone_data only updates the in-memory customer; save_data is what is called on
			// exit.
			app().Weekf[0].save_data(Get_PN.this);
			finish();
		}
	});

	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
	    // GlobalData state is written on every save.
	    app().writeBundle(this);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    // It is read back only when the cached orders are gone.
	    if(app().m_orders == null) {
	        app().readBundle(this);
	    }
	 }
	
	/**
	 * synchronized, so two calls on this activity cannot interleave their compare-and-set steps.
	 */
	private synchronized void save_phone_data() {

		// A field is marked changed only when its text differs from the stored value.
		if ((!app().Weekf[0].customer.c_tele.contentEquals(Phone1.getText().toString()))) {
			app().Weekf[0].customer.setTeleChanged();
			app().Weekf[0].customer.c_tele = (Phone1.getText().toString());
		}

		if (!app().Weekf[0].customer.c_tele2.contentEquals(Phone2.getText().toString()) ) {
			app().Weekf[0].customer.setMobileChanged();
			app().Weekf[0].customer.c_tele2 = (Phone2.getText().toString());
		}
		if ((!app().Weekf[0].customer.email_address.contentEquals(Email.getText().toString()))) {
			app().Weekf[0].customer.setEmailChanged();
			app().Weekf[0].customer.email_address = (Email.getText().toString());
		}

		// The SMS and PayPal options are set only when they differ. The email-invoice option is
		// always set. replace_customer then writes the customer back.
		if (SMSinv.isChecked() != app().Weekf[0].customer.hasSMSInvoice()) app().Weekf[0].customer.setSMSInvoice(SMSinv.isChecked());
		if (PayPal.isChecked() != app().Weekf[0].customer.hasPaybyPaypal()) app().Weekf[0].customer.setPaybyPaypal(PayPal.isChecked());
		app().Weekf[0].customer.setEmailInvoices(EmailInv.isChecked());

		app().Weekf[0].replace_customer();
	}

	/**
	 * Records whether the first permission in this request was granted, keyed by request code.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		app().permission_granted[requestCode] = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

}
