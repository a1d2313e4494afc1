/*
 * Decides which of two type symbol results with the same name dominates the other during
 * resolution. Results with different names are incompatible. A typealias dominates an associated
 * type. For two typealiases, inheritance between their containing types decides, and otherwise the
 * pair is equal.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeFilteringStrategy extends SwiftComparingFilteringStrategy<SwiftTypeSymbol> {
  /**
   * Passed to each inheritance check between containing types; may be null.
   */
  @Nullable
  private final PsiElement myContext;

  public SwiftTypeFilteringStrategy(@Nullable PsiElement context) {
    myContext = context;
  }

  @NotNull
  @Override
  protected Dominance compare(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult1,
                              @NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult2,
                              boolean validResults) {
    SwiftTypeSymbol symbol1 = symbolResult1.getSymbol();
    SwiftTypeSymbol symbol2 = symbolResult2.getSymbol();

    // With different names, neither result can replace the other, so both are reported as
    // incompatible.
    if (!symbol1.getName().equals(symbol2.getName())) {
      return Dominance.incompatible;
    }

    SwiftDeclarationKind kind1 = symbol1.getDeclarationKind();
    SwiftDeclarationKind kind2 = symbol2.getDeclarationKind();
    // The check is directional, so both orders are tried: typealias against associatedType gives
    // overrides, and the reverse gives isOverridden.
    if (overrides(kind1, kind2)) {
      return Dominance.overrides;
    }
    if (overrides(kind2, kind1)) {
      return Dominance.isOverridden;
    }

    //protocol A.P1 typealias may override protocol B.P1 typealias in the case A inherits from B
    if (kind1 != SwiftDeclarationKind.typeAlias || kind2 != SwiftDeclarationKind.typeAlias) return Dominance.equal;
    SwiftTypeSymbol containingTypeSymbol1 = symbol1.getContainingTypeSymbol();
    SwiftTypeSymbol containingTypeSymbol2 = symbol2.getContainingTypeSymbol();
    // A typealias that is not a member of a type has no inheritance to compare.
    if (containingTypeSymbol1 == null || containingTypeSymbol2 == null) return Dominance.equal;
    // When the first containing type passes checkInheritorOrSelf against the second, the first
    // result is reported as overridden. The reversed check below reports it as overriding.
    if (SwiftSearchUtil.checkInheritorOrSelf(containingTypeSymbol1, containingTypeSymbol2, myContext)){
      return Dominance.isOverridden;
    }
    if (SwiftSearchUtil.checkInheritorOrSelf(containingTypeSymbol2, containingTypeSymbol1, myContext)){
      return Dominance.overrides;
    }
    return Dominance.equal;
  }

  /**
   * True only for the pair (typeAlias, associatedType). For example, (associatedType, typeAlias)
   * and (typeAlias, typeAlias) both give false.
   */
  private static boolean overrides(SwiftDeclarationKind kind1, SwiftDeclarationKind kind2) {
    // A typealias declaration can specify an implementation
    // for an associated type requirement in a protocol.
    return kind1 == SwiftDeclarationKind.typeAlias &&
           kind2 == SwiftDeclarationKind.associatedType;
  }
}
