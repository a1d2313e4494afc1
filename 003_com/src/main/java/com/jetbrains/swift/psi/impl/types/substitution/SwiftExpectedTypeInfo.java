/*
 * Pairs an expected type with a variance and checks candidate types against it. accepts does the
 * check for one expectation. The static helpers run it across a list and succeed when any entry
 * matches, so an empty list always fails. isAssignableAsFunctionImage checks a function type by
 * its image rather than the whole type. UNKNOWN_INFO stands for an invariant unknown type when no
 * single expectation applies.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SwiftExpectedTypeInfo {

  /**
   * Fallback returned by extractSingleInfo when the list does not hold exactly one entry.
   */
  public static final SwiftExpectedTypeInfo UNKNOWN_INFO = new SwiftExpectedTypeInfo(SwiftType.UNKNOWN, SwiftCovariance.invariant);

  @NotNull
  private final SwiftType myType;

  @NotNull
  private final SwiftCovariance myCovariance;

  protected SwiftExpectedTypeInfo(@NotNull SwiftType type, @NotNull SwiftCovariance covariance) {
    myType = type;
    myCovariance = covariance;
  }

  @NotNull
  public static SwiftExpectedTypeInfo of(@NotNull SwiftType type, @NotNull SwiftCovariance covariance) {
    return new SwiftExpectedTypeInfo(type, covariance);
  }

  @NotNull
  public static SwiftExpectedTypeInfo covariant(@NotNull SwiftType type) {
    return new SwiftExpectedTypeInfo(type, SwiftCovariance.covariant);
  }


  @NotNull
  public static SwiftExpectedTypeInfo contravariant(@NotNull SwiftType type) {
    return new SwiftExpectedTypeInfo(type, SwiftCovariance.contravariant);
  }

  @NotNull
  public static SwiftExpectedTypeInfo invariant(@NotNull SwiftType type) {
    return new SwiftExpectedTypeInfo(type, SwiftCovariance.invariant);
  }

  /**
   * For covariant, the candidate must accept myType as assignable: with a covariant expectation of
   * Int, a candidate passes if Int is assignable to it. Contravariant reverses this, and
   * invariant, the default branch, needs equality in the context.
   */
  public boolean accepts(@NotNull SwiftType type, @NotNull SwiftContext context) {
    return switch (myCovariance) {
      case covariant -> type.isAssignableFrom(myType, context);
      case contravariant -> myType.isAssignableFrom(type, context);
      default -> type.equalsInContext(myType, context);
    };
  }

  @NotNull
  public SwiftCovariance getCovariance() {
    return myCovariance;
  }

  @NotNull
  public SwiftType getType() {
    return myType;
  }

  /** The type symbol of the expected type when it names a class, struct, enum or protocol. */
  @org.jetbrains.annotations.Nullable
  public com.jetbrains.swift.symbols.SwiftTypeSymbol getExpectedClassSymbol() {
    return com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.resolveClassTypeSymbol(myType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SwiftExpectedTypeInfo)) return false;
    SwiftExpectedTypeInfo that = (SwiftExpectedTypeInfo)o;
    // Both covariance and type must match, so the same type under two variances counts as two
    // different expectations.
    return getCovariance().equals(that.getCovariance()) && getType().equals(that.getType());
  }

  @Override
  public int hashCode() {
    // Hashes only the type, which stays consistent with equals because equal instances share a
    // type; infos differing only in covariance collide.
    return getType().hashCode();
  }

  /**
   * Checks if {@code type} is assignable to any of expected types.
   */
  public static boolean isAssignable(@NotNull List<SwiftExpectedTypeInfo> expected, @NotNull SwiftType type, @NotNull SwiftContext context) {
    return expected.stream().anyMatch(it -> it.accepts(type, context));
  }

  public static boolean isAssignableAsFunctionImage(@NotNull List<SwiftExpectedTypeInfo> expected,
                                                    @NotNull SwiftSymbolResult<? extends SwiftSymbol> symbolResult,
                                                    @NotNull SwiftPlace context) {
    // Applies the result's substitutor to the symbol's declared type before checking; a symbol
    // without a type never matches.
    SwiftType originalType = symbolResult.getSymbol().getSwiftType();
    if (originalType == null) return false;
    SwiftType type = symbolResult.getSubstitutor().substitute(originalType);
    return isAssignableAsFunctionImage(expected, symbolResult.getSymbol(), type, context);
  }

  public static boolean isAssignableAsFunctionImage(@NotNull List<SwiftExpectedTypeInfo> expected,
                                                    @NotNull SwiftSymbol symbol,
                                                    @NotNull SwiftType type,
                                                    @NotNull SwiftContext context) {
    boolean isTypeOf = SwiftResolveUtil.isTypeOfSymbol(symbol);
    return expected.stream().anyMatch(it -> {
      // A type-of symbol matches any expectation whose type converts to a metatype, whatever its
      // covariance.
      if (isTypeOf && SwiftTypeUtilKt.asMetaType(it.getType()) != null) return true;
      // Otherwise only contravariant expectations count, and accepts checks the function's image,
      // not the whole function type; a non-function type fails.
      return type instanceof SwiftFunctionType &&
             it.getCovariance() == SwiftCovariance.contravariant &&
             it.accepts(((SwiftFunctionType)type).getImage(), context);
    });
  }

  @NotNull
  public static SwiftExpectedTypeInfo extractSingleInfo(@NotNull List<SwiftExpectedTypeInfo> expectedTypes) {
    // An empty list or an ambiguous one, such as two entries, becomes UNKNOWN_INFO rather than
    // picking one entry.
    return expectedTypes.size() == 1 ? expectedTypes.get(0) : UNKNOWN_INFO;
  }

  @Override
  @NonNls
  @NotNull
  public String toString() {
    String prefix = "";
    // Prefixes mark the variance: out for covariant, in for contravariant, == for invariant, so a
    // covariant Int prints as out Int.
    switch (myCovariance) {
      case covariant:
        prefix = "out ";
        break;
      case contravariant:
        prefix = "in ";
        break;
      case invariant:
        prefix = "== ";
    }
    return prefix + myType;
  }
}
