/*
 * Represents a class-like type written directly by its symbol. It holds the type symbol, a
 * substitutor for its generic parameters, an optional member context and attributes. Resolution
 * needs no lookup, because advancedResolve and resolveToSymbol return the stored symbol.
 * getGenericArguments builds concrete arguments by passing each effective generic parameter
 * through the substitutor. Adding attributes produces a new instance instead of changing this one.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Is used for `types` like `let x: SomeClass` (but not `SomeClass.Type`).
 */
public class SwiftImmediateClassType extends SwiftClassTypeImpl {

    /**
     * Type symbol this type stands for; getReferenceName returns its name.
     */
    @NotNull
    private SwiftTypeSymbol mySymbol;

    /**
     * Maps the symbol's generic parameters to concrete types; when it is the EMPTY instance,
     * getGenericArguments returns no arguments.
     */
    @NotNull
    private SwiftSubstitutor mySubstitutor;

    @Nullable
    private SwiftMemberSymbol myContext;

    @NotNull
    private SwiftAttributesInfo myAttributes;

    /**
     * Required for decoding while de-serialization.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public SwiftImmediateClassType() {
        // does nothing
    }

    public SwiftImmediateClassType(
            @NotNull SwiftTypeSymbol symbol,
            @NotNull SwiftSubstitutor substitutor,
            @Nullable SwiftMemberSymbol context,
            @NotNull SwiftAttributesInfo attributes
    ) {
        // Flags any symbol whose declaration kind is an extension declaration.
        OCLog.LOG.assertTrue(symbol.getDeclarationKind() != SwiftDeclarationKind.extensionDeclaration);

        mySymbol = symbol;
        mySubstitutor = substitutor;
        myContext = context;
        myAttributes = attributes;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitImmediateClassType(this);
    }

    @NotNull
    @Override
    public SwiftSymbolResult<SwiftTypeSymbol> advancedResolve() {
        // Always reports a valid result paired with the stored substitutor, since the symbol is
        // fixed at construction.
        return SwiftSymbolResult.create(mySymbol, mySubstitutor, SwiftResolveResult.Validity.VALID);
    }

    @Nullable
    @Override
    public SwiftTypeSymbol resolveToSymbol() {
        return mySymbol;
    }

    @Override
    @NotNull
    public List<SwiftType> getGenericArguments() {
        // A reference comparison with EMPTY skips the walk over generic parameters when nothing is
        // substituted.
        if (mySubstitutor == SwiftSubstitutor.EMPTY) return Collections.emptyList();

        List<SwiftGenericParameterSymbol> generics = mySymbol.getEffectiveGenericParameters();
        if (generics.isEmpty()) return Collections.emptyList();

        List<SwiftType> result = new ArrayList<>();
        for (SwiftGenericParameterSymbol generic : generics) {
            SwiftType t = mySubstitutor.substitute(generic);
            // One unknown argument discards the whole list. For parameters T and U, with T mapped
            // to Int and U giving UNKNOWN, the result is empty rather than [Int].
            if (t == UNKNOWN) {
                return Collections.emptyList();
            }

            result.add(t);
        }
        return result;
    }

    @Nullable
    @Override
    public SwiftMemberSymbol getContext() {
        return myContext;
    }

    @NotNull
    @Override
    public SwiftAttributesInfo getAttributes() {
        return myAttributes;
    }

    @NotNull
    @Override
    public String getReferenceName() {
        return mySymbol.getName();
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        return SwiftTypeUtil.resolveClassType(this);
    }

    @NotNull
    @Override
    public SwiftImmediateClassType attachAttributes(@NotNull SwiftAttributesInfo attributes) {
        // Builds a copy that merges the new attributes into the current ones via plus, keeping the
        // symbol, substitutor and context.
        return new SwiftImmediateClassType(mySymbol, mySubstitutor, myContext, myAttributes.plus(attributes));
    }
}
