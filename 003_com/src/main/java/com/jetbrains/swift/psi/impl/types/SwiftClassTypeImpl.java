/*
 * Gives Swift nominal class types value equality and hashing by resolving them to type symbols and
 * comparing their generic arguments. A type that resolves to a different type hands equals and
 * hashCode to that resolved type. Otherwise two types are equal when they resolve to the same
 * symbol and their substitutors map each generic parameter to equal types; for a protocol, each
 * associated type is compared instead. Unresolved reference types fall back to comparing their
 * references.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftClassTypeImpl extends SwiftTypeObjectBase implements SwiftClassType {
    @Override
    @Nullable
    public SwiftTypeSymbol resolveToSymbol() {
        // Delegates to advancedResolve, so this is the same symbol that equals and hashCode work
        // from.
        return advancedResolve().getSymbol();
    }

    @NotNull
    protected SwiftResolveResult<? extends SwiftTypeSymbol> doResolve(@NotNull final SwiftTypeReference reference) {
        SwiftResolveResult<? extends SwiftSymbol> r = reference.advancedResolve();
        // A resolution to any symbol that is not a SwiftTypeSymbol, or no resolution at all (null
        // symbol), becomes an empty result, so callers only ever see type symbols.
        return r.getSymbol() instanceof SwiftTypeSymbol ? (SwiftSymbolResult<? extends SwiftTypeSymbol>) r : SwiftResolveResult.empty();
    }

    @Override
    public boolean equals(Object _other) {
        if (_other == this) return true;
        if (!(_other instanceof SwiftType)) return false;
        // UNKNOWN never equals a class type, even though it is a SwiftType.
        if (_other == UNKNOWN) return false;
        final SwiftType thisResolved = resolveType();
        // Hand off to the resolved type so equality agrees with hashCode, which delegates the same
        // way.
        if (thisResolved != this) {
            return thisResolved.equals(_other);
        }
        final SwiftType other = ((SwiftType)_other).resolveType();
        if (!(other instanceof SwiftClassType)) return false;
        // A variadic type never equals a non-variadic one, even when both resolve to the same
        // symbol.
        if ((this instanceof SwiftEllipsisType) != (other instanceof SwiftEllipsisType)) return false;

        // Self types match only other Self types, without any symbol comparison.
        if (thisResolved instanceof SwiftSelfType) return other instanceof SwiftSelfType;
        if (other instanceof SwiftSelfType) return false;

        final SwiftResolveResult<? extends SwiftTypeSymbol> thisResolveResult = advancedResolve();
        final SwiftResolveResult<? extends SwiftTypeSymbol> otherResolveResult = ((SwiftClassType)other).advancedResolve();

        SwiftTypeSymbol thisSymbol = thisResolveResult.getSymbol();
        SwiftTypeSymbol otherSymbol = otherResolveResult.getSymbol();
        // Symbols are compared by identity, not by equals.
        if (thisSymbol != otherSymbol) return false;
        // Both sides are unresolved here, and only two reference class types can still match, by
        // their references; this uses the raw argument _other, not its resolved form.
        if (thisSymbol == null) {
            if (this instanceof SwiftReferenceClassType && _other instanceof SwiftReferenceClassType) {
                return ((SwiftReferenceClassType)this).getReference().equals(((SwiftReferenceClassType)_other).getReference());
            }
            return false;
        }
        // The very same result object carries the same substitutor, so comparing arguments would
        // add nothing.
        if (thisResolveResult == otherResolveResult) return true;

        SwiftSubstitutor thisSubstitutor = thisResolveResult.getSubstitutor();
        SwiftSubstitutor otherSubstitutor = otherResolveResult.getSubstitutor();
        // For protocols the arguments are associated types: two protocol types with one associated
        // type Element are equal only if both substitutors map Element to equal types.
        if (thisSymbol instanceof SwiftProtocolSymbol) {
            final List<SwiftAssociatedTypeSymbol> associatedTypes = ((SwiftProtocolSymbol)thisSymbol).getAssociatedTypes();
            for (SwiftAssociatedTypeSymbol associatedType : associatedTypes) {
                final SwiftType thisType = thisSubstitutor.substitute(associatedType);
                final SwiftType otherType = otherSubstitutor.substitute(associatedType);
                if (!thisType.equals(otherType)) return false;
            }
        }
        else {
            // For example, Array<Int> and Array<String> share the symbol but fail here, because
            // the one generic parameter substitutes to Int on one side and String on the other.
            List<SwiftGenericParameterSymbol> generics = SwiftSubstitutionUtil.collectGenerics(thisSymbol, true);
            for (SwiftGenericParameterSymbol generic : generics) {
                final SwiftType thisType = thisSubstitutor.substitute(generic);
                final SwiftType otherType = otherSubstitutor.substitute(generic);
                if (!thisType.equals(otherType)) return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors the delegation in equals. Generic arguments are not hashed, so types that differ
        // only in arguments share a hash, which stays consistent with equals. Unresolved types
        // hash by their presentable text.
        final SwiftType type = resolveType();
        if (type != this) {
            return type.hashCode();
        }
        final SwiftTypeSymbol resolved = resolveToSymbol();
        return resolved != null ? resolved.hashCode() : getPresentableText().hashCode();
    }
}
