package test2.milk.com.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Calls the loaded customer: the mobile (c_tele2) when it is good, otherwise the telephone
 * (c_tele). CALL_PHONE is permission index 3.
 */
public class Make_Call extends AppCompatActivity {

    public static GlobalData app() {return GlobalData.getInstance();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (app().alreadyhasPermissions2(this, 3)) {
            String tele = app().Weekf[0].customer.gotgoodTele2() ? app().Weekf[0].customer.c_tele2 : app().Weekf[0].customer.c_tele;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + tele.trim()));
            try {
                startActivity(callIntent);
            } catch (SecurityException e) {
            }
        }
        finish();
    }
}
