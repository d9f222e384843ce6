package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothDeviceDiscovery;
import ru.lanriza.simplebgc32.R;

/** The Settings page's Bluetooth device chooser, and DialogBTActivity's list of found devices. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceChooserTest {

    private BluetoothAdapter adapter;
    private BluetoothDevice paired, le, classic;
    private AppDriver app;

    private BluetoothDevice device(String mac, String name, int type) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        paired = device("00:11:22:33:44:01", "Paired BGC", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        le = device("00:11:22:33:44:02", "BaseCam LE", BluetoothDevice.DEVICE_TYPE_LE);
        classic = device("00:11:22:33:44:03", "BaseCam BR", BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.controller.pause().stop().destroy();
    }

    private void found(BluetoothDevice device) {
        app.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void theChooserListsPairedAndDiscoveredDevicesAndKeepsThePickedOne() throws Exception {
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.openDeviceChooser();
        // an LE scan first, then after its 5 s a classic discovery
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(le, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(adapter.isDiscovering());
        found(classic);
        found(le);
        app.pickDevice("BaseCam LE");

        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, list.getCount());
        assertEquals("Paired BGC", list.getItemAtPosition(0));
        assertEquals("BaseCam LE", list.getItemAtPosition(1));
        assertEquals("BaseCam BR", list.getItemAtPosition(2));
        assertEquals("BaseCam LE", MyApplication.Settings.Connection.BluetoothDeviceName.get());
        assertEquals("00:11:22:33:44:02", MyApplication.Settings.Connection.BluetoothDeviceMacAddress.get());
        assertEquals(BluetoothDevice.DEVICE_TYPE_LE, (int) MyApplication.Settings.Connection.BluetoothDeviceType.get());
        assertEquals("BaseCam LE", ((TextView) app.view(R.id.textDeviceName)).getText().toString());
    }

    @Test
    public void aSearchStoppedDuringItsLeScanStopsThatScanAndStartsNoDiscoveryLater() {
        BluetoothDeviceDiscovery discovery = new BluetoothDeviceDiscovery(app.activity);
        discovery.startLeScan();
        discovery.stopScan();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void dialogBTActivityListsTheDevicesADiscoveryFinds() {
        ActivityController<DialogBTActivity> controller = Robolectric.buildActivity(DialogBTActivity.class).setup();
        assertTrue(adapter.isDiscovering());
        app.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(classic);
        found(le);
        found(classic);
        app.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = controller.get().findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("BaseCam BR\n00:11:22:33:44:03", list.getItemAtPosition(0));
        assertEquals("BaseCam LE\n00:11:22:33:44:02", list.getItemAtPosition(1));
        controller.pause().stop().destroy();
    }
}
