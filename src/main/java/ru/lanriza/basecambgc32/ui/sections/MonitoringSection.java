/*
 * Shows live device readings as numbers, bar views and a scrolling line graph, and lets the user
 * pick which curves to plot, pause data requests and zoom. initialize runs initViews, then
 * initListeners, then initGraphView, and only afterwards registers the section with MainActivity
 * for real-time callbacks, so onRTDataUpdated never runs before the series exist. Each callback
 * reads the current data through MyApplication, refreshes the texts and bars, and appends one
 * point at x = mX to every series, visible or not. The toggle and zoom listeners only change which
 * series graphView holds and the viewport fields mXviewport and mYviewport.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.OnRTDataUpdatedListener;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.RCDataView;
import ru.lanriza.basecambgc32.widget.WellTextView;
import ru.lanriza.simplebgc32.R;

/**
 * Receives onRTDataUpdated once initialize has subscribed it. Each call adds one x step to all
 * nine series.
 */
public class MonitoringSection extends UISectionEx implements OnRTDataUpdatedListener {

	/**
	 * Each series keeps at most this many points, because it is passed to every appendData call.
	 * It is also the widest x window that zooming out allows.
	 */
	private static final int MAX_DATA_COUNT = 500;
	/**
	 * Lower limit for mYviewport, so zooming in vertically stops at a range of -10..10.
	 */
	private static final int MIN_Y = 10;
	/**
	 * Upper limit for mYviewport, so the widest vertical range is -2500..2500.
	 */
	private static final int MAX_Y = 2500;
	/**
	 * Narrowest x window, in samples, that zooming in on the horizontal axis allows.
	 */
	private static final int MIN_DATA_COUNT = 30;
	/**
	 * Root layout of the section, assigned in initialize. getView returns null until then.
	 */
	private ViewGroup view;

	/**
	 * Holds the graph. initViews sets its height to one third of the display height.
	 */
	private RelativeLayout rtGraphContainer;

	// Accelerometer
	private ToggleButton tbAccX;
	private ToggleButton tbAccY;
	private ToggleButton tbAccZ;

	private WellTextView tvAccX;
	private WellTextView tvAccY;
	private WellTextView tvAccZ;

	// Gyroscope
	private ToggleButton tbGyroX;
	private ToggleButton tbGyroY;
	private ToggleButton tbGyroZ;

	private WellTextView tvGyroX;
	private WellTextView tvGyroY;
	private WellTextView tvGyroZ;

	// Angle errors
	private ToggleButton tbErrRoll;
	private ToggleButton tbErrPitch;
	private ToggleButton tbErrYaw;

	private WellTextView tvErrRoll;
	private WellTextView tvErrPitch;
	private WellTextView tvErrYaw;

	/**
	 * Bright colour for a channel whose series is plotted. The value text and the toggle label
	 * both use it.
	 */
	private int colorTextOn;
	/**
	 * Dim colour for a channel whose series is not plotted.
	 */
	private int colorTextOff;

	// Other
	private RCDataView rcRoll, rcPitch, rcYaw, rcCmd, rcExtFtRoll, rcExtFtPitch;

	private GraphView graphView;
	private GraphViewSeries accXSeries, accYSeries, accZSeries;
	private GraphViewSeries gyroXSeries, gyroYSeries, gyroZSeries;
	private GraphViewSeries errRollSeries, errPitchSeries, errYawSeries;
	private Button btnPause;
	private Button btnZoomInBot, btnZoomOutBot;
	private Button btnZoomInLeft, btnZoomOutLeft;
	/**
	 * Used to check isGraphUpdatesEnabled before each update is processed.
	 */
	private MainActivity mActivity;
	/**
	 * Width of the visible x window in samples, which is the number of updates shown.
	 * initGraphView resets it to 150.
	 */
	private int mXviewport = 150;
	/**
	 * Half-height of the y range, so the graph shows -mYviewport..mYviewport. initGraphView resets
	 * it to 1500.
	 */
	private int mYviewport = 1500;
	/**
	 * X coordinate for the next appended point. Only onRTDataUpdated advances it, by one per
	 * processed update.
	 */
	private int mX;

	private final String TAG = LogUtils.makeLogTag(MonitoringSection.class);
	/**
	 * True while real-time requests are paused through the pause button. It decides which drawable
	 * and which service call the next click uses.
	 */
	private boolean mPaused = false;

	/**
	 * The context must be a MainActivity. Any other context makes the cast throw
	 * ClassCastException.
	 */
	public MonitoringSection(Context context, IFavoriteSessionListenter listenter) {
		super(context, R.layout.f_m_monitoring, listenter);
		mActivity = (MainActivity)context;
	}

	/**
	 * Initialization function
	 * @param sectionView - section root layout View
	 */
	@Override
	@SuppressLint("NewApi")
	protected void initialize(View sectionView, Context context) {
		view = (ViewGroup)sectionView;
		// Both colours are read before initViews, because initViews already uses colorTextOff to
		// dim the error channels.
		colorTextOn = context.getResources().getColor(R.color.values_text_white);
		colorTextOff = context.getResources().getColor(R.color.stroke_joystick);

		initViews(context);
		initListeners(context);
		initGraphView(view, context);
		
		// Subscribe to real time data updates
		((MainActivity) context).addOnRTDataUpdatedListener(this);
	}

	/**
	 * Method initializes all UI elements
	 */
	private void initViews(Context context) 
	{	
		rtGraphContainer = (RelativeLayout)view.findViewById(R.id.rlGraphContainer);

		// The display height sizes the graph container, which does not depend on the container's
		// own measured size.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int height = 0;
		// Display.getSize needs API 13. Older devices fall back to the deprecated getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} 
		else 
		{
			height = display.getHeight(); // deprecated
		}

		// For example, a 1920 px tall display gives a 640 px graph area.
		height = height/3;

		rtGraphContainer.getLayoutParams().height = height;

		// Accelerometer
		tbAccX = (ToggleButton)view.findViewById(R.id.tbAccX);
		tbAccY = (ToggleButton)view.findViewById(R.id.tbAccY);
		tbAccZ = (ToggleButton)view.findViewById(R.id.tbAccZ);

		// Gyroscope
		tbGyroX = (ToggleButton)view.findViewById(R.id.tbGyroX);
		tbGyroY = (ToggleButton)view.findViewById(R.id.tbGyroY);
		tbGyroZ = (ToggleButton)view.findViewById(R.id.tbGyroZ);

		tbErrRoll = (ToggleButton)view.findViewById(R.id.tbErrRoll);
		tbErrPitch = (ToggleButton)view.findViewById(R.id.tbErrPitch);
		tbErrYaw = (ToggleButton)view.findViewById(R.id.tbErrYaw);

		tvAccX = (WellTextView)view.findViewById(R.id.tvAccX);
		tvAccY = (WellTextView)view.findViewById(R.id.tvAccY);
		tvAccZ = (WellTextView)view.findViewById(R.id.tvAccZ);

		tvGyroX = (WellTextView)view.findViewById(R.id.tvGyroX);
		tvGyroY = (WellTextView)view.findViewById(R.id.tvGyroY);
		tvGyroZ = (WellTextView)view.findViewById(R.id.tvGyroZ);

		tvErrRoll = (WellTextView)view.findViewById(R.id.tvErrRoll);
		tvErrPitch = (WellTextView)view.findViewById(R.id.tvErrPitch);
		tvErrYaw = (WellTextView)view.findViewById(R.id.tvErrYaw);

		rcRoll = (RCDataView)view.findViewById(R.id.bvRcRoll);
		rcPitch = (RCDataView)view.findViewById(R.id.bvRcPitch);
		rcYaw = (RCDataView)view.findViewById(R.id.bvRcYaw);

		rcCmd = (RCDataView)view.findViewById(R.id.bvRcCmd);

		rcExtFtRoll = (RCDataView)view.findViewById(R.id.bvExtFcRoll);
		rcExtFtPitch = (RCDataView)view.findViewById(R.id.bvExtFcPitch);

		// Binds the framerate edit field to the RealTimeRequestHz setting through RegistryControl,
		// with a NumericDataAdapter built from 1 and 40.
		RegistryControl(new NumberEditController(R.id.etFramerate, MyApplication.Settings.RealTimeRequestHz, 
				new NumericDataAdapter(1, 40)));

		btnPause = (Button)view.findViewById(R.id.btnPause);
		btnZoomInBot = (Button)view.findViewById(R.id.btnZoomInBot);
		btnZoomOutBot = (Button)view.findViewById(R.id.btnZoomOutBot);
		btnZoomInLeft = (Button)view.findViewById(R.id.btnZoomInLeft);
		btnZoomOutLeft = (Button)view.findViewById(R.id.btnZoomOutLeft);

		// The error channels start dimmed because initGraphView adds only the six acc and gyro
		// series to the graph. The acc and gyro texts keep their default colour.
		tbErrRoll.setTextColor(colorTextOff);
		tvErrRoll.setTextColor(colorTextOff);

		tbErrPitch.setTextColor(colorTextOff);
		tvErrPitch.setTextColor(colorTextOff);

		tbErrYaw.setTextColor(colorTextOff);
		tvErrYaw.setTextColor(colorTextOff);

	}

	/**
	 * Method initializes all UI elements listeners
	 */
	private void initListeners(Context context) 
	{	
		// All nine toggles follow one pattern. When checked, the listener adds the channel's
		// series and brightens its text and label. When unchecked, it removes the series and dims
		// both. Points are still appended while a series is hidden, so re-adding it shows its
		// recent history.
		tbAccX.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbAccX.isChecked()) 
				{
					// addSeries runs on every checked click. It relies on the toggle alternating
					// states, so the series is not added while it is already on the graph.
					graphView.addSeries(accXSeries);
					tvAccX.setTextColor(colorTextOn);
					tbAccX.setTextColor(colorTextOn);
				} 
				else 
				{
					tvAccX.setTextColor(colorTextOff);
					tbAccX.setTextColor(colorTextOff);
					graphView.removeSeries(accXSeries);
				}
			}
		});

		tbAccY.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbAccY.isChecked()) 
				{
					graphView.addSeries(accYSeries);
					tvAccY.setTextColor(colorTextOn);
					tbAccY.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(accYSeries);
					tvAccY.setTextColor(colorTextOff);
					tbAccY.setTextColor(colorTextOff);
				}		
			}
		});

		tbAccZ.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbAccZ.isChecked()) 
				{
					graphView.addSeries(accZSeries);
					tvAccZ.setTextColor(colorTextOn);
					tbAccZ.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(accZSeries);
					tvAccZ.setTextColor(colorTextOff);
					tbAccZ.setTextColor(colorTextOff);
				}					
			}
		});

		tbGyroX.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbGyroX.isChecked()) 
				{
					graphView.addSeries(gyroXSeries);
					tbGyroX.setTextColor(colorTextOn);
					tvGyroX.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(gyroXSeries);
					tvGyroX.setTextColor(colorTextOff);
					tbGyroX.setTextColor(colorTextOff);
				}		
			}
		});

		tbGyroY.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbGyroY.isChecked()) 
				{
					graphView.addSeries(gyroYSeries);
					tvGyroY.setTextColor(colorTextOn);
					tbGyroY.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(gyroYSeries);
					tvGyroY.setTextColor(colorTextOff);
					tbGyroY.setTextColor(colorTextOff);
				}		
			}
		});

		tbGyroZ.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbGyroZ.isChecked()) 
				{
					graphView.addSeries(gyroZSeries);
					tvGyroZ.setTextColor(colorTextOn);
					tbGyroZ.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(gyroZSeries);
					tvGyroZ.setTextColor(colorTextOff);
					tbGyroZ.setTextColor(colorTextOff);
				}		
			}
		});

		tbErrRoll.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbErrRoll.isChecked()) 
				{
					graphView.addSeries(errRollSeries);
					tbErrRoll.setTextColor(colorTextOn);
					tvErrRoll.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(errRollSeries);
					tbErrRoll.setTextColor(colorTextOff);
					tvErrRoll.setTextColor(colorTextOff);
				}		
			}
		});

		tbErrPitch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbErrPitch.isChecked()) 
				{
					graphView.addSeries(errPitchSeries);
					tvErrPitch.setTextColor(colorTextOn);
					tbErrPitch.setTextColor(colorTextOn);
				} 
				else 
				{
					graphView.removeSeries(errPitchSeries);
					tvErrPitch.setTextColor(colorTextOff);
					tbErrPitch.setTextColor(colorTextOff);
				}		
			}
		});

		tbErrYaw.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (tbErrYaw.isChecked()) 
				{
					graphView.addSeries(errYawSeries);
					tbErrYaw.setTextColor(colorTextOn);
					tvErrYaw.setTextColor(colorTextOn);

				} 
				else 
				{
					graphView.removeSeries(errYawSeries);
					tbErrYaw.setTextColor(colorTextOff);
					tvErrYaw.setTextColor(colorTextOff);
				}		
			}
		});

		btnPause.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Resuming or pausing goes through deviceOperationService. The button background
				// shows the action the next click will take: a pause icon while running and a play
				// icon while paused.
				if(mPaused){
					mPaused = false;
					btnPause.setBackgroundResource(R.drawable.bg_btn_pause);
					deviceOperationService.onRTDataRequestsResume();
				}else{
					mPaused = true;
					btnPause.setBackgroundResource(R.drawable.bg_btn_play);
					deviceOperationService.onRTDataRequestsPause();
				}
			}					
		});

		btnZoomInBot.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Narrows the window by 20% with integer truncation. Starting from 150, repeated
				// clicks give 120, 96, 76, 60, 48, 38, then 30 (38 × 0.8 = 30.4), where the
				// MIN_DATA_COUNT clamp holds it.
				mXviewport = (int)(mXviewport * 0.8);
				if(mXviewport < MIN_DATA_COUNT){
					mXviewport = MIN_DATA_COUNT;
				}
				// Puts the window's right edge at the newest point, mX − 1. For example, with mX =
				// 200 and width 120 the window starts at 79. Early on, Math.max keeps the start
				// from going below 0.
				graphView.setViewPort(Math.max(0, mX - 1 - mXviewport), mXviewport);
			}					
		});

		btnZoomOutBot.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Widens the window by 20% with truncation. For example, 150 becomes 180, then
				// 216, and so on until the clamp holds it at 500.
				mXviewport = (int)(mXviewport * 1.2);
				if(mXviewport > MAX_DATA_COUNT){
					mXviewport = MAX_DATA_COUNT;
				}
				// Uses the same right-aligned window as the zoom-in handler.
				graphView.setViewPort(Math.max(0, mX - 1 - mXviewport), mXviewport);
			}					
		});

		btnZoomInLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Shrinks the half-range by 20% with truncation. For example, 1500 becomes 1200,
				// then 960. Near the bottom, 12 × 0.8 = 9.6 truncates to 9, which the clamp raises
				// to 10.
				mYviewport = (int)(mYviewport * 0.8);
				if(mYviewport < MIN_Y){
					mYviewport = MIN_Y;
				}
				LogUtils.LOGV(TAG, mYviewport+"");
				// Bounds are passed as max then min, which keeps the range symmetric around zero.
				graphView.setManualYAxisBounds(mYviewport, -mYviewport);
			}					
		});

		btnZoomOutLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Grows the half-range by 20%, capped at MAX_Y. From 10 it reaches 12, then 14,
				// because truncation drops the fractions.
				mYviewport = (int)(mYviewport * 1.2);
				if(mYviewport > MAX_Y){
					mYviewport = MAX_Y;
				}
				graphView.setManualYAxisBounds(mYviewport, -mYviewport);			
			}					
		});
	}

	/**
	 * Called through the listener registered in initialize.
	 */
	@Override
	public void onRTDataUpdated() 
	{		
		// While graph updates are disabled, nothing is refreshed and mX does not advance, so the x
		// axis has no gap for skipped updates.
		if(!mActivity.isGraphUpdatesEnabled()) return;
		// The roll, pitch and yaw acc values feed the X, Y and Z accelerometer channels
		// respectively. Gyro values below follow the same mapping.
		int accX = MyApplication.getCurRealtimeData().getRoll().getAcc();
		int accY = MyApplication.getCurRealtimeData().getPitch().getAcc();
		int accZ = MyApplication.getCurRealtimeData().getYaw().getAcc();

		int gyroX = MyApplication.getCurRealtimeData().getRoll().getGyro();
		int gyroY = MyApplication.getCurRealtimeData().getPitch().getGyro();
		int gyroZ = MyApplication.getCurRealtimeData().getYaw().getGyro();

		tvAccX.setText(String.valueOf(accX));
		tvAccY.setText(String.valueOf(accY));
		tvAccZ.setText(String.valueOf(accZ));

		tvGyroX.setText(String.valueOf(gyroX));
		tvGyroY.setText(String.valueOf(gyroY));
		tvGyroZ.setText(String.valueOf(gyroZ));

		int errRoll, errPitch, errYaw;

		// The error is (getAngle − getRcAngle) × 10, truncated toward zero by the int cast. For
		// example, 1.27 − 0.5 = 0.77 gives 7, and −0.77 gives −7.
		errRoll = (int)((MyApplication.getCurRealtimeData().getRoll().getAngle() - 
				MyApplication.getCurRealtimeData().getRoll().getRcAngle()) * 10.0f);

		errPitch = (int)((MyApplication.getCurRealtimeData().getPitch().getAngle() - 
				MyApplication.getCurRealtimeData().getPitch().getRcAngle()) * 10.0f);

		errYaw = (int)((MyApplication.getCurRealtimeData().getYaw().getAngle() - 
				MyApplication.getCurRealtimeData().getYaw().getRcAngle()) * 10.0f);

		tvErrRoll.setText(String.valueOf(errRoll));
		tvErrPitch.setText(String.valueOf(errPitch));
		tvErrYaw.setText(String.valueOf(errYaw));	

		// These bar views are refreshed on every update, like the texts. They are not part of the
		// graph.
		rcRoll.setValue(MyApplication.getCurRealtimeData().getRoll().getRc());
		rcPitch.setValue(MyApplication.getCurRealtimeData().getPitch().getRc());
		rcYaw.setValue(MyApplication.getCurRealtimeData().getYaw().getRc());

		rcCmd.setValue(MyApplication.getCurRealtimeData().getRcCmd());

		rcExtFtRoll.setValue(MyApplication.getCurRealtimeData().getRoll().getExtFc());
		rcExtFtPitch.setValue(MyApplication.getCurRealtimeData().getPitch().getExtFc());
		
		// In GraphView, appendData's second argument scrolls the viewport to the newest point, and
		// the third drops the oldest points once a series holds more than MAX_DATA_COUNT. Memory
		// per series therefore stays bounded.
		accXSeries.appendData(new GraphViewData(mX, accX), true, MAX_DATA_COUNT);
		accYSeries.appendData(new GraphViewData(mX, accY), true, MAX_DATA_COUNT);
		accZSeries.appendData(new GraphViewData(mX, accZ), true, MAX_DATA_COUNT);
		
		gyroXSeries.appendData(new GraphViewData(mX, gyroX), true, MAX_DATA_COUNT);
		gyroYSeries.appendData(new GraphViewData(mX, gyroY), true, MAX_DATA_COUNT);
		gyroZSeries.appendData(new GraphViewData(mX, gyroZ), true, MAX_DATA_COUNT);
		
		// The error series are appended even though they start off the graph, so their history is
		// ready when first toggled on.
		errRollSeries.appendData(new GraphViewData(mX, errRoll), true, MAX_DATA_COUNT);
		errPitchSeries.appendData(new GraphViewData(mX, errPitch), true, MAX_DATA_COUNT);
		errYawSeries.appendData(new GraphViewData(mX, errYaw), true, MAX_DATA_COUNT);

		// Advanced only after all nine series are appended, so every series shares the same x for
		// a given update.
		mX++;
	}
	
	/**
	 * Must run before the real-time subscription in initialize, since onRTDataUpdated appends to
	 * the series created here.
	 */
	private void initGraphView(ViewGroup sectionView, Context context){
		// Resets the zoom state, so a repeated initialize starts from the default window rather
		// than the last zoom.
		mXviewport = 150;
		mYviewport = 1500;

		// Each series starts empty, and onRTDataUpdated fills it one point per update.
		accXSeries = new GraphViewSeries(new GraphViewData[] {});
		accYSeries = new GraphViewSeries(new GraphViewData[] {});
		accZSeries = new GraphViewSeries(new GraphViewData[] {});

		gyroXSeries = new GraphViewSeries(new GraphViewData[] {});
		gyroYSeries = new GraphViewSeries(new GraphViewData[] {});
		gyroZSeries = new GraphViewSeries(new GraphViewData[] {});

		errRollSeries = new GraphViewSeries(new GraphViewData[] {});
		errPitchSeries = new GraphViewSeries(new GraphViewData[] {});
		errYawSeries = new GraphViewSeries(new GraphViewData[] {});

		accXSeries.getStyle().color = context.getResources().getColor(R.color.rt_acc_x);
		accYSeries.getStyle().color = context.getResources().getColor(R.color.rt_acc_y);
		accZSeries.getStyle().color = context.getResources().getColor(R.color.rt_acc_z);
		gyroXSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_x);
		gyroYSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_y);
		gyroZSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_z);
		errRollSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_roll);
		errPitchSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_pitch);
		errYawSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_yaw);

		// Built with an empty title, and the legend and labels are hidden below, so only the
		// curves and the grid show.
		graphView = new LineGraphView(context, "");
		// Only the six acc and gyro series start visible. This matches the error texts being
		// dimmed in initViews.
		graphView.addSeries(accXSeries);
		graphView.addSeries(accYSeries);
		graphView.addSeries(accZSeries);
		graphView.addSeries(gyroXSeries);
		graphView.addSeries(gyroYSeries);
		graphView.addSeries(gyroZSeries);

		graphView.getGraphViewStyle().setGridColor(context.getResources().getColor(R.color.rt_grid_color));
		
		// Starts at x = 0 with a 150-sample window. Scrolling is enabled so the user can pan back
		// through the retained points.
		graphView.setViewPort(0, mXviewport);
		graphView.setScrollable(true);
		// Fixed bounds stop the y axis from rescaling with every new point. Only the vertical zoom
		// buttons change them.
		graphView.setManualYAxisBounds(mYviewport, -mYviewport);
		graphView.setShowLegend(false);
		graphView.getGraphViewStyle().setShowLabels(false);
		graphView.setBackgroundColor(Color.TRANSPARENT);

		graphView.getGraphViewStyle().setNumHorizontalLabels(24);
		graphView.getGraphViewStyle().setNumVerticalLabels(14);
		
		// The graph is created in code and placed into this container from the section layout,
		// inside the container whose height initViews set.
		LinearLayout layout = (LinearLayout) sectionView.findViewById(R.id.ll_rt_graph);
		layout.addView(graphView);
	}

	/**
	 * Returns the root assigned in initialize.
	 */
	public View getView() {
		return view;
	}

}
