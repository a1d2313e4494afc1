// Stand-in for the C-family engine: helpers of C-family code insight.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;

public final class OCCodeInsightUtil {
  private OCCodeInsightUtil() {
  }

  /** Whether the symbol's file is under one of its project's content roots. */
  public static boolean isInProject(com.jetbrains.cidr.lang.symbols.OCSymbol symbol) {
    com.intellij.openapi.vfs.VirtualFile file = symbol.getContainingFile();
    com.intellij.openapi.project.Project project = symbol.getProject();
    return file != null && project != null
           && com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(file) != null;
  }

  /** Whether the element is there and still valid (in its tree). */
  public static boolean isValid(PsiElement element) {
    return element != null && element.isValid();
  }

  /** Whether evaluating the condition may change state: a declaration always may, an expression as below. */
  public static boolean hasSideEffects(com.jetbrains.cidr.lang.psi.OCDeclarationOrExpression condition) {
    com.jetbrains.cidr.lang.psi.OCExpression expression = condition.getExpression();
    return expression == null || hasSideEffects(expression);
  }

  /** Whether evaluating the expression may change state: it holds a call, a message, an assignment or `++`/`--`. */
  public static boolean hasSideEffects(com.jetbrains.cidr.lang.psi.OCExpression expression) {
    if (expression instanceof com.jetbrains.cidr.lang.psi.OCCallExpression || expression instanceof com.jetbrains.cidr.lang.psi.OCSendMessageExpression) return true;
    for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.jetbrains.cidr.lang.psi.OCExpression) {
        if (hasSideEffects((com.jetbrains.cidr.lang.psi.OCExpression)child)) return true;
      }
      else if (child.getFirstChild() == null && child.getText().matches("\\+\\+|--|[-+*/%&|^]?=|<<=|>>=")) {
        return true;
      }
    }
    return false;
  }

  /** A declaration whose text is its type's words and the name only (no `*`, `[]` or initializer around the name). */
  public static boolean isSimpleDeclaration(String declaratorText, String name) {
    return declaratorText != null && declaratorText.trim().equals(name);
  }

  /** The elements a local element is seen in and its kind; the enclosing block here. */
  public static com.intellij.openapi.util.Pair<java.util.List<PsiElement>, String> getScopeAndKind(PsiElement element) {
    PsiElement block = com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.jetbrains.cidr.lang.psi.OCBlockStatement.class);
    return com.intellij.openapi.util.Pair.create(block != null ? java.util.List.of(block) : java.util.List.of(), "local");
  }
}
