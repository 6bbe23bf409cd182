// Stand-in for the platform interface com.android.internal.util.Predicate, which Android 15's
// classes no longer hold and Fresco 1.5.0 still calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
