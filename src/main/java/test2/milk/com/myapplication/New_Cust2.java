/*
 * A customer edit screen that covers name, address, details and display choice, plus two phone
 * numbers, an email address and three invoice and payment options. onCreate loads the current
 * GlobalData.Weekf[0].customer into the fields, or a blank one when the "Old" extra is false, and
 * records the starting state of each checkbox. save_data is the single write-back path, used by
 * the exit button and both test buttons; it flags each changed field, then adds or replaces the
 * customer. Exit also calls Weekf[0].save_data before closing. When GlobalData.disable_edit_all is
 * set, every editable control is disabled and the title adds "(additions only)".
 */
package test2.milk.com.myapplication;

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
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class New_Cust2 extends AppCompatActivity
{
	/**
	 * Static and read from the "Old" extra in onCreate. save_data sets it to true after adding a
	 * new customer, so later saves from this screen replace that customer instead of adding it
	 * again.
	 */
	static Boolean oldcust = false ;
	EditText name;
	EditText add;
	EditText det;
	EditText flag;
	RadioButton dispname;
	RadioButton dispadd;
	Button exit;
	EditText Phone1;
	EditText Phone2;
	Button swap;
	EditText Email;
	CheckBox SMSinv;
	CheckBox PayPal;
	CheckBox EmailInv;
	Button Test1;
	Button Test2;
	/**
	 * These hold the checkbox states captured just after loading, so save_data changes and flags
	 * an option only when the user has toggled it.
	 */
	boolean smsInvoiceInitial;
	boolean payPalInitial;
	boolean emailInvoiceInitial;

	public static GlobalData app() { return GlobalData.getInstance(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cust2);

		name = (EditText) findViewById(R.id.CustName);
		add = (EditText) findViewById(R.id.CustAdd);
		det = (EditText) findViewById(R.id.CustDetail);
		flag = (EditText) findViewById(R.id.Custflag);
		dispname = (RadioButton) findViewById(R.id.NCDispName);
		dispname.setChecked(true);
		dispname.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dispname.setChecked(true);
				dispadd.setChecked(false);
			}
		});
		dispadd = (RadioButton) findViewById(R.id.NCDispAdd);
		dispadd.setChecked(false);
		dispadd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dispname.setChecked(false);
				dispadd.setChecked(true);
			}
		});
		Intent i = getIntent();
		oldcust = i.getBooleanExtra("Old",false);
		if (!oldcust)
		{
			// A blank t_customer goes into Weekf[0].customer so the checkbox, phone and email
			// lookups below have a customer to read.
			GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0],0);
			name.setText("");
			add.setText("");
			flag.setText(" ");
			dispname.setChecked(true);
			dispadd.setChecked(false);
		}
		else
		{
			setTitle("Edit Customer Details"
				+(GlobalData.disable_edit_all?" (additions only)":""));
			if (GlobalData.Weekf[0].customer.name[0] != null)
			{
				// A stored name that begins with "* " is shown blank, and the stored value is
				// cleared to "".
				if (!GlobalData.Weekf[0].customer.name[0].startsWith("* "))
				{
					name.setText(GlobalData.Weekf[0].customer.name[0]);
				}
				else
				{
					name.setText("");
					GlobalData.Weekf[0].customer.name[0] = "";
				}
			}
			if (GlobalData.Weekf[0].customer.name[1] != null)
			{
				if (!GlobalData.Weekf[0].customer.name[1].startsWith("* "))
				{
					add.setText(GlobalData.Weekf[0].customer.name[1]);
				}
				else
				{
					add.setText("");
					GlobalData.Weekf[0].customer.name[1] = "";
				}
			}
			det.setText(GlobalData.Weekf[0].customer.c_details);
			flag.setText(String.valueOf(GlobalData.Weekf[0].customer.c_flags.collection));
			// Print 1 selects display by name; any other value selects the address button.
			if (GlobalData.Weekf[0].customer.c_flags.Print == 1)
			{
				dispname.setChecked(true);
				dispadd.setChecked(false);
			}
			else
			{
				dispname.setChecked(false);
				dispadd.setChecked(true);
			}
		}
		Phone1 = (EditText) findViewById(R.id.GPNText1);
		Phone2 = (EditText) findViewById(R.id.GPNText2);
		Email = (EditText) findViewById(R.id.GPNText3);
			Email.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{}
				@Override
				public void afterTextChanged(Editable s)
				{}
			});
		SMSinv = (CheckBox) findViewById(R.id.GPN_SMSinvoice);
			SMSinv.setChecked(GlobalData.Weekf[0].customer.hasSMSInvoice());
			smsInvoiceInitial = SMSinv.isChecked();
		PayPal = (CheckBox) findViewById(R.id.GPN_SMSPayPal);
			PayPal.setChecked(GlobalData.Weekf[0].customer.hasPaybyPaypal());
			payPalInitial = PayPal.isChecked();
		EmailInv = (CheckBox) findViewById(R.id.GPN_Emailinvoice);
			EmailInv.setChecked(GlobalData.Weekf[0].customer.hasEmailInvoices());
			emailInvoiceInitial = EmailInv.isChecked();
		Phone1.setText(GlobalData.Weekf[0].customer.c_tele);
		Phone2.setText(GlobalData.Weekf[0].customer.c_tele2);
		Email.setText(GlobalData.Weekf[0].customer.email_address);
		// The call and send-card buttons get listeners only when GlobalData.DeviceId is set.
		if (GlobalData.DeviceId != null)
		{
			Test1 = (Button) findViewById(R.id.GPNTest1);
			Test1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Saving first stores the customer before the dialler opens. ACTION_DIAL only
					// fills the number into the dialler, and a SecurityException from starting it
					// is ignored.
					save_data();
					try
					{
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + Phone1.getText().toString()));
						startActivity(callIntent);
					}
					catch (SecurityException e)
					{}
				}
			});
		}
		if (GlobalData.DeviceId != null)
		{
			Test2 = (Button) findViewById(R.id.GPNTest2);
			Test2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					save_data();
					GlobalData.Weekf[0].customer.c_tele2 = Phone2.getText().toString();
					String cus, txt;
					// PayPal text is added only when Weekf[0] has an email address and the
					// customer has pay-by-PayPal set.
					boolean showPaypal = (GlobalData.Weekf[0].c_email_address != null && GlobalData.Weekf[0].customer.hasPaybyPaypal());
					txt = "Your Milk Delivery\r\n   From: " + t_round.dairy[0] + "\r\n" + "Address: " + t_round.dairy[1] + "\r\n";
					if (GlobalData.Weekf[0].stock[501] != null)
					{txt += "    Tel: " + GlobalData.Weekf[0].stock[501].itm + "\r\n";}
					// Optional lines depend on length: the mobile number and device id each need
					// at least 7 characters, and bank details need an account name of at least 5.
					// A 6-character mobile number, for example, is left out.
					if (Weekfile.c_round2.telephone2.length() > 6)
					{txt += "    Mob: " + Weekfile.c_round2.telephone2 + "\r\n";}
					if (GlobalData.DeviceId.length() > 6)
					{txt += "Del_Man: " + GlobalData.DeviceId + "\r\n";}
					if (Weekfile.c_round2 != null && Weekfile.c_round2.accountname.length() > 4)
					{
						txt += "Bank Details:-\r\n";
						txt += " Bank Name: " + Weekfile.c_round2.bank + "\r\n";
						txt += "Accnt Name: " + Weekfile.c_round2.accountname + "\r\n";
						txt += " Sort Code: " + Weekfile.c_round2.sortcode + "\r\n";
						txt += " Accnt No.: " + Weekfile.c_round2.accountno + "\r\n";
						txt += "Please use " + GlobalData.Weekf[0].customer.getname1() + " as reference.";
						// When both bank details and PayPal appear, an "OR" line separates the two
						// payment options.
						if (showPaypal)
						{txt += "\r\n" + "OR" + "\r\n" + "\r\n";}
					}
					if (showPaypal)
					{txt += "Pay by PayPal to: "+GlobalData.Weekf[0].c_email_address;}
					// Any previous SMS_Text file is deleted first so createNewFile can create it
					// fresh. If createNewFile still returns false, nothing is written, yet the
					// send screen below is still started.
					File sdFileOut = new File(app().mysdcard + "Milk_SMS/SMS_Text");
					sdFileOut.delete();
					sdFileOut = new File(app().mysdcard + "Milk_SMS/SMS_Text");
					try
					{
						if (sdFileOut.createNewFile())
						{
							FileOutputStream out = null;
							try
							{
								out = new FileOutputStream(sdFileOut);
								// first line: contact card header for the SMS sender
								cus = ";" + GlobalData.Weekf[0].customer.c_tele2 + ";"
									+ GlobalData.Weekf[0].customer.getname1() + " VCARD" + "\r\n";
								out.write(cus.getBytes());
								out.write(txt.getBytes());
								out.flush();
								out.close();
							}
							catch (FileNotFoundException e)
							{front.BIG_ERROR("EXCEPT NEW FILE");}
							catch (IOException e)
							{front.BIG_ERROR("EXCEPT READFILE");}
						}
					}
					catch (IOException e)
					{front.BIG_ERROR("EXCEPT Make SMS_Text");}
					// The old SMS log is removed before the send screen opens with the caption
					// "Send Card".
					sdFileOut = new File(New_Cust2.app().mysdcard + "Milk_SMS/SMS_Log.log");
					sdFileOut.delete();
					Intent i = new Intent(New_Cust2.this, SMSW_send_OLD.class);
					i.putExtra("Caption", "Send Card");
					startActivity(i);
				}
			});
		}
		swap = (Button) findViewById(R.id.GPNSwap);
		swap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Exchanges the contents of the two phone fields.
				Editable temp = Phone1.getText();
				Phone1.setText(Phone2.getText());
				Phone2.setText(temp);
			}
		});
		exit = (Button) findViewById(R.id.GPNexit);
		exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				save_data();
				// This runs even when save_data returned early because name and address were both
				// blank.
				app().Weekf[0].save_data(New_Cust2.this);
				finish();
			}
		});
		if (GlobalData.disable_edit_all)
		{
			name.setEnabled(false);
			add.setEnabled(false);
			det.setEnabled(false);
			Phone1.setEnabled(false);
			Phone2.setEnabled(false);
			Email.setEnabled(false);EmailInv.setEnabled(false);
			flag.setEnabled(false);
			dispname.setEnabled(false);
			dispadd.setEnabled(false);
			swap.setEnabled(false);
			SMSinv.setEnabled(false);
			PayPal.setEnabled(false);
		}
	}
	private void save_data()
	{
		// If name and address are both blank, nothing is saved, including phone, email and option
		// changes.
		if ((name.getText().toString().trim().length() == 0)
			&& (add.getText().toString().trim().length() == 0))
		{
			return;
		}
		if (!oldcust)
		{
			// A new customer is built and added on the first call; later calls (Test, then Exit)
			// replace it, as oldcust is then set.
			GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0],0);
			GlobalData.Weekf[0].customer.c_flags = new tc_flags(GlobalData.Weekf[0],0);
		}
		{
			String ph = Phone1.getText().toString();
			// Phone numbers are compared ignoring case, and the change flag is raised before the
			// new value is stored.
			if (!GlobalData.Weekf[0].customer.c_tele.equalsIgnoreCase(ph))
			{
				GlobalData.Weekf[0].customer.setTeleChanged();
				GlobalData.Weekf[0].customer.c_tele = ph;
			}
			ph = Phone2.getText().toString();
			if (!GlobalData.Weekf[0].customer.c_tele2.equalsIgnoreCase(ph))
			{
				GlobalData.Weekf[0].customer.setMobileChanged();
				GlobalData.Weekf[0].customer.c_tele2 = ph;
			}
			if (GlobalData.Weekf[0].customer.g_flags == null)
			{
				GlobalData.Weekf[0].customer.g_flags = new tg_flags(GlobalData.Weekf[0],0);
			}
			ph = Email.getText().toString();
			String oldEmail = GlobalData.Weekf[0].customer.email_address;
			// The email is updated only when the field is non-empty and differs by more than
			// letter case, so clearing the field keeps the stored address.
			if (((ph.length() > 0)
				&& !oldEmail.equalsIgnoreCase(ph)))
			{
				GlobalData.Weekf[0].customer.setEmailChanged();
				GlobalData.Weekf[0].customer.email_address = ph;
			}
		}

		// Each option is written and flagged when its box differs from the state recorded in
		// onCreate. That state is not updated here, so a second save_data call raises the same
		// flags again.
		if (compare_boolean(smsInvoiceInitial,SMSinv.isChecked()))
		{
		   GlobalData.Weekf[0].customer.setSMSInvoice(SMSinv.isChecked());
		   GlobalData.Weekf[0].customer.setSMSInvoiceChanged();
		}
		if (compare_boolean(payPalInitial,PayPal.isChecked()))
		{
		   GlobalData.Weekf[0].customer.setPaybyPaypal(PayPal.isChecked());
		   GlobalData.Weekf[0].customer.setPaybyPaypalChanged();
		}
		if (compare_boolean(emailInvoiceInitial,EmailInv.isChecked()))
		{
		   GlobalData.Weekf[0].customer.setEmailInvoices(EmailInv.isChecked());
		   GlobalData.Weekf[0].customer.setEmailInvoiceChanged();
		}
			// Print 1 goes with alt 2, and Print 2 with alt 1. The print change is flagged only
			// when the stored value differs from the chosen button.
			byte chk = GlobalData.Weekf[0].customer.c_flags.Print;
			if (dispname.isChecked())
			{if (chk != 1)
			{
				GlobalData.Weekf[0].customer.c_flags.setPrint((byte) 1);
				GlobalData.Weekf[0].customer.c_flags.alt = 2;
				GlobalData.Weekf[0].customer.setPrintChanged();
			}}
			else
			{if (chk != 2)
			{
				GlobalData.Weekf[0].customer.c_flags.setPrint((byte) 2);
				GlobalData.Weekf[0].customer.c_flags.alt = 1;
				GlobalData.Weekf[0].customer.setPrintChanged();
			}}
			if (flag.getText().toString().trim().length() > 0)
			{
				// Only the first character is kept, uppercased: typing " w " stores 'W'.
				char ch = flag.getText().toString().toUpperCase().trim().charAt(0);
				if (GlobalData.Weekf[0].customer.c_flags.collection != ch)
				{
					GlobalData.Weekf[0].customer.c_flags.setCollection(ch);
					GlobalData.Weekf[0].customer.setCollectFlagChanged();
				}
			}
		if (!oldcust)
		{
			GlobalData.Weekf[0].customer.name[0] = name.getText().toString().trim();
			GlobalData.Weekf[0].customer.name[1] = add.getText().toString().trim();
			GlobalData.Weekf[0].customer.c_details = det.getText().toString().trim();
			GlobalData.Weekf[0].customer.d_flags = new td_flags(GlobalData.Weekf[0],0);
			GlobalData.Weekf[0].customer.c_money = new t_money(GlobalData.Weekf[0]);
			GlobalData.Weekf[0].add_new_customer();
			// Marking the customer as existing sends a later save from another button down the
			// replace path below.
			oldcust = true;
		}
		else
		{
			// For an existing customer, each field raises its own change flag before its trimmed
			// new value is stored.
			if (!GlobalData.Weekf[0].customer.name[0].trim().equals(name.getText().toString().trim()))
			{
				GlobalData.Weekf[0].customer.setNameChanged();
				GlobalData.Weekf[0].customer.name[0] = name.getText().toString().trim();
			}
			if (!GlobalData.Weekf[0].customer.name[1].trim().equals(add.getText().toString().trim()))
			{
				GlobalData.Weekf[0].customer.setAddressChanged();
				GlobalData.Weekf[0].customer.name[1] = add.getText().toString().trim();
			}
			if (!GlobalData.Weekf[0].customer.c_details.trim().equals(det.getText().toString().trim()))
			{
				GlobalData.Weekf[0].customer.setDetailsChanged();
				GlobalData.Weekf[0].customer.c_details = det.getText().toString().trim();
			}
			GlobalData.Weekf[0].replace_customer();
		}
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults)
	{
		// The result is stored under its request code. An empty grantResults array, as on a
		// cancelled request, counts as not granted.
		app().permission_granted[requestCode] = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
	}

	// true when the two values differ
	private boolean compare_boolean(boolean f, boolean s)
	{
		String fs;
		String ss;

		// Both values are mapped to "T" or "F" and the strings compared: f true and s false give
		// "T" against "F", so the result is true.
		ss = s?"T":"F";
		fs = f?"T":"F";
		return !fs.equalsIgnoreCase(ss);
	}
}
