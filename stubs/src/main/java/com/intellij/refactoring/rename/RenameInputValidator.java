// Stand-in for the IDE platform: checks a new name typed in Rename for the elements its pattern accepts.
package com.intellij.refactoring.rename;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

public interface RenameInputValidator {
  ElementPattern<? extends PsiElement> getPattern();

  boolean isInputValid(String newName, PsiElement element, ProcessingContext context);
}
