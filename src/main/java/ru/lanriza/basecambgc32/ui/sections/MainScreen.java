/*
 * Builds the app's main menu screen around an already-inflated view and keeps its buttons in step
 * with the device connection. On phones two buttons open the activity's sliding side menus. On
 * tablets those buttons are hidden. Each page button hands a fixed page tag to the activity.
 * Buttons for board pages start disabled, and onDeviceConnected turns them on or off. All wiring
 * happens once, inside the constructor.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.view.View;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.OnDeviceConnectedListener;
import ru.lanriza.basecambgc32.ui.pages.AboutPageController;
import ru.lanriza.basecambgc32.ui.pages.AdjustableVariablesPageController;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.MonitoringPageController;
import ru.lanriza.basecambgc32.ui.pages.ProfilePageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.ServicePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.VirtualChannelsPageController;
import ru.lanriza.simplebgc32.R;

/**
 * Wraps the main menu view; mVisible follows show() and hide(), not visibility changed on the view
 * elsewhere.
 */
public class MainScreen implements OnDeviceConnectedListener {
	
	/**
	 * Root of the menu layout, which every findViewById lookup searches. If an id is missing,
	 * findViewById returns null, and the listener or visibility call on it throws a
	 * NullPointerException during construction.
	 */
	private View mView;
	
	private MainActivity mActivity;
	
	private View btnToggleMenu;
	private View btnToggleMonitors;

	/**
	 * Buttons of the pages that need a board. They are enabled only while one is connected; the
	 * Settings and About buttons stay enabled.
	 */
	private View[] mBoardButtons;
	
	/**
	 * Starts true on the assumption that the view is shown when passed in. The constructor does
	 * not read the view's actual visibility.
	 */
	private boolean mVisible = true;
	
	public MainScreen(MainActivity activity, View view) {
		// Both fields must be set before initViews runs, because it searches mView and its
		// listeners call back into mActivity.
		mActivity = activity;
		mView = view; 
		initViews();
    }
	
	public boolean isVisible() {
		return mVisible;
	}
	
	public View getView() {
		return mView;
	}
	
	private void initViews() {
		btnToggleMenu = mView.findViewById(R.id.btn_toggle_menu_main);
		btnToggleMonitors = mView.findViewById(R.id.btn_toggle_monitors_main);
		
        // Phones open the side menus through these buttons; on tablets the buttons are hidden and
        // get no click listeners.
        if (!MyApplication.isTablet()) {
			btnToggleMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.getSlidingMenu().toggle();
				}
			});
			
			btnToggleMonitors.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.getSlidingMenu().toggleRight();				
				}
			});
		}
		else {
			// GONE also frees their layout space, unlike INVISIBLE.
			btnToggleMenu.setVisibility(View.GONE);
			btnToggleMonitors.setVisibility(View.GONE);
		}
		
		 
		View btnControl = mView.findViewById(R.id.btnControl);
		View btnMonitoring = mView.findViewById(R.id.btnMonitoring);
		View btnFavorite = mView.findViewById(R.id.btnFavorite);
		View btnHardware = mView.findViewById(R.id.btnHardwareSettings);
		View btnStabilization = mView.findViewById(R.id.btnStabilizationSettings);
		View btnService = mView.findViewById(R.id.btnService);
		View btnFollow = mView.findViewById(R.id.btnFollowModeSettings);
		View btnRCSettings = mView.findViewById(R.id.btnRCSettings);
		View btnAdjustableVariables = mView.findViewById(R.id.btnAdjustableVariables);
		View btnProfile = mView.findViewById(R.id.btnProfile);
		View btnVirtualChannels = mView.findViewById(R.id.btnVirtualChannels);
		View btnSettings = mView.findViewById(R.id.btnSettings);
		View btnAbout = mView.findViewById(R.id.btnAbout);
		
		// Each tag is passed unchanged to onLeftMenuSelected, which shows the page with that TAG.
		btnControl.setOnClickListener(new OnMainMenuClickListener(ControlPageController.TAG));
		btnMonitoring.setOnClickListener(new OnMainMenuClickListener(MonitoringPageController.TAG));
		btnFavorite.setOnClickListener(new OnMainMenuClickListener(FavoritePageController.TAG));
		btnHardware.setOnClickListener(new OnMainMenuClickListener(HardwareSettingsPageController.TAG));
		btnStabilization.setOnClickListener(new OnMainMenuClickListener(StabilizationSettingsPageController.TAG));
		btnService.setOnClickListener(new OnMainMenuClickListener(ServicePageController.TAG));
		btnFollow.setOnClickListener(new OnMainMenuClickListener(FollowControlPageController.TAG));
		btnRCSettings.setOnClickListener(new OnMainMenuClickListener(RcSettingsPageController.TAG));
		btnAdjustableVariables.setOnClickListener(new OnMainMenuClickListener(AdjustableVariablesPageController.TAG));
		btnProfile.setOnClickListener(new OnMainMenuClickListener(ProfilePageController.TAG));
		btnVirtualChannels.setOnClickListener(new OnMainMenuClickListener(VirtualChannelsPageController.TAG));
		btnSettings.setOnClickListener(new OnMainMenuClickListener(SettingsPageController.TAG));
		btnAbout.setOnClickListener(new OnMainMenuClickListener(AboutPageController.TAG));

		// Holds the eleven page buttons that need a board. It must be filled before the
		// enableBoardButtons call below, which loops over it.
		mBoardButtons = new View[] { btnControl, btnMonitoring, btnFavorite, btnHardware,
				btnStabilization, btnService, btnFollow, btnRCSettings, btnAdjustableVariables,
				btnProfile, btnVirtualChannels };
		// Board pages can't be opened until the first onDeviceConnected(true) arrives.
		enableBoardButtons(false);
	}
	
	public void show() {
		mVisible = true;
		// Sets the flag and the view together, so isVisible matches whichever of show or hide ran
		// last.
		mView.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		mVisible = false;
		mView.setVisibility(View.GONE);
	}

	private void enableBoardButtons(boolean enable) {
		// mBoardButtons is always filled by the constructor, so this loop never sees null once
		// construction has finished.
		for (View button : mBoardButtons) {
			button.setEnabled(enable);
		}
	}

	@Override
	public void onDeviceConnected(boolean isConnected, String firmwareVersion, String boardVersion) {
		// Handles both connect and disconnect. For example, a false call after losing the link
		// disables all eleven buttons again. The firmware and board versions are not used here.
		enableBoardButtons(isConnected);
	}

	@Override
	public void onAutoConnect() {
		//Do nothing
	}
	
	/**
	 * Forwards a fixed tag per button, so one class serves all menu entries.
	 */
	private class OnMainMenuClickListener implements View.OnClickListener {
		
		/**
		 * Set once per button when the listener is created, and never changed afterwards.
		 */
		private String mTag;
		
		OnMainMenuClickListener(String tag) {
			mTag = tag;
		}

		@Override
		public void onClick(View v) {
			// Ignores the clicked view v, because the stored tag alone decides which page the
			// activity opens.
			mActivity.onLeftMenuSelected(mTag);
		}
		
	}
}
