/*
 * Returns one value per index from a fixed table of twenty-one branches, and makes the branch's
 * call again on every invoke. Indices 9 to 13 return INSTANCE fields. The others call static or
 * companion methods on the listed types.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.sessions.SessionData;
import com.util.ppp.ppap.core.model.ConfigurationOverride;
import com.util.ppp.ppap.core.model.LogMessage;
import com.util.ppp.ppap.core.model.TunnelState;
import com.util.ppp.ppap.service.clash.module.TunModule;

import io.flutter.plugins.firebase.analytics.FirebaseAnalyticsHostApi;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;
import io.flutter.plugins.urllauncher.UrlLauncherApi;

import kotlin.text.CharDirectionality;

import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.debug.internal.DebugProbesImpl;

public final class LazyValueFactory implements NoArgFunction {
    /**
     * index is fixed at construction, so an instance always takes the same branch. Two instances
     * built with the same number behave the same.
     */
    public final int index;

    public LazyValueFactory(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        // Indices are matched exactly. Any value outside 0 to 19, such as -1 or 20, falls through
        // to UrlLauncherApi.Companion.c(). For example, new LazyValueFactory(4).invoke() calls
        // CrashlyticsWorkers.Companion.c(), while 5 and 6 call its a() and b().
        switch (this.index) {
            case 0:
                return CharDirectionality.a();
            case 1:
                return ConfigurationOverride.DnsEnhancedMode.a();
            case 2:
                return ConfigurationOverride.FilterMode.a();
            case 3:
                return ConfigurationOverride.FindProcessMode.a();
            case 4:
                return CrashlyticsWorkers.Companion.c();
            case 5:
                return CrashlyticsWorkers.Companion.a();
            case 6:
                return CrashlyticsWorkers.Companion.b();
            case 7:
                return DebugProbesImpl.a();
            case 8:
                return FirebaseAnalyticsHostApi.Companion.y();
            case 9:
                // These five cases read a static field rather than calling a method, so repeated
                // invokes return the identical object.
                return DefaultValueSource.INSTANCE;
            case 10:
                return FallbackValueSource.INSTANCE;
            case 11:
                return BaseValueSource.INSTANCE;
            case 12:
                return SharedValueSource.INSTANCE;
            case 13:
                return StaticValueSource.INSTANCE;
            case 14:
                return LogMessage.Level.a();
            case 15:
                return ProduceKt.a();
            case 16:
                return SessionData.a();
            case 17:
                return SharedPreferencesAsyncApi.Companion.k();
            case 18:
                return TunModule.a();
            case 19:
                return TunnelState.Mode.a();
            default:
                return UrlLauncherApi.Companion.c();
        }
    }
}
