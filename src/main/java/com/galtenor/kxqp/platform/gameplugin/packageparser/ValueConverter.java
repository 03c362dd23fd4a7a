package com.galtenor.kxqp.platform.gameplugin.packageparser;

import android.content.pm.ParceledListSlice;

import java.util.List;

/**
 * Turns the ParceledListSlice that binder calls return into a List, and a List back into one.
 */
public final class ValueConverter {
    public static boolean isConvertible(Object value) {
        return value instanceof ParceledListSlice;
    }

    public static Object convert(Object value) {
        return ((ParceledListSlice) value).getList();
    }

    public static boolean isConvertibleType(Class type) {
        return ParceledListSlice.class.isAssignableFrom(type);
    }

    public static Object convertList(List list) {
        return new ParceledListSlice(list);
    }
}
