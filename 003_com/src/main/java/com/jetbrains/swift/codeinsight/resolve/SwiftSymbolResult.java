/*
 * Builds and derives immutable resolve results that pair a Swift symbol with a substitutor, an
 * optional mutating state, a validity and a static-context flag. The create overloads form a chain
 * in which each one drops to a simpler overload when its extra value is the default (non-mutating,
 * valid, empty substitutor, not static), so the plainest case needs no new wrapper. Only
 * non-default values allocate a SwiftSymbolResultImpl. The with methods and invalidate copy every
 * other field through the five-argument create, and they return this when nothing changes.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.psi.ResolveState;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSymbolBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SwiftSymbolResult is used to store a resolve result.
 */
public interface SwiftSymbolResult<T extends SwiftSymbol> extends SwiftResolveResult<T> {
  @Override
  @NotNull
  T getSymbol();

  @Nullable
  SwiftMutatingState getMutatingState();

  default SwiftSymbolResult<T> invalidate() {
    // An already invalid result is returned as is; otherwise every field except validity is kept,
    // including the static-context flag.
    if (!this.isValidResult()) return this;
    return create(this.getSymbol(), this.getSubstitutor(), this.getMutatingState(), SwiftResolveResult.Validity.INVALID, this.isInStaticContext());
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol,
                                                             @NotNull SwiftSubstitutor substitutor,
                                                             @Nullable SwiftMutatingState mutatingState,
                                                             @NotNull SwiftResolveResult.Validity validity) {
    // Only NonMutating takes the shorter path; a null state does not equal it, so null is stored
    // in a new impl.
    if (mutatingState == SwiftMutatingState.NonMutating) return create(symbol, substitutor, validity);
    return new SwiftSymbolResultImpl<>(symbol, substitutor, mutatingState, validity, false);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol,
                                                             @NotNull SwiftSubstitutor substitutor,
                                                             @Nullable SwiftMutatingState mutatingState,
                                                             @NotNull SwiftResolveResult.Validity validity,
                                                             boolean isInStaticContext) {
    // A static-context result always gets its own impl, because every shorter overload builds
    // results with the flag set to false.
    if (isInStaticContext) return new SwiftSymbolResultImpl<>(symbol, substitutor, mutatingState, validity, true);
    return create(symbol, substitutor, mutatingState, validity);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol, @NotNull SwiftSubstitutor substitutor,
                                                             boolean isValid) {
    return create(symbol, substitutor, isValid ? SwiftResolveResult.Validity.VALID : SwiftResolveResult.Validity.INVALID);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol, @NotNull SwiftSubstitutor substitutor,
                                                             @NotNull SwiftResolveResult.Validity validity) {
    // Only VALID can fall through further; for example, VALID with the EMPTY substitutor ends in
    // create(symbol).
    if (validity == SwiftResolveResult.Validity.VALID) return create(symbol, substitutor);
    return new SwiftSymbolResultImpl<>(symbol, substitutor, SwiftMutatingState.NonMutating, validity, false);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol, @NotNull SwiftSubstitutor substitutor) {
    // The check is by identity, so only the shared EMPTY instance skips allocation, not an equal
    // but distinct substitutor.
    if (substitutor == SwiftSubstitutor.EMPTY) return create(symbol);
    return new SwiftSymbolResultImpl<>(symbol, substitutor, SwiftMutatingState.NonMutating, SwiftResolveResult.Validity.VALID, false);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol) {
    // A SwiftSymbolBase is cast and returned as its own result, so create(sym, EMPTY, NonMutating,
    // VALID) on such a symbol yields the symbol object itself.
    if (symbol instanceof SwiftSymbolBase) {
      SwiftSymbolResult<T> result = (SwiftSymbolResult<T>)symbol;
      return result;
    }
    return new SwiftSymbolResultImpl<>(symbol, SwiftSubstitutor.EMPTY, SwiftMutatingState.NonMutating, SwiftResolveResult.Validity.VALID, false);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol, @NotNull ResolveState state) {
    // The substitutor and validity both come from the resolve state; the result then takes the
    // non-mutating, non-static path of the three-argument create.
    return create(symbol, state, SwiftResolveStateUtil.isInvalid(state) ? SwiftResolveResult.Validity.INVALID : SwiftResolveResult.Validity.VALID);
  }

  @NotNull
  static <T extends SwiftSymbol> SwiftSymbolResult<T> create(@NotNull T symbol, @NotNull ResolveState state,
                                                             @NotNull SwiftResolveResult.Validity validity) {
    return create(symbol, SwiftResolveStateUtil.getSubstitutor(state), validity);
  }

  @NotNull
  default SwiftSymbolResult<T> withValidity(@NotNull SwiftResolveResult.Validity validity) {
    if (this.getValidity() == validity) return this;
    return create(this.getSymbol(), this.getSubstitutor(), this.getMutatingState(), validity, this.isInStaticContext());
  }

  @NotNull
  default SwiftSymbolResult<T> withSubstitutor(@NotNull SwiftSubstitutor substitutor) {
    // This is an identity check, so an equal but distinct substitutor still yields a new result
    // object.
    if (this.getSubstitutor() == substitutor) return this;
    return create(this.getSymbol(), substitutor, this.getMutatingState(), this.getValidity(), this.isInStaticContext());
  }

  @NotNull
  default SwiftSymbolResult<T> withMutatingState(@Nullable SwiftMutatingState mutatingState) {
    if (this.getMutatingState() == mutatingState) return this;
    return create(this.getSymbol(), this.getSubstitutor(), mutatingState, this.getValidity(), this.isInStaticContext());
  }

  @NotNull
  default SwiftSymbolResult<T> withTypeConversions(@NotNull SwiftSubstitutor substitutor, @NotNull SwiftConversionCost typeConversions) {
    // Always wraps this in a new callable result, with no check for unchanged values.
    return new SwiftCallableSymbolResultImpl<>(this, substitutor, typeConversions);
  }
}
