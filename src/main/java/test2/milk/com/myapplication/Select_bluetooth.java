/*
 * Edits the printer settings kept as static fields of GlobalData: paper width, minimum length,
 * Bluetooth or network mode, printer type, IP address, invoice option and the Bluetooth device.
 * onCreate copies the current values into the views and, if Bluetooth admin permission is held,
 * lists the paired devices in a spinner. Picking a device updates the globals at once. Save parses
 * the remaining fields, writes all settings to the app's private SharedPreferences and closes the
 * screen.
 */
package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Select_bluetooth extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner sp;
    private List<String> list = new ArrayList<String>();
    private List<String> addr = new ArrayList<String>();
    ArrayAdapter<String> adapter1;
    Button save;
    TextView tx;
    EditText tx1,tx2,IP;
    /**
     * Index of the chosen device in list and addr, which are filled in step so one index serves
     * both.
     */
    int ft;
    RadioGroup BT_WIFI;RadioGroup ZEBRA_PB50;
    RadioGroup Invoice_to;
    public static GlobalData app() { return GlobalData.getInstance(); }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bt);
        tx = (TextView)findViewById(R.id.btdevice);
        setTitle("Select Bluetooth Device");
        tx .setText("BT Device = "+GlobalData.bt_name);
        tx1= (EditText)findViewById(R.id.printwidth);
        // Stored values below 2 are raised to 2 before display, so a saved 0 reappears as 2.
        if (GlobalData.print_width<2)GlobalData.print_width=2;
        if (GlobalData.print_min_length<2)GlobalData.print_min_length=2;
        tx1.setText(Integer.toString(GlobalData.print_width));
        tx2= (EditText)findViewById(R.id.minlength);
        tx2.setText(Integer.toString(GlobalData.print_min_length));

        BT_WIFI = (RadioGroup)findViewById(R.id.PrintGroup1);
        // Mode 1 checks radio0, and any other value checks radio1.
        if (GlobalData.print_mode==1)
            BT_WIFI.check(R.id.radio0);
        else
            BT_WIFI.check(R.id.radio1);
        ZEBRA_PB50 = (RadioGroup)findViewById(R.id.PrintGroup2);
        // Printer values other than 1 or 2 leave this group unchecked.
        if (GlobalData.printer==1)
            ZEBRA_PB50.check(R.id.print0);
        if (GlobalData.printer==2)
            ZEBRA_PB50.check(R.id.print1);
        IP= (EditText)findViewById(R.id.Print_ip);
        IP.setText(GlobalData.print_ip);

        Invoice_to = (RadioGroup)findViewById(R.id.PrintGroup3);
        if (GlobalData.print_invoice)
            Invoice_to.check(R.id.print12);
        else
            Invoice_to.check(R.id.print11);
        // Paired devices are listed only when Bluetooth admin is already granted; otherwise the list
        // stays empty.
        if (app().alreadyhasPermissions2(this, GlobalData.PERMISSION_BLUETOOTH_ADMIN)) {
             BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBondedDevices lists paired devices, not devices in range. If several share the
            // saved name, the last one is selected.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            ft = 0;
            for (BluetoothDevice mDevice : pairedDevices) {
                list.add(mDevice.getName());
                addr.add(mDevice.getAddress());
                if (GlobalData.bt_name.equals(mDevice.getName()))
                    ft = list.size() - 1;
            }
        }
        // Without paired devices no adapter is set and the label is replaced.
        if (list == null || list.size() == 0) {
            tx.setText("NO PAIRED DEVICES");
        } else {
            adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp = (Spinner) findViewById(R.id.bt_device);
            sp.setAdapter(adapter1);
            sp.setSelection(ft);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    ft=position;
                    // Choosing a device changes the globals immediately, even if the screen is
                    // left without saving; only Save persists the choice.
                    GlobalData.bt_name= list.get(position);
                    GlobalData.bt_add= addr.get(position);
                    tx .setText("BT Device = "+GlobalData.bt_name);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        save = (Button) findViewById(R.id.button2);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String tmp;
                tmp=tx1.getText().toString();
                // A blank field is saved as 0. Text that is not a number within short range keeps
                // the old value and is reported through BIG_ERROR.
                if (tmp.length()==0)tmp="0";
                try {
                    GlobalData.print_width=Short.valueOf(tmp);
                }catch (NumberFormatException e){
                    front.BIG_ERROR("EXCEPT NUMFORMAT");
                }
                tmp=tx2.getText().toString();
                if (tmp.length()==0)tmp="0";
                try {
                    GlobalData.print_min_length=Short.valueOf(tmp);
                }catch (NumberFormatException e){
                    front.BIG_ERROR("NUM FORMAT 2");
                }
                GlobalData.print_ip=IP.getText().toString();
                if (BT_WIFI.getCheckedRadioButtonId()==R.id.radio0)
                    GlobalData.print_mode=1;
                else
                    GlobalData.print_mode=2;
                // If neither printer button is checked, printer keeps its previous value.
                if (ZEBRA_PB50.getCheckedRadioButtonId()==R.id.print0)
                    GlobalData.printer=1;
                else if (ZEBRA_PB50.getCheckedRadioButtonId()==R.id.print1)
                    GlobalData.printer=2;
                GlobalData.print_invoice= Invoice_to.getCheckedRadioButtonId() == R.id.print12;
                // keep the previous device when none is paired
                if (ft < list.size()) {
                    GlobalData.bt_name= list.get(ft);
                    GlobalData.bt_add= addr.get(ft);
                }
                // apply writes the file in the background, while the in-memory GlobalData values
                // are already current.
                SharedPreferences prefs = Select_bluetooth.this.getSharedPreferences(app().get_PREF_FILE_NAME(),Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("Print_width",GlobalData.print_width);
                edit.putInt("Print_min_length",GlobalData.print_min_length);
                edit.putInt("Print_mode",GlobalData.print_mode);
                edit.putInt("Print_printer",GlobalData.printer);
                edit.putString("Print_IP",GlobalData.print_ip);
                edit.putString("BT_Name",GlobalData.bt_name);
                edit.putString("BT_Add",GlobalData.bt_add);
                edit.putBoolean("Print_Invoice",GlobalData.print_invoice);
                edit.apply();
                finish();
            }
        });
    }
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        ft=position;
        GlobalData.bt_name= list.get(position);
        GlobalData.bt_add= addr.get(position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Stores the result at index requestCode, so codes must be valid indices into
        // permission_granted. The permission counts as granted only when a result exists and the
        // first one is granted. The device list is built only in onCreate.
        app().permission_granted[requestCode]= grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
