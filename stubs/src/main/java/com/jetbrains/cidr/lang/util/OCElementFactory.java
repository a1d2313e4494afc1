// Stand-in for the C-family engine: makes C-family PSI from text. There is no C-family parser here, so a fragment
// is a file of the C-family language only when a parser definition for it is registered; else null.
package com.jetbrains.cidr.lang.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.cidr.lang.OCLanguage;

public final class OCElementFactory {
  private OCElementFactory() {
  }

  /** A code fragment holding one expression's text, parsed in the context element's language settings. */
  public static PsiFile expressionCodeFragment(String text, Project project, PsiElement context, boolean isPhysical,
                                               boolean resolveInContext) {
    return PsiFileFactory.getInstance(project).createFileFromText("fragment.m", OCLanguage.getInstance(), text);
  }

  /** The first element of the class in a fragment of the text, or null (no C-family parser registered). */
  private static <T extends PsiElement> T fromText(String text, PsiElement context, Class<T> aClass) {
    PsiFile file = expressionCodeFragment(text, context.getProject(), context, false, true);
    return file == null ? null : com.intellij.psi.util.PsiTreeUtil.findChildOfType(file, aClass);
  }

  /** The declaration the text holds, made in the context's settings, or null. */
  public static com.jetbrains.cidr.lang.psi.OCDeclaration declarationFromText(String text, PsiElement context) {
    return fromText(text, context, com.jetbrains.cidr.lang.psi.OCDeclaration.class);
  }

  /** The expression the text holds, made in the context's settings, or null. */
  public static com.jetbrains.cidr.lang.psi.OCExpression expressionFromText(String text, PsiElement context) {
    return fromText(text, context, com.jetbrains.cidr.lang.psi.OCExpression.class);
  }

  /** The Objective-C method of the signature's text (with an empty body when asked), or null. */
  public static com.jetbrains.cidr.lang.psi.OCMethod methodFromSignature(String signature, PsiElement context, boolean withBody,
                                                                         boolean isPhysical) {
    return fromText(withBody ? signature + " {}" : signature + ";", context, com.jetbrains.cidr.lang.psi.OCMethod.class);
  }
}
