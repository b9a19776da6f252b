package net.sf.jsqlparser.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public final class ImmutableUtil {

    private ImmutableUtil() {
    }

    /**
     * Null becomes an empty list, so copies and iteration never meet null.
     */
    public static <T> ImmutableList<T> toImmutable(List<T> list) {
        return list == null ? ImmutableList.of() : ImmutableList.copyOf(list);
    }

    public static <K, V> ImmutableMap<K, V> toImmutable(Map<K, V> map) {
        return map == null ? ImmutableMap.of() : ImmutableMap.copyOf(map);
    }
}
