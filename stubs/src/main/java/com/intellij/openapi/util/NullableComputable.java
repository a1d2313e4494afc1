// Stand-in for the IDE platform: a computation that may return null.
package com.intellij.openapi.util;

@FunctionalInterface
public interface NullableComputable<T> extends Computable<T> {
}
