package com.jetbrains.swift.codeinsight.resolve.mapping;

/**
 * One method per ArgumentResult kind. A new kind needs a new method here.
 */
public interface ArgumentResultVisitor {
    void visitSkipped(ArgumentResult.Skipped skipped);

    void visitArgument(ArgumentResult.Argument argument);

    void visitVariadic(ArgumentResult.Variadic variadic);
}
