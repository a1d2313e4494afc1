/*
 * Extension point through which other languages plug their own symbols and PSI elements into
 * OCTestUtil's test detection, lookup and scope checks; OCTestUtil asks the canHandle methods
 * first and then calls the matching operation on the first extension that accepts.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCTestUtilExtension {
  /**
   * Registered implementations are fetched under this name each time OCTestUtil needs them.
   */
  ExtensionPointName<OCTestUtilExtension> EP_NAME = ExtensionPointName.create("appcode.testUtilExtension");
  
  boolean canHandleClassSymbol(@Nullable OCSymbol symbol);
  
  boolean canHandleMethodSymbol(@Nullable OCSymbol symbol);

  boolean canHandlePsiElement(@Nullable PsiElement psiElement);
  
  boolean isTestMethod(@Nullable OCSymbol symbol);
  
  boolean hasSuperClass(@Nullable PsiElement psiElement, @NotNull Set<String> superClassNames);
  
  boolean hasSuperClass(@NotNull OCSymbol symbol, @NotNull Set<String> superClassNames);
  
  boolean targetContainsSymbol(@NotNull PBXTarget target, @NotNull OCSymbol symbol);
  
  @Nullable
  OCSymbol findClassSymbol(@NotNull Project project, @Nullable String className);
  
  @NotNull
  Collection<? extends OCSymbol> collectMethods(@Nullable OCSymbol owner, boolean onlyTests, @Nullable String namePrefix, @NotNull Set<String> testCaseClasses);
}
