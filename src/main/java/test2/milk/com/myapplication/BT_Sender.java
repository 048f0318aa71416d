/*
 * Sends the text in GlobalData.bt_output as one line to a paired Bluetooth device over an RFCOMM
 * socket, using the yes/no dialog layout. onCreate runs the steps in order: findBT picks the
 * paired device whose name matches GlobalData.bt_name, openBT connects and starts a reader thread,
 * sendData writes the line, and closeBT stops the reader and closes the socket. If a step fails,
 * the screen stays open with the reason in its title, and OK closes it with RESULT_OK. The reader
 * thread and the UI thread share the streams and the stopWorker flag.
 */
package test2.milk.com.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class BT_Sender extends AppCompatActivity {

    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;

    /**
     * Set by findBT only on a name match; openBT calls methods on it, so it needs a successful
     * findBT first.
     */
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Written by the UI thread in closeBT and read by the worker loop; volatile lets the worker
     * see the change and leave its loop.
     */
    volatile boolean stopWorker;

    public static GlobalData app() {
        return GlobalData.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both text lines and the No button of the reused layout are hidden, leaving a single OK
        // button.
        setContentView(R.layout.additem_yesno);
        try {
            Line1 = findViewById(R.id.Lin1);
            Line1.setVisibility(View.GONE);
            Line2 = findViewById(R.id.Lin2);
            Line2.setVisibility(View.GONE);
            No = findViewById(R.id.additem_no);
            No.setVisibility(View.GONE);
            Yes = findViewById(R.id.additem_yes);
            Yes.setText("OK");
            Yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            if (app().alreadyhasPermissions2(this, GlobalData.PERMISSION_BLUETOOTH)) {

                if (GlobalData.bt_add.length() == 0) {
                    setTitle("BT Device NOT Selected");
                } else if ((GlobalData.bt_output == null) || GlobalData.bt_output.isEmpty()) {
                    setTitle("Output String Blank");
                } else {
                    // Each step runs only if the one before returned true, and the screen closes
                    // by itself only after a send succeeds.
                    if (findBT()) {
                        if (openBT()) {
                            if (sendData(GlobalData.bt_output)) {
                                closeBT();
                                finish();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void closeBT() throws IOException {
        try {
            // stopWorker is set first so the reader loop ends on its next check; any close failure
            // is printed, not rethrown.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean sendData(String s) throws IOException {
        String msg = s;
        String newLine = "\n";
        try {
            // A newline ends the line on the wire: for example "ABC" goes out as the four bytes of
            // "ABC\n" in the platform's default charset.
            msg += newLine;
            if (mmOutputStream != null) {
                mmOutputStream.write(msg.getBytes());
                mmOutputStream.flush();
                // bt_output is cleared on success and on failure, so a later launch finds it empty
                // and stops at "Output String Blank" instead of sending it again.
                GlobalData.bt_output = "";
                // Delays the return by one second, so closeBT runs at least that long after the
                // data was flushed.
                Thread.sleep(1000L);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalData.bt_output = "";
        return false;
    }

    boolean findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When Bluetooth is off the system is asked to turn it on, but the search goes on at
            // once without waiting for the answer.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {

                    // Names are compared ignoring case and the first match wins; with no match
                    // mmDevice keeps its earlier value and the title reports the outcome.
                    if (device.getName().equalsIgnoreCase(GlobalData.bt_name)) {
                        mmDevice = device;
                        return true;
                    }
                }
            }
            if (mmDevice == null) {
                setTitle("Bluetooth device NOT found.");
            } else {
                setTitle("Bluetooth device found.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean openBT() throws IOException {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard SerialPortService ID
            // A failure in creating or connecting the socket, or in getting its streams, is caught
            // below and shown in the title as a failed connection.
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();

            setTitle(mmDevice.getName() + " Opened");
            return true;
        } catch (Exception e) {
            setTitle("BlueTooth Connection Failed");
            return false;
        }
    }

    /**
     * Reads bytes on a background thread and gathers them until a newline. Each finished line is
     * shown in the title through a Handler created on the calling UI thread.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // available() does not block, so the loop keeps polling until bytes
                            // arrive or stopWorker is set; an IOException also ends it.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        // The line is shown as its byte values, not as text: "OK"
                                        // appears as "[79, 75]". The newline itself is never
                                        // stored, and the position resets for the next line.
                                        final String data = Arrays.toString(encodedBytes);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                                setTitle(data);
                                            }
                                        });
                                    } else {
                                        // readBuffer grows to hold a line longer than 1024 bytes.
                                        if (readBufferPosition == readBuffer.length) {
                                            readBuffer = Arrays.copyOf(readBuffer, readBuffer.length * 2);
                                        }
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    TextView Line1, Line2;
    Button Yes, No;
}
