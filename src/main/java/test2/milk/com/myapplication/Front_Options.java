/*
 * Shows the system options screen, where each visible checkbox mirrors a static flag in
 * GlobalData. Every click flips that flag and writes it at once to the app's private preferences
 * file under its own key. Two boxes from the layout are hidden and never wired. A button opens a
 * dialog that saves a storeman password both to preferences and to GlobalData.store_password. The
 * options menu holds one Help item that opens a bundled help page in HelloWebView, and generic
 * motion events are swallowed.
 */
package test2.milk.com.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Front_Options extends AppCompatActivity {
    /**
     * onCreate binds each box to one GlobalData flag and one preference key.
     */
    CheckBox disable_day;
    CheckBox disable_collect_totals;
    CheckBox main_mobile;
    CheckBox main_email;
    CheckBox main_google_drive;
    CheckBox Enable_Data_Dump;
    CheckBox Disable_all_edits;
    CheckBox show_all_payments;
    CheckBox DoNot_Show_Email_Invoice;
    CheckBox Disable_except_unset;
    CheckBox DelStatus;
    CheckBox log_outgoing_SMS_messages;

    Button getStorePassword;
    EditText password;



    /**
     * Shortcut to the GlobalData singleton; this screen uses it only for the preferences file
     * name.
     */
    public static GlobalData app(){
        return GlobalData.getInstance();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("System Options");
        // The layout must supply every id looked up below, since findViewById returns null for a
        // missing id and the next call on it would throw.
        setContentView(R.layout.front_options);


        disable_day = (CheckBox) findViewById(R.id.disable_change_day);
        // Each box is seeded from the in-memory flag, so the screen opens showing the current
        // setting.
        disable_day.setChecked(GlobalData.day_change);
        disable_day.setOnClickListener ( new View.OnClickListener(){
            public void onClick(View v) {
                // A CheckBox flips its own state before onClick runs, so negating the flag keeps
                // the two in step, and the setChecked that follows forces them back together if
                // they ever disagree.
                GlobalData.day_change = !GlobalData.day_change;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("Day Change", GlobalData.day_change);                 // value to store
                // apply updates the preferences in memory at once and writes the file in the
                // background.
                editor.apply();
                disable_day.setChecked(GlobalData.day_change);

                Toast.makeText(Front_Options.this,"Disable Day Changed", Toast.LENGTH_LONG).show();
            }
        });

        DelStatus = (CheckBox) findViewById(R.id.checkBox_enableDelivered);
        DelStatus.setChecked(GlobalData.enableDelivered);
        DelStatus.setOnClickListener ( new View.OnClickListener(){
            public void onClick(View v) {
                // This box alone takes its value from isChecked instead of negating the flag, so
                // it cannot drift from the checkbox and needs no setChecked afterwards.
                GlobalData.enableDelivered = DelStatus.isChecked();

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("enableDelivered", GlobalData.enableDelivered);                 // value to store
                editor.apply();
            }
        });

        disable_collect_totals = (CheckBox) findViewById(R.id.collect_totals);
        disable_collect_totals.setChecked(GlobalData.disable_show_collect);
        disable_collect_totals.setOnClickListener ( new View.OnClickListener(){
            public void onClick(View v) {
                // The "Show_Collect" key stores the disable flag itself, so a stored true means
                // the disable option is on.
                GlobalData.disable_show_collect = !GlobalData.disable_show_collect;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("Show_Collect", GlobalData.disable_show_collect);                 // value to store
                editor.apply();
                disable_collect_totals.setChecked(GlobalData.disable_show_collect);

                Toast.makeText(Front_Options.this,"Show Collect Disabled", Toast.LENGTH_LONG).show();
            }
        });

        main_mobile = (CheckBox) findViewById(R.id.main_mobile);
        main_mobile.setChecked(GlobalData.main_mobile);
        main_mobile.setOnClickListener ( new View.OnClickListener(){
            public void onClick(View v) {
                GlobalData.main_mobile = !GlobalData.main_mobile;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("main_mobile", GlobalData.main_mobile);                 // value to store
                editor.apply();
                main_mobile.setChecked(GlobalData.main_mobile);
            }
        });

        main_email = (CheckBox) findViewById(R.id.main_email);
        main_email.setChecked(GlobalData.main_email);
        main_email.setOnClickListener ( new View.OnClickListener(){
            public void onClick(View v) {
                GlobalData.main_email = !GlobalData.main_email;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("main_email", GlobalData.main_email);                 // value to store
                editor.apply();
                main_email.setChecked(GlobalData.main_email);
            }
        });

        // Google drive option is not offered to the user, so hide it
        main_google_drive = (CheckBox) findViewById(R.id.main_google_drive);
        main_google_drive.setVisibility(View.GONE);


        Enable_Data_Dump = (CheckBox) findViewById(R.id.datadumping);
        Enable_Data_Dump.setChecked(GlobalData.datadumping);
        Enable_Data_Dump.setOnClickListener ( new View.OnClickListener() {
            public void onClick(View v) {
                // Key names differ from flag names here ("Enable_Data_Dump" for datadumping), so
                // code that reads the setting back must use the key string.
                GlobalData.datadumping = !GlobalData.datadumping;

                SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("Enable_Data_Dump", GlobalData.datadumping);                 // value to store
                editor.apply();
                Enable_Data_Dump.setChecked(GlobalData.datadumping);
            }

        });

        Disable_all_edits = (CheckBox) findViewById(R.id.disable_edit_all);
        Disable_all_edits.setChecked(GlobalData.disable_edit_all);
        Disable_all_edits.setOnClickListener ( new View.OnClickListener() {
            public void onClick(View v) {
                GlobalData.disable_edit_all = !GlobalData.disable_edit_all;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("Disable_edit_all", GlobalData.disable_edit_all);                 // value to store
                editor.apply();
                Disable_all_edits.setChecked(GlobalData.disable_edit_all);
            }

        });

        // Allow to See totals for all payments made from ALL weeks during an invoice
        show_all_payments = (CheckBox) findViewById(R.id.allow_show_all_payments);
        show_all_payments.setChecked(GlobalData.show_all_payments);
        show_all_payments.setOnClickListener ( new View.OnClickListener() {
            public void onClick(View v) {
                GlobalData.show_all_payments = !GlobalData.show_all_payments;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("show_all_payments", GlobalData.show_all_payments);                 // value to store
                editor.apply();
                show_all_payments.setChecked(GlobalData.show_all_payments);
            }

        });

        // Disable email invoice option
        DoNot_Show_Email_Invoice = (CheckBox) findViewById(R.id.DoNot_Show_Email_Invoice);
        DoNot_Show_Email_Invoice.setChecked(GlobalData.DoNot_Show_Email_Invoice);
        DoNot_Show_Email_Invoice.setOnClickListener ( new View.OnClickListener() {
            public void onClick(View v) {
                GlobalData.DoNot_Show_Email_Invoice = !GlobalData.DoNot_Show_Email_Invoice;

                SharedPreferences settings = getSharedPreferences( app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("DoNot_Show_Email_Invoice", GlobalData.DoNot_Show_Email_Invoice);                 // value to store
                editor.apply();
                DoNot_Show_Email_Invoice.setChecked(GlobalData.DoNot_Show_Email_Invoice);
            }
        });

        Disable_except_unset = (CheckBox) findViewById(R.id.allow_edit_unsets);
        // Hidden like the drive box and given no listener, so this screen never changes its
        // setting.
        Disable_except_unset.setVisibility(View.GONE);


        getStorePassword = (Button) findViewById(R.id.StoreManPassword);

        getStorePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The dialog view is inflated fresh on every press; the field read on OK is this
                // local one, not the activity field of the same name.
                View view2 = LayoutInflater.from(Front_Options.this).inflate(R.layout.text_input, null);
                final EditText password = (EditText) view2.findViewById(R.id.pass1);

                AlertDialog.Builder builder = new AlertDialog.Builder(Front_Options.this);
                builder.setTitle("Type Storeman Password");
                builder.setMessage("Password:");
                builder.setView(view2);



                // Cancel does nothing further; the builder dismisses the dialog by itself.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The text is saved exactly as typed, with no check of length or content,
                        // under "StorePassword" and copied into GlobalData.store_password for
                        // immediate use.
                        String sopassword = password.getText().toString();



                        SharedPreferences settings = getSharedPreferences(app().get_PREF_FILE_NAME(), MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("StorePassword", sopassword);                 // value to store
                        editor.apply();
                        GlobalData.store_password  = sopassword;


                    }
                });


                builder.show();





            }
        });


        }


    /**
     * Create the menu to be shown in the top right
     *
     * @param menu The options menu in which you place your items.
     *
     * @return You must return true for the menu to be displayed;
     *         if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Group, id and order are all 0; onOptionsItemSelected matches on that id 0.
        menu.add(0, 0, 0, "Help");
        return true;
    }

    /**
     * Opens the help page when the Help item is chosen
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The super result is ignored and true is returned for every item, so any selection counts
        // as handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 0) {
            // Alongside the asset URL of the help page, Print false is passed to HelloWebView.
            Intent myIntent = new Intent(this, HelloWebView.class);
            myIntent.putExtra("URL", "file:///android_asset/Front_Options_Help.html");
            myIntent.putExtra("Print", false);
            startActivity(myIntent);
        }

        return true;
    };


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Returning true marks every generic motion event, such as mouse scroll or joystick input,
        // as consumed, so none reaches default handling.
        return true;


    }
}
