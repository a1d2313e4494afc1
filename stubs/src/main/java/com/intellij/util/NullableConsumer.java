// Stand-in for the IDE platform: a consumer that may be handed null.
package com.intellij.util;

public interface NullableConsumer<T> extends Consumer<T> {
}
