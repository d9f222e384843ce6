/*
 * Left navigation menu that shows the gimbal connection state and lets the user connect, switch
 * motors and pick a section. onCreateView wires click handlers that pass choices to the host
 * activity through Callbacks. It also registers with MainActivity for realtime-data, motor-off and
 * device-connect events, which drive the connect and motor toggles, the version label and the
 * profile name. Each new highlight is painted only after deselectAll clears the old ones. The host
 * must be a MainActivity that implements Callbacks, and most listener methods use the widgets
 * without null checks, so the view must exist first.
 */
package ru.lanriza.simplebgc32.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.ui.sections.ProfileScreen;

public class LeftMenuFragment extends Fragment implements MainActivity.OnRTDataUpdatedListener, MainActivity.OnDeviceConnectedListener, MainActivity.OnMotorOffManualListener {

	// Container Activity must implement this interface
	public interface Callbacks {
		public void onLeftMenuSelected(String menuIdStr);
		public void onConnectClicked(boolean check);
		public void onMotorsClicked(boolean check);
		

	}
	

	private View btnProfile;
	private TextView btnSettings, btnGimbalSettings, btnFavorite;
	private ToggleButton tbConnect, tbMotors;
	
	private TextView tvVersion, tvProfileName;
	private View icConnect, pbConnecting;
	/**
	 * Counts realtime updates so that onRTDataUpdated only syncs the toggles on every tenth call.
	 */
	private int mCycleCnt = 0;
	
	/**
	 * Preferences file app_settings, passed to ProfileScreen.getProfileName to look up stored
	 * profile names.
	 */
	private SharedPreferences mSettings;
	
	/**
	 * Highlight color for the chosen entry; colorMidGray is the profile button's resting
	 * background, unlike the transparent 0 used for the other entries.
	 */
	private int colorSelected = 0, colorMidGray;
	
	ViewGroup llLeftCategories;
	
	private Callbacks mCallbacks; //activity as callbacks
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_left_full, null);
		
		colorSelected = this.getResources().getColor(R.color.left_menu_selected);
		colorMidGray = this.getResources().getColor(R.color.main_mid_gray);

		icConnect = view.findViewById(R.id.ic_connect);
		pbConnecting = view.findViewById(R.id.pbConnecting);
		tvVersion = (TextView) view.findViewById(R.id.tvVersion);
		tvProfileName = (TextView) view.findViewById(R.id.tvProfileName);

		tbConnect = (ToggleButton) view.findViewById(R.id.tbConnect);
		tbConnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked means a connect attempt is starting, so the icon gives way to the
				// spinner; onDeviceConnected or unchecking brings the icon back.
				if (tbConnect.isChecked()) {
					icConnect.setVisibility(View.GONE);
					pbConnecting.setVisibility(View.VISIBLE);
				} else {
					icConnect.setVisibility(View.VISIBLE);
					pbConnecting.setVisibility(View.GONE);
				}
				// mCallbacks is null between onDetach and the next onAttach, so clicks in that
				// window only change the visuals.
				if (mCallbacks != null) mCallbacks.onConnectClicked(tbConnect.isChecked());
			}
		});
		
		tbMotors = (ToggleButton) view.findViewById(R.id.tbMotors);
		tbMotors.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallbacks != null) mCallbacks.onMotorsClicked(tbMotors.isChecked());				
			}
		});
		
		llLeftCategories = (ViewGroup) view.findViewById(R.id.menu_left_categories);
		// Every TextView child of the category list shares one handler type, which reports the
		// view's tag as the menu id.
		for (int i = 0; i < llLeftCategories.getChildCount(); i++) {
			if (llLeftCategories.getChildAt(i) instanceof TextView) {
				final TextView tvMenuElement = (TextView) llLeftCategories.getChildAt(i);				
				tvMenuElement.setOnClickListener(new OnLeftMenuSelected());				
			}
		}
		
		btnFavorite = (TextView) view.findViewById(R.id.btn_favorite);
		btnFavorite.setOnClickListener(new OnLeftMenuSelected());
		btnGimbalSettings = (TextView) view.findViewById(R.id.btn_gimbal);
		btnGimbalSettings.setOnClickListener(new OnLeftMenuSelected());
		btnSettings = (TextView) view.findViewById(R.id.btn_settings);
		btnSettings.setOnClickListener(new OnLeftMenuSelected());
		btnProfile = view.findViewById(R.id.btnProfile);
		btnProfile.setOnClickListener(new OnLeftMenuSelected());
		
		((MainActivity)this.getActivity()).addOnRTDataUpdatedListener(this);
		((MainActivity)this.getActivity()).addOnMotorOffManualListener(this);;
		((MainActivity)this.getActivity()).setOnDeviceConnectedListener(this);
		
		mSettings = this.getActivity().getSharedPreferences("app_settings", MainActivity.MODE_PRIVATE);
		
		return view;
    }
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);

	  // This will ensure that the Activity has implemented our callbacks
	  if (!(activity instanceof Callbacks)) {
	    // Failing here exposes a host without Callbacks at attach time rather than at the first
	    // click.
	    throw new ClassCastException("Activity must implement fragment's callbacks.");
	  }

	  this.mCallbacks = (Callbacks) activity;
	  ((MainActivity)this.getActivity()).removeOnRTDataUpdatedListener(this);
	}
	
	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  // onCreateView adds it again when the view is recreated.
	  ((MainActivity)this.getActivity()).removeOnRTDataUpdatedListener(this);
	}

	@Override
	public void onDetach() {
	  super.onDetach();
	  this.mCallbacks = null;
	}

	public void setSettingsMenuSelected() {
		this.deselectAll();
		btnSettings.setBackgroundColor(colorSelected);		
	}

	public void setMenuSelected(int pos) {
		if (llLeftCategories != null) {
			this.deselectAll();
			// Positions above 3 index the category list at (pos-3)*2, e.g. 4 selects child 2 and 5
			// selects child 4; a child that is not a TextView is left unhighlighted.
			if (pos > 3) {
				View v = llLeftCategories.getChildAt((pos-3)*2);
				if (v instanceof TextView) {
					TextView tvMenuElement = (TextView) v;
					tvMenuElement.setBackgroundColor(colorSelected);						
				}
			} else {
				// Positions 0 to 3 map to the fixed buttons; any other value, such as a negative
				// one, leaves everything deselected.
				switch(pos) {
				case 0: btnFavorite.setBackgroundColor(colorSelected);
					break;
				case 1: btnProfile.setBackgroundColor(colorSelected);
					break;
				case 2: btnSettings.setBackgroundColor(colorSelected);
					break;
				case 3: btnGimbalSettings.setBackgroundColor(colorSelected);
					break;				
				}
			}
		}
		
	}
	
	private class OnLeftMenuSelected implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The view tag is cast to String as the menu id, and the callback runs before the
			// highlight changes.
			if (mCallbacks != null) mCallbacks.onLeftMenuSelected((String) v.getTag());
			deselectAll();
			v.setBackgroundColor(colorSelected);
		}
		
	}
	
	public void deselectAll() {
		// If this is called before onCreateView, the null views throw NullPointerException, which
		// is swallowed, so the call does nothing.
		try {
		for (int i = 1; i < llLeftCategories.getChildCount(); i ++) {
			if (llLeftCategories.getChildAt(i) instanceof TextView) {								
				((TextView) llLeftCategories.getChildAt(i)).setBackgroundColor(0);								
			}
		}

		btnFavorite.setBackgroundColor(0);
		btnGimbalSettings.setBackgroundColor(0);
		btnSettings.setBackgroundColor(0);
		btnProfile.setBackgroundColor(colorMidGray);
		} catch (NullPointerException e) {}
	}

	@Override
	public void onRTDataUpdated() {
		// Post-increment makes the first call count as 0, so calls 1, 11, 21 and so on do the
		// work, limiting UI changes to a tenth of the data rate.
		if (mCycleCnt++ % 10 == 0) {
			// Incoming realtime data shows a link exists, so the connect toggle is forced on.
			if (!tbConnect.isChecked()) tbConnect.setChecked(true);
			
			int flags = MyApplication.getCurRealtimeData().getOtherFlags();
			// bit 0 of the state flags: motors are on
			boolean motorsOn = ((flags & 1) == 1);
			
			// The motor toggle changes only when it disagrees with the reported state, which keeps
			// it in step with the device.
			if (tbMotors.isChecked() && !motorsOn) {
				tbMotors.setChecked(false);
			}
			
			if (!tbMotors.isChecked() && motorsOn) {
				tbMotors.setChecked(true);
			}
		}
	}

	@Override
	public void onDeviceConnected(boolean connected, String version) {
		// Any connect result ends the connecting spinner.
		icConnect.setVisibility(View.VISIBLE);
		pbConnecting.setVisibility(View.GONE);

			if (!connected) {
				// On disconnect the widgets are reset after 700 ms by a one-shot Timer that
				// cancels itself. The work is posted to the UI thread and skipped when the
				// fragment no longer has an activity.
				final Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						t.cancel();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									tbConnect.setChecked(false);
									tvProfileName.setText("");
									tbMotors.setChecked(false);
								}
							});
						}
					}

				}, 700);
			}
		tvVersion.setText(version);
	}

	@Override
	public void onManualMotorsOff(boolean on) {
		// The given value is applied to the motor toggle unchanged.
		tbMotors.setChecked(on);
	}

	@Override
	public void onProfileChanged(int id) {
		String profileName =  ProfileScreen.getProfileName(mSettings, id);
					
		// An empty stored name falls back to a numbered label, e.g. id 0 shows Profile name 1.
		if (!profileName.equals("")) {
			tvProfileName.setText(profileName);
		} else {
			tvProfileName.setText("Profile name " + (id + 1));
		}
		
	}

	@Override
	public void onAutoConnect() {
		// This may arrive before onCreateView has set the widgets, hence the null check; it looks
		// like a manual connect click but does not call the callback.
		if (tbConnect != null) {
			tbConnect.setChecked(true);
			icConnect.setVisibility(View.GONE);
			pbConnecting.setVisibility(View.VISIBLE);
		}			
	}
}
