package unnamed;

import android.app.Notification;
import android.app.Service;

/**
 * Android 14 (API 34) wants the foreground service type passed along with startForeground.
 */
public final class ForegroundNotifier {
    private ForegroundNotifier() {
    }

    public static void startForeground(Service service, int id, Notification notification) {
        service.startForeground(id, notification, service.getForegroundServiceType());
    }
}
