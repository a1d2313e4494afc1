// Stand-in for the C-family engine: makes the code fragments a debugger's expression editors edit, in the context of
// a source position (`cidr.debugger.editorsExtension`).
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.EvaluationMode;

public abstract class CidrDebuggerEditorsExtensionBase {
  public static final ExtensionPointName<CidrDebuggerEditorsExtensionBase> EP_NAME = ExtensionPointName.create("cidr.debugger.editorsExtension");

  protected abstract PsiElement getContext(Project project, XSourcePosition sourcePosition);

  protected abstract PsiFile createExpressionCodeFragment(Project project, String text, PsiElement context, EvaluationMode mode);

  /** The fragment of an expression typed at the position; null when the position has no context of this language. */
  public PsiFile createExpressionCodeFragment(Project project, String text, XSourcePosition position, EvaluationMode mode) {
    PsiElement context = getContext(project, position);
    return context == null ? null : createExpressionCodeFragment(project, text, context, mode);
  }
}
