// Stand-in for the IDE platform: target element rules with hooks to adjust the found element.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

public abstract class TargetElementEvaluatorEx2 implements TargetElementEvaluator {
  public PsiElement getNamedElement(PsiElement element) { return null; }
  public PsiElement adjustElement(Editor editor, int flags, PsiElement element, PsiElement contextElement) { return element; }
  public PsiElement adjustTargetElement(Editor editor, int offset, int flags, PsiElement targetElement) { return targetElement; }
  public PsiElement adjustReferenceOrReferencedElement(PsiFile file, Editor editor, int offset, int flags, PsiElement refElement) { return refElement; }
  public boolean isAcceptableNamedParent(PsiElement parent) { return true; }
  public boolean isIdentifierPart(PsiFile file, CharSequence text, int offset) { return Character.isJavaIdentifierPart(text.charAt(offset)); }
  @Override public boolean includeSelfInGotoImplementation(PsiElement element) { return true; }
  @Override public PsiElement getElementByReference(PsiReference ref, int flags) { return null; }
}
