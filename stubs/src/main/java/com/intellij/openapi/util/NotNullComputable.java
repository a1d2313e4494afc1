// Stand-in for the IDE platform: a computation that never returns null.
package com.intellij.openapi.util;

@FunctionalInterface
public interface NotNullComputable<T> extends Computable<T> {
}
