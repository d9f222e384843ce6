// Stand-in for the GraphView 3 library (com.jjoe64.graphview.LineGraphView), written for this
// project from its callers.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A GraphView that draws each series as a polyline, clipped to the graph area. */
public class LineGraphView extends GraphView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle seriesStyle,
            double minX, double maxX, double minY, double maxY, RectF area) {
        linePaint.setColor(seriesStyle.color);
        double scaleX = area.width() / (maxX - minX);
        double scaleY = area.height() / (maxY - minY);
        canvas.save();
        canvas.clipRect(area);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = (float) (area.left + (values[i].valueX - minX) * scaleX);
            float y = (float) (area.bottom - (values[i].valueY - minY) * scaleY);
            // Segments entirely left or right of the area are skipped; the clip trims the rest.
            boolean visible = i > 0 && !(lastX < area.left && x < area.left) && !(lastX > area.right && x > area.right);
            if (visible) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
        }
        canvas.restore();
    }
}
