/*
 * Stand-in for the platform's com.android.internal.util.Predicate, which ACRA 4.9.2 filters
 * /proc/self/cmdline with and which the host's Android 15 no longer holds. See stubs/README.md.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
