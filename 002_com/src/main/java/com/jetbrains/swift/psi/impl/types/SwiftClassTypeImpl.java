/*
 * Implements assignability, equality and hashing for named Swift types by resolving them to type
 * symbols with substitutors. Each check first defers to resolveType() when that yields a different
 * type, then works on the resolved symbol. Assignability tests inheritance and compares generic
 * arguments through a substitution cache. Equality requires the same symbol object and equal
 * substituted generic parameters or protocol associated types. Subclasses supply advancedResolve
 * and can use doResolve to narrow a reference's result to type symbols.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutionCache;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftClassTypeImpl implements SwiftClassType {

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitClassType(this);
  }

  @Nullable
  @Override
  public SwiftTypeSymbol resolveToSymbol() {
    return advancedResolve().getSymbol();
  }

  @Override
  public boolean isAssignableFrom(@NotNull SwiftType type, @Nullable PsiElement context) {
    SwiftType thisResolved = resolveType();
    // When resolveType() yields a different type, that type answers instead, so the rest of this
    // method runs only on types that resolve to themselves.
    if (thisResolved != this) {
      return thisResolved.isAssignableFrom(type, context);
    }

    final SwiftSymbolResult<? extends SwiftTypeSymbol> myResolveResult = advancedResolve();
    // An unresolved target accepts nothing, not even a soft type, because this check comes before
    // normalisation.
    if (!myResolveResult.isValidResult()) return false;
    final SwiftTypeSymbol mySymbol = myResolveResult.getSymbol();
    Project project = mySymbol.getProject();
    assert project != null;

    type = SwiftTypeUtil.normalize(type);
    if (type instanceof SwiftSoftType) {
      return true;
    }
    // nil is accepted only when this type's symbol inherits from the nil-literal-convertible type
    // that the common class names give for the symbol.
    if (type == SwiftType.NIL) {
      return SwiftTypeUtil.isInheritorOf(mySymbol, SwiftCommonClassNames.getInstance(mySymbol)
        .getSwiftNilLiteralConvertible(), context, project);
    }

    // A protocol composition fits if this protocol accepts any one of its members. If none does,
    // the composition is rejected at the next check because it is not a class type.
    if (type instanceof SwiftProtocolCompositionType && checkProtocolComposition(myResolveResult, (SwiftProtocolCompositionType)type, context)) {
      return true;
    }

    if (!(type instanceof SwiftClassType)) {
      return false;
    }

    return checkClassType(myResolveResult, (SwiftClassType)type, context);
  }

  private boolean checkProtocolComposition(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> myResolveResult,
                                           @NotNull SwiftProtocolCompositionType type,
                                           @Nullable PsiElement context) {
    // Only a protocol target can accept a composition.
    if (myResolveResult.getSymbol().getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration) return false;

    for (SwiftClassType protocol : type.getProtocols()) {
      SwiftType normalized = SwiftTypeUtil.normalize(protocol);
      // Members are normalised first, and members that do not normalise to class types are
      // skipped.
      if (normalized instanceof SwiftClassType && checkClassType(myResolveResult, (SwiftClassType)normalized, context)) {
        return true;
      }
    }

    return false;
  }

  private boolean checkClassType(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> myResolveResult,
                                 @NotNull SwiftClassType normalizedType,
                                 @Nullable PsiElement context) {
    SwiftSymbolResult<? extends SwiftTypeSymbol> otherResolveResult = normalizedType.advancedResolve();
    if (!otherResolveResult.isValidResult()) return false;

    final SwiftTypeSymbol mySymbol = myResolveResult.getSymbol();
    final SwiftTypeSymbol otherSymbol = otherResolveResult.getSymbol();
    assert otherSymbol != null;

    // When this type is a generic parameter, its single super type decides; with none or several,
    // the two types must be equal. For example, T constrained only to P, given a source U
    // constrained only to Q, asks whether P accepts Q.
    if (mySymbol instanceof SwiftGenericSymbol) {
      if (otherSymbol instanceof SwiftGenericSymbol) {
        // a generic parameter with a single super type is compared through that type
        List<SwiftClassType> superTypes = otherSymbol.getSuperTypes();
        if (superTypes.size() == 1) {
          normalizedType = superTypes.get(0);
        }
      }

      List<SwiftClassType> superTypes = mySymbol.getSuperTypes();
      if (superTypes.size() == 1) {
        return superTypes.get(0).isAssignableFrom(normalizedType, context);
      }
      return this.equals(normalizedType);
    }

    // Outside generics, the source symbol must be this symbol or inherit from it. The only
    // exception is the pair that isAnyClassAndAClass reports.
    if (!SwiftTypeUtil.checkInheritorOrSelf(mySymbol, otherSymbol, context)) {
      if (SwiftResolveUtil.isAnyClassAndAClass(mySymbol, otherSymbol)) {
        return true;
      }
      return false;
    }

    SwiftSubstitutor otherSubstitutor = otherResolveResult.getSubstitutor();
    SwiftSubstitutor mySubstitutor = myResolveResult.getSubstitutor();
    // The cache derives, from the source's own substitutor, a substitutor for viewing the source
    // symbol as this symbol. Each of this symbol's generic parameters must then match what this
    // type's own substitutor gives.
    SwiftSubstitutor superSubstitutor =
      SwiftSubstitutionCache.getInstance(mySymbol.getProject()).get(otherSymbol, mySymbol, otherSubstitutor, context);
    for (SwiftGenericParameterSymbol symbol : mySymbol.getGenericParameters()) {
      SwiftType arg = superSubstitutor.substitute(symbol);
      SwiftType param = mySubstitutor.substitute(symbol);
      // A soft type on either side matches anything. For example, a parameter mapping to Int from
      // the source but to String here rejects, while Int against a soft type passes.
      if (!(arg instanceof SwiftSoftType) && !(param instanceof SwiftSoftType) && !arg.equals(param)) {
        return false;
      }
    }

    return true;
  }

  @NotNull
  protected SwiftSymbolResult<? extends SwiftTypeSymbol> doResolve(@NotNull SwiftTypeReference reference) {
    SwiftSymbolResult<? extends SwiftSymbol> result = reference.advancedResolve();
    // Narrows a reference's result to type symbols; any other symbol, or no symbol, becomes the
    // empty result.
    if (result.getSymbol() instanceof SwiftTypeSymbol) return (SwiftSymbolResult<? extends SwiftTypeSymbol>)result;
    return SwiftSymbolResult.empty();
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) return true;

    if (!(obj instanceof SwiftType)) return false;

    SwiftType thisResolved = resolveType();
    // Delegating whenever resolveType() differs mirrors hashCode, which delegates the same way.
    if (thisResolved != this) {
      return thisResolved.equals(obj);
    }
    final SwiftType otherResolvedType = ((SwiftType)obj).resolveType();

    if (!(otherResolvedType instanceof SwiftClassType)) return false;
    // An ellipsis type equals only another ellipsis type, even when both have the same symbol.
    if (this instanceof SwiftEllipsisType != otherResolvedType instanceof SwiftEllipsisType) return false;
    // Two Self types are equal without comparing their symbols.
    if (thisResolved instanceof SwiftSelfType && otherResolvedType instanceof SwiftSelfType) return true;

    final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = advancedResolve();
    final SwiftSymbolResult<? extends SwiftTypeSymbol> otherSymbolResult = ((SwiftClassType)otherResolvedType).advancedResolve();

    if (symbolResult == otherSymbolResult) return true;

    SwiftTypeSymbol symbol = symbolResult.getSymbol();
    SwiftTypeSymbol otherSymbol = otherSymbolResult.getSymbol();

    // Symbols are compared by identity, so distinct symbol objects never compare equal here.
    if (symbol != otherSymbol) return false;

    final SwiftSubstitutor substitutor = symbolResult.getSubstitutor();
    final SwiftSubstitutor otherSubstitutor = otherSymbolResult.getSubstitutor();

    // Protocols compare their associated types, and other symbols compare their generic
    // parameters; with none of either, matching symbols suffice. For example, two types of one
    // generic symbol whose parameter maps to Int and to String differ.
    if (symbol instanceof SwiftProtocolSymbol) {
      List<SwiftAssociatedTypeSymbol> associatedTypes = ((SwiftProtocolSymbol)symbol).getAssociatedTypes();
      for (SwiftAssociatedTypeSymbol associatedType : associatedTypes) {
        SwiftType substituted = substitutor.substitute(associatedType);
        SwiftType otherSubstituted = otherSubstitutor.substitute(associatedType);

        if (!substituted.equals(otherSubstituted)) return false;
      }
    }
    else {
      List<SwiftGenericParameterSymbol> generics = symbol.getGenericParameters();

      for (SwiftGenericParameterSymbol generic : generics) {
        SwiftType substituted = substitutor.substitute(generic);
        SwiftType otherSubstituted = otherSubstitutor.substitute(generic);

        if (!substituted.equals(otherSubstituted)) return false;
      }
    }
    return true;
  }

  @Override
  public final int hashCode() {
    SwiftType resolvedType = resolveType();
    if (resolvedType != this) {
      return resolvedType.hashCode();
    }

    SwiftTypeSymbol symbol = resolveToSymbol();
    // Generic arguments are left out of the hash, so types that differ only in them collide.
    // Without a symbol, the presentable text is hashed instead.
    return symbol != null ? symbol.hashCode() : getPresentableText().hashCode();
  }
}
