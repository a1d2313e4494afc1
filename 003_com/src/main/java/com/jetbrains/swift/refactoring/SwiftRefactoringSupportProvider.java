/*
 * Supplies the Swift handlers that the platform's refactoring actions ask for: introduce variable,
 * extract closure, extract function and change signature, with each getter creating a new handler
 * on every call. In-place rename is allowed only for labeled statements and tuple type items.
 * Member in-place rename is turned off.
 */
package com.jetbrains.swift.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.jetbrains.swift.psi.SwiftLabeledStatement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.refactoring.changeSignature.SwiftChangeSignatureHandler;
import com.jetbrains.swift.refactoring.extractMethod.SwiftExtractFunctionHandler;
import com.jetbrains.swift.refactoring.introduce.variable.SwiftIntroduceVariableHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public @Nullable RefactoringActionHandler getIntroduceVariableHandler() {
    return new SwiftIntroduceVariableHandler();
  }

  @Override
  public @Nullable RefactoringActionHandler getIntroduceFunctionalVariableHandler() {
    // The functional-variable action reuses the extract-function handler in Closure mode, so its
    // result is a closure, not a named function.
    return new SwiftExtractFunctionHandler(SwiftExtractFunctionHandler.Kind.Closure);
  }

  @Override
  public @Nullable RefactoringActionHandler getExtractFunctionHandler() {
    return new SwiftExtractFunctionHandler(SwiftExtractFunctionHandler.Kind.Function);
  }

  @Override
  public @Nullable ChangeSignatureHandler getChangeSignatureHandler() {
    return new SwiftChangeSignatureHandler();
  }

  @Override
  public boolean isInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
    // Only these two element kinds qualify, and the context argument is not looked at.
    return element instanceof SwiftLabeledStatement ||
           element instanceof SwiftTupleTypeItem;
  }

  @Override
  public boolean isMemberInplaceRenameAvailable(@NotNull PsiElement element, @Nullable PsiElement context) {
    // Returns false for every element and context.
    return false;
  }
}
