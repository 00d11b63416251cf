/*
 * Walks the entries of a ConcurrentHashMultiset through a wrapped iterator. It remembers the last
 * entry returned so that remove() can delete that entry's element through the multiset rather than
 * through the wrapped iterator.
 */
package unnamed;

import com.google.common.collect.ConcurrentHashMultiset;

import java.util.Iterator;

public final class MultisetEntryIterator extends DelegatingIterator implements Iterator {
    public final com.google.common.collect.d0 delegate;
    public final ConcurrentHashMultiset multiset;
    /**
     * The last entry from next(). It is null before the first next() and after each remove().
     */
    public MultisetEntry current;

    public MultisetEntryIterator(ConcurrentHashMultiset multiset, com.google.common.collect.d0 delegate) {
        this.multiset = multiset;
        this.delegate = delegate;
    }

    @Override
    public final Object delegate() {
        return this.delegate;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        MultisetEntry entry = (MultisetEntry) this.delegate.next();
        this.current = entry;
        return entry;
    }

    @Override // java.util.Iterator
    public final void remove() {
        StateChecks.checkState(this.current != null, "no calls to next() since the last call to remove()");
        // Removes every occurrence by setting the count to zero: an element with count 3 drops to
        // 0. A second remove without a next() in between fails the state check.
        this.multiset.setCount(this.current.getElement(), 0);
        this.current = null;
    }
}
