/*
 * Dispatches lifecycle events to one of three behaviours chosen by mode. Mode 0 cancels pending
 * input on an activity's window at ON_STOP. Mode 1 delegates to androidx.activity.c.b. Any other
 * mode tracks whether a StartStateTracker is between ON_START and ON_STOP. The target must have
 * the type its mode casts to.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle$Event;

public final class LifecycleEventHandler implements LifecycleEventListener {
    public final Object target;
    public final int mode;

    public LifecycleEventHandler(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onLifecycleEvent(LifecycleSource lifecycleSource, Lifecycle$Event event) {
        switch (this.mode) {
            case 0:
                Activity activity = (androidx.fragment.app.s) this.target;
                // Only ON_STOP acts. peekDecorView returns null rather than creating the decor
                // view, so a window whose decor was never built is left alone.
                if (event == Lifecycle$Event.ON_STOP) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View peekDecorView = window.peekDecorView();
                        if (peekDecorView != null) {
                            peekDecorView.cancelPendingInputEvents();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                androidx.activity.c.b((androidx.fragment.app.s) this.target, lifecycleSource, event);
                return;
            // Any mode other than 0 and 1 lands here.
            default:
                StartStateTracker tracker = (StartStateTracker) this.target;
                NullChecks.checkNotNull(tracker, "this$0");
                // started becomes true at ON_START and false at ON_STOP. Every other event leaves
                // it unchanged, so it reflects whichever of those two events came last.
                if (event == Lifecycle$Event.ON_START) {
                    tracker.started = true;
                    return;
                } else if (event == Lifecycle$Event.ON_STOP) {
                    tracker.started = false;
                    return;
                } else {
                    return;
                }
        }
    }
}
