/*
 * Shows the current profile's follow deadband and expo rate in two fields and draws the resulting
 * curve in a LineGraphView added to llExpoCurve2. setSectionData copies the device values into
 * both fields and the curve. The focus listeners check entered numbers against the limits, write
 * them into the MyApplication profile and redraw the curve. The text-change listeners are kept in
 * fields so they can be detached and reattached.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.protocol.DeviceParams;
import ru.lanriza.simplebgc32.ui.ExpoCurve;

/**
 * Секция Expo Curve
 */
@SuppressWarnings("unused")
public class CurveSection extends UISection {
    private EditText etDeadband;
    private EditText etExpo;

    private ExpoCurve mExpoCurve;

    private OnTextChangeListener etDeadbandListener;
    private OnTextChangeListener etExpoListener;
    /**
     * The deadband is shown scaled by 0.1, so a stored 50 appears as 5.0; the same factor goes to
     * the deadband edit listener.
     */
    private static final float DEADBAND_MULTIPLIER = 0.1f;
    /**
     * Limits on the raw stored deadband (0..255) and expo rate (0..100), passed to OnEditListener.
     */
    private static final int DEADBAND_MIN = 0;
    private static final int DEADBAND_MAX = 255;
    private static final int EXPO_MIN = 0;

    private static final int EXPO_MAX = 100;

    public CurveSection(Context context, FavRemovedListenter favRemovedListenter) {
        super(context, R.layout.f_curve, favRemovedListenter);
    }

    @Override
    protected void initUIElements(View v, Context context) {
        etDeadband = (EditText) v.findViewById(R.id.etCurveDeadband);
        etExpo = (EditText) v.findViewById(R.id.etExpoCurve);
        final int color = context.getResources().getColor(R.color.cyan_text_main);
        ViewGroup llExpoCurve = (ViewGroup) v.findViewById(R.id.llExpoCurve2);
        // The graph is built in code and added to the layout container; ExpoCurve draws into it.
        GraphView graphView = new LineGraphView(context, "");
        llExpoCurve.addView(graphView);
        mExpoCurve = new ExpoCurve(graphView, 500, 10, 0, color);
    }

    @Override
    protected void setSectionData(DeviceParams mDevParams) {
        etDeadband.setText(String.valueOf(mDevParams.getCurrentProfile().getFollowDeadband() * DEADBAND_MULTIPLIER));
        etExpo.setText(String.valueOf(mDevParams.getCurrentProfile().getFollowExpoRate()));
        // The curve gets the raw deadband, not the scaled value shown in the field.
        mExpoCurve.setDeadband(mDevParams.getCurrentProfile().getFollowDeadband());
        mExpoCurve.setExpoRate(mDevParams.getCurrentProfile().getFollowExpoRate());
    }

    @Override
    protected void initTextListeners(OnInputNumberListener numChangeListener) {
        etDeadbandListener = new OnTextChangeListener(etDeadband, numChangeListener);
        etExpoListener = new OnTextChangeListener(etExpo, numChangeListener);
    }

    @Override
    protected void initEditListeners(OnInputNumberListener numChangeListener) {
        // A valid edit is written to the MyApplication profile and redraws the curve, so the graph
        // follows what is typed without a new device read.
        etExpo.setOnFocusChangeListener(new OnEditListener(numChangeListener, EXPO_MIN, EXPO_MAX, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().setFollowExpoRate(value);
                mExpoCurve.setExpoRate(value);
            }
        }));

        // Deadband uses the overload that takes DEADBAND_MULTIPLIER and expo does not, matching
        // how each field is displayed.
        etDeadband.setOnFocusChangeListener(new OnEditListener(numChangeListener, DEADBAND_MIN, DEADBAND_MAX, DEADBAND_MULTIPLIER, new EditDeviceParam() {
            @Override
            public void setParam(int value) {
                MyApplication.getCurrentProfile().setFollowDeadband(value);
                mExpoCurve.setDeadband(value);
            }
        }));
    }

    /**
     * Detaches the exact instances created in initTextListeners, since removal matches by
     * instance.
     */
    @Override
    protected void removeTextListeners() {
        etDeadband.removeTextChangedListener(etDeadbandListener);
        etExpo.removeTextChangedListener(etExpoListener);
    }

    @Override
    protected void setTextListeners() {
        etDeadband.addTextChangedListener(etDeadbandListener);
        etExpo.addTextChangedListener(etExpoListener);
    }

    /**
     * This section has no drop-down or toggle controls, so nothing is bound.
     */
    @Override
    protected void initDDnToggleListeners(OnUIActionListener mOnActionListener) {
    }
}
