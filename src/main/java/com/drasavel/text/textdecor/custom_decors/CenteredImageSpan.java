/*
 * Sizes an ImageSpan so a taller image grows the line, with the extra height split evenly above
 * and below the font's own ascent and descent. getSize reads the drawable's bounds through a
 * weakly held cache and rewrites the font metrics, while drawing is left to ImageSpan.
 */
package com.drasavel.text.textdecor.custom_decors;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Descent and offset from the last call where the image was at least as tall as the text. A
     * later call that finds a shorter image reuses them, and both are zero before any such call.
     */
    private int savedDescent = 0;
    private int savedOffset = 0;

    private WeakReference<Drawable> drawableRef;
    /**
     * Creates an image span with the alignment
     *
     * @param drawable                The {@link Drawable} to resolve
     * @param verticalAlignmentBottom The image alignment
     * @see #getDrawable
     * @see #getVerticalAlignment() #getVerticalAlignment()
     */
    public CenteredImageSpan(Drawable drawable, int verticalAlignmentBottom) {
        super(drawable, verticalAlignmentBottom);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect imgBounds = getCachedDrawable().getBounds();
        if (fm != null) {
            int viewTopY = fm.descent - fm.ascent;
            int offsetY = imgBounds.bottom - viewTopY;

            if (offsetY >= 0) {
                savedDescent = fm.descent;
                savedOffset = offsetY;
            }
            // Example: ascent -30 and descent 10 give a height of 40, so a 60px image gives an
            // offset of 20. The descent then becomes 10 + 10 = 20 and the ascent 20 - 60 = -40.
            fm.bottom = fm.descent = savedDescent + savedOffset / 2;
            fm.top = fm.ascent = fm.bottom - imgBounds.bottom;
        }
        return imgBounds.right;
    }


    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }
}
