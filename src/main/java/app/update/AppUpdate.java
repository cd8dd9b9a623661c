/*
 * Immutable value holding two update flags; equality, hashing and text all use both flags.
 */
package app.update;

public final class AppUpdate {
    private final boolean canUpdate;
    private final boolean forceUpdate;

    public AppUpdate(boolean canUpdate, boolean forceUpdate) {
        this.canUpdate = canUpdate;
        this.forceUpdate = forceUpdate;
    }

    public final boolean getCanUpdate() {
        return this.canUpdate;
    }

    public final boolean getForceUpdate() {
        return this.forceUpdate;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects both null and other types, and because the class is final, equality
        // stays symmetric.
        if (!(obj instanceof AppUpdate)) {
            return false;
        }
        AppUpdate appUpdate = (AppUpdate) obj;
        return this.canUpdate == appUpdate.canUpdate && this.forceUpdate == appUpdate.forceUpdate;
    }

    public int hashCode() {
        // The hash is 31 times hash(canUpdate) plus hash(forceUpdate), so flag order matters; for
        // example, canUpdate true and forceUpdate false give 1231 * 31 + 1237 = 39398.
        return (Boolean.hashCode(this.canUpdate) * 31) + Boolean.hashCode(this.forceUpdate);
    }

    public String toString() {
        return "AppUpdate(canUpdate=" + this.canUpdate + ", forceUpdate=" + this.forceUpdate + ")";
    }
}
