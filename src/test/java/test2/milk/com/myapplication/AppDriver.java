package test2.milk.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

/** Drives the app as a user would: the launcher, the delivery or pay list, its context menu. */
final class AppDriver {
    private AppDriver() {}

    /** Grants storage and these permissions and starts the launcher, as a fresh process would. */
    static front launch(String... permissions) {
        // Clears the adapter left by an earlier test. Otherwise showList would stop waiting at
        // once and use that stale list.
        DelList2.m_adapter = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return Robolectric.buildActivity(front.class).setup().get();
    }

    /** Bonded Bluetooth printers with these names, in this order. */
    static BluetoothDevice[] pairPrinters(String... names) {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice[] printers = new BluetoothDevice[names.length];
        for (int i = 0; i < names.length; i++) {
            // The index is appended to the last group, so the first printer is ...:50 and the
            // second ...:51.
            printers[i] = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(printers[i]).setName(names[i]);
        }
        // LinkedHashSet keeps the given order, so the bonded devices come back in the order of
        // names.
        shadowOf(bt).setBondedDevices(new LinkedHashSet<>(Arrays.asList(printers)));
        return printers;
    }

    /** Runs BT_Sender from this intent on a fresh connection to the printer and returns the bytes it sent. */
    static String print(BluetoothDevice printer, Intent sender) throws Exception {
        assertEquals(BT_Sender.class.getName(), sender.getComponent().getClassName());
        ShadowBluetoothDevice.reset();
        // This is the standard Bluetooth Serial Port Profile UUID.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        PipedInputStream in = new PipedInputStream(1 << 16);     // the shadow's default pipe blocks a longer job
        shadowOf(socket).setOutputStream(new PipedOutputStream(in));
        BT_Sender s = Robolectric.buildActivity(BT_Sender.class, sender).setup().get();
        assertTrue(s.getTitle().toString(), s.isFinishing());
        // The sender has finished (asserted above), so what is in the pipe now is the whole job.
        byte[] b = new byte[in.available()];
        in.read(b);
        // ISO-8859-1 maps every byte to one char, so printer control bytes survive in the string.
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** Starts DelList2 from this intent and waits until its list is built and laid out. */
    static DelList2 showList(Intent intent) throws InterruptedException {
        DelList2 list = Robolectric.buildActivity(DelList2.class, intent).setup().get();
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each time
        // so the background build can post its result. A non-null m_adapter marks the list as
        // built.
        for (int i = 0; i < 100 && DelList2.m_adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        // RecyclerView creates its view holders only when laid out. Without this,
        // findViewHolderForAdapterPosition returns null.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        return list;
    }

    /** Long-presses list row pos and picks the context-menu entry with this title; returns the intent it starts. */
    static Intent contextMenu(DelList2 list, int pos, String title) {
        RecyclerView lv = list.findViewById(R.id.recyclerview1);
        // The row at pos must be laid out, or there is no view holder to long-press.
        lv.findViewHolderForAdapterPosition(pos).itemView.performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(title)) {
                shadowOf(menu).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                // The started activity is returned without being run; the caller builds it.
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }
}
