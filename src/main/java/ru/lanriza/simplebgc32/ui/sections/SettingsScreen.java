/*
 * Builds the app settings view and keeps its choices in the app_settings preferences: an input
 * mode for each of roll, pitch and yaw, the UI language, log enabling and preventing auto-lock.
 * Set Level arms a one-shot capture, and the next sensor event stores the phone's roll and pitch
 * as the default position. The Use Defaults and Bluetooth buttons are forwarded to optional
 * Callbacks, while language and auto-lock changes go to the hosting MainActivity. The static
 * helpers let other code read and write the same preference keys.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import java.util.Locale;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.WellSpinner;

public class SettingsScreen  implements SensorEventListener {
	
	
	/**
	 * Preference keys in app_settings: the *_INPUT keys hold one of the MODE_ values, and the
	 * *_DEFAULT keys hold the captured phone roll and pitch as floats.
	 */
	public final static String ROLL_DEFAULT 	= "roll_default";
	
	public final static String PITCH_DEFAULT 	= "pitch_default";
	public final static String ROLL_INPUT 		= "roll_input";
	public final static String PITCH_INPUT 		= "pitch_input";
	public final static String YAW_INPUT 		= "yaw_input";
	public final static String LANGUAGE 		= "language";
	
	/**
	 * Mode values double as positions in the angle input mode spinners; a missing key reads as
	 * MODE_TOUCH.
	 */
	public static final int MODE_TOUCH 				= 0;
	public static final int MODE_TILT_FOURTH_BACK 	= 1;
	public static final int MODE_TILT_LEFT_RIGHT 	= 2;

	
	private ToggleButton tbLogEnable, tbPreventAutoLock;
	private WellSpinner spRollInput, spPitchInput, spYawInput, spLanguage;
	private View btnUseDefaults, btnSetLevel, btnSetDefault, btnBluetooth;
	
	private View view;
	
	private int pitchMode, rollMode, yawMode;
	
	private SharedPreferences mSettings;
	/**
	 * One-shot flag: set by the Set Level button and cleared after the next sensor event is
	 * stored.
	 */
	private boolean captureSensor = false;

	private Callbacks mCallbacks;
	private Activity mActivity;


	
	/**
	 * The index is shared by the language spinner position and the stored LANGUAGE value. There
	 * are eight entries, so valid indices are 0 to 7.
	 */
	public static final Locale locales[] = new Locale[] {
		Locale.ENGLISH, new Locale("ru"),Locale.GERMAN,
		Locale.FRENCH, Locale.CHINESE,
		new Locale("pl"), Locale.ITALIAN,
		new Locale("cs")
	};
	
	
	public SettingsScreen(Activity activity) {
		mActivity = activity;

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view =  (ViewGroup) layoutInflater.inflate(R.layout.f_settings, null, false);
		
		// Same preference file that UISection uses for favorites.
		mSettings =  activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
			
		// Must run before initViews, which selects the spinners from these modes.
		updateInputModes();
		
		initViews();
		initListeners();
	}
	
	private void updateInputModes() {
		rollMode = getInputMode(mSettings, ROLL_INPUT);
		pitchMode = getInputMode(mSettings, PITCH_INPUT);
		yawMode = getInputMode(mSettings, YAW_INPUT);
	}

	private void initViews() {
		spLanguage = (WellSpinner) view.findViewById(R.id.spLanguage);
		spRollInput = (WellSpinner) view.findViewById(R.id.spRollInput);
		spPitchInput = (WellSpinner) view.findViewById(R.id.spPitchInput);
		spYawInput = (WellSpinner) view.findViewById(R.id.spYawInput);
		
		spLanguage.setListResource(R.array.languages);
		spRollInput.setListResource(R.array.angle_input_mode);
		spPitchInput.setListResource(R.array.angle_input_mode);
		spYawInput.setListResource(R.array.angle_input_mode);
		
		spRollInput.setSelection(rollMode);
		spPitchInput.setSelection(pitchMode);
		spYawInput.setSelection(yawMode);
		
		btnUseDefaults = view.findViewById(R.id.btnUseDefaultSettings);
		btnSetLevel = view.findViewById(R.id.btnSetLevel);
		btnSetDefault = view.findViewById(R.id.btnSetDefault);

		// Picks the last entry whose language matches the current configuration, for example "ru"
		// gives 1. With no match the spinner keeps its default selection.
		String lang = mActivity.getResources().getConfiguration().locale.getLanguage();
		int pos = -1;
		for (int i = 0; i < locales.length; i++)
			if (lang.equals(locales[i].getLanguage()))
				pos = i;

		if (pos != -1)
			spLanguage.setSelection(pos);

		btnBluetooth = view.findViewById(R.id.btn_bluetooth);
		
		tbPreventAutoLock = (ToggleButton) view.findViewById(R.id.tbPreventAutoLock);
		tbPreventAutoLock.setChecked(getPreventAutoLockSetting());
		
		tbLogEnable = (ToggleButton) view.findViewById(R.id.tbEnableLogs);
		// The initial state comes from the application flag, while the click handler also persists
		// it under log_enabled.
		tbLogEnable.setChecked(MyApplication.isLogEnabled());
			
	}
	
	
	private void initListeners() {
		spRollInput.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				rollMode = position;
				setInputMode(mSettings,  ROLL_INPUT, rollMode);
			}
		}, null);
		spPitchInput.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				pitchMode = position;
				setInputMode(mSettings,  PITCH_INPUT, pitchMode);
			}
		}, null);
		spYawInput.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				yawMode = position;
				setInputMode(mSettings,  YAW_INPUT, yawMode);
			}
		}, null);
		
		btnUseDefaults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallbacks != null)
					mCallbacks.onUseDefaults();
			}
		});
		
		btnSetLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only arms the capture; onSensorChanged stores the value.
				captureSensor = true;
			}
		});

		btnSetDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored default position to zero roll and pitch.
				setDefaultPhonePosition(mSettings, 0, 0);
			}
		});
		
		spLanguage.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int position) {
				// Switching comes before saving and before reloadText, so the reload runs with the
				// new locale already in the resource configuration.
				switchLocale(mActivity, position);
				saveLocale(position);
				((MainActivity) mActivity).reloadText();
			}
		}, null);

		btnBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Clicks do nothing until setCallbacks has supplied a listener.
					if (mCallbacks != null) 
					mCallbacks.onShowBTScreen();
			}
		});

		tbPreventAutoLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).setPreventAutoLock(tbPreventAutoLock.isChecked());
				
			}
		});
		
		tbLogEnable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = tbLogEnable.isChecked();
				setLogsEnabled(isChecked);
				MyApplication.setLogEnabled(isChecked);
			}
		});
		
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * Returns MODE_TOUCH when the key has never been written.
	 */
	public static int getInputMode(SharedPreferences prefs, String which) {
		return prefs.getInt(which, MODE_TOUCH);
	}
	
	public static void setInputMode(SharedPreferences prefs, String which, int mode) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(which, mode);
		// commit writes synchronously and returns only after the value is stored.
		edit.commit();
	}
	
	public static void setReverseMode(SharedPreferences prefs, String which, boolean mode) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(which, mode);
		edit.commit();
	}
	
	/**
	 * Returns false when the key is unset.
	 */
	public static boolean getReverseMode(SharedPreferences prefs, String which) {
		return prefs.getBoolean(which, false);
	}
	
	private void setLogsEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean("log_enabled", isEnabled);
		edit.commit();
	}
		
	public interface Callbacks {
		public void onUseDefaults();
		public void onShowBTScreen();
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores every event unless a capture was armed.
		if (!captureSensor)
			return;
		
		// Index 1 is taken as pitch and index 2 as roll. The flag is cleared afterwards, so only
		// one event is stored per button press.
		float pitch = event.values[1];
		float roll = event.values[2];
		
		setDefaultPhonePosition(mSettings, roll, pitch);
		
		captureSensor = false;
	}
	
	public static void setDefaultPhonePosition(SharedPreferences prefs, float defRoll, float defPitch) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat(ROLL_DEFAULT, defRoll);
		edit.putFloat(PITCH_DEFAULT, defPitch);
		edit.commit();
		
		LogUtils.LOGV("tag", "default phone position is set " + defRoll + ":" + defPitch);
	}
	
	public static void switchLocale(Activity activity, int newLocaleInd) {
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		
		
		// An index outside 0..7 throws ArrayIndexOutOfBoundsException, so callers must not pass
		// the -1 that getLocale returns when unset.
		conf.locale = locales[newLocaleInd];
		res.updateConfiguration(conf, dm);
	}
	
	private void saveLocale(int newLocale) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putInt(LANGUAGE, newLocale);
		edit.commit();
	}
	
	/**
	 * Returns -1 when no language has been saved.
	 */
	public static int getLocale(SharedPreferences prefs) {
		return prefs.getInt(LANGUAGE, -1);
	}
	
	private boolean getPreventAutoLockSetting() {
		// Defaults to false; the toggle hands its state to MainActivity and does not write this
		// key here.
		return mSettings.getBoolean("prevent_auto_lock", false);
	}
	
}
