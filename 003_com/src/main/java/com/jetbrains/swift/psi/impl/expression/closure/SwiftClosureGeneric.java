/*
 * Defines a generic parameter symbol tied to a closure, built from a name and the closure through
 * SwiftResolveUtil.props.
 */
package com.jetbrains.swift.psi.impl.expression.closure;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSymbolImpl;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class SwiftClosureGeneric extends SwiftSymbolImpl implements SwiftGenericParameterSymbol {
    SwiftClosureGeneric(@NotNull final SwiftClosureExpression closure, @NonNls @NotNull final String name) {
        super(SwiftResolveUtil.props(name, closure));
    }

    @Override
    @NotNull
    public List<SwiftClassType> getSuperTypes() {
        // Both supertype queries return an empty immutable list, so this symbol reports no bounds
        // on what it may be substituted with.
        return Collections.emptyList();
    }

    @Override
    @NotNull
    public List<SwiftClassType> getRawSuperTypes() {
        return Collections.emptyList();
    }
}
