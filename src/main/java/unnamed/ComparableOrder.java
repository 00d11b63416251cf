/*
 * Compares two Comparable values in natural or swapped order, chosen by kind. ASCENDING and
 * DESCENDING are shared instances, and reversed() switches between them.
 */
package unnamed;

import java.util.Comparator;

public final class ComparableOrder implements Comparator {
    public static final ComparableOrder ASCENDING = new ComparableOrder(0);
    public static final ComparableOrder DESCENDING = new ComparableOrder(1);
    public final int kind;

    public ComparableOrder(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final Comparator reversed() {
        // Kind 0 reverses to DESCENDING. Every other kind reverses to ASCENDING, including any
        // value other than 0 or 1 passed to the constructor.
        switch (this.kind) {
            case 0:
                return DESCENDING;
            default:
                return ASCENDING;
        }
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Comparable comparable = (Comparable) obj;
                Comparable comparable2 = (Comparable) obj2;
                NullChecks.checkNotNull(comparable, "a");
                NullChecks.checkNotNull(comparable2, "b");
                return comparable.compareTo(comparable2);
            // Any kind other than 0 swaps the operands. Comparing 1 with 2 returns 2.compareTo(1),
            // a positive value, so 2 sorts before 1.
            default:
                Comparable comparable3 = (Comparable) obj;
                Comparable comparable4 = (Comparable) obj2;
                NullChecks.checkNotNull(comparable3, "a");
                NullChecks.checkNotNull(comparable4, "b");
                return comparable4.compareTo(comparable3);
        }
    }
}
