// Stand-in for the GraphicalView of the AChartEngine chart library (not served by Maven Central).
// A plain chart view written from this project's callers, not a rebuilt renderer: it keeps the
// dataset and renderer it was made with and draws them plainly with Canvas (lines joined through
// the points, bars, or doughnut rings), maps between real and screen points from the axis ranges
// and its size, pans the x/y ranges by dragging where panning is enabled, and tells its listener
// when a drawing that was asked for has finished.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.IllegalFormatException;
import java.util.Map;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws an x/y dataset as lines or bars, or category values as doughnut rings, plainly with Canvas
 * from the renderer it was built with. onDraw picks the kind; drawXY takes each axis range from
 * the renderer, or from the data when the renderer gives none, maps values into the plot area, and
 * draws grid, labels, series and axes. Dragging shifts the renderer's own x/y ranges within its
 * pan limits, and later draws and point mappings read those ranges back. After a frame whose
 * repaint was asked for outside the listener, the listener is posted once on the main thread, and
 * repaints made inside it do not post again.
 */
public class GraphicalView extends View {

    static final int LINE = 0;
    static final int BAR = 1;
    static final int DOUGHNUT = 2;

    private final int kind;
    private final XYMultipleSeriesDataset dataset;
    private final MultipleCategorySeries categories;
    private final DefaultRenderer renderer;
    /** The same object as renderer for x/y charts, null for the doughnut. */
    private final XYMultipleSeriesRenderer xyRenderer;

    private GraphicalViewListener listener;
    private String yLabelText;
    private final Paint paint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");

    /** Set by a repaint asked for from outside the listener; a fresh view counts as asked. */
    private volatile boolean notifyPending = true;
    /** True while the listener runs, so that its own repaints do not ask for another call. */
    private boolean inCallback;
    private float lastTouchX;
    private float lastTouchY;

    GraphicalView(Context context, int kind, XYMultipleSeriesDataset dataset,
                  MultipleCategorySeries categories, DefaultRenderer renderer) {
        super(context);
        this.kind = kind;
        this.dataset = dataset;
        this.categories = categories;
        this.renderer = renderer;
        this.xyRenderer = renderer instanceof XYMultipleSeriesRenderer
                ? (XYMultipleSeriesRenderer) renderer : null;
    }

    public void setOnGrapicalViewListener(GraphicalViewListener listener) {
        this.listener = listener;
    }

    /** A format with one number (for example "%.1f kWh") for the y axis labels. */
    public void setYLabelText(String text) {
        yLabelText = text;
        postInvalidate();
    }

    /** Draws the chart again from its dataset and renderer; may be called from any thread. */
    public void repaint() {
        if (!inCallback) {
            notifyPending = true;
        }
        postInvalidate();
    }

    /** Real (x, y) to pixels in this view. The scale (y axis index) is not used: there is one. */
    public double[] toScreenPoint(double[] realPoint, int scale) {
        RectF area = plotArea();
        double[] x = xRange();
        double[] y = yRange();
        return new double[]{
                area.left + (realPoint[0] - x[0]) / (x[1] - x[0]) * area.width(),
                area.bottom - (realPoint[1] - y[0]) / (y[1] - y[0]) * area.height()};
    }

    /** Pixels in this view to real (x, y); the inverse of toScreenPoint. */
    public double[] toRealPoint(float screenX, float screenY, int scale) {
        RectF area = plotArea();
        double[] x = xRange();
        double[] y = yRange();
        float width = Math.max(area.width(), 1);
        float height = Math.max(area.height(), 1);
        return new double[]{
                x[0] + (screenX - area.left) / width * (x[1] - x[0]),
                y[0] + (area.bottom - screenY) / height * (y[1] - y[0])};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (xyRenderer != null) {
            // Touch only pans here, with one finger; AChartEngine also zooms with a pinch when
            // zooming is enabled, which this stub ignores.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    pan(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                default:
                    break;
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        // No legend or chart title is drawn, whatever the renderer asks for, unlike AChartEngine,
        // which draws them when the renderer enables them.
        if (kind == DOUGHNUT) {
            drawRings(canvas);
        } else {
            drawXY(canvas);
        }
        if (notifyPending && listener != null) {
            notifyPending = false;
            // Told after the frame, so that the listener may change other views and repaint.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    inCallback = true;
                    try {
                        listener.onGraphicalViewDrawingFinished();
                    } finally {
                        inCallback = false;
                    }
                }
            });
        }
    }

    private void pan(float dx, float dy) {
        RectF area = plotArea();
        double[] limits = xyRenderer.getPanLimits();
        if (xyRenderer.isPanXEnabled() && dx != 0 && area.width() > 0) {
            double[] x = xRange();
            double shift = -dx / area.width() * (x[1] - x[0]);
            shift = limitShift(x, shift, limits, 0);
            xyRenderer.setXAxisMin(x[0] + shift);
            xyRenderer.setXAxisMax(x[1] + shift);
        }
        if (xyRenderer.isPanYEnabled() && dy != 0 && area.height() > 0) {
            double[] y = yRange();
            double shift = dy / area.height() * (y[1] - y[0]);
            shift = limitShift(y, shift, limits, 2);
            xyRenderer.setYAxisMin(y[0] + shift);
            xyRenderer.setYAxisMax(y[1] + shift);
        }
        repaint();
    }

    /** Shortens a shift of the range so that it stays inside the pan limits of that axis. */
    private static double limitShift(double[] range, double shift, double[] limits, int at) {
        if (limits == null || limits.length < at + 2 || limits[at] >= limits[at + 1]) {
            return shift;
        }
        if (range[1] + shift > limits[at + 1]) {
            shift = Math.max(0, limits[at + 1] - range[1]);
        }
        if (range[0] + shift < limits[at]) {
            shift = Math.min(0, limits[at] - range[0]);
        }
        return shift;
    }

    /** The rectangle the data is drawn in: the view less the margins and the x label strip. */
    private RectF plotArea() {
        int[] m = renderer.getMargins();
        float labels = kind != DOUGHNUT && renderer.isShowLabels()
                ? renderer.getLabelsTextSize() * 1.5f : 0;
        return new RectF(margin(m, 1), margin(m, 0),
                getWidth() - margin(m, 3), getHeight() - margin(m, 2) - labels);
    }

    private static int margin(int[] margins, int index) {
        return margins != null && margins.length > index ? margins[index] : 0;
    }

    /** The x range given to the renderer or, when none is, the range of the data. */
    private double[] xRange() {
        if (xyRenderer == null) {
            return new double[]{0, 1};
        }
        double min = xyRenderer.getXAxisMin();
        double max = xyRenderer.getXAxisMax();
        if (min >= max) {
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            for (XYSeries s : dataset.getSeries()) {
                if (s.getItemCount() > 0) {
                    min = Math.min(min, s.getMinX());
                    max = Math.max(max, s.getMaxX());
                }
            }
        }
        return widen(min, max);
    }

    /** The y range given to the renderer or, when none is, the range of the data. */
    private double[] yRange() {
        if (xyRenderer == null) {
            return new double[]{0, 1};
        }
        double min = xyRenderer.getYAxisMin();
        double max = xyRenderer.getYAxisMax();
        if (min >= max) {
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            for (XYSeries s : dataset.getSeries()) {
                if (s.getItemCount() > 0) {
                    min = Math.min(min, s.getMinY());
                    max = Math.max(max, s.getMaxY());
                }
            }
        }
        return widen(min, max);
    }

    private static double[] widen(double min, double max) {
        if (min > max) {
            return new double[]{0, 1};
        }
        if (min == max) {
            return new double[]{min - 1, max + 1};
        }
        return new double[]{min, max};
    }

    private SimpleSeriesRenderer seriesRenderer(int index) {
        int count = renderer.getSeriesRendererCount();
        if (count == 0) {
            return null;
        }
        return renderer.getSeriesRendererAt(index < count ? index : index % count);
    }

    private void drawXY(Canvas canvas) {
        RectF area = plotArea();
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        double[] x = xRange();
        double[] y = yRange();
        drawGridAndLabels(canvas, area, x, y);

        canvas.save();
        canvas.clipRect(area);
        XYSeries[] all = dataset.getSeries();
        for (int i = 0; i < all.length; i++) {
            SimpleSeriesRenderer r = seriesRenderer(i);
            if (kind == BAR) {
                // Each series' bars are centred on their own x and drawn over one another for any
                // BarChart.Type, unlike AChartEngine's DEFAULT type, which places the series side
                // by side.
                drawBars(canvas, area, all[i], r, x, y);
            } else {
                drawLine(canvas, area, all[i], r, x, y);
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
    }

    private void drawGridAndLabels(Canvas canvas, RectF area, double[] x, double[] y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(renderer.getLabelsTextSize());
        boolean labels = renderer.isShowLabels();

        Map<Double, String> xLabels = xyRenderer.getXTextLabels(x[0], x[1]);
        int autoX = xyRenderer.getXLabels();
        for (int i = 0; i < autoX; i++) {
            double v = x[0] + (x[1] - x[0]) * i / Math.max(autoX - 1, 1);
            if (!xLabels.containsKey(v)) {
                xLabels.put(v, valueFormat.format(v));
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : xLabels.entrySet()) {
            float sx = (float) (area.left + (label.getKey() - x[0]) / (x[1] - x[0]) * area.width());
            if (xyRenderer.isShowGridY()) {
                paint.setColor(renderer.getAxesColor());
                canvas.drawLine(sx, area.top, sx, area.bottom, paint);
            }
            if (labels) {
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(label.getValue(), sx, area.bottom + renderer.getLabelsTextSize() * 1.2f, paint);
            }
        }

        Map<Double, String> yLabels = xyRenderer.getYTextLabels(y[0], y[1]);
        int autoY = xyRenderer.getYLabels();
        for (int i = 0; i < autoY; i++) {
            double v = y[0] + (y[1] - y[0]) * i / Math.max(autoY - 1, 1);
            if (!yLabels.containsKey(v)) {
                yLabels.put(v, formatY(v));
            }
        }
        paint.setTextAlign(xyRenderer.getYLabelsAlign());
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            float sy = (float) (area.bottom - (label.getKey() - y[0]) / (y[1] - y[0]) * area.height());
            if (xyRenderer.isShowGridX()) {
                paint.setColor(renderer.getAxesColor());
                canvas.drawLine(area.left, sy, area.right, sy, paint);
            }
            if (labels) {
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(label.getValue(), area.left + 2, sy - 2, paint);
            }
        }
    }

    private String formatY(double value) {
        if (yLabelText != null) {
            try {
                return String.format(yLabelText, value);
            } catch (IllegalFormatException e) {
                // not a number format: show the plain value
            }
        }
        return valueFormat.format(value);
    }

    private void drawLine(Canvas canvas, RectF area, XYSeries series, SimpleSeriesRenderer r,
                          double[] x, double[] y) {
        int count = series.getItemCount();
        if (count == 0) {
            return;
        }
        Path line = new Path();
        float firstX = 0;
        float lastX = 0;
        boolean started = false;
        for (int i = 0; i < count; i++) {
            double vx = series.getX(i);
            // Points out of view are left out, except the neighbours that lead into it.
            boolean before = i + 1 < count && series.getX(i + 1) < x[0];
            boolean after = i > 0 && series.getX(i - 1) > x[1];
            if (before || after) {
                continue;
            }
            float sx = (float) (area.left + (vx - x[0]) / (x[1] - x[0]) * area.width());
            float sy = (float) (area.bottom - (series.getY(i) - y[0]) / (y[1] - y[0]) * area.height());
            if (!started) {
                line.moveTo(sx, sy);
                firstX = sx;
                started = true;
            } else {
                line.lineTo(sx, sy);
            }
            lastX = sx;
        }
        if (!started) {
            return;
        }
        int color = r != null ? r.getColor() : renderer.getLabelsColor();
        if (r != null && r.isGradientEnabled()) {
            float base = (float) (area.bottom - (Math.max(y[0], Math.min(0, y[1])) - y[0])
                    / (y[1] - y[0]) * area.height());
            Path fill = new Path(line);
            fill.lineTo(lastX, base);
            fill.lineTo(firstX, base);
            fill.close();
            float startY = (float) (area.bottom - r.getGradientStartValue() / 100 * area.height());
            float stopY = (float) (area.bottom - r.getGradientStopValue() / 100 * area.height());
            if (startY == stopY) {
                stopY = startY + 1;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(0, startY, 0, stopY, r.getGradientStartColor(),
                    r.getGradientStopColor(), Shader.TileMode.CLAMP));
            canvas.drawPath(fill, paint);
            paint.setShader(null);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(r instanceof XYSeriesRenderer ? ((XYSeriesRenderer) r).getLineWidth() : 1);
        canvas.drawPath(line, paint);
    }

    private void drawBars(Canvas canvas, RectF area, XYSeries series, SimpleSeriesRenderer r,
                          double[] x, double[] y) {
        int count = series.getItemCount();
        float width = xyRenderer.getBarWidth();
        if (width <= 0) {
            width = (float) (area.width() / Math.max(count, 1) * (1 - xyRenderer.getBarSpacing()));
        }
        float base = (float) (area.bottom - (Math.max(y[0], Math.min(0, y[1])) - y[0])
                / (y[1] - y[0]) * area.height());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r != null ? r.getColor() : renderer.getLabelsColor());
        for (int i = 0; i < count; i++) {
            float sx = (float) (area.left + (series.getX(i) - x[0]) / (x[1] - x[0]) * area.width());
            if (sx + width / 2 < area.left || sx - width / 2 > area.right) {
                continue;
            }
            float sy = (float) (area.bottom - (series.getY(i) - y[0]) / (y[1] - y[0]) * area.height());
            canvas.drawRect(sx - width / 2, Math.min(sy, base), sx + width / 2, Math.max(sy, base), paint);
            if (r != null && r.isDisplayChartValues()) {
                paint.setTextSize(r.getChartValuesTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(valueFormat.format(series.getY(i)), sx,
                        Math.min(sy, base) - r.getChartValuesSpacing(), paint);
            }
        }
    }

    /** One ring per category, outermost first, each split into its parts by value. */
    private void drawRings(Canvas canvas) {
        RectF area = plotArea();
        int rings = categories.getCategoriesCount();
        if (rings == 0 || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        float gap = renderer.getMarginPxBetweenDoughnut();
        float outer = Math.min(area.width(), area.height()) / 2 - renderer.getMarginPxToLongRadius();
        // The rings fill the outer half of the radius and leave the middle free.
        float thickness = (outer / 2 - gap * (rings - 1)) / rings;
        if (outer <= 0 || thickness <= 0) {
            return;
        }
        float cx = area.centerX();
        float cy = area.centerY();
        for (int k = 0; k < rings; k++) {
            double[] values = categories.getValues(k);
            double total = 0;
            for (double v : values) {
                total += Math.max(v, 0);
            }
            if (total <= 0) {
                continue;
            }
            float radius = outer - k * (thickness + gap) - thickness / 2;
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = renderer.getStartAngle();
            for (int i = 0; i < values.length; i++) {
                float sweep = (float) (Math.max(values[i], 0) / total * 360);
                SimpleSeriesRenderer r = seriesRenderer(i);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(thickness);
                paint.setColor(r != null ? r.getColor() : renderer.getLabelsColor());
                canvas.drawArc(oval, angle, sweep, false, paint);
                if (r != null && r.isDisplayChartValues()
                        && sweep >= renderer.getThresholdAngleDisplayLabel()) {
                    double middle = Math.toRadians(angle + sweep / 2);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(renderer.getLabelsColor());
                    paint.setTextSize(renderer.getLabelsTextSize());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(valueFormat.format(values[i]),
                            (float) (cx + radius * Math.cos(middle)),
                            (float) (cy + radius * Math.sin(middle)) + renderer.getLabelsTextSize() / 3, paint);
                }
                angle += sweep;
            }
        }
    }
}
