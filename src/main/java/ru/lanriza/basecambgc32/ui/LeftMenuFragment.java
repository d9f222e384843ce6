/*
 * Left sliding-menu fragment with a connect toggle and links to the main screen, dashboard and
 * favourites. Clicks reach the host activity through Callbacks, which onAttach requires and
 * onDetach clears. Some click handlers cast the host to MainActivity, so the host must be a
 * MainActivity as well. onDeviceConnected feeds the connection result back into the toggle.
 */
package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.ui.pages.BasePageController;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.widget.CheckableTextView;
import ru.lanriza.simplebgc32.R;

public class LeftMenuFragment extends Fragment implements OnDeviceConnectedListener  {

	/**
	 * The host activity implements this. onConnectClicked gets true to connect and false to
	 * disconnect, and onLeftMenuSelected gets the tag of the clicked item.
	 */
	public interface Callbacks {
		void onConnectClicked(boolean startConnect);

		void onLeftMenuSelected(String tag);
	}

	/**
	 * Shared click handler for tagged items: it forwards the view's tag and paints the view in the
	 * selected colour, even when no callbacks are attached.
	 */
	private class OnLeftMenuSelected implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mCallbacks != null) {
				String tag = (String)v.getTag();
				mCallbacks.onLeftMenuSelected(tag);
			}

			v.setBackgroundColor(colorSelected);
		}
	}

	ViewGroup llLeftCategories;

	/**
	 * Loaded from resources in onCreateView; it is zero until then.
	 */
	private int colorSelected = 0;

	private CheckableTextView tvMain;
	private CheckableTextView tvDashbord;

	/**
	 * Its checked state comes from onDeviceConnected and is read as connected when the toggle is
	 * clicked.
	 */
	private CheckableTextView tbConnect;

	private Callbacks mCallbacks;

	private TextView tvFavourite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.menu_left_full, null);
		colorSelected = getResources().getColor(R.color.left_menu_selected);

		tbConnect = (CheckableTextView) rootView.findViewById(R.id.tbConnect);
		tbConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getSlidingMenu().toggleRight();
				// The toggle shows connecting and stays disabled until onDeviceConnected reports a
				// result. With no callbacks attached, nothing is requested and the button keeps
				// its state.
				if (mCallbacks != null) {
					tbConnect.setText(getResources().getString(R.string.connecting));
					tbConnect.setEnabled(false);
					mCallbacks.onConnectClicked(!tbConnect.isChecked());
				}
			}
		});

		tvMain = (CheckableTextView) rootView.findViewById(R.id.tvMenu);
		tvMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showMainScreen();
			}
		});

		tvDashbord = (CheckableTextView) rootView.findViewById(R.id.tvDashboard);
		tvDashbord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showDashboard();
				((MainActivity) getActivity()).getSlidingMenu().toggleRight();
			}
		});

		tvFavourite = (TextView) rootView.findViewById(R.id.tvFavorites);
		// This tag is the value OnLeftMenuSelected passes to onLeftMenuSelected.
		tvFavourite.setTag(FavoritePageController.TAG);
		tvFavourite.setOnClickListener(new OnLeftMenuSelected());

		return rootView;
	}

	public void setMenuSelected(BasePageController pageController) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time instead of on the first click.
		if (!(activity instanceof Callbacks)) {
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onDeviceConnected(boolean isConnected, String device_name, String adress) {
		// Re-enables the toggle after a connect or disconnect attempt and labels it with the next
		// action.
		tbConnect.setText(getResources().getString(isConnected? R.string.disconnect: R.string.connect));
		tbConnect.setEnabled(true);
		tbConnect.setChecked(isConnected);

		if (!isConnected) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}, 700);
		}
	}

	@Override
	public void onAutoConnect() {
		//Do nothing
	}

}
