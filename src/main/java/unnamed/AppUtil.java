package unnamed;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaralia.ppap.ppap.PpapApplication;

public final class AppUtil {
    private AppUtil() {
    }

    /**
     * Parses any JSON text into a tree; malformed text throws JsonSyntaxException.
     */
    public static JsonElement parseJson(String json) {
        return JsonParser.parseString(json);
    }

    /**
     * The OAID the application holds; "" until one is set.
     */
    public static String getOAID(Context context) {
        return PpapApplication.getOAID();
    }
}
