package com.jetbrains.swift.codeinsight.resolve.mapping;

/**
 * One method per ArgumentResult kind. A new kind needs a new method here. Each does nothing unless overridden.
 */
public interface ArgumentResultVisitor {
    default void visitSkipped(ArgumentResult.Skipped skipped) {}

    default void visitArgument(ArgumentResult.Argument argument) {}

    default void visitVariadic(ArgumentResult.Variadic variadic) {}
}
