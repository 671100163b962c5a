// Stand-in for the colour picker library's (com.github.QuadFlask:colorpicker) ColorPickerView: a plain grid of swatches
// (density hues across, five lightness rows down, the grey row last); a tap selects a swatch and reports it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final float[] LIGHTNESS = {0.35f, 0.6f, 0.85f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> colors = new ArrayList<>();
    private int columns;
    private int selected;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        columns = Math.max(2, density);
        for (float v : LIGHTNESS) {
            for (int i = 0; i < columns; i++) {
                colors.add(Color.HSVToColor(new float[]{360f * i / columns, v == 1f ? 0.4f : 1f, v}));
            }
        }
        for (int i = 0; i < columns; i++) {
            int g = 255 * i / (columns - 1);
            colors.add(Color.rgb(g, g, g));
        }
        selected = initialColor;
        setMinimumHeight((int) (getResources().getDisplayMetrics().density * 200));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selected;
    }

    private int rows() {
        return colors.size() / columns;
    }

    /**
     * The library draws its colours as dots on a wheel; this stub fills one rectangle per swatch,
     * row by row.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) columns, h = getHeight() / (float) rows();
        for (int i = 0; i < colors.size(); i++) {
            float x = (i % columns) * w, y = (i / columns) * h;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawRect(x, y, x + w, y + h, paint);
            if (colors.get(i) == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(Color.BLACK);
                canvas.drawRect(x + 2, y + 2, x + w - 2, y + h - 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = Math.min(columns - 1, (int) (event.getX() * columns / getWidth()));
            int row = Math.min(rows() - 1, (int) (event.getY() * rows() / getHeight()));
            selected = colors.get(row * columns + Math.max(0, col));
            invalidate();
            if (listener != null) {
                listener.onColorSelected(selected);
            }
        }
        return true;
    }
}
