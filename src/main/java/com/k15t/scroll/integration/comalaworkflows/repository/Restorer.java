package com.k15t.scroll.integration.comalaworkflows.repository;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Records earlier values of keys set through it and writes them back on close, for use in
 * try-with-resources.
 */
class Restorer<K, V> implements AutoCloseable {

    private final Function<K, V> getter;
    private final BiConsumer<K, V> setter;
    private final Map<K, V> originalValues = new LinkedHashMap<>();

    /**
     * @param getter a getter that should return {@code null} if there is no value to restore.
     * @param setter a setter that removes the value of a key if the value is {@code null}.
     */
    Restorer(Function<K, V> getter, BiConsumer<K, V> setter) {
        this.getter = Objects.requireNonNull(getter);
        this.setter = Objects.requireNonNull(setter);
    }

    static <K, V> Restorer<K, V> noOp() {
        // Its getter returns null and its setter does nothing, so close writes nothing back.
        return new Restorer<>(key -> null, (key, value) -> {});
    }

    void set(K key, V value) {
        // A key without an earlier value is recorded with null, so close removes it again.
        if (!originalValues.containsKey(key)) {
            originalValues.put(key, getter.apply(key));
        }
        setter.accept(key, value);
    }

    @Override
    public void close() {
        // Recorded values are written back in the order their keys were first set.
        originalValues.forEach(setter);
    }
}
