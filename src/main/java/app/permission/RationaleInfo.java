/*
 * Pairs a permission string with a PermissionResult for it.
 */
package app.permission;

public interface RationaleInfo {
    String getPermission();
    PermissionResult getRationale();
}
