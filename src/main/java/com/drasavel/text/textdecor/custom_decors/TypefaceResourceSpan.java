/*
 * Swaps the paint's typeface over a span, in measuring and drawing alike, so measured widths match
 * the glyphs drawn. When the new typeface is bold or italic and the old one is not, it also turns
 * on fake bold or a -0.25 skew. Only the family string is written to a parcel.
 */
package com.drasavel.text.textdecor.custom_decors;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceResourceSpan extends MetricAffectingSpan implements ParcelableSpan {

    private Typeface typeface;
    private String family;

    @Override
    public int getSpanTypeId() {
        return 123456;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.family);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // With no typeface set, the paint is left as it is.
        if (this.typeface == null) {
            return;
        }
        Typeface old = p.getTypeface();

        if (old != null && !old.isBold() && this.typeface.isBold()) {
            p.setFakeBoldText(true);
        }

        if (old != null && !old.isItalic() && this.typeface.isItalic()) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(this.typeface);
    }
    @Override
    public void updateDrawState(TextPaint p) {
        if (this.typeface == null) {
            return;
        }
        Typeface old = p.getTypeface();

        if (old != null && !old.isBold() && this.typeface.isBold()) {
            p.setFakeBoldText(true);
        }

        if (old != null && !old.isItalic() && this.typeface.isItalic()) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(this.typeface);
    }
}
