package ru.lanriza.simplebgc32.ui.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.protocol.VersionInfo;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.LogUtils;

/**
 * Screen for the five profile slots. Tapping a label switches to that profile, the edit and OK
 * buttons rename a slot, and the save button stores the settings into a slot picked from a dialog.
 */
public class ProfileScreen implements MainActivity.OnProfileUpdatedListener {

	/**
	 * Preference keys indexed by zero-based profile id. getProfileName rejects any id outside this
	 * array's length.
	 */
	public static final String[] profilePrefNames = new String[] { "profile1",
			"profile2", "profile3", "profile4", "profile5" };


	private EditText etSlot1;
	private EditText etSlot2;
	private EditText etSlot3;
	private EditText etSlot4;
	private EditText etSlot5;
	private View rlSlot4;
	private View rlSlot5;

	private TextView tvSlot1;
	private TextView tvSlot2;
	private TextView tvSlot3;
	private TextView tvSlot4;
	private TextView tvSlot5;

	private View btnEditSlot1;
	private View btnEditSlot2;
	private View btnEditSlot3;
	private View btnEditSlot4;
	private View btnEditSlot5;

	private View btnOkSlot1;
	private View btnOkSlot2;
	private View btnOkSlot3;
	private View btnOkSlot4;
	private View btnOkSlot5;

	private View btnSaveProfile;

	private View view;

	private View icCurrentProfile1;
	private View icCurrentProfile2;
	private View icCurrentProfile3;
	private View icCurrentProfile4;
	private View icCurrentProfile5;

	/**
	 * An entry stays null when the slot has neither a local profile nor a board-side name. A null
	 * slot is left unstyled, and the save dialog falls back to a generic "slotN" label for it.
	 */
	private String[] profileNames = new String[5];

	private OnItemClick mOnItemClick = new OnItemClick();

	private SharedPreferences mSettings;
	private Activity mActivity;

	private Callbacks mCallbacks;

	private int colorActive;

	public ProfileScreen(Activity context) {
		super();
		view = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.f_profile, null, false);
		mActivity = context;
		mSettings = context.getSharedPreferences("app_settings",
				Context.MODE_PRIVATE);
		colorActive = context.getResources().getColor(R.color.auto_text_white);

		initViews(context);
		updateProfileSlots(MyApplication.getDeviceParams());
		// Without version info the board version counts as 0, which hides slots 4 and 5.
		int boardVer = 0;
		if (MyApplication.getVersionInfo() != null)
			boardVer = MyApplication.getVersionInfo().getBoardVer();
		updateDeviceParams(MyApplication.getDeviceParams(), boardVer);
		initListeners();

	}

	private void initViews(Activity c) {
		etSlot1 = (EditText) view.findViewById(R.id.etSlot1);
		etSlot2 = (EditText) view.findViewById(R.id.etSlot2);
		etSlot3 = (EditText) view.findViewById(R.id.etSlot3);
		etSlot4 = (EditText) view.findViewById(R.id.etSlot4);
		etSlot5 = (EditText) view.findViewById(R.id.etSlot5);
		rlSlot4 = view.findViewById(R.id.rlSlot4);
		rlSlot5 = view.findViewById(R.id.rlSlot5);

		tvSlot1 = (TextView) view.findViewById(R.id.tvSlot1);
		tvSlot2 = (TextView) view.findViewById(R.id.tvSlot2);
		tvSlot3 = (TextView) view.findViewById(R.id.tvSlot3);
		tvSlot4 = (TextView) view.findViewById(R.id.tvSlot4);
		tvSlot5 = (TextView) view.findViewById(R.id.tvSlot5);

		btnEditSlot1 = view.findViewById(R.id.btnEditSlot1);
		btnEditSlot2 = view.findViewById(R.id.btnEditSlot2);
		btnEditSlot3 = view.findViewById(R.id.btnEditSlot3);
		btnEditSlot4 = view.findViewById(R.id.btnEditSlot4);
		btnEditSlot5 = view.findViewById(R.id.btnEditSlot5);

		btnOkSlot1 = view.findViewById(R.id.btnOkSlot1);
		btnOkSlot2 = view.findViewById(R.id.btnOkSlot2);
		btnOkSlot3 = view.findViewById(R.id.btnOkSlot3);
		btnOkSlot4 = view.findViewById(R.id.btnOkSlot4);
		btnOkSlot5 = view.findViewById(R.id.btnOkSlot5);

		btnSaveProfile = view.findViewById(R.id.btnSaveProfile);
		
		icCurrentProfile1 = view.findViewById(R.id.currentProfile1);
		icCurrentProfile2 = view.findViewById(R.id.currentProfile2);
		icCurrentProfile3 = view.findViewById(R.id.currentProfile3);
		icCurrentProfile4 = view.findViewById(R.id.currentProfile4);
		icCurrentProfile5 = view.findViewById(R.id.currentProfile5);
	}

	private void updateProfileSlots(DeviceParams p) {

		String profile = null;

		for (int i = 0; i < 5; i++) {
			// A present profile takes the locally stored name. An empty stored name falls back to
			// the "profileN" resource, so profile index 2 shows the "profile3" string.
			if (p.getProfile(i) != null) {

				profile = getProfileName(mSettings, i);
				if (profile.equals(""))
					profile = mActivity.getResources().getString(
							mActivity.getResources().getIdentifier(
									"profile" + (i + 1), "string",
									mActivity.getPackageName()));
				profileNames[i] = profile;
			}

			// A name reported by the board overrides the local one, even when no profile data
			// exists for that index.
			if (p.getProfileName(i) != null)
				profileNames[i] = p.getProfileName(i);
		}

		updateSlotState(profileNames[0], tvSlot1, btnEditSlot1);
		updateSlotState(profileNames[1], tvSlot2, btnEditSlot2);
		updateSlotState(profileNames[2], tvSlot3, btnEditSlot3);

		updateSlotState(profileNames[3], tvSlot4, btnEditSlot4);
		updateSlotState(profileNames[4], tvSlot5, btnEditSlot5);
	};

	/**
	 * Only a non-null name changes the slot. Nothing here hides the edit button or resets the
	 * colour, so a slot stays populated once shown.
	 */
	private void updateSlotState(String pName, TextView tvSlot, View btnEditSlot) {

		if (pName != null) {
			tvSlot.setText(pName);
			btnEditSlot.setVisibility(View.VISIBLE);
			tvSlot.setTextColor(colorActive);
		}
	};

	public void updateDeviceParams(DeviceParams params, int boardVer) {

		// Boards below version 30 offer three profiles. The dialog and setProfileName use the same
		// 30 threshold.
		rlSlot4.setVisibility((boardVer < 30) ? View.GONE : View.VISIBLE);
		rlSlot5.setVisibility((boardVer < 30) ? View.GONE : View.VISIBLE);

		updateProfileSlots(params);
		int currentProfile = params.getCurrentProfileId();
		selectProfile(currentProfile);
	};
	
	/**
	 * Exactly one marker is shown for ids 0..4. Any other id hides them all.
	 */
	private void selectProfile(int profileId){

		icCurrentProfile1.setVisibility(profileId == 0 ? View.VISIBLE : View.GONE);
		icCurrentProfile2.setVisibility(profileId == 1 ? View.VISIBLE : View.GONE);
		icCurrentProfile3.setVisibility(profileId == 2 ? View.VISIBLE : View.GONE);
		icCurrentProfile4.setVisibility(profileId == 3 ? View.VISIBLE : View.GONE);
		icCurrentProfile5.setVisibility(profileId == 4 ? View.VISIBLE : View.GONE);
	}

	private void initListeners() {
		btnSaveProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectSlotDialog();
			}
		});

		OnClickListener onChangeToProfile1 = new OnChangeProfileClick(0);

		OnClickListener onChangeToProfile2 = new OnChangeProfileClick(1);

		OnClickListener onChangeToProfile3 = new OnChangeProfileClick(2);

		OnClickListener onChangeToProfile4 = new OnChangeProfileClick(3);

		OnClickListener onChangeToProfile5 = new OnChangeProfileClick(4);

		tvSlot1.setOnClickListener(onChangeToProfile1);
		tvSlot2.setOnClickListener(onChangeToProfile2);
		tvSlot3.setOnClickListener(onChangeToProfile3);
		tvSlot4.setOnClickListener(onChangeToProfile4);
		tvSlot5.setOnClickListener(onChangeToProfile5);

		etSlot1.setOnEditorActionListener(new OnEditFinished(tvSlot1));
		etSlot2.setOnEditorActionListener(new OnEditFinished(tvSlot2));
		etSlot3.setOnEditorActionListener(new OnEditFinished(tvSlot3));
		etSlot4.setOnEditorActionListener(new OnEditFinished(tvSlot4));
		etSlot5.setOnEditorActionListener(new OnEditFinished(tvSlot5));

		btnEditSlot1.setOnClickListener(new OnEditProfileNameClick(tvSlot1,
				etSlot1, btnOkSlot1));
		btnEditSlot2.setOnClickListener(new OnEditProfileNameClick(tvSlot2,
				etSlot2, btnOkSlot2));
		btnEditSlot3.setOnClickListener(new OnEditProfileNameClick(tvSlot3,
				etSlot3, btnOkSlot3));
		btnEditSlot4.setOnClickListener(new OnEditProfileNameClick(tvSlot4,
				etSlot4, btnOkSlot4));
		btnEditSlot5.setOnClickListener(new OnEditProfileNameClick(tvSlot5,
				etSlot5, btnOkSlot5));

		btnOkSlot1.setOnClickListener(new OnOkClickListener(btnEditSlot1,
				tvSlot1, etSlot1));
		btnOkSlot2.setOnClickListener(new OnOkClickListener(btnEditSlot2,
				tvSlot2, etSlot2));
		btnOkSlot3.setOnClickListener(new OnOkClickListener(btnEditSlot3,
				tvSlot3, etSlot3));
		btnOkSlot4.setOnClickListener(new OnOkClickListener(btnEditSlot4,
				tvSlot4, etSlot4));
		btnOkSlot5.setOnClickListener(new OnOkClickListener(btnEditSlot5,
				tvSlot5, etSlot5));

		etSlot1.setOnFocusChangeListener(new OnEditSlotFocusChanged(
				btnEditSlot1, btnOkSlot1));
		etSlot2.setOnFocusChangeListener(new OnEditSlotFocusChanged(
				btnEditSlot2, btnOkSlot2));
		etSlot3.setOnFocusChangeListener(new OnEditSlotFocusChanged(
				btnEditSlot3, btnOkSlot3));
		etSlot4.setOnFocusChangeListener(new OnEditSlotFocusChanged(
				btnEditSlot4, btnOkSlot4));
		etSlot5.setOnFocusChangeListener(new OnEditSlotFocusChanged(
				btnEditSlot5, btnOkSlot5));

	}

	private class OnOkClickListener implements OnClickListener {

		private View btnEditSlot;
		private TextView tvSlot;
		private EditText etSlot;

		public OnOkClickListener(View btnEditSlot, TextView tvSlot,
				EditText etSlot) {
			this.btnEditSlot = btnEditSlot;
			this.tvSlot = tvSlot;
			this.etSlot = etSlot;
		}

		/**
		 * Restores the edit button before committing the typed name.
		 */
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			btnEditSlot.setVisibility(View.VISIBLE);
			closeAndSaveName(etSlot, tvSlot);

		}

	}

	private class OnEditSlotFocusChanged implements OnFocusChangeListener {

		private View btnEditSlot;
		private View btnOkSlot;

		public OnEditSlotFocusChanged(View btnEditSlot, View btnOkSlot) {
			this.btnEditSlot = btnEditSlot;
			this.btnOkSlot = btnOkSlot;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus only hides the keyboard and swaps the buttons back. The typed name is
			// not saved on this path.
			if (!hasFocus) {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				btnEditSlot.setVisibility(View.VISIBLE);
				btnOkSlot.setVisibility(View.GONE);
			} else {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				btnEditSlot.setVisibility(View.GONE);
				btnOkSlot.setVisibility(View.VISIBLE);
			}

		}
	}

	private class OnEditProfileNameClick implements OnClickListener {

		private TextView tvSlot;
		private EditText etSlot;
		private View btnOkSlot;

		private OnEditProfileNameClick(TextView tvSlot, EditText etSlot,
				View btnOkSlot) {
			this.tvSlot = tvSlot;
			this.etSlot = etSlot;
			this.btnOkSlot = btnOkSlot;
		}

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			btnOkSlot.setVisibility(View.VISIBLE);

			// Seeds the editor with the current label, so an untouched edit saves the same name.
			etSlot.setText(tvSlot.getText());

			tvSlot.setVisibility(View.GONE);
			etSlot.setVisibility(View.VISIBLE);
			// Taking focus fires OnEditSlotFocusChanged, which opens the keyboard.
			etSlot.requestFocus();

		}
	}

	private class OnEditFinished implements OnEditorActionListener {

		private TextView tvSlot;

		public OnEditFinished(TextView tvSlot) {
			this.tvSlot = tvSlot;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// if triggered by an action...
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

				closeAndSaveName((EditText) v, tvSlot);

				return (true);
			}

			return (false);
		}
	}

	private class OnChangeProfileClick implements OnClickListener {

		private final int profile;

		public OnChangeProfileClick(int profile) {
			this.profile = profile;
		}

		@Override
		public void onClick(View v) {
			// With no callbacks registered a tap does nothing, and the current-profile marker does
			// not move either.
			if (mCallbacks != null) {
				mCallbacks.onProfileChanged(profile);
				LogUtils.LOGV(ProfileScreen.class.toString(), "onProfileChanged: " + profile);
				selectProfile(profile);
			}
		}
	}

	private class OnItemClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int item) {
			dialog.dismiss();
			if (mCallbacks != null)
				mCallbacks.onSaveToProfile(item);

		}
	};

	private void showSelectSlotDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(mActivity, R.style.AlertDialogCustom));

		// Three slots by default, five only when the board version is known and at least 30.
		int psize = 3;
		if (MyApplication.getVersionInfo() != null)
			if (MyApplication.getVersionInfo().getBoardVer() >= 30)
				psize = 5;

		String[] slotList = new String[psize];

		for (int i = 0; i < slotList.length; i++)
			slotList[i] = (profileNames[i] == null) ? mActivity
					.getResources()
					.getString(
							mActivity
									.getResources()
									.getIdentifier("slot" + (i + 1), "string",
											mActivity.getPackageName()))
					: profileNames[i];
		builder.setItems(slotList, mOnItemClick);

		AlertDialog dialog = builder.create();
		// The list background is cleared after create() so the custom dialog theme shows through.
		dialog.getListView().setBackgroundColor(Color.TRANSPARENT);
		dialog.show();
	}

	public View getView() {
		return view;
	}

	public static String getProfileName(SharedPreferences sharedSettings,
			int profile) {
		// An out-of-range id returns "", the same as an unset name, so callers show the default
		// name.
		if (profile >= 0
				&& profile < ProfileScreen.profilePrefNames.length)
			return sharedSettings
					.getString(ProfileScreen.profilePrefNames[profile], "");
		else
			return "";
	}

	private void setProfileName(int profile, String newName) {

		// Boards at version 30 and up also get the name. The local preference is written in every
		// case.
		VersionInfo version = MyApplication.getVersionInfo();
		if (version != null)
			if (MyApplication.getVersionInfo().getBoardVer() >= 30)
				savePofileNameToBoard(profile, newName);

		savePofileNameToDevice(profile, newName);
	}

	/**
	 * profile must be 0..4, since it indexes profilePrefNames directly. commit() writes
	 * synchronously before returning.
	 */
	private void savePofileNameToDevice(int profile, String newName) {
		Editor mSubEditor = mSettings.edit();
		mSubEditor
				.putString(ProfileScreen.profilePrefNames[profile], newName);
		LogUtils.LOGV("profile", "saving profile " + profile + " as " + newName);
		mSubEditor.commit();
	}

	/**
	 * Updates the cached device params first, then asks the activity to send the names. mActivity
	 * must be a MainActivity or the cast throws.
	 */
	private void savePofileNameToBoard(int profile, String newName) {
				MyApplication.getDeviceParams().setProfileName(newName,
						profile);
				((MainActivity)mActivity).writeProfileNames();
	}

	public void setCallbacks(Callbacks listerner) {
		mCallbacks = listerner;
	}

	public interface Callbacks {
		public void onProfileChanged(int profile);

		public void onSaveToProfile(int profile);
	}

	@Override
	public void onProfileUpdated() {
		// Unlike the constructor, this reads the board version without a null check, so version
		// info must already be loaded when profiles are updated.
		updateDeviceParams(MyApplication.getDeviceParams(), MyApplication.getVersionInfo().getBoardVer());
	}

	/**
	 * Saves whatever is typed, including an empty string. An empty local name displays as the
	 * default "profileN" on the next refresh unless the board supplies a name.
	 */
	private void closeAndSaveName(EditText etSlot, TextView tvSlot) {
		String newName = etSlot.getText().toString();
		// Each slot EditText's tag must hold its zero-based index as a String. A missing or
		// non-numeric tag makes the cast or the parse throw.
		int profile = Integer.valueOf((String) etSlot.getTag());
		setProfileName(profile, newName);
		tvSlot.setText(newName);
		etSlot.setVisibility(View.GONE);
		tvSlot.setVisibility(View.VISIBLE);
	}
}
