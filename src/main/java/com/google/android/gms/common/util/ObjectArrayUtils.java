/*
 * Array helpers: concat joins several arrays into one new array, and contains tests membership
 * with null-tolerant input.
 */
package com.google.android.gms.common.util;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Objects;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ObjectArrayUtils {
    @RecentlyNonNull
    public static <T> T[] concat(@RecentlyNonNull T[]... arrays) {
        if (arrays.length == 0) {
            // With no input arrays, a zero-length array is returned.
            return (T[]) Array.newInstance(arrays.getClass(), 0);
        }
        int totalLength = 0;
        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }
        // Copying from the first array keeps its runtime element type. Example: [a, b] and [c]
        // give totalLength 3, copyOf yields [a, b, null], and arraycopy writes c at offset 2.
        T[] result = Arrays.copyOf(arrays[0], totalLength);
        int offset = arrays[0].length;
        for (int i = 1; i < arrays.length; i++) {
            T[] array = arrays[i];
            int arrayLength = array.length;
            // Each later array is appended at the running offset. An element not assignable to the
            // first array's type raises ArrayStoreException here.
            System.arraycopy(array, 0, result, offset, arrayLength);
            offset += arrayLength;
        }
        return result;
    }

    public static <T> boolean contains(@RecentlyNonNull T[] array, @RecentlyNonNull T value) {
        // A null array is treated as length 0, so the result is false.
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            if (Objects.equal(array[i], value)) {
                return true;
            }
        }
        return false;
    }
}
