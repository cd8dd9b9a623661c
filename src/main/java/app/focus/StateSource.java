/*
 * Read side that exposes a single Flow3 through getFlow.
 */
package app.focus;

import flow.Flow3;

public interface StateSource {

  Flow3 getFlow();

}
