/*
 * Shows the five profile slots, marks the board's current profile and lets the user rename a slot
 * in place. A tap on a label asks mainActivity to switch profile, and a listener on
 * DeviceParams.Profile.Id then moves the marker through selectProfile. Renaming hides a slot's
 * label behind its EditText: the edit button fills and focuses the field, the focus listener swaps
 * the edit and OK buttons and shows or hides the keyboard, and OK or the keyboard's done action
 * ends in closeAndSaveName. closeAndSaveName reads the slot index from the field's tag, stores the
 * name in DeviceParams and, on newer boards, writes every name to the board on a background
 * thread.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.sections.common.ClickController;
import ru.lanriza.basecambgc32.ui.sections.common.TextViewController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

/**
 * Section for the five profile slots. Tapping a name switches the board to that profile, and the
 * edit and OK buttons rename a slot on the board.
 */
public class ProfileScreen extends UISectionEx {

	/**
	 * Editors shown in place of tvSlotN while renaming. closeAndSaveName needs each one's tag to
	 * be a numeric string holding its 0-based slot index.
	 */
	private EditText etSlot1;
	private EditText etSlot2;
	private EditText etSlot3;
	private EditText etSlot4;
	private EditText etSlot5;
	/**
	 * Rows for slots 4 and 5, which onStateChanged hides or shows together.
	 */
	private View rlSlot4;
	private View rlSlot5;

	private TextView tvSlot1;
	private TextView tvSlot2;
	private TextView tvSlot3;
	private TextView tvSlot4;
	private TextView tvSlot5;

	/**
	 * In a slot, the listeners below keep only one of its edit and OK buttons visible at a time.
	 */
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

	/**
	 * Current-profile markers; selectProfile leaves at most one of them visible.
	 */
	private View icCurrentProfile1;
	private View icCurrentProfile2;
	private View icCurrentProfile3;
	private View icCurrentProfile4;
	private View icCurrentProfile5;

	public ProfileScreen(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
		super(context, R.layout.f_profile, favoriteSessionListenter);
	}

	@Override
	protected void initialize(View view, Context context) {
		// Must come first, because selectProfile and initListeners dereference the fields it
		// fills.
		initViews(view);

		DeviceParams deviceParams = MyApplication.getDeviceParams();
		// Slot labels and DeviceParams.ProfileNames are indexed 0..4 together, and the index is
		// the profile id passed to changeProfile.
		int[] slotIds = new int[] { R.id.tvSlot1, R.id.tvSlot2, R.id.tvSlot3, R.id.tvSlot4, R.id.tvSlot5 };
		for (int i = 0; i < slotIds.length; i++) {
			RegistryControl(new TextViewController(slotIds[i], deviceParams.ProfileNames[i]));
			RegistryControl(new ClickController(slotIds[i], new OnChangeProfileClick(i)));
		}

		// Sets the marker once from the id already known; later changes arrive only through the
		// listener registered next.
		selectProfile(deviceParams.getCurrentProfileId());
		deviceParams.Profile.Id.addListener(new IDataSourceListener<Integer>() {
			@Override
			public void onDataChanged(IDataSource<Integer> field, final Integer value) {
				// changeProfile sets the id from a background thread, so the marker is moved on
				// the UI thread.
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectProfile(value);
					}
				});
			}
		});

		initListeners();
	}

	private void initViews(View view) {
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

		icCurrentProfile1 = view.findViewById(R.id.currentProfile1);
		icCurrentProfile2 = view.findViewById(R.id.currentProfile2);
		icCurrentProfile3 = view.findViewById(R.id.currentProfile3);
		icCurrentProfile4 = view.findViewById(R.id.currentProfile4);
		icCurrentProfile5 = view.findViewById(R.id.currentProfile5);
	}

	@Override
	protected void onStateChanged() {
		// When no version info is known yet, boardVer stays 0, so slots 4 and 5 stay hidden until
		// a later state change brings a version.
		int boardVer = 0;
		if (MyApplication.getVersionInfo() != null)
			boardVer = MyApplication.getVersionInfo().getBoardVer();

		// Boards below version 30 offer three profiles. setProfileName uses the same 30
		// threshold.
		rlSlot4.setVisibility((boardVer < 30) ? View.GONE : View.VISIBLE);
		rlSlot5.setVisibility((boardVer < 30) ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Shows the marker whose slot index equals profileId and hides the others. For example, 2
	 * leaves only icCurrentProfile3 visible, and an id outside 0..4 hides all five.
	 */
	private void selectProfile(int profileId){

		icCurrentProfile1.setVisibility(profileId == 0 ? View.VISIBLE : View.GONE);
		icCurrentProfile2.setVisibility(profileId == 1 ? View.VISIBLE : View.GONE);
		icCurrentProfile3.setVisibility(profileId == 2 ? View.VISIBLE : View.GONE);
		icCurrentProfile4.setVisibility(profileId == 3 ? View.VISIBLE : View.GONE);
		icCurrentProfile5.setVisibility(profileId == 4 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each slot gets its own listener instances, holding that slot's label, editor and buttons, so
	 * the five slots never share state.
	 */
	private void initListeners() {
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

	/**
	 * Ends a rename from the OK button: it swaps back to the edit button and saves whatever the
	 * editor holds.
	 */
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

		@Override
		public void onClick(View v) {
			// v is this OK button itself.
			v.setVisibility(View.GONE);
			btnEditSlot.setVisibility(View.VISIBLE);
			closeAndSaveName(etSlot, tvSlot);

		}

	}

	/**
	 * Keeps the keyboard and buttons in step with the editor's focus. Losing focus neither saves
	 * the name nor brings back the label; only OK and the editor action call closeAndSaveName.
	 */
	private class OnEditSlotFocusChanged implements OnFocusChangeListener {

		private View btnEditSlot;
		private View btnOkSlot;

		public OnEditSlotFocusChanged(View btnEditSlot, View btnOkSlot) {
			this.btnEditSlot = btnEditSlot;
			this.btnOkSlot = btnOkSlot;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				btnEditSlot.setVisibility(View.VISIBLE);
				btnOkSlot.setVisibility(View.GONE);
			} else {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the keyboard even though the focus came from requestFocus and
				// not from a touch on the field.
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				btnEditSlot.setVisibility(View.GONE);
				btnOkSlot.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Starts a rename: hides the edit button, shows OK, and replaces the label with an editor
	 * holding the current name.
	 */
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

			// Copied before the swap, so the editor starts from the name on screen rather than
			// from an earlier edit.
			etSlot.setText(tvSlot.getText());

			tvSlot.setVisibility(View.GONE);
			etSlot.setVisibility(View.VISIBLE);
			// Focus fires OnEditSlotFocusChanged, which opens the keyboard and sets the same
			// button visibility again.
			etSlot.requestFocus();

		}
	}

	/**
	 * Saves when the keyboard reports Done or Search, or when a hardware Enter is pressed down.
	 */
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

				// v is the EditText this listener was set on, so the cast holds.
				closeAndSaveName((EditText) v, tvSlot);

				// True consumes the action; any other action returns false and is left to the
				// system.
				return (true);
			}

			return (false);
		}
	}

	private class OnChangeProfileClick implements OnClickListener {

		/**
		 * Slot index 0..4 fixed at construction and passed unchanged to changeProfile.
		 */
		private final int profile;

		public OnChangeProfileClick(int profile) {
			this.profile = profile;
		}

		/**
		 * The current-profile marker moves when the board's profile id changes, not here.
		 */
		@Override
		public void onClick(View v) {
			LogUtils.LOGV(ProfileScreen.class.toString(), "onProfileChanged: " + profile);
			mainActivity.changeProfile(profile);
		}
	}

	/**
	 * The name is kept in DeviceParams, which the slot label follows. Boards at version 30 and up
	 * also get it written.
	 */
	private void setProfileName(int profile, String newName) {

		// Stored first, so the label bound to ProfileNames shows the new name even when nothing is
		// sent to the board.
		MyApplication.getDeviceParams().setProfileName(profile, newName);

		VersionInfo version = MyApplication.getVersionInfo();
		// Without version info, the name stays local only.
		if (version != null)
			if (MyApplication.getVersionInfo().getBoardVer() >= 30)
				savePofileNamesToBoard();
	}

	/**
	 * Sends all five names. The write blocks until the board answers, so it runs on its own
	 * thread.
	 */
	private void savePofileNamesToBoard() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The boolean result is only logged; a failed write is neither retried nor
				// reported to the user.
				boolean written = deviceOperationService.executeWriteProfileNames();
				LogUtils.LOGV("profile", "profile names written: " + written);
			}
		}).start();
	}

	/**
	 * Saves whatever is typed, including an empty string.
	 */
	private void closeAndSaveName(EditText etSlot, TextView tvSlot) {
		String newName = etSlot.getText().toString();
		// The profile index comes from the editor's tag. A tag of "3", for example, renames the
		// fourth slot, while a tag that isn't a numeric string throws here before anything is
		// saved.
		int profile = Integer.valueOf((String) etSlot.getTag());
		setProfileName(profile, newName);
		// Puts the label back in place of the editor; the label's text follows DeviceParams, not
		// this field.
		etSlot.setVisibility(View.GONE);
		tvSlot.setVisibility(View.VISIBLE);
	}
}
