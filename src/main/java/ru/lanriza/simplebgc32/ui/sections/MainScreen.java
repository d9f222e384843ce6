package ru.lanriza.simplebgc32.ui.sections;

import android.view.View;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.ui.MainActivity;

/**
 * Wraps the main menu view; mVisible follows show() and hide(), not visibility changed on the view
 * elsewhere.
 */
public class MainScreen {
	
	private View mView;
	
	private MainActivity mActivity;
	
	private View btnToggleMenu;
	private View btnToggleMonitors;
	
	private boolean mVisible = true;
	
	public MainScreen(MainActivity activity, View view) {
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
			btnToggleMenu.setVisibility(View.GONE);
			btnToggleMonitors.setVisibility(View.GONE);
		}
		
		 
		View btnGimbal = mView.findViewById(R.id.btnGimbalSettings);
		View btnMisc = mView.findViewById(R.id.btnMiscSettings);
		View btnRCSettings = mView.findViewById(R.id.btnRCSettings);
		View btnFollow = mView.findViewById(R.id.btnFollowModeSettings);
		View btnMonitoring = mView.findViewById(R.id.btnMonitoring);
		View btnControl = mView.findViewById(R.id.btnControl);
		
		// Each tag is passed unchanged to onLeftMenuSelected, so renaming one must be matched
		// there.
		btnGimbal.setOnClickListener(new OnMainMenuClickListener("gimbal"));
		btnMisc.setOnClickListener(new OnMainMenuClickListener("misc"));
		btnRCSettings.setOnClickListener(new OnMainMenuClickListener("rc_setting"));
		btnFollow.setOnClickListener(new OnMainMenuClickListener("follow_mode"));
		btnMonitoring.setOnClickListener(new OnMainMenuClickListener("realtime_data"));
		btnControl.setOnClickListener(new OnMainMenuClickListener("control_mode"));

	}
	
	public void show() {
		mVisible = true;
		mView.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		mVisible = false;
		mView.setVisibility(View.GONE);
	}
	
	/**
	 * Forwards a fixed tag per button, so one class serves all menu entries.
	 */
	private class OnMainMenuClickListener implements View.OnClickListener {
		
		private String mTag;
		
		OnMainMenuClickListener(String tag) {
			mTag = tag;
		}

		@Override
		public void onClick(View v) {
			mActivity.onLeftMenuSelected(mTag);
		}
		
	}
}
