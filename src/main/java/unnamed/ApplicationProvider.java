package unnamed;

import android.app.Application;

import com.quaralia.ppap.ppap.PpapApplication;

/**
 * Companion of PpapApplication: hands out the running Application instance.
 */
public final class ApplicationProvider {
    public static Application getInstance() {
        // Set at the start of PpapApplication.onCreate, so it is null before the app is created.
        return PpapApplication.instance;
    }
}
