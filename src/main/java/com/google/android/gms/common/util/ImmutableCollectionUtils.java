/*
 * Builds unmodifiable lists, maps and sets from fixed arguments or arrays. Empty and
 * single-element inputs map to the Collections empty and singleton forms. Larger inputs are copied
 * into a container chosen by newMapWithSize or newSetWithSize: an ArrayMap or ArraySet for small
 * sizes, a HashMap or HashSet for larger ones. Duplicate keys or elements collapse, so a result
 * can be smaller than its input.
 */
package com.google.android.gms.common.util;

import androidx.annotation.RecentlyNonNull;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImmutableCollectionUtils {
    @Deprecated
    @RecentlyNonNull
    public static <T> List<T> listOf() {
        return Collections.emptyList();
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> List<T> listOf(@RecentlyNonNull T item) {
        return Collections.singletonList(item);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> List<T> listOf(@RecentlyNonNull T... items) {
        // Zero items give the shared empty list and one item a singleton. Two or more are wrapped
        // without copying.
        int length = items.length;
        if (length == 0) {
            return listOf();
        }
        if (length != 1) {
            // Arrays.asList is backed by the caller's array, so later writes to that array show
            // through this read-only view.
            return Collections.unmodifiableList(Arrays.asList(items));
        }
        return listOf(items[0]);
    }

    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOf(@RecentlyNonNull K key1, @RecentlyNonNull V value1, @RecentlyNonNull K key2, @RecentlyNonNull V value2, @RecentlyNonNull K key3, @RecentlyNonNull V value3) {
        // If keys repeat, later values replace earlier ones; for example, keys a, b, a yield two
        // entries, with a mapped to value3.
        Map map = newMapWithSize(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOfKeyValueArrays(@RecentlyNonNull K[] keys, @RecentlyNonNull V[] values) {
        int length = keys.length;
        // The lengths must match. For example, 3 keys and 2 values throw "3 != 2" before anything
        // is built.
        if (length == values.length) {
            if (length == 0) {
                return Collections.emptyMap();
            }
            if (length == 1) {
                return Collections.singletonMap(keys[0], values[0]);
            }
            // Keys and values are paired by index. Repeated keys keep the last value.
            Map map = newMapWithSize(keys.length, false);
            int index = 0;
            while (true) {
                if (index >= keys.length) {
                    break;
                }
                map.put(keys[index], values[index]);
                index++;
            }
            return Collections.unmodifiableMap(map);
        }
        throw new IllegalArgumentException("Key and values array lengths not equal: " + length + " != " + values.length);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOf(@RecentlyNonNull T first, @RecentlyNonNull T second, @RecentlyNonNull T third) {
        // Duplicates collapse: setOf(x, x, y) holds two elements.
        Set set = newSetWithSize(3, false);
        set.add(first);
        set.add(second);
        set.add(third);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOf(@RecentlyNonNull T... items) {
        // Sizes 0 to 4 take dedicated branches. Size 3 reuses the three-argument overload, and any
        // other size copies all items with Collections.addAll.
        int length = items.length;
        if (length == 0) {
            return Collections.emptySet();
        }
        if (length == 1) {
            return Collections.singleton(items[0]);
        }
        if (length == 2) {
            T first = items[0];
            T second = items[1];
            Set set = newSetWithSize(2, false);
            set.add(first);
            set.add(second);
            return Collections.unmodifiableSet(set);
        } else if (length != 3) {
            if (length != 4) {
                Set set = newSetWithSize(items.length, false);
                Collections.addAll(set, items);
                return Collections.unmodifiableSet(set);
            }
            T first = items[0];
            T second = items[1];
            T third = items[2];
            T fourth = items[3];
            Set set = newSetWithSize(4, false);
            set.add(first);
            set.add(second);
            set.add(third);
            set.add(fourth);
            return Collections.unmodifiableSet(set);
        } else {
            return setOf(items[0], items[1], items[2]);
        }
    }

    private static <T> Set<T> newSetWithSize(int capacity, boolean defaultLoadFactor) {
        // The flag selects the HashMap default factor of 0.75; otherwise 1.0 is used, so a table
        // sized to capacity fills completely before growing.
        float loadFactor = 1.0f;
        if (defaultLoadFactor) {
            loadFactor = 0.75f;
        }
        // Up to 256 items (128 with the default factor) use an ArraySet; larger sizes use a HashSet
        // with the chosen load factor.
        return capacity <= (defaultLoadFactor ? 128 : 256) ? new ArraySet(capacity) : new HashSet(capacity, loadFactor);
    }

    /**
     * Always uses load factor 1.0. Example: 300 entries give a HashMap with initial capacity 300,
     * while 200 entries give an ArrayMap.
     */
    private static <K, V> Map<K, V> newMapWithSize(int capacity, boolean defaultLoadFactor) {
        // Up to 256 entries use an ArrayMap; beyond that a HashMap with load factor 1.0.
        return capacity <= 256 ? new ArrayMap(capacity) : new HashMap(capacity, 1.0f);
    }
}
