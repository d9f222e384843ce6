/*
 * Builds the real-time telemetry screen and keeps it current. The constructor inflates the layout,
 * binds its widgets, wires the controls and builds a line graph holding nine series: three
 * accelerometer axes, three gyro axes and three angle errors. Each onRTDataUpdated call that
 * passes the host's gate reads the current sample from MyApplication, writes the numbers into text
 * and RC views, and appends one point to every series at the shared x position mX. Toggle buttons
 * add or remove a series from the graph. The pause and frame-rate controls report to the host
 * through Callbacks, and the zoom buttons rescale the visible window within fixed limits.
 */
package ru.lanriza.simplebgc32.ui.sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.simplebgc32.app.MyApplication;
import ru.lanriza.simplebgc32.ui.MainActivity;
import ru.lanriza.simplebgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.widget.RCDataView;
import ru.lanriza.simplebgc32.widget.WellTextView;

/**
 * Real time data screen
 */
public class RealTimeDataScreen implements MainActivity.OnRTDataUpdatedListener {

    /**
     * Implemented by the host. The context passed to the constructor is cast to this type when the
     * pause button or the frame-rate editor fires, so a host without it fails with
     * ClassCastException at that point.
     */
    public static interface Callbacks {
        void onRTDataRequestsPause();
        void onRTDataRequestsResume();
        public void onChangeFrameRate(int newValue);
    }

    private ViewGroup view;
    private MainActivity mActivity;

    /**
     * X coordinate of the next sample, shared by all nine series so their points stay aligned. It
     * advances by one only when an update passes the isGraphUpdatesEnabled gate.
     */
    private int mX;
    /**
     * Width of the visible window, counted in samples. The zoom buttons scale it by 0.8 or 1.2 and
     * clamp it to [MIN_DATA_COUNT, MAX_DATA_COUNT]. Zooming in from 150 gives 120, 96, 76, 60, 48,
     * 38 and then 30, where it stays.
     */
    private int mXviewport = 150;
    /**
     * Half-height of the Y axis, since the bounds are set to +mYviewport and -mYviewport. It is
     * clamped to [MIN_Y, MAX_Y]. Zooming out from 1500 gives 1800, then 2160, then 2592, which is
     * clamped to 2500.
     */
    private int mYviewport = 1500;
    /**
     * Also passed to appendData as the cap on stored points. Zooming out therefore never widens
     * the window past the number of points kept.
     */
    private static final int MAX_DATA_COUNT = 500;
    private static final int MIN_DATA_COUNT = 30;
    private static final int MAX_Y = 2500;
    private static final int MIN_Y = 10;

    private final String TAG = LogUtils.makeLogTag(RealTimeDataScreen.class);


    /**
     * All series start empty and receive every sample even while hidden. A series toggled back on
     * reappears with its full stored history.
     */
    private GraphViewSeries accXSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries accYSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries accZSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries gyroXSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries gyroYSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries gyroZSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries errRollSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries errPitchSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);
    private GraphViewSeries errYawSeries =  new GraphViewSeries(new GraphView.GraphViewData[0]);


    /**
     * Tracks only the pause button's state and which icon it shows. onRTDataUpdated does not read
     * it; the host decides whether updates arrive.
     */
    private boolean mPaused = false;

    private GraphView graphView;
    private ToggleButton tbAccX, tbAccY, tbAccZ, tbGyroX, tbGyroY, tbGyroZ, tbErrRoll, tbErrPitch, tbErrYaw;

    private WellTextView tvAccX, tvAccY, tvAccZ, tvGyroX, tvGyroY, tvGyroZ, tvErrRoll, tvErrPitch, tvErrYaw;

    private RelativeLayout rtGraphContainer;

    private RCDataView rcRoll, rcPitch, rcYaw, rcExtFtRoll, rcExtFtPitch, rcCmd;

    private Button btnPause, btnZoomInBot, btnZoomOutBot, btnZoomInLeft, btnZoomOutLeft;

    private static final int TEXT_ALPHA_ON = 255;
    /**
     * An alpha of 51 out of 255 is about 20% opacity, used to dim labels of series that are not
     * drawn.
     */
    private static final int TEXT_ALPHA_OFF = 51;
    private int colorTextOn;
    private int colorTextOff;

    private EditText etFrameRate;
    private OnTextChangeListener frameRateListener;


    public RealTimeDataScreen(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) inflater.inflate(R.layout.f_realtime_data, null, false);
        colorTextOn = context.getResources().getColor(R.color.auto_text_white);
        // Keeps the RGB of the "on" color and replaces only its alpha, so dimmed text matches the
        // bright text in hue.
        colorTextOff = Color.argb(TEXT_ALPHA_OFF, Color.red(colorTextOn), 
                Color.green(colorTextOn), Color.blue(colorTextOn));
        
        // The order matters. initListeners refers to graphView, which initGraphView creates
        // afterwards; this works only because clicks cannot arrive before the constructor returns.
        initViews(context);
        initListeners(context);
        initGraphView(view, context);         
        // onRTDataUpdated dereferences mActivity, so this listener must not be called before
        // construction finishes. The context must be a MainActivity.
        mActivity = (MainActivity)context;
    }
    
    

    @SuppressLint("NewApi")
    private void initViews(final Context context) {
        rtGraphContainer = (RelativeLayout) view.findViewById(R.id.rlGraphContainer);
        
        // Screen height comes from getSize on API 13 and above, and from the older getHeight call
        // below that.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int height;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else{
            height = display.getHeight();
        }
        
        // The graph container takes the screen height divided by 2.2, truncated. A 1920-pixel
        // screen gives 872 pixels.
        int graphViewHeight = (int) (height / 2.2);

        rtGraphContainer.getLayoutParams().height = graphViewHeight;
        
        tbAccX = (ToggleButton) view.findViewById(R.id.tbAccX);
        tbAccY = (ToggleButton) view.findViewById(R.id.tbAccY);
        tbAccZ = (ToggleButton) view.findViewById(R.id.tbAccZ);
        
        tbGyroX = (ToggleButton) view.findViewById(R.id.tbGyroX);
        tbGyroY = (ToggleButton) view.findViewById(R.id.tbGyroY);
        tbGyroZ = (ToggleButton) view.findViewById(R.id.tbGyroZ);
        
        tbErrRoll = (ToggleButton) view.findViewById(R.id.tbErrRoll);
        tbErrPitch = (ToggleButton) view.findViewById(R.id.tbErrPitch);
        tbErrYaw = (ToggleButton) view.findViewById(R.id.tbErrYaw);

        tvAccX = (WellTextView) view.findViewById(R.id.tvAccX);
        tvAccY = (WellTextView) view.findViewById(R.id.tvAccY);
        tvAccZ = (WellTextView) view.findViewById(R.id.tvAccZ);
        tvGyroX = (WellTextView) view.findViewById(R.id.tvGyroX);
        tvGyroY = (WellTextView) view.findViewById(R.id.tvGyroY);
        tvGyroZ = (WellTextView) view.findViewById(R.id.tvGyroZ);
        tvErrRoll = (WellTextView) view.findViewById(R.id.tvErrRoll);
        tvErrPitch = (WellTextView) view.findViewById(R.id.tvErrPitch);
        tvErrYaw = (WellTextView) view.findViewById(R.id.tvErrYaw);

        rcRoll = (RCDataView) view.findViewById(R.id.bvRcRoll);
        rcPitch = (RCDataView) view.findViewById(R.id.bvRcPitch);
        rcYaw = (RCDataView) view.findViewById(R.id.bvRcYaw);
        rcCmd = (RCDataView) view.findViewById(R.id.bvRcCmd);
        rcExtFtRoll = (RCDataView) view.findViewById(R.id.bvExtFcRoll);
        rcExtFtPitch = (RCDataView) view.findViewById(R.id.bvExtFcPitch);

        /* Set FrameTime listener  */
        etFrameRate = (EditText) view.findViewById(R.id.etFramerate);
        // The default value is set before the text listener is attached, so this initial setText
        // does not trigger it.
        etFrameRate.setText(String.valueOf(20));

        // The context is cast to UISection.OnInputNumberListener, which is a second interface the
        // host must implement.
        frameRateListener = new OnTextChangeListener(etFrameRate, (UISection.OnInputNumberListener) context);
        etFrameRate.addTextChangedListener(frameRateListener);
        // Uses 1 and 40 as the bounds for the editor and passes a callback whose setParam forwards
        // the entered value to the host's onChangeFrameRate.
        etFrameRate.setOnFocusChangeListener(new OnEditListener((UISection.OnInputNumberListener) context,
                1, 40,
                new EditDeviceParam() {
                    @Override
                    public void setParam(int fr) {
                        ((Callbacks) context).onChangeFrameRate(fr);
                    }
                }));
        
        /* Set Buttons preferences  */
        btnPause = (Button) view.findViewById(R.id.btnPause);
        btnZoomInBot = (Button) view.findViewById(R.id.btnZoomInBot);
        btnZoomOutBot = (Button) view.findViewById(R.id.btnZoomOutBot);
        btnZoomInLeft = (Button) view.findViewById(R.id.btnZoomInLeft);
        btnZoomOutLeft = (Button) view.findViewById(R.id.btnZoomOutLeft);
        
        // The error series are not added to the graph in initGraphView, so their labels start
        // dimmed to match. The acc and gyro labels keep the text color the layout gives them.
        tbErrRoll.setTextColor(colorTextOff);
        tvErrRoll.setTextColor(colorTextOff);
        tbErrPitch.setTextColor(colorTextOff);
        tvErrPitch.setTextColor(colorTextOff);
        tbErrYaw.setTextColor(colorTextOff);
        tvErrYaw.setTextColor(colorTextOff);
        
    }

    private void initListeners(final Context context) {
        // Every toggle below follows the same pattern. Checked adds the series and brightens both
        // its button and its value label; unchecked removes the series and dims both. The graph
        // itself never dims a series, so visibility is tracked only through addSeries and
        // removeSeries.
        tbAccX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbAccX.isChecked()) {
                    graphView.addSeries(accXSeries);
                    tvAccX.setTextColor(colorTextOn);
                    tbAccX.setTextColor(colorTextOn);
                } else {
                    tvAccX.setTextColor(colorTextOff);
                    tbAccX.setTextColor(colorTextOff);
                    graphView.removeSeries(accXSeries);
                }
            }
        });
        tbAccY.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbAccY.isChecked()) {
                    graphView.addSeries(accYSeries);
                    tvAccY.setTextColor(colorTextOn);
                    tbAccY.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(accYSeries);
                    tvAccY.setTextColor(colorTextOff);
                    tbAccY.setTextColor(colorTextOff);
                }
            }
        });
        tbAccZ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbAccZ.isChecked()) {
                    graphView.addSeries(accZSeries);
                    tvAccZ.setTextColor(colorTextOn);
                    tbAccZ.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(accZSeries);
                    tvAccZ.setTextColor(colorTextOff);
                    tbAccZ.setTextColor(colorTextOff);
                }
            }
        });

        tbGyroX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbGyroX.isChecked()) {
                    graphView.addSeries(gyroXSeries);
                    tbGyroX.setTextColor(colorTextOn);
                    tvGyroX.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(gyroXSeries);
                    tvGyroX.setTextColor(colorTextOff);
                    tbGyroX.setTextColor(colorTextOff);
                }

            }
        });
        tbGyroY.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbGyroY.isChecked()) {
                    graphView.addSeries(gyroYSeries);
                    tvGyroY.setTextColor(colorTextOn);
                    tbGyroY.setTextColor(colorTextOn);
                    
                } else {
                    graphView.removeSeries(gyroYSeries);
                    tvGyroY.setTextColor(colorTextOff);
                    tbGyroY.setTextColor(colorTextOff);
                }

            }
        });
        tbGyroZ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbGyroZ.isChecked()) {
                    graphView.addSeries(gyroZSeries);
                    tvGyroZ.setTextColor(colorTextOn);
                    tbGyroZ.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(gyroZSeries);
                    tvGyroZ.setTextColor(colorTextOff);
                    tbGyroZ.setTextColor(colorTextOff);
                }
            }
        });
        
        tbErrRoll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbErrRoll.isChecked()) {
                    graphView.addSeries(errRollSeries);
                    tbErrRoll.setTextColor(colorTextOn);
                    tvErrRoll.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(errRollSeries);
                    tbErrRoll.setTextColor(colorTextOff);
                    tvErrRoll.setTextColor(colorTextOff);
                }
            }
        });
        
        tbErrPitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbErrPitch.isChecked()) {
                    graphView.addSeries(errPitchSeries);
                    tvErrPitch.setTextColor(colorTextOn);
                    tbErrPitch.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(errPitchSeries);
                    tvErrPitch.setTextColor(colorTextOff);
                    tbErrPitch.setTextColor(colorTextOff);
                }
            }
        });

        tbErrYaw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tbErrYaw.isChecked()) {
                    graphView.addSeries(errYawSeries);
                    tbErrYaw.setTextColor(colorTextOn);
                    tvErrYaw.setTextColor(colorTextOn);
                } else {
                    graphView.removeSeries(errYawSeries);
                    tbErrYaw.setTextColor(colorTextOff);
                    tvErrYaw.setTextColor(colorTextOff);
                }
            }
        });
        

        // Flips mPaused, swaps the icon so it shows the action the next tap will take, and asks
        // the host to pause or resume data requests. Existing graph points are kept.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPaused) {
                    mPaused = false;
                    btnPause.setBackgroundResource(R.drawable.bg_btn_pause);
                    ((Callbacks) context).onRTDataRequestsResume();
                } else {
                    mPaused = true;
                    btnPause.setBackgroundResource(R.drawable.bg_btn_play);
                    ((Callbacks) context).onRTDataRequestsPause();
                }
            }
        });
        btnZoomInBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shrinks the window by 20%, truncated to int, with MIN_DATA_COUNT as the floor.
                // At 30, 30*0.8 gives 24, which is raised back to 30.
                int mXview = (int) (mXviewport * 0.8);
                mXviewport = mXview < MIN_DATA_COUNT ? MIN_DATA_COUNT : mXview;
                // The window is reset to start at 0, so after zooming the scroll position is set
                // by this call rather than kept.
                graphView.setViewPort(0, mXviewport);
            }
        });
        btnZoomOutBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Widens the window by 20% up to MAX_DATA_COUNT. At 446, 446*1.2 gives 535, which
                // is clamped to 500.
                int mXview = (int) (mXviewport * 1.2);
                mXviewport = mXview > MAX_DATA_COUNT ? MAX_DATA_COUNT : mXview;
                graphView.setViewPort(0, mXviewport);
            }
        });
        
        btnZoomInLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the Y half-range by 20% with MIN_Y as the floor. At 12, 12*0.8 gives 9,
                // which is raised to 10.
                int mYview = (int) (mYviewport * 0.8);
                mYviewport = mYview < MIN_Y ? MIN_Y : mYview;
                LogUtils.LOGV(TAG, mYviewport+"");
                // The bounds stay symmetric around zero, with the maximum first and the minimum
                // second.
                graphView.setManualYAxisBounds(mYviewport, -mYviewport);
            }
        });
        
        btnZoomOutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows the Y half-range by 20% with MAX_Y as the ceiling.
                int mYview = (int) (mYviewport * 1.2);
                mYviewport = mYview > MAX_Y ? MAX_Y : mYview;
                graphView.setManualYAxisBounds(mYviewport, -mYviewport);
            }
        });
        
    }


    @Override
    public void onRTDataUpdated() {
        // The host decides whether samples are plotted. When it returns false, text, RC views,
        // series and mX all stay unchanged for this update.
        if (!mActivity.isGraphUpdatesEnabled()) {
            return;
        }

        int xAcc = MyApplication.getCurRealtimeData().getRoll().getAcc();
        int yAcc = MyApplication.getCurRealtimeData().getPitch().getAcc();
        int zAcc = MyApplication.getCurRealtimeData().getYaw().getAcc();

        int xGyro = MyApplication.getCurRealtimeData().getRoll().getGyro();
        int yGyro = MyApplication.getCurRealtimeData().getPitch().getGyro();
        int zGyro = MyApplication.getCurRealtimeData().getYaw().getGyro();

        tvAccX.setText(String.valueOf(xAcc));
        tvAccY.setText(String.valueOf(yAcc));
        tvAccZ.setText(String.valueOf(zAcc));

        tvGyroX.setText(String.valueOf(xGyro));
        tvGyroY.setText(String.valueOf(yGyro));
        tvGyroZ.setText(String.valueOf(zGyro));

        // Each error is the measured angle minus the RC target angle, scaled by 10 and truncated
        // toward zero. An angle of 7 against a target of 4 gives 30.
        int errRoll = (int) ((MyApplication.getCurRealtimeData().getRoll().getAngle() - MyApplication.getCurRealtimeData().getRoll().getRcAngle())*10f);
        int errPitch = (int) ((MyApplication.getCurRealtimeData().getPitch().getAngle() - MyApplication.getCurRealtimeData().getPitch().getRcAngle())*10f);
        int errYaw = (int) ((MyApplication.getCurRealtimeData().getYaw().getAngle() - MyApplication.getCurRealtimeData().getYaw().getRcAngle())*10f);
        
        tvErrRoll.setText(String.valueOf(errRoll));
        tvErrPitch.setText(String.valueOf(errPitch));
        tvErrYaw.setText(String.valueOf(errYaw));

        // The RC views take raw values from the current sample. Yaw has no external-FC view, so
        // only roll and pitch are shown there.
        rcRoll.setValue(MyApplication.getCurRealtimeData().getRoll().getRc()); 
        rcPitch.setValue(MyApplication.getCurRealtimeData().getPitch().getRc());
        rcYaw.setValue(MyApplication.getCurRealtimeData().getYaw().getRc());
        rcCmd.setValue(MyApplication.getCurRealtimeData().getRcCmd());

        rcExtFtRoll.setValue(MyApplication.getCurRealtimeData().getRoll().getExtFc());
        rcExtFtPitch.setValue(MyApplication.getCurRealtimeData().getPitch().getExtFc());

        // The true argument asks GraphView to scroll to the newest point. MAX_DATA_COUNT limits
        // how many points each series keeps.
        accXSeries.appendData(new GraphView.GraphViewData(mX, xAcc), true, MAX_DATA_COUNT);
        accYSeries.appendData(new GraphView.GraphViewData(mX, yAcc), true, MAX_DATA_COUNT);
        accZSeries.appendData(new GraphView.GraphViewData(mX, zAcc), true, MAX_DATA_COUNT);

        gyroXSeries.appendData(new GraphView.GraphViewData(mX, xGyro), true, MAX_DATA_COUNT);
        gyroYSeries.appendData(new GraphView.GraphViewData(mX, yGyro), true, MAX_DATA_COUNT);
        gyroZSeries.appendData(new GraphView.GraphViewData(mX, zGyro), true, MAX_DATA_COUNT);
        
        errRollSeries.appendData(new GraphView.GraphViewData(mX, errRoll), true, MAX_DATA_COUNT);
        errPitchSeries.appendData(new GraphView.GraphViewData(mX, errPitch), true, MAX_DATA_COUNT);
        errYawSeries.appendData(new GraphView.GraphViewData(mX, errYaw), true, MAX_DATA_COUNT);

        // Advanced after all nine appends, so the points of one update share the same x value.
        mX++;
    }


    /**
     * Init large Graph View
     */
    private void initGraphView(ViewGroup view, Context context) {
        
        // Series colors are set here, after the fields are constructed, so every series has its
        // color before it is first drawn.
        accXSeries.getStyle().color  = context.getResources().getColor(R.color.rt_acc_x);
        accYSeries.getStyle().color  = context.getResources().getColor(R.color.rt_acc_y);
        accZSeries.getStyle().color  = context.getResources().getColor(R.color.rt_acc_z);
        gyroXSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_x);
        gyroYSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_y);
        gyroZSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_z);
        errRollSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_roll);
        errPitchSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_pitch);
        errYawSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_yaw);
        

        // Create new graph - without title
        graphView = new LineGraphView(context, "");

        // Only the acc and gyro series are added at startup; the error series wait for their
        // toggles. This matches the dimmed error labels set in initViews.
        graphView.addSeries(accXSeries);
        graphView.addSeries(accYSeries);
        graphView.addSeries(accZSeries);
        graphView.addSeries(gyroXSeries);
        graphView.addSeries(gyroYSeries);
        graphView.addSeries(gyroZSeries);

        // Put params to graph
        int graphGridColor = context.getResources().getColor(R.color.rt_grid_color);
        graphView.getGraphViewStyle().setGridColor(graphGridColor);
        // The initial window runs from x=0 and is mXviewport samples wide, and scrolling is
        // enabled. The zoom buttons change these same bounds later.
        graphView.setViewPort(0., mXviewport);
        graphView.setScrollable(true);
        // The Y range is fixed to ±mYviewport, so values outside it are cut off rather than
        // rescaling the axis.
        graphView.setManualYAxisBounds(mYviewport, -mYviewport);
        graphView.setShowLegend(false);
        // Labels and the legend are hidden, but the label counts set below still control how many
        // grid lines are drawn.
        graphView.getGraphViewStyle().setShowLabels(false);
        graphView.setBackgroundColor(Color.TRANSPARENT);
        graphView.getGraphViewStyle().setNumHorizontalLabels(24);
        graphView.getGraphViewStyle().setNumVerticalLabels(14);

        // Add graph view to parent
        LinearLayout llGraphLayout = (LinearLayout) view.findViewById(R.id.ll_rt_graph);
        // The graph is added to the layout here; it is not declared in the layout XML.
        llGraphLayout.addView(graphView);
    }

    /**
     * Returns the inflated root for the host to attach. It is the same view every time and is not
     * re-inflated.
     */
    public View getView() {
        return view;
    }

}
