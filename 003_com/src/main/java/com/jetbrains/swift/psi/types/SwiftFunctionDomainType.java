/*
 * Models a function's parameter list as a sequence of parameter items, with checks for variadic
 * use and signature equality, and mapping of call arguments onto parameters.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.impl.types.SwiftVoidDomainImpl;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionDomainType extends SwiftSequencedType<SwiftFunctionDomainType.ParameterItem> {
  /**
   * Shared singleton domain taken from SwiftVoidDomainImpl.
   */
  SwiftFunctionDomainType VOID_DOMAIN = SwiftVoidDomainImpl.INSTANCE;

  boolean isVariadic();

  boolean hasSameSignature(@NotNull SwiftFunctionDomainType type, @Nullable SwiftContext context);

  /**
   * May return null; the supplied checker, working on caller-owned state, decides whether each
   * argument type fits.
   */
  @Nullable
  <State> SwiftCallArgumentMap<State> mapFunctionDomain(@NotNull SwiftFunctionDomainType argumentList,
                                                        @NotNull SwiftTypeCheckerWithVariance<State> compatibleChecker,
                                                        @NotNull State state);

  interface ParameterItem extends SwiftSequencedType.Item {
    ParameterItem[] EMPTY_ARRAY = new ParameterItem[0];

    boolean isOptional();

    @Nullable
    String getInternalName();

    boolean isVariadic();

    /**
     * Strips an autoclosure wrapper from the declared type, so checks see the wrapped type rather
     * than the closure.
     */
    default @NotNull SwiftType getEffectiveType() {
      return SwiftTypeUtilKt.unwrapAutoclosure(getSwiftType());
    }
  }
}
