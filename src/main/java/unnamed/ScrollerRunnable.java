/*
 * Drives a RecyclerView scroll animation frame by frame. postAnimation schedules run for the next
 * animation frame. Each run advances the OverScroller, applies the position change since the
 * previous frame to the view, and then either reschedules itself or returns the view to scroll
 * state 0. inRun and pendingRerun keep a request made during run from posting while that run is
 * still executing.
 */
package unnamed;

import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public final class ScrollerRunnable implements Runnable {
    /**
     * Scroller position applied at the previous frame; each frame's movement is measured from
     * here.
     */
    public int lastX;
    public int lastY;
    public final RecyclerView recyclerView;
    public Interpolator interpolator;
    public boolean inRun;
    public boolean pendingRerun;
    public OverScroller scroller;

    public ScrollerRunnable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.interpolator = RecyclerView.o0;
        this.inRun = false;
        this.pendingRerun = false;
        this.scroller = new OverScroller(recyclerView.getContext(), this.interpolator);
    }

    public final void postAnimation() {
        // Inside run only a flag is set, and run posts once more after it finishes.
        if (this.inRun) {
            this.pendingRerun = true;
            return;
        }
        RecyclerView recyclerView = this.recyclerView;
        // Removing first keeps at most one pending post of this runnable.
        recyclerView.removeCallbacks(this);
        Field field = ViewReflection.cachedField;
        recyclerView.postOnAnimation(this);
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean reachedVerticalEnd;
        int reachedHorizontalEnd;
        boolean noScroll;
        RecyclerView recyclerView = this.recyclerView;
        // With m null, the animation is aborted and no frame work runs.
        if (recyclerView.m == null) {
            recyclerView.removeCallbacks(this);
            this.scroller.abortAnimation();
            return;
        }
        this.pendingRerun = false;
        this.inRun = true;
        recyclerView.d();
        OverScroller overScroller = this.scroller;
        boolean keepScrolling = false;
        if (overScroller.computeScrollOffset()) {
            int[] consumed = recyclerView.h0;
            int currX = overScroller.getCurrX();
            int currY = overScroller.getCurrY();
            // Example: lastY 100 and currY 130 give dy 30. If f then reports consumed[1] = 10, the
            // remaining dy is 20.
            int dx = currX - this.lastX;
            int dy = currY - this.lastY;
            this.lastX = currX;
            this.lastY = currY;
            if (recyclerView.f(dx, dy, 1, consumed, null)) {
                dx -= consumed[0];
                dy -= consumed[1];
            }
            if (!recyclerView.n.isEmpty()) {
                recyclerView.invalidate();
            }
            // 2 is View.OVER_SCROLL_NEVER, so c runs for every other over-scroll mode.
            if (recyclerView.getOverScrollMode() != 2) {
                recyclerView.c(dx, dy);
            }
            recyclerView.g(null, 1);
            if (!RecyclerView.a(recyclerView)) {
                recyclerView.invalidate();
            }
            if (dy != 0 && recyclerView.m.c() && dy == 0) {
                reachedVerticalEnd = true;
            } else {
                reachedVerticalEnd = false;
            }
            if (dx != 0 && recyclerView.m.b() && dx == 0) {
                reachedHorizontalEnd = 1;
            } else {
                reachedHorizontalEnd = 0;
            }
            if (dx == 0 && dy == 0) {
                noScroll = true;
            } else {
                noScroll = false;
            }
            if (noScroll || reachedHorizontalEnd != 0 || reachedVerticalEnd) {
                keepScrolling = true;
            }
            // Reschedules while the scroller is not finished and either the flags above or
            // recyclerView.k() hold. Otherwise the view goes to scroll state 0 (idle), a0's
            // counter resets and s(1) is called.
            if (!overScroller.isFinished() && (keepScrolling || recyclerView.k())) {
                postAnimation();
                ScrollCallback callback = recyclerView.W;
                if (callback != null) {
                    callback.onScrollStep(recyclerView, dx, dy);
                }
            } else {
                recyclerView.setScrollState(0);
                ScrollState scrollState = recyclerView.a0;
                scrollState.getClass();
                scrollState.counter = 0;
                recyclerView.s(1);
            }
        }
        // inRun is cleared before the deferred post; otherwise postAnimation would only set
        // pendingRerun again and nothing would be scheduled.
        this.inRun = false;
        if (this.pendingRerun) {
            postAnimation();
        }
    }
}
