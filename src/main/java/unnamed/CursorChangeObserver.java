/*
 * Reacts to content-change notifications by requerying the holder's cursor and recording whether
 * the requery succeeded in dataValid.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class CursorChangeObserver extends ContentObserver {
    public final CursorSource holder;

    public CursorChangeObserver(CursorSource cursorSource) {
        // Handler() binds to the constructing thread's Looper, so onChange runs on that thread.
        // Constructing on a thread without a Looper throws.
        super(new Handler());
        this.holder = cursorSource;
    }

    @Override // android.database.ContentObserver
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean z) {
        CursorHolder cursorHolder = this.holder;
        // Skipped when autoRequery is off or the cursor is missing or closed, which leaves
        // dataValid unchanged.
        if (cursorHolder.autoRequery && cursorHolder.cursor != null && !cursorHolder.cursor.isClosed()) {
            cursorHolder.dataValid = cursorHolder.cursor.requery();
        }
    }
}
