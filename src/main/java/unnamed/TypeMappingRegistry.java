/*
 * Builds a map from type keys to handler singletons once, at class initialization. It covers
 * String, the primitive types and their arrays, several wrapped types, Unit and Void, plus
 * optional entries that are added only when their classes load. Keys come from Reflect.keyOf, so
 * lookups in TYPE_MAP must use keys made the same way.
 */
package unnamed;

import java.util.Map;

import kotlin.Unit;
import kotlin.collections.builders.MapBuilder;
import kotlin.uuid.Uuid;

public abstract class TypeMappingRegistry {
    /**
     * Assigned once, from the finished builder at the end of the static block; nothing else in
     * this class writes it.
     */
    public static final Map TYPE_MAP;

    static {
        MapBuilder mapBuilder = new MapBuilder<>();
        // Unlike the optional entries, a failure in these unconditional puts is not caught. It
        // aborts class initialization, and later uses of the class then fail.
        mapBuilder.put(Reflect.keyOf(String.class), StringHandler.INSTANCE);
        // Character.TYPE is the primitive char class, distinct from Character.class. The same
        // holds for the other .TYPE keys, so only primitive forms appear here, with the arrays and
        // wrapped types as separate keys.
        mapBuilder.put(Reflect.keyOf(Character.TYPE), CharHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(char[].class), CharArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Double.TYPE), DoubleHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(double[].class), DoubleArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Float.TYPE), FloatHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(float[].class), FloatArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Long.TYPE), LongHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(long[].class), LongArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(WrappedLong.class), WrappedLongHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Integer.TYPE), IntHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(int[].class), IntArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(WrappedInt.class), WrappedIntHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Short.TYPE), ShortHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(short[].class), ShortArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(WrappedShort.class), WrappedShortHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Byte.TYPE), ByteHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(byte[].class), ByteArrayHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(WrappedByte.class), WrappedByteHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Boolean.TYPE), BooleanHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(boolean[].class), BooleanArrayHandler.INSTANCE);
        TypeKey unitKey = Reflect.keyOf(Unit.class);
        NullChecks.checkNotNull(Unit.INSTANCE, "<this>");
        mapBuilder.put(unitKey, UnitHandler.INSTANCE);
        mapBuilder.put(Reflect.keyOf(Void.class), VoidHandler.INSTANCE);
        // The following types are optional; each is skipped when its class cannot be loaded.
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            TypeKey optionalKey = Reflect.keyOf(OptionalType.class);
            int typeCode = OptionalType.TYPE_CODE;
            mapBuilder.put(optionalKey, OptionalTypeHandler.INSTANCE);
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            mapBuilder.put(Reflect.keyOf(WrappedLongArray.class), WrappedLongArrayHandler.INSTANCE);
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            mapBuilder.put(Reflect.keyOf(WrappedIntArray.class), WrappedIntArrayHandler.INSTANCE);
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            mapBuilder.put(Reflect.keyOf(WrappedShortArray.class), WrappedShortArrayHandler.INSTANCE);
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            mapBuilder.put(Reflect.keyOf(WrappedByteArray.class), WrappedByteArrayHandler.INSTANCE);
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            TypeKey uuidKey = Reflect.keyOf(Uuid.class);
            NullChecks.checkNotNull(Uuid.Companion, "<this>");
            mapBuilder.put(uuidKey, UuidHandler.INSTANCE);
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
        }
        // Every key above is distinct, so no put replaces an earlier one. A later put with a
        // duplicate key would silently replace that handler.
        TYPE_MAP = mapBuilder.build();
    }
}
