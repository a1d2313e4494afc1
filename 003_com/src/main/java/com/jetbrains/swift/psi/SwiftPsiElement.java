/*
 * Root interface of the Swift PSI elements. Its default methods fetch the resolve service and the
 * symbols manager for the element's project, so each call looks the instance up again.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;

import org.jetbrains.annotations.NotNull;

public interface SwiftPsiElement extends PsiElement {
  default @NotNull SwiftResolveService getResolveService() {
    return SwiftResolveService.getInstance(this.getProject());
  }

  default @NotNull SwiftSymbolsManager getSymbolsManager() {
    return SwiftSymbolsManager.getInstance(this.getProject());
  }
}
