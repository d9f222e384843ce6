package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class DialogBTActivity extends Activity {

	private BluetoothAdapter mBluetoothAdapter;
	/* To hold the list of found devices' descriptions*/
	private ArrayList<String> mDeviceList = new ArrayList();
	/*To hold the list of new devices found*/
	private ArrayList<BluetoothDevice> newDevices = new ArrayList<>();
	// ListView object 
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		/* define the ListView instance variable 
		* Obtain the BluetoothAdapter
		* We need to check if the device is already discovering*/		
		listView = (ListView)findViewById(R.id.listView);
		
		// Precondition: MainActivity.mBluetoothAdapter must already be non-null, or this call and
		// the ones in onResume and onPause throw.
		mBluetoothAdapter = MainActivity.mBluetoothAdapter;
		// Any discovery already running is cancelled here, and onResume starts a new one.
		if(mBluetoothAdapter.isDiscovering()){			
			mBluetoothAdapter.cancelDiscovery();
		}
		
	}
	
	// Create a BroadcastReceiver for the discovery events
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
			if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
			{
				Toast.makeText(DialogBTActivity.this, "Discovery started", Toast.LENGTH_LONG).show();
			}
	        // When discovery finds a device
	        if(BluetoothDevice.ACTION_FOUND.equals(action)){
				// Get the bluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device can be reported more than once during a scan, so repeats are skipped.
				if(!newDevices.contains(device))
					newDevices.add(device);

			}
	         // When discovery is finished, list the found devices
	         else  if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				LogUtils.LOGD(" ", "discovery Finished ");
				// The list is only shown once discovery finishes. It is rebuilt from every device
				// collected since this activity was created.
				if (newDevices.size() == 0) {
					/*
					* no device found*/
					Toast.makeText(DialogBTActivity.this, "No New Devices Found", Toast.LENGTH_LONG).show();
				}
				else {
					mDeviceList.clear();
					for(BluetoothDevice btDevice : newDevices){
						// A device with no name shows as "null" on the first line.
						mDeviceList.add(btDevice.getName()+"\n"+	btDevice.getAddress());
					}
					listView.setAdapter(new ArrayAdapter<>(context,android.R.layout.simple_list_item_1, mDeviceList));
				}
	       }
	       
	    }
	};

	@Override
	protected void onResume(){
		 super.onResume();		 
		 // Register the BroadcastReceiver for the discovery events
	     IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	    // The receiver is registered before discovery starts so the DISCOVERY_STARTED broadcast is
	    // not missed.
	    registerReceiver(mReceiver, filter);
	    mBluetoothAdapter.startDiscovery();
	    
	}
	
	/**
	 * This mirrors onResume: each pause stops discovery and unregisters the receiver that the next
	 * resume registers again.
	 */
	@Override
	protected void onPause(){
		 // Make sure we're not doing discovery anymore
		mBluetoothAdapter.cancelDiscovery();
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
		super.onPause();
	}
	
}
