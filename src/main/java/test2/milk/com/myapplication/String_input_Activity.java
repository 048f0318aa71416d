/*
 * Shows a single-line text entry prefilled from the "input" extra, titled from "Caption", with a
 * phone keypad when the "keyboard" extra equals "phone". Enter stores the text in the static
 * GlobalData.result_string and returns RESULT_OK with no data intent, so the caller must read that
 * field. Back returns RESULT_CANCELED and leaves the field as it was.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

//  This one is started with "startActivityForResult".

public class String_input_Activity extends Activity
{
	Button Last,Plus,Minus,Enter, Cancel, Back;
	Double invoice_value;
	String input_value;
	int itemno,day,entryvalue,custno;	
	TextView cin,vin;
	EditText Edit;
	Context context;
	String caption,s;
	String keyboard;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		input_value=intent.getStringExtra("input");
        caption=intent.getStringExtra("Caption");

        keyboard = intent.getStringExtra("keyboard");

		setContentView(R.layout.realinput);
        setTitle(caption);

		Last=(Button)findViewById(R.id.lastinv);
        // The layout's Last button has no use in this screen and is hidden.
        Last.setVisibility(View.GONE);
		
		Edit=(EditText)findViewById(R.id.EditText02);
        Edit.setText(input_value);

        // A missing "keyboard" extra or any value other than "phone" gives the ordinary text
        // keyboard.
        if(keyboard != null && keyboard.equals("phone"))
            Edit.setInputType(InputType.TYPE_CLASS_PHONE);
        else
            Edit.setInputType(InputType.TYPE_CLASS_TEXT);

        Back=(Button)findViewById(R.id.real_back);
		Back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				setResult(RESULT_CANCELED);
				finish();				
			}			
		});
		
		Enter=(Button)findViewById(R.id.real_enter);
		Enter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The entered text goes into a static field rather than the result intent.
				GlobalData.result_string=Edit.getText().toString();
				setResult(RESULT_OK);
				finish();				
			}			
		});
	}
}
