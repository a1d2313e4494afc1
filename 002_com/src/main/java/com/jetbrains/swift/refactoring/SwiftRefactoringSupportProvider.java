package com.jetbrains.swift.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.swift.refactoring.extractMethod.SwiftExtractMethodHandler;
import com.jetbrains.swift.refactoring.introduce.variable.SwiftIntroduceVariableHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the platform with Swift handlers for the introduce-variable and extract-method
 * refactorings.
 */
public class SwiftRefactoringSupportProvider extends RefactoringSupportProvider {
  @Nullable
  @Override
  public RefactoringActionHandler getIntroduceVariableHandler() {
    // A new handler is created on every request.
    return new SwiftIntroduceVariableHandler();
  }

  @Nullable
  @Override
  public RefactoringActionHandler getExtractMethodHandler() {
    return new SwiftExtractMethodHandler();
  }
}
