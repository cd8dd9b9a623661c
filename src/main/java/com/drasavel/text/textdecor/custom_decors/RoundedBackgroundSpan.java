/*
 * Replaces a text range with the same text drawn over a filled rounded rectangle, padded on the
 * left and right. getSize reserves the text width plus twice the padding. draw fills the rectangle
 * with either a solid color or a gradient, then paints the text in its own color. Gravity values
 * divide the line's top, bottom and baseline to nudge the rectangle and text vertically.
 */
package com.drasavel.text.textdecor.custom_decors;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private int cornerRadius = 1;
    private int horizontalPadding = 15;
    private int borderWidth = 1;
    private int backgroundColor;
    private int textColor;
    private Gravity gravity = Gravity.DEFAULT;
    private LinearGradient gradient = null;



    /**
     * the default not fixed position for the background
     */
    public RoundedBackgroundSpan(int cornerRadius, int horizontalPadding, int backgroundColor, int textColor) {
        this.cornerRadius = cornerRadius;
        this.horizontalPadding = horizontalPadding;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * the fixed position for the background
     */
    public RoundedBackgroundSpan(int cornerRadius, int horizontalPadding, int backgroundColor, int textColor, Gravity gravity) {
        this.cornerRadius = cornerRadius;
        this.horizontalPadding = horizontalPadding;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.gravity = gravity;
    }

    /**
     * the gradient for the background
     */
    public RoundedBackgroundSpan(int cornerRadius, int horizontalPadding, LinearGradient linearGradient, int textColor) {
        this.cornerRadius = cornerRadius;
        this.horizontalPadding = horizontalPadding;
        // backgroundColor stays 0 here, and draw uses the gradient whenever it is set.
        this.gradient = linearGradient;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: padding 15 and text 100px wide reserve 130px, matching the right edge of the
        // rectangle in draw.
        return (int) (horizontalPadding + paint.measureText(text.subSequence(start, end).toString()) + horizontalPadding);
    }

    /**
     * Each value's top and bottom are divisors in draw, and none of them is zero. left is added to
     * x, and right is not read here.
     */
    public enum Gravity {
        TOP(0, -8, 0, -4),
        BOTTOM(0, 4, 0, 99),
        CENTER(0,9, 0,-9),
        DEFAULT(0, 99, 0, 99);

        int left;
        int top;
        int right;
        int bottom;

        Gravity(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float measuredTextWidth = paint.measureText(text.subSequence(start, end).toString());
        // The division is on ints. With DEFAULT (99) and top 200, the rectangle starts at 200/99 +
        // 200 = 202. With TOP (-8) it starts at -25 + 200 = 175, which raises it.
        RectF rect = new RectF(x + gravity.getLeft(), top / gravity.getTop() + top, measuredTextWidth + x + horizontalPadding * 2, bottom / gravity.getBottom() + bottom);
        if (gradient == null) {
            paint.setColor(backgroundColor);
        } else {
            paint.setShader(gradient);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The shader is cleared so the text is drawn in textColor rather than the gradient. The
        // paint is shared, so it keeps textColor after this call.
        paint.setShader(null);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + horizontalPadding ,y / gravity.getBottom() + y , paint);
    }
}
