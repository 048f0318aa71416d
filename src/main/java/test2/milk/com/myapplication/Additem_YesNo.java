/*
 * Shows a yes/no confirmation and returns RESULT_OK for Yes and RESULT_CANCELED for No, closing
 * either way. The "Caption" extra becomes the window title, and "Lin1" and "Lin2" fill two
 * optional text lines. Additem uses it with request code 1 before acting on a picked item.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Additem_YesNo extends Activity {


    TextView Line1,Line2;
  Button Yes,No;
  String caption,lin1,lin2;
  short xx=1;
    int ft,custno;
    short itemno;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        caption = intent.getStringExtra("Caption");
        lin1 = intent.getStringExtra("Lin1");
        lin2 = intent.getStringExtra("Lin2");
        // When "OK/Cancel" is true the buttons are relabelled "OK" and "Cancel"; the results they
        // return stay the same.
        boolean change = intent.getBooleanExtra("OK/Cancel",false);


        setContentView(R.layout.additem_yesno);
        setTitle(caption);
        Line1=(TextView)findViewById(R.id.Lin1);
        // A missing extra hides its line with GONE, so the layout closes up instead of leaving an
        // empty row; Additem's mode -1 fills only Lin1.
        if (lin1 == null) Line1.setVisibility(Line1.GONE);
        else Line1.setText(lin1);
        Line2=(TextView)findViewById(R.id.Lin2);
        if (lin2 == null) Line2.setVisibility(Line2.GONE);
        else Line2.setText(lin2);


  No=(Button)findViewById(R.id.additem_no);
        if(change)No.setText("Cancel");
        No.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                }});

      Yes=(Button)findViewById(R.id.additem_yes);
        if(change)Yes.setText("OK");
        Yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                    }});

        }
    }
