/*
 * Wraps a generic parameter symbol as a variable. The factory builds a synthetic generic parameter
 * from the given name and PSI expression, with an empty list as its second constructor argument,
 * and wraps it.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class GenericVariable extends GenericParameterWrapper {
    public GenericVariable(@NotNull SwiftGenericParameterSymbol original) {
        super(original);
    }

    /**
     * Each call creates a new synthetic symbol, so two variables made from the same name and
     * expression are separate objects.
     */
    public static @NotNull GenericVariable createSyntheticVariable(@NonNls @NotNull String name, @NotNull PsiElement expression) {
        SwiftGenericParameterSymbol generic =
                new SwiftSyntheticGenericParameterSymbol(SwiftResolveUtil.props(name, expression), Collections.emptyList());
        return new GenericVariable(generic);
    }
}
