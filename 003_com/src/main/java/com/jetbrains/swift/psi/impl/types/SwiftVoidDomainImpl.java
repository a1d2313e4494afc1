/*
 * Singleton function parameter list with no parameters. Item queries report nothing, and get
 * throws for any index. Mapping and signature checks succeed only by identity: tuple arguments
 * must be the VOID constant, and another domain must be this same instance. A successful mapping
 * yields an empty argument map carrying the initial state; otherwise the result is null, and
 * equals is identity as well.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftVoidDomainImpl extends SwiftTypeObjectBase implements SwiftFunctionDomainType {

  /**
   * The only instance, because the constructor is private; the identity comparisons in the methods
   * below rely on this.
   */
  public static final SwiftVoidDomainImpl INSTANCE = new SwiftVoidDomainImpl();

  private SwiftVoidDomainImpl() {
  }

  @Override
  public boolean isVariadic() {
    return false;
  }

  @Override
  public boolean processItems(@NotNull SwiftSymbolProcessor processor) {
    return true; // no items to process
  }

  @Override
  public int itemCount() {
    return 0;
  }

  @Override
  @NotNull
  public List<ParameterItem> getItems() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public ParameterItem get(int index) {
    // Throws for every index, consistent with itemCount returning 0, so callers must check the
    // count first.
    throw new UnsupportedOperationException("Void domain does not have any items, sorry.");
  }

  @Nullable
  @Override
  public <State> SwiftCallArgumentMap<State> mapTupleArguments(@NotNull SwiftTupleType arguments,
                                                               @NotNull SwiftContext context,
                                                               @NotNull SwiftTypeCheckerWithVariance<State> assignabilityChecker,
                                                               @NotNull State initialState,
                                                               boolean partial) {
    // Only the VOID constant, compared by identity, maps successfully; any other tuple instance
    // yields null. The checker, context and partial flag are not consulted.
    return arguments == SwiftType.VOID ? new SwiftCallArgumentMap.EmptyParamMap<>(initialState) : null;
  }

  @Nullable
  @Override
  public <State> SwiftCallArgumentMap<State> mapFunctionDomain(@NotNull SwiftFunctionDomainType domain,
                                                               @NotNull SwiftTypeCheckerWithVariance<State> assignabilityChecker,
                                                               @NotNull State initialState) {
    // Succeeds only when given this singleton; any other domain yields null, with no assignability
    // check performed.
    if (domain == this) {
      return new SwiftCallArgumentMap.EmptyParamMap<>(initialState);
    }
    return null;
  }

  @Override
  public boolean hasSameSignature(@NotNull SwiftFunctionDomainType other, @Nullable SwiftContext context) {
    // The context is ignored; only this singleton has the same empty signature.
    return other == this;
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this;
  }

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitFunctionDomainType(this);
  }
}
