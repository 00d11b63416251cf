/*
 * Collects flow values and routes each one by mode: to a ValueConsumer, to an
 * androidx.datastore.core.f store, or into a ProducerScope channel. The target's type must match
 * its mode, or the cast in emit throws ClassCastException.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEmitter implements FlowCollector {
    public final int mode;
    public final Object target;

    public FlowEmitter(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, CoroutineContinuation continuation) {
        // Mode 0 always completes without suspending; the other two paths may suspend.
        switch (this.mode) {
            case 0:
                ((ValueConsumer) this.target).accept(obj);
                return Unit.INSTANCE;
            case 1:
                androidx.datastore.core.f store = (androidx.datastore.core.f) this.target;
                Object obj2 = Unit.INSTANCE;
                // When store.h.l() is a PendingState, the value is ignored and emit returns Unit
                // without calling e.
                if (!(store.h.l() instanceof PendingState)) {
                    obj2 = androidx.datastore.core.f.e(store, true, continuation);
                    // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends too; any
                    // other result collapses to Unit.
                    if (obj2 != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        obj2 = Unit.INSTANCE;
                    }
                }
                return obj2;
            // Every mode other than 0 and 1 takes this path.
            default:
                Object send = ((ProducerScope) this.target).send(obj, continuation);
                return send == CoroutineSingletons.COROUTINE_SUSPENDED ? send : Unit.INSTANCE;
        }
    }
}
