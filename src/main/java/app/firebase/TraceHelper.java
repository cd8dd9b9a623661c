/*
 * Static pass-throughs that open and close named android.os.Trace sections; calls must pair.
 */
package app.firebase;

import android.os.Trace;

public abstract class TraceHelper
{
  public static void beginTrace(String name)
  {
    Trace.beginSection(name);
  }

  public static void endTrace()
  {
    Trace.endSection();
  }
}
