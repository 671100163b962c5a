/*
 * Text view that trims the extra vertical space a font adds around its glyphs. Font padding is
 * turned off at construction. onMeasure measures a throwaway TextView of the same text size,
 * subtracts the extra single-line height found by getAdditionalPadding and fixes the height.
 * onDraw then shifts the text up by a sixth of that extra.
 */
package com.belvelor.secret.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class NoPaddingTextView extends AppCompatTextView {

  private int additionalPadding;

  public NoPaddingTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    disableFontPadding();
  }

  private void disableFontPadding() {
    setIncludeFontPadding(false);
  }

  /**
   * Only the pixel text size is copied to the probe; it wraps under the given width spec, so its
   * height covers every wrapped line.
   */
  private int measureTextHeight(final String text, final int currentWidthMeasureSpec) {
    final float ts = getTextSize();
    final TextView v = new TextView(getContext());
    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
    v.setText(text);
    v.measure(currentWidthMeasureSpec, MeasureSpec.UNSPECIFIED);
    return v.getMeasuredHeight();
  }

  // Extra height a single line takes beyond the text size itself.
  private int getAdditionalPadding() {
    final float ts = getTextSize();
    final TextView v = new TextView(getContext());
    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
    v.setLines(1);
    v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    // E.g. a 40 px text size measuring 53 px gives 13; a zero or negative difference keeps the
    // earlier value, which starts at 0.
    final float diff = v.getMeasuredHeight() - ts;
    if (diff > 0) {
      additionalPadding = (int) diff;
    }
    return additionalPadding;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    // Integer division, so with 13 px extra the text moves up 2 px.
    canvas.translate(0, -additionalPadding / 6);
    super.onDraw(canvas);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

    final int additionalPadding = getAdditionalPadding();
    final int mode = MeasureSpec.getMode(heightMeasureSpec);
    // Only a height the parent has not fixed is replaced: text height minus the extra plus own
    // padding, e.g. 106 − 13 + 8 = 101 px, passed on as EXACTLY.
    final int m = mode != MeasureSpec.EXACTLY
        ? MeasureSpec
        .makeMeasureSpec(measureTextHeight(getText().toString(), widthMeasureSpec) - additionalPadding
            + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY) : heightMeasureSpec;
    super.onMeasure(widthMeasureSpec, m);
  }
}
