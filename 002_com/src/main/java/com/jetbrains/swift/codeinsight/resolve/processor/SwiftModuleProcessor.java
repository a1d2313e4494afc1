/*
 * Collects module symbols that match an optional name, recording each one as a valid result with
 * no substitution. The superclass is set up to accept only the module kind and uses the global
 * access-control context together with a true flag. A private result type reports every module as
 * valid and accessible.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModuleProcessor extends SwiftResolverProcessor<SwiftModuleSymbol> {
  /**
   * The only declaration kind this processor accepts.
   */
  private static final EnumSet<SwiftDeclarationKind> MODULES = EnumSet.of(SwiftDeclarationKind.module);

  public SwiftModuleProcessor(@Nullable String name,
                                 @Nullable PsiElement context) {
    super(name, context, MODULES, true, SwiftAccessControlContext.GLOBAL_CONTEXT);
  }

  @Override
  protected boolean processImpl(@NotNull SwiftModuleSymbol symbol, @NotNull ResolveState state) {
    // Returning true keeps the search going, so every matching module is collected rather than
    // only the first.
    addValidResult(new SwiftModuleSymbolResult(symbol));
    return true;
  }

  /**
   * Each call to getElement calls locateDefinition again instead of storing the element when the
   * result is built.
   */
  private static class SwiftModuleSymbolResult implements SwiftSymbolResult<SwiftModuleSymbol> {
    private final SwiftModuleSymbol mySymbol;

    public SwiftModuleSymbolResult(SwiftModuleSymbol symbol) {
      mySymbol = symbol;
    }

    @Override
    public SwiftModuleSymbol getSymbol() {
      return mySymbol;
    }

    @NotNull
    @Override
    public SwiftSubstitutor getSubstitutor() {
      return SwiftSubstitutor.EMPTY;
    }

    @Override
    public boolean isValidResult() {
      return true;
    }

    @Override
    public boolean isAccessible() {
      return true;
    }

    @Nullable
    @Override
    public PsiElement getElement() {
      return mySymbol.locateDefinition();
    }
  }
}
