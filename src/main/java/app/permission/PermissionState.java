/*
 * Exposes a permission's granted and rationale flags and a request action.
 */
package app.permission;

public interface PermissionState {
    boolean isGranted();
    boolean shouldShowRationale();
    void request();
}
