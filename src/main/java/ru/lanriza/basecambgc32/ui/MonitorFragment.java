/*
 * Fragment that only inflates the menu_frame_two layout as its view, without attaching it to the
 * container and with no state or listeners of its own.
 */
package ru.lanriza.basecambgc32.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.lanriza.simplebgc32.R;

public class MonitorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_frame_two, null);
        return rootView;
    }

}
