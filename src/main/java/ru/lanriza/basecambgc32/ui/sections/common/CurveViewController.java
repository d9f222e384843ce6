/*
 * Draws an expo curve inside a layout container and keeps it in step with two integer sources.
 * initalize looks up the container by controlResId, adds a fresh LineGraphView to it, wraps that
 * view in an ExpoCurve and seeds the curve with the current deadband and expo rate. It then
 * registers listeners so each later change to either source is passed straight to the curve.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.view.ViewGroup;

import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.ExpoCurve;
import ru.lanriza.simplebgc32.R;

public class CurveViewController implements IBaseUIControlController {
	
	private int controlResId;
	private IDataSource<Integer> deadbandSource;
	private IDataSource<Integer> expoRateSource;
	
	public CurveViewController(int controlResId, IDataSource<Integer> deadbandSource, IDataSource<Integer> expoRateSource) {
		this.controlResId = controlResId;
		this.deadbandSource = deadbandSource;
		this.expoRateSource = expoRateSource;
	}
	
	@Override
	public void initalize(ControllerInitializeParams params) {
		// Declared final so both anonymous listeners can capture it; the controller keeps no field
		// for the curve, so the listeners are how later updates reach it.
		final ExpoCurve expoCurve;
		final int line_color = params.context.getResources().getColor(R.color.cyan_text_main);
		ViewGroup viewGroup = (ViewGroup)params.view.findViewById(controlResId);
		LineGraphView graphView = new LineGraphView(params.context, "");
		viewGroup.addView(graphView);
		expoCurve = new ExpoCurve(graphView, 500, 10, 0, line_color);
		expoCurve.setDeadband(deadbandSource.get());
		expoCurve.setExpoRate(expoRateSource.get());
		deadbandSource.addListener(new IDataSourceListener<Integer>() {
			
			@Override
			public void onDataChanged(IDataSource<Integer> dataSource, Integer value) {
				expoCurve.setDeadband(value);
			}
		});
		expoRateSource.addListener(new IDataSourceListener<Integer>() {
			
			@Override
			public void onDataChanged(IDataSource<Integer> dataSource, Integer value) {
				expoCurve.setExpoRate(value);				
			}
		});
	}
	
	
}
