/*
 * Plots an expo response curve on a GraphView. A lookup table with graphResolution points blends a
 * linear and a cubic shape by the expo percentage. calculateY interpolates linearly between table
 * points. Inputs below the deadband plot as zero and the rest of the curve shifts right by that
 * amount. setExpoRate and setDeadband both rebuild the plotted series.
 */
package ru.lanriza.simplebgc32.ui;

import android.graphics.Color;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

public class ExpoCurve {
	private GraphViewSeries mGraphSeries;
	private int[] mLookup;
	private GraphView mGraphView;
	private int mDeadband = 0;
	private int mMaxVal = 0;

	public ExpoCurve(GraphView graphView, int maxVal, int graphResolution, int deadband, int color) {
		mGraphSeries = new GraphViewSeries(null);
		mGraphView = graphView;
		// maxVal is rounded down to a multiple of the resolution, for example 1000 with 64 points
		// gives 960. A maxVal below the resolution gives 0 and an empty plot.
		mMaxVal = maxVal / graphResolution * graphResolution;
		mLookup = new int[graphResolution];
		// This first draw runs with deadband 0, because mDeadband is set only afterwards; the
		// drawExpoCurve call at the end redraws with the real value.
		setExpoRate(0);
		mDeadband = deadband;

		mGraphView.addSeries(mGraphSeries);
		mGraphSeries.getStyle().color = color;
		graphView.setScrollable(true);
		graphView.setShowLegend(false);
		graphView.getGraphViewStyle().setShowLabels(false);
		graphView.getGraphViewStyle().setGridColor(Color.rgb(16, 15, 15));
		graphView.setBackgroundColor(0x0);

		graphView.getGraphViewStyle().setNumHorizontalLabels(30);
		graphView.getGraphViewStyle().setNumVerticalLabels(75);

		drawExpoCurve();
	}

	private void drawExpoCurve() {
		GraphView.GraphViewData[] gvData = new GraphView.GraphViewData[mMaxVal];
		for (int x = 0; x < mMaxVal; x++) {
			int y;
			// The curve starts at x equal to the deadband, so its top end past mMaxVal minus
			// deadband is not plotted.
			if (x < mDeadband)
				y = 0;
			else
				y = calculateY(x - mDeadband);
			gvData[x] = new GraphView.GraphViewData(x, y);
		}
		mGraphSeries.resetData(gvData);
	}

	public void setExpoRate(int expo) {
		// Below, with N lookup points and c the clamped percent, entry i = (i²c + (100−c)N²)·i·max
		// / (100N³). For N=4, max=400, i=2: c=0 gives 200 (linear) and c=100 gives 50 (cubic). The
		// int products must fit in 32 bits.
		int c = constrain(expo, 0, 100);
		for (int i = 0; i < mLookup.length; i++)
			mLookup[i] = (i * i * c + (100 - c) * (mLookup.length * mLookup.length)) * i * mMaxVal / (mLookup.length * 100 * mLookup.length * mLookup.length);
		drawExpoCurve();
	}

	public void setDeadband(int c) {
		mDeadband = c;
		drawExpoCurve();
	}

	private int calculateY(int x) {
		int res;
		int step = mMaxVal / mLookup.length;
		int ax = Math.abs(x);
		int ind = ax / step;
		// The last segment interpolates from the last table entry up to mMaxVal. For N=4, max=400,
		// x=350: step 100, ind 3, entry 300, result 300+100·50/100=350.
		if (ind >= mLookup.length - 1) {
			int last_ind = mLookup.length - 1;
			res = mLookup[last_ind] + (mMaxVal - mLookup[last_ind]) * (ax - step * last_ind) / step;
		} else {
			res = mLookup[ind] + (mLookup[ind + 1] - mLookup[ind]) * (ax % step) / step;
		}

		// Negative inputs mirror the curve, so it is symmetric about the origin.
		if (x < 0)
			res = -res;
		return res;
	}

	public static int constrain(int amt, int low, int high) {
		return (amt < low) ? low : ((amt > high) ? high : amt);
	}

}
