// Stand-in for the GraphView 3 library (com.jjoe64.graphview.GraphViewSeries), written for this
// project from its callers.
package com.jjoe64.graphview;

import android.graphics.Color;

import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One line of data, points in increasing x order. The array is replaced, never changed in place,
 * so a graph drawing it always sees a consistent snapshot.
 */
public class GraphViewSeries {

    /** Drawing style of a series. */
    public static class GraphViewSeriesStyle {
        public int color = Color.rgb(0, 119, 204);
    }

    private final GraphViewSeriesStyle style = new GraphViewSeriesStyle();
    private final List<GraphView> graphViews = new CopyOnWriteArrayList<GraphView>();
    private volatile GraphViewData[] values;

    public GraphViewSeries(GraphViewData[] values) {
        this.values = values != null ? values.clone() : new GraphViewData[0];
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    /**
     * Adds a point at the end, dropping the oldest ones beyond maxDataCount. With scrollToEnd the
     * graphs showing this series move their viewport so the new point is at the right edge.
     */
    public void appendData(GraphViewData value, boolean scrollToEnd, int maxDataCount) {
        synchronized (this) {
            GraphViewData[] old = values;
            int keep = Math.min(old.length, Math.max(0, maxDataCount - 1));
            GraphViewData[] next = new GraphViewData[keep + 1];
            System.arraycopy(old, old.length - keep, next, 0, keep);
            next[keep] = value;
            values = next;
        }
        for (GraphView graphView : graphViews) {
            if (scrollToEnd) {
                graphView.scrollToEnd();
            } else {
                graphView.postInvalidate();
            }
        }
    }

    public void resetData(GraphViewData[] values) {
        this.values = values != null ? values.clone() : new GraphViewData[0];
        for (GraphView graphView : graphViews) {
            graphView.postInvalidate();
        }
    }

    GraphViewData[] getValues() {
        return values;
    }

    void addGraphView(GraphView graphView) {
        graphViews.add(graphView);
    }

    void removeGraphView(GraphView graphView) {
        graphViews.remove(graphView);
    }
}
