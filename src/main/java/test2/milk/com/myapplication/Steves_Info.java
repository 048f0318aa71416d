/*
 * Shows an information screen listing the app's external cache and data directory paths beside the
 * sdcard and data folders held in GlobalData, with an Exit button that closes it.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Steves_Info extends AppCompatActivity 
{	
	private TextView list;
	private Context mycontext;
	private String sdcard;
	private String datadir;
	public Button Exit;
	/**
	 * Appending these chars to the strings below ends each line of text with CR LF.
	 */
	static public char cr = 13; // '\r';
	static public char lf = 10; //'\n';
	public static GlobalData app() { return GlobalData.getInstance(); }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_list);

        mycontext=getBaseContext();
        list = (TextView)findViewById(R.id.textview_Coll1);

		Exit=(Button)this.findViewById(R.id.Collectexit);
        Exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               finish();
            }
        });

        sdcard=mycontext.getExternalCacheDir().toString();
        datadir=Environment.getDataDirectory().toString();

		// The subfolder names under sdcard are fixed text and are not read from disk.
		list.setText
		(
			"Android Recommended Folders:-"    + cr + lf +
			"      sdcard  = " + sdcard        + cr + lf +
			"      datadir = " + datadir       + cr + lf + cr + lf +

			"Android Actual Folders:-"         + cr + lf +
			"      sdcard  = " + app().mysdcard    + cr + lf +
			"                     /log"         + cr + lf +
			"                     /Milk"        + cr + lf +
			"                     /Milk_Archive"+ cr + lf +
			"                     /Milk_History"+ cr + lf +
			"                     /Milk_SMS"+ cr + lf +
			"      datadir = " + app().data_folder + cr + lf
		);
    }
}
