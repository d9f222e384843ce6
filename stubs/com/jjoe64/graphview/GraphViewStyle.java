// Stand-in for the GraphView 3 library (com.jjoe64.graphview.GraphViewStyle), written for this
// project from its callers.
package com.jjoe64.graphview;

import android.graphics.Color;

/** Look of a GraphView: grid colour, whether value labels are drawn, and the grid line counts. */
public class GraphViewStyle {

    private final GraphView owner;
    private int gridColor = Color.DKGRAY;
    private boolean showLabels = true;
    private int numHorizontalLabels = 5;
    private int numVerticalLabels = 5;

    GraphViewStyle(GraphView owner) {
        this.owner = owner;
    }

    public void setGridColor(int color) {
        gridColor = color;
        owner.postInvalidate();
    }

    public void setShowLabels(boolean show) {
        showLabels = show;
        owner.postInvalidate();
    }

    /** Number of labels, and so of vertical grid lines, along the x axis. */
    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
        owner.postInvalidate();
    }

    /** Number of labels, and so of horizontal grid lines, along the y axis. */
    public void setNumVerticalLabels(int count) {
        numVerticalLabels = count;
        owner.postInvalidate();
    }

    int getGridColor() {
        return gridColor;
    }

    boolean isShowLabels() {
        return showLabels;
    }

    int getNumHorizontalLabels() {
        return numHorizontalLabels;
    }

    int getNumVerticalLabels() {
        return numVerticalLabels;
    }
}
