// Stand-in for the GraphView 3 library (com.jjoe64.graphview.GraphView), written for this project
// from its callers.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view that keeps its series and draws them over a grid. The x range is the viewport if one is
 * set, else the span of the data; the y range is the manual bounds if set, else the span of the
 * data in the x range. Subclasses draw one series.
 */
public abstract class GraphView extends LinearLayout {

    /** One point of a series. */
    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final String title;
    private final GraphViewStyle style;
    private final List<GraphViewSeries> series = new CopyOnWriteArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private volatile double viewportStart;
    private volatile double viewportSize;
    private boolean manualYBounds;
    private double manualMaxY;
    private double manualMinY;
    private boolean scrollable;
    private boolean showLegend;
    private float lastTouchX;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title != null ? title : "";
        this.style = new GraphViewStyle(this);
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        setWillNotDraw(false);
        // Fills its parent when added with a plain addView.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSeries(GraphViewSeries s) {
        if (!series.contains(s)) {
            series.add(s);
            s.addGraphView(this);
        }
        postInvalidate();
    }

    public void removeSeries(GraphViewSeries s) {
        series.remove(s);
        s.removeGraphView(this);
        postInvalidate();
    }

    /** Shows the x values from start to start + size. */
    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        postInvalidate();
    }

    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYBounds = true;
        postInvalidate();
    }

    /** Lets a horizontal drag move the viewport through the data. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
        postInvalidate();
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    /** Moves the viewport so the last point of the data is at its right edge. */
    void scrollToEnd() {
        if (viewportSize > 0) {
            double[] span = dataXSpan();
            if (span != null) {
                viewportStart = Math.max(span[0], span[1] - viewportSize);
            }
        }
        postInvalidate();
    }

    /** Draws one series, mapping minX..maxX and minY..maxY onto area. */
    abstract void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle seriesStyle,
            double minX, double maxX, double minY, double maxY, RectF area);

    private double[] dataXSpan() {
        double[] span = null;
        for (GraphViewSeries s : series) {
            GraphViewData[] values = s.getValues();
            if (values.length > 0) {
                double first = values[0].valueX;
                double last = values[values.length - 1].valueX;
                if (span == null) {
                    span = new double[] {first, last};
                } else {
                    span[0] = Math.min(span[0], first);
                    span[1] = Math.max(span[1], last);
                }
            }
        }
        return span;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        if (title.length() > 0) {
            paint.setColor(style.getGridColor());
            paint.setTextAlign(Paint.Align.CENTER);
            top += paint.getTextSize() * 1.5f;
            canvas.drawText(title, getWidth() / 2f, top - paint.getTextSize() * 0.4f, paint);
        }
        RectF area = new RectF(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }

        double minX;
        double maxX;
        double[] span = dataXSpan();
        if (viewportSize > 0) {
            minX = viewportStart;
            maxX = viewportStart + viewportSize;
        } else if (span != null) {
            minX = span[0];
            maxX = span[1];
        } else {
            minX = 0;
            maxX = 1;
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }

        double minY;
        double maxY;
        if (manualYBounds) {
            minY = manualMinY;
            maxY = manualMaxY;
        } else {
            minY = Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;
            for (GraphViewSeries s : series) {
                for (GraphViewData d : s.getValues()) {
                    if (d.valueX >= minX && d.valueX <= maxX) {
                        minY = Math.min(minY, d.valueY);
                        maxY = Math.max(maxY, d.valueY);
                    }
                }
            }
            if (minY > maxY) {
                minY = 0;
                maxY = 1;
            }
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }

        // Value labels are drawn inside the plot area, over the grid lines, by this one view.
        // GraphView 3 itself draws its vertical labels in a separate view beside the plot.
        drawGrid(canvas, area, minX, maxX, minY, maxY);
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s.getValues(), s.getStyle(), minX, maxX, minY, maxY, area);
        }
        if (showLegend) {
            drawLegend(canvas, area);
        }
    }

    private void drawGrid(Canvas canvas, RectF area, double minX, double maxX, double minY, double maxY) {
        paint.setColor(style.getGridColor());
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.LEFT);
        int columns = Math.max(1, style.getNumHorizontalLabels());
        for (int i = 0; i < columns; i++) {
            float fraction = columns == 1 ? 0f : (float) i / (columns - 1);
            float x = area.left + fraction * area.width();
            canvas.drawLine(x, area.top, x, area.bottom, paint);
            if (style.isShowLabels()) {
                canvas.drawText(formatLabel(minX + fraction * (maxX - minX)), x + 2, area.bottom - 2, paint);
            }
        }
        int rows = Math.max(1, style.getNumVerticalLabels());
        for (int i = 0; i < rows; i++) {
            float fraction = rows == 1 ? 0f : (float) i / (rows - 1);
            float y = area.bottom - fraction * area.height();
            canvas.drawLine(area.left, y, area.right, y, paint);
            if (style.isShowLabels()) {
                canvas.drawText(formatLabel(minY + fraction * (maxY - minY)), area.left + 2, y - 2, paint);
            }
        }
    }

    private static String formatLabel(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /** A colour swatch per series, stacked in the top right corner. */
    private void drawLegend(Canvas canvas, RectF area) {
        float box = 10 * density;
        float gap = 4 * density;
        float y = area.top + gap;
        paint.setStyle(Paint.Style.FILL);
        for (GraphViewSeries s : series) {
            // Only a colour swatch is drawn for each series. The GraphView 3 legend also writes
            // each series' description next to its colour.
            paint.setColor(s.getStyle().color);
            canvas.drawRect(area.right - gap - box, y, area.right - gap, y + box, paint);
            y += box + gap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable || viewportSize <= 0 || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                double shift = (lastTouchX - event.getX()) * viewportSize / getWidth();
                lastTouchX = event.getX();
                double[] span = dataXSpan();
                double start = viewportStart + shift;
                if (span != null) {
                    start = Math.min(start, span[1] - viewportSize);
                    start = Math.max(start, span[0]);
                }
                viewportStart = start;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
