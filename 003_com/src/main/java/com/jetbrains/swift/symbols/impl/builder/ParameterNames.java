/*
 * Holds a parameter's one or two name elements and decides which one is the internal name and
 * which is the external name.
 */
package com.jetbrains.swift.symbols.impl.builder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ParameterNames<T> {
    @NotNull
    final T first;
    @Nullable
    final T second;
    final boolean isExternalByDefault;

    ParameterNames(@NotNull T first, @Nullable T second, boolean isExternalByDefault) {
        this.first = first;
        this.second = second;
        this.isExternalByDefault = isExternalByDefault;
    }

    @NotNull
    T getInternalNameElement() {
        // With two names the second is the internal one; with one name, that name is internal.
        return Objects.requireNonNullElse(second, first);
    }

    @Nullable
    T getExternalNameElement() {
        // Example: in `f(to x: Int)` the external name is `to` and the internal name is `x`. A
        // single name is external only when isExternalByDefault is set.
        return (second != null || isExternalByDefault) ? first : null;
    }
}
