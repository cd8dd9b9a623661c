/*
 * Builds a plain-text send intent and starts it inside the system chooser.
 */
package share

import android.content.Context
import android.content.Intent

/** Opens the system's share sheet with [text]. */
fun shareText(text: String, context: Context) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)
    // The new-task flag lets a non-activity context start the chooser.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
