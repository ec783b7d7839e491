/*
 * Holds either one non-null value or none, with one shared empty instance for every type; of
 * rejects null, so a null field always means absent, and get throws NoSuchElementException only in
 * that case.
 */
package com.ixdenor.analytics.mobile.cha.base.functional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(final T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // One instance serves every type parameter because it holds null, so get on it throws
        // before any T could be returned.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(final T value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
