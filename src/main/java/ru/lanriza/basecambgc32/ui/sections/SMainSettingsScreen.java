/*
 * Settings screen for how the app reaches the board, with values stored in the application-wide
 * settings rather than the current profile. The radio group writes the connection type directly,
 * and tapping the device label runs a 10-second Bluetooth scan. Found devices are then listed in a
 * single-choice dialog that saves the chosen device. The devicename field is assigned in
 * initialize and later rewritten by the dialog callback, so showDevicelistDialog only works after
 * initialize has run. The last three controls are handed to RegistryControl, which binds each
 * widget id to its setting.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothDeviceDiscovery;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.simplebgc32.R;

public class SMainSettingsScreen extends UISectionEx {

    /**
     * Label that both shows the saved device and opens a scan when tapped; set in initialize and
     * updated after a device is picked.
     */
    private TextView devicename;

    public SMainSettingsScreen(Context context, IFavoriteSessionListenter favoriteSessionListener) {
        super(context, R.layout.f_s_main_settings, favoriteSessionListener);
    }

    @Override
    protected void initialize(View contentView, final Context context) {

        RadioGroup rg = (RadioGroup) contentView.findViewById(R.id.rg_connection_type);
        // 0 = Bluetooth, 1 = TCP
        switch (MyApplication.Settings.Connection.ConnectToBoardVia.get().intValue())
        {
            case 0: rg.check(R.id.rb_use_bluetooth);break;
            case 1: rg.check(R.id.rb_use_tcp);break;
            default:
            {

            } break;
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Every id other than the Bluetooth button stores 1, so the TCP button needs no
                // explicit check.
                if (checkedId == R.id.rb_use_bluetooth)
                    MyApplication.Settings.Connection.ConnectToBoardVia.set(0);
                else
                    MyApplication.Settings.Connection.ConnectToBoardVia.set(1);
            }
        });

        devicename = (TextView)contentView.findViewById(R.id.textDeviceName);

        devicename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final BluetoothDeviceDiscovery dd = new BluetoothDeviceDiscovery(context);
                // If permissions still have to be requested, the click ends here without scanning
                // and the user must tap again once they are granted.
                if (mainActivity.requestBlePermissionsIfNeeds()) return;

                final ProgressDialog pd = new ProgressDialog(context);
                pd.setMessage(context.getString(R.string.searching_for_bluetooth_devices));
                pd.setIndeterminate(true);
                // Not cancelable, so the user cannot start a second scan while this one runs; only
                // the timer below dismisses it.
                pd.setCancelable(false);
                pd.show();
                // Devices that report Bluetooth LE get an LE scan; the others fall back to a
                // classic scan.
                if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    dd.startLeScan();
                } else {
                    dd.startScan(true);
                }

                // The task runs after 10000 ms on the Timer's own thread, so the scan is stopped
                // there, and the dialog and views are touched only inside runOnUiThread.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        dd.stopScan();
                        mainActivity.runOnUiThread(new Runnable() {

                            public void run() {
                                pd.dismiss();
                                List<BluetoothDevice> devices = dd.getDiscoveredDevices();

                                // An empty result shows a toast instead of an empty picker.
                                if (devices.size() > 0)
                                    showDevicelistDialog(devices);
                                else
                                    Toast.makeText(context, R.string.no_bluetooth_devices_found, Toast.LENGTH_LONG).show();
                            }

                        });
                    }
                }, 10000);
            }
        });

        String defaultDevice =  MyApplication.Settings.Connection.BluetoothDeviceName.get();
        // A saved name is shown when present; otherwise the label prompts the user to search.
        if (!TextUtils.isEmpty(defaultDevice))
            devicename.setText(defaultDevice);
        else
            devicename.setText(R.string.search_now);

        RegistryControl(new ToogleEditController(R.id.tbPreventAutoLock, MyApplication.Settings.PreventAutoLock));
        RegistryControl(new ToogleEditController(R.id.tbAutoConnect, MyApplication.Settings.AutoConnect));
        // The frame-rate entry is limited to 1 to 40.
        RegistryControl(new NumberEditController(R.id.etFrameRate, MyApplication.Settings.RealTimeRequestHz, new NumericDataAdapter(1, 40)));
    }

    /**
     * Devices without a name get "<Unknown>(" plus their MAC address, so every entry in the picker
     * has visible text.
     */
    private String getDisplayDeviceName(BluetoothDevice device){
        String name = device.getName();
        if (name == null || name.isEmpty()) name  = "<Unknown>(" + device.getAddress() + ")";
        return name;
    }

    private void showDevicelistDialog(final List<BluetoothDevice> devices) {
        // Names are added in the same order as devices, so the dialog's index maps straight back
        // into the devices list.
        List<String> deviceListNames = new ArrayList<String>();

        for (Iterator<BluetoothDevice> i = devices.iterator(); i.hasNext();) {
            BluetoothDevice device = i.next();
            deviceListNames.add(getDisplayDeviceName(device));
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

        // Item 0 starts checked, and there is no confirm button: tapping any entry saves it at
        // once.
        alertDialog.setSingleChoiceItems(new ArrayAdapter<String>(context, R.layout.checked_text_view, deviceListNames), 0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The display name is what gets stored, so for an unnamed device the
                        // "<Unknown>(...)" text is persisted as its name, alongside its MAC
                        // address and Bluetooth type.
                        String name = getDisplayDeviceName(devices.get(which));
                        MyApplication.Settings.Connection.BluetoothDeviceName.set(name);
                        MyApplication.Settings.Connection.BluetoothDeviceMacAddress.set(devices.get(which).getAddress());
                        MyApplication.Settings.Connection.BluetoothDeviceType.set(devices.get(which).getType());

                        devicename.setText(name);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        // The list background is made transparent so the custom dialog style shows through behind
        // the rows.
        dialog.getListView().setBackgroundColor(Color.TRANSPARENT);
        dialog.show();
    }
}
