/*
 * Wraps a SwiftSymbol as a PSI element so that a symbol without its own source element can still
 * be shown and navigated to. Swift-specific queries delegate to the symbol held by the base class.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderBase;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolAndProjectOwner;

import org.jetbrains.annotations.NotNull;

/**
 * A virtual PSI element that delegates to a specific SwiftSymbol.
 */
public class SwiftSymbolHolderVirtualPsiElement extends OCSymbolHolderBase<SwiftSymbol> implements SwiftPsiElement,
                                                                                                   SwiftSymbolDeclarator<SwiftSymbol>,
                                                                                                   SwiftSymbolAndProjectOwner {

  public SwiftSymbolHolderVirtualPsiElement(@NotNull SwiftSymbol symbol, @NotNull Project project) {
    super(symbol, project);
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    // Uses the element the symbol locates in the project, and falls back to this wrapper when that
    // lookup returns null, so the result is never null.
    return ObjectUtils.coalesce(mySymbol.locateNavigationElement(getProject()), this);
  }

  @Override
  public @NotNull SwiftSymbol getSwiftSymbol() {
    return mySymbol;
  }

  @Override
  public @NotNull SwiftDeclarationKind getDeclarationKind() {
    return mySymbol.getDeclarationKind();
  }

  @Override
  public @NotNull Language getLanguage() {
    return SwiftLanguage.INSTANCE;
  }

  @Override
  public boolean canNavigateToSource() {
    // A synthetic symbol has no source to open, so this returns false without consulting the base
    // class.
    return !getSwiftSymbol().isSynthetic() && super.canNavigateToSource();
  }

  @Override
  public boolean canNavigate() {
    // Uses the same test as canNavigateToSource, so the two answers always agree.
    return !getSwiftSymbol().isSynthetic() && super.canNavigateToSource();
  }
}
