/*
 * Declares how Swift generic parameters, associated type names and a Self type are mapped to
 * concrete types, with default methods that choose an overload. The SwiftTypeObject overload sends
 * function domain types to their own overload and treats everything else as SwiftType. The
 * place-aware overload uses the substitutor returned by setSelves(null) inside extensions of
 * protocols, and the full substitutor elsewhere. EMPTY is the shared default, and KEY also yields
 * it when nothing is stored.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.KeyWithDefaultValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSubstitutor {
  SwiftSubstitutor EMPTY = EmptySubstitutor.INSTANCE;
  /**
   * Because EMPTY is the key's default, a holder with no stored substitutor yields EMPTY instead
   * of null.
   */
  Key<SwiftSubstitutor> KEY = KeyWithDefaultValue.create("SWIFT_SUBSTITUTOR", EMPTY);

  @NotNull
  default SwiftTypeObject substitute(@NotNull SwiftTypeObject type) {
    // The function domain check must come first, because any other type object is cast to
    // SwiftType and one that is neither throws ClassCastException.
    if (type instanceof SwiftFunctionDomainType) {
      return substitute((SwiftFunctionDomainType)type);
    }
    return substitute((SwiftType)type);
  }

  @NotNull
  SwiftType substitute(@NotNull SwiftType type);

  @NotNull
  default SwiftFunctionType substitute(@NotNull SwiftFunctionType type, @Nullable PsiElement place) {
    return (SwiftFunctionType)substitute((SwiftType)type, place);
  }

  @NotNull
  default SwiftType substitute(@NotNull SwiftType type, @Nullable PsiElement place) {
    SwiftTypeSymbol self = getSelf();
    // Both parts must hold: self or the parameter self is a protocol symbol, and the nearest
    // enclosing SwiftTypeDeclaration of place is an extension. A null place, or one inside a
    // struct, takes the plain substitute branch.
    if ((self instanceof SwiftProtocolSymbol || getParameterSelf() instanceof SwiftProtocolSymbol) &&
        PsiTreeUtil.getParentOfType(place, SwiftTypeDeclaration.class) instanceof SwiftExtensionDeclaration) {
      // inside an extension, a protocol "Self" is not substituted
      type = setSelves(null).substitute(type);
    }
    else {
      type = substitute(type);
    }
    return type;
  }

  /**
   * Substitutes all parameters with their types.
   *
   * @param type a type to substitute.
   * @return substituted type.
   */
  @NotNull
  SwiftFunctionDomainType substitute(@NotNull SwiftFunctionDomainType type);

  @NotNull
  SwiftType substitute(@NotNull SwiftGenericSymbol genericSymbol);

  @Nullable
  SwiftTypeSymbol getSelf();

  @Nullable
  SwiftTypeSymbol getParameterSelf();

  @Nullable
  SwiftType getSubstitution(@NotNull SwiftGenericSymbol symbol);

  @Nullable
  SwiftType getSubstitution(@NotNull String associatedName);

  @NotNull
  Map<SwiftGenericParameterSymbol, SwiftType> getSubstitutionMap();

  @NotNull
  Map<String, SwiftType> getAssociatedTypeSubstitutionMap();

  @NotNull
  SwiftSubstitutor put(@NotNull SwiftGenericSymbol symbol, @NotNull SwiftType type);

  @NotNull
  SwiftSubstitutor setSelf(@Nullable SwiftTypeSymbol self);

  @NotNull
  SwiftSubstitutor setParameterSelf(@Nullable SwiftTypeSymbol self);

  @NotNull
  SwiftSubstitutor setSelves(@Nullable SwiftTypeSymbol self);
}
