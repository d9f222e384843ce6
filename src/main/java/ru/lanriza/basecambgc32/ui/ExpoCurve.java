/*
 * Draws an expo response curve on a GraphView. setExpoRate fills a lookup table of resolution
 * points that blends a linear and a cubic curve, and calculateY interpolates between those points.
 * drawExpoCurve plots every integer x below mMaxVal and holds y at zero inside the deadband. Each
 * setter redraws at once.
 */
package ru.lanriza.basecambgc32.ui;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;

import ru.lanriza.simplebgc32.R;

public class ExpoCurve {
    private GraphView mGraphView;
    private GraphViewSeries mGraphSeries;
    private int mDeadband;
    private int[] mLookup;
    private int mMaxVal;

    public ExpoCurve(GraphView gr, int maxval, int resolution, int deadband, int color) {
        mDeadband = 0;
        mMaxVal = 0;
        mGraphSeries = new GraphViewSeries(null);

        mGraphView = gr;
        // Rounds down to a multiple of resolution so every lookup segment has the same integer
        // width; for example, 1000 with resolution 64 gives 960.
        mMaxVal = (maxval / resolution) * resolution;	// round
        mLookup = new int[resolution];
        // This runs before mDeadband is set, so the first draw uses a zero deadband; the draw at
        // the end uses the real one.
        setExpoRate(0);
        mDeadband = deadband;

        mGraphView.addSeries(mGraphSeries);
        mGraphSeries.getStyle().color = color;

        mGraphView.setScrollable(true);
        mGraphView.setShowLegend(false);
        mGraphView.getGraphViewStyle().setShowLabels(false);
        mGraphView.getGraphViewStyle().setGridColor(ContextCompat.getColor(gr.getContext(), R.color.graph_background_border));
        mGraphView.setBackgroundColor(Color.TRANSPARENT);

        mGraphView.getGraphViewStyle().setNumHorizontalLabels(1);
        mGraphView.getGraphViewStyle().setNumVerticalLabels(20);

        drawExpoCurve();
    }

    private void drawExpoCurve() {
        GraphViewData[] data = new GraphViewData[mMaxVal];
        int i;

        for (i = 0; i < mMaxVal; i++) {
            int y;
            if (i < mDeadband) {
                y = 0;
            } else {
                // Shifting by the deadband makes the curve start from zero where the deadband
                // ends.
                y = calculateY(i - mDeadband);
            }

            data[i] = new GraphViewData(i, y);
        }

        mGraphSeries.resetData(data);
    }

    public void setExpoRate(int rate) {
        int i;
        rate = constrain(rate, 0, 100);

        // Example with 10 points, mMaxVal 1000 and rate 50: entry 5 is
        // (50*100+50*25)*5*1000/100000 = 312, between the linear 500 and the cubic 125. Rate 0
        // gives exactly i*mMaxVal/n.
        for (i = 0; i < mLookup.length; i++) {
            // blend of a linear and a cubic curve by rate, scaled to mMaxVal
            mLookup[i] = ((100-rate)*(mLookup.length*mLookup.length) + rate*i*i) * i * mMaxVal / (mLookup.length*100*mLookup.length*mLookup.length);
        }

        drawExpoCurve();
    }

    public void setDeadband(int deadband) {
        mDeadband = deadband;
        drawExpoCurve();
    }

    /**
     * Maps |x0| through the table by linear interpolation and then restores the sign. With 10
     * points over 1000, x 250 falls in segment 2 and gives L[2] + (L[3]-L[2])*50/100.
     */
    private int calculateY(int x0) {
        int segmentWidth = mMaxVal / mLookup.length;
        int x = Math.abs(x0);
        int idx = x / segmentWidth;
        int y;
        // The last lookup point has no successor, so past it the curve runs on toward mMaxVal.
        if (idx >= (mLookup.length - 1)) {
            y = mLookup[mLookup.length - 1] + (mMaxVal - mLookup[mLookup.length - 1]) * (x - (mLookup.length - 1) * segmentWidth) / segmentWidth;
        } else {
            y = mLookup[idx] + (mLookup[idx+1] - mLookup[idx]) * (x % segmentWidth) / segmentWidth;
        }

        return (x0 >= 0)? y : -y;
    }

    public static int constrain(int amount, int low, int high) {
        return amount < low ? low : (amount > high ? high : amount);
    }
}
