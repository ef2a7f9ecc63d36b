/*
 * Builds unmodifiable maps and sets sized for the number of entries given. Small sizes use
 * ArrayMap or ArraySet, and larger ones use HashMap or HashSet. Every method wraps the filled
 * collection with Collections.unmodifiable*, or returns the Collections empty or singleton forms
 * for zero or one entry.
 */
package util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * builder methods for collections.
 */
public final class CollectionBuilders {
    /**
     * Create an immutable map with 3 entries.
     */
    public static <K, V> Map<K, V> mapOf(K k0, V v0, K k1, V v1, K k2, V v2) {
        // A capacity of 3 falls under the 256 limit, so this is always an ArrayMap.
        Map<K, V> outMap = newMapWithCapacity(3, false);
        // If keys repeat, the later put replaces the earlier value and the map ends with fewer
        // than 3 entries.
        outMap.put(k0, v0);
        outMap.put(k1, v1);
        outMap.put(k2, v2);

        return Collections.unmodifiableMap(outMap);
    }

    /**
     * Create an immutable map with array of keys and array of values.
     */
    public static <K, V> Map<K, V> mapOfArrays(K[] keys, V[] values) {
        // Mismatched lengths throw with both counts in the message, for example 2 != 3.
        int keysLength = keys.length;
        int valuesLength = values.length;
        if (keysLength != valuesLength) {
            throw new IllegalArgumentException(
                    new StringBuilder(66)
                            .append("Key and values array lengths not equal: ")
                            .append(keysLength)
                            .append(" != ")
                            .append(valuesLength)
                            .toString()
            );
        }

        // Zero and one entries return the Collections empty and singleton maps without building a
        // backing map.
        switch (keysLength) {
            case 0:
                return Collections.emptyMap();
            case 1:
                return Collections.singletonMap(keys[0], values[0]);
            default:
                Map<K, V> outMap = newMapWithCapacity(keysLength, false);
                // Pairs are put in array order, so a repeated key keeps the value of its last
                // occurrence.
                for (int i = 0; i < keys.length; i++) {
                    outMap.put(keys[i], values[i]);
                }

                return Collections.unmodifiableMap(outMap);
        }
    }

    /**
     * Create an immutable set with 3 elements.
     */
    @Deprecated
    public static <T> Set<T> setOf(T t0, T t1, T t2) {
        // Equal elements collapse. For example, (a, a, b) yields a set of size 2.
        Set<T> outSet = newSetWithCapacity(3, false);
        outSet.add(t0);
        outSet.add(t1);
        outSet.add(t2);

        return Collections.unmodifiableSet(outSet);
    }

    /**
     * Create an immutable set with array of elements.
     */
    @Deprecated
    public static <T> Set<T> setOfArray(T... elements) {
        // Lengths 0 and 1 return the Collections empty and singleton sets. Lengths 2 to 4 add
        // elements one by one, and larger arrays use Collections.addAll. Every branch ends in an
        // unmodifiable set.
        switch (elements.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(elements[0]);
            case 2:
                Set<T> pairSet = newSetWithCapacity(2, false);
                pairSet.add(elements[0]);
                pairSet.add(elements[1]);

                return Collections.unmodifiableSet(pairSet);
            case 3:
                return setOf(elements[0], elements[1], elements[2]);
            case 4:
                Set<T> quadSet = newSetWithCapacity(4, false);
                quadSet.add(elements[0]);
                quadSet.add(elements[1]);
                quadSet.add(elements[2]);
                quadSet.add(elements[3]);

                return Collections.unmodifiableSet(quadSet);
            default:
                Set<T> outSet = newSetWithCapacity(elements.length, false);
                Collections.addAll(outSet, elements);

                return Collections.unmodifiableSet(outSet);
        }
    }

    private static <K, V> Map<K, V> newMapWithCapacity(int expectedSize, boolean ordered) {
        // Up to 256 entries use ArrayMap; larger sizes use a HashMap with load factor 1.0, e.g. 300
        // entries give 512 buckets and no rehash before 512 entries.
        return expectedSize <= 256 ? new ArrayMap<>(expectedSize) : new HashMap<>(expectedSize, 1.0F);
    }

    private static <T> Set<T> newSetWithCapacity(int expectedSize, boolean ordered) {
        // Every caller in this class passes false, so the unordered path applies. That path uses
        // ArraySet up to 256 elements and otherwise a HashSet with load factor 1.0.
        float ratio = ordered ? 0.75F : 1.0F;
        // The ordered path switches at 128 and uses 0.75. For example, 200 elements give an
        // ArraySet when unordered and HashSet(200, 0.75) when ordered.
        return expectedSize <= (ordered ? 128 : 256) ? new ArraySet<>(expectedSize) : new HashSet<>(expectedSize, ratio);
    }
}
