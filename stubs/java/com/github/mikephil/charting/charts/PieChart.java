// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from the app's calls.
// A plain pie chart view: it holds its data, draws the slices (clockwise from the top) with their
// values, a centre text and a legend, and tells the listener when a tap selects a slice or takes
// the selection away (a tap on the selected slice or outside the pie). highlightValue selects a
// slice from code and tells nobody.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private Highlight highlighted;
    private OnChartValueSelectedListener listener;
    private String centerText;
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private int noDataTextColor = Color.BLACK;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Drops the data and the selection. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    /** Whether each slice's label is drawn on it. */
    public void setDrawSliceText(boolean drawSliceText) {
        this.drawSliceText = drawSliceText;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the slice h names, or none for null; the listener is not called. */
    public void highlightValue(Highlight h) {
        highlighted = h;
        invalidate();
    }

    /** This plain chart does not animate: it just draws the data. */
    public void animateY(int durationMillis) {
        // MPAndroidChart animates the chart's values in along Y over durationMillis; this stub
        // ignores the duration and redraws at once.
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private List<PieEntry> entries() {
        return data == null ? null : data.getDataSet().getEntries();
    }

    private float total() {
        float total = 0;
        for (PieEntry entry : entries()) {
            total += entry.getY();
        }
        return total;
    }

    private int colorOf(int index) {
        List<Integer> colors = data.getDataSet().getColors();
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    /** The pie's box: a square in the top part of the view, above the legend. */
    private RectF pieBounds() {
        float legendHeight = dp(48);
        float size = Math.max(0, Math.min(getWidth(), getHeight() - legendHeight) - dp(16));
        float left = (getWidth() - size) / 2f;
        float top = dp(8);
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        if (entries() == null || entries().isEmpty() || total() <= 0) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        RectF bounds = pieBounds();
        float total = total();
        float start = 270;
        for (int i = 0; i < entries().size(); i++) {
            PieEntry entry = entries().get(i);
            float sweep = 360f * entry.getY() / total;
            RectF box = new RectF(bounds);
            if (highlighted != null && (int) highlighted.getX() == i) {
                box.inset(-dp(6), -dp(6));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorOf(i));
            canvas.drawArc(box, start, Math.max(0, sweep - dataSet.getSliceSpace()), true, paint);

            double middle = Math.toRadians(start + sweep / 2);
            float radius = bounds.width() * 0.38f;
            float x = bounds.centerX() + (float) (radius * Math.cos(middle));
            float y = bounds.centerY() + (float) (radius * Math.sin(middle));
            paint.setColor(dataSet.getValueTextColor());
            paint.setTextSize(dp(dataSet.getValueTextSize()));
            canvas.drawText(dataSet.getValueFormatter().getFormattedValue(entry.getY()), x, y, paint);
            if (drawSliceText && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 4, paint);
        if (centerText != null) {
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(centerTextSize));
            canvas.drawText(centerText, bounds.centerX(), bounds.centerY() + paint.getTextSize() / 3, paint);
        }
        drawLegend(canvas, bounds.bottom + dp(8));
    }

    private void drawLegend(Canvas canvas, float top) {
        paint.setTextSize(dp(11));
        paint.setTextAlign(Paint.Align.LEFT);
        float dot = dp(8), gap = dp(6), lineHeight = dp(16);
        float lineWidth = 0;
        int lineStart = 0;
        float y = top + lineHeight;
        // Keys are laid out per line, then each line is drawn centred.
        for (int i = 0; i <= entries().size(); i++) {
            float keyWidth = i < entries().size() ? dot + gap + paint.measureText(String.valueOf(entries().get(i).getLabel())) + 2 * gap : 0;
            boolean lineFull = legend.isWordWrapEnabled() && lineWidth > 0 && lineWidth + keyWidth > getWidth();
            if (i == entries().size() || lineFull) {
                float x = (getWidth() - lineWidth) / 2f;
                for (int k = lineStart; k < i; k++) {
                    String label = String.valueOf(entries().get(k).getLabel());
                    paint.setColor(colorOf(k));
                    canvas.drawCircle(x + dot / 2, y - dot / 2, dot / 2, paint);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(label, x + dot + gap, y, paint);
                    x += dot + gap + paint.measureText(label) + 2 * gap;
                }
                lineStart = i;
                lineWidth = 0;
                y += lineHeight;
            }
            lineWidth += keyWidth;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries() == null || entries().isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Only the lift of the finger is acted on, so a drag does not turn the pie as it does in
        // MPAndroidChart, where rotation by touch is on by default.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            select(sliceAt(event.getX(), event.getY()));
        }
        return true;
    }

    /** The index of the slice at the point, or -1 outside the ring of slices. */
    private int sliceAt(float x, float y) {
        RectF bounds = pieBounds();
        float dx = x - bounds.centerX();
        float dy = y - bounds.centerY();
        double distance = Math.hypot(dx, dy);
        if (distance > bounds.width() / 2 || distance < bounds.width() / 4) {
            return -1;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) - 270 + 720) % 360;
        float total = total();
        float end = 0;
        for (int i = 0; i < entries().size(); i++) {
            end += 360f * entries().get(i).getY() / total;
            if (angle < end) {
                return i;
            }
        }
        return entries().size() - 1;
    }

    private void select(int index) {
        if (index < 0 || (highlighted != null && (int) highlighted.getX() == index)) {
            boolean hadSelection = highlighted != null;
            highlighted = null;
            invalidate();
            if (hadSelection && listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlighted = new Highlight(index, 0, 0);
        invalidate();
        if (listener != null) {
            listener.onValueSelected(entries().get(index), highlighted);
        }
    }
}
