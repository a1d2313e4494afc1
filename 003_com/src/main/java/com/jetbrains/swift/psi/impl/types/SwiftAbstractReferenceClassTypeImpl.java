/*
 * Models a Swift class type that stands for a type reference. Resolution, generic arguments,
 * member context and the name are all read from the stored reference. `resolveType` returns the
 * object itself, because it is already a concrete class type, and visitors dispatch it as a
 * reference class type.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract reference class type / generic type invocations implementation
 */
public abstract class SwiftAbstractReferenceClassTypeImpl extends SwiftClassTypeImpl implements SwiftReferenceClassType {

    /**
     * Assigned only by the reference-taking constructor. The no-argument constructor leaves it
     * unset, so every getter here depends on a subclass assigning it before use.
     */
    @NotNull
    protected SwiftTypeReference myReference;

    public SwiftAbstractReferenceClassTypeImpl() {}

    public SwiftAbstractReferenceClassTypeImpl(@NotNull SwiftTypeReference reference) {
        myReference = reference;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitReferenceClassType(this);
    }

    @NotNull
    @Override
    public SwiftTypeReference getReference() {
        return myReference;
    }

    @NotNull
    @Override
    public SwiftResolveResult<? extends SwiftTypeSymbol> advancedResolve() {
        // Resolution goes through the inherited `doResolve` with this reference, so resolving the
        // type and resolving its reference follow the same path.
        return doResolve(myReference);
    }

    @NotNull
    @Override
    public List<SwiftType> getGenericArguments() {
        // Only the arguments written explicitly on the reference are returned, not ones that could
        // be inferred.
        return myReference.getExplicitGenericArguments();
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        return this;
    }

    @Nullable
    @Override
    public SwiftMemberSymbol getContext() {
        return myReference.getMemberContext();
    }

    @NotNull
    @Override
    public String getReferenceName() {
        // The name is the reference's source text, so a reference written with arguments may
        // include them.
        return myReference.getText();
    }
}
