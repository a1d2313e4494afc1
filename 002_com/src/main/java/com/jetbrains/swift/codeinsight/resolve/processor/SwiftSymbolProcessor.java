package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link SwiftSymbolProcessor} implementations should walk through containing
 * {@link SwiftSymbol}, process them and return {@code true} from {@link #process(SwiftSymbol,
 * com.intellij.psi.ResolveState)}
 * until we meet sought symbol (or another of symbol-stoppers).
 */
public interface SwiftSymbolProcessor extends Processor<OCSymbol>
{
  /**
   * Non-Swift symbols are skipped, and true keeps iteration going. Swift symbols start from an
   * initial resolve state.
   */
  @Override
  default boolean process(@NotNull OCSymbol symbol) {
    if (symbol instanceof SwiftSymbol) {
      return process((SwiftSymbol)symbol, ResolveState.initial());
    }
    else {
      return true;
    }
  }

  /**
   * Returns false to stop the walk.
   */
  boolean process(@NotNull SwiftSymbol symbol, @NotNull ResolveState state);

  @Nullable
  String getName();

  @Nullable
  PsiElement getContext();

  @NotNull
  EnumSet<SwiftDeclarationKind> getKinds();
}
