/*
 * Represents a generic parameter that has not been replaced by a concrete type. It resolves to the
 * generic symbol itself and has no arguments and no context. Assignability is checked against the
 * parameter's supertypes. Another unsubstituted generic is always accepted; otherwise the source
 * type must be assignable to every supertype returned for the project.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftNonSubstitutedGenericType extends SwiftClassTypeImpl implements SwiftClassType, SwiftSoftType {

    /**
     * Generic parameter symbol, which supplies both the resolve target and the reference name.
     */
    @NotNull
    private final SwiftGenericSymbol myGeneric;

    public SwiftNonSubstitutedGenericType(@NotNull SwiftGenericSymbol generic) {
        myGeneric = generic;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitNonSubstitutedGenericType(this);
    }

    @NotNull
    @Override
    public SwiftSymbolResult<? extends SwiftTypeSymbol> advancedResolve() {
        return SwiftSymbolResult.create(myGeneric);
    }

    @NotNull
    @Override
    public List<SwiftType> getGenericArguments() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public SwiftMemberSymbol getContext() {
        return null;
    }

    @NotNull
    @Override
    public String getReferenceName() {
        return myGeneric.getName();
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        return this;
    }


    @Override
    public boolean isAssignableFrom(@NotNull SwiftType type, @NotNull SwiftContext context) {
        // Any other unsubstituted generic is accepted, even one whose supertypes are unrelated.
        if (SwiftTypeUtilKt.asNonSubstitutedGenericType(type) != null) return true;

        final List<SwiftClassType> generalGTypes = myGeneric.getSuperTypes(context.getProject());
        // Every supertype must accept the source. For a parameter constrained by A and B, a type
        // assignable to A but not to B is rejected, and a parameter with no supertypes accepts
        // anything.
        for (SwiftClassType generalGType : generalGTypes) {
            if (!generalGType.isAssignableFrom(type, context)) {
                return false;
            }
        }
        return true;
    }
}
