/*
 * Holds the five resolve-result values fixed at construction and returns them unchanged; only
 * getElement does work, mapping the symbol to a PSI element in the symbol's own project on each
 * call.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolResultImpl<T extends SwiftSymbol> implements SwiftSymbolResult<T> {
  @NotNull private final T mySymbol;
  @Nullable private final SwiftMutatingState myMutatingState;
  @NotNull private final SwiftSubstitutor mySubstitutor;
  @NotNull private final Validity myValidity;
  private final boolean myInStaticContext;

  /**
   * Package-private, so callers outside this package go through the SwiftSymbolResult.create
   * overloads, which decide whether an instance is needed at all.
   */
  SwiftSymbolResultImpl(@NotNull T symbol,
                        @NotNull SwiftSubstitutor substitutor,
                        @Nullable SwiftMutatingState mutatingState,
                        @NotNull Validity validity,
                        boolean isInStaticContext) {
    mySymbol = symbol;
    mySubstitutor = substitutor;
    myMutatingState = mutatingState;
    myValidity = validity;
    myInStaticContext = isInStaticContext;
  }

  @Override
  @NotNull
  public T getSymbol() {
    return mySymbol;
  }

  @Override
  @Nullable
  public SwiftMutatingState getMutatingState() {
    return myMutatingState;
  }

  @Override
  @Nullable
  public PsiElement getElement() {
    // Not cached: each call asks SwiftPsiUtil again, and the answer may be null.
    return SwiftPsiUtil.getVirtualPsiElement(mySymbol, mySymbol.getProject());
  }

  @Override
  @NotNull
  public Validity getValidity() {
    return myValidity;
  }

  @Override
  public boolean isInStaticContext() {
    return myInStaticContext;
  }

  @Override
  @NotNull
  public SwiftSubstitutor getSubstitutor() {
    return mySubstitutor;
  }
}
