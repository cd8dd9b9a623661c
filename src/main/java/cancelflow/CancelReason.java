/*
 * Immutable value type holding a reason id plus two int values for title and subtitle. Equality,
 * hashing and the text form all use all three fields.
 */
package cancelflow;

public final class CancelReason {
    public static final int DEFAULT_ID;
    private final int reasonId;
    private final int title;
    private final int subtitle;

    static {
        // Set once during class initialization; because it is assigned here and not at its
        // declaration, it is not a compile-time constant.
        DEFAULT_ID = 0;
    }

    public CancelReason(int reasonId, int title, int subtitle) {
        this.reasonId = reasonId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public final int getReasonId() {
        return this.reasonId;
    }

    public final int getSubtitle() {
        return this.subtitle;
    }

    public final int getTitle() {
        return this.title;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CancelReason) {
            CancelReason cancelReason = (CancelReason) obj;
            // A mismatch in any one of the three fields makes the reasons unequal.
            if (this.reasonId != cancelReason.reasonId || this.title != cancelReason.title || this.subtitle != cancelReason.subtitle) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Integer.hashCode returns the value itself, so (1, 2, 3) hashes to (1*31+2)*31+3 = 1026,
        // and equal reasons always hash alike.
        return (((Integer.hashCode(this.reasonId) * 31) + Integer.hashCode(this.title)) * 31) + Integer.hashCode(this.subtitle);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CancelReason(id=" + this.reasonId + ", title=" + this.title + ", subtitle=" + this.subtitle + ')';
    }
}
