// Stand-in for the IDE platform: the refactorings a language offers.
package com.intellij.lang.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

public abstract class RefactoringSupportProvider {
  public boolean isAvailable(PsiElement context) { return true; }
  public RefactoringActionHandler getIntroduceVariableHandler() { return null; }
  public RefactoringActionHandler getIntroduceVariableHandler(PsiElement element) { return getIntroduceVariableHandler(); }
  public RefactoringActionHandler getIntroduceFunctionalVariableHandler() { return null; }
  public RefactoringActionHandler getExtractMethodHandler() { return null; }
  public RefactoringActionHandler getExtractFunctionHandler() { return null; }
  public ChangeSignatureHandler getChangeSignatureHandler() { return null; }
  public boolean isInplaceRenameAvailable(PsiElement element, PsiElement context) { return false; }
  public boolean isMemberInplaceRenameAvailable(PsiElement element, PsiElement context) { return false; }
}
