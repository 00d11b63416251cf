// Stand-in for the OAID device service, which this host does not have: it reports no support,
// so the app leaves the OAID empty.
package unnamed;

import android.content.Context;

public final class OaidSupport {
    private OaidSupport() {
    }

    public static OaidSupport get(Context context) {
        return new OaidSupport();
    }

    public boolean isSupported() {
        return false;
    }
}
