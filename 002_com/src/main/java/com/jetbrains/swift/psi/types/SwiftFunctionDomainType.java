/*
 * The parameter list of a function type, seen as a sequence of parameter items that carry
 * optional, variadic and internal-name flags. It can test assignability from another domain, or
 * map one domain onto another with a caller-supplied type checker.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.impl.types.SwiftVoidDomainImpl;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeChecker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionDomainType extends SwiftSequencedType<SwiftFunctionDomainType.ParameterItem> {
    SwiftFunctionDomainType VOID_DOMAIN = SwiftVoidDomainImpl.INSTANCE;

    boolean isVariadic();

    boolean isAssignableFrom(@NotNull SwiftFunctionDomainType domain, @Nullable PsiElement context);

    /**
     * The checker's State value is threaded through to the returned argument map, and null may be
     * returned.
     */
    @Nullable
    <State> SwiftCallArgumentMap<State> mapFunctionDomain(@NotNull SwiftFunctionDomainType domain, @NotNull SwiftTypeChecker<State> checker, @NotNull State state);

    interface ParameterItem extends SwiftSequencedType.Item {
        ParameterItem[] EMPTY_ARRAY = new ParameterItem[0];

        boolean isOptional();

        @Nullable
        String getInternalName();

        boolean isVariadic();
    }
}
