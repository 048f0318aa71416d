/*
 * Lets the user create a customer or edit the one held in GlobalData.Weekf[0].customer; the
 * boolean "Old" intent extra chooses which. onCreate fills the name, address, details and
 * collection flag fields and the two display radio buttons from that customer, or starts a blank
 * one. The exit button writes the fields back and raises a change flag for each field that
 * differs. It then calls add_new_customer for a new customer or replace_customer for an existing
 * one. If both name and address are blank, exit closes with RESULT_OK and saves nothing.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public class New_Cust extends AppCompatActivity
{
	/**
	 * Static, so the value read from the "Old" extra in onCreate is shared by every instance of
	 * this screen, and the exit handler tests it later.
	 */
	static Boolean oldcust = false ;
	EditText name;
	EditText add;
	EditText det;
	EditText flag;
	RadioButton dispname;
	RadioButton dispadd;
	Button exit;

	public static GlobalData app() { return GlobalData.getInstance(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cust);
      // If the read permission check fails, the screen is asked to close.
      boolean granted = app().alreadyhasPermissions2(this, GlobalData.PERMISSIONS_REQUEST_READ);
      if (!granted)
         finish();

		name = (EditText) findViewById(R.id.CustName);
		add = (EditText) findViewById(R.id.CustAdd);
		det = (EditText) findViewById(R.id.CustDetail);
		flag = (EditText) findViewById(R.id.Custflag);
		dispname = (RadioButton) findViewById(R.id.NCDispName);
		dispname.setChecked(true);
		// The two radio buttons are kept exclusive by hand: each click checks its own button and
		// clears the other.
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
			// A new customer starts from a fresh t_customer with name display selected. The flag
			// field gets a single space, which trims to empty, so no collection flag is set unless
			// the user types one.
			GlobalData.Weekf[0].customer = new t_customer(GlobalData.Weekf[0],0);
			name.setText("");
			add.setText("");
			flag.setText(" ");
			dispname.setChecked(true);
			dispadd.setChecked(false);
		}
		else
		{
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
		exit = (Button) findViewById(R.id.GPNexit);
		exit.setOnClickListener(new View.OnClickListener()
		{
			public synchronized void onClick(View v)
			{
				if ((name.getText().toString().trim().length() == 0)
					&&(add.getText().toString().trim().length() == 0))
				{
					setResult(Activity.RESULT_OK);
					finish();
					return;
				}
				if (!oldcust)
				{
					// A new customer is built again here, so the placeholder made in onCreate is
					// replaced and gets fresh c_flags below.
					app().Weekf[0].customer = new t_customer(app().Weekf[0],0);
				}
				if (app().Weekf[0].customer.g_flags == null)
				{app().Weekf[0].customer.g_flags = new tg_flags(app().Weekf[0],0);}
				if (!oldcust)
				{
					app().Weekf[0].customer.c_flags = new tc_flags(app().Weekf[0],0);
				}

				// Print 1 goes with alt 2, and Print 2 with alt 1. The print change is flagged
				// only when the stored value differs from the chosen button.
				byte chk = app().Weekf[0].customer.c_flags.Print;
				if (dispname.isChecked())
				{if (chk != 1){
					app().Weekf[0].customer.c_flags.setPrint((byte) 1);
					app().Weekf[0].customer.c_flags.alt = 2;
					app().Weekf[0].customer.setPrintChanged();
				}}
				else
				{if (chk != 2){
					app().Weekf[0].customer.c_flags.setPrint((byte) 2);
					app().Weekf[0].customer.c_flags.alt = 1;
					app().Weekf[0].customer.setPrintChanged();
				}}
				if (flag.getText().toString().trim().length() > 0)
				{
					// Only the first character is kept, uppercased: typing " w " stores 'W'.
					char ch = flag.getText().toString().toUpperCase().trim().charAt(0);
					if (app().Weekf[0].customer.c_flags.collection != ch)
					{
						app().Weekf[0].customer.c_flags.setCollection(ch);
						app().Weekf[0].customer.setCollectFlagChanged();
					}
				}
				if (!oldcust)
				{
					app().Weekf[0].customer.name[0] = name.getText().toString().trim();
					app().Weekf[0].customer.name[1] = add.getText().toString().trim();
					app().Weekf[0].customer.c_details = det.getText().toString().trim();
					app().Weekf[0].customer.d_flags = new td_flags(app().Weekf[0],0);
					app().Weekf[0].customer.c_money = new t_money(app().Weekf[0]);
					app().Weekf[0].add_new_customer();
				}
				else
				{
					// For an existing customer, each field raises its own change flag before its
					// trimmed new value is stored; unchanged fields are left alone.
					if (!app().Weekf[0].customer.name[0].trim().equals(name.getText().toString().trim()))
					{
						app().Weekf[0].customer.setNameChanged();
						app().Weekf[0].customer.name[0] = name.getText().toString().trim();
					}
					if (!app().Weekf[0].customer.name[1].trim().equals(add.getText().toString().trim()))
					{
						app().Weekf[0].customer.setAddressChanged();
						app().Weekf[0].customer.name[1] = add.getText().toString().trim();
					}
					if (!app().Weekf[0].customer.c_details.trim().equals(det.getText().toString().trim()))
					{
						app().Weekf[0].customer.setDetailsChanged();
						app().Weekf[0].customer.c_details = det.getText().toString().trim();
					}
					app().Weekf[0].replace_customer();
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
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
}
