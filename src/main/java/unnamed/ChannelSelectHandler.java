/*
 * Holds a channel, a select instance and a value, and when invoked with three arguments forwards
 * all six to BufferedChannel.a. The first argument is cast to Throwable and the third to
 * SuspendContinuation.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.selects.SelectInstance;

public final class ChannelSelectHandler implements TriFunction {
    public final BufferedChannel channel;
    public final SelectInstance select;
    public final Object value;

    public ChannelSelectHandler(BufferedChannel bufferedChannel, SelectInstance selectInstance, Object obj) {
        this.value = obj;
        this.channel = bufferedChannel;
        this.select = selectInstance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // A first argument that is neither null nor a Throwable, or a third that is not a
        // SuspendContinuation, fails here with ClassCastException.
        return BufferedChannel.a(this.value, this.channel, this.select, (Throwable) obj, obj2, (SuspendContinuation) obj3);
    }
}
