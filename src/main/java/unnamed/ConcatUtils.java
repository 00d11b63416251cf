/*
 * Static helpers that build strings with StringBuilder, derive simple int hashes, pass
 * Result-wrapped values to a ResultCallback, and forward a string to objects reached from a zzic
 * instance. The methods share no state. Several take an int that only sets the initial
 * StringBuilder capacity, and several append into a builder owned by the caller, which they change
 * in place.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzic;

import io.flutter.plugins.webviewflutter.AndroidWebKitError;

import kotlin.KotlinNothingValueException;
import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.flow.FlowKt;

import okio.Path;

public abstract class ConcatUtils {
    /**
     * Wraps unit through Result.constructor_impl and then box_impl before handing it to callback.
     */
    public static void resumeWithUnit(Unit unit, ResultCallback callback) {
        callback.invoke(Result.box_impl(Result.constructor_impl(unit)));
    }

    /**
     * new StringBuilder(String) throws NullPointerException when str is null, whereas
     * concatStrings would produce the text null.
     */
    public static String concat(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static void logVerbose(zzic instance, String str) {
        instance.zzaW().zze().zza(str);
    }

    /**
     * Int arithmetic wraps on overflow. For example, combineHash(0, 31, "a") is (97 + 0) * 31 =
     * 3007.
     */
    public static int combineHash(int i, int i2, String str) {
        return (str.hashCode() + i) * i2;
    }

    /**
     * String.valueOf turns null into the text null, so sumLength(3, null) is 7 while sumLength(3,
     * "abc") is 6.
     */
    public static int sumLength(int i, String str) {
        return String.valueOf(str).length() + i;
    }

    /**
     * Long.hashCode folds the high and low 32 bits together. For j = 1, i = 2 and i2 = 31 the
     * result is (1 + 2) * 31 = 93.
     */
    public static int combineLongHash(long j, int i, int i2) {
        return (Long.hashCode(j) + i) * i2;
    }

    public static String concatInt(int i, String str) {
        return new StringBuilder(str).append(i).toString();
    }

    /**
     * i is the initial capacity, not text: concat3(16, "ab", "cd") returns "abcd". A negative i
     * throws NegativeArraySizeException.
     */
    public static String concat3(int i, String str, String str2) {
        return new StringBuilder(i).append(str).append(str2).toString();
    }

    public static String concat4(int i, String str, String str2, String str3, String str4) {
        return new StringBuilder(i).append(str).append(str2).append(str3).append(str4).toString();
    }

    /**
     * Appends in the order str, i, str2, i2, so concatTwoInts("x=", 1, 2, ", y=") gives "x=1,
     * y=2".
     */
    public static String concatTwoInts(String str, int i, int i2, String str2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).toString();
    }

    public static String concatIntBetween(String str, int i, String str2) {
        return new StringBuilder(str).append(i).append(str2).toString();
    }

    /**
     * As in concat3, i only sizes the builder and never appears in the result.
     */
    public static String concatMixed(String str, int i, String str2, String str3) {
        return new StringBuilder(i).append(str).append(str2).append(str3).toString();
    }

    public static String concatLong(String str, long j) {
        return new StringBuilder(str).append(j).toString();
    }

    /**
     * item is appended through its string form, or as null when it is null.
     */
    public static String concatObject(String str, androidx.fragment.app.n item, String str2) {
        return new StringBuilder(str).append(item).append(str2).toString();
    }

    public static String concatStrings(String str, String str2) {
        return str + str2;
    }

    public static String concat3Strings(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    /**
     * The caller's builder keeps the added text after the call, because the appends go to sb
     * itself.
     */
    public static String appendTwo(String str, String str2, StringBuilder sb) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * str comes first, followed by a copy of the builder's current contents; sb itself is not
     * appended to.
     */
    public static String prependBuilder(StringBuilder sb, String str) {
        return new StringBuilder(str).append((Object) sb).toString();
    }

    public static String appendIntTo(StringBuilder sb, String str, int i) {
        sb.append(str);
        sb.append(i);
        return sb.toString();
    }

    public static String appendThree(StringBuilder sb, String str, String str2, String str3) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    public static String concatPath(Path path, String str) {
        return new StringBuilder(str).append(path).toString();
    }

    public static StringBuilder builderOf(int i, String str, String str2) {
        return new StringBuilder(str).append(i).append(str2);
    }

    public static StringBuilder builderOf3(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    /**
     * The exception is built only if FlowKt.noImpl() returns. It is returned rather than thrown,
     * so the caller decides where it is raised.
     */
    public static KotlinNothingValueException throwNoImpl() {
        FlowKt.noImpl();
        return new KotlinNothingValueException();
    }

    public static void logInfo(zzic instance, String str) {
        instance.zzaW().zzb().zza(str);
    }

    /**
     * The error passes through kotlin.b.a before being wrapped in a Result and given to callback.
     */
    public static void resumeWithError(AndroidWebKitError androidWebKitError, ResultCallback callback) {
        callback.invoke(Result.box_impl(Result.constructor_impl(kotlin.b.a(androidWebKitError))));
    }

    /**
     * Returns normally only for null; any other object raises ClassCastException.
     */
    public static void assertNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static void resumeWithWebKitError(String str, String str2, String str3, ResultCallback callback) {
        callback.invoke(Result.box_impl(Result.constructor_impl(kotlin.b.a(new AndroidWebKitError(str, str2, str3)))));
    }

    /**
     * Returns nothing, unlike the other append helpers, so the text can only be read back through
     * sb.
     */
    public static void appendFour(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }
}
