/*
 * Describes the outcome of resolving a Swift reference: the symbol found (possibly null), the
 * substitutor that goes with it, whether it was reached from a static context, and a Validity
 * verdict. Default helpers derive validity and accessibility from that verdict and narrow a result
 * to SwiftSymbolResult, returning null when the type check or the verdict check fails. Validity
 * pairs two flags on each constant, and merge folds two verdicts into one by a fixed precedence.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.psi.ResolveResult;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of the symbol resolution.
 */
public interface SwiftResolveResult<T extends SwiftSymbol> extends ResolveResult {
  /**
   * The array has zero length, so one shared instance can serve every caller.
   */
  @SuppressWarnings("rawTypes")
  SwiftResolveResult[] EMPTY_ARRAY = new SwiftSymbolResult[0];

  @Nullable
  T getSymbol();

  /** The symbol, so that Kotlin code can destructure a result: `{ (symbol) -> ... }`. */
  default @Nullable T component1() {
    return getSymbol();
  }

  @NotNull
  SwiftSubstitutor getSubstitutor();

  @NotNull
  Validity getValidity();

  default boolean isValidResult() {
    return getValidity().isValid();
  }

  default boolean isAccessible() {
    return !getValidity().isInaccessible();
  }

  boolean isInStaticContext();

  default @Nullable SwiftSymbolResult<T> asSymbolResult() {
    return this instanceof SwiftSymbolResult ? (SwiftSymbolResult<T>)this : null;
  }

  /**
   * A null symbol fails isInstance, so a result without a symbol yields null even when it is a
   * SwiftSymbolResult.
   */
  default <S extends SwiftSymbol> @Nullable SwiftSymbolResult<S> asSymbolResult(@NotNull Class<S> clazz) {
    //noinspection unchecked
    return this instanceof SwiftSymbolResult && clazz.isInstance(getSymbol()) ? (SwiftSymbolResult<S>)this : null;
  }

  /**
   * Returns null for a result that is not a symbol result and for an invalid one, such as one
   * marked NOT_CALLABLE.
   */
  default @Nullable SwiftSymbolResult<T> asValidSymbolResult() {
    SwiftSymbolResult<T> result = asSymbolResult();
    return result != null && result.isValidResult() ? result : null;
  }

  default @Nullable SwiftSymbolResult<T> asAccessibleSymbolResult() {
    SwiftSymbolResult<T> result = asSymbolResult();
    return result != null && result.isAccessible() ? result : null;
  }

  @SuppressWarnings("unchecked")
  static <T extends SwiftSymbol> @NotNull SwiftResolveResult<T> empty() {
    // The cast through the raw type lets one singleton stand for an empty result of any symbol
    // type.
    return (SwiftResolveResult<T>)(SwiftResolveResult)SwiftEmptyResolveResult.INSTANCE;
  }

  enum Validity {
    /**
     * The first flag is validity and the second is accessibility. NOT_CALLABLE_WITHOUT_UNWRAPPING
     * still counts as valid, and NOT_CALLABLE_AND_INACCESSIBLE is the only constant with both
     * flags false.
     */
    VALID(true, true),
    INACCESSIBLE(true, false),
    INACCESSIBLE_SETTER(true, false),
    INACCESSIBLE_DYNAMIC_PROPERTY(true, false),
    INACCESSIBLE_DYNAMIC_PROPERTY_SETTER(true, false),
    NOT_CALLABLE(false, true),
    NOT_CALLABLE_AND_INACCESSIBLE(false, false),
    NOT_CALLABLE_WITHOUT_UNWRAPPING(true, true),
    PROPERTY_WRAPPER_OR_RESULT_BUILDER_ATTRIBUTE_EXPECTED(false, true),
    PROJECTING_WRAPPER_EXPECTED(false, true),
    LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE(false, true),
    LOCAL_VARIABLE_USED_BEFORE_DECLARATION(false, true),
    LOCAL_VARIABLE_CAPTURED_BEFORE_DECLARATION(false, true),
    INVALID(false, true);

    private final boolean myIsValid;
    private final boolean myIsAccessible;

    Validity(boolean valid, boolean accessible) {
      myIsValid = valid;
      myIsAccessible = accessible;
    }

    public boolean isValid() {
      return myIsValid;
    }

    public boolean isInaccessible() {
      return !myIsAccessible;
    }

    public Validity merge(@NotNull Validity other) {
      // INVALID absorbs any other verdict, on whichever side it appears.
      if (this == INVALID || other == INVALID) {
        return INVALID;
      }

      boolean isInaccessible = this.isInaccessible() || other.isInaccessible();
      if (isInaccessible) {
        // When either side is inaccessible, the dynamic-property setter, dynamic-property and
        // setter kinds win in that order. For example, INACCESSIBLE_SETTER merged with
        // NOT_CALLABLE gives INACCESSIBLE_SETTER.
        if (this == INACCESSIBLE_DYNAMIC_PROPERTY_SETTER || other == INACCESSIBLE_DYNAMIC_PROPERTY_SETTER) {
          return INACCESSIBLE_DYNAMIC_PROPERTY_SETTER;
        }
        else if (this == INACCESSIBLE_DYNAMIC_PROPERTY || other == INACCESSIBLE_DYNAMIC_PROPERTY) {
          return INACCESSIBLE_DYNAMIC_PROPERTY;
        }
        else if (this == INACCESSIBLE_SETTER || other == INACCESSIBLE_SETTER) {
          return INACCESSIBLE_SETTER;
        }

        // Next, a not-callable kind on either side gives NOT_CALLABLE_AND_INACCESSIBLE, as
        // INACCESSIBLE merged with NOT_CALLABLE does. Any other pair gives INACCESSIBLE.
        if (this == NOT_CALLABLE || other == NOT_CALLABLE ||
            this == NOT_CALLABLE_AND_INACCESSIBLE || other == NOT_CALLABLE_AND_INACCESSIBLE ||
            this == NOT_CALLABLE_WITHOUT_UNWRAPPING || other == NOT_CALLABLE_WITHOUT_UNWRAPPING) {
          return NOT_CALLABLE_AND_INACCESSIBLE;
        }
        else {
          return INACCESSIBLE;
        }
      } else {
        // When both sides are accessible, VALID yields the other side and otherwise the receiver
        // wins, so the merge is not symmetric.
        // NOT_CALLABLE.merge(LOCAL_VARIABLE_USED_BEFORE_DECLARATION) gives NOT_CALLABLE, while the
        // reverse call gives LOCAL_VARIABLE_USED_BEFORE_DECLARATION.
        return this == VALID ? other : this;
      }
    }
  }
}
