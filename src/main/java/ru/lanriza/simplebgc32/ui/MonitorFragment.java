/*
 * Fragment that only inflates the menu_frame_two layout, with no state or listeners of its own.
 */
package ru.lanriza.simplebgc32.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.lanriza.simplebgc32.R;

public class MonitorFragment extends Fragment {

	
	/**
	 * Empty public constructor, which the framework uses to recreate the fragment.
	 */
	public MonitorFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_frame_two, null);
				
    	
    }
}
