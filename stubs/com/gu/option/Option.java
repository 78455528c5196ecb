// Stand-in for the com.gu option library's Option (a value or none), as DirectoryChooserFragment
// calls it.
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {

    private static final Option<Object> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    /** value must not be null; use option for values that may be. */
    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<>(value);
    }

    /** none for null, otherwise some(value). */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    /** Runs f on the value, if there is one. */
    public void foreach(UnitFunction<T> f) {
        if (value != null) {
            f.apply(value);
        }
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none.get()");
        }
        return value;
    }
}
