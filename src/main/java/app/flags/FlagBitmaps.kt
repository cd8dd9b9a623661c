/*
 * Loads country flag drawables as bitmaps and composites one flag over a tinted copy of another.
 */
package app.flags

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

fun loadFlagBitmap(context: Context, countryCode: String): Bitmap {
    val flagResId = CountryFlagResolver.getFlagResourceIdOrDefault(context, countryCode)
    // Falls back to the unknown-country drawable first, and the !! throws if decoding still yields
    // null.
    return BitmapFactory.decodeResource(context.resources, flagResId)!!
}

fun overlayFlag(baseBitmap: Bitmap, overlayBitmap: Bitmap): Bitmap {
    // Worked example: a 100×80 base gives a 200×120 canvas, the base drawn at y=40 and the overlay
    // at x=50, y=0.
    val overlayOffsetY = baseBitmap.width * 0.4f
    val paint = Paint().apply {
        // Multiply with translucent grey darkens only the base, since the overlay is drawn with no
        // paint.
        colorFilter =
            PorterDuffColorFilter(Color.parseColor("#66bab7b7"), PorterDuff.Mode.MULTIPLY);
    }
    val bitmap = Bitmap.createBitmap(
        baseBitmap.width * 2,
        (baseBitmap.height * 1.5f).toInt(),
        baseBitmap.config!!
    )
    val canvas = Canvas(bitmap)
    // The base is drawn first so the overlay lands on top of it.
    canvas.drawBitmap(baseBitmap, 0f, overlayOffsetY, paint)
    canvas.drawBitmap(overlayBitmap, baseBitmap.width * 0.5f, 0f, null)

    return bitmap
}
