/*
 * Ranks two accessible type-symbol results, answering from result1's side. The checks run in a
 * fixed order and the first one that tells the results apart decides. The order is ObjC versus
 * non-ObjC symbol, then associatedType versus any other kind, then whether both contexts are
 * types, then generic parameters in the same context, and last inheritance between the contexts
 * through SwiftInheritanceService. If none decides, the result is Equal.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeFilteringStrategy extends SwiftAccessControlFilteringStrategy<SwiftTypeSymbol> {

  public SwiftTypeFilteringStrategy(@NotNull SwiftContext context) {
    super(context);
  }

  @NotNull
  @Override
  public Dominance compareAccessibleResults(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> result1,
                                            @NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> result2, @NotNull ResolveState validity) {
    SwiftTypeSymbol symbol1 = result1.getSymbol();
    SwiftTypeSymbol symbol2 = result2.getSymbol();
    final boolean objC1 = symbol1 instanceof SwiftObjcTypeSymbol;
    final boolean objC2 = symbol2 instanceof SwiftObjcTypeSymbol;
    // A SwiftObjcTypeSymbol loses to a symbol that is not one. For an ObjC class versus a Swift
    // struct, this returns Less with the ObjC symbol first and More when the two are swapped. If
    // both or neither are ObjC, the checks continue.
    if (objC1 && !objC2) {
      return Dominance.Less;
    }
    if (!objC1 && objC2) {
      return Dominance.More;
    }

    SwiftDeclarationKind kind1 = symbol1.getDeclarationKind();
    SwiftDeclarationKind kind2 = symbol2.getDeclarationKind();
    // These flags are true only for the associatedType kind; a symbol of any other kind overrides
    // an associated type.
    boolean isTypeAlias1 = kind1 == SwiftDeclarationKind.associatedType;
    boolean isTypeAlias2 = kind2 == SwiftDeclarationKind.associatedType;

    if (!isTypeAlias1 && isTypeAlias2) return Dominance.Overrides;
    else if (isTypeAlias1 && !isTypeAlias2) return Dominance.IsOverridden;

    SwiftTypeSymbol place1 = getContext(symbol1);
    SwiftTypeSymbol place2 = getContext(symbol2);
    // If either context is missing or is not a type symbol, the two results cannot be ranked.
    if (place1 == null || place2 == null) {
      return Dominance.Incompatible;
    }


    if (place1.equals(place2)) {
      // Within one context, a generic parameter shadows a symbol of any other kind. When both or
      // neither are generic parameters, the decision falls through to the inheritance checks.
      if (kind1 == SwiftDeclarationKind.genericParameter && kind2 != SwiftDeclarationKind.genericParameter) {
        return Dominance.Shadows;
      }
      if (kind1 != SwiftDeclarationKind.genericParameter && kind2 == SwiftDeclarationKind.genericParameter) {
        return Dominance.IsShadowed;
      }
    }

    SwiftInheritanceService service = SwiftInheritanceService.getInstance(getContext());
    // If checkInheritorOrSelf(place1, place2) holds, result1 is the shadowed one; the mirrored
    // call makes it the shadowing one. The first test wins, so when both hold, IsShadowed is
    // returned.
    if (service.checkInheritorOrSelf(place1, place2)) return Dominance.IsShadowed;
    if (service.checkInheritorOrSelf(place2, place1)) return Dominance.Shadows;

    return Dominance.Equal;
  }

  @Nullable
  private static SwiftTypeSymbol getContext(@NotNull SwiftTypeSymbol symbol) {
    SwiftMemberSymbol context = symbol.getContext();
    return context instanceof SwiftTypeSymbol ? (SwiftTypeSymbol)context : null;
  }
}
