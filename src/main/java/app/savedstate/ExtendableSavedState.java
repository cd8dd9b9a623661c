/*
 * Saved view state that adds a map of named Bundles to its parent state. writeToParcel writes the
 * parent state, then the entry count, then all names, then all Bundles, in map order; the private
 * constructor reads the same sequence back and refills the map. CREATOR sends both parcel entry
 * points to that constructor and passes a null loader when none is given.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import collection.IndexedMap;

import viewstate.AbstractSavedState;

public class ExtendableSavedState extends AbstractSavedState {
  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
          return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };

  public final IndexedMap states;

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The count is written first so the reader can size both arrays before filling them.
    int size = states.size();
    dest.writeInt(size);
    String[] names = new String[size];
    Bundle[] values = new Bundle[size];
    for (int i = 0; i < size; i++) {
      // Keys must be Strings and values must be Bundles, otherwise these casts throw
      // ClassCastException.
      names[i] = (String) states.keyAt(i);
      values[i] = (Bundle) states.valueAt(i);
    }
    dest.writeStringArray(names);
    dest.writeTypedArray(values,0);
  }

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new IndexedMap();
  }

  private ExtendableSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);
    // These reads must follow the order of writeToParcel exactly.
    int size = source.readInt();
    String[] names = new String[size];
    source.readStringArray(names);
    Bundle[] values = new Bundle[size];
    source.readTypedArray(values, Bundle.CREATOR);
    states = new IndexedMap(size);
    for (int i = 0; i < size; i++) {
      states.put(names[i], values[i]);
    }
  }
}
