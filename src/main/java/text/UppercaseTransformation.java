/*
 * Transforms displayed text into upper case using the locale read from the Context's configuration
 * at construction.
 */
package text;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class UppercaseTransformation implements TransformationMethod {
   private Locale locale;

   public UppercaseTransformation(Context context) {
      // The locale is read once here, so configuration changes after construction do not affect
      // the transformation.
      this.locale = context.getResources()
         .getConfiguration()
         .locale;
   }

   @Override
   public CharSequence getTransformation(CharSequence source, View view) {
      // Null input returns null. Other input is first turned into a plain String, so any spans on
      // the source are not carried into the result.
      if (source != null) {
         source = source.toString();
         source = ((String)source).toUpperCase(this.locale);
         return source;
      } else {
         return null;
      }
   }

   @Override
   public void onFocusChanged(View v, CharSequence s, boolean focused, int direction, Rect previouslyFocusedRect) {
   }
}
