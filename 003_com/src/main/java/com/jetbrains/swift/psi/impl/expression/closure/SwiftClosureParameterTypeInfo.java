/*
 * Answers type questions about one closure parameter, identified by its owning closure and its
 * index. An explicitly declared type wins; otherwise the type is read from the matching slot of
 * the closure's function-type domain, and that lookup is redone on every call rather than cached.
 * getType strips an inout wrapper, while isInout and isVariadic inspect the type before
 * unwrapping. The parameter is never reported as having an initializer or an expression.
 */
package com.jetbrains.swift.psi.impl.expression.closure;

import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftClosureParameterTypeInfo implements SwiftVariableTypeInfo {
    @NotNull
    protected final SwiftClosureExpression myClosureExpression;

    protected final int myIndex;

    @Nullable
    private final SwiftType myDeclaredType;

    public SwiftClosureParameterTypeInfo(@NotNull final SwiftClosureParameter parameter, @Nullable final SwiftType type) {
        // UNKNOWN is stored as null, so an unresolved annotation counts as no declared type and
        // the type is inferred from the closure instead.
        myDeclaredType = type != SwiftType.UNKNOWN ? type : null;
        // Throws NullPointerException if the parameter has no owning closure.
        myClosureExpression = Objects.requireNonNull(parameter.getParameterOwner());
        myIndex = parameter.getIndex();
    }

    /**
     * Used by subclasses; with no declared type, every type query falls through to the closure's
     * domain.
     */
    protected SwiftClosureParameterTypeInfo(@NotNull final SwiftClosureExpression closureExpression, final int index) {
        myDeclaredType = null;
        myClosureExpression = closureExpression;
        myIndex = index;
    }

    @Override
    @NotNull
    public SwiftType getType(@NotNull final SwiftSymbol symbol) {
        final SwiftType parameterType = getOriginalParameterType();
        // For an inout parameter the variable itself has the component type, e.g. inout Int yields
        // Int.
        if (parameterType instanceof SwiftInoutType) {
            @NotNull final SwiftType inoutComponent = ((SwiftInoutType)parameterType).getComponent();
            return inoutComponent;
        }
        return parameterType;
    }

    @Override
    public boolean isInout() {
        return getOriginalParameterType() instanceof SwiftInoutType;
    }

    @Override
    public boolean isVariadic() {
        return getOriginalParameterType() instanceof SwiftEllipsisType;
    }

    private SwiftType getOriginalParameterType() {
        if (myDeclaredType != null) {
            return myDeclaredType;
        }

        // Requires the closure to be a SwiftClosureExpressionImpl; any other implementation makes
        // this cast throw ClassCastException.
        final SwiftType closureType = ((SwiftClosureExpressionImpl)myClosureExpression).getDomainHolder().getType();

        if (closureType instanceof SwiftFunctionType) {
            final SwiftFunctionDomainType domain = ((SwiftFunctionType)closureType).getDomain();
            // Guards the index: with a two-item domain, index 2 or -1 falls through to UNKNOWN
            // instead of throwing.
            if (0 <= myIndex && myIndex < domain.itemCount()) {
                return domain.get(myIndex).getSwiftType();
            }
        }

        return SwiftType.UNKNOWN;
    }

    @Override
    @Nullable
    public SwiftType getDeclaredType(@NotNull final SwiftSymbol symbol) {
        return myDeclaredType;
    }

    @Nullable
    @Override
    public SwiftExpression getExpression(@NotNull final SwiftSymbol symbol) {
        return null;
    }

    @Override
    public boolean hasInitializer() {
        return false;
    }

    @Override
    public boolean hasDeclaredType() {
        return myDeclaredType != null;
    }

    @Nullable
    public SwiftType getDeclaredType() {
        return myDeclaredType;
    }
}
