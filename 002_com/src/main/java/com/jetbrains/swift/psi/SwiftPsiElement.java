/*
 * Base contract shared by Swift tree elements: each is a platform PsiElement that also exposes the
 * resolve service and symbols manager.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;

import org.jetbrains.annotations.NotNull;

public interface SwiftPsiElement extends PsiElement {

  @NotNull
  SwiftResolveService getResolveService();

  @NotNull
  SwiftSymbolsManager getSymbolsManager();

}
