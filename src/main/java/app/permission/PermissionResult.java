package app.permission;

/**
 * Result of requesting a permission.
 *
 * - Granted: Permission was granted
 * - Denied: Permission was denied with rationale info
 */
public interface PermissionResult {
    /**
     * Permission was granted.
     */
    final class Granted implements PermissionResult {
        /**
         * Granted is a stateless singleton, so comparing with == or instanceof is enough.
         */
        public static final Granted INSTANCE = new Granted();
        private Granted() {}
    }

    /**
     * Permission was denied.
     */
    final class Denied implements PermissionResult {
        private final boolean shouldShowRationale;

        /**
         * @param shouldShowRationale True if we should explain why we need the permission
         */
        public Denied(boolean shouldShowRationale) {
            this.shouldShowRationale = shouldShowRationale;
        }

        public final boolean getShouldShowRationale() {
            return shouldShowRationale;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof also rejects null, so equals(null) returns false.
            if (!(o instanceof PermissionResult.Denied)) {
                return false;
            }
            PermissionResult.Denied other = (PermissionResult.Denied) o;
            return shouldShowRationale == other.shouldShowRationale;
        }

        @Override
        public int hashCode() {
            // true hashes to 1 and false to 0, which is consistent with equals, since it compares
            // only this flag.
            int hash = shouldShowRationale ? 1 : 0;
            return hash != 0 ? 1 : hash;
        }

        @Override
        public String toString() {
            return "Denied(shouldShowRationale=" + shouldShowRationale + ")";
        }
    }
}
