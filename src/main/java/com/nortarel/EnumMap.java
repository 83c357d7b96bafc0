/*
 * Maps each enum constant's integer key, taken by the given function, to that constant; a
 * duplicate key keeps the later constant.
 */
package com.nortarel;

import androidx.arch.core.util.Function;

import java.util.HashMap;
import java.util.Objects;

final class EnumMap<T extends Enum<T>> extends HashMap<Integer, T> {

    EnumMap(Class<T> targetClass, Function<T, Integer> field) {
        T[] values = targetClass.getEnumConstants();
        for (T item : Objects.requireNonNull(values)) {
            put(field.apply(item), item);
        }
    }
}
