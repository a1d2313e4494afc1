// Stand-in for the IDE platform: a function that may return null.
package com.intellij.util;

@FunctionalInterface
public interface NullableFunction<Param, Result> extends Function<Param, Result> {
}
