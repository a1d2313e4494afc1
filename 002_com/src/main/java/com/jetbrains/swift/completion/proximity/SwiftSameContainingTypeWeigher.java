/*
 * Ranks Swift completion candidates by how close their containing type is to the type at the
 * completion position. A member of exactly that type scores 2, and a member whose type is linked
 * to it through an extension of the same base type scores 1. Any other member with a resolvable
 * type scores 0. The location's type is resolved once per ProximityLocation through a lazy key and
 * reused for every candidate. It comes from the reference's qualifier type when there is one,
 * otherwise from the nearest enclosing type declaration.
 */
package com.jetbrains.swift.completion.proximity;

import com.intellij.openapi.util.NullableLazyKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.Weigher;
import com.intellij.psi.util.ProximityLocation;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceImpl;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Returns preference to
 * - symbols from the same type which contains location position
 * - symbols from the same base type
 */
public class SwiftSameContainingTypeWeigher extends Weigher<SwiftSymbol, ProximityLocation> {
  /**
   * Cached on the location, so weighing many candidates against one location resolves its type
   * only once; a null result is stored as well.
   */
  private static final NullableLazyKey<SwiftTypeSymbol, ProximityLocation> LOCATION_CONTAINING_TYPE_SYMBOL = NullableLazyKey.create(
    "locationContainingType", location -> findContainingTypeSymbol(location.getPosition())
  );

  @Override
  @Nullable
  public Comparable weigh(@NotNull SwiftSymbol symbol, @NotNull ProximityLocation location) {
    // Only members have a containing type to compare, so other symbols get null (no weight) rather
    // than 0.
    if (!(symbol instanceof SwiftMemberSymbol)) {
      return null;
    }
    SwiftTypeSymbol symbolContainingType = SwiftResolveUtil.findContainingTypeByContext(symbol.getContext());
    if (symbolContainingType == null) {
      return null;
    }
    SwiftTypeSymbol locationContainingType = LOCATION_CONTAINING_TYPE_SYMBOL.getValue(location);
    if (locationContainingType == null) {
      return null;
    }
    // Identity comparison: the candidate must belong to the very same type symbol that encloses or
    // qualifies the position.
    if (locationContainingType == symbolContainingType) {
      return 2;
    }
    if (haveSameBaseType(locationContainingType, symbolContainingType)) {
      return 1;
    }
    else {
      return 0;
    }
  }

  /**
   * Unwraps an extension on either side to its base type, comparing after each step. Example:
   * location in `extension Foo`, symbol in `Foo` gives type1 = Foo == type2, so true. With two
   * extensions of Foo, the first unwrap yields Foo against an extension, which differs, and the
   * second unwrap makes both Foo. Two distinct plain types return false; superclasses are not
   * walked.
   */
  private static boolean haveSameBaseType(SwiftTypeSymbol type1, SwiftTypeSymbol type2) {
    if (type1 instanceof SwiftExtensionSymbol) {
      type1 =  ((SwiftExtensionSymbol)type1).getBaseTypeSymbol();
      if (type1 == type2) {
        return true;
      }
    }
    if (type2 instanceof SwiftExtensionSymbol) {
      type2 = ((SwiftExtensionSymbol)type2).getBaseTypeSymbol();
      if (type1 == type2) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static SwiftTypeSymbol findContainingTypeSymbol(@Nullable PsiElement position) {
    if (position == null) {
      return null;
    }
    // Only a position directly under a reference element (e.g. the identifier being completed in
    // `obj.fo`) yields a type; anything else gives null.
    final PsiElement context = position.getParent();
    if (!(context instanceof SwiftReferenceElement)) {
      return null;
    }
    SwiftReference ref = ((SwiftReferenceElement)context).getSwiftReference();
    SwiftType qualifierType = null;
    if (ref instanceof SwiftReferenceImpl) {
      qualifierType = ((SwiftReferenceImpl)ref).getQualifierType();
    }
    final SwiftTypeSymbol result;
    // For a qualified reference such as `obj.`, the qualifier's resolved class type decides.
    // Unqualified positions fall back to the strictly enclosing type declaration, skipping the
    // position itself.
    if (qualifierType != null) {
      result = SwiftTypeUtil.resolveClassTypeSymbol(qualifierType);
    }
    else {
      final SwiftTypeDeclaration containingType = PsiTreeUtil.getContextOfType(position, SwiftTypeDeclaration.class, true);
      result = containingType != null ? containingType.getSwiftSymbol() : null;
    }
    return result;
  }
}
